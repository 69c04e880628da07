/*
 * Shows the user's public courses as a scrolling list of cards inside a fragment whose view is a
 * ComposeView. onCreateView hosts PublicCourseUI, which keeps the list in Compose state, fills it
 * through loadData and reloads it when the SwipeRefreshLayout fires. The navController and
 * refreshLayout fields are filled only through the listener registered in init, so both must be
 * delivered before PublicCourseUI first composes. An empty list shows PublicEmptyCourseUI;
 * otherwise each CourseCard either routes to the study screen or fetches a play token for the last
 * lesson and opens a web view.
 */
package com.zenvetia.jixiang.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.compose.rememberAsyncImagePainter
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.learn.api.CourseItem
import com.zenvetia.jixiang.learn.api.CourseListRequestBody
import com.therouter.TheRouter
import java.util.Collections
import api.CourseApi
import common.ApiConfig
import dialog.LoadingOverlay
import network.ServiceFactory
import toast.ToastUtil
import api.LearnApi
import pager.LearnListener

/**
 * navController and refreshLayout are lateinit and are never assigned by this class's own
 * lifecycle methods; only the ListenerRegistry callbacks set them.
 */
class PublicCourseFragment(): Fragment() {
    private lateinit var navController: NavController
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Shared by onCreateView, the resume-row click and onDestroy; null means no overlay exists
     * yet, so the click path creates one on demand.
     */
    private var loadingDialog: LoadingOverlay? = null

    /**
     * Both services are built when the fragment instance is constructed, with the same base URL;
     * the first supplies the course list and the second the play token used by the resume row.
     */
    private val learnApi = ServiceFactory.create(LearnApi::class.java, ApiConfig.baseUrl)
    private val courseApi = ServiceFactory.create(CourseApi::class.java, ApiConfig.baseUrl)

    /**
     * Last list that loadData produced, kept on the fragment so a new composition can start from
     * it instead of from empty state.
     */
    private var courseList: List<CourseItem> = Collections.emptyList()

    /**
     * Registration happens in the constructor, before onCreateView, so the holder can hand over
     * the NavController and SwipeRefreshLayout before the UI needs them.
     */
    init {
        ListenerRegistry.addListener(object : LearnListener {
            override fun attach(navController: NavController) {
                this@PublicCourseFragment.navController = navController
            }

            override fun bindRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout) {
                this@PublicCourseFragment.refreshLayout = swipeRefreshLayout
            }
        })

    }

    /**
     * Draws one course as a card: a clickable header with cover image, badge and text lines, plus
     * an optional resume row that reopens the last lesson.
     */
    @Composable
    fun CourseCard(
        course: CourseItem,
        launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        context: Context
    ) {
        // Read here during composition because CompositionLocals cannot be read inside the click
        // lambda, which later needs an owner for observe.
        val owner = LocalLifecycleOwner.current
        Card(
            modifier = Modifier
                .padding(vertical = 6.dp)
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(6.dp)) {
                Row(modifier = Modifier.clickable {
                    // Only classStatus 1 or 2 opens the study screen, passing the whole CourseItem
                    // as "courseBody"; any other value, such as 0 or 3, shows a toast and stays on
                    // the list.
                    if (course.classStatus in 1..2) {
                        TheRouter.build("http://zenvetia.com/StudyActivity")
                            .withSerializable("courseBody", course)
                            .navigation()
                    } else {
                        ToastUtil.show("课程已过期，请联系班主任老师处理")
                    }
                }) {
                    Box {
                        // The remote cover is used only for a non-null, non-blank URL; a value
                        // such as "   " falls back to the bundled image.
                        val painter = if (course.coverImg != null && course.coverImg.trim().isNotBlank()) {
                            rememberAsyncImagePainter(course.coverImg)
                        } else {
                            painterResource(id = R.mipmap.learn_public_course)
                        }
                        Image(
                            painter = painter,
                            contentDescription = null, modifier = Modifier.size(117.dp, 78.dp)
                        )
                        // Badge overlaid on the image's bottom-end corner; the padding before
                        // background keeps it off the edge, the padding after background pads the
                        // text inside the colored box.
                        Text(
                            "\u516c\u5f00\u8bfe",
                            modifier = Modifier
                                .padding(bottom = 4.dp, end = 4.dp)
                                .align(Alignment.BottomEnd)
                                .background(
                                    Color(ContextCompat.getColor(context, R.color.FFFF8711)),
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .padding(horizontal = 2.dp),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center
                        )
                    }
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        // Each text line is drawn only when its field is non-empty, so missing
                        // data leaves no blank line.
                        if (!course.name.isNullOrEmpty()) {
                            Text(
                                course.name,
                                color = Color(0xFF333333),
                                fontWeight = FontWeight(700),
                                fontSize = 17.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        if (!course.startTime.isNullOrEmpty()) {
                            // The spacer sits inside the same condition as its text, so absent
                            // fields add no extra gap either.
                            Spacer(modifier = Modifier.padding(top = 3.dp))
                            Text(
                                course.startTime + " 开课",
                                color = Color(0xFF666666),
                                fontSize = 14.sp,
                                fontWeight = FontWeight(400)
                            )
                        }
                        if (!course.categoryName.isNullOrEmpty()) {
                            Spacer(modifier = Modifier.padding(top = 3.dp))
                            Row {
                                // The weight lets the category name take the remaining width and
                                // ellipsize, keeping the status text on the right visible.
                                Text("${course.categoryName ?: ""}", fontSize = 14.sp,
                                    modifier = Modifier.weight(1f),
                                    color = Color(0xFF333333),
                                    fontWeight = FontWeight(400),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1)
                                // Status 1 uses the accent color; every other status, including 2,
                                // is shown in grey.
                                val color = if (course.classStatus == 1) Color(
                                    ContextCompat.getColor(context, R.color.FFFF8711)
                                ) else Color(
                                    0xFF999999
                                )
                                // The parenthesised status text is added only when a description
                                // exists.
                                if (!course.classStatusDesc.isNullOrEmpty()) {
                                    Text(
                                        "（${course.classStatusDesc}）",
                                        color = color,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight(400)
                                    )
                                }
                            }
                        }
                    }
                }
                //展示上次学到的课程
                val showLatestLesson = (course.classStatus in 1..2
                        && !course.latestLessonName.isNullOrEmpty())
                // The row appears only for status 1 or 2 with a non-empty latestLessonName, which
                // also guarantees the later non-null assertion on that name.
                if (showLatestLesson) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        modifier = Modifier
                            .background(Color(0x08FF8711), RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 6.dp)
                            .fillMaxWidth()
                            .clickable {
                                // A null latestLessonId makes the tap do nothing: no overlay and
                                // no request.
                                course.latestLessonId?.let { id ->
                                    if (loadingDialog == null) {
                                        // First tap, or first tap after the observer cleared the
                                        // overlay, creates and shows a new one.
                                        loadingDialog = LoadingOverlay(context)
                                        loadingDialog?.show()
                                    } else {
                                        // A showing overlay means a token request is still
                                        // pending, so extra taps return early instead of starting
                                        // another request.
                                        if (loadingDialog?.isShowing == true) return@clickable
                                        else {
                                            loadingDialog?.show()
                                        }
                                    }
                                    // Each accepted tap starts a new request observed with the
                                    // card's lifecycle owner; any response dismisses and clears
                                    // the overlay, so the next tap builds a fresh one.
                                    courseApi.getPlayToken(id)
                                        .observe(owner, Observer { response ->
                                            loadingDialog?.dismiss()
                                            loadingDialog = null
                                            // Only a successful response with non-null data
                                            // navigates, passing studentH5URL as loadUrl and the
                                            // lesson name as loadTitle; a failure just closes the
                                            // overlay.
                                            if (response.isSuccess()) {
                                                response.data?.let {
                                                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                                                        .withString(
                                                            "loadUrl",
                                                            it.studentH5URL
                                                        )
                                                        .withString("loadTitle", course.latestLessonName)
                                                        .navigation()
                                                }
                                            }
                                        })
                                }


                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "上次学到:",
                            fontSize = 15.sp,
                            color = Color(ContextCompat.getColor(context, R.color.FFFF8711)),
                            fontWeight = FontWeight(400)
                        )
                        // Weight 1 lets the lesson name shrink with an ellipsis so the bordered
                        // action text after it always fits.
                        Text(
                            course.latestLessonName!!,
                            modifier = Modifier.weight(1f),
                            fontSize = 15.sp,
                            color = Color(ContextCompat.getColor(context, R.color.FFFF8711)),
                            fontWeight = FontWeight(400),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            " ▶ 继续学习 ", fontSize = 15.sp, fontWeight = FontWeight(500),
                            color = Color(ContextCompat.getColor(context, R.color.FFFF8711)),
                            modifier = Modifier.border(
                                1.dp,
                                Color(ContextCompat.getColor(context, R.color.FFFF8711)),
                                shape = RoundedCornerShape(
                                    2.dp
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Renders the given list with a LazyListState owned by the caller, so PublicCourseUI can read
     * the scroll position for its refresh check.
     */
    @Composable
    fun PublicCourseListUI(courseList: List<CourseItem>, rememberLazyListState: LazyListState) {

        // Created once per composition of the list and handed to every card.
        val launcher = createOpenBrowserLauncher()

        val context = LocalContext.current

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .wrapContentHeight(align = Alignment.Top),
            state = rememberLazyListState,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Items are identified by position, since no key is supplied.
            items(courseList) { course ->
                CourseCard(course, launcher, context)
            }
        }
    }

    /**
     * 从 Compose UI 中统一管理的 Activity Launcher
     */
    @Composable
    fun createOpenBrowserLauncher(): ManagedActivityResultLauncher<Intent, ActivityResult> =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            // 不用额外处理，如果需要处理则加逻辑
        }

    /**
     * Requests the list with CourseListRequestBody(1) and observes it with viewLifecycleOwner, so
     * it needs an existing view. Failure and null or empty data all yield an empty list, which
     * makes PublicCourseUI show the empty view; a null listState updates only the field.
     */
    fun loadData(listState: MutableState<List<CourseItem>>?) {
        learnApi.getCourseList(CourseListRequestBody(1))
            .observe(viewLifecycleOwner, Observer { response ->
                courseList = if (response.isSuccess()) {
                    // Null data is replaced by an empty list, so courseList never holds null.
                    if (response.data.isNullOrEmpty()) Collections.emptyList() else response.data
                } else {
                    Collections.emptyList()
                }
                // Writing the state triggers recomposition of PublicCourseUI with the new list.
                listState?.value = courseList
                // The refresh spinner is stopped on success and failure alike.
                refreshLayout.isRefreshing = false
            })
    }


    @Composable
    fun PublicCourseUI() {
        // Seeded from the last loaded list, so a recreated composition shows old data until the
        // new response arrives.
        val listState = remember { mutableStateOf(courseList) }
        //准备数据
        LaunchedEffect(Unit) { loadData(listState) }

        // Hoisted here so the refresh layout's scroll callback and the LazyColumn share one scroll
        // position.
        val state = rememberLazyListState()
        // Reports the child as able to scroll up whenever the first visible item is not index 0,
        // so the pull gesture refreshes only at the top; with item 3 first visible it returns true
        // and the list scrolls instead.
        refreshLayout.setOnChildScrollUpCallback { _, _ ->
            state.firstVisibleItemIndex != 0
        }
        //设置滚动距离触发刷新
        refreshLayout.setDistanceToTriggerSync(300)
        // Pull-to-refresh reuses the same state, so the new result replaces the displayed list.
        refreshLayout.setOnRefreshListener {
            loadData(listState)
        }
        // The empty view gets the navController delivered through the registry.
        if (listState.value.isEmpty()) {
            PublicEmptyCourseUI(navController = navController)
        } else {
            PublicCourseListUI(listState.value, state)
        }
    }


    /**
     * Creates the loading overlay up front when a context is available and returns a ComposeView
     * hosting PublicCourseUI.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // With no context the field stays null and the resume-row click creates the overlay on its
        // first use.
        loadingDialog = context?.let { LoadingOverlay(it) }
        return ComposeView(inflater.context).apply {
            setContent {
                PublicCourseUI()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // An overlay still waiting for a token answer closes with the page.
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
