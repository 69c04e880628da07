/*
 * Login result: session token and client id, plus three Boolean flags.
 */
package com.zenvetia.jixiang.login.response

import androidx.annotation.Keep

@Keep
data class LoginResponseBody(
    val token: String?,
    val clientId: String?,
    val skuFlag: Boolean,
    val sexFlag: Boolean,
    val birthDayFlag: Boolean
)
