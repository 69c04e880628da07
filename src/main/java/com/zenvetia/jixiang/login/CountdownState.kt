package com.zenvetia.jixiang.login

/** The SMS code button: counting down with its text, or ready to send again. */
sealed class CountdownState {
    data class Counting(val text: String) : CountdownState()

    object Ready : CountdownState()
}
