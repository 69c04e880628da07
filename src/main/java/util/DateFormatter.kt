package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** The calendar day of epoch millis, "yyyy-MM-dd". */
    fun format(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeMillis))

    /** A lesson's start time of day from epoch millis, "HH:mm开始". */
    fun formatStartTime(timeMillis: Long): String =
        SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(timeMillis)) + "开始"

    /** Seconds left as "HH小时mm分钟ss秒" (hours not wrapped at a day; nothing below zero). */
    fun formatCountdown(seconds: Long): String {
        val s = maxOf(seconds, 0L)
        return String.format(Locale.CHINA, "%02d小时%02d分钟%02d秒", s / 3600, s / 60 % 60, s % 60)
    }
}
