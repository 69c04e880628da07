/*
 * Order submission screen that creates an order when the submit button is tapped, then routes to
 * the checkout counter. The order service is sent the createOrderBody set on this activity. A
 * successful response with data routes on with the returned deposit number and the body's isSaas
 * flag. A successful response without data shows a failure toast. A response whose isSuccess is
 * false leaves the screen unchanged, and a null body makes the tap do nothing.
 */
package com.zenvetia.jixiang.pay

import android.os.Bundle
import android.view.View
import android.widget.TextView
import toast.ToastUtil
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody
import com.zenvetia.jixiang.pay.response.DepositNoResponseBody
import com.therouter.TheRouter
import common.ApiConfig
import network.ServiceFactory
import api.OrderService

class OrderDetailActivity : BaseTitleActivity() {
    @JvmField
    var createOrderBody: CreateOrderRequestBody? = null

    /**
     * Built once per activity instance against the configured base URL, so every tap reuses the
     * same service.
     */
    private val orderService = ServiceFactory.create(
        OrderService::class.java,
        ApiConfig.baseUrl,
    )

    override fun getTitleText(): String = "提交订单"

    override fun getLayoutId(): Int {
        return R.layout.activity_submit_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_submit_create_order).setOnClickListener { view: View? ->
            val body = this@OrderDetailActivity.createOrderBody
            // 拉起收银台
            body?.let {
                // Observing with this activity as owner ties the response callback to the
                // activity's lifecycle.
                orderService.createOrder(it)
                    .observe(this) { depositNoResponse: BaseResponse<DepositNoResponseBody> ->
                        if (depositNoResponse.isSuccess) {
                            // 跳转收银台
                            depositNoResponse.data?.let { data ->
                                TheRouter.build("http://zenvetia.com/jixiang/pay_checkout_counter")
                                    .withString("depositNo", data.depositNo)
                                    .withBoolean("isSaas", body.isSaas)
                                    .navigation()
                            } ?: ToastUtil.show("创建订单失败")
                        }
                    }
            }

        }

    }
}
