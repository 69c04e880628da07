package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

/**
 * expiredDate is the milliseconds left before the order closes, as a numeric string.
 */
@Keep
data class DepositLoadCheckoutResponseBody(
    val currencySymbol: String?,
    val waitPaidAmount: Double,
    val totalAmount: Double,
    val paidUpAmount: Double,
    val expiredDate: String,
    val payBankList: List<DepositPayBankBody>
)
