package com.zenvetia.jixiang.course.api

import androidx.annotation.Keep
import com.zenvetia.jixiang.pay.response.PayParamBody

/** needPay false means the course was free and is already the user's. */
@Keep
data class CoursePayOrderResponseBody(val needPay: Boolean, val payParam: PayParamBody)
