/*
 * Wraps a single non-null url string; @Keep preserves the class through code shrinking.
 */
package com.zenvetia.jixiang.user.response

import androidx.annotation.Keep

@Keep
data class ImgUploadResponse(
    val url: String
)
