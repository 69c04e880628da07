package com.zenvetia.jixiang.update.response

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * The update the server announces. [type] 2 is an optional update, 3 a forced one; any other
 * value means no update.
 */
@Keep
@Parcelize
data class ApkUpdateResponseBody(
    val type: Int,
    val version: String?,
    /** The notes of the new version (更新提示内容). */
    val content: String?,
    val downloadUrl: String?
) : Parcelable
