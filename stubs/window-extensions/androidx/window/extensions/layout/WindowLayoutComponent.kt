// Stand-in for the device's window layout component and layout types (a phone maker's library, not served for the JVM): it delivers the layouts it is given.
package androidx.window.extensions.layout

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import androidx.window.extensions.core.util.function.Consumer

interface DisplayFeature {
    val bounds: Rect
}

/** A fold or hinge across the window. */
class FoldingFeature(override val bounds: Rect, val type: Int, val state: Int) : DisplayFeature {
    companion object {
        const val TYPE_FOLD = 1
        const val TYPE_HINGE = 2
        const val STATE_FLAT = 1
        const val STATE_HALF_OPENED = 2
    }
}

class WindowLayoutInfo(val displayFeatures: List<DisplayFeature>)

/**
 * Keeps the listeners per context and the last layout given for each context; a listener gets
 * that layout when it registers and every layout given later. Level 1 listeners take
 * java.util.function.Consumer and activities only; level 2 listeners take the extension Consumer.
 */
open class WindowLayoutComponent {
    private val layouts = mutableMapOf<Context, WindowLayoutInfo>()
    private val listeners = mutableMapOf<Any, Context>()

    fun addWindowLayoutInfoListener(context: Context, consumer: Consumer<WindowLayoutInfo>) =
        add(context, consumer)

    fun removeWindowLayoutInfoListener(consumer: Consumer<WindowLayoutInfo>) = remove(consumer)

    fun addWindowLayoutInfoListener(activity: Activity, consumer: java.util.function.Consumer<WindowLayoutInfo>) =
        add(activity, consumer)

    fun removeWindowLayoutInfoListener(consumer: java.util.function.Consumer<WindowLayoutInfo>) =
        remove(consumer)

    /** The device reports a new layout for the context's window. */
    fun report(context: Context, info: WindowLayoutInfo) {
        val targets = synchronized(this) {
            layouts[context] = info
            listeners.filterValues { it == context }.keys.toList()
        }
        targets.forEach { deliver(it, info) }
    }

    /** How many listeners are registered, for whoever checks the component's side. */
    @Synchronized
    fun listenerCount(): Int = listeners.size

    private fun add(context: Context, listener: Any) {
        val last = synchronized(this) {
            listeners[listener] = context
            layouts[context]
        }
        last?.let { deliver(listener, it) }
    }

    @Synchronized
    private fun remove(listener: Any) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(listener: Any, info: WindowLayoutInfo) = when (listener) {
        is Consumer<*> -> (listener as Consumer<WindowLayoutInfo>).accept(info)
        else -> (listener as java.util.function.Consumer<WindowLayoutInfo>).accept(info)
    }
}
