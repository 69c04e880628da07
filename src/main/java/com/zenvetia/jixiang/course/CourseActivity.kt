package com.zenvetia.jixiang.course

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Observer
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.course.api.CourseDetailResponseBody
import common.ApiConfig
import network.ServiceFactory
import repository.CourseRepository

/**
 * Shows one course's detail, fetched by the "course_id" extra. The "learn_num" extra replaces the
 * learn count in whatever the server returns.
 */
class CourseActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取传递过来的 courseId 参数

        var courseId = intent.getStringExtra("course_id") ?: ""
        // A missing extra becomes an empty string, not null, and is passed on unchanged.
        var learnNum = intent.getStringExtra("learn_num") ?: ""

        val courseRepository = ServiceFactory.create(CourseRepository::class.java, ApiConfig.baseUrl())
        setContent {
            // 用于保存课程详情数据的状态
            val courseDetailResponseBody = remember { mutableStateOf<CourseDetailResponseBody?>(null) }

            // 发起课程详情数据的请求
            LaunchedEffect(Unit) {
                // Keyed on Unit, this runs once per composition. The recomposition caused by
                // storing the result does not request again.
                val courseDetailLiveData = courseRepository.getCourseDetail(courseId)
                courseDetailLiveData.observe(
                    this@CourseActivity,
                    Observer<BaseResponse<CourseDetailResponseBody>> { response ->
                        if (response.isSuccess) {
                            // A successful response must carry data, or this throws.
                            courseDetailResponseBody.value = response.data!!
                            // 打印课程详情数据
                            Log.d("CourseActivity", "courseDetailResponseBody = ${courseDetailResponseBody.value}")
                        }
                    }
                )
            }


            // 当课程详情数据加载完成后，显示数据
            courseDetailResponseBody.value?.let { courseDetail ->
                courseDetail.learnNum = learnNum
                // The intent's learn count is written onto the loaded detail before every render,
                // so it always replaces the server's value.
                CourseUI(courseDetail, this@CourseActivity)
            }
        }
    }
}
