/*
 * Renders the catalogue in Compose from one list of categories. The remembered selected index
 * drives both the tab highlight and which category's courses the lazy list shows. A tapped row
 * starts CourseActivity with that course's extras. Swapping categories just changes the index;
 * nothing is reloaded here.
 */
package com.zenvetia.jixiang.course

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zenvetia.jixiang.course.api.CourseListResponseBody

/**
 * The catalogue: one tab per category over that category's courses. A course opens its detail
 * page with its id and learner count.
 */
@Composable
fun CourseList(courseListResponseBody: List<CourseListResponseBody>) {
    val context = LocalContext.current
    // Starts on the first category; remember keeps the index across recompositions but not across
    // a configuration change.
    var selected by remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // With no categories the tab row is left out and the list below shows no rows.
        if (courseListResponseBody.isNotEmpty()) {
            ScrollableTabRow(selectedTabIndex = selected) {
                courseListResponseBody.forEachIndexed { index, category ->
                    Tab(selected = index == selected, onClick = { selected = index }, text = { Text(category.courseCategoryName) })
                }
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // getOrNull guards a remembered index past the end of a newer, shorter list: selected
            // 3 with two categories gives an empty list instead of a crash.
            items(courseListResponseBody.getOrNull(selected)?.courseItems.orEmpty()) { course ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable {
                    // learnNum can be null here, so the "learn_num" extra may hold null and the
                    // receiving screen has to cope with that.
                    context.startActivity(
                        Intent(context, CourseActivity::class.java)
                            .putExtra("course_id", course.courseId)
                            .putExtra("learn_num", course.learnNum)
                    )
                }) {
                    // Coil loads the cover asynchronously; the light blue background shows until
                    // the image draws, and Crop fills the fixed 120×72 dp box without distortion.
                    AsyncImage(
                        model = course.coverImageUrl,
                        contentDescription = null,
                        modifier = Modifier.size(width = 120.dp, height = 72.dp).background(Color(0xFFE8F1FD)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(text = course.courseName, color = Color(0xFF333333), fontSize = 16.sp)
                        // A missing learner count is shown as zero: a null learnNum prints "0人学习".
                        Text(text = "${course.learnNum ?: 0}人学习", color = Color(0xFF999999), fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
