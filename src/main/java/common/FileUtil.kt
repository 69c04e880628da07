package common

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtil {
    /**
     * A file with the content of [uri]: a `file:` Uri's own file, other Uris copied into the cache.
     * Null when there is no content to read.
     */
    fun uriToFile(context: Context, uri: Uri): File? = try {
        val file = if (uri.scheme == ContentResolver.SCHEME_FILE) {
            File(uri.path ?: "")
        } else {
            File.createTempFile("upload", ".png", context.cacheDir).also { file ->
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        file.takeIf { it.length() > 0 }
    } catch (e: Exception) {
        null
    }
}
