/*
 * Declares the Retrofit calls for the user's own data: version check, profile, push binding,
 * profile update, image upload and agreement info. Each call returns LiveData of a BaseResponse,
 * so the Retrofit instance that builds this interface needs a call adapter able to produce
 * LiveData.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.update.request.ApkUpdateRequestBody
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.zenvetia.jixiang.user.request.RidBody
import com.zenvetia.jixiang.user.request.UserUpdateInfoRequestBody
import com.zenvetia.jixiang.user.response.AgreementInfoResponseBody
import com.zenvetia.jixiang.user.response.ImgUploadResponse
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The user's own endpoints. */
interface ApiService {
    @POST("app/version/check")
    fun checkVersion(@Body body: ApkUpdateRequestBody): LiveData<BaseResponse<ApkUpdateResponseBody>>

    /**
     * The payload is nullable, so a successful answer may still carry no user info.
     */
    @GET("user/info")
    fun fetchUserInfo(): LiveData<BaseResponse<UserInfoResponseBody?>>

    @POST("push/bind")
    fun bindRid(@Body body: RidBody): LiveData<BaseResponse<Any>>

    @POST("user/updateUserInfo")
    fun updateUserInfo(@Body body: UserUpdateInfoRequestBody): LiveData<BaseResponse<Any?>>

    /**
     * The body is multipart, so the caller builds the file part with its form name and media type.
     */
    @Multipart
    @POST("user/uploadImage")
    fun uploadImage(@Part file: MultipartBody.Part): LiveData<BaseResponse<ImgUploadResponse>>

    @GET("user/agreementInfo")
    fun getAgreementInfo(): LiveData<BaseResponse<AgreementInfoResponseBody>>
}
