// Stand-in for the Tencent LiteAV player kit's IntentUtils (not served by any registry): a small
// working replacement with the one member the app calls.
package com.tencent.liteav.superplayer.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log

object IntentUtils {
    /** Starts [intent], as a new task when [context] is not an activity; a missing target is logged. */
    @JvmStatic
    fun safeStartActivity(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w("IntentUtils", "no activity for $intent", e)
        }
    }
}
