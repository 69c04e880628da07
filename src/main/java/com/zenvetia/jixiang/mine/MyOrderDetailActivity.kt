/*
 * Shows one order's details. The order number and the isSaas flag come from the launching intent,
 * and the order is fetched through OrderApi. The observed result fills a cover image and five text
 * fields. When the order number extra is missing, nothing is fetched and the views keep their
 * layout contents.
 */
package com.zenvetia.jixiang.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import common.ApiConfig
import api.OrderApi
import network.ServiceFactory

class MyOrderDetailActivity : BaseTitleActivity() {
    private val tag = MyOrderDetailActivity::class.simpleName
    /**
     * Built once per activity instance from the shared base URL when the activity is constructed.
     */
    private var service = ServiceFactory.create(OrderApi::class.java, ApiConfig.baseUrl)
    override fun getTitleText(): String {
        return "订单详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderNumber = intent.getStringExtra("order_number")
        // Defaults to false when the extra is absent.
        val isSaas = intent.getBooleanExtra("isSaas",false)


        val coverImage = findViewById<ImageView>(R.id.cover_image)
        val productName = findViewById<TextView>(R.id.product_name_text_view)
        val orderAmount = findViewById<TextView>(R.id.order_amount_text_view)
        val orderNumberField = findViewById<TextView>(R.id.order_number)
        val createTime = findViewById<TextView>(R.id.create_time)
        val paymentDate = findViewById<TextView>(R.id.payment_date)
        if (orderNumber != null) {
            // The result is observed with this activity as owner and applied only when isSuccess()
            // holds; a failed result leaves every field as it was.
            val detail = service.orderDetail(orderNumber,isSaas)
            detail.observe(this){ result ->
                if (result.isSuccess()) {
                    val order = result.getData()
                    // Glide gets the application context, so the image load is tied to the
                    // application's lifecycle and not to this activity's.
                    Glide.with(this.applicationContext)
                        .load(order?.coverImage)
                        .into(coverImage)
                    // If the data body is null, each safe call yields null and the TextView shows
                    // empty text.
                    productName.text = order?.itemTitle
                    orderAmount.text = order?.paidAmount
                    orderNumberField.text = order?.orderNumber
                    createTime.text = order?.createTime
                    paymentDate.text = order?.paymentDate
                }
            }
        }
    }
}
