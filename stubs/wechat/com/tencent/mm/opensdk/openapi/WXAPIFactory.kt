// Stand-in for the WeChat OpenSDK's WXAPIFactory (a billing service): no WeChat app runs here, so
// requests are never delivered and nothing is ever paid; the served SDK fails the JVM's verifier.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq

object WXAPIFactory {
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    @JvmStatic
    fun createWXAPI(context: Context, appId: String?): IWXAPI = object : IWXAPI {
        private var registeredAppId: String? = appId

        override fun registerApp(appId: String?): Boolean {
            registeredAppId = appId
            return isWXAppInstalled()
        }

        override fun isWXAppInstalled(): Boolean = try {
            context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** Delivery needs the WeChat app and its signed hand-off, which this stand-in lacks: never sent. */
        override fun sendReq(req: BaseReq): Boolean {
            Log.w("WXAPIFactory", "sendReq: not sent (app $registeredAppId, WeChat installed: ${isWXAppInstalled()}, args ok: ${req.checkArgs()})")
            return false
        }
    }
}
