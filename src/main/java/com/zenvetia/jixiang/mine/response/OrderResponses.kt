package com.zenvetia.jixiang.mine.response

import androidx.annotation.Keep

/** One page of a list and the size of the whole list. */
@Keep
class PageBody<T>(val list: MutableList<T>?, val total: Int)

/** An order as the list and the detail show it. */
@Keep
class Order(
    val orderNumber: String?,
    val isSaas: Boolean,
    val coverImage: String?,
    val itemTitle: String?,
    val orderStatus: String?,
    val orderStatusDesc: String?,
    val currencySymbol: String?,
    val paidAmount: String?,
    val unpaidAmount: String?,
    val appealFlag: Boolean,
    val invoiceFlag: Boolean,
    /** 0 waits for signing, 1 is signed, 2 has no agreement. */
    val protocolFlag: Int,
    val createTime: String? = null,
    val paymentDate: String? = null,
)

/** The signing page of an order's agreement. */
@Keep
class ProtocolUrlBody(val stuProtocolUrl: String?)

/** A deposit as the list and the detail show it; its state changes in place. */
@Keep
class PrepaymentResponseBody(
    val depositNo: String?,
    val isSaas: Boolean,
    val itemName: String?,
    var depositState: String?,
    var depositStateDesc: String?,
    val depositAmount: String?,
    val currencySymbol: String?,
    val mainPicUrl: String? = null,
)

/** The answer to a refund request: [needCard] when a bank card must be given to finish it. */
@Keep
class RefundBody(val needCard: Boolean)
