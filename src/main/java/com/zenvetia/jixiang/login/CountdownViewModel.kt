/*
 * Runs a 60-second countdown and publishes its progress as LiveData. A timer posts a Counting
 * state with a seconds label on each one-second tick, and a Ready state when it ends. Observers
 * read state, and the timer is cancelled when the view model is cleared.
 */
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
        ServiceFactory.create(UserRepository::class.java, ApiConfig.baseUrl)
    val apiService = ServiceFactory.create(
        ApiService::class.java, ApiConfig.baseUrl
    )
    /**
     * Created on the first startCountdown call and reused afterwards, so only one timer exists per
     * view model.
     */
    private var countDownTimer: CountDownTimer? = null
    private val countdownMillis = 60000L // 60 seconds

    val state: LiveData<CountdownState> get() = stateData

    fun startCountdown() {
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(countdownMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounds up, so the label never reads 0. For example, 60,000 and 59,400 ms left
                    // give "60秒", and 400 ms gives "1秒".
                    val secondsRemaining = (millisUntilFinished + 999) / 1000
                    stateData.postValue(CountdownState.Counting("${secondsRemaining}秒"))
                }

                override fun onFinish() {
                    stateData.postValue(CountdownState.Ready)
                }
            }.start()
        } else {
            // A repeat call restarts the same timer from the full 60 seconds instead of creating a
            // second one.
            countDownTimer?.cancel()
            countDownTimer?.start()
        }
    }

    override fun onCleared() {
        countDownTimer?.cancel()
    }
}
