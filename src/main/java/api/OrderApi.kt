/*
 * Declares the order calls: a paged order list, an order's invoice URL and after-sale URL, its
 * protocol URL, and its detail. The GET calls pass the order number and an isSaas flag as query
 * parameters.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.mine.request.OrderListRequestBody
import com.zenvetia.jixiang.mine.request.ProtocolUrlRequestBody
import com.zenvetia.jixiang.mine.response.Order
import com.zenvetia.jixiang.mine.response.PageBody
import com.zenvetia.jixiang.mine.response.ProtocolUrlBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The user's orders; the URLs answered are the server's pages for an order. */
interface OrderApi {
    @POST("order/list")
    fun getOrderList(@Body body: OrderListRequestBody): LiveData<BaseResponse<PageBody<Order>>>

    /**
     * Retrofit writes the Boolean into the query string as true or false, next to the order
     * number.
     */
    @GET("order/invoiceUrl")
    fun getInvoiceUrl(@Query("orderNumber") orderNumber: String, @Query("isSaas") isSaas: Boolean): LiveData<BaseResponse<String>>

    @GET("order/afterSaleUrl")
    fun getAfterSaleUrl(@Query("orderNumber") orderNumber: String, @Query("isSaas") isSaas: Boolean): LiveData<BaseResponse<String>>

    /**
     * Unlike the GET calls beside it, the protocol URL is requested with a body and answered as a
     * ProtocolUrlBody, not a bare String.
     */
    @POST("order/protocolUrl")
    fun getProtocolUrl(@Body body: ProtocolUrlRequestBody): LiveData<BaseResponse<ProtocolUrlBody>>

    @GET("order/detail")
    fun orderDetail(@Query("orderNumber") orderNumber: String, @Query("isSaas") isSaas: Boolean): LiveData<BaseResponse<Order>>
}
