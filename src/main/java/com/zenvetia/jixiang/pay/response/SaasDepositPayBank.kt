/*
 * One bank for paying a deposit, with its single-payment limit kept as text.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class SaasDepositPayBank(
    val bankCode: String,
    val paySingleLimitAmount: String
)
