/*
 * Shares one WindowLayoutInfoCache per Context among all callbacks added for that context. The
 * cache is registered with the component on first use and unregistered when its last callback is
 * removed. callbackContexts maps each callback back to its context, so removeListener needs only
 * the callback. Both maps change only while holding the lock.
 */
package app.window.adapter

import android.content.Context
import androidx.window.extensions.layout.WindowLayoutComponent
import backend.WindowBackend
import layout.SplitLayoutInfo
import util.Callback
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class WindowLayoutComponentBackend(val component: WindowLayoutComponent) : WindowBackend {

    private val lock = ReentrantLock()
    private val contextListeners = mutableMapOf<Context, WindowLayoutInfoCache>()
    private val callbackContexts = mutableMapOf<Callback<SplitLayoutInfo>, Context>()


    override fun addListener(
        context: Context,
        executor: Executor,
        callback: Callback<SplitLayoutInfo>
    ) {
        lock.withLock {
            // A context that is already registered just gains the callback, which receives the
            // cached layout at once if one has arrived. The component is not registered a second
            // time.
            contextListeners[context]?.let { existingListener ->
                existingListener.addListener(callback)
                callbackContexts[callback] = context
                return
            }

            val contextListener = WindowLayoutInfoCache(context)
            contextListeners[context] = contextListener
            callbackContexts[callback] = context
            contextListener.addListener(callback)
            component.addWindowLayoutInfoListener(context, contextListener)
        }
    }

    override fun removeListener(callback: Callback<SplitLayoutInfo>) {
        lock.withLock {
            val context = callbackContexts[callback] ?: return
            val listener = contextListeners[context] ?: return
            listener.removeListener(callback)
            callbackContexts.remove(callback)

            // Once the cache has no callbacks left it is dropped. A later addListener for the same
            // context then builds a new, empty cache and registers it again.
            if (listener.hasNoListeners()) {
                contextListeners.remove(context)
                component.removeWindowLayoutInfoListener(listener)
            }
        }
    }
}
