/*
 * Carries an order number and a tenant id as a request body.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class SaasDepositLoadCheckoutRequestBody(
    val orderNo: String,
    val tenantId: Long
)
