package util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    private const val DEFAULT_CHANNEL = "official"

    /** The distribution channel, from the manifest's `CHANNEL` meta-data. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: DEFAULT_CHANNEL
    }
}
