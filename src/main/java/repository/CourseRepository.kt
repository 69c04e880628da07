package repository

import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import retrofit2.http.GET

/** The course endpoints. */
interface CourseRepository {
    /** The token the H5 course pages read from their cookie. */
    @GET("course/h5Token")
    fun getH5Token(): LiveData<BaseResponse<H5TokenResponse>>
}
