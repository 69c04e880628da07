/*
 * Shows course categories in a Compose view hosted by a fragment. onCreate reads two optional
 * string arguments. onCreateView builds sample CourseItem and CourseListResponseBody values,
 * creates the course service and returns a ComposeView. Inside that view, a remembered state
 * starts as null, and a one-time effect requests the category list and observes it against the
 * view lifecycle. A successful response fills the state, which recomposes the view to draw
 * CourseList; until then, or after a failed response, the view draws nothing.
 */
package com.zenvetia.jixiang.course

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.zenvetia.jixiang.course.api.CourseItem
import com.zenvetia.jixiang.course.api.CourseListResponseBody
import common.ApiConfig
import network.ServiceFactory
import observer.ObserverAdapter
import repository.CourseRepository

class CourseListFragment : Fragment() {
    /**
     * Both are filled from the "param1" and "param2" argument keys in onCreate, and they stay null
     * when the fragment has no arguments or a key is missing.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {



        // The sample items have the same type, cover, name and id and differ only in
        // finishTimeStamp; item1 and item3 both use "0".
        val item1 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "0"
        )

        val item11 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "8888"
        )

        val item21 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "7777"
        )

        val item31 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "6666"
        )

        val item41 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "5555"
        )

        val item51 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "4444"
        )

        val item2 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "1111"
        )

        val item3 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "0"
        )

        val item32 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "3333"
        )
        val item4 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "4444"
        )

        val item5 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "5555"
        )

        val item6 = CourseItem(
            courseType = "0",
            coverImageUrl = "imageurl",
            courseName = "老学员限时营养课程",
            courseId = "1234",
            startTimeStamp = "0",
            finishTimeStamp = "6666"
        )

        // courseItems holds finish stamps "0", "8888", "7777", "6666", "5555", "4444" in that
        // order, and courseItemsList holds "1111", "0", "3333", "4444", "5555", "6666".
        val courseItems = listOf(item1, item11, item21, item31, item41, item51)
        val courseItemsList = listOf(item2, item3, item32, item4, item5, item6)

        // Four categories with ids 1 to 4. Ids 1 and 3 reuse courseItems and ids 2 and 4 reuse
        // courseItemsList, so the same item objects appear under two categories.
        val courseListResponseBody = listOf(
            CourseListResponseBody(
                isSubscribed = false,
                courseCategoryId = 1,
                courseCategoryName = "推荐",
                courseItems = courseItems

            ),
            CourseListResponseBody(
                isSubscribed = false,
                courseCategoryId = 2,
                courseCategoryName = "书法",
                courseItems = courseItemsList
            ),
            CourseListResponseBody(
                isSubscribed = false,
                courseCategoryId = 3,
                courseCategoryName = "国画",
                courseItems = courseItems
            ),
            CourseListResponseBody(
                isSubscribed = false,
                courseCategoryId = 4,
                courseCategoryName = "古筝",
                courseItems = courseItemsList
            )
        )


        // A new service instance is made each time the view is created, and the effect below
        // captures it.
        val courseRepository = ServiceFactory.create(CourseRepository::class.java, ApiConfig.baseUrl)

        // requireContext throws if the fragment is not attached, so the view can only be built
        // while the fragment has a context.
        return ComposeView(requireContext()).apply {
            setContent {
                // 用于保存数据的状态
                val courseList = remember { mutableStateOf<List<CourseListResponseBody>?>(null) }


                // Keyed on Unit, the effect starts once when the content enters composition, and
                // recomposition does not restart it. Observing with viewLifecycleOwner removes the
                // observer when the fragment's view is destroyed, so a recreated view registers
                // its own observer.
                LaunchedEffect(Unit) {
                    // 调用方法等待网络响应
                    val liveData = courseRepository.getCourseList()
                    liveData.observe(
                        viewLifecycleOwner,
                        ObserverAdapter<List<CourseListResponseBody>> { response ->
                            if (response.isSuccess) {
                                // Writing the state schedules a recomposition, which reaches the
                                // let block below and draws the list. A response that is not
                                // successful keeps the previous value, so on first load the screen
                                // stays empty.
                                courseList.value = response.data!!
                                // 打印课程列表数据
                                Log.d(
                                    "CourseListFragment",
                                    "courseListResponseBody = ${courseList.value}"
                                )
                            }
                        })
                }

                // 当数据加载完成后，显示数据
                courseList.value?.let {
                    // This is drawn only once the state holds a list, and an empty list is still
                    // passed on.
                    CourseList(courseListResponseBody = it)
                }
            }
        }
    }

    companion object

}
