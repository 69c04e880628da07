/*
 * Bundles a lesson id, odType and pushType into one request.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class GetLiveRoomOrderInfRequestBody(
    val lessonId: Long,
    val odType: Number,
    val pushType: String
)
