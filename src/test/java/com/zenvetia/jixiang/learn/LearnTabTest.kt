/*
 * Checks MainActivity's learn tab against courses the stub serves for the user that SignedInTest
 * signs in. It covers which pager page opens first, what tapping a public course or its latest
 * lesson starts, pull-to-refresh on the shared SwipeRefreshLayout, and reloading after a visit to
 * the course tab. Tests add Course entries to the live list from LearnEndpoints.coursesOf before
 * calling open(). They then wait for text to appear, because the pages load asynchronously. The
 * daily subscribe prompt is held back first so it cannot cover the tab or become the latest
 * dialog.
 */
package com.zenvetia.jixiang.learn

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import backend.Course
import backend.LearnEndpoints
import backend.Lesson
import com.dravanix.zbsh.MainActivity
import com.dravanix.zbsh.R
import com.google.android.material.tabs.TabLayout
import com.zenvetia.jixiang.learn.api.CourseItem
import common.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import testing.SignedInTest
import testing.awaitStarted
import testing.clickText
import testing.showsText
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class LearnTabTest : SignedInTest() {
    /**
     * The list the stub answers with for this user. Changing it changes later responses, which the
     * refresh and return tests rely on.
     */
    private val courses = LearnEndpoints.coursesOf(user)

    @Before
    fun skipTodaysPrompt() {
        // Stamping the current time as the last prompt time stops the subscribe dialog from
        // showing during these tests.
        KeyValueStore.store().encode("last_subscribe_dialog_time", System.currentTimeMillis())
    }

    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Keeps the controller so a test can drive the activity through its later lifecycle steps.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

    private fun MainActivity.root(): View = window.decorView

    private fun MainActivity.pager() = findViewById<ViewPager2>(R.id.tab_view_page)

    @Test
    fun opensOnTheFormalTabWhenAFormalClassIsOpen() {
        // With only a second-kind course whose last field is 3, the formal page shows its empty
        // text and the pager stays on page 0. Adding one whose last field is 1 moves the pager to
        // page 1.
        courses += Course(1, 2, "正式课甲", 3)
        val closed = open()
        waitUntil { closed.root().showsText("暂无内容") }
        assertEquals(0, closed.pager().currentItem)

        courses += Course(2, 2, "正式课乙", 1)
        val opened = open()
        waitUntil { opened.root().showsText("正式课乙") }
        assertEquals(1, opened.pager().currentItem)
    }

    @Test
    fun aPublicCourseOpensTheStudyScreenUnlessItExpired() {
        // Both courses are of the first kind. The one whose last field is 4 is refused with the
        // expiry toast instead of opening StudyActivity.
        courses += Course(3, 1, "公开课甲", 1)
        courses += Course(4, 1, "公开课乙", 4)
        val main = open()
        waitUntil { main.root().showsText("公开课乙") }
        main.root().clickText("公开课甲")
        val study = awaitStarted()
        assertEquals("com.zenvetia.jixiang.study.StudyActivity", study.component!!.className)
        // The tapped course is passed to the study screen as a Serializable CourseItem under
        // courseBody.
        assertEquals("公开课甲", (study.getSerializableExtra("courseBody") as CourseItem).name)

        main.root().clickText("公开课乙")
        assertEquals("课程已过期，请联系班主任老师处理", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resumingTheLastLessonOpensItsPageOncePerTap() {
        val lesson = Lesson(31, "第三课", 2, 0)
        // latestLesson is what the tab offers to resume, and it is shown by the lesson's title.
        courses += Course(5, 1, "公开课丙", 2, lessons = mutableListOf(lesson)).apply { latestLesson = lesson }
        val main = open()
        waitUntil { main.root().showsText("第三课") }
        // Two quick taps must start only one page. The sleep and idle below let any delayed start
        // from the second tap land before the test checks that none came.
        main.root().clickText("第三课")
        main.root().clickText("第三课")
        val page = awaitStarted()
        assertEquals("com.zenvetia.jixiang.web.WebViewActivity", page.component!!.className)
        assertEquals("第三课", page.getStringExtra("loadTitle"))
        // The lesson url is built on the backend base url and carries a token query.
        assertTrue(page.getStringExtra("loadUrl")!!.startsWith(backend.url + "h5/lesson?token="))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(main.application).nextStartedActivity)

        // Left before the answer: the overlay closes with the screen.
        main.root().clickText("第三课")
        // Tearing the activity down while the overlay from this tap is up must also dismiss the
        // overlay.
        controller.pause().stop().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun pullingRefreshesTheShownListAndTheEmptyPageLeadsToTheCourseTab() {
        courses += Course(6, 1, "新公开课", 1)
        courses += Course(8, 2, "正式课丙", 1)
        val main = open()
        waitUntil { main.root().showsText("正式课丙") }
        // Selecting a tab scrolls the pager. Waiting for idle keeps the next step from acting
        // while a page is still moving.
        val tab = { i: Int ->
            main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.select()
            waitUntil { main.pager().scrollState == ViewPager2.SCROLL_STATE_IDLE }
        }
        tab(0)
        waitUntil { main.root().showsText("新公开课") }
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it.
        // pull() turns the spinner on and calls the listener the way a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val pull = { refresh.isRefreshing = true; (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Emptying the list makes the refresh return nothing. The public page then shows its empty
        // state with the 去发现 link and the spinner stops.
        courses.clear()
        pull()
        waitUntil { main.root().showsText("去发现") }
        assertFalse(refresh.isRefreshing)

        // The formal page, shown again, takes the shared refresh layout back.
        tab(1)
        // After the formal page is shown again, a pull must reload the formal list and show the
        // course just added.
        courses += Course(9, 2, "新正式课", 3)
        pull()
        waitUntil { main.root().showsText("新正式课") }
        tab(0)
        waitUntil { main.root().showsText("去发现") }
        // The empty page's link switches the bottom navigation to the course destination.
        main.root().clickText("去发现")
        assertEquals(R.id.navigation_course, main.navController.currentDestination!!.id)
    }

    @Test
    fun returningToTheTabShowsCoursesAddedMeanwhile() {
        val main = open()
        waitUntil { main.root().showsText("去发现") }
        // The page left behind is not told of later returns.
        var staleUpdates = 0
        // Counts change notifications on the pager's own adapter. Returning to the tab must show
        // the new course without raising any of them.
        main.pager().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { staleUpdates++ }
        })
        // Moving to the course tab leaves learn. The course is added while away, and the back
        // press then returns to learn.
        main.binding.navView.selectedItemId = R.id.navigation_course
        shadowOf(Looper.getMainLooper()).idle()
        courses += Course(7, 1, "后来的公开课", 1)
        // Back must return to the learn destination, which fetches again and shows the course
        // added meanwhile.
        main.onBackPressed()
        assertEquals(R.id.navigation_learn, main.navController.currentDestination!!.id)
        waitUntil { main.root().showsText("后来的公开课") }
        assertEquals(0, staleUpdates)
    }
}
