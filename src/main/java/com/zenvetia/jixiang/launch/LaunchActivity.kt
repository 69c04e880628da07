/*
 * Shows a privacy consent dialog on the first launch, then initialises crash reporting, data
 * collection and one-tap login, checks for an app update, and routes the user onward. Control runs
 * onCreate → acceptPrivacy → checkVersion → handleLaunch, and the first-opening flag is passed
 * along each step. The "is_first_opening" key is read in onCreate but cleared only in
 * handleLaunch, so a launch that never reaches handleLaunch shows the dialog again next time.
 * Update results are kept under the "optional_update", "target_version" and "version_data" keys.
 */
package com.zenvetia.jixiang.launch

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.edit
import androidx.lifecycle.Observer

import toast.ToastUtil

import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface

import com.dravanix.zbsh.R
import com.mob.MobSDK
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.login.LoginOperatorUtil
import com.zenvetia.jixiang.update.request.ApkUpdateRequestBody
import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.tencent.bugly.crashreport.CrashReport
import com.therouter.TheRouter

import api.ApiService
import common.ApiConfig
import common.KeyValueStore
import common.StatusBarHelper
import dialog.PrivacyDialog
import network.ServiceFactory

class LaunchActivity : BaseActivity() {
    /**
     * Built once per activity instance; both the version check and the user info fetch return
     * results observed against this activity's lifecycle.
     */
    private val repository = ServiceFactory.create(ApiService::class.java, ApiConfig.baseUrl)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupStatusBar(this)
        setContentView(R.layout.activity_launch)
        // Defaults to true, so a fresh install with no stored value takes the dialog path.
        val firstOpening = KeyValueStore.store().decodeBool("is_first_opening", true)
        if (firstOpening) {
            val baseText = "感谢您信任并使用【${getString(R.string.app_name)}App】！" +
                    "使用本软件时，为了帮助您注册验证，课程购买，我们会收集您的部分必要信息，我们" +
                    "有可能会收集手机号码，交易信息等，您有权拒绝或撤回授权。" +
                    "未经您的同意，我们不会向第三方提供、共享您的信息。请您仔细阅读我们的"
            // The span offsets below depend on this exact append order. If baseText has length n,
            // "《用户协议》" covers n to n+6, "和" sits at n+6 and "《隐私政策》" covers n+7 to n+13. Changing
            // any appended text means updating both setSpan ranges.
            val ssb = SpannableStringBuilder(baseText)
            ssb.append("《用户协议》")
            ssb.append("和")
            ssb.append("《隐私政策》")
            ssb.append("，如果您同意本政策内容，请点击“同意”来开始使用我们的产品和服务")
            // 用户协议
            ssb.setSpan(object : ClickableSpan() {
                // Opens the in-app web page for the service agreement; the privacy span below
                // differs only in page and title.
                override fun onClick(widget: View) {
                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                        .withString(
                            "loadUrl",
                            "https://assets.example/user_center/common_protocal/service.html"
                        )
                        .withBoolean("requestAgreement", true)
                        .withString("loadTitle", "用户协议")
                        .navigation(this@LaunchActivity)
                }

                // Keeps the default link styling from super, then overrides the colour to blue and
                // removes the underline; the second span repeats this.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#3484FE")
                    ds.isUnderlineText = false
                }
            }, baseText.length, baseText.length + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // "《用户协议》"的范围
            // 隐私政策
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                        .withString(
                            "loadUrl",
                            "https://assets.example/user_center/common_protocal/privacy.html"
                        )
                        .withBoolean("requestAgreement", true)
                        .withString("loadTitle", "隐私协议")
                        .navigation(this@LaunchActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#3484FE")
                    ds.isUnderlineText = false
                }
            }, baseText.length + 6 + 1, baseText.length + 6 + 1 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val dialog = PrivacyDialog(this)
            dialog.setContent(
                title = "用户协议和隐私政策",
                content = "用户协议和隐私政策",
                confirm = "同意并继续",
                cancel = "不同意"
            )
            // LinkMovementMethod is needed for taps to reach the ClickableSpans. The zero-alpha
            // highlight hides the tap highlight, and the spanned text replaces the plain content
            // given to setContent.
            dialog.messageView()?.movementMethod = LinkMovementMethod.getInstance()
            dialog.messageView()?.highlightColor = Color.parseColor("#00000000")
            dialog.messageView()?.text = ssb
            // 配置点击事件
            dialog.setListener(object : PrivacyDialog.PrivacyDialogListener {
                override fun onConfirm() {
                    // Passing true makes acceptPrivacy run the first-opening SDK setup.
                    acceptPrivacy(true)
                }

                override fun onCancel() {
                    // Declining closes the screen without storing anything, so the dialog returns
                    // on the next launch.
                    finish()
                }
            })


            // 显示弹窗
            dialog.show()
        } else {
            // Consent was given on an earlier launch, so only the steps outside the first-opening
            // block run.
            acceptPrivacy(false)
        }
    }

    /**
     * Records consent in the "privacy_init" preferences and reports the grant to MobSDK before
     * crash reporting starts. Collection authorisation and one-tap login are set up only when
     * firstOpening is true.
     */
    private fun acceptPrivacy(firstOpening: Boolean) {
        val sp = getSharedPreferences("privacy_init", Context.MODE_PRIVATE)
        sp.edit { putBoolean("privacy_init_success", true) }
        MobSDK.submitPolicyGrantResult(true)
        //初始化buggly
        CrashReport.initCrashReport(applicationContext)
        if (firstOpening) {
            //初始化采集授权
            JCollectionAuth.setAuth(this, true) //授权数据采集
            JCollectionAuth.enableAutoWakeup(this, false) //关闭自启动
            //初始化一键登录
            JVerificationInterface.init(this)
            JVerificationInterface.setDebugMode(false) // 关闭调试
        }
        checkVersion(firstOpening)
    }


    private fun checkVersion(firstOpening: Boolean) {
        repository.checkVersion(ApkUpdateRequestBody()).observe(
            this,
            Observer { result: BaseResponse<ApkUpdateResponseBody> ->
                if (result.isSuccess() && result.data != null) {
                    try {
                        // Clears the previous result first, so an optional-update flag from an
                        // earlier launch cannot survive a response whose type is not 2.
                        KeyValueStore.store().remove("optional_update")
                        KeyValueStore.store().remove("target_version")
                        KeyValueStore.store().remove("version_data")
                        when (result.data.type) {
                            2 -> {
                                // 可选升级，继续路由
                                KeyValueStore.store().encode("optional_update", true)
                                KeyValueStore.store().encode("target_version", result.data.version)
                                KeyValueStore.store().encode("version_data", result.data)
                                handleLaunch(firstOpening)
                            }
                            // A forced update routes to the update page and does not call
                            // handleLaunch. Every other path here, including an exception while
                            // storing and a failed or empty response, continues to handleLaunch.
                            3 -> {
                                // 强制升级，跳转到更新页面
                                KeyValueStore.store().encode("version_data", result.data)
                                TheRouter.build("http://zenvetia.com/jixiang/update")
                                    .withParcelable("data", result.data)
                                    .navigation()
                            }
                            else -> {
                                // 没有新版本，继续路由
                                handleLaunch(firstOpening)
                            }
                        }
                    } catch (e: Exception) {
                        // 发生异常，继续路由
                        handleLaunch(firstOpening)
                    }
                } else {
                    // 更新检查失败，继续路由
                    handleLaunch(firstOpening)
                }

            }
        )
    }


    /**
     * On a first opening it goes to login whatever token is stored. Otherwise an empty token goes
     * to login, and a stored token triggers a user info fetch.
     */
    private fun handleLaunch(firstOpening: Boolean) {
        if (firstOpening) {
            // Cleared only here, after the update check, so a forced update leaves the flag set
            // and the dialog appears again on the next launch.
            KeyValueStore.store().encode("is_first_opening", false)
            LoginOperatorUtil.loginOrFallback(this)
            return
        }
        val userToken = KeyValueStore.store().decodeString("user_token", "")
        if (TextUtils.isEmpty(userToken)) {
            LoginOperatorUtil.loginOrFallback(this)
        } else {
            repository.fetchUserInfo().observe(
                this,
                Observer { result: BaseResponse<UserInfoResponseBody?> ->
                    if (result.isSuccess()) {
                        if (result.data == null) {
                            ToastUtil.show("获取用户信息异常")
                            LoginOperatorUtil.loginOrFallback(this)
                            return@Observer
                        }
                        // Caches the fetched user info, then goes to the main screen only if all
                        // three stored flags read true; any false flag sends the user to SKU
                        // selection.
                        KeyValueStore.store().encode("user_info", result.data)
                        val skuFlag: Boolean = KeyValueStore.store().decodeBool("skuFlag")
                        val sexFlag: Boolean = KeyValueStore.store().decodeBool("sexFlag")
                        val birthDayFlag: Boolean = KeyValueStore.store().decodeBool("birthDayFlag")
                        if (skuFlag && sexFlag && birthDayFlag) {
                            TheRouter.build("http://zenvetia.com/jixiang/main").navigation(this)
                        } else {
                            TheRouter.build("http://zenvetia.com/jixiang/loginSelectSku").navigation(this)
                        }
                        // Closes the launch screen once a destination has been chosen, so going
                        // back does not return here.
                        finish()
                    } else {
                        // A failed fetch is treated like a missing token and falls back to login.
                        LoginOperatorUtil.loginOrFallback(this)
                    }
                }
            )
        }
    }


}
