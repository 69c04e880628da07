package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The permissions the avatar picker asks for. */
object PermissionHelper {
    /** Reading the user's images: READ_MEDIA_IMAGES from Android 13 on, before it READ_EXTERNAL_STORAGE. */
    fun storagePermissions(): Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun hasStoragePermission(context: Context): Boolean = storagePermissions().all { granted(context, it) }

    fun hasCameraPermission(context: Context): Boolean = granted(context, Manifest.permission.CAMERA)

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
