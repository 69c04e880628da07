package com.zenvetia.jixiang.base

import android.os.Looper
import com.therouter.InnerTheRouterContentProvider
import com.therouter.setContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method
import java.time.Duration

/**
 * The application as Robolectric runs it: a device creates the manifest's content providers
 * before the application's onCreate, Robolectric only on first use, so TheRouter's provider,
 * which starts the router, is created here first. Each test has a new application in the same
 * process, so TheRouter is handed this one in place of an earlier test's. After a test the main
 * looper runs a few frames more: Compose's main dispatcher lives as long as the process and waits
 * for a message it posted, which Robolectric's reset between tests would drop.
 */
class TestBaseApplication : BaseApplication(), TestLifecycleApplication {
    override fun onCreate() {
        Robolectric.setupContentProvider(InnerTheRouterContentProvider::class.java, "$packageName.therouter.TheRouteContentProvider")
        setContext(this)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
