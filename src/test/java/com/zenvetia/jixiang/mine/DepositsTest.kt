/*
 * Tests the deposit list, its detail page and the refund flow against the stub's deposit records
 * for the signed-in user. open(count) builds MyPrepaymentListActivity and waits until the adapter
 * holds the expected number of rows, since they load asynchronously. row, text and shown are
 * extension helpers used on the list and on row views. askRefund taps the first row's refund
 * action and confirms the dialog. What happens next depends on whether the record needs a bank
 * card.
 */
package com.zenvetia.jixiang.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.order.ui.PrepaymentListAdapter
import backend.DepositRecord
import backend.MineEndpoints
import com.dravanix.zbsh.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.SignedInTest
import testing.waitUntil
import testing.awaitStarted

@RunWith(RobolectricTestRunner::class)
class DepositsTest : SignedInTest() {
    /**
     * The live list the stub serves. Records added before open() appear as rows in the same order.
     */
    private val deposits = MineEndpoints.deposits(user)

    private fun open(count: Int): MyPrepaymentListActivity {
        val activity = Robolectric.buildActivity(MyPrepaymentListActivity::class.java).setup().get()
        waitUntil { activity.rows().size == count }
        return activity
    }
    private fun MyPrepaymentListActivity.list() = findViewById<RecyclerView>(R.id.rv_list)
    /**
     * Reads the adapter's data rather than child views, so the row count does not depend on
     * layout.
     */
    private fun MyPrepaymentListActivity.rows() = (list().adapter as PrepaymentListAdapter).data

    private fun askRefund(activity: MyPrepaymentListActivity) {
        activity.list().row(0).findViewById<View>(R.id.tv_refund).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认要申请退款吗", dialog.findViewById<TextView>(R.id.tv_dialog_content).text)
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
    }

    @Test
    fun rowsOpenTheInjectedDetailAndTheCheckoutEachStateWithItsStyle() {
        // An unpaid record with a product name, the isSaas flag and an image url. The detail page
        // checks only that the image view is shown.
        deposits += DepositRecord("D1", "教师资格", "UNPAID", 500.0, isSaas = true, mainPicUrl = "http://127.0.0.1:1/p.png")
        // Each further state is paired with the status colour its row must use.
        val states = listOf("PAID" to R.color.order_paid_bg, "REFUNDFAILED" to R.color.order_refund_failed_bg, "OCCUPIED" to R.color.order_occupied_bg)
        states.forEach { deposits += DepositRecord("D-${it.first}", null, it.first, 1.0) }
        val activity = open(4)
        val first = activity.list().row(0)
        // The unpaid row must show its status, the payable label and the amount with two decimals.
        // The pay action and divider must be shown and refund hidden.
        assertEquals(listOf("待支付", "应付：", "500.00", "true", "true", "false"),
            listOf(first.text(R.id.tv_prepayment_status), first.text(R.id.amount_title_text_view), first.text(R.id.tv_prepayment_amount),
                first.shown(R.id.tv_pay), first.shown(R.id.action_divider), first.shown(R.id.tv_refund)).map { it.toString() })
        states.forEachIndexed { i, (state, color) ->
            val row = activity.list().row(i + 1)
            // Rows after the unpaid one use the paid label and fall back to the fixed product name
            // when the record has none. They show refund and the divider only for PAID, and never
            // show pay.
            assertEquals(listOf(activity.getColor(color), "实付：", "预留名额订金", state == "PAID", state == "PAID", false),
                listOf(row.findViewById<TextView>(R.id.tv_prepayment_status).currentTextColor, row.text(R.id.amount_title_text_view),
                    row.text(R.id.product_name_text_view), row.shown(R.id.tv_refund), row.shown(R.id.action_divider), row.shown(R.id.tv_pay)))
        }

        first.findViewById<View>(R.id.tv_pay).performClick()
        val pay = awaitStarted()
        assertEquals("com.zenvetia.jixiang.pay.CheckoutCounterActivity", pay.component!!.className)
        // The checkout receives the deposit number and the isSaas flag taken from the record.
        assertEquals(listOf("D1", true), listOf(pay.getStringExtra("depositNo"), pay.getBooleanExtra("isSaas", false)))
        first.performClick()
        val open = awaitStarted()
        assertEquals(MyPrepaymentDetailActivity::class.java.name, open.component!!.className)
        // The detail intent is built into an activity by hand. Its data arrive asynchronously, so
        // the test waits for the state text before checking the rest.
        val detail = Robolectric.buildActivity(MyPrepaymentDetailActivity::class.java, open).setup().get()
        val content = detail.findViewById<View>(android.R.id.content)
        waitUntil { content.text(R.id.tv_pay_state) == "待支付" }
        assertEquals(listOf("订金详情", "教师资格", "500.00", "true"),
            listOf(content.text(R.id.tv_base_title), content.text(R.id.tv_product_name), content.text(R.id.tv_prepayment_number), content.shown(R.id.iv_course_image).toString()))
    }

    @Test
    fun aRefundWithoutACardIsDoneAtOnce() {
        deposits += DepositRecord("D2", "法律实务", "PAID", 300.0)
        val activity = open(1)
        askRefund(activity)
        // Without needCard the refund applies at once. The row turns to refunding and loses its
        // refund action, and the stub record becomes REFUNDING.
        waitUntil { activity.list().row(0).text(R.id.tv_prepayment_status) == "退款中" }
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.list().row(0).shown(R.id.tv_refund))
        assertEquals("REFUNDING", deposits[0].state)
    }

    @Test
    fun aRefundThatNeedsACardGoesThroughTheRefundPage() {
        deposits += DepositRecord("D3", "法律实务", "PAID", 300.0, needCard = true)
        val activity = open(1)
        askRefund(activity)
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // With needCard, confirming starts the refund page for a result, with request code 1 and
        // the deposit number. The stub record stays PAID.
        waitUntil { started = shadowOf(activity).nextStartedActivityForResult; started != null }
        assertEquals(listOf(MyRefundPrepaymentActivity::class.java.name, "D3", 1), listOf(started!!.intent.component!!.className, started!!.intent.getStringExtra("depositNo"), started!!.requestCode))
        assertEquals("PAID", deposits[0].state)

        val refund = Robolectric.buildActivity(MyRefundPrepaymentActivity::class.java, started!!.intent).setup().get()
        val fill = { id: Int, text: String -> refund.findViewById<EditText>(id).setText(text) }
        // A four-digit card number is refused with a toast.
        fill(R.id.et_card_holder, "张三"); fill(R.id.et_bank_name, "招商银行"); fill(R.id.et_card_number, "6225")
        refund.findViewById<View>(R.id.tv_refund_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "银行卡号不正确" }
        fill(R.id.et_card_number, "6225880212345678")
        refund.findViewById<View>(R.id.tv_refund_submit).performClick()
        waitUntil { refund.isFinishing }
        // A valid card number finishes the page with result code 2. The stub stores the card and
        // moves the record to REFUNDING.
        assertEquals(listOf(2, "6225880212345678", "REFUNDING"), listOf(shadowOf(refund).resultCode, deposits[0].refundCard, deposits[0].state))

        // Delivering result code 2 back to the list makes it reload and show the refunding state.
        shadowOf(activity).receiveResult(started!!.intent, 2, null)
        waitUntil { activity.list().row(0).text(R.id.tv_prepayment_status) == "退款中" }
    }
}
