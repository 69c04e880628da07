package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** The calendar day of epoch millis, "yyyy-MM-dd". */
    fun format(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeMillis))

    /** Seconds left as "HH小时mm分钟ss秒". */
    fun formatCountdown(seconds: Long): String =
        String.format(Locale.CHINA, "%02d小时%02d分钟%02d秒", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}
