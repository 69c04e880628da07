package com.zenvetia.jixiang.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import api.PrepaymentApi
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.mine.request.RefundCardRequestBody
import common.ApiConfig
import network.ServiceFactory
import toast.ToastUtil

/**
 * Finishes a deposit refund that needs a bank card: the card is sent with the deposit number, and
 * on success the page closes with result code 2 so the list reloads the row.
 */
class MyRefundPrepaymentActivity : BaseTitleActivity() {
    @JvmField
    var depositNo: String? = ""

    private val prepaymentApi = ServiceFactory.create(PrepaymentApi::class.java, ApiConfig.baseUrl)

    override fun getTitleText(): String = "订金退款"

    override fun getLayoutId(): Int = R.layout.activity_refund_prepayment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = findViewById<EditText>(R.id.et_card_holder)
        val number = findViewById<EditText>(R.id.et_card_number)
        val bank = findViewById<EditText>(R.id.et_bank_name)
        findViewById<TextView>(R.id.tv_refund_submit).setOnClickListener {
            val body = RefundCardRequestBody(depositNo, holder.text.toString().trim(), number.text.toString().trim(), bank.text.toString().trim())
            prepaymentApi.refundToCard(body).observe(this) { response ->
                if (response.isSuccess) {
                    ToastUtil.show("申请成功")
                    setResult(2)
                    finish()
                } else {
                    ToastUtil.show(response.msg)
                }
            }
        }
    }
}
