package com.zenvetia.jixiang.course.api

import androidx.annotation.Keep

/** A catalogue course; price "0" is free, isMember tells whether the user is a member. */
@Keep
data class CourseDetailResponseBody(
    val id: String?,
    val name: String?,
    val price: String?,
    val isMember: Boolean?,
    val coverImage: String?,
    val detailImage: String?,
    var learnNum: String?
)
