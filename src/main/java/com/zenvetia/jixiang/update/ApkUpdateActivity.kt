package com.zenvetia.jixiang.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody

/**
 * 版本更新: the version and notes of the update the server announced, with a button that opens
 * its download. A forced update (type 3, from launch) cannot be dismissed: leaving closes the app;
 * an optional one (from About) can be put off.
 */
class ApkUpdateActivity : BaseTitleActivity() {
    @JvmField
    var updateData: ApkUpdateResponseBody? = null

    private val forced: Boolean
        get() = updateData?.type == 3

    override fun getLayoutId(): Int = R.layout.activity_apk_update

    override fun getTitleText(): String = "版本更新"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = updateData ?: run {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_update_version).text = "V${data.version.orEmpty()}"
        findViewById<TextView>(R.id.tv_update_content).text = data.content
        findViewById<TextView>(R.id.tv_update_now).setOnClickListener {
            if (!TextUtils.isEmpty(data.downloadUrl)) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)))
            }
        }
        findViewById<TextView>(R.id.tv_update_later).apply {
            visibility = if (forced) View.GONE else View.VISIBLE
            setOnClickListener { exit() }
        }
        if (forced) {
            setCloseVisibility(View.GONE)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exit()
            }
        })
    }

    override fun exit() {
        if (forced) finishAffinity() else finish()
    }
}
