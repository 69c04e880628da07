/*
 * Shows the outcome of a payment from fields set before onCreate, with paySuccess choosing between
 * a success view and a failure view. On success it posts an empty string on the event_web_reload
 * channel of LiveEventBus. On failure it shows failReason. If a deposit number was also given, it
 * reveals a section holding that number and a button that copies it to the clipboard. In both
 * cases the back button icon is swapped for a close icon.
 */
package com.zenvetia.jixiang.pay

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import toast.ToastUtil
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenvetia.jixiang.base.BaseTitleActivity

class PaymentResultActivity : BaseTitleActivity() {
    /**
     * Nullable, and only true counts as success: null and false both show the failure view.
     */
    @JvmField
    var paySuccess: Boolean? = null
    lateinit var iv_pay_status: ImageView
    lateinit var tv_pay_status: TextView
    lateinit var tv_pay_reason: TextView
    @JvmField
    var failReason: String = ""
    @JvmField
    var depositNo: String = ""
    lateinit var ll_fail: LinearLayout
    lateinit var tv_depositNo: TextView

    override fun getTitleText(): String = "支付结果"

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_result
    }

    /**
     * Copies the text shown in tv_depositNo rather than the depositNo field, so it relies on
     * onCreate having written that text first.
     */
    private fun copyDepositNo(view: View?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("depositNo", tv_depositNo.text)
        clipboard.setPrimaryClip(clip)
        ToastUtil.show("订单号复制成功")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_pay_status = findViewById<ImageView>(R.id.iv_pay_status)
        tv_pay_status = findViewById<TextView>(R.id.tv_pay_status)
        tv_pay_reason = findViewById<TextView>(R.id.tv_pay_reason)
        ll_fail = findViewById(R.id.ll_fail)
        tv_depositNo = findViewById(R.id.tv_depositNo)
        if (paySuccess == true) {
            iv_pay_status.setImageDrawable(getDrawable(R.mipmap.pay_success_ic))
            tv_pay_status.text = "支付成功!"
            tv_pay_reason.text = "在我的订单里查看详情"
            // The empty payload carries no data; the post itself is the signal to anything
            // observing this key.
            LiveEventBus.get("event_web_reload", String::class.java)
                .post("")
        } else {
            iv_pay_status.setImageDrawable(getDrawable(R.mipmap.pay_fail_ic))
            tv_pay_status.text = "支付失败!"
            tv_pay_reason.text = failReason
            // With depositNo at its empty default, the order-number section keeps whatever
            // visibility the layout gives it and no copy listener is attached.
            if (!TextUtils.isEmpty(depositNo)) {
                // 显示订单号部分
                ll_fail.visibility = View.VISIBLE
                tv_depositNo.text = depositNo
                // 添加复制事件
                findViewById<TextView>(R.id.tv_copy).setOnClickListener { view: View? ->
                    copyDepositNo(
                        view
                    )
                }
            }
        }
        // backButton may be null, in which case the icon swap is skipped.
        backButton?.setImageDrawable(getDrawable(R.mipmap.common_close_black_ic))
    }


}
