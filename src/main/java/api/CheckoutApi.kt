/*
 * Declares the checkout flow. An order is first loaded as either a SaaS order or a deposit order,
 * then paid through one of four pay calls, and finally checked for its paid state. The load and
 * pay calls return LiveData of a BaseResponse. The status check returns a plain Call, so the
 * caller decides when and how often it runs; a Retrofit Call runs only once, so each check needs a
 * new call or clone().
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.pay.request.CheckOrderStatusRequestBody
import com.zenvetia.jixiang.pay.request.DepositLoadCheckoutRequestBody
import com.zenvetia.jixiang.pay.request.PayOrderRequestBody
import com.zenvetia.jixiang.pay.request.PaySaasOrderRequestBody
import com.zenvetia.jixiang.pay.request.SaasDepositLoadCheckoutRequestBody
import com.zenvetia.jixiang.pay.response.CheckOrderStatusResponseBody
import com.zenvetia.jixiang.pay.response.DepositLoadCheckoutResponseBody
import com.zenvetia.jixiang.pay.response.PayOrderResponseBody
import com.zenvetia.jixiang.pay.response.PayParamBody
import com.zenvetia.jixiang.pay.response.SaasDepositLoadCheckoutResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The checkout counter's calls: load an order, ask for pay parameters, check the paid state. */
interface CheckoutApi {
    @POST("checkout/loadSaasCheckout")
    fun loadSaasCheckout(@Body body: SaasDepositLoadCheckoutRequestBody): LiveData<BaseResponse<SaasDepositLoadCheckoutResponseBody>>

    @POST("checkout/loadDepositCheckout")
    fun loadDepositCheckout(@Body body: DepositLoadCheckoutRequestBody): LiveData<BaseResponse<DepositLoadCheckoutResponseBody>>

    /**
     * Non-Ali variant: the answer carries a PayParamBody; the two Ali variants carry a plain
     * String instead.
     */
    @POST("checkout/payOrder")
    fun payOrder(@Body body: PayOrderRequestBody): LiveData<BaseResponse<PayOrderResponseBody<PayParamBody>>>

    @POST("checkout/payOrderAli")
    fun payOrderAli(@Body body: PayOrderRequestBody): LiveData<BaseResponse<PayOrderResponseBody<String>>>

    /**
     * The SaaS pair mirrors the deposit pair above, but takes a PaySaasOrderRequestBody.
     */
    @POST("checkout/paySaasOrder")
    fun paySaasOrder(@Body body: PaySaasOrderRequestBody): LiveData<BaseResponse<PayOrderResponseBody<PayParamBody>>>

    @POST("checkout/paySaasOrderAli")
    fun paySaasOrderAli(@Body body: PaySaasOrderRequestBody): LiveData<BaseResponse<PayOrderResponseBody<String>>>

    /**
     * Retrofit fills the Call's response on execute or enqueue; nothing runs until one of them is
     * called.
     */
    @POST("checkout/checkOrderStatus")
    fun checkOrderStatus(@Body body: CheckOrderStatusRequestBody): Call<BaseResponse<CheckOrderStatusResponseBody>>
}
