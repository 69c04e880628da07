package com.zenvetia.jixiang.update.request

import androidx.annotation.Keep

/** The version check sends no fields: the server knows the caller by its session. */
@Keep
class ApkUpdateRequestBody
