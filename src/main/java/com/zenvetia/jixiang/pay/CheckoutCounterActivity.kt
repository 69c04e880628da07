/*
 * Shows a checkout screen for one order: it loads the order's amounts and pay channels, hands
 * payment to WeChat or Alipay, then polls the order until it is fully paid, fails or times out.
 * isSaas picks one of two request families. The Saas one uses bank codes and waitPayAmount, the
 * deposit one uses pay method codes and waitPaidAmount, and both fill the same views and reach the
 * same payment and result code. Control runs onCreate, initData, a user tap, payBy*Type, then
 * payOrder or paySaasOrder, and finally the pay app launch. After that, onResume starts a
 * 2.5-second poll through checkOrderStatus. The state view acts as a busy flag against overlapping
 * loads, payment requests and result navigation, and finishWithResult is the exit that cancels the
 * poll and countdown.
 */
package com.zenvetia.jixiang.pay

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import toast.ToastUtil

import com.alipay.sdk.app.PayTask
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.pay.request.CheckOrderStatusRequestBody
import com.zenvetia.jixiang.pay.request.DepositLoadCheckoutRequestBody
import com.zenvetia.jixiang.pay.request.PayOrderRequestBody
import com.zenvetia.jixiang.pay.request.PaySaasOrderRequestBody
import com.zenvetia.jixiang.pay.request.SaasDepositLoadCheckoutRequestBody
import com.zenvetia.jixiang.pay.response.CheckOrderStatusResponseBody
import com.zenvetia.jixiang.pay.response.DepositLoadCheckoutResponseBody
import com.zenvetia.jixiang.pay.response.DepositPayBankBody
import com.zenvetia.jixiang.pay.response.PayOrderResponseBody
import com.zenvetia.jixiang.pay.response.PayParamBody
import com.zenvetia.jixiang.pay.response.SaasDepositLoadCheckoutResponseBody
import com.zenvetia.jixiang.pay.response.SaasDepositPayBank
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter

import common.ApiConfig
import util.DateFormatter
import common.KeyValueStore
import common.LogUtils

import dialog.PrivacyDialog

import kotlin.concurrent.timer
import kotlin.jvm.internal.FunctionAdapter
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Timer

import network.ServiceFactory

import api.CheckoutApi

/**
 * 收银台
 */
class CheckoutCounterActivity : BaseTitleActivity() {
    /**
     * These views are bound in onCreate before initData runs, because the load callbacks, the
     * countdown and the poll all write into them.
     */
    lateinit var timeOutText: TextView
    lateinit var pendingPaymentText: TextView
    lateinit var pendingCurrencySymbolText: TextView
    lateinit var totalAmountText: TextView
    lateinit var totalAmountCurrencySymbolText: TextView
    lateinit var paidText: TextView
    lateinit var paidCurrencySymbolText: TextView
    lateinit var wechatPayLayout: LinearLayout
    lateinit var aliPayLayout: LinearLayout

    /**
     * Must be set before onCreate reaches initData; when it is null, initData shows a toast and no
     * order is loaded, paid or polled.
     */
    @JvmField
    var orderNo: String? = null
    /**
     * Read only as isSaas == true, so null behaves exactly like false and selects the deposit
     * request family.
     */
    @JvmField
    var isSaas: Boolean? = null
    /**
     * At most one countdown runs at a time, since startCountDown cancels the previous one before
     * creating the next.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only assigned once a deposit load succeeds and the order is not yet fully paid;
     * payByDepositType and findDepositBank read it without a check.
     */
    lateinit var depositOrderBody: DepositLoadCheckoutResponseBody
    lateinit var saasOrderBody: SaasDepositLoadCheckoutResponseBody
    /**
     * Falls back to 2 when no stored user info or tenantId exists; every request body sends this
     * value.
     */
    private var tenantId: Long = 2

    /**
     * These two values are matched with contains against channel codes, so any code with the text
     * inside it counts as that pay type.
     */
    private val payTypeWechat = "WEIXIN"
    private val payTypeAlipay = "ALIPAY"
    /**
     * orderApi calls return an observable that is watched with this activity as owner, while
     * statusApi calls return a Retrofit Call that is enqueued with a callback.
     */
    private val orderApi = ServiceFactory.create(CheckoutApi::class.java, ApiConfig.baseUrl)
    private val statusApi =
        ServiceFactory.createService(CheckoutApi::class.java, ApiConfig.baseUrl, 15, false)

    /**
     * Set only after a pay app has been launched; onResume checks it, so polling never starts
     * before the user has tried to pay.
     */
    var paymentLaunched = false
    /**
     * Non-null while polling runs; it is nulled on cancel so onResume can tell whether a new poll
     * is needed.
     */
    private var pollTimer: Timer? = null

    override fun getLayoutId() = R.layout.activity_checkout_counter

    override fun getTitleText(): String = "收银台"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        timeOutText = findViewById(R.id.tv_time_out)
        pendingPaymentText = findViewById(R.id.tv_pending_payment)
        pendingCurrencySymbolText = findViewById(R.id.tv_pending_currency_symbol)
        totalAmountText = findViewById(R.id.tv_total_amount)
        totalAmountCurrencySymbolText = findViewById(R.id.tv_total_amount_currency_symbol)
        paidText = findViewById(R.id.tv_paid)
        paidCurrencySymbolText = findViewById(R.id.tv_paid_currency_symbol)

        wechatPayLayout = findViewById(R.id.ll_pay_wechat)
        // A channel left at alpha 0.3 by initData has no matching bank, so the tap only shows a
        // toast; the exact float compare works because the same 0.3f literal is assigned.
        wechatPayLayout.setOnClickListener {
            if (this.isSaas == true) {
                if (wechatPayLayout.alpha == 0.3f) {
                    ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

                    return@setOnClickListener
                }

                payBySaasType(payTypeWechat)
            } else {
                if (wechatPayLayout.alpha == 0.3f) {
                    ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

                    return@setOnClickListener
                }

                payByDepositType(payTypeWechat)
            }
        }
        aliPayLayout = findViewById<LinearLayout>(R.id.ll_pay_ali).apply {
            setOnClickListener {
                if (this@CheckoutCounterActivity.isSaas == true) {
                    if (aliPayLayout.alpha == 0.3f) {
                        ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

                        return@setOnClickListener
                    }

                    payBySaasType(payTypeAlipay)
                } else {
                    if (aliPayLayout.alpha == 0.3f) {
                        ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

                        return@setOnClickListener
                    }

                    payByDepositType(payTypeAlipay)
                }
            }
        }

        // The tenant comes from the user info stored under "user_info"; it must be resolved before
        // initData, because the load request carries it.
        val userInfo = KeyValueStore.store()
            .decodeParcelable("user_info", UserInfoResponseBody::class.java)
        tenantId = if (userInfo?.tenantId == null) 2 else userInfo.tenantId

        initData()
    }

    override fun onResume() {
        super.onResume()
        // On return from the pay app the activity resumes and polling begins; the pollTimer ==
        // null check stops a second resume from starting a second timer.
        if (paymentLaunched && pollTimer == null) {
            // kotlin.concurrent.timer runs its action on a background thread, so checkOrderStatus
            // is posted to the UI thread, where it may touch views and call finishWithResult. It
            // first fires at once, then every 2500 ms.
            pollTimer = timer(initialDelay = 0, period = 2500L, action = {
                runOnUiThread {
                    checkOrderStatus()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling and the countdown so neither runs against a destroyed activity.
        pollTimer?.cancel()
        pollTimer = null
        countDownTimer?.cancel()
    }

    private fun initData() {
        // A showing state view means a load, a payment request or a result navigation is in
        // progress, so a repeat call, for example from the poll, is dropped.
        if (stateView?.isShowing == true) {
            return
        }
        stateView?.show()

        LogUtils.debug("kxl", "isSaas: ${this.isSaas == true}")

        // This only warns and clears the loader; the let below then does nothing, so the screen
        // stays without data.
        if (orderNo == null) {
            ToastUtil.show("请求失败，订单编号为空")
            stateView?.cancel()
        }

        orderNo?.let {
            if (this.isSaas == true) {
                orderApi.loadSaasCheckout(
                    SaasDepositLoadCheckoutRequestBody(
                        orderNo = it,
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<SaasDepositLoadCheckoutResponseBody>> {
                        stateView?.dismiss()

                        if (!it.isSuccess()) {
                            ToastUtil.show(it.msg)

                            return@LiveDataFunctionObserver
                        }

                        // A successful response with no data ends quietly, leaving saasOrderBody
                        // unassigned and both channel layouts at their initial alpha.
                        val orderBody = it.data ?: return@LiveDataFunctionObserver

                        pendingCurrencySymbolText.text = orderBody.currencySymbol
                        pendingPaymentText.text = orderBody.waitPayAmount.toString()

                        totalAmountCurrencySymbolText.text = orderBody.currencySymbol.toString()
                        totalAmountText.text = orderBody.amount.toString()

                        paidCurrencySymbolText.text = orderBody.currencySymbol
                        paidText.text = orderBody.paidAmount.toString()

                        // An order that is already fully paid skips the countdown and channel
                        // setup and goes straight to a success result.
                        if (orderBody.paidAmount == orderBody.amount) {
                            finishWithResult(isSuccess = true)

                            return@LiveDataFunctionObserver
                        }

                        // expiredTime is passed unchanged as the countdown length in milliseconds,
                        // and the countdown restarts on every reload that reaches this point.
                        startCountDown(orderBody.expiredTime)
                        saasOrderBody = orderBody

                        // Both channels are dimmed first and relit only by a matching bank. For
                        // example, codes "FM_WEIXIN" and "X_WEIXIN" relight WeChat alone, so an
                        // Alipay tap is refused.
                        wechatPayLayout.alpha = 0.3f
                        aliPayLayout.alpha = 0.3f

                        orderBody.payBankList.forEach {
                            if (it.bankCode.contains(payTypeWechat)) {
                                wechatPayLayout.alpha = 1f
                            } else if (it.bankCode.contains(payTypeAlipay)) {
                                aliPayLayout.alpha = 1f
                            }
                        }
                    }
                )
            } else {
                orderApi.loadDepositCheckout(
                    DepositLoadCheckoutRequestBody(
                        orderNumber = it,
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<DepositLoadCheckoutResponseBody>> {
                        stateView?.dismiss()

                        if (!it.isSuccess()) {
                            ToastUtil.show(it.msg)

                            return@LiveDataFunctionObserver
                        }

                        val orderBody = it.data ?: return@LiveDataFunctionObserver

                        pendingCurrencySymbolText.text = orderBody.currencySymbol
                        pendingPaymentText.text = orderBody.waitPaidAmount.toString()

                        totalAmountCurrencySymbolText.text = orderBody.currencySymbol.toString()
                        totalAmountText.text = orderBody.totalAmount.toString()

                        paidCurrencySymbolText.text = orderBody.currencySymbol
                        paidText.text = orderBody.paidUpAmount.toString()

                        if (orderBody.totalAmount == orderBody.paidUpAmount) {
                            finishWithResult(isSuccess = true)

                            return@LiveDataFunctionObserver
                        }

                        // The deposit expiry comes as a string. When it is empty, the countdown
                        // gets 0, and Android's CountDownTimer then calls onFinish at start, which
                        // closes the order as timed out.
                        startCountDown(if (TextUtils.isEmpty(orderBody.expiredDate)) 0 else orderBody.expiredDate.toLong())

                        depositOrderBody = orderBody

                        wechatPayLayout.alpha = 0.3f
                        aliPayLayout.alpha = 0.3f

                        orderBody.payBankList.forEach {
                            if (it.payMethodCode.contains(payTypeWechat)) {
                                wechatPayLayout.alpha = 1f
                            } else if (it.payMethodCode.contains(payTypeAlipay)) {
                                aliPayLayout.alpha = 1f
                            }
                        }
                    }
                )
            }
        }
    }

    fun payByDepositType(payType: String) {
        // The channel is chosen again on every tap, so with several non-FM_ matches two taps may
        // use different banks.
        val bank = findDepositBank(payType)
        if (bank == null) {
            ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

            return
        }

        // When the channel's cap is below what is still owed, only the cap is charged, after the
        // user confirms a dialog. For example, with 500 owed and a cap of 200, 200 is paid; the
        // poll then sees the paid amount change, and a reload shows 300 still owed for the next
        // pass.
        if (bank.payMaxLimitAmount < depositOrderBody.waitPaidAmount) {
            PrivacyDialog(this).apply {
                showConfirm(
                    "当前渠道支付限额${bank.payMaxLimitAmount}元，系统已拆分为多笔进行支付，点击下方按钮继续支付",
                    "我知道了"
                ) {
                    dismiss()
                    payOrder(payType, bank, bank.payMaxLimitAmount)
                }
                show()
            }
        } else {
            payOrder(payType, bank, depositOrderBody.waitPaidAmount)
        }
    }

    fun payBySaasType(payType: String) {
        val bank = findSaasBank(payType)

        if (bank == null) {
            ToastUtil.show("支付方式暂不可用，请联系班主任老师~")

            return
        }

        if (bank.paySingleLimitAmount.toDouble() < saasOrderBody.waitPayAmount) {
            PrivacyDialog(this).apply {
                showConfirm(
                    "当前渠道支付限额${bank.paySingleLimitAmount}元，系统已拆分为多笔进行支付，点击下方按钮继续支付",
                    "我知道了"
                ) {
                    dismiss()
                    paySaasOrder(payType, bank, bank.paySingleLimitAmount.toDouble())
                }
                show()
            }
        } else {
            paySaasOrder(payType, bank, saasOrderBody.waitPayAmount)
        }
    }

    // 优先返回 "FM_" 前缀的精确匹配，否则从同类渠道中随机选一个
    fun findDepositBank(payType: String): DepositPayBankBody? {
        val banks = ArrayList<DepositPayBankBody>()
        depositOrderBody.payBankList.forEach {
            // The return inside forEach leaves findDepositBank itself, so the first exact "FM_"
            // code wins even if other matches were already collected.
            if (it.payMethodCode == "FM_$payType") {
                return it
            } else if (it.payMethodCode.contains(payType)) {
                banks.add(it)
            }
        }
        if (banks.size != 0) {
            // With no exact match, a random pick is made among the channels whose code contains
            // the pay type. For example, two matches give index 0 or 1 with equal chance; no
            // matches give null.
            return banks[Random.nextInt(0, banks.size)]
        }
        return null
    }

    // 优先返回 "FM_" 前缀的精确匹配，否则从同类渠道中随机选一个
    fun findSaasBank(payType: String): SaasDepositPayBank? {
        val banks = ArrayList<SaasDepositPayBank>()
        saasOrderBody.payBankList.forEach {
            // The return exits findSaasBank at the first bank code equal to "FM_" plus the pay
            // type, so later entries are never looked at.
            if (it.bankCode == "FM_$payType") {
                return it
            } else if (it.bankCode.contains(payType)) {
                banks.add(it)
            }
        }
        if (banks.size != 0) {
            return banks[Random.nextInt(0, banks.size)]
        }
        return null
    }

    private fun startCountDown(delta: Long) {
        // The old timer is cancelled first, so that a reload after a split payment does not leave
        // two countdowns that could each end the order.
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = OrderCountDownTimer(delta, this)
        countDownTimer?.start()
    }

    private fun payAli(orderString: String) {
        LogUtils.debug("kxl", "payAli")

        GlobalScope.launch(Dispatchers.Main) {
            // payV2 blocks until the Alipay flow returns, so it runs on the IO dispatcher and only
            // the result handling comes back to the main thread.
            val result = withContext(Dispatchers.IO) {
                val aliPay = PayTask(this@CheckoutCounterActivity)
                aliPay.payV2(orderString, true)
            }

            // PayResult is built from the map that payV2 returned; only its status and info are
            // read, and the status alone picks the branch below.
            val payResult = PayResult(result)
            val resultInfo = payResult.resultInfo
            val resultStatus = payResult.resultStatus

            LogUtils.debug("kxl", "resultInfo:$resultInfo")
            LogUtils.debug("kxl", "resultStatus:$resultStatus")

            if (TextUtils.equals(resultStatus, "9000")) {
            } else if (TextUtils.equals(resultStatus, "4001")) {
                ToastUtil.show("支付失败，未安装支付宝")
            } else if (TextUtils.equals(resultStatus, "6001")) {
            }
        }
    }

    fun payOrder(payType: String, bank: DepositPayBankBody, amount: Double) {
        // The busy check blocks a second payment request while one is in flight, for example from
        // a double tap or a tap during the split dialog.
        if (stateView?.isShowing == true) {
            return
        }
        stateView?.show()

        orderNo?.let {
            // Any pay type other than the WeChat one is sent through the Alipay request.
            if (payType == payTypeWechat) {
                // The amount travels as Double.toString, so 200.0 is sent as "200.0".
                orderApi.payOrder(
                    PayOrderRequestBody(
                        orderNumber = it,
                        payMethodCode = bank.payMethodCode,
                        payAmountInput = amount.toString(),
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<PayOrderResponseBody<PayParamBody>>> {
                        stateView?.cancel()

                        if (it.isSuccess()) {
                            val payData = it.data?.payParam

                            if (payData != null) {
                                launchWeChatPay(payData)
                                // paymentLaunched is set only after a pay app was started, so a
                                // failed request or bad pay data never causes polling on resume.
                                paymentLaunched = true
                            } else {
                                ToastUtil.show("微信唤醒异常，支付数据错误")
                            }
                        } else {
                            ToastUtil.show(it.msg)
                        }
                    }
                )
            } else {
                orderApi.payOrderAli(
                    PayOrderRequestBody(
                        orderNumber = it,
                        payMethodCode = bank.payMethodCode,
                        payAmountInput = amount.toString(),
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<PayOrderResponseBody<String>>> {
                        stateView?.cancel()

                        if (it.isSuccess()) {
                            val payData = it.data?.payParam

                            // Alipay needs a non-empty order string; a null or empty payParam gets
                            // a toast and launches nothing.
                            if (payData != null && !TextUtils.isEmpty(payData)) {
                                payAli(payData)
                                paymentLaunched = true
                            } else {
                                ToastUtil.show("支付宝唤醒异常，支付数据错误")
                            }
                        } else {
                            ToastUtil.show(it.msg)
                        }
                    }
                )
            }
        }
    }

    fun paySaasOrder(payType: String, bank: SaasDepositPayBank, amount: Double) {
        if (stateView?.isShowing == true) {
            return
        }
        stateView?.show()

        // This mirrors payOrder for Saas orders, but sends bankCode instead of payMethodCode. The
        // busy view is shown before the orderNo check, so the order number must be present here.
        if (payType == payTypeWechat) {
            orderNo?.let {
                orderApi.paySaasOrder(
                    PaySaasOrderRequestBody(
                        orderNumber = it,
                        bankCode = bank.bankCode,
                        payAmountInput = amount.toString(),
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<PayOrderResponseBody<PayParamBody>>> {
                        stateView?.cancel()

                        if (it.isSuccess()) {
                            val payData = it.data?.payParam

                            if (payData != null) {
                                launchWeChatPay(payData)
                                paymentLaunched = true
                            } else {
                                ToastUtil.show("微信唤醒异常，支付数据错误")
                            }
                        } else {
                            ToastUtil.show(it.msg)
                        }
                    }
                )
            }
        } else {
            orderNo?.let {
                orderApi.paySaasOrderAli(
                    PaySaasOrderRequestBody(
                        orderNumber = it,
                        bankCode = bank.bankCode,
                        payAmountInput = amount.toString(),
                        tenantId = tenantId
                    )
                ).observe(
                    this,
                    LiveDataFunctionObserver<BaseResponse<PayOrderResponseBody<String>>> {
                        stateView?.cancel()

                        if (it.isSuccess()) {
                            val payData = it.data?.payParam

                            if (payData != null && !TextUtils.isEmpty(payData)) {
                                payAli(payData)
                                paymentLaunched = true
                            } else {
                                ToastUtil.show("支付宝唤醒异常，支付数据错误")
                            }
                        } else {
                            ToastUtil.show(it.msg)
                        }
                    }
                )
            }
        }
    }

    /**
     * This is the one exit for success, failure and timeout. It opens the pay result route with
     * the reason, order number and success flag, then closes this screen. Callers include the load
     * callbacks, the poll and both countdown callbacks.
     */
    fun finishWithResult(
        isSuccess: Boolean,
        payReason: String? = "",
        depositNo: String? = "",
        checkOrderStatus: Throwable? = null
    ) {
        // While the state view is showing, the call is dropped whole: nothing is navigated and the
        // screen does not finish.
        if (stateView?.isShowing == true) {
            return
        }
        stateView?.show()

        TheRouter.build("http://zenvetia.com/jixiang/pay_result")
            .withString("payReason", payReason)
            .withString("depositNo", depositNo)
            .withBoolean("isSuccess", isSuccess)
            .navigation()

        // Failures are sent to Bugly as a caught exception, carrying the stored user id, the order
        // number and any message from the status check; successes send nothing.
        if (!isSuccess) {
            CrashReport.postCatchedException(Throwable("支付失败 用户ID：${KeyValueStore.store().decodeString("user_id", "") ?: ""}, 订单编号：$depositNo, checkOrderStatus :${checkOrderStatus?.localizedMessage}"))
        }

        stateView?.cancel()

        // Polling and the countdown are cancelled before finish so neither can call back into this method.
        pollTimer?.cancel()
        pollTimer = null
        countDownTimer?.cancel()

        finish()
    }

    private fun launchWeChatPay(data: PayParamBody) {
        Log.d("kxl", "WeChatPay start ")
        // The API object is created without an app id and then registered with the app id from the
        // pay data, so each order's own appId is used.
        val wxApi = WXAPIFactory.createWXAPI(this, null)
        wxApi.registerApp(data.appId)

        // Every signing field from the server's pay data is copied as is; a wrong or missing value
        // shows up through checkArgs or sendReq returning false.
        val request = PayReq()
        request.appId = data.appId
        request.partnerId = data.partnerid
        request.prepayId = data.prepayid
        request.packageValue = data.packageStr
        request.nonceStr = data.noncestr
        request.timeStamp = data.timestamp
        request.sign = data.sign

        // sendReq is called whatever checkArgs returns; a failed check or send is shown.
        val check = request.checkArgs()
        val result = wxApi.sendReq(request)

        Log.d("kxl", "WXAPIFactory check: $check")
        Log.d("kxl", "WXAPIFactory result: $result")
        if (!check || !result) ToastUtil.show("微信唤醒异常，支付数据错误")
    }

    /**
     * This counts failed status polls in a row. It is reset when a poll returns order data, and it
     * is shared by all three failure paths in checkOrderStatus.
     */
    var retryCount = 0

    private fun checkOrderStatus() {
        orderNo?.let {
            // Each poll sends the order number, tenant and Saas flag. With period 2500 ms, calls
            // can overlap if a reply takes longer than the period.
            statusApi.checkOrderStatus(
                CheckOrderStatusRequestBody(
                    orderNumber = it,
                    tenantId = tenantId,
                    isSaas = this.isSaas == true
                )
            ).enqueue(
                object : Callback<BaseResponse<CheckOrderStatusResponseBody>> {
                    override fun onFailure(
                        call: Call<BaseResponse<CheckOrderStatusResponseBody>>,
                        t: Throwable
                    ) {
                        // The check comes before the increment, so failures one to four raise the
                        // count to 4 and the fifth in a row ends the order. The count then becomes
                        // 5, so later failures do not reach the finish again.
                        if (retryCount == 4) {
                            finishWithResult(
                                isSuccess = false,
                                payReason = "获取订单状态失败",
                                depositNo = orderNo,
                                checkOrderStatus = t
                            )
                        }
                        retryCount++
                    }

                    override fun onResponse(
                        call: Call<BaseResponse<CheckOrderStatusResponseBody>>,
                        response: Response<BaseResponse<CheckOrderStatusResponseBody>>
                    ) {
                        LogUtils.info("onResponse：${response.isSuccessful}")

                        // An HTTP error status is only logged; it neither counts toward the retry
                        // limit nor resets it.
                        if (response.isSuccessful) {
                            if (response.body() != null && response.body()!!.isSuccess()) {
                                val checkData = response.body()!!.data

                                if (checkData != null) {
                                    retryCount = 0
                                    // A full payment found by the poll gives success, which also
                                    // stops the poll inside finishWithResult.
                                    if (checkData.paidAmount == checkData.amount) {
                                        // 已支付
                                        finishWithResult(isSuccess = true)
                                    } else {
                                        // The displayed paid text is compared with the polled paid
                                        // amount as strings. A difference means a split payment
                                        // landed, so the screen is reloaded, which may also
                                        // restart the countdown with a new expiry.
                                        if (!(paidText.text.toString() == checkData.paidAmount.toString())) {
                                            // 刷新界面
                                            GlobalScope.launch(Dispatchers.Main) {
                                                initData()
                                            }
                                        }
                                    }
                                } else {
                                    // A successful reply with no order data counts as a failed
                                    // poll, under the same fifth-in-a-row rule.
                                    if (retryCount == 4) {
                                        finishWithResult(
                                            isSuccess = false,
                                            payReason = "获取订单状态失败",
                                            depositNo = orderNo,
                                            checkOrderStatus = null
                                        )
                                    }
                                    retryCount++
                                }
                            } else {
                                // A body that is missing or not successful also counts toward the
                                // retry limit.
                                if (retryCount == 4) {
                                    finishWithResult(
                                        isSuccess = false,
                                        payReason = "获取订单状态失败",
                                        depositNo = orderNo,
                                        checkOrderStatus = null
                                    )
                                }
                                retryCount++
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Ticks come every second, and it holds the activity so it can update the countdown text and
     * end the order on expiry.
     */
    class OrderCountDownTimer(millisInFuture: Long, val activity: CheckoutCounterActivity) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            activity.finishWithResult(false, "订单超时未支付")
        }

        override fun onTick(millisUntilFinished: Long) {
            // The last tick under one second shows a zero countdown and ends the order at once.
            // Cancelling first prevents onFinish from also calling finishWithResult.
            if (millisUntilFinished < 1000) {
                activity.countDownTimer?.cancel()
                activity.timeOutText.text = "请于00小时00分钟00秒内付款，超时订单自动关闭"
                activity.finishWithResult(false, "订单超时未支付")
            } else {
                // The remaining time goes to the formatter in whole seconds; for example, 90,500
                // ms becomes 90.
                val time = DateFormatter.formatCountdown(millisUntilFinished / 1000)
                activity.timeOutText.text = "请于${time}内付款，超时订单自动关闭"
            }
        }
    }

    // 将函数适配为 LiveData 的 Observer
    class LiveDataFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
        FunctionAdapter {
        /**
         * Each emitted value is handed straight to the wrapped lambda, which holds all of the
         * response handling.
         */
        override fun onChanged(value: T) {
            function(value)
        }

        /**
         * Two observers are equal when both are FunctionAdapters around the same function. This
         * lets a LiveData-style owner treat two wrappers of one lambda as the same observer.
         */
        @Suppress("UNCHECKED_CAST")
        override fun equals(other: Any?): Boolean {
            return if (other is Observer<*> && other is FunctionAdapter) {
                function as Function<*> == other.functionDelegate
            } else {
                false
            }
        }

        /**
         * The hash comes from the wrapped function, in line with equals, so equal wrappers share a
         * hash.
         */
        override fun hashCode(): Int {
            return function.hashCode()
        }

        /**
         * Exposes the wrapped lambda for FunctionAdapter, which is what equals compares on the
         * other side.
         */
        override fun getFunctionDelegate(): Function<*> {
            return function
        }
    }
}
