/*
 * Shows one deposit's details. On creation it requests the detail for depositNo and isSaas from
 * PrepaymentApi, and once a successful result with data arrives it fills in the state, product
 * name, amount and picture.
 */
package com.zenvetia.jixiang.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import api.PrepaymentApi
import com.bumptech.glide.Glide
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.mine.request.PrepaymentStateRequestBody
import common.ApiConfig
import network.ServiceFactory

class MyPrepaymentDetailActivity : BaseTitleActivity() {
    private val TAG = MyPrepaymentDetailActivity::class.simpleName

    @JvmField
    var isSaas: Boolean = false
    @JvmField
    var depositNo: String? = ""

    private var prepaymentApi: PrepaymentApi =
        ServiceFactory.create(PrepaymentApi::class.java, ApiConfig.baseUrl)

    override fun getTitleText(): String {
        return "订金详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_prepayment_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewCenter = findViewById<View>(R.id.view_center)
        val tvPayState = findViewById<TextView>(R.id.tv_pay_state)
        val tvProductName = findViewById<TextView>(R.id.tv_product_name)
        val ivCourseImage = findViewById<ImageView>(R.id.iv_course_image)
        val tvPrepaymentNumber = findViewById<TextView>(R.id.tv_prepayment_number)

        // The request uses depositNo and isSaas as the route injected them in super.onCreate.
        val liveData = prepaymentApi.getPrepaymentDetail(PrepaymentStateRequestBody(depositNo, isSaas))
        liveData.observe(this) {
            // A failed call or missing data leaves every view as the layout defines it.
            if (it.isSuccess && it.data != null) {
                tvPayState.text = it.data.depositStateDesc
                // The product name is replaced only when non-empty, whereas the state and amount
                // are set unconditionally.
                if (!TextUtils.isEmpty(it.data.itemName)) {
                    tvProductName.text = it.data.itemName
                }
                tvPrepaymentNumber.text = it.data.depositAmount
                // The centre view and image keep their layout visibility unless a picture URL is
                // present. Glide.with(this) ties the image load to this activity's lifecycle.
                if (!TextUtils.isEmpty(it.data.mainPicUrl)) {
                    viewCenter.visibility = View.VISIBLE
                    ivCourseImage.visibility = View.VISIBLE
                    Glide.with(this).load(it.data.mainPicUrl).into(ivCourseImage)
                }
            }
        }
    }
}
