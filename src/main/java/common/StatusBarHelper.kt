package common

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarHelper {
    /** A white status bar with dark icons, as the app's screens have. */
    fun setupStatusBar(activity: Activity) {
        setStatusBarColor(activity, Color.WHITE)
        applyStatusBar(activity)
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /** Dark status bar icons, readable on the light bars of the app. */
    @Suppress("DEPRECATION")
    fun applyStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
