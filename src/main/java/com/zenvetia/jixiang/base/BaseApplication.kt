package com.zenvetia.jixiang.base

import android.app.Application
import common.AppContextProvider

/** The application: keeps the app context (TheRouter starts itself through its provider). */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContextProvider.context = this
    }

    companion object {
        @JvmStatic
        var instance: BaseApplication? = null
            private set
    }
}
