/*
 * Loads the user's courses with request type 2 and shows them as cards, or an empty state whose
 * button navigates to the course destination. The hosting learn screen hands over its
 * NavController and SwipeRefreshLayout through the listener registered at construction. Until that
 * handoff, navigation and stopping the spinner do nothing. Each load replaces the list state and
 * stops the spinner. On every resume the shared refresh layout is pointed at this page's loader.
 */
package com.zenvetia.jixiang.learn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravanix.zbsh.R
import com.therouter.TheRouter
import com.zenvetia.jixiang.learn.api.CourseItem
import com.zenvetia.jixiang.learn.api.CourseListRequestBody
import common.ApiConfig
import network.ServiceFactory
import pager.LearnListener
import api.LearnApi
import toast.ToastUtil

/**
 * The learn tab's second page: the formal courses the user bought, with pull-to-refresh. A course
 * opens the study screen while its class is open; with none, "去选课" leads to the course tab.
 */
class PurchaseCourseFragment : Fragment() {
    private var navController: NavController? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private val learnApi = ServiceFactory.create(LearnApi::class.java, ApiConfig.baseUrl)

    /**
     * Registering at construction, before any view exists, lets the host pass its NavController
     * and refresh layout whenever it is ready.
     */
    init {
        ListenerRegistry.addListener(object : LearnListener {
            override fun attach(navController: NavController) {
                this@PurchaseCourseFragment.navController = navController
            }

            override fun bindRefreshLayout(layout: SwipeRefreshLayout) {
                refreshLayout = layout
            }
        })
    }

    private fun loadData(listState: MutableState<List<CourseItem>>) {
        // Observed with viewLifecycleOwner, so a result arriving after the view is gone is not
        // delivered; a failed response or null data both become an empty list, which replaces any
        // rows shown before.
        learnApi.getCourseList(CourseListRequestBody(2)).observe(viewLifecycleOwner) { response ->
            listState.value = if (response.isSuccess) response.data.orEmpty() else emptyList()
            // Stops the spinner on success and failure alike; it does nothing while the host has
            // not bound a layout.
            refreshLayout?.isRefreshing = false
        }
    }

    @Composable
    private fun PurchaseCourseUI() {
        // The list starts empty, so the empty state shows until the first response arrives.
        val listState = remember { mutableStateOf<List<CourseItem>>(emptyList()) }
        // Keyed on Unit, so the first load runs once when the UI enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) { loadData(listState) }
        // Both pages share LearnFragment's refresh layout: the shown page takes it back.
        LifecycleResumeEffect(Unit) {
            // refreshLayout is read at resume time; if the host has not bound it yet, pulling does
            // not reload this page until a later resume.
            refreshLayout?.setOnRefreshListener { loadData(listState) }
            // Nothing is undone on pause: the refresh listener stays until another page sets its
            // own.
            onPauseOrDispose { }
        }
        // An empty list covers not loaded yet, a failed load and no courses at all; all three show
        // the same empty state.
        if (listState.value.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "暂无正式课", color = Color(0xFF999999), fontSize = 14.sp)
                // The tap does nothing until the host has attached its NavController; the label
                // comes from purchaseCourseLambda.
                Button(
                    modifier = Modifier.padding(top = 24.dp),
                    onClick = { navController?.navigate(R.id.navigation_course) },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF8711)),
                    content = purchaseCourseLambda
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) {
                items(listState.value) { course -> PurchaseCourseCard(course) }
            }
        }
    }

    @Composable
    private fun PurchaseCourseCard(course: CourseItem) {
        Card(
            modifier = Modifier.padding(vertical = 6.dp).fillMaxWidth().clickable {
                // Only class statuses 1 and 2 open the study screen; for example, status 3 shows
                // the expiry toast instead.
                if (course.classStatus in 1..2) {
                    // The whole CourseItem travels as a Serializable extra under "courseBody".
                    TheRouter.build("http://zenvetia.com/StudyActivity").withSerializable("courseBody", course).navigation()
                } else {
                    ToastUtil.show("课程已过期，请联系班主任老师处理")
                }
            },
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(text = course.name.orEmpty(), color = Color(0xFF333333), fontSize = 16.sp)
                // A missing class name or status text prints as empty; if both are null the line
                // is just "（）".
                Text(text = "${course.className.orEmpty()}（${course.classStatusDesc.orEmpty()}）", color = Color(0xFF999999), fontSize = 12.sp)
            }
        }
    }

    /**
     * A new ComposeView is built on each onCreateView, and loading starts from the composition,
     * not from a fragment lifecycle callback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply { setContent { PurchaseCourseUI() } }
}
