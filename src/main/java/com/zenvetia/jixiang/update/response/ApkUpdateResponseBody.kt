package com.zenvetia.jixiang.update.response

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/** type 2 is an optional update, 3 a forced one; anything else means no update. */
@Keep
@Parcelize
data class ApkUpdateResponseBody(
    val type: Int,
    val version: String?,
    val content: String?,
    val downloadUrl: String?
) : Parcelable
