/*
 * Shows today's lessons in a list, using one of four row layouts chosen by each item's type.
 * Not-started rows (type 1) run a once-per-second countdown coroutine, kept in countdownJobs under
 * the lesson id. The countdown writes the remaining time into the row's TextView and saves it back
 * into the item. When the countdown ends it sets roomStatus to 2 and rebinds the whole list.
 */
package com.zenvetia.jixiang.study

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.study.response.TodayLesson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import util.DateFormatter

class StudyTodayCourseAdapter : BaseMultiItemQuickAdapter<TodayLesson, BaseViewHolder>() {

    /** The running countdown of each lesson, replaced when its row is bound again. */
    private val countdownJobs = HashMap<Long, Job>()


    init {
        // Type 0 has no branch in convert, so empty rows only inflate item_empty_view.
        addItemType(1, R.layout.item_study_today_course_status_not_started)
        addItemType(2, R.layout.item_study_today_course_status_on_going)
        addItemType(3, R.layout.item_study_today_course_status_has_ended)
        addItemType(0, R.layout.item_empty_view)
    }

    fun bindTitle(holder: BaseViewHolder, item: TodayLesson) {
        holder.apply {
            // The countdown job writes to this holder's TextView until the row is bound again, so
            // the holder must not be reused for another row.
            setIsRecyclable(false)
            setText(R.id.tv_course_title, item.lessonName)
        }
    }

    fun bindNotStartedStatus(holder: BaseViewHolder, item: TodayLesson) {

        holder.apply {
            setText(R.id.tv_start_time, DateFormatter.formatStartTime(item.startTimeValue))
            //服务器时间和本地时间误差处理
            countdownJobs.remove(item.id)?.cancel()
            // Uses the seconds saved by an earlier countdown if there are any; otherwise it takes
            // start minus server time in whole seconds, e.g. 1,700,000,060,000 ms and
            // 1,700,000,000,000 ms give 60.
            countdownJobs[item.id] = countDownCoroutines(
                item.countdownSeconds ?: ((item.startTimeValue / 1000) - (item.serverTime / 1000)),
                getView(R.id.tv_end_time),
                item,
                adapterPosition
            )
        }
    }

    fun bindOnGoingStatus(holder: BaseViewHolder, item: TodayLesson) {
        holder.apply {
            Glide.with(context)
                .asGif()
                .load(R.drawable.study_item_today_course_on_going_ic)
                .into(getView<ImageView>(R.id.iv_on_going_ic))
        }

    }

    fun bindEndedStatus(holder: BaseViewHolder, item: TodayLesson) {
        holder.apply {

        }
    }

    override fun convert(holder: BaseViewHolder, item: TodayLesson) {
        // Any other type, including 0, gets no binding.
        when (item.itemType) {
            1 -> {
                bindTitle(holder, item)
                bindNotStartedStatus(holder, item)
            }

            2 -> {
                bindTitle(holder, item)
                bindOnGoingStatus(holder, item)
            }

            3 -> {
                bindTitle(holder, item)
                bindEndedStatus(holder, item)
            }
        }
    }

    /**
     * Returns the launched job so the caller can cancel it. A cancelled job ends with a non-null
     * cause, so it leaves roomStatus unchanged and does not refresh the list. A negative start
     * emits nothing and goes straight to the completion refresh.
     */
    fun countDownCoroutines(
        start: Long,
        binding: TextView,
        data: TodayLesson,
        adapterPosition: Int,
        onSuccess: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null,
        scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    ): Job {
        return flow<Long> {
            var start = start
            // The count includes 0, so a start of 3 emits 3, 2, 1, 0 and completes about four
            // seconds later.
            while (start >= 0) {
                emit(start)
                delay(1000L)
                start--
            }
        }.flowOn(Dispatchers.Main)
            .onStart {
                // Runs before the first value is emitted.
                onSuccess?.invoke()
            }
            .onCompletion { cause ->
                if (cause != null) return@onCompletion
                //倒计时结束,更新直播间状态并刷新列表
                data.roomStatus = 2
                // Rebinds every row once the countdown ends.
                notifyDataSetChanged()
            }
            .onEach {
                binding.text = DateFormatter.formatCountdown(it)
                // The saved value lets a rebind resume from here, because serverTime in the item
                // does not advance.
                data.countdownSeconds = it
            }.launchIn(scope)
    }
}
