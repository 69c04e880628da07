package com.zenvetia.jixiang.learn.api

import androidx.annotation.Keep

/** courseType 1 asks for the public courses, 2 for the formal ones. */
@Keep
data class CourseListRequestBody(val courseType: Int)
