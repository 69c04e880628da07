package extension

import androidx.window.extensions.WindowExtensionsProvider

object ExtensionCompat {
    /** The device's window extension vendor API level; 0 when the device has no extension. */
    fun apiLevel(): Int = try {
        WindowExtensionsProvider.getWindowExtensions().vendorApiLevel
    } catch (e: Throwable) {
        0
    }
}
