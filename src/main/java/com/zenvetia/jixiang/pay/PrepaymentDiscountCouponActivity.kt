/*
 * Deposit screen that fills in the amount and currency from the depositRequest set on this
 * activity, and the mobile number from the user info cached under user_info. On submit it routes
 * to the checkout counter with the request's deposit number and isSaas flag. If depositRequest is
 * null, the amount fields keep their layout text and submit does nothing.
 */
package com.zenvetia.jixiang.pay

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.pay.request.CreateDepositRequestBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.therouter.TheRouter
import common.KeyValueStore

class PrepaymentDiscountCouponActivity : BaseTitleActivity() {
    @JvmField
    var depositRequest: CreateDepositRequestBody? = null

    override fun getTitleText(): String = "订金"


    override fun getLayoutId(): Int {
        return R.layout.activity_prepayment_discount_coupon
    }

    private fun goToCheckout(view: View?) {
        depositRequest?.let {
            TheRouter.build("http://zenvetia.com/jixiang/pay_checkout_counter")
                .withString("depositNo", it.depositNo)
                .withBoolean("isSaas", it.isSaas)
                .navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        depositRequest?.let {
            // depositAmount is a Double, so toString shows 99 as 99.0.
            findViewById<TextView>(R.id.tv_prepayment_amount).text =
                it.depositAmount.toString()
            findViewById<TextView>(R.id.tv_currency).text = it.currency
        }
        // Reads the cached user info parcel; when nothing is stored, the phone number field is
        // left as laid out.
        KeyValueStore.store()
            .decodeParcelable(
                "user_info",
                UserInfoResponseBody::class.java
            )?.let {
                findViewById<TextView>(R.id.tv_telephone_number).text = it.mobile
            }

        findViewById<TextView>(R.id.tv_prepayment_submit).setOnClickListener { view: View? ->
            goToCheckout(
                view
            )
        }
    }

}
