/*
 * Holds the latest layout for one Context and passes it on to its callbacks. accept converts each
 * incoming WindowLayoutInfo, stores it and hands it to every registered callback, while
 * addListener first replays the stored value. A single accept method serves both the Callback and
 * Consumer interfaces, so the same object can be given to the component.
 */
package app.window.adapter

import android.content.Context
import androidx.window.extensions.core.util.function.Consumer
import androidx.window.extensions.layout.WindowLayoutInfo
import layout.SplitLayoutInfo
import util.Callback
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class WindowLayoutInfoCache(val context: Context) :
    Callback<WindowLayoutInfo>,
    Consumer<WindowLayoutInfo> {

    private var windowLayoutInfo: SplitLayoutInfo? = null
    private val lock = ReentrantLock()

    private val listeners = mutableSetOf<Callback<SplitLayoutInfo>>()

    override fun accept(value: WindowLayoutInfo) {
        lock.withLock {
            windowLayoutInfo = WindowLayoutInfoConverter.translate(context, value)
            windowLayoutInfo!!.let { info ->
                listeners.forEach{
                    it.accept(info)
                }
            }
        }
    }

    fun addListener(listener: Callback<SplitLayoutInfo>) {
        lock.withLock {
            // Both the replay and the add happen under the lock, so a new callback first gets the
            // current layout, if there is one, and then each later update.
            windowLayoutInfo?.let {
                listener.accept(it)
            }
            listeners.add(listener)
        }
    }

    fun hasNoListeners() = listeners.isEmpty()

    fun removeListener(listener: Callback<SplitLayoutInfo>) {
        lock.withLock {
            listeners.remove(listener)
        }
    }
}
