/*
 * Bridges the window extension's layout reports to SplitLayoutInfo callbacks. Each activity gets
 * one WindowLayoutInfoCache, which hands every reported layout to all callbacks added for that
 * activity. The first callback for an activity registers one Consumer with the component; later
 * callbacks only join the cache. Three maps guarded by one lock link callback to context, context
 * to cache and cache to consumer, so removeListener can find and unregister the consumer once the
 * last callback for that activity leaves.
 */
package app.window.adapter

import android.app.Activity
import android.content.Context
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.extensions.layout.WindowLayoutInfo
import backend.WindowBackend
import extension.WindowAdapter
import layout.SplitLayoutInfo
import util.Callback
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Backend for extension level 1, which reports layouts for activities only and takes
 * java.util.function.Consumer; the adapter wraps each context's cache in one.
 */
class ExtensionWindowBackendApi1(val component: WindowLayoutComponent, private val adapter: WindowAdapter) :
    WindowBackend {

    /**
     * Guards all three maps; add and remove must not interleave while a cache is being created or
     * dropped.
     */
    private val lock = ReentrantLock()
    private val contextListeners = mutableMapOf<Context, WindowLayoutInfoCache>()
    private val callbackContexts = mutableMapOf<Callback<SplitLayoutInfo>, Context>()
    /**
     * Holds the exact Consumer instance, because removeWindowLayoutInfoListener needs the same
     * object that was registered.
     */
    private val consumers = mutableMapOf<WindowLayoutInfoCache, java.util.function.Consumer<WindowLayoutInfo>>()

    override fun addListener(context: Context, executor: Executor, callback: Callback<SplitLayoutInfo>) {
        // Level 1 knows no layouts for other contexts: they get one empty layout.
        if (context !is Activity) {
            // The callback runs on the caller's executor and is not tracked, so a later
            // removeListener for it finds nothing and returns.
            executor.execute { callback.accept(SplitLayoutInfo(emptyList())) }
            return
        }
        lock.withLock {
            callbackContexts[callback] = context
            // For an activity already known, the callback only joins its cache, and no second
            // consumer is registered with the component.
            contextListeners[context]?.let { it.addListener(callback); return }
            val contextListener = WindowLayoutInfoCache(context)
            contextListeners[context] = contextListener
            contextListener.addListener(callback)
            // The adapter wraps the cache in the Consumer type that level 1 takes.
            val consumer = adapter.consumerOf<WindowLayoutInfo>(contextListener)
            consumers[contextListener] = consumer
            component.addWindowLayoutInfoListener(context, consumer)
        }
    }

    override fun removeListener(callback: Callback<SplitLayoutInfo>) {
        lock.withLock {
            // This returns early for a callback never added, or one added for a context that is
            // not an activity.
            val context = callbackContexts.remove(callback) ?: return
            val listener = contextListeners[context] ?: return
            listener.removeListener(callback)
            // The cache and consumer are dropped only when the last callback leaves; only then
            // does the component stop reporting for that activity.
            if (listener.hasNoListeners()) {
                contextListeners.remove(context)
                consumers.remove(listener)?.let { component.removeWindowLayoutInfoListener(it) }
            }
        }
    }
}
