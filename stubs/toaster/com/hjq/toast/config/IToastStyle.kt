// Stand-in for the Toaster library's style interface (no registry here serves the library).
package com.hjq.toast.config

import android.content.Context
import android.view.Gravity
import android.view.View

/** Makes a toast's view and places it. */
interface IToastStyle<V : View> {
    fun createView(context: Context): V
    fun getGravity(): Int = Gravity.CENTER
    fun getXOffset(): Int = 0
    fun getYOffset(): Int = 0
}
