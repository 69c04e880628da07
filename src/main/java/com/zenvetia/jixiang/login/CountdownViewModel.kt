package com.zenvetia.jixiang.login

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiService
import common.ApiConfig
import network.ServiceFactory
import repository.UserRepository

class CountdownViewModel : ViewModel() {
    private val stateData = MutableLiveData<CountdownState>()
    val userRepository =
        ServiceFactory.createService(UserRepository::class.java, ApiConfig.getBaseUrl())
    val codeRepository = ServiceFactory.createService(
        ApiService::class.java, ApiConfig.getBaseUrl()
    )
    private var countDownTimer: CountDownTimer? = null
    private val countdownMillis = 60000L // 60 seconds

    val state: LiveData<CountdownState> get() = stateData

    fun startCountdown() {
        // The first call creates and starts the timer. Later calls cancel it and restart from the
        // full 60 seconds.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(countdownMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Adding 1 rounds up, so the label never reads 0. For example, 59,400 ms left
                    // gives 59 + 1 = "60秒", and 400 ms gives "1秒".
                    val secondsRemaining = (millisUntilFinished / 1000) % 60 + 1
                    // postValue delivers on the main thread. If several values arrive before it
                    // runs, observers see only the latest.
                    stateData.postValue(CountdownState.Tick("$secondsRemaining秒"))
                }

                override fun onFinish() {
                    stateData.postValue(CountdownState.Finished)
                }
            }.start()
        } else {
            countDownTimer?.cancel()
            countDownTimer?.start()
        }
    }

}
