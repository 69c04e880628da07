/*
 * Drives MainActivity under Robolectric as a user signed in through SignedInTest, covering tab
 * switching and back handling, push binding, and the once-a-day subscribe prompt. open() builds
 * and fully sets up a fresh activity each time. waitUntil steps the main looper until answers from
 * the backend's threads land. Storing "last_subscribe_dialog_time" as now keeps the prompt from
 * showing, so tests that do not exercise the prompt set it before opening.
 */
package com.dravanix.zbsh

import android.os.Looper
import android.widget.TextView
import backend.LearnEndpoints
import com.mob.pushsdk.MobPush
import common.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testing.SignedInTest
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : SignedInTest() {
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun tabsSwitchAndBackReturnsToLearnThenCloses() {
        // Marks today's prompt as already shown so no subscribe dialog opens during this test.
        KeyValueStore.store().encode("last_subscribe_dialog_time", System.currentTimeMillis())
        val main = open()
        assertEquals(R.id.navigation_learn, main.navController.currentDestination!!.id)
        main.binding.navView.selectedItemId = R.id.navigation_mine
        assertEquals(R.id.navigation_mine, main.navController.currentDestination!!.id)
        main.binding.navView.selectedItemId = R.id.navigation_course
        assertEquals(R.id.navigation_course, main.navController.currentDestination!!.id)
        // Back from a tab other than learn returns to the learn tab without finishing; only a
        // second back, from learn, finishes the activity.
        main.onBackPressed()
        assertEquals(R.id.navigation_learn, main.navController.currentDestination!!.id)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun bindsThePushIdWithAppAndChannelAndRestartsAStoppedPush() {
        // Starts with push stopped so the test can see that opening the activity restarts it.
        MobPush.stopped = true
        open()
        // The binding reaches the backend asynchronously, so the test waits until the user's
        // record has a channel before reading it.
        waitUntil { user.pushChannel != null }
        assertEquals("zbsh", user.pushAppName)
        assertEquals("official", user.pushChannel)
        assertNull(user.regId)
        assertFalse(MobPush.stopped)
    }

    @Test
    fun promptsToSubscribeOncePerDay() {
        open()
        // The dialog appears only after the async subscribe/state answer, which is 0 because the
        // user id is not yet in LearnEndpoints.subscribed.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<TextView>(R.id.subscribe_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "订阅成功" }
        // subscribe/operate adds the user's id to LearnEndpoints.subscribed, so the click is
        // checked on the backend side too.
        assertTrue(user.id in LearnEndpoints.subscribed)

        // Resetting lets getLatestAlertDialog report only a dialog from the second open.
        ShadowAlertDialog.reset()
        open()
        // An absence has no condition to wait on, so background work gets a fixed 300 ms and the
        // main looper is drained before checking.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
