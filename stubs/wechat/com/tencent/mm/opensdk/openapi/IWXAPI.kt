// Stand-in for the WeChat OpenSDK's IWXAPI: the served SDK's classes fail the JVM's bytecode verifier.
package com.tencent.mm.opensdk.openapi

import com.tencent.mm.opensdk.modelbase.BaseReq

interface IWXAPI {
    fun registerApp(appId: String?): Boolean

    fun isWXAppInstalled(): Boolean

    fun sendReq(req: BaseReq): Boolean
}
