package com.zenvetia.jixiang.study.response

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * A lesson of today (also the answer of the lesson status): roomStatus 1 not started, 2 live,
 * 3 replay, 4 replay being generated. Its row type follows the status.
 */
@Keep
data class TodayLesson(
    val id: Long,
    val lessonName: String,
    var roomStatus: Int,
    var serverTime: Long,
    val startTimeValue: Long,
    var countdownSeconds: Long?,
    val liveId: String,
    val tenantId: Long
) : MultiItemEntity, Serializable {
    override val itemType: Int
        get() = when (roomStatus) {
            1 -> 1
            2 -> 2
            3, 4 -> 3
            else -> 0
        }
}

/** A lesson of the full list; downloadDone and courseSequence are filled in on the screen. */
@Keep
data class AllCourseResponse(
    val id: Long,
    val lessonName: String,
    var roomStatus: Int,
    var downloadDone: Boolean,
    val questionnaireId: Int?,
    val questionnaireName: String?,
    var courseSequence: String,
    val startTimeValue: Long
)

@Keep
data class ModuleAllCourseResponse<T>(val moduleName: String, val list: List<T>)

@Keep
data class CourseDetailResponse(
    val todayLessonList: List<TodayLesson>?,
    val id: Long,
    val title: String,
    val roundsName: String?,
    val totalDuration: Int
)

@Keep
data class ProtocolStatusResponse(val protocolSigned: Boolean, val stuProtocolUrl: String?)

@Keep
data class SubscribeCourseStatResponse(val subscribeState: Int)

@Keep
data class CourseQuestionnaireResponse(val questionnaireUrl: String?)

/** The downloader's grant for a lesson's video: code 1 is success. */
@Keep
data class VideoDownloadConfigResponse(val code: Int, val msg: String?, val data: VideoDownloadConfig?)

@Keep
data class VideoDownloadConfig(val appId: String, val fileId: String, val psign: String)
