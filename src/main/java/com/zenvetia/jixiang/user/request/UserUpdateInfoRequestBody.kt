package com.zenvetia.jixiang.user.request

import androidx.annotation.Keep

/** The profile change: an empty avatarUrl keeps the current avatar. */
@Keep
data class UserUpdateInfoRequestBody(
    val userId: Long,
    val avatarUrl: String,
    val nickName: String
)
