/*
 * Payment request that carries the method code, and the amount as text.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class PayOrderRequestBody(
    val orderNumber:String,
    val payMethodCode: String,
    val payAmountInput: String,
    val tenantId:Long
)
