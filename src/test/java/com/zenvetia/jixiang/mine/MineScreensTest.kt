/*
 * Checks the mine tab, the About page and the favourites page with no backend, feeding them
 * through KeyValueStore and LiveEventBus. The mine tab is hosted in a bare FragmentActivity. The
 * About page reads the update flags, the target version, the version data and the push switch from
 * the store. The favourites test swaps in Compose content and finds the back icon by its content
 * description. Tests that follow a row first wait until the router's table holds the needed route,
 * since those rows navigate through it.
 */
package com.zenvetia.jixiang.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.awaitStarted
import testing.clickNode
import testing.clickText
import testing.showsText
import testing.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val store = KeyValueStore.store()

    /** Lets a frame Compose asked for run now: one left pending stalls Compose in the next test. */
    @After
    fun drawPendingFrames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun mineTabShowsTheStoredUserFollowsTheProfileAndOpensEachPage() {
        // A stored user with a name and a level. optional_update makes the tab show the
        // new-version entry.
        store.encode("user_info", UserInfoResponseBody("", "小明", "黄金会员", null, true, 1L, "13800000000"))
        store.encode("optional_update", true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment immediately, so its views exist before the waits start.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        val root = activity.findViewById<View>(android.R.id.content)
        waitUntil { root.showsText("小明") }
        assertTrue(listOf("黄金会员", "有新版本", "订金", "订单", "账号设置", "我的下载", "意见反馈", "关于我们").all(root::showsText))
        // Posting on event_user_name changes the shown name without the store being touched.
        LiveEventBus.get("event_user_name", String::class.java).post("小红")
        waitUntil { root.showsText("小红") }

        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/about_us") != null }
        mapOf(
            "订金" to MyPrepaymentListActivity::class.java.name, "订单" to MyOrderListActivity::class.java.name,
            "账号设置" to "com.zenvetia.jixiang.user.UserModifyDataActivity", "我的下载" to "com.zenvetia.jixiang.download.VideoDownloadActivity",
            "意见反馈" to "com.zenvetia.jixiang.web.WebViewActivity", "关于我们" to AboutUsActivity::class.java.name,
        ).forEach { (row, page) ->
            root.clickText(row)
            // The row text is used as the assertion message, so a failure names the row whose page
            // was wrong.
            assertEquals(row, page, awaitStarted().component!!.className)
        }
    }

    @Test
    fun aboutShowsTheVersionTheUpdateTheAgreementsAndStoresThePushSwitch() {
        var about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The installed version is shown. With no optional update stored, tapping update only
        // shows the latest-version toast.
        assertEquals(listOf("关于我们", "V2.0.0"), listOf(R.id.tv_base_title, R.id.tv_app_version_name).map { about.findViewById<TextView>(it).text.toString() })
        about.findViewById<View>(R.id.ll_version_update).performClick()
        assertEquals("当前已为最新版本", ShadowToast.getTextOfLatestToast())
        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/webview") != null }
        listOf(R.id.ll_privacy_policy to "隐私协议", R.id.ll_user_Agreement to "用户协议").forEach { (id, title) ->
            about.findViewById<View>(id).performClick()
            val web = awaitStarted()
            assertEquals(listOf(title, true), listOf(web.getStringExtra("loadTitle"), web.getBooleanExtra("requestAgreement", false)))
        }
        val push = about.findViewById<SwitchCompat>(R.id.switch_recommend)
        // The push switch starts on, and tapping it stores push_recommend as false. The rebuilt
        // page reads that back as off.
        assertTrue(push.isChecked)
        push.performClick()
        assertFalse(store.decodeBool("push_recommend", true))

        // With an optional update, its target version and its body stored, the rebuilt About page
        // shows the target version. Tapping update then passes an equal body to ApkUpdateActivity.
        val update = ApkUpdateResponseBody(2, "2.1.0", "修复问题", "http://127.0.0.1:1/app.apk")
        store.encode("optional_update", true)
        store.encode("target_version", "2.1.0")
        store.encode("version_data", update)
        about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("2.1.0", about.findViewById<TextView>(R.id.tv_target_version).text)
        assertFalse(about.findViewById<SwitchCompat>(R.id.switch_recommend).isChecked)
        about.findViewById<View>(R.id.ll_version_update).performClick()
        val started = awaitStarted()
        assertEquals("com.zenvetia.jixiang.update.ApkUpdateActivity", started.component!!.className)
        assertEquals(update, started.getParcelableExtra("data", ApkUpdateResponseBody::class.java))
    }

    @Test
    fun favouritesShowTheirTitleAndTheComposedBarClosesThePage() {
        val activity = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup().get()
        assertEquals("我的喜欢", activity.findViewById<TextView>(R.id.tv_base_title).text)
        // Replaces the view content with the Compose screen. The back icon is found by a content
        // description containing backIcon, and tapping it must finish the activity.
        activity.setContent { MyFavoriteComposables.screen() }
        val root = activity.findViewById<View>(android.R.id.content)
        waitUntil { root.showsText("我的喜欢") }
        root.clickNode { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("backIcon") == true }
        assertTrue(activity.isFinishing)
    }
}
