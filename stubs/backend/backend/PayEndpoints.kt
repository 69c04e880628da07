// Part of the stub backend (see StubBackend.kt): orders and deposits at the checkout counter and
// their pay requests, on the records that MineEndpoints lists. No payment provider reaches this
// machine, so nothing here ever marks an order paid: its paid amount moves only when a payment
// settles, which only a provider's notice would tell.
package backend

import java.security.MessageDigest
import java.util.UUID

object PayEndpoints {
    /** A way to pay: its code (`FM_WEIXIN`, `FM_ALIPAY`, …) and the most one payment may be. */
    class Channel(val code: String, val name: String, val limit: Double)

    val defaultChannels = listOf(Channel("FM_WEIXIN", "微信支付", 2000.0), Channel("FM_ALIPAY", "支付宝支付", 50000.0))

    /** A new unpaid order of [user] over [amount], one of the orders that MineEndpoints lists. */
    fun newOrder(
        backend: StubBackend,
        user: User,
        amount: Double,
        isSaas: Boolean = false,
        channels: List<Channel> = defaultChannels,
        expiresInMillis: Long = PAY_WINDOW_MILLIS,
        title: String = "",
    ): OrderRecord {
        val number = (if (isSaas) "SO" else "DO") + backend.store.nextId()
        return OrderRecord(number, title, "UNPAID", amount, isSaas, channels = channels, expiresAt = System.currentTimeMillis() + expiresInMillis)
            .also { synchronized(MineEndpoints) { MineEndpoints.orders(user) += it } }
    }

    fun install(backend: StubBackend) {
        backend.route("order/createOrder") { call ->
            val user = call.user()
            val price = call.string("price")?.toDoubleOrNull() ?: throw ApiError(400, "价格错误")
            val num = call.string("num")?.toDoubleOrNull() ?: 1.0
            val coupon = call.string("couponAmount")?.toDoubleOrNull() ?: 0.0
            val amount = price * num - coupon
            if (amount <= 0) throw ApiError(400, "订单金额错误")
            val order = newOrder(backend, user, amount, call.string("isSaas") == "true", title = call.string("itemName").orEmpty())
            mapOf("depositNo" to order.number)
        }
        backend.route("checkout/loadDepositCheckout") { call ->
            val order = order(call, call.string("orderNumber"))
            mapOf(
                "currencySymbol" to order.currencySymbol,
                "waitPaidAmount" to order.due,
                "totalAmount" to order.amount,
                "paidUpAmount" to order.paidAmount,
                "expiredDate" to order.millisLeft().toString(),
                "payBankList" to order.channels.mapIndexed { i, c ->
                    mapOf(
                        "defaultCheckFlag" to if (i == 0) 1 else 0, "payLevel" to i, "payMaxLimitAmount" to c.limit,
                        "payMethodCode" to c.code, "payMethodName" to c.name, "paymethodLogoUrl" to "",
                    )
                },
            )
        }
        backend.route("checkout/loadSaasCheckout") { call ->
            val order = order(call, call.string("orderNo"))
            mapOf(
                "currencySymbol" to order.currencySymbol,
                "waitPayAmount" to order.due,
                "amount" to order.amount,
                "paidAmount" to order.paidAmount,
                "expiredTime" to order.millisLeft(),
                "payBankList" to order.channels.map { mapOf("bankCode" to it.code, "paySingleLimitAmount" to it.limit.toString()) },
            )
        }
        backend.route("checkout/payOrder") { call -> payRequest(call, "payMethodCode", aliPay = false) }
        backend.route("checkout/payOrderAli") { call -> payRequest(call, "payMethodCode", aliPay = true) }
        backend.route("checkout/paySaasOrder") { call -> payRequest(call, "bankCode", aliPay = false) }
        backend.route("checkout/paySaasOrderAli") { call -> payRequest(call, "bankCode", aliPay = true) }
        backend.route("checkout/checkOrderStatus") { call ->
            val order = order(call, call.string("orderNumber"))
            mapOf("paidAmount" to order.paidAmount, "amount" to order.amount)
        }
    }

    private fun order(call: Call, number: String?): Payable =
        MineEndpoints.payable(call.user(), number) ?: throw ApiError(404, "订单不存在")

    /** Checks the order, channel and amount, records the request and answers the pay parameters. */
    private fun payRequest(call: Call, channelKey: String, aliPay: Boolean): Map<String, Any?> {
        val order = order(call, call.string("orderNumber"))
        val channel = order.channels.firstOrNull { it.code == call.string(channelKey) } ?: throw ApiError(400, "支付方式不可用")
        val amount = call.string("payAmountInput")?.toDoubleOrNull() ?: throw ApiError(400, "支付金额错误")
        if (order.millisLeft() == 0L) throw ApiError(400, "订单已超时")
        if (amount <= 0 || amount > order.due || amount > channel.limit) throw ApiError(400, "支付金额错误")
        val id = UUID.randomUUID().toString().replace("-", "")
        synchronized(order) { order.payRequests[id] = channel.code to amount }
        val payParam: Any = if (aliPay) {
            "app_id=stub&out_trade_no=$id&total_amount=$amount&subject=${order.number}&sign=${sign(id, amount)}"
        } else {
            val nonce = id.take(16)
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            mapOf(
                "appId" to "wxstub", "partnerid" to "stubpartner", "prepayid" to id, "packageStr" to "Sign=WXPay",
                "noncestr" to nonce, "timestamp" to timestamp, "sign" to sign("$id$nonce$timestamp", amount),
            )
        }
        return mapOf(
            "actionType" to "app", "bankCode" to channel.code, "redirectMethod" to "", "payUrl" to "",
            "cashierUrl" to "", "getOpenIdUrl" to "", "payParam" to payParam,
        )
    }

    private fun sign(text: String, amount: Double): String =
        MessageDigest.getInstance("MD5").digest("$text|$amount".toByteArray()).joinToString("") { "%02x".format(it) }
}
