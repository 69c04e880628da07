/*
 * Declares the learn tab's calls: the subscription state for a device, the user's course list, and
 * the subscribe operation, each returning LiveData of a BaseResponse.
 */
package api

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.DeviceRequestBody
import com.zenvetia.jixiang.learn.api.CourseItem
import com.zenvetia.jixiang.learn.api.CourseListRequestBody
import com.zenvetia.jixiang.learn.api.SubscribeOperate
import com.zenvetia.jixiang.learn.api.SubscribeStateResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The learn tab's endpoints: the user's courses and the course-reminder subscription. */
interface LearnApi {
    /**
     * Shares its path with CourseApi.getSubscribeState; only the response type differs.
     */
    @POST("subscribe/state")
    fun querySubscribeState(@Body body: DeviceRequestBody): LiveData<BaseResponse<SubscribeStateResponse>>

    @POST("course/my/list")
    fun getCourseList(@Body body: CourseListRequestBody): LiveData<BaseResponse<List<CourseItem>>>

    @POST("subscribe/operate")
    fun subscribe(@Body body: SubscribeOperate): LiveData<BaseResponse<Any>>
}
