package com.zenvetia.jixiang.base

import com.therouter.InnerTheRouterContentProvider
import org.robolectric.Robolectric

/**
 * The application as Robolectric runs it: a device creates the manifest's content providers
 * before the application's onCreate, Robolectric only on first use, so TheRouter's provider,
 * which starts the router, is created here first.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(InnerTheRouterContentProvider::class.java, "$packageName.therouter.TheRouteContentProvider")
        super.onCreate()
    }
}
