package com.zenvetia.jixiang.base

import com.therouter.InnerTheRouterContentProvider
import org.robolectric.Robolectric

/**
 * The application as Robolectric runs it: a device creates the manifest's content providers
 * before the application's onCreate, Robolectric only on first use, so TheRouter's provider,
 * which starts the router, is created here first. Each test has a new application in the same
 * process, so the context the provider kept from an earlier test is cleared first.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        Class.forName("com.therouter.InnerTheRouterContentProviderKt").getDeclaredField("applicationContext")
            .apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InnerTheRouterContentProvider::class.java, "$packageName.therouter.TheRouteContentProvider")
        super.onCreate()
    }
}
