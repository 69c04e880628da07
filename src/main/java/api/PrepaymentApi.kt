/*
 * Declares the deposit calls: a paged list, a refund request, a state query, a detail query, and a
 * refund to a card. Refund, state and detail all take the same PrepaymentStateRequestBody.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.mine.request.PrepaymentListRequestBody
import com.zenvetia.jixiang.mine.request.PrepaymentStateRequestBody
import com.zenvetia.jixiang.mine.request.RefundCardRequestBody
import com.zenvetia.jixiang.mine.response.PageBody
import com.zenvetia.jixiang.mine.response.PrepaymentResponseBody
import com.zenvetia.jixiang.mine.response.RefundBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's deposits and their refunds. */
interface PrepaymentApi {
    @POST("deposit/list")
    fun queryList(@Body body: PrepaymentListRequestBody): LiveData<BaseResponse<PageBody<PrepaymentResponseBody>>>

    /**
     * Answers a RefundBody, while the state and detail calls below answer the full
     * PrepaymentResponseBody.
     */
    @POST("deposit/refund")
    fun refund(@Body body: PrepaymentStateRequestBody): LiveData<BaseResponse<RefundBody>>

    @POST("deposit/state")
    fun queryState(@Body body: PrepaymentStateRequestBody): LiveData<BaseResponse<PrepaymentResponseBody>>

    @POST("deposit/detail")
    fun getPrepaymentDetail(@Body body: PrepaymentStateRequestBody): LiveData<BaseResponse<PrepaymentResponseBody>>

    /**
     * The answer's payload is untyped Any, so a caller can rely only on the envelope's code and
     * msg.
     */
    @POST("deposit/refundCard")
    fun refundToCard(@Body body: RefundCardRequestBody): LiveData<BaseResponse<Any>>
}
