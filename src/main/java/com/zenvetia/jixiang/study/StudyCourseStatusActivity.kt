/*
 * Shows a countdown screen for a lesson that has not started and leaves it once the lesson can be
 * played. On create it binds the time views, wires the subscribe button and, if the lesson carries
 * `countdownSeconds`, starts a countdown. On each resume it asks the server for the lesson status,
 * then restarts the countdown from the server's time gap, opens the video page, or requests a play
 * token. A countdown that runs to its end also requests a play token, and a successful token opens
 * a web page with the returned URL and closes this screen.
 */
package com.zenvetia.jixiang.study

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.study.body.LessonIdRequestBody
import com.zenvetia.jixiang.study.body.SubscribeCourseBody
import com.zenvetia.jixiang.study.response.TodayLesson
import com.therouter.TheRouter

import toast.ToastUtil
import common.ApiConfig
import common.LogUtils
import network.ServiceFactory
import api.CourseApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

import kotlin.coroutines.coroutineContext

class StudyCourseStatusActivity : BaseTitleActivity() {

    lateinit var tv_hh: TextView
    lateinit var tv_mm: TextView
    lateinit var tv_ss: TextView

    @JvmField
    var courseTitle: String = ""
    @JvmField
    var todayLesson: TodayLesson? = null
    @JvmField
    var courseStatus: Int? = null
    /**
     * Holds the single running countdown. Each new start cancels the previous job first, and
     * `onDestroy` cancels the current one.
     */
    private var countDownJob: Job? = null

    private val courseApi =
        ServiceFactory.create(CourseApi::class.java, ApiConfig.baseUrl)

    override fun getLayoutId(): Int {
        return R.layout.activity_course_not_started
    }

    override fun getTitleText(): String {
        return courseTitle
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tv_subscribe = findViewById<TextView>(R.id.tv_subscribe)
        tv_hh = findViewById(R.id.tv_hh)
        tv_mm = findViewById(R.id.tv_mm)
        tv_ss = findViewById(R.id.tv_ss)


        tv_subscribe.setOnClickListener {
            // On success the button is greyed out and made unclickable, so it cannot subscribe
            // twice. A failed answer leaves the button unchanged.
            courseApi.subscribeCourse(SubscribeCourseBody(1)).observe(this) {
                if (it.isSuccess) {
                    ToastUtil.show("订阅成功")
                    tv_subscribe.setBackgroundResource(R.drawable.study_my_course_class_unsubscribe_bg)
                    tv_subscribe.setTextColor(Color.parseColor("#CCCCCC"))
                    tv_subscribe.text = "已订阅"
                    tv_subscribe.isClickable = false
                }
            }
        }

        LogUtils.debug("dev", "anyObject:${todayLesson}")

        // A countdown starts here only when both `todayLesson` and `countdownSeconds` are
        // non-null. The status check in `onResume` may replace it.
        todayLesson?.let {
            it.countdownSeconds?.let { seconds ->
                startCountDown(
                    seconds
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling gives `onCompletion` a non-null cause, so no play page opens after the screen
        // is gone.
        countDownJob?.cancel()
        countDownJob = null
    }


    //倒计时
    private fun startCountDown(
        seconds: Long,
        onStarted: (() -> Unit)? = null,//开始回调
        onChangeListener: (() -> Unit)? = null,
        scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    ): Job {
        // Cancelling first keeps a second flow from writing to the same views.
        countDownJob?.cancel()
        countDownJob = null
        // Emits `seconds` down to 0 inclusive, waiting one second after each value. For example, 3
        // emits 3, 2, 1, 0, and completion comes about a second after 0.
        val newJob = flow {
            for (remainingTime in seconds downTo 0) {
                coroutineContext.ensureActive()
                emit(remainingTime)
                delay(1000)
            }
        }.flowOn(Dispatchers.IO)
            .onStart {
                onStarted?.invoke()
            }.onCompletion { cause ->
                if (cause == null) {
                    //倒计时正常结束才跳转播放
                    todayLesson?.let {
                        // This is reached only when every value was emitted. Cancellation or an
                        // error leaves a non-null cause.
                        jumpPlayToken(it.id.toString(), it.liveId, it.tenantId)
                    }
                }
            }
            .onEach { remainingTime ->
                coroutineContext.ensureActive()
                // At zero the display reads 00:00:00.
                if (remainingTime == 0L) {
                    tv_hh.text = "00"
                    tv_mm.text = "00"
                    tv_ss.text = "00"
                } else {
                    // Splits the seconds into hours, minutes and seconds. For example, 3661 gives
                    // 1, 1 and 1.
                    var hour = (remainingTime / 3600).toInt()
                    var minute = (remainingTime / 60 % 60).toInt()
                    var second = (remainingTime % 60).toInt()

                    // The display shows one second less than the emitted value, borrowing across
                    // units. For example, 3600 gives 1:0:0, which becomes 00:59:59, and an emitted
                    // 1 already shows 00:00:00.
                    second -= 1
                    if (second < 0) {
                        second = 59
                        minute -= 1
                        if (minute < 0) {
                            minute = 59
                            hour -= 1
                        }
                    }

                    // Pads values under 10 to two digits. Hours of 100 or more print with all
                    // their digits.
                    val hours =
                        if (hour < 10) {
                            "0$hour"
                        } else {
                            hour.toString()
                        }

                    val minutes =
                        if (minute < 10) {
                            "0$minute"
                        } else {
                            minute.toString()
                        }

                    val seconds =
                        if (second < 10) {
                            "0$second"
                        } else {
                            second.toString()
                        }


                    tv_hh.text = hours
                    tv_mm.text = minutes
                    tv_ss.text = seconds
                }
            }
            .launchIn(scope)
        // The job is stored so that the next start or `onDestroy` can cancel it. The default scope
        // is not tied to the activity's lifecycle.
        countDownJob = newJob
        return newJob
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen resyncs with the server. A failed
        // answer or null data changes nothing.
        todayLesson?.let { lesson ->
            courseApi.lessonStatus(LessonIdRequestBody(lesson.id)).observe(this) {res ->
                res.data?.let {
                    if (res.isSuccess) {
                        when(it.roomStatus) {
                            1 -> { //未直播
                                // Uses the server's clock rather than the device's. For example,
                                // start 1000065500 ms and server 1000000999 ms give 1000065 −
                                // 1000000 = 65 seconds.
                                var diffSecond = it.startTimeValue / 1000 - it.serverTime / 1000
                                if (diffSecond >= 1) {
                                    startCountDown(diffSecond)
                                } else {
                                    //开始时间已到，直接跳转
                                    jumpPlayToken(lesson.id.toString(), lesson.liveId, lesson.tenantId)
                                }
                            }
                            4 -> { //已结束
                                // Status 4 opens the video route and closes this screen.
                                TheRouter.build("http://zenvetia.com/studyVideoGeneration").navigation(this)
                                finish()
                            }
                            else -> {
                                // Any other status goes straight to the play token.
                                jumpPlayToken(lesson.id.toString(), lesson.liveId, lesson.tenantId)
                            }
                        }
                    }
                }
            }
        }
    }

    //获取播放token
    private fun jumpPlayToken(lessonId: String, liveId: String, tenantId: Long) {
        // If the loading dialog is already showing, a token request is in flight. A second call,
        // for example from the countdown end and `onResume` together, returns here.
        val dialog = stateView
        if (dialog != null && dialog.isShowing) {
            return
        }
        // The dialog is not shown on a finishing activity.
        if (!this.isFinishing) stateView?.show()
        courseApi.getPlayToken(lessonId).observe(this) {
            // Any answer ends the request, so a failed one can be tried again.
            stateView?.dismiss()
            // Only a success with non-null data navigates. Otherwise the user stays on this
            // screen.
            if (it.isSuccess) {
                it.data?.let { data ->
                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                        .withString(
                            "loadUrl", data.studentH5URL
                        )
                        .withString(
                            "loadTitle", courseTitle
                        ).navigation(this)
                    // Finishing means Back does not return to the countdown.
                    finish()
                }
            }
        }
    }
}
