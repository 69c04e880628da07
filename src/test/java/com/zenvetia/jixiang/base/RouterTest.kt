/*
 * Checks TheRouter inside Robolectric. The first test confirms the app's route table maps its URLs
 * to activity class names. The second confirms that navigating to a route added at runtime starts
 * that activity with its string parameter injected into the field.
 */
package com.zenvetia.jixiang.base

import android.app.Activity
import com.therouter.TheRouter
import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem
import com.therouter.router.matchRouteMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    @Test
    fun theShippedTableResolvesTheAppsUrls() {
        // The route table loads asynchronously after the router starts, so the test polls until a
        // known URL resolves.
        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/webview") != null }
        assertEquals("com.zenvetia.jixiang.web.WebViewActivity", matchRouteMap("http://zenvetia.com/jixiang/webview")!!.className)
        assertEquals("com.zenvetia.jixiang.study.StudyActivity", matchRouteMap("http://zenvetia.com/StudyActivity")!!.className)
    }

    @Test
    fun aRouteStartsItsActivityWithItsParametersInjected() {
        // Registers a route at runtime that points at the test-only RoutedActivity.
        addRouteItem(RouteItem("http://zenvetia.com/test/routed", RoutedActivity::class.java.name, "", ""))
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        TheRouter.build("http://zenvetia.com/test/routed").withString("loadTitle", "用户协议").navigation(from)

        // Robolectric records the started intent rather than launching it. The activity is then
        // built from that intent, and the assertion expects setup to have filled loadTitle from
        // the "loadTitle" extra.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(RoutedActivity::class.java.name, intent.component!!.className)
        val routed = Robolectric.buildActivity(RoutedActivity::class.java, intent).setup().get()
        assertEquals("用户协议", routed.loadTitle)
    }
}
