package com.zenvetia.jixiang.user.request

import androidx.annotation.Keep

/** Binds the push registration id of this device to the user. */
@Keep
class RidBody(val appName: String, val channel: String) {
    var regId: String? = null
}
