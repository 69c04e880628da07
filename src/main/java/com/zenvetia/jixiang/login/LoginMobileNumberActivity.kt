/*
 * Drives the phone-number login screen: the user picks a country code, requests an SMS code and
 * logs in with the number and that code, with an optional one-click login entry. A
 * CountdownViewModel, obtained once in onCreate and passed into each click handler, holds the
 * resend countdown and the repositories that the network calls use. Repository calls return
 * observables that report back to handleSendCodeResult and handleCountryCodeResult. Login is
 * blocked until the agreement checkbox is ticked, either directly or by confirming the privacy
 * dialog. isoCode and nationCode are shared with the country-code dialog listener, which rewrites
 * them.
 */
package com.zenvetia.jixiang.login

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import toast.ToastUtil
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.login.request.LoginRequestBody
import com.zenvetia.jixiang.login.request.VerificationCodeRequestBody
import com.zenvetia.jixiang.login.response.CountryCodeResponseBody
import com.therouter.TheRouter
import dialog.PrivacyDialog
import analytics.Analytics
import ui.binding.LoginMobileNumberBinding

class LoginMobileNumberActivity : BaseActivity() {
    /**
     * Inflated in onCreate, so no handler may run before setContentView; the nested listener
     * classes also reach it.
     */
    private lateinit var binding: LoginMobileNumberBinding
    /**
     * Passed to CountryCodeDialog so it can mark the current selection, and overwritten by
     * CountryCodeSelectListener.onSelect.
     */
    var isoCode: String = "CN"
    /**
     * Sent with the SMS request, and it picks which phone-number rule sendSmsCode applies; it is
     * stored without a leading "+".
     */
    var nationCode: String = "86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginMobileNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ViewModelProvider scopes the model to this activity, so the countdown state outlives a
        // configuration change and is re-delivered to the observer below.
        val viewModel = ViewModelProvider(this).get(CountdownViewModel::class.java)

        // A screen recreated after a configuration change is not a new launch.
        if (savedInstanceState == null) Analytics.trackEvent(this, "app_first_launch")

        // The lambda parameter is the clicked view; the shared viewModel is captured so the
        // countdown and repositories come from one instance.
        binding.verificationCodeText.setOnClickListener { sendSmsCode(viewModel, it) }
        binding.loginButton.setOnClickListener { onLoginClick(viewModel, it) }
        binding.clearIcon.setOnClickListener { clearPhoneNumber(it) }
        binding.oneClickLoginText.setOnClickListener { showOneKeyLoginError(it) }
        binding.phoneNationCodeText.setOnClickListener { showCountryCodePicker(viewModel, it) }

        // Only the Ready state makes the button clickable again; the Counting state keeps it
        // disabled, also on a screen recreated while the countdown runs, until it finishes.
        viewModel.state.observe(this@LoginMobileNumberActivity, Observer { state ->
            when (state) {
                is CountdownState.Counting -> {
                    binding.verificationCodeText.text = state.text
                    binding.verificationCodeText.isClickable = false
                    binding.verificationCodeText.setTextColor(Color.parseColor("#666666"))
                }
                is CountdownState.Ready -> {
                    binding.verificationCodeText.text = "获取验证码"
                    binding.verificationCodeText.isClickable = true
                    binding.verificationCodeText.setTextColor(Color.parseColor("#FF268BF0"))
                }
            }
        })

        setupAgreementText(binding.tvRule)
        // Runs after the listeners are set, so the one-click entry is already wired if it becomes
        // visible.
        showOneKeyLogin()
    }

    /**
     * Validates the number, locks the send button, starts the countdown, and only then fires the
     * request, so a failed request still leaves the countdown running.
     */
    private fun sendSmsCode(viewModel: CountdownViewModel, view: View) {
        val phoneNumber = binding.mobileNumberInput.text

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show("请输出手机号")
            return
        }

        // Outside +86 only the length is checked, from 8 to 11 inclusive: "12345678" passes and
        // "1234567" is rejected.
        if (nationCode != "86") {
            if (phoneNumber.length < 8 || phoneNumber.length > 11) {
                ToastUtil.show("手机号格式不正确")
                return
            }
        } else {
            // For +86 the number must start with "1" and have exactly 11 characters, so
            // "1381234567" (10 digits) is rejected by the length check below.
            if (!phoneNumber.startsWith("1")) {
                ToastUtil.show("手机号格式不正确")
                return
            }

            if (phoneNumber.length != 11) {
                ToastUtil.show("手机号格式不正确")
                return
            }
        }

        // Disabling the view stops repeat sends while counting; the observer in onCreate
        // re-enables it on Ready.
        binding.verificationCodeText.isClickable = false
        binding.verificationCodeText.setTextColor(Color.parseColor("#666666"))
        viewModel.startCountdown()

        // The text is read again here rather than reusing phoneNumber, and the result is observed
        // with this activity as lifecycle owner.
        viewModel.userRepository
            .sendVerificationCode(VerificationCodeRequestBody(binding.mobileNumberInput.text.toString(), nationCode))
            .observe(this, Observer<BaseResponse<Unit>>(::handleSendCodeResult))
    }

    /**
     * Both fields must be non-empty and the agreement accepted before LoginOperatorUtil receives
     * the request.
     */
    private fun onLoginClick(viewModel: CountdownViewModel, view: View) {
        if (TextUtils.isEmpty(binding.verificationCodeInput.text) || TextUtils.isEmpty(binding.mobileNumberInput.text)) {
            ToastUtil.show("请输入手机号或验证码")
            return
        }

        val checkBox = binding.cbLoginProtocol

        // A true result means the dialog was shown instead; confirming it only ticks the box, so
        // the user must tap login again.
        if (ensureProtocolAccepted(checkBox)) {
            return
        }

        // The body gets the constant 1 and the raw text of both inputs, with no format check on
        // the code.
        val param = LoginRequestBody(1).apply {
            mobile = binding.mobileNumberInput.text.toString()
            smsCode = binding.verificationCodeInput.text.toString()
        }

        LoginOperatorUtil.requestLogin(viewModel.userRepository, viewModel.apiService, this, param)
    }

    private fun clearPhoneNumber(view: View) {
        binding.mobileNumberInput.setText("")
    }

    /**
     * Passes a fixed network-failure message to LoginOperatorUtil.loginOrFallback whenever the
     * one-click entry is tapped.
     */
    private fun showOneKeyLoginError(view: View) {
        val msg = "一键登录失败，请查看当前网络"

        LoginOperatorUtil.loginOrFallback(this, msg)
    }

    /**
     * Each tap issues a new country-code request; the dialog opens only from
     * handleCountryCodeResult.
     */
    private fun showCountryCodePicker(viewModel: CountdownViewModel, view: View) {
        viewModel.userRepository.fetchCountryCodes()
            .observe(this, Observer<BaseResponse<List<CountryCodeResponseBody>>>(::handleCountryCodeResult))
    }

    /**
     * Returns true when the box is unchecked and the agreement dialog has been shown, and false
     * when the caller may continue.
     */
    private fun ensureProtocolAccepted(checkBox: CheckBox): Boolean {
        if (!checkBox.isChecked) {
            val msg = SpannableStringBuilder("请先阅读并同意")
            msg.append("《用户服务协议》")
            msg.append("及")
            msg.append("《用户隐私政策》")

            // Both spans open the shared web-view route with a different page and title, coloured
            // and without underline.
            val userProtocol = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                            .withString("loadUrl", "https://sfs-public.shangdejigou.cn/user_center/common_protocal/service.html")
                            .withBoolean("requestAgreement", true)
                            .withString("loadTitle", "用户协议")
                            .navigation(this@LoginMobileNumberActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#3484FE")
                    ds.isUnderlineText = false
                }
            }

            val policy = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    TheRouter.build("http://zenvetia.com/jixiang/webview")
                            .withString("loadUrl", "https://sfs-public.shangdejigou.cn/user_center/common_protocal/privacy.html")
                            .withBoolean("requestAgreement", true)
                            .withString("loadTitle", "隐私协议")
                            .navigation(this@LoginMobileNumberActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#3484FE")
                    ds.isUnderlineText = false
                }
            }
            // Offsets cover the two bracketed agreement titles in the message
            msg.setSpan(userProtocol, 7, 15, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The prefix is 7 characters and each bracketed title 8, so the titles span 7 to 15
            // and, after the one-character joiner, 16 to 24.
            msg.setSpan(policy, 16, 24, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacy = PrivacyDialog(this)

            // An empty title is passed and the body text is replaced below with the clickable
            // message.
            privacy.setContent("", "用户协议和隐私政策", "同意", "取消")

            // The content view may be null; then the links are not installed but the dialog still
            // shows. LinkMovementMethod is what lets ClickableSpan receive taps, and the
            // transparent highlight keeps the tapped span from being tinted.
            with(privacy.messageView()) {
                this?.movementMethod = LinkMovementMethod.getInstance()
                this?.highlightColor = Color.parseColor("#00000000")
                this?.text = msg
            }

            // The listener keeps the checkbox so confirming ticks it for the next login attempt.
            privacy.setListener(ProtocolDialogListener(checkBox, privacy))
            privacy.show()

            return true
        }

        return false
    }

    /**
     * Builds the inline agreement line under the login form, with the same two link targets as the
     * dialog.
     */
    private fun setupAgreementText(targetText: TextView) {
        val userProtocol = object : ClickableSpan() {
            override fun onClick(widget: View) {
                TheRouter.build("http://zenvetia.com/jixiang/webview")
                        .withString("loadUrl", "https://sfs-public.shangdejigou.cn/user_center/common_protocal/service.html")
                        .withBoolean("requestAgreement", true)
                        .withString("loadTitle", "用户协议")
                        .navigation(this@LoginMobileNumberActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#3484FE")
                ds.isUnderlineText = false
            }
        }

        val policy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                TheRouter.build("http://zenvetia.com/jixiang/webview")
                        .withString("loadUrl", "https://sfs-public.shangdejigou.cn/user_center/common_protocal/privacy.html")
                        .withBoolean("requestAgreement", true)
                        .withString("loadTitle", "隐私协议")
                        .navigation(this@LoginMobileNumberActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#3484FE")
                ds.isUnderlineText = false
            }
        }

        // Each title is padded with one space on each side, giving 6 characters, and "、" adds one
        // between them.
        val prefix = "我已阅读并同意"
        val userTitle = " 用户协议 "
        val joiner = "、"
        val privacyTitle = " 隐私政策 "
        val target = SpannableStringBuilder(prefix)

        target.append(userTitle)
        target.append(joiner)
        target.append(privacyTitle)
        // With a 7-character prefix the first link covers 7 to 13, the joiner sits at 13, and the
        // second covers 14 to 20, which is 7 + 6 + 1 up to 7 + 6 + 1 + 6.
        target.setSpan(userProtocol, prefix.length, prefix.length + 6, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        target.setSpan(policy, prefix.length + 6 + 1, prefix.length + 6 + 1 + 6, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)

        with(targetText) {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.parseColor("#00000000")
            text = target
        }
    }

    /**
     * Only ever makes the one-click entry visible, and never hides it, when the JVerification
     * environment check passes.
     */
    private fun showOneKeyLogin() {
        val environmentReady = JVerificationInterface.checkVerifyEnable(this)

        if (environmentReady) {
            binding.oneClickLoginText.visibility = View.VISIBLE
        }
    }

    /**
     * Only success produces feedback; a failed send shows nothing here while the countdown keeps
     * running.
     */
    private fun handleSendCodeResult(response: BaseResponse<Unit>) {
        if (response.isSuccess) {
            ToastUtil.show("验证码短信发送成功，请注意查收。")
        }
    }

    private fun handleCountryCodeResult(response: BaseResponse<List<CountryCodeResponseBody>>) {
        if (response.isSuccess) {
            // A successful but empty list shows the server message, or a network toast if that
            // message is empty, and opens no dialog.
            if (response.data.isNullOrEmpty()) {
                if (response.msg.isNullOrEmpty()) {
                    ToastUtil.show("网络异常，请检查网络")
                } else {
                    ToastUtil.show(response.msg)
                }

                return
            }

            val dialog = CountryCodeDialog(this, response.data, isoCode)

            dialog.setListener(CountryCodeSelectListener(this))
            dialog.show()
        }
    }

    /**
     * A private nested class, so it can reach the activity's private binding to update the shown
     * prefix.
     */
    private class CountryCodeSelectListener(private val activity: LoginMobileNumberActivity) : CountryCodeDialog.Listener {
        /**
         * Stores the pair as given and shows the code with a "+" prefix; the next sendSmsCode uses
         * the new nationCode for its rule.
         */
        override fun onSelect(isoCode: String, nationCode: String) {
            this.activity.isoCode = isoCode
            this.activity.nationCode = nationCode
            this.activity.binding.phoneNationCodeText.text = "+${nationCode}"
        }
    }

    private class ProtocolDialogListener(
        private val checkBox: CheckBox,
        private val dialog: PrivacyDialog
    ) : PrivacyDialog.PrivacyDialogListener {
        /**
         * Ticking the box is what lets the next onLoginClick pass ensureProtocolAccepted.
         */
        override fun onConfirm() {
            this.checkBox.isChecked = true
            this.dialog.dismiss()
        }

        /**
         * Cancelling leaves the checkbox unchanged, so login stays blocked.
         */
        override fun onCancel() {
            this.dialog.dismiss()
        }
    }
}
