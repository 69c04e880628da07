// Stand-in for the JVerification one-key login SDK (a sign-in service no registry serves): it
// answers as a device without a SIM carrier does, so one-key login is never available.
package cn.jiguang.verifysdk.api

import android.content.Context

object JVerificationInterface {
    /** The SDK's code for "no carrier network / not supported". */
    const val CODE_UNAVAILABLE = 2016

    private var initialized = false
    /** The authorization page settings last given. */
    var uiConfig: JVerifyUIConfig? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = initialized

    /** One-key login needs a carrier's mobile data network, which this device has not. */
    @JvmStatic
    fun checkVerifyEnable(context: Context): Boolean = false

    @JvmStatic
    fun preLogin(context: Context, timeout: Int, listener: PreLoginListener) {
        listener.onResult(CODE_UNAVAILABLE, "no carrier network", null)
    }

    @JvmStatic
    fun setCustomUIWithConfig(config: JVerifyUIConfig) {
        uiConfig = config
    }

    @JvmStatic
    fun loginAuth(context: Context, autoFinish: Boolean, listener: VerifyListener, eventListener: AuthPageEventListener) {
        listener.onResult(CODE_UNAVAILABLE, "no carrier network", null, null)
    }

    /** Closes the authorization page; this device never shows one. */
    @JvmStatic
    fun dismissLoginAuthActivity() {
    }
}
