/*
 * Shows a web page inside the app and lets page scripts open native payment screens. onCreate sets
 * up the WebView and its two clients, then waits on one server request before loading anything:
 * agreement pages fetch their address from the server, other pages fetch a token that is set as a
 * cookie first. Full-screen video and file picking are handled by the Chrome client through shared
 * fields, customView for full-screen and filePathCallback for the two result launchers. Bridge
 * calls from the page are moved to the main thread, checked against the host of the opening url
 * and then sent to router navigation.
 */
package com.zenvetia.jixiang.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import api.ApiService
import com.dravanix.zbsh.R
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.pay.request.CreateDepositRequestBody
import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody
import com.zenvetia.jixiang.pay.request.PayOrderBody
import com.tencent.bugly.crashreport.CrashReport
import com.therouter.TheRouter
import com.therouter.router.Autowired
import common.ApiConfig
import common.LogUtils
import repository.CourseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ServiceFactory
import toast.ToastUtil

class WebViewActivity : BaseTitleActivity() {
    private lateinit var mWebView: WebView
    /**
     * A non-null customView means full-screen mode is on; onShowCustomView relies on this to
     * refuse a second full-screen view, and onHideCustomView clears it.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Container that the full-screen view is added to and removed from.
     */
    private var rootFrame: FrameLayout? = null

    /**
     * Injected by the router from the "loadUrl" extra; its host is also the reference that bridge
     * calls are checked against.
     */
    @Autowired(name = "loadUrl")
    @JvmField
    var url: String? = ""
    @Autowired(name = "loadTitle")
    @JvmField
    var title: String? = ""
    /**
     * When true the close button is shown from creation on, and onPageFinished leaves it alone.
     */
    @Autowired(name = "isShowCloseBt")
    @JvmField
    var titleFixed = false
    /**
     * 是否为H5协议页面
     */
    @Autowired(name = "requestAgreement")
    @JvmField
    var isAgreementPage: Boolean? = false
    /**
     * On success this opens the content picker; otherwise the waiting page callback gets null, so
     * the page's file input is not left pending.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            // 以最后一项权限的授权结果为准
            var isGranted = false
            // For example, with READ granted and then WRITE denied, the toast shows and isGranted
            // ends false; an empty result map also ends false.
            for (entry in permissions.entries) {
                if (!entry.value) {
                    ToastUtil.show("需要获取相关权限")
                    isGranted = false
                }else{
                    isGranted = true
                }
            }
            if (isGranted) {
                contentLauncher.launch("image/*")
            } else {
                filePathCallback?.onReceiveValue(null)
            }
        }
    /**
     * Stored by onShowFileChooser and answered by one of the two launchers.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The picked image goes back as a one-element array, and null goes back when the user cancels.
     */
    private val contentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            filePathCallback?.onReceiveValue(arrayOf(uri))
        } else {
            filePathCallback?.onReceiveValue(null)
        }
    }

    /**
     * The title bar's close action goes through the same back handling, so it steps back in the
     * web history before it closes the screen.
     */
    override fun exit() {
        onBackPressed()
    }

    override fun getTitleText(): String {
        return title ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    /**
     * Steps back through the page history first, and closes the activity only when there is none.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            return
        }
        super.onBackPressed()
    }

    /**
     * Landscape hides the title bar and portrait shows it again; other orientation values leave it
     * as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleBar?.visibility = View.GONE
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar?.visibility = View.VISIBLE
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        // If the base onCreate throws, the error is logged and reported, and the activity finishes
        // before mWebView is assigned, so none of the setup below runs.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            LogUtils.debug("WebViewActivity Error: " + e.localizedMessage)
            CrashReport.postCatchedException(e)
            finish()
            return
        }
        mWebView = findViewById<WebView>(R.id.web_view)
        rootFrame = findViewById(R.id.fl_root)
        mWebView.settings.javaScriptEnabled =true
        mWebView.settings.loadsImagesAutomatically = true
        mWebView.settings.domStorageEnabled = true
        // Blocks http resources on https pages.
        mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        var cookieManager= CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        // The suffix is appended with no leading space, so it joins the last token of the default
        // user agent.
        mWebView.settings.userAgentString = mWebView.settings.userAgentString + "App/com.dravanix.zbsh_CHECKOUT"
        // Exposes this activity's @JavascriptInterface methods, the two call overloads, to page
        // scripts under the name AndroidBridge.
        mWebView.addJavascriptInterface(this, "AndroidBridge")
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Unless the title is fixed, the close button appears only once there is history
                // to go back through.
                if (!titleFixed) {
                    if (mWebView.canGoBack()) {
                        setCloseVisibility(View.VISIBLE)
                    } else {
                        setCloseVisibility(View.GONE)
                    }
                }
            }

            // Every navigation is taken over: http(s) links are loaded again with the extra
            // Referer header, and links with any other scheme are swallowed and not opened.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http") || url.startsWith("https")) {
                    val extraHeaders = HashMap<String, String>()
                    extraHeaders["Referer"] = "http://pay.example"
                    view.loadUrl(url, extraHeaders)
                    return true // 拦截并自行处理 URL
                }
                return true // 对于非 http/https URL，直接返回 true 拦截它们
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            // Makes the web view visible again, removes the full-screen view, tells the page it
            // was hidden and releases the landscape lock; if nothing was shown, it stops after the
            // first steps.
            override fun onHideCustomView() {
                try {
                    mWebView.visibility = View.VISIBLE
                    supportActionBar?.show()
                    if (customView == null)
                        return
                    customView?.visibility = View.GONE
                    rootFrame?.removeView(customView)
                    customViewCallback?.onCustomViewHidden()
                    customView = null
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED // 恢复默认的屏幕方向设置
                    titleBar?.visibility = View.VISIBLE
                    supportActionBar?.hide()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                super.onHideCustomView()
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                try {
                    if (customView != null) { // `custom view` already shown so i don't have to show it again:)
                        // The page is told at once that its view was hidden, so it does not think
                        // a second full-screen view is showing.
                        callback?.onCustomViewHidden()
                        return
                    }
                    customView = view
                    rootFrame?.addView(customView)
                    customViewCallback = callback
                    mWebView.visibility = View.GONE
                    supportActionBar?.hide()
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE // 强制横屏
                    titleBar?.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored before any launch so that whichever launcher finishes can answer it.
                this@WebViewActivity.filePathCallback = filePathCallback
                if (fileChooserParams?.acceptTypes?.contains("image/*") == true) {
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                }else{
                    this@WebViewActivity.filePathCallback?.onReceiveValue(null)
                    this@WebViewActivity.filePathCallback = null
                }
                return true
            }
        }
        /**
        当前是否为hybrid协议页面
         */
        if (isAgreementPage == true) {
            // The title picks which server address is loaded, and any other title falls back to
            // url; on failure nothing is loaded and a toast shows the server message or a default
            // text.
            val apiService = ServiceFactory.create(ApiService::class.java, ApiConfig.baseUrl)
            val data = apiService.getAgreementInfo()
            data.observe(this) {
                if (it.isSuccess) {
                    if (title.equals("用户协议")) {
                        it.data?.userAgreementUrl?.let { agreementUrl ->
                            mWebView.loadUrl(agreementUrl)
                        }
                    } else if (title.equals("隐私协议")) {
                        it.data?.privacyAgreementUrl?.let { agreementUrl ->
                            mWebView.loadUrl(agreementUrl)
                        }
                    } else {
                        url?.let { pageUrl ->
                            mWebView.loadUrl(pageUrl)
                        }
                    }

                } else {
                    if(it.msg==null){
                        ToastUtil.show("当前网络异常，协议获取失败")
                    }else{
                        ToastUtil.show(it.msg)
                    }
                }
            }
        } else {
            // The page loads only after the token request finishes; if it fails, the page loads
            // without the cookie and without the Referer header.
            val courseRepository = ServiceFactory.create(CourseRepository::class.java, ApiConfig.baseUrl)
            val data = courseRepository.getH5Token()
            data.observe(this) {
                if (it.isSuccess) {
                    // For example, token "abc" with maxAge 3600 gives "token=abc; Max-Age=3600;
                    // Path=/".
                    val cookieString =
                        "token=${it.data?.token}; Max-Age=${it.data?.maxAge}; Path=/"
                    url?.let { pageUrl ->
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = "http://pay.example"
                        // The cookie is set and flushed before loadUrl, so the first request
                        // already carries it.
                        cookieManager.setCookie(pageUrl, cookieString)
                        cookieManager.flush()
                        mWebView.loadUrl(pageUrl, extraHeaders)
                    }
                } else {
                    url?.let { pageUrl ->
                        mWebView.loadUrl(pageUrl)
                    }
                }
            }
        }
        if (titleFixed) {
            setCloseVisibility(View.VISIBLE)
        }
        // Reloads the current page under a new address so it is not served from cache: "page?a=1"
        // becomes "page?a=1&timestamp=<millis>", and "page" becomes "page?timestamp=<millis>". The
        // event is ignored while no page is loaded.
        LiveEventBus.get("event_web_reload", String::class.java).observe(this) {
            val currentUrl = mWebView.url ?: return@observe
            val separator = if (currentUrl.contains("?")) "&" else "?"
            val refreshedUrl = currentUrl + separator + "timestamp=" + System.currentTimeMillis()
            mWebView.loadUrl(refreshedUrl)
        }
    }

    private fun createOrder(paramsJson: String) {
        // The JSON from the page is parsed into the request body and handed to the order detail
        // screen as a parcelable.
        val orderBody = Gson().fromJson(paramsJson, CreateOrderRequestBody::class.java)
        TheRouter.build("http://zenvetia.com/jixiang/pay_order_detail").withParcelable("createOrderRequestBody", orderBody).navigation()

    }

    fun createPhysicalOrder(json: String) {
        LogUtils.debug("xyz createPhysicalOrder:${json}")


    }
    private fun createDeposit(paramsJson: String) {
        val depositBody = Gson().fromJson(paramsJson, CreateDepositRequestBody::class.java)
        TheRouter.build("http://zenvetia.com/jixiang/pay_prepayment").withParcelable("depositRequestBody", depositBody).navigation()

    }
    fun payOrder(json: String) {
        LogUtils.debug("xyz payOrder:${json}")
        // Only the order number and the isSaas flag reach the checkout screen.
        val orderBody = Gson().fromJson(json, PayOrderBody::class.java)
        TheRouter.build("http://zenvetia.com/jixiang/pay_checkout_counter").withString("depositNo", orderBody.orderNumber)
            .withBoolean("isSaas", orderBody.isSaas).navigation()

    }

    /**
     * Both overloads run on a WebView background thread, not the main thread; the three-argument
     * form also passes on a callback id.
     */
    @JavascriptInterface
    fun call(methodName : String, jsonParams:String){
        handlerH5BridgeMethod(methodName, jsonParams)
    }

    @JavascriptInterface
    fun call(methodName : String, jsonParams:String, callBackId:String){
        handlerH5BridgeMethod(methodName, jsonParams, callBackId)
    }

    private fun handlerH5BridgeMethod(method: String, params: String, callBackId:String= ""){
        LogUtils.debug("JavascriptInterface call:" + method)
        LogUtils.debug("JavascriptInterface call:" + params)

        // Moves to the main thread because mWebView may only be read there.
        GlobalScope.launch(Dispatchers.Main) {
            // Only a page on the host the app opened may call the bridge, not a site a link led to
            val pageHost = mWebView.url?.let { Uri.parse(it).host }
            // A null url gives a null reference host, so every call is rejected; the host of
            // "a.com/x" matches "a.com/y".
            if (pageHost == null || pageHost != url?.let { Uri.parse(it).host }) return@launch
            // Method names not listed here fall through with no effect.
            when (method) {
                "createPhysicalOrder" -> {
                    createPhysicalOrder(params)
                }
                "createOrder" -> {
                    createOrder(params)

                }
                "createDeposit" -> {
                    createDeposit(params)

                }
                "payOrder" -> {
                    payOrder(params)
                }
            }
        }
    }
}
