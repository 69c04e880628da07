/*
 * Checkout request for a deposit. termType defaults to "mobileApp" when it is not passed.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class DepositLoadCheckoutRequestBody(
    val orderNumber:String,
    val tenantId:Long,
    val termType:String = "mobileApp"
)
