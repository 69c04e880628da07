/*
 * Pairs an order number with the isSaas flag, and both values are immutable.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class PayOrderBody(val orderNumber: String, val isSaas: Boolean)
