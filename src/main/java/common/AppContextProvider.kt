package common

import android.content.Context

/** The application context, set by BaseApplication when the app starts. */
object AppContextProvider {
    @JvmStatic
    lateinit var context: Context
}
