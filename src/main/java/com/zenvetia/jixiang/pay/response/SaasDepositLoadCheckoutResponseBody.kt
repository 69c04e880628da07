package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

/**
 * Amounts share one type with CheckOrderStatusResponseBody, so their texts compare equal.
 * expiredTime is the milliseconds left before the order closes.
 */
@Keep
data class SaasDepositLoadCheckoutResponseBody(
    val currencySymbol: String?,
    val waitPayAmount: Double,
    val amount: Double,
    val paidAmount: Double,
    val expiredTime: Long,
    val payBankList: List<SaasDepositPayBank>
)
