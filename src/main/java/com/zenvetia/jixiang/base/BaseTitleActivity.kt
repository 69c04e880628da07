package com.zenvetia.jixiang.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dravanix.zbsh.R
import dialog.LoadingOverlay

/**
 * A screen under a title bar: the bar shows [getTitleText] with a back control (which calls
 * [exit]) and a close control, and [getLayoutId]'s layout fills the rest.
 */
abstract class BaseTitleActivity : BaseActivity() {
    var titleBar: View? = null
    var titleView: TextView? = null
    private var closeView: View? = null

    private var loading: LoadingOverlay? = null

    /** The loading dialog of the screen. */
    val stateView: LoadingOverlay?
        get() = loading

    abstract fun getLayoutId(): Int

    open fun getTitleText(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_title)
        layoutInflater.inflate(getLayoutId(), findViewById<FrameLayout>(R.id.fl_base_content), true)
        titleBar = findViewById(R.id.base_title_bar)
        titleView = findViewById(R.id.tv_base_title)
        titleView?.text = getTitleText()
        findViewById<View>(R.id.iv_base_back).setOnClickListener { exit() }
        closeView = findViewById<View>(R.id.tv_base_close).apply { setOnClickListener { finish() } }
        loading = LoadingOverlay(this)
    }

    open fun exit() {
        finish()
    }

    fun setCloseVisibility(visibility: Int) {
        closeView?.visibility = visibility
    }

    /** The back control of the title bar. */
    val backButton: ImageView?
        get() = findViewById(R.id.iv_base_back)
}
