package com.zenvetia.jixiang.login.request

import androidx.annotation.Keep

/** loginType 1 is an SMS login (mobile + smsCode), 0 a one-key login (loginToken). */
@Keep
class LoginRequestBody(val loginType: Int) {
    var mobile: String? = null
    var smsCode: String? = null
    var loginToken: String? = null
}
