package analytics

import android.content.Context
import common.LogUtils

/** App events, written to the log. */
object Analytics {
    fun trackEvent(context: Context, event: String) {
        LogUtils.logEvent(event, context.javaClass.simpleName)
    }
}
