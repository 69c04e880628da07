/*
 * Mutable payment request that takes a bankCode where PayOrderRequestBody takes a payMethodCode.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class PaySaasOrderRequestBody(
    var orderNumber: String,
    var bankCode: String,
    var payAmountInput: String,
    var tenantId: Long
)
