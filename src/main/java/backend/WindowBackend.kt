package backend

import android.content.Context
import layout.SplitLayoutInfo
import util.Callback
import java.util.concurrent.Executor

/** Source of window layouts: a callback added for a context gets that window's layouts. */
interface WindowBackend {
    fun addListener(context: Context, executor: Executor, callback: Callback<SplitLayoutInfo>)

    fun removeListener(callback: Callback<SplitLayoutInfo>)
}
