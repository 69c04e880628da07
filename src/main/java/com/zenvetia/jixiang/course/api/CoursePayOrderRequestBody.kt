/*
 * Request body that carries only the id of a course.
 */
package com.zenvetia.jixiang.course.api

import androidx.annotation.Keep

@Keep
data class CoursePayOrderRequestBody(val courseId: String)
