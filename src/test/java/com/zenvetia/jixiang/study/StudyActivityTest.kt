/*
 * These tests cover the study screen for one course: its today list, the module tabs, the full
 * lesson list, and the pages each lesson state opens. `course()` adds a course with lessons to the
 * backend, and `open()` turns that course into the app's list item, then routes to `StudyActivity`
 * and keeps its controller so that tests can pause and resume it. Because the data loads
 * asynchronously, the checks wait on the adapters, the state view or visibility, and taps are
 * checked by the intent they start. The backend's static course and protocol stores are changed
 * between steps to drive reloads.
 */
package com.zenvetia.jixiang.study

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Course
import backend.LearnEndpoints
import backend.Lesson
import backend.StubBackend
import backend.StudyEndpoints
import com.dravanix.zbsh.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.therouter.TheRouter
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.base.BaseApplication
import com.zenvetia.jixiang.learn.api.CourseItem
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration
import com.bumptech.glide.load.resource.gif.GifDrawable
import testing.awaitStarted
import testing.fill
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class StudyActivityTest {
    private val backend = StubBackend()
    private val user = backend.store.user("13800000006")
    /**
     * One clock reading for every lesson time, so "today" and "a day ago" are measured from the
     * same instant.
     */
    private val now = System.currentTimeMillis()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        ApiConfig.baseUrl = backend.url
        // The course store is static, so it is cleared before each test to drop earlier tests'
        // courses.
        LearnEndpoints.courses.clear()
        KeyValueStore.store().encode("user_token", user.token)
        // The id stored here, "42", is the user name that downloads are expected to be recorded
        // with.
        KeyValueStore.store().encode("user_id", "42")
        waitUntil { matchRouteMap("http://zenvetia.com/StudyActivity") != null }
    }

    @After
    fun stop() = backend.close()

    private fun course(id: Long, orderNumber: String? = null, vararg lessons: Lesson) =
        Course(id, 2, "书法正式课", 1, orderNumber = orderNumber).also {
            it.lessons += lessons
            LearnEndpoints.coursesOf(user).add(it)
        }

    /** Opens the course as the learn tab does: its list item through the study route. */
    private fun open(course: Course): StudyActivity {
        // Round-trips through Gson to turn the backend's item into the app's `CourseItem`, which
        // is what the route receives.
        val item = Gson().fromJson(Gson().toJson(course.item()), CourseItem::class.java)
        TheRouter.build("http://zenvetia.com/StudyActivity").withSerializable("courseBody", item).navigation(app)
        // The router starts from the application, so the intent is read with `awaitStarted()` and
        // then built into the screen.
        controller = Robolectric.buildActivity(StudyActivity::class.java, awaitStarted()).setup()
        return controller.get()
    }

    private lateinit var controller: org.robolectric.android.controller.ActivityController<StudyActivity>

    private fun tabs(a: StudyActivity) = a.mAllLessonTabView.findViewById<TabLayout>(R.id.item_study_course_list_detail_tab)

    private fun row(a: StudyActivity, index: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Unspecified measure specs, followed by a fixed layout, make the list bind its rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        // `index` counts from the first lesson row, past the header views. An index of -1 reaches
        // the last header.
        return list.findViewHolderForAdapterPosition(a.mCourseListAdapter.headerLayoutCount + index)!!.itemView
    }

    @Test
    fun showsTheCourseWithTodaysLessonsAndModulesAsTabs() {
        // Lesson 71 starts in a minute, so it is today's only lesson. Its 5400 s is expected to
        // show as a total of "90". The other two lessons belong to "第二单元" and started a day ago.
        val c = course(7, null, Lesson(71, "握笔", 1, now + 60_000).apply { durationSeconds = 5400 },
            Lesson(72, "起笔", 3, now - 86_400_000, "第二单元"), Lesson(73, "收笔", 4, now - 86_400_000, "第二单元"))
        val a = open(c)
        // Waits for both the data and the hidden loading state, so the views below are final.
        waitUntil { a.mCourseListAdapter.data.isNotEmpty() && a.stateView?.isShowing == false }
        assertEquals("正式课", a.titleView?.text.toString())
        assertEquals("书法正式课", a.tv_course_class_title.text.toString())
        assertEquals("90", a.tv_study_total_time.text.toString())
        assertEquals(View.VISIBLE, a.mTodayCourseViewGroup.visibility)
        assertEquals(listOf("握笔"), a.todayCourseAdapter!!.data.map { it.lessonName })
        // The two tabs expected are one for lesson 71, which has no module argument, and one for
        // "第二单元".
        assertEquals(2, tabs(a).tabCount)
        assertEquals(listOf("第1节 握笔"), a.mCourseListAdapter.data.map { it.courseSequence + " " + it.lessonName })
        tabs(a).getTabAt(1)!!.select()
        val selected = tabs(a).getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.course_tab_item)
        // The selected tab's text colour must differ from its background, so the text stays
        // visible.
        assertNotEquals(selected.currentTextColor, selected.fill())
        assertEquals(listOf("第1节 起笔", "第2节 收笔"), a.mCourseListAdapter.data.map { it.courseSequence + " " + it.lessonName })

        // Calls the listener directly with the row's view. The lesson with state 4 is expected to
        // open the generation page, and the one with state 3 a web lesson.
        a.mCourseListAdapter.getOnItemClickListener()!!.onItemClick(a.mCourseListAdapter, row(a, 1), 1)
        val generating = awaitStarted()
        assertEquals(StudyVideoGenerationActivity::class.java.name, generating.component!!.className)
        val page = Robolectric.buildActivity(StudyVideoGenerationActivity::class.java, generating).setup().get()
        assertEquals("点播生成中", page.titleView?.text.toString())
        a.mCourseListAdapter.getOnItemClickListener()!!.onItemClick(a.mCourseListAdapter, row(a, 0), 0)
        val web = awaitStarted()
        assertEquals("起笔", web.getStringExtra("loadTitle"))
        // The lesson page carries a token in its URL, so only the prefix is checked.
        assertTrue(web.getStringExtra("loadUrl")!!.startsWith(backend.url + "h5/lesson?token="))

        // Back on the screen, the reloaded modules replace the tabs.
        c.lessons += Lesson(74, "结字", 3, now - 86_400_000, "第三单元")
        // Resuming reloads the modules, so the added "第三单元" lesson adds a third tab.
        controller.pause().resume()
        waitUntil { tabs(a).tabCount == 3 }
        tabs(a).getTabAt(2)!!.select()
        assertEquals(listOf("结字"), a.mCourseListAdapter.data.map { it.lessonName })

        // A public class with a questionnaire shows its icon, which opens it.
        val publicCourse = open(Course(12, 1, "公开课", 1).also { it.questionnaireId = 5; LearnEndpoints.coursesOf(user).add(it) })
        waitUntil { publicCourse.iv_class_questionnaire.visibility == View.VISIBLE }
        publicCourse.iv_class_questionnaire.performClick()
        assertEquals(backend.url + "h5/questionnaire?id=5&target=120&type=1", awaitStarted().getStringExtra("loadUrl"))
    }

    @Test
    fun aLessonsStateChoosesItsPage() {
        // Each lesson's state and start time pick its page: not started, generating, live, and not
        // started but past its start time.
        val a = open(course(8, null, Lesson(81, "未开始", 1, now + 60_000), Lesson(82, "生成中", 4, now), Lesson(83, "直播", 2, now),
            Lesson(84, "已到点", 1, now - 60_000)))
        // `!= true` also accepts a null state view.
        waitUntil { a.todayCourseAdapter!!.data.size == 4 && a.stateView?.isShowing != true }
        val today = a.todayCourseAdapter!!
        row(a, -1) // lays the list out, and with it today's rows in its header
        // The live row's icon becomes an animated GIF once its image has loaded.
        waitUntil { (today.getViewByPosition(2, R.id.iv_on_going_ic) as ImageView).drawable is GifDrawable }
        // A row bound again counts on from where it was, not from the time of the fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val left = { (today.getViewByPosition(0, R.id.tv_end_time) as TextView).text.toString() }
        val shown = left()
        // Rebinding must not reset the countdown shown in row 0.
        today.notifyDataSetChanged()
        row(a, -1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, left())
        // Taps today's row `i` and returns the intent that tap started.
        val tap = { i: Int -> today.getOnItemClickListener()!!.onItemClick(today, View(a), i); awaitStarted() }
        val status = tap(0)
        assertEquals(StudyCourseStatusActivity::class.java.name, status.component!!.className)
        assertEquals("课程未开始", status.getStringExtra("title"))
        assertEquals(StudyVideoGenerationActivity::class.java.name, tap(1).component!!.className)
        assertTrue(tap(2).getStringExtra("loadUrl")!!.startsWith(backend.url + "h5/lesson"))
        // Not started on the server, but past its start: live, as the app shows it.
        assertTrue(tap(3).getStringExtra("loadUrl")!!.startsWith(backend.url + "h5/lesson"))
        // In the full list a lesson not started yet opens nothing.
        a.mCourseListAdapter.getOnItemClickListener()!!.onItemClick(a.mCourseListAdapter, row(a, 0), 0)
        // Gives any background work time to run and one `waitUntil` pass before checking that
        // nothing was started.
        Thread.sleep(200)
        waitUntil { true }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anUnsignedProtocolAsksForTheSignatureFirst() {
        val a = open(course(9, "NO9", Lesson(91, "第一课", 3, now - 86_400_000)))
        // The sign-protocol view is attached for a course whose order "NO9" is unsigned, and no
        // lessons are listed meanwhile.
        waitUntil { a.signProtocolView.parent != null }
        assertTrue(a.mCourseListAdapter.data.isEmpty())
        (a.buttonSignProtocol as TextView).let { assertNotEquals(it.currentTextColor, it.fill()) }
        a.buttonSignProtocol.performClick()
        val web = awaitStarted()
        assertEquals("签署协议", web.getStringExtra("loadTitle"))
        assertEquals(backend.url + "h5/protocol?orderNumber=NO9", web.getStringExtra("loadUrl"))

        // Once "NO9" counts as signed, resuming loads the lessons and detaches the sign view.
        StudyEndpoints.signedOrders += "NO9"
        controller.pause().resume()
        waitUntil { a.mCourseListAdapter.data.isNotEmpty() }
        assertNull(a.signProtocolView.parent)
    }

    @Test
    fun showsTheEmptyAndErrorStatesAndRetries() {
        // A course with no lessons shows the load-more root but not the failure view.
        val empty = open(course(10))
        waitUntil { empty.view_load_more_root.visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.load_more_load_fail_view.visibility)

        // This course is not yet in the user's courses, so loading it is expected to fail and show
        // the error view.
        val missing = Course(11, 2, "尚未开通", 1)
        val a = open(missing)
        waitUntil { a.load_more_load_fail_view.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, a.mIncludeError.visibility)
        missing.lessons += Lesson(111, "补上的课", 3, now - 86_400_000)
        LearnEndpoints.coursesOf(user).add(missing)
        // Retrying after the course is added loads its lesson and hides the error view.
        a.mIncludeError.findViewById<TextView>(R.id.tv_retry).performClick()
        waitUntil { a.mCourseListAdapter.data.isNotEmpty() }
        assertEquals(View.GONE, a.mIncludeError.visibility)
    }

    @Test
    fun downloadsAReplayForTheSignedInUser() {
        val a = open(course(12, null, Lesson(121, "回放课", 3, now - 86_400_000), Lesson(122, "直播课", 2, now - 60_000)))
        waitUntil { a.mCourseListAdapter.data.size == 2 && a.stateView?.isShowing == false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the device has been up for a while
        row(a, 0).findViewById<View>(R.id.ll_download).performClick()
        waitUntil { a.mCourseListAdapter.data[0].downloadDone }
        // `single()` requires exactly one download record, made for the replay's video "vod-121".
        val record = BaseApplication.instance!!.downloadManager!!.downloadMediaInfoList.single()
        assertEquals("vod-121" to "42", record.dataSource.fileId to record.dataSource.userName)
        // The saved download is expected under the key "120" and to keep the lesson id, class name
        // and file id.
        val saved = KeyValueStore.getDownloadMap()["120"]!!.single()
        assertEquals(listOf(121L, "书法正式课", "vod-121"), listOf(saved.lessonId, saved.className, saved.fileId))
        assertEquals("已下载", row(a, 0).findViewById<TextView>(R.id.tv_download).text.toString())
        assertFalse(a.stateView!!.isShowing)

        // Tapping a finished download again shows where to find it instead of downloading.
        row(a, 0).findViewById<View>(R.id.ll_download).performClick()
        assertEquals("在“我的-我的下载”页面中查看已下载的视频", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A lesson without a replay is refused by the video service.
        row(a, 1).findViewById<View>(R.id.ll_download).let { it.visibility = View.VISIBLE; it.performClick() }
        waitUntil(frameMillis = 0) { ShadowToast.getTextOfLatestToast() == "该课节暂无可下载的回放" }
        assertFalse(a.stateView!!.isShowing)
        // Tapped again within the second: ignored, and no loading is left showing.
        row(a, 1).findViewById<View>(R.id.ll_download).performClick()
        assertFalse(a.stateView!!.isShowing)
    }
}
