// Small working replacement of the Toaster library (com.hjq.toast; no registry here serves it): shows
// a text, or a styled view whose android:id/message (if any) takes the text, as an Android toast.
package com.hjq.toast

import android.app.Application
import android.widget.TextView
import android.widget.Toast

object Toaster {
    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        show(ToastParams().apply { this.text = text })
    }

    @JvmStatic
    fun show(params: ToastParams) {
        val context = application ?: throw IllegalStateException("Toaster has not been initialized")
        val text = params.text
        if (text.isNullOrEmpty()) return
        val length = if (params.duration == Toast.LENGTH_LONG || text.length > 20) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        val style = params.style
        if (style == null) {
            Toast.makeText(context, text, length).show()
            return
        }
        val view = style.createView(context)
        view.findViewById<TextView>(android.R.id.message)?.text = text
        Toast(context).apply {
            @Suppress("DEPRECATION")
            this.view = view
            duration = length
            setGravity(style.getGravity(), style.getXOffset(), style.getYOffset())
        }.show()
    }
}
