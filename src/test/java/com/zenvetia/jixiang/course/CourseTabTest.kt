/*
 * Exercises the course catalogue tab and course detail screen against LearnEndpoints' catalogue.
 * It covers opening a course from the catalogue, a paid course seen by a non-member and then a
 * member, and claiming a free course. Compose screens are read and tapped through showsText and
 * clickText, and started activities are caught with awaitStarted. The @Before stores today as the
 * prompt time so no subscribe dialog appears.
 */
package com.zenvetia.jixiang.course

import android.content.Intent
import backend.LearnEndpoints
import com.dravanix.zbsh.MainActivity
import com.dravanix.zbsh.R
import common.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testing.SignedInTest
import testing.awaitStarted
import testing.clickText
import testing.showsText
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class CourseTabTest : SignedInTest() {
    @Before
    fun skipTodaysPrompt() {
        KeyValueStore.store().encode("last_subscribe_dialog_time", System.currentTimeMillis())
    }

    /**
     * Builds CourseActivity directly with the extras the catalogue passes; learn_num "860" equals
     * course 202's catalogue count.
     */
    private fun detail(courseId: String): CourseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("course_id", courseId).putExtra("learn_num", "860")
        return Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
    }

    @Test
    fun theCatalogueOpensACourseWithItsIdAndLearners() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navView.selectedItemId = R.id.navigation_course
        waitUntil { main.window.decorView.showsText("心理学入门") }
        main.window.decorView.clickText("心理学入门")
        val opened = awaitStarted()
        assertEquals(CourseActivity::class.java.name, opened.component!!.className)
        // Course 201 is the catalogue's first "推荐" item with learnNum 1200, and both values travel
        // as strings.
        assertEquals("201", opened.getStringExtra("course_id"))
        assertEquals("1200", opened.getStringExtra("learn_num"))
    }

    @Test
    fun aPaidCourseOffersVipAndItsOrderStaysUnpaid() {
        val page = detail("202").window.decorView
        waitUntil { page.showsText("家庭教育指导") }
        assertTrue(page.showsText("860人学习"))
        page.clickText("去开通")
        assertEquals("com.zenvetia.jixiang.member.MemberActivity", awaitStarted().component!!.className)

        // The user is not a member and 199 is not 0, so course/payOrder stores an unpaid order and
        // answers needPay true without enrolling. That is why course 202 stays out of the user's
        // courses.
        page.clickText("￥199加入学习")
        waitUntil { LearnEndpoints.unpaidOrders.values.contains(202L) }
        assertTrue(LearnEndpoints.coursesOf(user).none { it.id == 202L })

        // As a member, payOrder enrols directly and the detail reports isMember, so the page
        // offers neither VIP nor joining.
        user.isMember = true
        val member = detail("202").window.decorView
        waitUntil { member.showsText("家庭教育指导") }
        assertFalse(member.showsText("解锁VIP权益") || member.showsText("加入学习"))
    }

    @Test
    fun aFreeCourseIsClaimedAndTheEnrolmentSuccessShows() {
        // Course 205's price "0.00" parses to 0.0, so payOrder enrols without payment. enrol adds
        // it as courseType 2 and raises its learnNum.
        val page = detail("205").window.decorView
        waitUntil { page.showsText("￥0.00加入学习") }
        page.clickText("￥0.00加入学习")
        assertEquals(EnrollSuccessActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        assertTrue(LearnEndpoints.coursesOf(user).any { it.id == 205L && it.courseType == 2 })
    }
}
