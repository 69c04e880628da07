package repository

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.course.api.CourseDetailResponseBody
import com.zenvetia.jixiang.course.api.CourseListResponseBody
import com.zenvetia.jixiang.course.api.CoursePayOrderRequestBody
import com.zenvetia.jixiang.course.api.CoursePayOrderResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The course catalogue: its categories, a course's detail, joining a course. */
interface CourseRepository {
    @GET("course/catalogue")
    fun getCourseList(): LiveData<BaseResponse<List<CourseListResponseBody>>>

    @GET("course/catalogue/detail")
    fun getCourseDetail(@Query("courseId") courseId: String): LiveData<BaseResponse<CourseDetailResponseBody>>

    @POST("course/payOrder")
    fun payOrder(@Body body: CoursePayOrderRequestBody): LiveData<BaseResponse<CoursePayOrderResponseBody>>

    /** The token the H5 course pages read from their cookie. */
    @GET("course/h5Token")
    fun getH5Token(): LiveData<BaseResponse<H5TokenResponse>>
}
