/*
 * These tests check the "my orders" list, its rows' buttons and the order detail screen against
 * the records in `MineEndpoints.orders(user)`. Each test fills that list before `open()` builds
 * `MyOrderListActivity`, then waits on the adapter's data, since the rows arrive from the backend
 * asynchronously. Row taps are checked by the intent they start, read with `awaitStarted()`. One
 * test instead sets the adapter's data by hand to check the styling for each status.
 */
package com.zenvetia.jixiang.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.order.ui.OrderListAdapter
import backend.MineEndpoints
import backend.OrderRecord
import com.dravanix.zbsh.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zenvetia.jixiang.mine.response.Order
import com.zenvetia.jixiang.pay.CheckoutCounterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.SignedInTest
import testing.waitUntil
import testing.awaitStarted
import testing.fill

@RunWith(RobolectricTestRunner::class)
class OrdersTest : SignedInTest() {
    /**
     * This is the signed-in user's order list on the backend. Rows added or cleared here are what
     * the screen receives on its next load or refresh.
     */
    private val orders = MineEndpoints.orders(user)

    private fun open() = Robolectric.buildActivity(MyOrderListActivity::class.java).setup().get()
    private fun MyOrderListActivity.list() = findViewById<RecyclerView>(R.id.order_list_recycler_view)
    /**
     * Reads the adapter's data rather than the views, so the checks do not depend on layout.
     */
    private fun MyOrderListActivity.rows() = (list().adapter as OrderListAdapter).data

    @Test
    fun pagesUntilTheTotalThenAnEmptyRefreshClearsTheRows() {
        // 23 orders are served in pages of 10. The test expects the list to grow to 10, 20 and
        // then 23.
        repeat(23) { orders += OrderRecord("NO$it", "课程$it", "PAID", 9.0) }
        val activity = open()
        val swipe = activity.findViewById<SmartRefreshLayout>(R.id.swipe_layout)
        waitUntil { activity.rows().size == 10 }
        // Each load-more waits for the layout to be idle first. Otherwise `autoLoadMore()` could
        // be issued while a previous load is still running.
        val more = { size: Int -> waitUntil { swipe.state == RefreshState.None }; swipe.autoLoadMore(); waitUntil { activity.rows().size == size } }
        // The third call finds nothing new. The row count stays at 23, and the footer is expected
        // to switch to the "nothing more" text.
        more(20); more(23); more(23)
        val nothing = activity.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)
        waitUntil { swipe.refreshFooter!!.view.findViewById<TextView>(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title).text == nothing }
        assertEquals((0 until 23).map { "NO$it" }, activity.rows().map { it.orderNumber })

        // With the backend emptied, a refresh must replace the rows with nothing rather than keep
        // the 23 old ones.
        orders.clear()
        waitUntil { swipe.state == RefreshState.None }
        swipe.autoRefresh()
        waitUntil { activity.rows().isEmpty() }
        // An empty list still shows row 0: the adapter's empty view, whose first child carries the
        // "暂无数据" text.
        assertEquals("暂无数据", ((activity.list().row(0) as ViewGroup).getChildAt(0) as TextView).text)
    }

    @Test
    fun rowsOpenTheDetailTheCheckoutAndTheServersPages() {
        // NO1 is unpaid and has the invoice, after-sale and sign-protocol buttons. NO2 is a paid
        // SaaS order whose protocol is already signed, so it offers the view-protocol button.
        orders += OrderRecord("NO1", "会计实务", "UNPAID", 199.0, invoiceFlag = true, appealFlag = true, protocolFlag = 0)
        orders += OrderRecord("NO2", "法律实务", "PAID", 99.0, isSaas = true, protocolFlag = 1, paymentDate = "2026-01-02 09:00:00")
        val activity = open()
        waitUntil { activity.rows().size == 2 }
        val first = activity.list().row(0)
        // Clicks a button inside a row and returns the intent that the click started.
        fun tap(row: View, id: Int): Intent {
            row.findViewById<View>(id).performClick()
            return awaitStarted()
        }
        // Every web link is expected to open `WebViewActivity` with a title, the backend URL plus
        // the page path, and the close button enabled.
        fun web(intent: Intent, title: String, page: String) = assertEquals(listOf("com.zenvetia.jixiang.web.WebViewActivity", title, backend.url + page, true),
            listOf(intent.component!!.className, intent.getStringExtra("loadTitle"), intent.getStringExtra("loadUrl"), intent.getBooleanExtra("isShowCloseBt", false)))
        first.performClick()
        val detail = awaitStarted()
        val pay = tap(first, R.id.action_pay)
        assertEquals(listOf(MyOrderDetailActivity::class.java.name, "NO1", "com.zenvetia.jixiang.pay.CheckoutCounterActivity", "NO1"),
            listOf(detail.component!!.className, detail.getStringExtra("order_number"), pay.component!!.className, pay.getStringExtra("depositNo")))
        // Opens the checkout counter from the pay intent to confirm that the number it carries
        // loads the order's 199.0 total.
        val counter = Robolectric.buildActivity(CheckoutCounterActivity::class.java, pay).setup().get()
        waitUntil { counter.findViewById<TextView>(R.id.tv_total_amount).text == "199.0" }
        web(tap(first, R.id.tv_invoice), "发票", "h5/invoice?orderNumber=NO1")
        web(tap(first, R.id.tv_appeal), "售后", "h5/afterSale?orderNumber=NO1")
        web(tap(first, R.id.tv_sign_agreement), "协议", "h5/protocol/sign?orderNumber=NO1")
        web(tap(activity.list().row(1), R.id.tv_show_agreement), "协议", "h5/protocol/view?orderNumber=NO2")

        // The detail screen is built directly with the order number and SaaS flag that a row tap
        // would pass. Its fields are awaited because they come from a request.
        val shown = Robolectric.buildActivity(MyOrderDetailActivity::class.java, Intent().putExtra("order_number", "NO2").putExtra("isSaas", true)).setup().get()
        val page = shown.findViewById<View>(android.R.id.content)
        waitUntil { page.text(R.id.payment_date) == "2026-01-02 09:00:00" }
        // The amount appears with two decimals (99.0 shows as "99.00"). The title is fixed to
        // "订单详情".
        assertEquals(listOf("订单详情", "法律实务", "99.00", "NO2"), listOf(R.id.tv_base_title, R.id.product_name_text_view, R.id.order_amount_text_view, R.id.order_number).map(page::text))
    }

    @Test
    fun eachStatusGivesItsStyleAndButtons() {
        // Each status is paired with its expected status background drawable and text colour. Some
        // statuses share a style: PAID and COMPLETE use the paid look, and UNDELIVER uses the
        // unpaid look.
        val styles = listOf(
            Triple("UNPAID", R.drawable.order_unpaid_bg, R.color.order_unpaid_bg), Triple("PAID", R.drawable.order_paid_bg, R.color.order_paid_bg),
            Triple("COMPLETE", R.drawable.order_paid_bg, R.color.order_paid_bg), Triple("EXPIRED", R.drawable.order_terminated_bg, R.color.order_refund_failed_bg),
            Triple("REPEALED", R.drawable.order_cancel_bg, R.color.order_cancel_bg), Triple("DELIVERED", R.drawable.order_shipped_bg, R.color.order_occupied_bg),
            Triple("UNDELIVER", R.drawable.order_unpaid_bg, R.color.order_unpaid_bg),
        )
        val activity = open()
        val adapter = activity.list().adapter as OrderListAdapter
        // Only the status and the last argument vary between rows. The last argument cycles
        // through 0, 1, 2, and the assertions below expect 0 to show the sign button, 1 the view
        // button, and 2 to hide `ll_other_state`.
        adapter.setList(styles.mapIndexed { i, s -> Order("N$i", false, null, "课", s.first, null, "¥", "1.00", "2.00", false, false, i % 3) })
        styles.forEachIndexed { i, (_, drawable, color) ->
            val row = activity.list().row(i)
            val status = row.findViewById<TextView>(R.id.order_status_text_view)
            // Drawables cannot be compared directly, so the expected background is applied to a
            // fresh view and the two `fill()` results are compared instead.
            assertEquals(listOf(View(activity).apply { setBackgroundResource(drawable) }.fill(), activity.getColor(color)), listOf(status.fill(), status.currentTextColor))
            val unpaid = i == 0
            // Only row 0 is UNPAID. It alone expects the pay button, the "应付：" label and the
            // amount "2.00". Every other row expects "实付：" with "1.00".
            assertEquals(listOf(unpaid, if (unpaid) "应付：" else "实付：", if (unpaid) "2.00" else "1.00", i % 3 == 0, i % 3 == 1, i % 3 != 2),
                listOf(row.shown(R.id.action_pay), row.text(R.id.amount_title_text_view), row.text(R.id.order_amount_text_view),
                    row.shown(R.id.tv_sign_agreement), row.shown(R.id.tv_show_agreement), row.shown(R.id.ll_other_state)))
        }
    }
}
