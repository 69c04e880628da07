// Part of the stub backend (see StubBackend.kt): each user's orders and deposits - pages, details,
// the server pages of an order (invoice, after-sale, agreement) and deposit refunds. The checkout
// counter (PayEndpoints) reads and changes the same records.
package backend

import java.util.WeakHashMap

/**
 * What the checkout counter reads and changes of an order or a deposit: its amount, what is paid,
 * the ways to pay, the time left and the payments asked for, not yet settled.
 */
open class Payable(
    val number: String, val isSaas: Boolean, val amount: Double, paidAmount: Double,
    val channels: List<PayEndpoints.Channel>, val expiresAt: Long,
) {
    /** Moves only when a payment settles (no provider reaches the stub: nothing here moves it). */
    @Volatile
    var paidAmount: Double = paidAmount
    val currencySymbol = "¥"
    /** Channel code and amount, by pay request id. */
    val payRequests = LinkedHashMap<String, Pair<String, Double>>()

    val due: Double get() = amount - paidAmount
    fun millisLeft(): Long = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0)
}

/** Paid in full unless still to be paid or cancelled. */
private fun paidIn(state: String, amount: Double) = if (state == "UNPAID" || state == "CANCELED") 0.0 else amount

/** How long an unpaid order or deposit may be paid. */
const val PAY_WINDOW_MILLIS = 30 * 60 * 1000L

private fun expiry() = System.currentTimeMillis() + PAY_WINDOW_MILLIS

/** An order of a user; [protocolFlag] 0 waits for signing, 1 is signed, 2 has no agreement. */
class OrderRecord(
    orderNumber: String, val itemTitle: String, var orderStatus: String, amount: Double,
    isSaas: Boolean = false, val appealFlag: Boolean = false,
    val invoiceFlag: Boolean = false, var protocolFlag: Int = 2, val createTime: String = "2026-01-01 10:00:00",
    var paymentDate: String? = null, channels: List<PayEndpoints.Channel> = PayEndpoints.defaultChannels, expiresAt: Long = expiry(),
) : Payable(orderNumber, isSaas, amount, paidIn(orderStatus, amount), channels, expiresAt)

/** A deposit of a user; [needCard] when its refund must go to a bank card the user names. */
class DepositRecord(
    depositNo: String, val itemName: String?, var state: String, amount: Double,
    isSaas: Boolean = false, val needCard: Boolean = false, val mainPicUrl: String? = null,
) : Payable(depositNo, isSaas, amount, paidIn(state, amount), PayEndpoints.defaultChannels, expiry()) {
    var refundCard: String? = null
}

object MineEndpoints {
    private val orders = WeakHashMap<User, MutableList<OrderRecord>>()
    private val deposits = WeakHashMap<User, MutableList<DepositRecord>>()
    private val orderStates = mapOf(
        "UNPAID" to "待支付", "PAID" to "已支付", "SIGNED" to "已签收", "COMPLETE" to "已完成", "CANCELED" to "已取消",
        "EXPIRED" to "已过期", "FREEZED" to "已冻结", "REVOKED" to "已撤销", "STUCHANGED" to "已转学员",
        "REPEALED" to "已撤单", "PRODCHANGED" to "已换课", "DELIVERED" to "已发货", "UNDELIVER" to "待发货",
    )
    private val depositStates = mapOf(
        "UNPAID" to "待支付", "PAID" to "已支付", "USED" to "已使用", "REFUNDING" to "退款中", "REFUNDED" to "已退款",
        "CANCELED" to "已取消", "REFUNDFAILED" to "退款失败", "OCCUPIED" to "已占用",
    )

    @Synchronized
    fun orders(user: User): MutableList<OrderRecord> = orders.getOrPut(user) { ArrayList() }

    @Synchronized
    fun deposits(user: User): MutableList<DepositRecord> = deposits.getOrPut(user) { ArrayList() }

    /** The order or deposit of [user] numbered [number]. */
    @Synchronized
    fun payable(user: User, number: String?): Payable? =
        orders(user).firstOrNull { it.number == number } ?: deposits(user).firstOrNull { it.number == number }

    fun install(backend: StubBackend) {
        backend.route("order/list") { call -> page(orders(call.user()), call.int("pageNumber"), call.int("pageSize"), ::orderJson) }
        backend.route("order/detail") { call -> orderJson(order(call)) }
        backend.route("order/invoiceUrl") { call ->
            val order = order(call)
            if (!order.invoiceFlag) throw ApiError(400, "该订单暂不能开票")
            "${backend.url}h5/invoice?orderNumber=${order.number}"
        }
        backend.route("order/afterSaleUrl") { call ->
            val order = order(call)
            if (!order.appealFlag) throw ApiError(400, "该订单暂不能申请售后")
            "${backend.url}h5/afterSale?orderNumber=${order.number}"
        }
        backend.route("order/protocolUrl") { call ->
            val order = order(call)
            val type = call.int("type")
            if (type != order.protocolFlag) throw ApiError(400, if (order.protocolFlag == 2) "该订单没有协议" else "协议状态已变化")
            mapOf("stuProtocolUrl" to "${backend.url}h5/protocol/${if (type == 0) "sign" else "view"}?orderNumber=${order.number}")
        }
        backend.route("deposit/list") { call -> page(deposits(call.user()), call.int("pageIndex"), call.int("pageSize"), ::depositJson) }
        backend.route("deposit/detail") { call -> depositJson(deposit(call)) }
        backend.route("deposit/state") { call -> depositJson(deposit(call)) }
        backend.route("deposit/refund") { call ->
            val deposit = deposit(call)
            synchronized(deposit) {
                if (deposit.state != "PAID") throw ApiError(400, "当前状态不能退款")
                if (!deposit.needCard) deposit.state = "REFUNDING"
            }
            mapOf("needCard" to deposit.needCard)
        }
        backend.route("deposit/refundCard") { call ->
            val deposit = deposit(call)
            val number = call.string("cardNumber").orEmpty()
            if (call.string("cardHolder").isNullOrBlank() || call.string("bankName").isNullOrBlank()) throw ApiError(400, "请填写持卡人和开户银行")
            if (number.length !in 12..19 || !number.all { it.isDigit() }) throw ApiError(400, "银行卡号不正确")
            synchronized(deposit) {
                if (deposit.state != "PAID") throw ApiError(400, "当前状态不能退款")
                deposit.refundCard = number
                deposit.state = "REFUNDING"
            }
            null
        }
    }

    private fun <T> page(all: List<T>, number: Int?, size: Int?, json: (T) -> Any): Map<String, Any> {
        val rows = synchronized(this) { all.toList() }
        val pageSize = (size ?: 10).coerceAtLeast(1)
        val from = ((number ?: 1).coerceAtLeast(1) - 1) * pageSize
        return mapOf("list" to rows.drop(from).take(pageSize).map(json), "total" to rows.size)
    }

    private fun order(call: Call): OrderRecord = synchronized(this) {
        orders(call.user()).firstOrNull { it.number == call.string("orderNumber") }
    } ?: throw ApiError(404, "订单不存在")

    private fun deposit(call: Call): DepositRecord = synchronized(this) {
        deposits(call.user()).firstOrNull { it.number == call.string("depositNo") }
    } ?: throw ApiError(404, "订金不存在")

    private fun orderJson(o: OrderRecord) = mapOf(
        "orderNumber" to o.number, "isSaas" to o.isSaas, "itemTitle" to o.itemTitle, "orderStatus" to o.orderStatus,
        "orderStatusDesc" to orderStates[o.orderStatus], "currencySymbol" to o.currencySymbol, "paidAmount" to "%.2f".format(o.paidAmount),
        "unpaidAmount" to "%.2f".format(o.due), "appealFlag" to o.appealFlag, "invoiceFlag" to o.invoiceFlag,
        "protocolFlag" to o.protocolFlag, "createTime" to o.createTime, "paymentDate" to o.paymentDate,
    )

    private fun depositJson(d: DepositRecord) = mapOf(
        "depositNo" to d.number, "isSaas" to d.isSaas, "itemName" to d.itemName, "depositState" to d.state,
        "depositStateDesc" to depositStates[d.state], "depositAmount" to "%.2f".format(d.amount), "currencySymbol" to d.currencySymbol,
        "mainPicUrl" to d.mainPicUrl,
    )
}
