/*
 * App-wide set of LearnListener objects; adding one twice keeps a single entry.
 */
package com.zenvetia.jixiang.learn

import pager.LearnListener

object ListenerRegistry {
    private val listeners = mutableSetOf<LearnListener>()
    fun addListener(listener: LearnListener) {
        listeners.add(listener)
    }
    fun getListeners() = listeners
}
