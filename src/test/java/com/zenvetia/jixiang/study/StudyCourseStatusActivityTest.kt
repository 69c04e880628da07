/*
 * Drives the course status page through its route with a TodayLesson extra, against a StubBackend
 * whose LearnEndpoints hold the user's courses and subscriptions. Each test opens the page with
 * open(), which fires the route and builds the activity from the intent awaitStarted() catches.
 * With a countdown in the lesson the page runs a clock read through the hour, minute and second
 * views. With no countdown, the lesson's state on the server decides whether the page forwards
 * elsewhere or counts down. LearnEndpoints is reached without an instance, so signIn() clears its
 * courses before each test.
 */
package com.zenvetia.jixiang.study

import android.os.Looper
import android.widget.TextView
import backend.Course
import backend.LearnEndpoints
import backend.Lesson
import backend.StubBackend
import com.dravanix.zbsh.R
import com.therouter.TheRouter
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.study.response.TodayLesson
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.awaitStarted
import testing.fill
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class StudyCourseStatusActivityTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own backend, user and start
     * time.
     */
    private val backend = StubBackend()
    private val user = backend.store.user("13800000016")
    private val now = System.currentTimeMillis()

    @Before
    fun signIn() {
        ApiConfig.baseUrl = backend.url
        LearnEndpoints.courses.clear()
        KeyValueStore.store().encode("user_token", user.token)
        // Route tables load asynchronously, so navigating before this match succeeds would find no
        // page.
        waitUntil { matchRouteMap("http://zenvetia.com/studyCourseStatus") != null }
    }

    @After
    fun stop() = backend.close()

    /** Opens the status page as a tap on a not-started lesson of today does. */
    private fun open(lesson: TodayLesson): ActivityController<StudyCourseStatusActivity> {
        TheRouter.build("http://zenvetia.com/studyCourseStatus").withString("title", "课程未开始")
            .withString("courseStatus", "1").withObject("anyObject", lesson).navigation(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(StudyCourseStatusActivity::class.java, awaitStarted()).setup()
    }

    /**
     * Lessons differ only by id and countdown, and every other field is fixed; a null countdown
     * leaves the timing and state to the lessons stored on the server.
     */
    private fun lesson(id: Long, countdown: Long?) = TodayLesson(id, "握笔", 1, now, now + 3_600_000, countdown, "live-$id", 1)

    /**
     * Joins the three clock views with colons, so 3660 seconds left reads 01:01:00.
     */
    private fun clock(a: StudyCourseStatusActivity) =
        listOf(R.id.tv_hh, R.id.tv_mm, R.id.tv_ss).joinToString(":") { a.findViewById<TextView>(it).text }

    @Test
    fun countsDownToTheStartUntilClosedAndSubscribes() {
        val controller = open(lesson(5, 3661))
        val a = controller.get()
        assertEquals("课程未开始", a.titleView?.text.toString())
        a.findViewById<TextView>(R.id.tv_hh).let { assertNotEquals(it.currentTextColor, it.fill()) }
        // The clock shows one second less than the seconds left.
        waitUntil { clock(a) != "00:00:00" }
        // 3661 seconds passed in, less one, is 3660 s, which is 1 h 1 min 0 s.
        assertEquals("01:01:00", clock(a))

        a.findViewById<TextView>(R.id.tv_subscribe).performClick()
        // Subscribing is a server call, so the test waits for its toast before checking the button
        // and the subscription list.
        waitUntil { ShadowToast.getTextOfLatestToast() == "订阅成功" }
        assertEquals("已订阅", a.findViewById<TextView>(R.id.tv_subscribe).text.toString())
        assertFalse(a.findViewById<TextView>(R.id.tv_subscribe).isClickable)
        assertTrue(user.id in LearnEndpoints.subscribed)

        waitUntil { clock(a) == "01:00:59" }
        // One tick later the page is torn down mid-count; 1.5 s later, with the looper idled, the
        // clock must still read 01:00:59, which fails if the timer outlives the activity.
        controller.pause().stop().destroy()
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("01:00:59", clock(a))
    }

    @Test
    fun theLessonsStateOnTheServerChoosesThePage() {
        // Three stored lessons, each in its own state, decide where a lesson opened without a
        // countdown goes.
        val course = Course(3, 2, "国画", 1).also { LearnEndpoints.coursesOf(user).add(it) }
        course.lessons += listOf(Lesson(31, "生成中", 4, now - 60_000), Lesson(32, "已开播", 2, now - 60_000),
            Lesson(33, "晚上的课", 1, now + 7_200_500))

        // The lesson stored in state 4 forwards to StudyVideoGenerationActivity and finishes the
        // status page.
        val generating = open(lesson(31, null)).get()
        assertEquals(StudyVideoGenerationActivity::class.java.name, awaitStarted().component!!.className)
        assertTrue(generating.isFinishing)

        // The lesson in state 2 forwards to a web page on the backend's lesson path with a token
        // in its query, keeps the status title, and finishes.
        val live = open(lesson(32, null)).get()
        val web = awaitStarted()
        assertEquals("课程未开始", web.getStringExtra("loadTitle"))
        assertTrue(web.getStringExtra("loadUrl")!!.startsWith(backend.url + "h5/lesson?token="))
        assertTrue(live.isFinishing)

        // The lesson in state 1 starts 7,200,500 ms out, just over two hours, so with the
        // one-second offset the clock shows 01:59:xx and the page stays open.
        val later = open(lesson(33, null)).get()
        waitUntil { clock(later).startsWith("01:59") }
        assertFalse(later.isFinishing)
    }

    @Test
    fun aRefusedPlayTokenAtTheStartLetsThePageTryAgain() {
        val course = Course(4, 2, "国画", 1).also { LearnEndpoints.coursesOf(user).add(it) }
        // Starts three seconds out, so the countdown ends while the test is still running.
        course.lessons += Lesson(41, "马上开始", 1, System.currentTimeMillis() + 3_000)
        val a = open(lesson(41, null)).get()
        // Lets the page load the lesson and start counting before the server's copy is removed.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Gone from the server by the time the countdown ends: the token is refused.
        course.lessons.clear()
        // Waits for the latest dialog to be dismissed after the refusal; the page must then still
        // be open, not finished.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertFalse(a.isFinishing)
    }
}
