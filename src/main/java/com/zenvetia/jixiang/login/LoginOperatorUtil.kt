/*
 * Drives phone login: checks whether carrier one-key login is available, shows the carrier
 * authorization page, and otherwise routes to the phone-number login screen. loginOrFallback is
 * the entry point. A pre-login result leads to launchAuthPage, which opens the authorization page
 * with OneKeyLoginListener attached. A successful login token then goes through requestLogin,
 * whose handlers save the login fields in KeyValueStore, fetch the user info, and only after that
 * route to the main page or the SKU selection page. The nested listeners hold the calling
 * BaseActivity so they can finish it or navigate from it.
 */
package com.zenvetia.jixiang.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import toast.ToastUtil
import api.ApiService
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.VerifyListener
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.login.request.LoginRequestBody
import com.zenvetia.jixiang.login.response.LoginResponseBody
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.tencent.bugly.crashreport.CrashReport
import com.therouter.TheRouter
import common.ApiConfig
import common.DensityUtil
import common.KeyValueStore
import common.LogUtils
import repository.UserRepository
import org.json.JSONObject
import network.ServiceFactory

class LoginOperatorUtil {

    /**
     * Every entry point and handler sits in the companion, so callers use the class without
     * creating an instance.
     */
    companion object{
        /** 运营商首次显示页面时UI配置 */
        fun launchAuthPage(context:BaseActivity) {
            // The view is created before the builder because addCustomView needs it. Its text,
            // style and layout params are set after build(), since the margin needs logBtnOffsetY
            // from the built config.
            val defaultCustomView = TextView(context)
            val uiConfig = JVerifyUIConfig.Builder()
                .setStatusBarHidden(true)
                .setNavTransparent(true)
                .setNavHidden(true)
                .setLogoHeight(72)
                .setLogoWidth(72)
                .setLogoImgPath(R.mipmap.ic_launcher_round.toString())
                .setNumberColor(0xff333333.toInt())
                .setNumberSize(24)
                .setNumberTextBold(true)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnHeight(49)
                .setLogBtnWidth(311)
                .setLogBtnTextBold(true)
                .setLogBtnImgPath(R.drawable.shape_gradient_bg.toString())
                .setLogBtnTextSize(18)
                .setAppPrivacyOne("用户协议", "https://static.example/user_center/common_protocal/service.html")
                .setAppPrivacyTwo("隐私政策", "https://static.example/user_center/common_protocal/privacy.html")
                .setAppPrivacyColor(0xff666666.toInt(), 0xff666666.toInt())
                .enablePrivacyCheckDialog(true)
                .enableHintToast(true, Toast(context))
                .setPrivacyMarginB(32)
                .setCheckedImgPath(R.mipmap.login_protocol_checked.toString())
                .setUncheckedImgPath(R.mipmap.login_protocol_unchecked.toString())
                .setPrivacyTextCenterGravity(true)
                .setPrivacyTextSize(12)
                .setAppPrivacyColor(Color.BLACK, 0xff268bf0.toInt())
                .setPrivacyWithBookTitleMark(true)
                .addCustomView(defaultCustomView, true, OtherLoginClickCallback(context))
                .build()
                
            // 设置自定义视图的属性
            defaultCustomView.text = "其他手机号登录"  // 设置文本内容
            
            // 创建布局参数
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            
            // 计算margin
            val btn_height = 49
            val logBtnOffsetY = uiConfig.logBtnOffsetY
            val offsetBetweenLinear = 24
            // Places the other-number link 24 dp below the bottom of the login button. btn_height
            // matches setLogBtnHeight(49). For example, an offset of 200 gives 24 + 200 + 49 = 273
            // dp.
            val otherLoginViewY = offsetBetweenLinear + logBtnOffsetY + btn_height
            
            // The sum is in dp and is converted to pixels for the top margin. With
            // CENTER_HORIZONTAL, the link is centred under the button.
            params.setMargins(0, DensityUtil.dp2px(otherLoginViewY), 0, 0)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)  // 水平居中
            
            // 设置文本样式
            defaultCustomView.setTextColor(0xff268bf0.toInt())
            defaultCustomView.textSize = 14f
            
            // 将布局参数应用到自定义视图
            defaultCustomView.layoutParams = params
            
            // The UI config has to be installed before loginAuth, so the authorization page it
            // opens uses this layout and custom view.
            JVerificationInterface.setCustomUIWithConfig(uiConfig)
            // Login results go to OneKeyLoginListener, and authorization page events go to
            // AuthPageEventHandler. Both hold the same activity.
            JVerificationInterface.loginAuth(context, false, OneKeyLoginListener(context),AuthPageEventHandler(context))
        }

        /**
         * 检查运营商一键登录,如果失败则跳转验证码登录
         */
        fun loginOrFallback(context: BaseActivity,failureToastMsg:String = "") {
            val isSupport = JVerificationInterface.checkVerifyEnable(context)
            val isInitSuccess = JVerificationInterface.isInitSuccess()
            // One-key login is tried only when the device supports verification and the SDK
            // reports successful init. If either check fails, the code falls back to the
            // mobile-number route.
            if (isSupport && isInitSuccess) {
                JVerificationInterface.preLogin(context, 5000, PreLoginResultListener(context))
            }else{
                // The toast appears only for a non-empty message, so the default "" falls back
                // silently.
                if (!TextUtils.isEmpty(failureToastMsg)) {
                    ToastUtil.show(failureToastMsg)
                }
                // When the caller is already the mobile-number login screen, there is nothing to
                // navigate to, and that screen is left open.
                if (context is LoginMobileNumberActivity) {
                    return
                }
                // Opens the mobile-number login route and then finishes the caller, so back
                // navigation does not return to it.
                TheRouter.build("http://zenvetia.com/jixiang/loginMobileNumber").navigation(context)
                context.finish()
            }
        }

        /** 请求后台登录接口  */
        fun requestLogin(loginApiService: UserRepository,userApiService: ApiService, activity: BaseActivity, loginBody: LoginRequestBody,callback: LoginSuccessCallback? = null) {
            // The response is observed against the activity's lifecycle, and each emitted response
            // gets its own LoginResponseHandler built from the same body, service and callback.
            loginApiService.login(loginBody).observe(
                activity
            ) { response: BaseResponse<LoginResponseBody?> ->
                LoginResponseHandler(loginBody,userApiService,activity,callback).handleLoginResponse(response)
            }
        }

        /**
         * 预登陆回调，调用授权页
         */
        private class PreLoginResultListener(private val mActivity: BaseActivity) : PreLoginListener{
            override fun onResult(code: Int, message: String?, json: JSONObject?) {
                LogUtils.debug("[$code]message=$message")
                // The result code is only logged. The authorization page is launched whatever
                // pre-login returns.
                launchAuthPage(mActivity)
            }

        }

        private class AuthPageEventHandler(private val mActivity: BaseActivity) : AuthPageEventListener(){
            override fun onEvent(code: Int, message: String?) {
                // Only event code 1 closes the host activity, with the transition animation
                // disabled. All other events are ignored.
                if (code == 1){
                    mActivity.overridePendingTransition(0, 0)
                    mActivity.finish()
                }
            }
        }

        /**
         * 使用其他方式登录按钮回调，跳转登录页面
         */
        private class OtherLoginClickCallback(private val mActivity: BaseActivity) : JVerifyUIClickCallback{
            override fun onClicked(context: Context?, view: View?) {
                // Requires the callback context to be an Activity. That activity is the one closed
                // here, while navigation starts from the stored mActivity.
                val mContext = context as Activity
                mContext.overridePendingTransition(0, 0)
                mContext.finish()

                TheRouter.build("http://zenvetia.com/jixiang/loginMobileNumber").navigation(mActivity)
            }
        }


        /**
         * 一键登录监听，判断是否成功
         */
        private class OneKeyLoginListener(private val mActivity: BaseActivity) : VerifyListener{
            override fun onResult(code: Int, content: String?, operator: String?, json: JSONObject?) {
                // 成功时 content 为登录令牌，不写入日志
                LogUtils.info("一键登录 onResult:code $code, content: ${if (code == 6000) "***" else content}, operator:$operator")
                // Only code 6000 is treated as success, and then content carries the login token,
                // as the log line above notes. Any other code is reported to the crash reporter
                // with its content, no login request is made, and the phone-number login opens.
                if (code == 6000) {
                    val mLoginBody = LoginRequestBody(0)
                    mLoginBody.loginToken = content
                    // Both services are created on demand against the same base URL, one for login
                    // and one for user info.
                    val loginApiService: UserRepository = ServiceFactory.create(UserRepository::class.java, ApiConfig.baseUrl)
                    val userApiService: ApiService = ServiceFactory.create(ApiService::class.java, ApiConfig.baseUrl)
                    requestLogin(loginApiService,userApiService,mActivity,mLoginBody, OneKeyLoginSuccessCallback())
                }else{
                    CrashReport.postCatchedException(Throwable("一键登录失败:code $code content:$content"))
                    // As in loginOrFallback, the mobile-number screen replaces the caller, unless
                    // the caller is that screen.
                    if (mActivity !is LoginMobileNumberActivity) {
                        TheRouter.build("http://zenvetia.com/jixiang/loginMobileNumber").navigation(mActivity)
                        mActivity.finish()
                    }
                }
            }

        }

        /**
         * Carries the original request body, so that after a successful login it can tell whether
         * a mobile number should be saved.
         */
        private class LoginResponseHandler(
            private val loginBody: LoginRequestBody,
            private val userApiService: ApiService,
            private val activity: BaseActivity,
            private val callback: LoginSuccessCallback? = null
        ) {
            /**
             * A response that is not successful is ignored: nothing is stored, shown or navigated.
             */
            fun handleLoginResponse(response: BaseResponse<LoginResponseBody?>) {
                if (response.isSuccess) {
                    val loginData = response.data
                    if (loginData == null) {
                        ToastUtil.show("获取Token异常")
                        return
                    }
                    LogUtils.debug("登录成功 \n 用户Id:${loginData.clientId}")
                    // These keys are written before the user-info request, so that request runs
                    // after the new token is in KeyValueStore.
                    KeyValueStore.store().encode("user_token", loginData.token)
                    KeyValueStore.store().encode("user_id", loginData.clientId)
                    KeyValueStore.store().encode("skuFlag", loginData.skuFlag)
                    KeyValueStore.store().encode("sexFlag", loginData.sexFlag)
                    KeyValueStore.store().encode("birthDayFlag", loginData.birthDayFlag)
                    // Only a body with loginType 1 stores its mobile number. Other login types
                    // leave any earlier stored number unchanged.
                    if (loginBody.loginType == 1) {
                        KeyValueStore.store().encode("user_telephone_number", loginBody.mobile)
                    }
                    // Only once login succeeds with data does the user-info fetch run. It passes
                    // the login response on, so its flags can choose the next screen.
                    userApiService.fetchUserInfo().observe(
                        activity
                    ) { userInfoResponse: BaseResponse<UserInfoResponseBody?> ->
                        UserInfoResponseHandler(callback,response).handleUserInfoResponse(userInfoResponse)
                    }
                }
            }
            
            /**
             * Keeps the login response so the profile flags can be read after the user info
             * arrives.
             */
            private class UserInfoResponseHandler(
                private val callback: LoginSuccessCallback? = null,
                private val loginResponse: BaseResponse<LoginResponseBody?>
            ) {
                /**
                 * A failed user-info response is ignored. A successful one with null data shows an
                 * error toast and stops before storing, calling back or navigating.
                 */
                fun handleUserInfoResponse(response: BaseResponse<UserInfoResponseBody?>) {
                    if (response.isSuccess) {
                        val userInfo = response.data
                        if (userInfo == null) {
                            ToastUtil.show("获取用户信息异常")
                            return
                        }
                        KeyValueStore.store().encode("user_info", userInfo)
                        // 如果提供了回调，则在用户信息获取成功后执行回调
                        if (callback != null) {
                            // Runs after user_info is stored and before navigation, so the
                            // callback sees the saved data.
                            callback.onLoginComplete()
                        }

                        // 资料完整则跳转主页面，否则跳转选择SKU页面
                        if (loginResponse.data!!.skuFlag && loginResponse.data!!.sexFlag && loginResponse.data!!.birthDayFlag) {
                            // Main is opened only when the skuFlag, sexFlag and birthDayFlag flags
                            // are all true. If any one is false, the SKU selection route opens.
                            // loginResponse.data was already checked non-null before this handler
                            // was created.
                            TheRouter.build("http://zenvetia.com/jixiang/main").navigation()
                        } else {
                            TheRouter.build("http://zenvetia.com/jixiang/loginSelectSku").navigation()
                        }
                    }
                }
            }
        }

        /**
         * The one-key path passes this callback: the authorization page, opened without auto-finish,
         * is closed once the login data is stored, so it does not stay behind the next screen.
         */
        private class OneKeyLoginSuccessCallback : LoginSuccessCallback{
            override fun onLoginComplete() {
                JVerificationInterface.dismissLoginAuthActivity()
            }
        }

        /** 登录成功后的回调接口  */
        fun interface LoginSuccessCallback {
            /** 当用户信息获取并保存完成后调用此方法  */
            fun onLoginComplete()
        }

    }
}
