package com.zenvetia.jixiang.base

import com.therouter.InnerTheRouterContentProvider
import com.therouter.setContext
import org.robolectric.Robolectric

/**
 * The application as Robolectric runs it: a device creates the manifest's content providers
 * before the application's onCreate, Robolectric only on first use, so TheRouter's provider,
 * which starts the router, is created here first. The router keeps the first application it
 * saw, while each test has a new one: it is given the current one.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(InnerTheRouterContentProvider::class.java, "$packageName.therouter.TheRouteContentProvider")
        setContext(this)
        super.onCreate()
    }
}
