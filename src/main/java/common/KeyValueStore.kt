/*
 * Persists flags, strings, longs, Parcelables and the lesson download map in one private
 * SharedPreferences file. Each store() call looks that file up again through
 * AppContextProvider.context, so that context must be set before any read or write. Parcelables
 * are marshalled to bytes and kept as unwrapped Base64 text. The download map is kept as a Gson
 * JSON string.
 */
package common

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import download.DownloadItem

/**
 * The app's persistent key-value store, kept in SharedPreferences with MMKV's call forms (MMKV's
 * native library does not load on the JVM). Parcelable values are kept as their marshalled bytes.
 */
object KeyValueStore {
    private const val FILE = "key_value_store"

    class Store internal constructor(private val prefs: SharedPreferences) {
        fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

        fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

        fun decodeLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

        /**
         * Answers null when the key holds no string; otherwise it decodes, unmarshalls and rewinds
         * to position 0 before reading with the class's loader, and it recycles the parcel even if
         * reading throws.
         */
        fun <T : Parcelable> decodeParcelable(key: String, type: Class<T>): T? {
            val bytes = prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return null
            val parcel = Parcel.obtain()
            return try {
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                parcel.readParcelable(type.classLoader, type)
            } finally {
                parcel.recycle()
            }
        }

        fun encode(key: String, value: Boolean): Boolean = commit { putBoolean(key, value) }

        fun encode(key: String, value: String?): Boolean = commit { putString(key, value) }

        fun encode(key: String, value: Long): Boolean = commit { putLong(key, value) }

        /**
         * A null value removes the key instead of storing null, so decodeParcelable then answers
         * null.
         */
        fun encode(key: String, value: Parcelable?): Boolean {
            if (value == null) return commit { remove(key) }
            val parcel = Parcel.obtain()
            val bytes = try {
                parcel.writeParcelable(value, 0)
                parcel.marshall()
            } finally {
                parcel.recycle()
            }
            return commit { putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)) }
        }

        fun remove(key: String) {
            commit { remove(key) }
        }

        /**
         * commit writes at once and returns whether the write succeeded, which each encode passes
         * back to its caller.
         */
        private fun commit(change: SharedPreferences.Editor.() -> Unit): Boolean =
            prefs.edit().apply(change).commit()
    }

    fun store(): Store = Store(AppContextProvider.context.getSharedPreferences(FILE, Context.MODE_PRIVATE))

    private const val DOWNLOAD_MAP = "download_map"

    /** The downloaded lessons, by course class id (empty when none were saved). */
    fun getDownloadMap(): LinkedHashMap<String, List<DownloadItem>> =
        store().decodeString(DOWNLOAD_MAP)?.let {
            // The anonymous TypeToken keeps the full generic type, so Gson builds DownloadItem
            // lists instead of plain maps.
            Gson().fromJson(it, object : TypeToken<LinkedHashMap<String, List<DownloadItem>>>() {}.type)
        } ?: LinkedHashMap()

    fun saveDownloadMap(map: LinkedHashMap<String, List<DownloadItem>>) {
        store().encode(DOWNLOAD_MAP, Gson().toJson(map))
    }
}
