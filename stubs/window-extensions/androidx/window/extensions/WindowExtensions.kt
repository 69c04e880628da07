// Stand-in for the device's window extension library (a phone maker's, not served for the JVM): the vendor level and the layout component, both settable.
package androidx.window.extensions

import androidx.window.extensions.layout.WindowLayoutComponent

/** What the device's extension offers: its vendor API level and the layout component. */
interface WindowExtensions {
    val vendorApiLevel: Int
    val windowLayoutComponent: WindowLayoutComponent?
}

/** Hands out the device's extension. Here no device has one until its level is set (0 = none). */
object WindowExtensionsProvider : WindowExtensions {
    override var vendorApiLevel: Int = 0
    override var windowLayoutComponent: WindowLayoutComponent? = WindowLayoutComponent()

    @JvmStatic
    fun getWindowExtensions(): WindowExtensions = this
}
