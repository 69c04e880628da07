/*
 * Writes app logs under the zbsh tag. Events go at info level as "event name: message", and one
 * debug overload takes its own tag.
 */
package common

import android.util.Log

object LogUtils {
    private const val TAG = "zbsh"

    fun logEvent(event: String, msg: String) {
        Log.i(TAG, "event $event: $msg")
    }

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(msg: String) {
        Log.i(TAG, msg)
    }
}
