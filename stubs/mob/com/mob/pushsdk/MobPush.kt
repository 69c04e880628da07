// Stand-in for the MobPush push service (not on any registry here): this machine has no push
// channel, so there is no registration id; the stopped/started state is kept.
package com.mob.pushsdk

fun interface MobPushCallback<T> {
    fun onCallback(result: T)
}

object MobPush {
    var stopped = false
    var notificationMonitor = false
        private set
    var clickLaunchesMain = true
        private set

    @JvmStatic
    fun getRegistrationId(callback: MobPushCallback<String?>) = callback.onCallback(null)

    @JvmStatic
    fun isPushStopped(callback: MobPushCallback<Boolean>) = callback.onCallback(stopped)

    @JvmStatic
    fun restartPush() {
        stopped = false
    }

    @JvmStatic
    fun startNotificationMonitor() {
        notificationMonitor = true
    }

    @JvmStatic
    fun setClickNotificationToLaunchMainActivity(launch: Boolean) {
        clickLaunchesMain = launch
    }
}
