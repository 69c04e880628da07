package common

import android.content.Context

/** The application context, set by BaseApplication when the app starts. */
object AppContextProvider {
    lateinit var context: Context

    fun appContext(): Context = context

    @JvmStatic
    fun get(): Context = context
}
