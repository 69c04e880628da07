/*
 * The paid amount and the full amount of an order, both as Double.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class CheckOrderStatusResponseBody(
    val paidAmount: Double,
    val amount: Double
)
