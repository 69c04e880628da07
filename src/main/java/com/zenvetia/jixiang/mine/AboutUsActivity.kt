/*
 * Shows the about screen: a version label, an optional target version, and rows that open the
 * update page or the agreement web pages through TheRouter. Update state is read from
 * KeyValueStore once in onCreate, under "optional_update", "target_version" and "version_data".
 * The update click handler reuses the flag captured at that point. A switch shows the
 * "push_recommend" boolean and writes it back; an unset key counts as true.
 */
package com.zenvetia.jixiang.mine

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import toast.ToastUtil
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.therouter.TheRouter
import common.KeyValueStore

class AboutUsActivity : BaseTitleActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun getTitleText(): String = "关于我们"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //app版本号
        val tvVersionName = findViewById<TextView>(R.id.tv_app_version_name)
        // The label is fixed text, giving "V2.0.0" no matter which build is installed.
        tvVersionName.text = "V" + "2.0.0"

        // 获取版本更新数据
        val isOptionalUpdate = KeyValueStore.store().decodeBool("optional_update", false)
        val tv = findViewById<TextView>(R.id.tv_target_version)
        // When no optional update is flagged, the target-version view keeps the visibility its
        // layout gives it.
        if (isOptionalUpdate){
            tv.visibility = View.VISIBLE
            tv.text = KeyValueStore.store().decodeString("target_version").toString()
        }

        //版本更新点击
        findViewById<LinearLayout>(R.id.ll_version_update).setOnClickListener {
            // Passes the flag read during creation, so a stored change made while this screen is
            // open is only seen once the screen is recreated.
            onVersionUpdateClick(isOptionalUpdate,it)
        }

        //隐私协议
        findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener {
            onPrivacyPolicyClick(it)
        }

        //用户协议
        findViewById<LinearLayout>(R.id.ll_user_Agreement).setOnClickListener {
            onUserAgreementClick(it)
        }

        //接收推送开关
        val value = KeyValueStore.store().decodeBool("push_recommend", true)
        val sb = findViewById<SwitchCompat>(R.id.switch_recommend)
        // The checked state is set before the listener is attached, so restoring it does not cause
        // a write.
        sb.isChecked = value
        sb.setOnCheckedChangeListener { buttonView, isChecked ->
            onRecommendSwitchChanged(buttonView, isChecked)
        }
    }

    /**
     * 更新
     */
    private fun onVersionUpdateClick(isOptionalUpdate:Boolean,view: View) {
        // Without the flag only a toast is shown; with it, the stored update body goes to the
        // update route as the "data" parcelable.
        if (!isOptionalUpdate) {
            ToastUtil.show("当前已为最新版本")
        } else {
            TheRouter.build("http://zenvetia.com/jixiang/update")
                .withParcelable(
                    "data",
                    KeyValueStore.store().decodeParcelable("version_data", ApkUpdateResponseBody::class.java)
                )
                .navigation()
        }
    }

    /**
     * 隐私协议
     */
    private fun onPrivacyPolicyClick(view: View) {
        // Both agreement rows use the same web-view route and differ only in URL and title; each
        // sets requestAgreement to true.
        TheRouter.build("http://zenvetia.com/jixiang/webview")
            .withString(
                "loadUrl",
                "https://docs.example/user_center/common_protocal/privacy.html"
            )
            .withBoolean("requestAgreement", true)
            .withString("loadTitle", "隐私协议")
            .navigation(this)
    }

    /**
     * 用户协议
     */
    private fun onUserAgreementClick(view: View) {
        TheRouter.build("http://zenvetia.com/jixiang/webview")
            .withString(
                "loadUrl",
                "https://docs.example/user_center/common_protocal/service.html"
            )
            .withBoolean("requestAgreement", true)
            .withString("loadTitle", "用户协议")
            .navigation(this)
    }

    /**
     * 接收推送设置
     */
    private fun onRecommendSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Writes under the same key onCreate reads, so the choice is shown on the next visit.
        if (isChecked) {
            KeyValueStore.store().encode("push_recommend", true)
        } else {
            KeyValueStore.store().encode("push_recommend", false)
        }
    }
}
