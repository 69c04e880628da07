/*
 * Runs the in-app web page, reached through its route with extras that each test's Navigator
 * lambda sets, against SignedInTest's backend. The tests follow the page from its first load, with
 * the sign-in cookie and headers, through reloads and back presses. They go on to the JavaScript
 * bridge the activity registers on itself and to the file chooser its WebChromeClient offers.
 * Checks read the shadow WebView: the last URL and headers it loaded, its registered interfaces
 * and its goBack count.
 */
package com.zenvetia.jixiang.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.pay.request.CreateDepositRequestBody
import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.SignedInTest
import testing.awaitStarted
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest : SignedInTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val page = "https://h5.example/course/1"

    /** Opens the page as the app's screens do, through the webview route. */
    private fun open(params: Navigator.() -> Navigator): WebViewActivity {
        val url = "http://zenvetia.com/jixiang/webview"
        waitUntil { matchRouteMap(url) != null }
        // params() applies the test's extras to the Navigator before navigating, so each test
        // picks its own URL, title and flags.
        TheRouter.build(url).params().navigation()
        return Robolectric.buildActivity(WebViewActivity::class.java, awaitStarted()).setup().get()
    }

    private val Activity.web get() = findViewById<WebView>(R.id.web_view)

    /**
     * Null until the page has loaded any URL.
     */
    private fun loaded(activity: Activity): String? = shadowOf(activity.web).lastLoadedUrl

    @Test
    fun aCoursePageLoadsSignedInReloadsAfterPaymentAndGoesBackThroughItsHistory() {
        val activity = open { withString("loadUrl", page).withString("loadTitle", "课程").withBoolean("isShowCloseBt", true) }
        assertEquals("课程", activity.titleView!!.text)
        // isShowCloseBt makes the close button visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_base_close).visibility)
        waitUntil { loaded(activity) == page }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.web.settings.mixedContentMode)
        // Page loads go out with a Referer header.
        assertEquals("http://pay.example", shadowOf(activity.web).lastAdditionalHttpHeaders["Referer"])
        // The sign-in token is set as a cookie for the page's URL, 36 characters of hex digits and
        // hyphens.
        assertTrue(CookieManager.getInstance().getCookie(page).matches(Regex("token=[0-9a-f-]{36}")))

        // A reload event makes the page load the same URL again, with a timestamp query appended.
        LiveEventBus.get<String>("event_web_reload").post("")
        waitUntil { loaded(activity)!!.startsWith("$page?timestamp=") }

        // While the WebView has history, back steps it back once and keeps the page; without
        // history, back finishes the activity.
        shadowOf(activity.web).setCanGoBack(true)
        activity.findViewById<View>(R.id.iv_base_back).performClick()
        assertEquals(1, shadowOf(activity.web).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.web).setCanGoBack(false)
        activity.findViewById<View>(R.id.iv_base_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAgreementTitleLoadsItsUrlFromTheServer() {
        for ((title, name) in listOf("用户协议" to "user", "隐私协议" to "privacy")) {
            // With requestAgreement set, each agreement title replaces the passed URL with the
            // backend's agreement/<name> address: 用户协议 gives user, 隐私协议 gives privacy.
            val activity = open { withString("loadUrl", page).withString("loadTitle", title).withBoolean("requestAgreement", true) }
            waitUntil { loaded(activity) != null }
            assertEquals("${backend.url}agreement/$name", loaded(activity))
        }
    }

    @Test
    fun eachBridgeMethodOpensItsPageButNotForASiteALinkLedTo() {
        val web = open { withString("loadUrl", page) }.web
        waitUntil { shadowOf(web).lastLoadedUrl == page }
        // The object registered as AndroidBridge is the activity itself, and its call() is driven
        // directly here.
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge") as WebViewActivity
        // Calls one bridge method and returns the intent it started, waiting for routes that
        // resolve asynchronously.
        fun started(method: String, json: String): Intent {
            bridge.call(method, json)
            return awaitStarted()
        }

        // payOrder passes orderNumber on to the checkout page as depositNo, together with isSaas.
        val pay = started("payOrder", """{"orderNumber":"D100","isSaas":true}""")
        assertEquals("com.zenvetia.jixiang.pay.CheckoutCounterActivity", pay.component!!.className)
        assertEquals("D100", pay.getStringExtra("depositNo"))
        assertTrue(pay.getBooleanExtra("isSaas", false))

        // createOrder's JSON is parsed into a CreateOrderRequestBody that is handed whole to the
        // order page.
        val order = started("createOrder", """{"classId":3,"couponValue":"","itemName":"正式课","itemNo":"I1","lessonId":"5","liveId":"L1",
            "livePlatform":1,"num":1,"depositAmount":0,"couponAmount":0,"price":"99","couponNumber":"","propertyGroupIds":["g1"],
            "provinceId":"11","isSaas":false,"pushType":"live"}""")
        assertEquals("com.zenvetia.jixiang.pay.OrderDetailActivity", order.component!!.className)
        val orderBody = order.getParcelableExtra<CreateOrderRequestBody>("createOrderRequestBody")!!
        assertEquals("I1" to listOf("g1"), orderBody.itemNo to orderBody.propertyGroupIds)

        // createDeposit hands over a CreateDepositRequestBody; a depositAmount of 10.0 arrives
        // unchanged.
        val deposit = started("createDeposit", """{"brandCode":"B","classId":3,"companyCode":"C","currency":"CNY","depositAmount":10.0,
            "depositNo":"","isSaas":true,"lessonId":5,"liveGoodsItem":"G","liveId":"L1","livePlatform":1,"pushType":"live"}""")
        assertEquals("com.zenvetia.jixiang.pay.PrepaymentDiscountCouponActivity", deposit.component!!.className)
        assertEquals(10.0, deposit.getParcelableExtra<CreateDepositRequestBody>("depositRequestBody")!!.depositAmount, 0.0)

        // After a link to another host has gone through shouldOverrideUrlLoading, the same
        // payOrder call starts no activity.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://other.example/pay")
        bridge.call("payOrder", """{"orderNumber":"D100","isSaas":true}""")
        // Runs any work the call posted, so that a late start would still be caught.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theFileChooserGivesThePageAPickedImageAndNothingForOtherFiles() {
        val activity = open { withString("loadUrl", page) }
        val chooser = shadowOf(activity.web).webChromeClient
        fun params(type: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Starts non-null, so assertNull proves the callback was actually called, with null.
        var given: Array<Uri>? = arrayOf()
        // A PDF-only chooser answers null at once, without opening a picker.
        chooser.onShowFileChooser(activity.web, { given = it }, params("application/pdf"))
        assertNull(given)

        // Storage permissions are granted first, so the image path goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chooser.onShowFileChooser(activity.web, { given = it }, params("image/*"))
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/9")
        // The picked image's URI reaches the page's callback as a one-item array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), given?.toList())
    }
}
