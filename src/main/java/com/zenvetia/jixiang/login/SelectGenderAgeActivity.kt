/*
 * Collects the user's gender and birth date, submits them, and caches the refreshed user profile
 * before opening the main screen. The gender tiles and a date picker fill in gender and birthDay,
 * and updateNextButton recomputes the confirm button's look after every change. The confirm click
 * re-checks the same two conditions and posts the base info through the user repository. On
 * success it sets the sexFlag and birthDayFlag store flags, fetches user info and navigates. The
 * skip link goes to the main screen without submitting anything.
 */
package com.zenvetia.jixiang.login

import android.os.Bundle
import android.util.Log
import android.view.View
import api.ApiService
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.login.request.AddBaseInfoRequestBody
import com.therouter.TheRouter
import common.ApiConfig
import common.KeyValueStore
import ui.binding.SelectGenderAgeBinding
import dialog.TimePickerDialog
import network.ServiceFactory
import repository.UserRepository
import toast.ToastUtil
import java.text.SimpleDateFormat
import java.util.Calendar

class SelectGenderAgeActivity : BaseActivity() {
    private lateinit var binding: SelectGenderAgeBinding
    private val tag = SelectGenderAgeActivity::class.simpleName
    private val userRepository =
        ServiceFactory.create(UserRepository::class.java, ApiConfig.baseUrl)

    private val apiService = ServiceFactory.create(
        ApiService::class.java, ApiConfig.baseUrl
    )

    /**
     * 0 means no choice yet; the male tile sets 1 and the female tile sets 2, and only 1 or 2
     * count as chosen.
     */
    private var gender = 0
    /**
     * Stays null until a date is picked, then holds a yyyy-MM-dd HH:mm:ss string.
     */
    private var birthDay: String? = null

    /**
     * Only changes the button's background; the click handler does its own checks, so a greyed-out
     * button still receives clicks but does nothing.
     */
    private fun updateNextButton() {
        if (gender == 1 || gender == 2) {
            if (birthDay == null) {
                binding.openAppButton.setBackgroundResource(R.drawable.button_not_clickable_bg)
            } else {
                binding.openAppButton.setBackgroundResource(R.drawable.button_clickable_bg)
            }
        } else {
            binding.openAppButton.setBackgroundResource(R.drawable.button_not_clickable_bg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectGenderAgeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Finishing after navigating removes this screen from the back stack, so pressing back
        // from the main screen does not return here.
        binding.skipText.setOnClickListener {
            TheRouter.build("http://zenvetia.com/jixiang/main").navigation(this@SelectGenderAgeActivity)
            finish()
        }

        //男生
        binding.genderMaleLayout.setOnClickListener {
            gender = 1
            binding.genderMaleLayout.setBackgroundResource(R.drawable.gender_male_selected_bg)
            binding.genderMaleCheckedIcon.visibility = View.VISIBLE
            binding.genderFemaleLayout.setBackgroundResource(R.drawable.gender_female_bg)
            binding.genderFemaleCheckedIcon.visibility = View.INVISIBLE
            updateNextButton()
        }

        // 女生
        binding.genderFemaleLayout.setOnClickListener {
            gender = 2
            binding.genderFemaleLayout.setBackgroundResource(R.drawable.gender_female_selected_bg)
            binding.genderFemaleCheckedIcon.visibility = View.VISIBLE
            binding.genderMaleLayout.setBackgroundResource(R.drawable.gender_male_bg)
            binding.genderMaleCheckedIcon.visibility = View.INVISIBLE
            updateNextButton()
        }

        // 选择年龄
        binding.selectAgeLayout.setOnClickListener {
            val timePicker = TimePickerDialog(
                this@SelectGenderAgeActivity, "请选择出生日期",
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(year: Int, month: Int, day: Int) {
                        Log.i("timePickerCustom", "$year------$month--------$day")
                        binding.selectAgeTitle.text = StringBuilder().append(year.toString()).append(" 年")
                            .append(month).append(" 月")
                            .append(day).append(" 日").toString()
                        val calendar = Calendar.getInstance()

                        calendar.set(Calendar.YEAR, year)
                        // The picker's month is treated as 1-based, since the label shows it
                        // unchanged, while Calendar.MONTH is 0-based; for example, 1990, 3, 15
                        // sets MONTH to 2 and formats as 1990-03-15.
                        calendar.set(Calendar.MONTH, month - 1)
                        calendar.set(Calendar.DAY_OF_MONTH, day)

                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // Only the date fields were set, so the hour, minute and second in the
                        // string come from the current clock read by getInstance.
                        birthDay = dateFormat.format(calendar.time)

                        Log.i("timePickerCustom", "birthDay: " + birthDay)
                        updateNextButton()
                    }
                }
            )
            timePicker.show()
        }

        binding.openAppButton.setOnClickListener {
            if (gender == 1 || gender == 2) {
                if (birthDay != null) {
                    val baseInfoLiveData =
                        userRepository.addBaseInfo(AddBaseInfoRequestBody(gender, birthDay!!))
                    baseInfoLiveData.observe(this@SelectGenderAgeActivity) {
                        it.msg?.let { msg -> Log.d(tag, msg) }
                        // A failed submit only logs the message; the screen stays open and the
                        // user can press the button again.
                        if (it.isSuccess) {
                            KeyValueStore.store().encode("sexFlag", true)
                            KeyValueStore.store().encode("birthDayFlag", true)
                            // The profile fetch is nested in the success branch, so it runs only
                            // after the base info has been accepted.
                            val userInfo = apiService.fetchUserInfo()
                            userInfo.observe(this@SelectGenderAgeActivity) { result ->
                                if (result.isSuccess) {
                                    if (result.data == null) {
                                        ToastUtil.show("获取用户信息异常")
                                    } else {
                                        /**
                                         * 用户信息放入缓存中
                                         */
                                        KeyValueStore.store().encode("user_info", result.data)
                                    }
                                }
                                // Navigation happens whether or not the profile fetch succeeded;
                                // only a successful result with non-null data is written to the
                                // user_info key.
                                TheRouter.build("http://zenvetia.com/jixiang/main").navigation(this@SelectGenderAgeActivity)
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }
}
