/*
 * Opens the update page through its route with an ApkUpdateResponseBody parcel and checks how the
 * update type shapes the page. A plain Activity is set up as the caller so that its shadow records
 * the intent the router starts. That intent then builds the real page.
 */
package com.zenvetia.jixiang.update

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dravanix.zbsh.R
import com.therouter.TheRouter
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class ApkUpdateActivityTest {
    private fun open(type: Int): ApkUpdateActivity {
        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/update") != null }
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val data = ApkUpdateResponseBody(type, "2.1.0", "修复已知问题", "https://download.example/app.apk")
        TheRouter.build("http://zenvetia.com/jixiang/update").withParcelable("data", data).navigation(from)
        return Robolectric.buildActivity(ApkUpdateActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Test
    fun aForcedUpdateShowsTheAnnouncementAndOffersOnlyTheDownload() {
        val page = open(3)
        // The version is shown with a V prefix.
        assertEquals("V2.1.0", page.findViewById<TextView>(R.id.tv_update_version).text.toString())
        assertEquals("修复已知问题", page.findViewById<TextView>(R.id.tv_update_content).text.toString())
        // Type 3 hides the later button; the update button opens the download address with
        // ACTION_VIEW, and the page stays open.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_update_later).visibility)
        page.findViewById<View>(R.id.tv_update_now).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://download.example/app.apk", intent.dataString)
        assertFalse(page.isFinishing)
    }

    @Test
    fun anOptionalUpdateCanBePutOff() {
        val page = open(2)
        // Type 2 keeps the later button, and tapping it finishes the page.
        page.findViewById<View>(R.id.tv_update_later).performClick()
        assertTrue(page.isFinishing)
    }
}
