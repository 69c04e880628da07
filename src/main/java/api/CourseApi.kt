package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.study.response.PlayTokenResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The study endpoints of the user's courses. */
interface CourseApi {
    @GET("lesson/playToken")
    fun getPlayToken(@Query("lessonId") lessonId: String): LiveData<BaseResponse<PlayTokenResponse>>
}
