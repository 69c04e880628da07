package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.update.request.ApkUpdateRequestBody
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.zenvetia.jixiang.user.request.RidBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The user's own endpoints. fetchUserInfo, userInfo and getUserInfo are one call under three names. */
interface ApiService {
    @POST("app/version/check")
    fun checkVersion(@Body body: ApkUpdateRequestBody): LiveData<BaseResponse<ApkUpdateResponseBody>>

    @GET("user/info")
    fun fetchUserInfo(): LiveData<BaseResponse<UserInfoResponseBody>>

    @GET("user/info")
    fun userInfo(): LiveData<BaseResponse<UserInfoResponseBody>>

    @GET("user/info")
    fun getUserInfo(): LiveData<BaseResponse<UserInfoResponseBody?>>

    @POST("push/bind")
    fun bindRid(@Body body: RidBody): LiveData<BaseResponse<Any>>
}
