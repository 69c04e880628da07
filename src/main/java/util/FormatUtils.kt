package util

import java.util.Locale

object FormatUtils {
    /** A byte count as "12.3MB" (B, KB, MB, GB). */
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "${bytes}B"
        var value = bytes.toDouble()
        for (unit in arrayOf("KB", "MB", "GB")) {
            value /= 1024
            if (value < 1024 || unit == "GB") return String.format(Locale.US, "%.1f%s", value, unit)
        }
        return "${bytes}B"
    }
}
