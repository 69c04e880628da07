/*
 * Backend used when no window layout extension is available. Each addListener posts a single empty
 * SplitLayoutInfo to the given executor and keeps no state, so later layout changes never reach
 * the callback.
 */
package app.window.adapter

import android.content.Context
import backend.WindowBackend
import layout.SplitLayoutInfo
import util.Callback
import java.util.concurrent.Executor

class FallbackWindowBackend : WindowBackend {

    private fun deliverEmptyLayout(callback: Callback<SplitLayoutInfo>) {
        callback.accept(SplitLayoutInfo(emptyList()))
    }

    override fun addListener(context: Context, executor: Executor, callback: Callback<SplitLayoutInfo>) {
        executor.execute {
            deliverEmptyLayout(callback)
        }
    }

    override fun removeListener(callback: Callback<SplitLayoutInfo>) {
        // Nothing is registered, so there is nothing to remove.
    }
}
