package notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Whether the app may post notifications. */
class NotificationChecker {
    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
