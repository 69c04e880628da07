/*
 * These tests drive the checkout counter screen against `StubBackend`. Each test creates an order
 * with `PayEndpoints`, routes to the counter through `TheRouter` as the app would, and then checks
 * the shown amounts, the channel charged for each tap, and the result page that is started.
 * `signIn` points `ApiConfig` at the backend and stores the token and id before any screen opens.
 * `open()` keeps the controller so that tests can pause, resume or destroy the live page. Results
 * are read from the application's queue of started activities, and crash reports are caught by
 * `ShadowCrashReport`.
 */
package com.zenvetia.jixiang.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.MineEndpoints
import backend.OrderRecord
import backend.PayEndpoints
import backend.PayEndpoints.Channel
import backend.StubBackend
import com.dravanix.zbsh.R
import com.tencent.bugly.crashreport.CrashReport
import com.therouter.TheRouter
import com.therouter.setContext
import com.therouter.router.matchRouteMap
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.waitUntil
import java.time.Duration

/**
 * Robolectric only applies a shadow to a non-Android class whose package it instruments, hence the
 * Bugly package is listed here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CheckoutCounterTest.ShadowCrashReport::class], instrumentedPackages = ["com.tencent.bugly"])
class CheckoutCounterTest {
    /** Catches what the app reports to Bugly. */
    @Implements(CrashReport::class)
    class ShadowCrashReport {
        companion object {
            /**
             * This list lives in a companion object, so it keeps reports across tests. The checks
             * therefore read only its last entry.
             */
            val posted = ArrayList<String>()

            @JvmStatic
            @Implementation
            fun postCatchedException(t: Throwable) {
                // Keeps only the exception's message, using an empty string when there is none.
                posted += t.message.orEmpty()
            }
        }
    }

    /**
     * Each test gets its own backend and user. `stop()` closes the backend after every test.
     */
    private val backend = StubBackend()
    private val user = backend.store.user("13800000000")
    /**
     * Set by `open()`, so lifecycle calls always act on the counter opened most recently.
     */
    private lateinit var controller: ActivityController<CheckoutCounterActivity>

    @Before
    fun signIn() {
        ApiConfig.baseUrl = backend.url
        // TheRouter keeps the first test's application for navigation() without a context.
        setContext(RuntimeEnvironment.getApplication())
        // The counter's requests authenticate as this user. The id is also expected in the Bugly
        // message checked at the end of this class.
        KeyValueStore.store().encode("user_token", user.token)
        KeyValueStore.store().encode("user_id", user.id.toString())
        // Opening the counter through the router only works once its route table has loaded.
        waitUntil { matchRouteMap(COUNTER) != null }
    }

    @After
    fun stop() = backend.close()

    private fun open(number: String?, saas: Boolean = false): CheckoutCounterActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // `withString` receives the number as given, so `open(null)` navigates without an order
        // number.
        TheRouter.build(COUNTER).withString("depositNo", number).withBoolean("isSaas", saas).navigation(from)
        // The router starts the counter from a plain activity. The intent it started is then
        // handed to Robolectric to build the real screen.
        controller = Robolectric.buildActivity(CheckoutCounterActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        return controller.get()
    }

    /**
     * Waits until the total shows the order's amount, which means the order request has finished.
     */
    private fun openLoaded(order: OrderRecord) = open(order.number, order.isSaas).also { a ->
        waitUntil { a.text(R.id.tv_total_amount) == order.amount.toString() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * `nextStartedActivity` removes each intent as it returns it, so repeated calls see only newer
     * starts.
     */
    private fun nextResult(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun awaitResult(timeout: Long = 10_000): Intent {
        var intent: Intent? = null
        // Keeps the first intent that appears within the timeout. The assertion below then rejects
        // any start that is not the result page.
        waitUntil(timeout) { nextResult()?.also { intent = it } != null }
        assertEquals(PaymentResultActivity::class.java.name, intent!!.component!!.className)
        return intent!!
    }

    private fun Activity.row(id: Int) = findViewById<View>(id)

    /** Opens a 5000 order whose exact WeChat channel takes 2000 at most, taps WeChat and agrees to the split. */
    private fun launchSplitWeChatPay(): Pair<OrderRecord, CheckoutCounterActivity> {
        // The order's 5000 exceeds the 2000 limit of `FM_WEIXIN`. The test expects that limit to
        // trigger the split dialog, even though `WEIXIN_H5` allows 9000.
        val channels = listOf(Channel("WEIXIN_H5", "微信", 9000.0), Channel("FM_WEIXIN", "微信", 2000.0))
        val order = PayEndpoints.newOrder(backend, user, 5000.0, channels = channels, expiresInMillis = 60_000)
        val a = openLoaded(order)
        a.row(R.id.ll_pay_wechat).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前渠道支付限额2000.0元，系统已拆分为多笔进行支付，点击下方按钮继续支付", dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        // Nothing may be charged before the user confirms the split.
        assertTrue(order.payRequests.isEmpty())
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        waitUntil { a.paymentLaunched }
        return order to a
    }

    @Test
    fun counterShowsTheOrderItsCountdownAndOnlyTheChannelsItOffers() {
        // Only a WeChat channel is offered, so the Alipay row is expected to be dimmed and
        // refused.
        val order = PayEndpoints.newOrder(backend, user, 3000.0, channels = listOf(Channel("FM_WEIXIN", "微信", 5000.0)))
        val a = openLoaded(order)
        assertEquals("3000.0", a.text(R.id.tv_pending_payment))
        assertEquals("0.0", a.text(R.id.tv_paid))
        assertEquals("¥", a.text(R.id.tv_paid_currency_symbol))
        // Accepts any time left from 00:29:00 to 00:30:00, so the check holds whether or not the
        // countdown has ticked since loading. The message doubles as the failure text.
        assertTrue(a.text(R.id.tv_time_out), a.text(R.id.tv_time_out).matches(Regex("请于00小时(29分钟[0-5]\\d|30分钟00)秒内付款，超时订单自动关闭")))
        assertEquals(1f, a.row(R.id.ll_pay_wechat).alpha)
        assertEquals(0.3f, a.row(R.id.ll_pay_ali).alpha)

        a.row(R.id.ll_pay_ali).performClick()
        assertEquals("支付方式暂不可用，请联系班主任老师~", ShadowToast.getTextOfLatestToast())
        assertTrue(order.payRequests.isEmpty())
    }

    @Test
    fun aMissingNumberToastsAndOffersNoChannelAndAPaidOrderGoesStraightToSuccess() {
        // A null number shows a toast and leaves every channel unavailable.
        val missing = open(null)
        assertEquals("请求失败，订单编号为空", ShadowToast.getTextOfLatestToast())
        missing.row(R.id.ll_pay_wechat).performClick()
        assertEquals("支付方式暂不可用，请联系班主任老师~", ShadowToast.getTextOfLatestToast())

        val paid = PayEndpoints.newOrder(backend, user, 800.0, isSaas = true)
        // Marking the order fully paid before opening makes the counter go straight to the success
        // result without any tap.
        paid.paidAmount = 800.0
        open(paid.number, saas = true)
        assertTrue(awaitResult().getBooleanExtra("isSuccess", false))
    }

    @Test
    fun weChatPaysTheExactChannelUpToItsLimitAfterTheSplitDialog() {
        val (order, _) = launchSplitWeChatPay()
        // The first split charge is the exact channel capped at its limit: 2000 of the 5000.
        assertEquals(listOf("FM_WEIXIN" to 2000.0), order.payRequests.values.toList())
    }

    @Test
    fun alipayPaysTheExactChannelOfASaasOrderAndAnAlipayChannelOfADeposit() {
        // For a SaaS order the test expects `FM_ALIPAY` to be charged the full 800, not
        // `ALIPAY_H5`.
        val order = PayEndpoints.newOrder(backend, user, 800.0, isSaas = true, channels = listOf(Channel("ALIPAY_H5", "支付宝", 900.0), Channel("FM_ALIPAY", "支付宝", 900.0)))
        val a = openLoaded(order)
        assertEquals(0.3f, a.row(R.id.ll_pay_wechat).alpha)
        a.row(R.id.ll_pay_ali).performClick()
        waitUntil { a.paymentLaunched }
        assertEquals(listOf("FM_ALIPAY" to 800.0), order.payRequests.values.toList())

        // A deposit without an exact Alipay code pays through one of its Alipay channels.
        val deposit = PayEndpoints.newOrder(backend, user, 300.0, channels = listOf(Channel("WEIXIN_H5", "微信", 900.0), Channel("ALIPAY_H5", "支付宝", 900.0)))
        val d = openLoaded(deposit)
        d.row(R.id.ll_pay_ali).performClick()
        waitUntil { d.paymentLaunched }
        assertEquals(listOf("ALIPAY_H5" to 300.0), deposit.payRequests.values.toList())
    }

    @Test
    fun pollingReloadsOnAPartPaymentAndOpensSuccessWhenPaidInFull() {
        val (order, a) = launchSplitWeChatPay()
        // A partial payment of 2000 out of 5000 is expected to reload the figures (paid 2000,
        // pending 3000) without leaving the page.
        order.paidAmount = 2000.0
        // Pausing and resuming is what prompts the counter to check the order's status again in
        // these tests.
        controller.pause().resume()
        waitUntil { a.text(R.id.tv_paid) == "2000.0" }
        assertEquals("3000.0", a.text(R.id.tv_pending_payment))
        assertNull(nextResult())

        order.paidAmount = 5000.0
        assertTrue(awaitResult().getBooleanExtra("isSuccess", false))
        // The countdown ended with the page: no late timeout follows the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNull(nextResult())
    }

    @Test
    fun anExpiredOrderOpensTheTimeoutFailureUnlessThePageWasLeft() {
        // The order expires after 2.5 s, but the page is destroyed first. Idling 3 s past the
        // expiry must then start no result page.
        openLoaded(PayEndpoints.newOrder(backend, user, 300.0, expiresInMillis = 2500))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextResult())

        val order = PayEndpoints.newOrder(backend, user, 300.0, expiresInMillis = 2500)
        openLoaded(order)
        // Kept open, the same expiry must open the failure page with the timeout reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val result = awaitResult()
        assertEquals(false, result.getBooleanExtra("isSuccess", true))
        assertEquals("订单超时未支付", result.getStringExtra("payReason"))
    }

    @Test
    fun theFifthFailedStatusCheckOpensTheFailureAndReportsIt() {
        val (order, _) = launchSplitWeChatPay()
        // Emptying the user's orders makes each status check fail, which the test expects to end
        // in failure on the fifth attempt.
        MineEndpoints.orders(user).clear()
        controller.pause().resume()
        // The longer timeout leaves room for all five failed checks.
        val result = awaitResult(20_000)
        assertEquals("获取订单状态失败", result.getStringExtra("payReason"))
        assertEquals(order.number, result.getStringExtra("depositNo"))
        // The report must name the user id and the order number.
        assertTrue(ShadowCrashReport.posted.last(), ShadowCrashReport.posted.last().contains("用户ID：${user.id}, 订单编号：${order.number}"))
    }

    companion object {
        /**
         * The route of the checkout counter. It is also used in `signIn` to wait for the route
         * table.
         */
        const val COUNTER = "http://zenvetia.com/jixiang/pay_checkout_counter"
    }
}
