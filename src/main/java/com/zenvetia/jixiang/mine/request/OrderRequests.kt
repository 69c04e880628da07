package com.zenvetia.jixiang.mine.request

import androidx.annotation.Keep

/** One page of the user's orders: [pageNumber] counts from 1. */
@Keep
data class OrderListRequestBody(val pageNumber: Int, val pageSize: Int)

/** The agreement page of an order: [type] 0 signs it, 1 shows the signed one. */
@Keep
data class ProtocolUrlRequestBody(val orderNumber: String, val type: Int, val isSaas: Boolean)

/** One page of the user's deposits: [pageIndex] counts from 1. */
@Keep
data class PrepaymentListRequestBody(val pageIndex: Int, val pageSize: Int)

/** Names one deposit. */
@Keep
data class PrepaymentStateRequestBody(val depositNo: String?, val isSaas: Boolean)

/** The bank card a deposit is refunded to. */
@Keep
data class RefundCardRequestBody(val depositNo: String?, val cardHolder: String, val cardNumber: String, val bankName: String)
