// Stand-in for JCore's data-collection switches (part of the JVerification sign-in SDK, which no
// registry serves): it keeps the two switches.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    var authorized = false
        private set
    var autoWakeup = true
        private set

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) {
        authorized = auth
    }

    @JvmStatic
    fun enableAutoWakeup(context: Context, enable: Boolean) {
        autoWakeup = enable
    }
}
