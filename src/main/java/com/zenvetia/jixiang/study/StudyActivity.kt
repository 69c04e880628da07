/*
 * Shows one course: a single RecyclerView whose adapter holds several header views (title,
 * subscribe, module tabs, today's lessons and, when needed, a sign-protocol header) above the
 * lesson rows of one module. onCreate reads courseItem into courseId, courseType, classId and
 * orderNumber, builds the headers and wires every click handler. onResume calls getProtocolStatus,
 * which either shows the protocol header or calls initTodayCourse. The detail response there calls
 * getCourseList, which fills the tabs and the list. course_class_id and downloadMap are filled by
 * these loads and later read when a lesson download starts.
 */
package com.zenvetia.jixiang.study

import adapter.StudyCourseListAdapter
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.CourseApi
import api.PlayTokenApi
import com.hjq.toast.ToastParams
import com.hjq.toast.Toaster
import com.dravanix.zbsh.R
import com.google.android.material.tabs.TabLayout
import com.zenvetia.jixiang.base.BaseApplication
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.base.DeviceRequestBody
import com.zenvetia.jixiang.learn.api.CourseItem
import com.zenvetia.jixiang.study.body.AllCourseBody
import com.zenvetia.jixiang.study.body.CourseDetailBody
import com.zenvetia.jixiang.study.body.CourseQuestionnaireBody
import com.zenvetia.jixiang.study.body.SubscribeCourseBody
import com.zenvetia.jixiang.study.response.AllCourseResponse
import com.zenvetia.jixiang.study.response.CourseDetailResponse
import com.zenvetia.jixiang.study.response.CourseQuestionnaireResponse
import com.zenvetia.jixiang.study.response.ModuleAllCourseResponse
import com.zenvetia.jixiang.study.response.PlayTokenResponse
import com.zenvetia.jixiang.study.response.ProtocolStatusResponse
import com.zenvetia.jixiang.study.response.SubscribeCourseStatResponse
import com.zenvetia.jixiang.study.response.TodayLesson
import com.tencent.rtmp.downloader.TXVodDownloadDataSource
import com.therouter.TheRouter
import common.ApiConfig
import common.KeyValueStore
import download.DownloadItem
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import network.ServiceFactory
import notification.NotificationChecker
import notification.NotificationSettingsOpener
import toast.LayoutToastStyle

/**
 * The base class supplies stateView (the loading indicator) and titleView, and builds the screen
 * from getLayoutId and getTitleText.
 */
class StudyActivity : BaseTitleActivity() {

    /**
     * Every LiveData call on this API is observed with this activity as the lifecycle owner, so
     * results arrive on the main thread while the activity is active.
     */
    val courseApi: CourseApi =
        ServiceFactory.create(
            CourseApi::class.java,
            ApiConfig.baseUrl
        )

    /**
     * Its getVideoDownloadConfig is called directly inside a coroutine and returns its result
     * without a callback, unlike the LiveData calls on courseApi.
     */
    val playTokenApi: PlayTokenApi =
            ServiceFactory.create(PlayTokenApi::class.java, ApiConfig.baseUrl, 30L, false, false)

    /**
     * Holds the TodayLesson rows of the today header. Rows are replaced as a whole by setList in
     * initTodayCourse.
     */
    var todayCourseAdapter: StudyTodayCourseAdapter? = null

    /**
     * Decides which layout branches run. 1 gets the public-class title, the class questionnaire
     * icon and no module tabs. 2 gets module tabs. It falls back to 2 when courseItem is null.
     */
    var courseType: Int = 2

    /**
     * Kept as a string and turned into a Long by toLong each time a load starts, so it must hold
     * digits. The default is "0".
     */
    var courseId = "0"

    /**
     * An empty value skips the protocol check entirely and loads the course at once.
     */
    private var orderNumber: String = ""

    /**
     * Holds courseItem.classId when courseType is 1 and roundsId otherwise. It is null without a
     * courseItem. initTodayCourse turns a 0 into null before sending it.
     */
    var classId: Long? = null

    /**
     * Rows are the AllCourseResponse lessons of the currently selected module. The headers and the
     * load-more footer are added to it in onCreate.
     */
    lateinit var mCourseListAdapter: StudyCourseListAdapter

    /**
     * Maps a course class id to the items saved for it. It stays null until applyCourseSequence
     * loads it from KeyValueStore, and while it is null a new download is started but not
     * recorded.
     */
    private var downloadMap: LinkedHashMap<String, List<DownloadItem>>? = null

    /**
     * Uses the SystemClock.elapsedRealtime value of the last accepted download tap, so wall-clock
     * changes do not affect the one-second window.
     */
    private var lastClickTime = 0L

    @JvmField
    var courseItem: CourseItem? = null

    /**
     * Assigned from the detail response id in initTodayCourse. Being lateinit, it must be assigned
     * before a download tap builds a DownloadItem from it.
     */
    lateinit var course_class_id: String

    /**
     * Its text is also copied into DownloadItem.className when a download starts.
     */
    lateinit var tv_course_class_title: TextView

    lateinit var tv_study_rounds_name: TextView

    lateinit var tv_study_total_time: TextView

    lateinit var llSubscribe: LinearLayout

    lateinit var iv_class_questionnaire: ImageView

    /**
     * Attached as a header only while the protocol is unsigned, and removed again once
     * getProtocolStatus reports it signed.
     */
    lateinit var signProtocolView: View

    lateinit var buttonSignProtocol: View

    /**
     * Shown by showErrorState. Its retry button reloads through initTodayCourse without repeating
     * the protocol check.
     */
    lateinit var mIncludeError: View

    /**
     * Footer whose three children are toggled by showErrorState and showEmptyState.
     */
    lateinit var view_load_more_root: View

    lateinit var load_more_loading_view: FrameLayout

    lateinit var load_more_load_end_view: FrameLayout

    lateinit var load_more_load_fail_view: FrameLayout

    lateinit var rv_today_course: RecyclerView

    /**
     * Hidden until a detail response contains at least one today lesson.
     */
    lateinit var mTodayCourseViewGroup: View

    lateinit var mCourseTitleViewGroup: View
    lateinit var mSubscribeViewGroup: View
    lateinit var mAllLessonTabView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The indicator stays up until getCourseList gets a response or the protocol turns out
        // unsigned.
        stateView?.show()

        // These fields must be set before the adapter is built, because StudyCourseListAdapter
        // takes courseType and the retry handler reads all three.
        courseType = courseItem?.courseType ?: 2
        courseId = courseItem?.id ?: "0"
        classId = if (courseItem != null) {
            if (courseItem?.courseType == 1) courseItem?.classId else courseItem?.roundsId
        } else {
            null
        }
        orderNumber = courseItem?.orderNumber ?: ""

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mCourseListAdapter = StudyCourseListAdapter(courseType)
        iv_class_questionnaire = findViewById<ImageView>(R.id.iv_class_questionnaire)
        mIncludeError = findViewById<View>(R.id.include_error)
        mIncludeError.findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            initTodayCourse(
                courseId.toLong(),
                courseType,
                classId
            )
        }

        // Header layouts are inflated with no parent and attached later through addHeaderView, so
        // their lookups here work on the detached views.
        mCourseTitleViewGroup = View.inflate(this, R.layout.item_study_course_class_titile, null)
        tv_course_class_title = mCourseTitleViewGroup.findViewById(R.id.tv_course_class_title)
        tv_course_class_title.isSelected = true
        tv_study_rounds_name = mCourseTitleViewGroup.findViewById(R.id.tv_study_rounds_name)
        tv_study_total_time = mCourseTitleViewGroup.findViewById(R.id.tv_study_total_time)
        mSubscribeViewGroup =
            View.inflate(this, R.layout.item_study_course_class_subscribe, null)
        llSubscribe = mSubscribeViewGroup.findViewById(R.id.ll_subscribe)
        signProtocolView =
            View.inflate(this, R.layout.item_study_course_sign_protocol, null)
        buttonSignProtocol = signProtocolView.findViewById(R.id.button_sign_protocol)
        mTodayCourseViewGroup =
            View.inflate(this, R.layout.item_study_today_course_list, null)
        rv_today_course = mTodayCourseViewGroup.findViewById(R.id.rv_today_course)
        // The inner list sits inside a header of the outer list. Nested scrolling is turned off so
        // scrolling is left to the outer list.
        rv_today_course.layoutManager = LinearLayoutManager(this)
        todayCourseAdapter = StudyTodayCourseAdapter()
        rv_today_course.adapter = todayCourseAdapter
        rv_today_course.isNestedScrollingEnabled = false
        todayCourseAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast relies on todayCourseAdapter only holding TodayLesson rows, which
                // initTodayCourse ensures.
                val item = adapter.getItem(position) as TodayLesson
                // In the today list, status 1 opens the status page with the lesson attached and
                // status 4 opens the video generation page. Any other status fetches a play token.
                // The full list below ignores status 1 instead.
                if (item.roomStatus == 1) {
                    // The tapped lesson object is passed along under the key anyObject, and the
                    // status string "1" matches the status being tested.
                    TheRouter.build("http://zenvetia.com/studyCourseStatus").withString("title", "课程未开始")
                        .withString("courseStatus", "1").withObject("anyObject", item)
                        .navigation(this@StudyActivity)
                } else if (item.roomStatus == 4) {
                    TheRouter.build("http://zenvetia.com/studyVideoGeneration")
                        .navigation(this@StudyActivity)
                } else {
                    jumpPlayToken(item.id.toString(), item.lessonName)
                }
            }
        })

        mAllLessonTabView = View.inflate(this, R.layout.item_study_course_list_detail, null)

        // Stays hidden for courseType 1. getCourseList shows it only when courseType is 2 and
        // modules exist.
        mAllLessonTabView.visibility = View.GONE

        view_load_more_root = View.inflate(this, R.layout.view_load_more_root, null)
        load_more_loading_view = view_load_more_root.findViewById(R.id.load_more_loading_view)
        load_more_load_end_view = view_load_more_root.findViewById(R.id.load_more_load_end_view)
        load_more_load_fail_view = view_load_more_root.findViewById(R.id.load_more_load_fail_view)
        mCourseListAdapter.addFooterView(view_load_more_root)

        val tvSubscribe = mSubscribeViewGroup.findViewById<TextView>(R.id.tv_subscribe_state)
        // Each tap sends SubscribeCourseBody(1). On success the button takes the same look as the
        // already-subscribed state, and then the user is sent to the system notification settings
        // if notifications are off.
        tvSubscribe.setOnClickListener {
            val subscribeResponse = courseApi.subscribeCourse(
                SubscribeCourseBody(1))
            subscribeResponse.observe(this) { response: BaseResponse<Unit> ->
                if (response.isSuccess) {
                    Toaster.show("订阅成功")
                    tvSubscribe.setBackgroundResource(R.drawable.study_item_my_course_class_unsubscribe_bg)
                    tvSubscribe.setTextColor(Color.parseColor("#CCCCCC"))
                    tvSubscribe.text = "已订阅"
                    if (!NotificationChecker().isNotificationEnabled(this)) {
                        Toaster.show("通知栏权限未开启,即将跳转至权限开关页")
                        NotificationSettingsOpener().open(this)
                    }
                }
            }
        }

        // Asked once per creation. subscribeState 0 shows the orange subscribe button, and any
        // other value shows the grey subscribed look and stops the button taking clicks.
        val subscribeStatResponse = courseApi.getSubscribeState(
            DeviceRequestBody()
        )
        subscribeStatResponse.observe(this) { response: BaseResponse<SubscribeCourseStatResponse> ->
            if (response.isSuccess && response.data != null) {
                if (response.data.subscribeState == 0) {
                    tvSubscribe.setBackgroundResource(R.drawable.study_item_my_course_class_subscribe_bg)
                    tvSubscribe.setTextColor(Color.parseColor("#FFFF8711"))
                    tvSubscribe.text = "立即订阅"
                } else {
                    tvSubscribe.setBackgroundResource(R.drawable.study_item_my_course_class_unsubscribe_bg)
                    tvSubscribe.setTextColor(Color.parseColor("#CCCCCC"))
                    tvSubscribe.text = "已订阅"
                    tvSubscribe.isClickable = false
                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mCourseListAdapter
        // Headers are added in this order: title, subscribe, module tabs, today list. The protocol
        // header is added later by getProtocolStatus.
        mCourseListAdapter.addHeaderView(mCourseTitleViewGroup)
        mCourseListAdapter.addHeaderView(mSubscribeViewGroup)
        mCourseListAdapter.addHeaderView(mAllLessonTabView)
        mTodayCourseViewGroup.visibility = View.GONE
        mCourseListAdapter.addHeaderView(mTodayCourseViewGroup)

        // Rows with status 1 do nothing here, while the today list opens the status page for the
        // same status. Status 4 opens video generation and every other status opens the lesson via
        // jumpPlayToken.
        mCourseListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position) as AllCourseResponse
                if (item.roomStatus == 1) {
                    return
                }
                if (item.roomStatus == 4) {
                    TheRouter.build("http://zenvetia.com/studyVideoGeneration")
                        .navigation(this@StudyActivity)
                    return
                }
                jumpPlayToken(item.id.toString(), item.lessonName)
            }
        })

        // Read once and captured by the download handler, which passes it to
        // TXVodDownloadDataSource.
        val userId = KeyValueStore.store().decodeString("user_id", "")

        // Handles the download and homework buttons inside each lesson row. adapter.data[position]
        // is indexed without headers, unlike getItem in the row click handler.
        mCourseListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.ll_download -> {
                        val courseDetail = adapter.data[position] as AllCourseResponse
                        // This is set below after a successful start, or in applyCourseSequence
                        // from the saved download map. Either way, an already downloaded lesson
                        // never requests a new token.
                        if (courseDetail.downloadDone) {
                            Toaster.show("在“我的-我的下载”页面中查看已下载的视频")
                            return
                        }

                        // A showing indicator means another request is in flight, so the tap is
                        // dropped instead of starting a second one.
                        if (stateView?.isShowing == true) {
                            return
                        }
                        // Ignore repeated taps within one second
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                            return
                        }
                        // The time is recorded before the request, so a failed request still
                        // blocks taps for one second.
                        lastClickTime = SystemClock.elapsedRealtime()
                        stateView?.show()

                        // The token's payload is the input to getVideoDownloadConfig below.
                        val videoPlayToken = courseApi.getPlayToken(
                            courseDetail.id.toString()
                        )
                        videoPlayToken.observe(this@StudyActivity) { response: BaseResponse<PlayTokenResponse> ->
                            stateView?.dismiss()
                            if (response.isSuccess) {
                                // Runs on Main so the suspending config call and the view updates
                                // after it share one thread.
                                GlobalScope.launch(Dispatchers.Main) {
                                    try {
                                        // stateView was already dismissed above, so leaving here
                                        // on null data leaves no loading indicator behind.
                                        val playToken = response.data ?: return@launch
                                        val liveInfoRes =
                                            playTokenApi.getVideoDownloadConfig(playToken.payload)

                                        // Only code 1 counts as success. Any other code shows the
                                        // server's msg.
                                        if (liveInfoRes.code == 1) {
                                            if (liveInfoRes.data != null) {
                                                // appId arrives as a string. A non-numeric value
                                                // makes parseInt throw NumberFormatException, which
                                                // the catch below handles.
                                                val dataSource = TXVodDownloadDataSource(
                                                    Integer.parseInt(liveInfoRes.data.appId),
                                                    liveInfoRes.data.fileId, 0, liveInfoRes.data.psign, userId
                                                )
                                                BaseApplication.instance?.downloadManager?.startDownload(
                                                    dataSource
                                                )
                                                // The item ties the lesson to the current class
                                                // title and course_class_id, and fileId links it to
                                                // the started download.
                                                val downloadItem = DownloadItem().apply {
                                                    lessonName = courseDetail.lessonName
                                                    lessonId = courseDetail.id
                                                    className = tv_course_class_title.text.toString()
                                                    courseClassId = course_class_id
                                                    fileId = liveInfoRes.data.fileId
                                                }
                                                // For example, a key holding 2 saved items gets a
                                                // third one and the whole map is written back. A key
                                                // that is not there yet starts a new list.
                                                val map = downloadMap
                                                if (map != null) {
                                                    val downloadItems =
                                                        map[course_class_id]?.toMutableList()
                                                            ?: ArrayList()
                                                    downloadItems.add(downloadItem)
                                                    map[course_class_id] = downloadItems
                                                    KeyValueStore.saveDownloadMap(
                                                        map
                                                    )
                                                }
                                                // This flag makes the next tap on this row take the
                                                // early return above.
                                                courseDetail.downloadDone = true
                                                // view is the clicked ll_download child, so these
                                                // lookups only change that one row.
                                                view.findViewById<TextView>(R.id.tv_download)
                                                    .apply {
                                                        text = "已下载"
                                                        setTextColor(
                                                            Color.parseColor(
                                                                "#5F78FC"
                                                            )
                                                        )
                                                    }
                                                view.findViewById<ImageView>(R.id.iv_download)
                                                    .setBackgroundResource(R.mipmap.study_item_course_list_downloaded)
                                                // Shown with LayoutToastStyle's custom layout, so
                                                // the text set here is not what the layout displays.
                                                ToastParams().apply {
                                                    style =
                                                        LayoutToastStyle()
                                                    text =
                                                        "Toast Bug:自定义布局后应该不需要传入text值"
                                                    Toaster.show(this)
                                                }
                                            } else {
                                                Toaster.show("视频下载初始化失败,请查看网络")
                                            }
                                        } else {
                                            Toaster.show(liveInfoRes.msg)
                                        }
                                        stateView?.dismiss()
                                    } catch (e: Exception) {
                                        Toaster.show("视频下载初始化失败,异常错误:$e")
                                        stateView?.dismiss()
                                    }
                                }
                            }
                        }
                    }

                    R.id.tv_homework -> {
                        // The row's own questionnaireId and lesson id select the homework
                        // questionnaire.
                        val data = adapter.data[position] as AllCourseResponse

                        val lessonId = data.id
                        // Lesson homework uses type 2 for course type 1 and type 3 otherwise. The
                        // class-level questionnaire below uses type 1.
                        val questionnaireType = if (courseType == 1) 2 else 3
                        val questionnaireResponse = courseApi.getCourseQuestionnaire(
                            CourseQuestionnaireBody(
                                data.questionnaireId, lessonId, questionnaireType
                            )
                        )
                        // On success the questionnaire URL opens in the web view titled with the
                        // row's questionnaireName. A failure or null data does nothing.
                        questionnaireResponse.observe(this@StudyActivity) { response: BaseResponse<CourseQuestionnaireResponse> ->
                            if (response.isSuccess) {
                                response.data?.let {
                                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                                        .withString("loadUrl", it.questionnaireUrl)
                                        .withString("loadTitle", data.questionnaireName)
                                        .navigation(this@StudyActivity)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        })

        // Scrolls the outer list back to position 0.
        val vTopRight = findViewById<LinearLayout>(R.id.ll_back_to_top)
        vTopRight.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }
        // Visibility is checked only when the scroll state changes. The button appears from first
        // visible position 3 onward, and only when lesson rows exist.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition >= 3) {
                    if (mCourseListAdapter.data.size > 0) {
                        vTopRight.visibility = View.VISIBLE
                    }
                } else {
                    if (vTopRight.visibility == View.VISIBLE) {
                        vTopRight.visibility = View.GONE
                    }
                }
            }
        })

        // Public classes override the base title and may show a class-level questionnaire icon.
        if (courseType == 1) {
            titleView?.text = "公开课"
            val courseBody = courseItem
            // A null or 0 questionnaireId leaves the icon hidden. Otherwise the icon appears only
            // if the request succeeds with data.
            if (courseBody != null && courseBody.questionnaireId != null && courseBody.questionnaireId != 0) {
                val questionnaireResponse = courseApi.getCourseQuestionnaire(
                    CourseQuestionnaireBody(
                        courseBody.questionnaireId, courseBody.classId, 1
                    )
                )
                questionnaireResponse.observe(this) { responseQuestionnaire: BaseResponse<CourseQuestionnaireResponse> ->
                    if (responseQuestionnaire.isSuccess) {
                        responseQuestionnaire.data?.let { response ->
                            iv_class_questionnaire.visibility = View.VISIBLE
                            iv_class_questionnaire.setOnClickListener {
                                TheRouter.build("http://zenvetia.com/jixiang/webview")
                                    .withString("loadUrl", response.questionnaireUrl).withString(
                                        "loadTitle", courseBody.questionnaireName
                                    ).navigation(this@StudyActivity)
                            }
                        }
                    }
                }
            }
            val constraintLayout =
                mCourseTitleViewGroup.findViewById<ConstraintLayout>(R.id.constraint_layout)

            // The icon's bottom is pinned to the parent's bottom in a copy of the constraints,
            // which are then applied back. This is done together with hiding group_manager below.
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(
                mCourseTitleViewGroup.findViewById<ImageView>(R.id.iv_course_ic).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            set.applyTo(constraintLayout)

            val groupManager = mCourseTitleViewGroup.findViewById<View>(R.id.group_manager)
            groupManager.visibility = View.GONE
        }
    }

    /**
     * Runs on every return to the screen, so signing the protocol in the web view and coming back
     * removes the header and reloads the course.
     */
    override fun onResume() {
        super.onResume()
        getProtocolStatus()
    }

    /**
     * For courseType 1, onCreate then replaces this text through titleView.
     */
    override fun getTitleText(): String = "正式课"

    override fun getLayoutId(): Int = R.layout.activity_study

    /**
     * Decides whether the course may load. With no orderNumber it loads at once. Otherwise a
     * signed protocol, a failed request or null data loads the course, and an unsigned protocol
     * shows the sign header and loads nothing.
     */
    fun getProtocolStatus() {
        if (orderNumber.isEmpty()) {
            initTodayCourse(courseId.toLong(), courseType, classId)
        } else {
            val response = courseApi.getProtocolStatus(orderNumber)
            response.observe(this) { protocolResponse: BaseResponse<ProtocolStatusResponse> ->
                if (protocolResponse.isSuccess && protocolResponse.data != null) {
                    Log.i("StudyActivity", "protocolStatus: " + protocolResponse.data.toString())
                    if (protocolResponse.data.protocolSigned) {
                        // A parent that is a ViewGroup means signProtocolView is currently
                        // attached. Only then is it passed to removeHeaderView.
                        if (signProtocolView.parent is ViewGroup) {
                            mCourseListAdapter.removeHeaderView(signProtocolView)
                        }
                        initTodayCourse(courseId.toLong(), courseType, classId)
                    } else  {
                        // No course load follows in this branch, so the indicator shown in
                        // onCreate is dismissed here.
                        stateView?.dismiss()
                        // Returning when the header is already attached keeps repeated onResume
                        // calls from adding it twice.
                        if (signProtocolView.parent is ViewGroup) {
                            return@observe
                        }
                        signProtocolView.visibility = View.VISIBLE
                        mCourseListAdapter.addHeaderView(signProtocolView)
                        val stuProtocolUrl = protocolResponse.data.stuProtocolUrl
                        // With no URL the header stays visible but its button gets no click
                        // handler.
                        if (stuProtocolUrl.isNullOrEmpty()) {
                            return@observe
                        }
                        buttonSignProtocol.setOnClickListener {
                            TheRouter.build("http://zenvetia.com/jixiang/webview")
                                .withString("loadUrl", stuProtocolUrl).withString("loadTitle", "签署协议")
                                .navigation(this@StudyActivity)
                        }
                    }
                } else {
                    initTodayCourse(courseId.toLong(), courseType, classId)
                }
            }
        }
    }

    /**
     * Loads the course detail. Its observer starts getCourseList whatever the outcome, so the
     * lesson list is fetched after each detail response, whether it succeeded or failed.
     */
    private fun initTodayCourse(courseId: Long, courseType: Int, classId: Long?) {
        // Hiding these first clears the previous attempt's state when retrying or resuming.
        mTodayCourseViewGroup.visibility = View.GONE
        mIncludeError.visibility = View.GONE
        // A 0 class id is sent as null, for example classId 0 becomes null and 57 stays 57.
        val realClassId = if (classId == 0L) null else classId
        val courseResponse = this.courseApi.getCourseDetail(CourseDetailBody(courseId, courseType, realClassId))
        courseResponse.observe(this) { courseDetail: BaseResponse<CourseDetailResponse> ->
            getCourseList(courseId, courseType, realClassId)
            if (courseDetail.isSuccess) {
                if (courseDetail.data?.todayLessonList != null && !courseDetail.data.todayLessonList.isEmpty()) {
                    mTodayCourseViewGroup.visibility = View.VISIBLE
                    val todayLessonList = courseDetail.data.todayLessonList.toMutableList()
                    for (lesson in todayLessonList) {
                        if (lesson.roomStatus == 1) {
                            lesson.serverTime = courseDetail.serverTime
                            // Example: a lesson with status 1, startTimeValue 900 and a serverTime
                            // of 1000 becomes status 2, so a tap fetches a play token instead of
                            // opening the status page.
                            if (courseDetail.serverTime > lesson.startTimeValue) {
                                lesson.roomStatus = 2
                            }
                        }
                    }
                    todayCourseAdapter?.setList(todayLessonList)
                }
                courseDetail.data?.let {
                    course_class_id = it.id.toString()
                    // For courseType 1 the title comes from courseItem.className, and an empty
                    // string is used if courseItem is null. For every other type it comes from the
                    // detail title.
                    tv_course_class_title.text = when (this@StudyActivity.courseType) {
                        1 -> courseItem?.className ?: ""
                        2 -> it.title
                        else -> it.title
                    }
                    tv_study_rounds_name.text = it.roundsName
                    // The duration is divided by 60 and capped for display. Example: 60060 gives
                    // 1001, which shows as 999+, while 3000 shows as 50.
                    tv_study_total_time.text =
                        if (it.totalDuration / 60 > 999) "999+" else (it.totalDuration / 60).toString()
                }
            }
        }
    }

    /**
     * Opens a lesson in the web view. The play token's studentH5URL is the page and the lesson
     * name is the title. A failure or null data only dismisses the indicator.
     */
    private fun jumpPlayToken(courseId: String, name: String) {
        if (stateView?.isShowing == true) {
            return
        }
        stateView?.show()
        val videoPlayToken = courseApi.getPlayToken(courseId)
        videoPlayToken.observe(this) { response: BaseResponse<PlayTokenResponse> ->
            stateView?.dismiss()
            if (response.isSuccess) {
                response.data?.let {
                    TheRouter.build("http://zenvetia.com/jixiang/webview").withString(
                        "loadUrl", it.studentH5URL
                    ).withString("loadTitle", name).navigation(this)
                }
            }
        }
    }

    /**
     * Listeners are cleared and tabs removed first, so repeated loads do not stack handlers.
     * TabLayout selects the first added tab while no listener is attached, so onTabSelected does
     * not run for it.
     */
    private fun setupCourseTabs(data: List<ModuleAllCourseResponse<AllCourseResponse>>) {
        val tabLayout = mAllLessonTabView.findViewById<TabLayout>(R.id.item_study_course_list_detail_tab)
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()

        data.forEachIndexed { index, item ->
            val tabItem = tabLayout.newTab()
            // Each tab's position (given by addTab) equals its index in data, which is how
            // onTabSelected below picks the module list.
            tabItem.customView =
                LayoutInflater.from(this).inflate(R.layout.item_study_course_list_tabitem, null)
            tabLayout.addTab(tabItem)
            tabItem.customView?.findViewById<TextView>(R.id.course_tab_item)?.text =
                item.moduleName
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting the current tab keeps the list as it is.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                highlightTab(tab)

                // tab.position equals the module's index in data, and a null tab falls back to the
                // first module.
                val position = tab?.position ?: 0
                mCourseListAdapter.setList(data[position].list.toMutableList())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                resetTab(tab)
            }

        })
    }

    /**
     * Only styles the tab as selected and fires no listener. getCourseList shows module 0's rows
     * itself. Needed because the first tab was selected before the listener existed.
     */
    private fun selectCourseTab(index: Int) {
        val tabLayout = mAllLessonTabView.findViewById<TabLayout>(R.id.item_study_course_list_detail_tab)
        updateTabStyle(
            tabLayout.getTabAt(index),
            color = Color.parseColor("#FFFF8711"),
            res = R.drawable.tab_rectangle_shape_selected
        )
    }

    private fun highlightTab(tab: TabLayout.Tab?) {
        updateTabStyle(tab, Color.parseColor("#FFFF8711"), R.drawable.tab_rectangle_shape_selected)
    }

    private fun resetTab(tab: TabLayout.Tab?) {
        updateTabStyle(tab, Color.parseColor("#FF1A1A1A"), R.drawable.tab_rectangle_shape_unselected)
    }

    /**
     * Each step is null-tolerant, so a tab without the custom text view is left unchanged.
     */
    fun updateTabStyle(tab: TabLayout.Tab?, color: Int, res: Int) {
        val customText = tab?.customView?.findViewById<TextView>(R.id.course_tab_item)
        customText?.setTextColor(color)
        customText?.setBackgroundResource(res)
    }

    /**
     * Changes the lesson objects in place. The copied lists hold the same objects, so the changes
     * reach data and every later tab switch. downloadMap is reloaded from KeyValueStore for each
     * module.
     */
    private fun applyCourseSequence(
        serverTime: Long,
        data: List<ModuleAllCourseResponse<AllCourseResponse>>
    ) {
        data.forEachIndexed { index, _ ->
            val childList = data[index].list.toMutableList()
            var courseSequence = 1
            downloadMap = KeyValueStore.getDownloadMap()
            childList.forEach {
                // Numbering restarts at 1 for each module, so a module with three lessons labels
                // them 1, 2 and 3.
                it.courseSequence = "第" + courseSequence + "节"
                courseSequence++
                // Mark lessons that are already in the saved download list
                downloadMap?.forEach { (_, v) ->
                    v.forEach { item ->
                        if (item.lessonId == it.id) {
                            it.downloadDone = true
                        }
                    }
                }
                // Same rule as the today list: a not-started lesson whose start time is earlier
                // than serverTime becomes status 2.
                if (it.roomStatus == 1) {
                    if (serverTime > it.startTimeValue) {
                        it.roomStatus = 2
                    }
                }
            }
        }
    }

    /**
     * Loads all modules and shows the first one. The tab header is hidden until the response shows
     * it for courseType 2. Any response dismisses the loading indicator.
     */
    private fun getCourseList(courseId: Long, courseType: Int, classId: Long?) {
        mAllLessonTabView.visibility = View.GONE

        val moduleResponse = courseApi.getAllCourse(
            AllCourseBody(
                courseId.toString(), courseType.toString(), classId
            )
        )
        moduleResponse.observe(this) { response: BaseResponse<List<ModuleAllCourseResponse<AllCourseResponse>>> ->
            stateView?.dismiss()
            if (response.isSuccess) {
                if (response.data != null) {
                    val data = response.data?.toMutableList()
                    if (data != null && !data.isEmpty()) {
                        if (this@StudyActivity.courseType == 2) {
                            setupCourseTabs(data)
                            selectCourseTab(0)
                            mAllLessonTabView.visibility = View.VISIBLE
                        }
                        // Runs before setList, so the first rows shown already carry their
                        // sequence labels, download marks and adjusted statuses.
                        applyCourseSequence(response.serverTime, data)
                        val childList = data[0].list.toMutableList()
                        mCourseListAdapter.setList(childList)
                    } else {
                        // An empty module list shows the empty footer. A failed request or null
                        // data shows the error state.
                        showEmptyState()
                    }
                } else {
                    showErrorState()
                }
            } else {
                showErrorState()
            }
        }
    }

    /**
     * Shows the fail view in the footer and the error panel whose retry calls initTodayCourse.
     */
    fun showErrorState() {
        if (view_load_more_root.visibility != View.VISIBLE) view_load_more_root.visibility =
            View.VISIBLE
        load_more_loading_view.visibility = View.GONE
        load_more_load_end_view.visibility = View.GONE
        load_more_load_fail_view.visibility = View.VISIBLE
        mIncludeError.visibility = View.VISIBLE
    }

    /**
     * Hides all three footer children and leaves mIncludeError as it is, so an empty course shows
     * a blank footer and no retry.
     */
    fun showEmptyState() {
        if (view_load_more_root.visibility != View.VISIBLE) view_load_more_root.visibility =
            View.VISIBLE
        load_more_loading_view.visibility = View.GONE
        load_more_load_end_view.visibility = View.GONE
        load_more_load_fail_view.visibility = View.GONE
    }
}
