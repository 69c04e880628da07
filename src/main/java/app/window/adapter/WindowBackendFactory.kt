/*
 * Picks a WindowBackend based on the extension API level reported by ExtensionCompat.
 */
package app.window.adapter

import androidx.window.extensions.layout.WindowLayoutComponent
import backend.WindowBackend
import extension.ExtensionCompat
import extension.WindowAdapter

interface WindowBackendFactory : WindowBackend {
    companion object Factory {
        fun createBackend(component: WindowLayoutComponent, adapter: WindowAdapter): WindowBackend {
            // Level 2 or higher uses the component directly and ignores adapter. Level 1 also
            // passes adapter. Zero or negative falls back to empty layouts.
            return when (val apiLevel = ExtensionCompat.apiLevel()) {
                in 2..Int.MAX_VALUE -> WindowLayoutComponentBackend(component)
                1 -> ExtensionWindowBackendApi1(component, adapter)
                else -> FallbackWindowBackend()
            }
        }
    }
}
