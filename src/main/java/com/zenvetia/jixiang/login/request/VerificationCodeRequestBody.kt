package com.zenvetia.jixiang.login.request

import androidx.annotation.Keep

/** nationCode without the "+". */
@Keep
data class VerificationCodeRequestBody(val mobile: String, val nationCode: String)
