/*
 * Drives LaunchActivity under Robolectric against a StubBackend and covers two areas: the consent
 * dialog on first launch, and where later launches go. Routing depends on the stored flags, the
 * stored user token and the update the stub announces. Every test points ApiConfig.baseUrl at this
 * instance's stub before any activity is built, and the stub is closed after the test. A test
 * arranges state through KeyValueStore and backend.store, calls launch(), then checks the intent
 * that awaitStarted yields and what the activity wrote back to storage.
 */
package com.zenvetia.jixiang.launch

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import backend.AppUpdate
import backend.StubBackend
import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.dravanix.zbsh.R
import com.mob.MobSDK
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.ApiConfig
import common.KeyValueStore
import dialog.PrivacyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.awaitStarted

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    /**
     * A new stub for each test instance; pointAtBackend reads its url and stop shuts it.
     */
    private val backend = StubBackend()
    private val store = KeyValueStore.store()

    /**
     * Runs before each test body, so every launch() in the test talks to this test's stub.
     */
    @Before
    fun pointAtBackend() {
        ApiConfig.baseUrl = backend.url
    }

    @After
    fun stop() = backend.close()

    /**
     * setup() takes the activity through create, start and resume, so whatever it does on startup
     * has begun before the test looks at it.
     */
    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    /**
     * Casts whatever dialog was shown last, so a launch that shows no PrivacyDialog fails here
     * instead of passing silently.
     */
    private fun consentDialog() = ShadowDialog.getLatestDialog() as PrivacyDialog

    @Test
    fun firstLaunchAsksConsentAndItsLinksOpenTheAgreements() {
        launch()
        val text = consentDialog().messageView()!!.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Exactly two clickable spans. Index 0 must open the user agreement and index 1 the
        // privacy agreement, so their order in the text matters.
        assertEquals(2, links.size)
        // consentDialog() is read again for each click because it only returns the latest dialog;
        // the message view is passed as the clicked widget.
        links[0].onClick(consentDialog().messageView()!!)
        val page = awaitStarted()
        assertEquals("com.zenvetia.jixiang.web.WebViewActivity", page.component!!.className)
        assertEquals("用户协议", page.getStringExtra("loadTitle"))
        // The agreement page must be started with requestAgreement set to true; only the first
        // link is checked for this flag.
        assertTrue(page.getBooleanExtra("requestAgreement", false))
        links[1].onClick(consentDialog().messageView()!!)
        assertEquals("隐私协议", awaitStarted().getStringExtra("loadTitle"))
    }

    @Test
    fun refusingClosesTheAppAndAsksAgainNextLaunch() {
        val first = launch()
        // Cancelling must finish the activity and leave no privacy_init_success key. The second
        // launch proves the prompt comes back by finding the confirm button's label again.
        consentDialog().findViewById<TextView>(R.id.tv_dialog_cancel).performClick()
        assertTrue(first.isFinishing)
        assertFalse(first.getSharedPreferences("privacy_init", Context.MODE_PRIVATE).contains("privacy_init_success"))
        launch()
        assertEquals("同意并继续", consentDialog().findViewById<TextView>(R.id.tv_dialog_confirm).text)
    }

    @Test
    fun agreeingStartsTheSdksAndGoesToTheSmsLoginWithoutACarrier() {
        val activity = launch()
        // Confirming must store the consent flag, turn on all three SDKs, and then route to the
        // SMS login screen.
        consentDialog().findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        val prefs = activity.getSharedPreferences("privacy_init", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("privacy_init_success", false))
        assertTrue(MobSDK.policyGranted && JCollectionAuth.authorized && JVerificationInterface.isInitSuccess())
        assertEquals("com.zenvetia.jixiang.login.LoginMobileNumberActivity", awaitStarted().component!!.className)
        // The default passed here is true, so reading false proves the activity wrote
        // is_first_opening itself, not that the key is missing.
        assertFalse(store.decodeBool("is_first_opening", true))
        assertTrue(activity.isFinishing)
    }

    /**
     * Marks the app as already opened so launch() skips the consent dialog. A token, when given,
     * is stored so the launch looks the user up.
     */
    private fun laterLaunch(token: String? = null) {
        store.encode("is_first_opening", false)
        token?.let { store.encode("user_token", it) }
    }

    @Test
    fun anOptionalUpdateIsStoredAndLaunchGoesOn() {
        // A non-forced update above the installed version is only recorded, and routing goes on to
        // login as usual.
        backend.store.update = AppUpdate("9.9.9", false, "修复问题", "https://example.invalid/app.apk")
        laterLaunch()
        launch()
        assertEquals("com.zenvetia.jixiang.login.LoginMobileNumberActivity", awaitStarted().component!!.className)
        // optional_update and target_version are the keys the About page later reads to show the
        // pending update.
        assertTrue(store.decodeBool("optional_update"))
        assertEquals("9.9.9", store.decodeString("target_version"))
    }

    @Test
    fun aForcedUpdateOpensTheUpdatePageWithItsData() {
        // The version About shows is the one installed: announcing it asks for no update.
        backend.store.update = AppUpdate("2.0.0", true, "当前版本", "https://example.invalid/app.apk")
        laterLaunch()
        launch()
        assertEquals("com.zenvetia.jixiang.login.LoginMobileNumberActivity", awaitStarted().component!!.className)

        backend.store.update = AppUpdate("9.9.9", true, "必须更新", "https://example.invalid/app.apk")
        // A forced update newer than the installed version opens ApkUpdateActivity and keeps the
        // launch screen open instead of finishing it.
        val activity = launch()
        val page = awaitStarted()
        assertEquals("com.zenvetia.jixiang.update.ApkUpdateActivity", page.component!!.className)
        val data = page.getParcelableExtra("data", ApkUpdateResponseBody::class.java)!!
        // The body handed to the update page must carry type 3 and the announced notes as its
        // content.
        assertEquals(3, data.type)
        assertEquals("必须更新", data.content)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSignedInUserGoesToMainOrOnboardingByTheStoredFlags() {
        // Creates a user on the stub and stores that user's token, so the launch's user lookup
        // succeeds.
        val user = backend.store.user("13800000001")
        laterLaunch(user.token)
        launch()
        // With none of the onboarding flags set, a signed-in user is sent to SKU selection first.
        // The fetched user is stored under user_info.
        assertEquals("com.zenvetia.jixiang.login.SelectSkuActivity", awaitStarted().component!!.className)
        val stored = store.decodeParcelable("user_info", UserInfoResponseBody::class.java)!!
        // No avatar: empty, which the mine tab shows as the bundled one.
        assertEquals(listOf("13800000001", ""), listOf(stored.mobile, stored.avatarUrl))

        // With all three flags true, the next launch goes straight to MainActivity. A partial set
        // is not checked.
        listOf("skuFlag", "sexFlag", "birthDayFlag").forEach { store.encode(it, true) }
        launch()
        assertEquals("com.dravanix.zbsh.MainActivity", awaitStarted().component!!.className)
    }

    @Test
    fun anExpiredTokenOrAnUnreachableServerGoesToLogin() {
        // The stub does not know this token, so it rejects it and the launch falls back to mobile
        // login.
        laterLaunch("expired")
        launch()
        assertEquals("com.zenvetia.jixiang.login.LoginMobileNumberActivity", awaitStarted().component!!.className)

        // Once the stub is closed, requests cannot connect, and the launch must still land on the
        // login screen.
        backend.close()
        launch()
        assertEquals("com.zenvetia.jixiang.login.LoginMobileNumberActivity", awaitStarted().component!!.className)
    }
}
