/*
 * Exercises the SMS login screen against the stub: requesting a code, the countdown surviving
 * recreation, the agreement prompt before signing in, number rules per country code, and the
 * fallback from a failed one-key login. open() points ApiConfig at a new stub, builds the activity
 * and binds screen to its content view. Every recreate() must be followed by bind(), since the old
 * binding still holds the destroyed activity's views. requestCode types a number, taps the
 * send-code text and runs the main looper so the click's immediate effects can be seen.
 */
package com.zenvetia.jixiang.login

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import backend.StubBackend
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.dravanix.zbsh.R
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.launch.LaunchActivity
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.awaitStarted
import testing.waitUntil
import ui.binding.LoginMobileNumberBinding

@RunWith(RobolectricTestRunner::class)
class LoginMobileNumberActivityTest {
    private val backend = StubBackend()
    private lateinit var controller: ActivityController<LoginMobileNumberActivity>
    private lateinit var screen: LoginMobileNumberBinding

    private fun bind() {
        // Binds to the first child of the content frame, which is the root the activity's layout
        // was inflated into.
        screen = LoginMobileNumberBinding.bind(controller.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Before
    fun open() {
        ApiConfig.baseUrl = backend.url
        controller = Robolectric.buildActivity(LoginMobileNumberActivity::class.java).setup()
        bind()
    }

    @After
    fun stop() = backend.close()

    private fun requestCode(number: String) {
        screen.mobileNumberInput.setText(number)
        screen.verificationCodeText.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signsInWithTheCodeTheServerSent() {
        requestCode("13800000002")
        // After the send, the send-code text becomes a 60 second countdown and stops taking taps.
        assertEquals("60秒", screen.verificationCodeText.text.toString())
        assertFalse(screen.verificationCodeText.isClickable)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码短信发送成功，请注意查收。" }
        // Turned while counting down: the new screen cannot send another code either.
        controller.recreate()
        bind()
        // The recreated screen must bring the countdown state back rather than enable sending
        // again.
        assertFalse(screen.verificationCodeText.isClickable)
        // The stub records the code it sent for each number, so the test types the real one.
        screen.verificationCodeInput.setText(backend.store.smsCodes["13800000002"])

        // The protocol box starts unchecked, so the first tap only shows the agreement dialog.
        // Confirming checks the box, and the second tap signs in.
        screen.loginButton.performClick()
        val agreement = ShadowDialog.getLatestDialog()
        agreement.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        assertTrue(screen.cbLoginProtocol.isChecked)
        screen.loginButton.performClick()

        assertEquals("com.zenvetia.jixiang.login.SelectSkuActivity", awaitStarted().component!!.className)
        val store = KeyValueStore.store()
        // On success the token, the user id and the user body are all written to KeyValueStore.
        assertEquals(backend.store.users["13800000002"]!!.token, store.decodeString("user_token"))
        assertEquals(backend.store.users["13800000002"]!!.id.toString(), store.decodeString("user_id"))
        assertEquals("13800000002", store.decodeParcelable("user_info", UserInfoResponseBody::class.java)!!.mobile)
    }

    @Test
    fun aWrongCodeIsRefused() {
        requestCode("13800000003")
        // Waits until the stub has issued a code, so the wrong code is checked against a real one.
        waitUntil { backend.store.smsCodes.containsKey("13800000003") }
        screen.verificationCodeInput.setText("000000")
        screen.cbLoginProtocol.isChecked = true
        screen.loginButton.performClick()
        // Sleeping and then idling gives the failing request time to answer. With no token stored
        // and no activity started, the login was refused.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(KeyValueStore.store().decodeString("user_token"))
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun phoneNumbersFollowTheRuleOfTheirCountryCode() {
        // Under the default country code, a number not starting with 1 and a ten-digit number are
        // both rejected with a toast, and the send text stays clickable.
        for (wrong in listOf("23800000000", "1380000000")) {
            requestCode(wrong)
            assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
            assertTrue(screen.verificationCodeText.isClickable)
        }
        screen.phoneNationCodeText.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is CountryCodeDialog }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_country_code)
        // Position 1 in the country list is +852. Under it, a seven-digit number is rejected and
        // an eight-digit one reaches the stub.
        list.performItemClick(null, 1, 0)
        assertEquals("+852", screen.phoneNationCodeText.text.toString())
        requestCode("5123456")
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        requestCode("51234567")
        waitUntil { backend.store.smsCodes.containsKey("51234567") }

        screen.clearIcon.performClick()
        assertEquals("", screen.mobileNumberInput.text.toString())
    }

    @Test
    fun aFailedOneKeyLoginOpensThisScreenInsteadOfTheCaller() {
        // Waits until the router's table holds this screen's route, because the fallback navigates
        // through it.
        waitUntil { matchRouteMap("http://zenvetia.com/jixiang/loginMobileNumber") != null }
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).get()
        // The one-key auth page is expected to fail here. Its fallback must start this screen and
        // finish the LaunchActivity that was passed in.
        LoginOperatorUtil.launchAuthPage(launch)
        // The auth page's checkbox images must be the two protocol mipmaps, stored as their
        // resource ids written as strings.
        val page = JVerificationInterface.uiConfig!!.settings
        assertEquals(listOf(R.mipmap.login_protocol_checked, R.mipmap.login_protocol_unchecked).map { it.toString() },
            listOf(page["checkedImgPath"], page["uncheckedImgPath"]))
        assertEquals(LoginMobileNumberActivity::class.java.name, awaitStarted().component!!.className)
        assertTrue(launch.isFinishing)
    }
}
