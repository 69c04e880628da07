package repository

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.login.request.AddBaseInfoRequestBody
import com.zenvetia.jixiang.login.request.LoginRequestBody
import com.zenvetia.jixiang.login.request.SkuRequestBody
import com.zenvetia.jixiang.login.request.VerificationCodeRequestBody
import com.zenvetia.jixiang.login.response.CountryCodeResponseBody
import com.zenvetia.jixiang.login.response.LoginResponseBody
import com.zenvetia.jixiang.login.response.SkuListResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Login and onboarding endpoints. */
interface UserRepository {
    @POST("sms/send")
    fun sendVerificationCode(@Body body: VerificationCodeRequestBody): LiveData<BaseResponse<Unit>>

    @GET("sms/countries")
    fun fetchCountryCodes(): LiveData<BaseResponse<List<CountryCodeResponseBody>>>

    @POST("user/login")
    fun login(@Body body: LoginRequestBody): LiveData<BaseResponse<LoginResponseBody?>>

    @POST("user/baseInfo")
    fun addBaseInfo(@Body body: AddBaseInfoRequestBody): LiveData<BaseResponse<Any>>

    @GET("sku/list")
    fun getSkuList(): LiveData<BaseResponse<SkuListResponseBody>>

    @POST("sku/submit")
    fun submitSku(@Body body: SkuRequestBody): LiveData<BaseResponse<Any>>
}
