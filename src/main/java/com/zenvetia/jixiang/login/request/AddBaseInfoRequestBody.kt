package com.zenvetia.jixiang.login.request

import androidx.annotation.Keep

/** gender 1 is male, 2 female; birthDay is "yyyy-MM-dd HH:mm:ss". */
@Keep
data class AddBaseInfoRequestBody(val gender: Int, val birthDay: String)
