package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.user.request.UserUpdateInfoRequestBody
import com.zenvetia.jixiang.user.response.AgreementInfoResponseBody
import com.zenvetia.jixiang.user.response.ImgUploadResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The user's endpoints. */
interface ApiService {
    @POST("user/updateUserInfo")
    fun updateUserInfo(@Body body: UserUpdateInfoRequestBody): LiveData<BaseResponse<Any?>>

    @Multipart
    @POST("user/uploadImage")
    fun uploadImage(@Part file: MultipartBody.Part): LiveData<BaseResponse<ImgUploadResponse>>

    @GET("user/agreementInfo")
    fun getAgreementInfo(): LiveData<BaseResponse<AgreementInfoResponseBody>>
}
