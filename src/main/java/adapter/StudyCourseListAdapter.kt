/*
 * Binds one lesson row per AllCourseResponse: its sequence, its name, its start time formatted by
 * DateFormatter, and a state label picked from roomStatus. The download row shows only for state
 * 3, and the homework button only for a non-null, nonzero questionnaireId. Both views are
 * registered as child-click views, so taps on them go to the adapter's child-click listener.
 */
package adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.study.response.AllCourseResponse
import util.DateFormatter

/**
 * The lessons of a course: number, name, start day and state; a replay (state 3) can be
 * downloaded, a lesson with a questionnaire shows its homework button.
 */
class StudyCourseListAdapter(courseType: Int) :
    BaseQuickAdapter<AllCourseResponse, BaseViewHolder>(R.layout.item_study_course_list) {

    init {
        // Only ids registered here report taps to the child-click listener; a view left out of
        // this list would not.
        addChildClickViewIds(R.id.ll_download, R.id.tv_homework)
    }

    override fun convert(holder: BaseViewHolder, item: AllCourseResponse) {
        holder.setText(R.id.tv_course_sequence, item.courseSequence)
            .setText(R.id.tv_lesson_name, item.lessonName)
            .setText(R.id.tv_lesson_time, DateFormatter.format(item.startTimeValue))
            .setText(R.id.tv_lesson_state, when (item.roomStatus) {
                // roomStatus 1 to 4 map to not started, live, replay and replay being generated;
                // any other value leaves the label empty.
                1 -> "未开始"
                2 -> "直播中"
                3 -> "回放"
                4 -> "回放生成中"
                else -> ""
            })
            .setGone(R.id.ll_download, item.roomStatus != 3)
            .setGone(R.id.tv_homework, item.questionnaireId == null || item.questionnaireId == 0)
        // A finished download shows the downloaded label in blue with the downloaded icon;
        // otherwise the row shows the download label and icon in gray.
        holder.setText(R.id.tv_download, if (item.downloadDone) "已下载" else "下载")
            .setTextColor(R.id.tv_download, Color.parseColor(if (item.downloadDone) "#5F78FC" else "#999999"))
        holder.getView<android.widget.ImageView>(R.id.iv_download).setBackgroundResource(
            if (item.downloadDone) R.mipmap.study_item_course_list_downloaded else R.mipmap.study_item_course_list_download
        )
    }
}
