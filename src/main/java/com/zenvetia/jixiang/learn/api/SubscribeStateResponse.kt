package com.zenvetia.jixiang.learn.api

import androidx.annotation.Keep

/** subscribeState 0 means not subscribed. */
@Keep
data class SubscribeStateResponse(val subscribeState: Int?)
