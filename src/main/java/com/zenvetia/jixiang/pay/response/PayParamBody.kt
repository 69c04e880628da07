/*
 * Holds seven string values, among them an app id, signature, nonce and timestamp, with no logic.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class PayParamBody(
    val packageStr: String,
    val appId: String,
    val sign: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String
)
