package com.zenvetia.jixiang.study.response

import androidx.annotation.Keep

/** A lesson's play grant: the page that plays it, and the payload the downloader needs. */
@Keep
data class PlayTokenResponse(val studentH5URL: String?, val payload: String)
