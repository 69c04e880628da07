/*
 * These tests cover the payment pages other than the counter: the result page, order submission,
 * the deposit page and the address form. Each test is signed in against its own `StubBackend`.
 * `route()` starts a page through `TheRouter` with the given extras and builds the activity that
 * was started. Pages that lead to checkout are checked by the intent they start, via
 * `checkoutStarted()`.
 */
package com.zenvetia.jixiang.pay

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.order.ui.OrderListAdapter
import backend.MineEndpoints
import backend.StubBackend
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.setContext
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.mine.MyOrderListActivity
import com.zenvetia.jixiang.pay.request.CreateDepositRequestBody
import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PayPagesTest {
    private val backend = StubBackend()
    private val user = backend.store.user("13800000000")

    @Before
    fun signIn() {
        ApiConfig.baseUrl = backend.url
        setContext(RuntimeEnvironment.getApplication()) // TheRouter keeps the first test's application
        KeyValueStore.store().encode("user_token", user.token)
        // Routing only works once the route table has loaded, so the tests wait for one known
        // route.
        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/pay_prepayment") != null }
    }

    @After
    fun stop() = backend.close()

    /** Starts [url] as the app does and opens the screen it started. */
    private inline fun <reified T : Activity> route(url: String, params: Navigator.() -> Navigator = { this }): T {
        // A plain activity acts as the caller, so the started intent can be read from its shadow.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // `params` adds the extras to the navigator before the route is started.
        TheRouter.build(url).params().navigation(from)
        // Builds the screen from exactly the intent the router produced.
        return Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.checkoutStarted(): Intent {
        var intent: Intent? = null
        // Reads the intents this page started, keeping the first one that appears.
        waitUntil { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
        assertEquals(CheckoutCounterActivity::class.java.name, intent!!.component!!.className)
        return intent!!
    }

    @Test
    fun successPostsTheWebReloadEvent() {
        val events = ArrayList<String>()
        // Registered before the page opens, so the reload event the result page posts is not
        // missed.
        LiveEventBus.get("event_web_reload", String::class.java).observeForever { events += it }
        val page = route<PaymentResultActivity>("http://zenvetia.com/jixiang/pay_result") { withBoolean("isSuccess", true) }
        assertEquals("支付成功!", page.text(R.id.tv_pay_status))
        assertEquals("支付结果", page.titleView!!.text)
        // Exactly one event is expected, and its payload is an empty string.
        waitUntil { events == listOf("") }
    }

    @Test
    fun failureShowsTheReasonAndCopiesTheOrderNumber() {
        val page = route<PaymentResultActivity>("http://zenvetia.com/jixiang/pay_result") {
            // A failure carries a reason and an order number. The copy button is expected to put
            // that number on the clipboard.
            withBoolean("isSuccess", false).withString("payReason", "订单超时未支付").withString("depositNo", "DO42")
        }
        assertEquals("支付失败!", page.text(R.id.tv_pay_status))
        assertEquals("订单超时未支付", page.text(R.id.tv_pay_reason))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_fail).visibility)
        page.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("DO42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("订单号复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submittingAnOrderCreatesItAndOpensItsCheckout() {
        // The submitted order is expected to be created as a SaaS order, with the 2900 total
        // asserted below.
        val body = CreateOrderRequestBody(7, "", "课程", "I1", "L1", "V1", 1, 2.0, 0.0, 100.0, "1500", "", listOf("g1"), "P1", true, "live")
        val page = route<OrderDetailActivity>("http://zenvetia.com/jixiang/pay_order_detail") { withParcelable("createOrderRequestBody", body) }
        assertEquals("提交订单", page.titleView!!.text)
        page.findViewById<View>(R.id.tv_submit_create_order).performClick()
        val intent = page.checkoutStarted()
        // `single()` fails unless exactly one order was created for the user.
        val order = MineEndpoints.orders(user).single()
        assertEquals(order.number, intent.getStringExtra("depositNo"))
        assertTrue(intent.getBooleanExtra("isSaas", false))
        assertEquals(2900.0, order.amount, 0.0)
        // 我的订单 lists it, still to be paid.
        val list = Robolectric.buildActivity(MyOrderListActivity::class.java).setup().get()
        // Reads the adapter's data, which fills only after the list request returns.
        val rows = { (list.findViewById<RecyclerView>(R.id.order_list_recycler_view).adapter as OrderListAdapter).data }
        waitUntil { rows().isNotEmpty() }
        // The new order should be listed as unpaid, with its amount formatted to two decimals.
        assertEquals(listOf(order.number, "课程", "UNPAID", "2900.00"), rows().single().run { listOf(orderNumber, itemTitle, orderStatus, unpaidAmount) })
    }

    @Test
    fun theDepositPageShowsTheDepositAndOpensItsCheckout() {
        // The deposit page reads the phone number from the stored user info rather than from a
        // request.
        KeyValueStore.store().encode("user_info", UserInfoResponseBody(null, "u", null, null, false, 1, "13800000000"))
        // The currency "USD", the amount 99.0 and the number "DO77" are expected to appear
        // unchanged on the page and in the checkout intent.
        val body = CreateDepositRequestBody("B", 7, "C", "USD", 99.0, "DO77", false, 3, "G", "V1", 1, "live")
        val page = route<PrepaymentDiscountCouponActivity>("http://zenvetia.com/jixiang/pay_prepayment") { withParcelable("depositRequestBody", body) }
        assertEquals("99.0", page.text(R.id.tv_prepayment_amount))
        assertEquals("USD", page.text(R.id.tv_currency))
        assertEquals("13800000000", page.text(R.id.tv_telephone_number))
        page.findViewById<View>(R.id.tv_prepayment_submit).performClick()
        assertEquals("DO77", page.checkoutStarted().getStringExtra("depositNo"))
    }

    @Test
    fun theAddressPageShowsItsForm() {
        // The address page is built directly, without the router or extras.
        val page = Robolectric.buildActivity(ConfigAddressActivity::class.java).setup().get()
        assertEquals("新增地址/修改地址", page.titleView!!.text)
    }
}
