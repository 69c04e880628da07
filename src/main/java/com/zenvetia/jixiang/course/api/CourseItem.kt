package com.zenvetia.jixiang.course.api

import androidx.annotation.Keep

/** A course of the catalogue, as its list shows it. */
@Keep
data class CourseItem(
    val courseType: String,
    val coverImageUrl: String,
    val courseName: String,
    val courseId: String,
    val startTimeStamp: String,
    val finishTimeStamp: String,
    val learnNum: String? = null
)
