package com.zenvetia.jixiang.push

import android.content.Context
import com.mob.pushsdk.MobPush

/** Asks the push service for this device's registration id. */
class RegIdReceiver(private val context: Context) {
    fun requestRegId(callback: (String?) -> Unit) {
        MobPush.getRegistrationId { regId -> callback(regId) }
    }
}
