/*
 * Declares the study calls, which return LiveData of a BaseResponse. They cover a lesson's play
 * token, the course-reminder subscription and its state, a course's questionnaire, protocol status
 * and detail, the lesson list grouped by module, and a single lesson's status.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.DeviceRequestBody
import com.zenvetia.jixiang.study.body.AllCourseBody
import com.zenvetia.jixiang.study.body.CourseDetailBody
import com.zenvetia.jixiang.study.body.CourseQuestionnaireBody
import com.zenvetia.jixiang.study.body.LessonIdRequestBody
import com.zenvetia.jixiang.study.body.SubscribeCourseBody
import com.zenvetia.jixiang.study.response.AllCourseResponse
import com.zenvetia.jixiang.study.response.CourseDetailResponse
import com.zenvetia.jixiang.study.response.CourseQuestionnaireResponse
import com.zenvetia.jixiang.study.response.ModuleAllCourseResponse
import com.zenvetia.jixiang.study.response.PlayTokenResponse
import com.zenvetia.jixiang.study.response.ProtocolStatusResponse
import com.zenvetia.jixiang.study.response.SubscribeCourseStatResponse
import com.zenvetia.jixiang.study.response.TodayLesson
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The study endpoints of the user's courses. */
interface CourseApi {
    /**
     * The lesson id travels as a query parameter, so this call has no body.
     */
    @GET("lesson/playToken")
    fun getPlayToken(@Query("lessonId") lessonId: String): LiveData<BaseResponse<PlayTokenResponse>>

    /**
     * Same path as LearnApi.subscribe; here a success carries no payload, parsed as Unit.
     */
    @POST("subscribe/operate")
    fun subscribeCourse(@Body body: SubscribeCourseBody): LiveData<BaseResponse<Unit>>

    /**
     * Same path as LearnApi.querySubscribeState, but parsed into SubscribeCourseStatResponse.
     */
    @POST("subscribe/state")
    fun getSubscribeState(@Body body: DeviceRequestBody): LiveData<BaseResponse<SubscribeCourseStatResponse>>

    @POST("course/questionnaire")
    fun getCourseQuestionnaire(@Body body: CourseQuestionnaireBody): LiveData<BaseResponse<CourseQuestionnaireResponse>>

    @GET("course/protocolStatus")
    fun getProtocolStatus(@Query("orderNumber") orderNumber: String): LiveData<BaseResponse<ProtocolStatusResponse>>

    @POST("course/detail")
    fun getCourseDetail(@Body body: CourseDetailBody): LiveData<BaseResponse<CourseDetailResponse>>

    /**
     * Answers a list of modules, each holding AllCourseResponse lessons; StudyCourseListAdapter
     * binds those lesson items.
     */
    @POST("course/lessons")
    fun getAllCourse(@Body body: AllCourseBody): LiveData<BaseResponse<List<ModuleAllCourseResponse<AllCourseResponse>>>>

    @POST("lesson/status")
    fun lessonStatus(@Body body: LessonIdRequestBody): LiveData<BaseResponse<TodayLesson>>
}
