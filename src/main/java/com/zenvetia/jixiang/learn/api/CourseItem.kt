package com.zenvetia.jixiang.learn.api

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One of the user's courses (a class of it): classStatus 1 and 2 are open, others expired;
 * courseType 1 is a public course, 2 a formal one.
 */
@Keep
data class CourseItem(
    val id: String?,
    val courseType: Int?,
    val classId: Long?,
    val roundsId: Long?,
    val orderNumber: String?,
    val name: String?,
    val className: String?,
    val coverImg: String?,
    val startTime: String?,
    val categoryName: String?,
    val classStatus: Int,
    val classStatusDesc: String?,
    val latestLessonName: String?,
    val latestLessonId: String?,
    val questionnaireId: Int?,
    val questionnaireName: String?
) : Serializable
