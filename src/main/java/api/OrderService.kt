/*
 * Creates an order and answers with a DepositNoResponseBody, wrapped like the other calls in
 * LiveData of a BaseResponse.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody
import com.zenvetia.jixiang.pay.response.DepositNoResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface OrderService {
    @POST("order/createOrder")
    fun createOrder(@Body body: CreateOrderRequestBody): LiveData<BaseResponse<DepositNoResponseBody>>
}
