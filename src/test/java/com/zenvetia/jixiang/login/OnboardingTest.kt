/*
 * Covers the two onboarding screens a signed-in user passes. SelectSkuActivity caps picks at four
 * and submits them in tap order; SelectGenderAgeActivity submits gender and birth date or lets the
 * user skip. Each submit is checked four ways: the stub user's fields, the flag written to
 * KeyValueStore, the next activity started, and the screen finishing.
 */
package com.zenvetia.jixiang.login

import android.widget.DatePicker
import android.widget.TextView
import com.dravanix.zbsh.R
import common.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.SignedInTest
import testing.awaitStarted
import testing.waitUntil
import ui.binding.SelectGenderAgeBinding
import ui.binding.SelectSkuBinding

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : SignedInTest() {
    /**
     * The first child of the content frame is the inflated layout root, which the binding classes
     * bind to.
     */
    private fun root(activity: android.app.Activity) = (activity.findViewById<android.view.ViewGroup>(android.R.id.content)).getChildAt(0)

    @Test
    fun choosesAtMostFourSkusAndSubmitsThemInTapOrder() {
        val activity = Robolectric.buildActivity(SelectSkuActivity::class.java).setup().get()
        val screen = SelectSkuBinding.bind(root(activity))
        // The list needs all nine items loaded before it is laid out.
        waitUntil { (screen.recyclerView.adapter?.itemCount ?: 0) == 9 }
        // Measuring and laying the list out at a phone-sized frame creates the view holders that
        // tap() looks up by position.
        screen.recyclerView.measure(0, 0)
        screen.recyclerView.layout(0, 0, 1080, 1920)
        val tap = { position: Int -> screen.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); Unit }
        // Taps on 3, 0, 5 and 1 fill the four slots. The fifth tap, on 2, is refused with a toast
        // and the count stays at 4/4.
        listOf(3, 0, 5, 1, 2).forEach(tap)
        assertEquals("最多选择4个", ShadowToast.getTextOfLatestToast())
        assertEquals("下一步（4/4个）", screen.nextStepButton.text.toString())
        // Tapping 5 again deselects it, leaving 3, 0 and 1 in tap order. The stub receives them as
        // ids 104, 101 and 102.
        tap(5)
        assertEquals("下一步（3/4个）", screen.nextStepButton.text.toString())

        screen.nextStepButton.performClick()
        assertEquals("com.zenvetia.jixiang.login.SelectGenderAgeActivity", awaitStarted().component!!.className)
        assertEquals(listOf(104L, 101L, 102L), user.skuIds)
        assertTrue(KeyValueStore.store().decodeBool("skuFlag"))
        assertTrue(activity.isFinishing)

        // Skip also leads to gender and age, without submitting anything.
        screen.skipText.performClick()
        assertEquals("com.zenvetia.jixiang.login.SelectGenderAgeActivity", awaitStarted().component!!.className)
    }

    @Test
    fun submitsGenderAndBirthDateThenGoesToMain() {
        val activity = Robolectric.buildActivity(SelectGenderAgeActivity::class.java).setup().get()
        val screen = SelectGenderAgeBinding.bind(root(activity))
        screen.genderFemaleLayout.performClick()
        screen.selectAgeLayout.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // DatePicker months count from zero, so month 2 is March. It is shown as 3 月 and sent as
        // 1995-03-08 followed by a time part.
        picker.findViewById<DatePicker>(R.id.date_picker).updateDate(1995, 2, 8)
        picker.findViewById<TextView>(R.id.tv_picker_confirm).performClick()
        assertEquals("1995 年3 月8 日", screen.selectAgeTitle.text.toString())

        screen.openAppButton.performClick()
        assertEquals("com.dravanix.zbsh.MainActivity", awaitStarted().component!!.className)
        // Choosing the female layout stores gender 2 on the stub user.
        assertEquals(2, user.gender)
        assertTrue(user.birthDay!!.startsWith("1995-03-08 "))
        assertTrue(KeyValueStore.store().decodeBool("sexFlag") && KeyValueStore.store().decodeBool("birthDayFlag"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skippingGenderAndAgeGoesToMainWithoutFlags() {
        val activity = Robolectric.buildActivity(SelectGenderAgeActivity::class.java).setup().get()
        SelectGenderAgeBinding.bind(root(activity)).skipText.performClick()
        assertEquals("com.dravanix.zbsh.MainActivity", awaitStarted().component!!.className)
        // After a skip, sexFlag is never written and reads as false.
        assertEquals(false, KeyValueStore.store().decodeBool("sexFlag"))
    }
}
