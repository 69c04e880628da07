package com.zenvetia.jixiang.course.api

import androidx.annotation.Keep

/** One category of the catalogue with its courses. */
@Keep
data class CourseListResponseBody(
    val isSubscribed: Boolean,
    val courseCategoryId: Int,
    val courseCategoryName: String,
    val courseItems: List<CourseItem>
)
