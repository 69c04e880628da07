// Stand-in for the WeChat OpenSDK's BaseReq: the served SDK's classes fail the JVM's bytecode verifier.
package com.tencent.mm.opensdk.modelbase

/** A request to the WeChat app. */
abstract class BaseReq {
    @JvmField
    var transaction: String? = null

    abstract fun checkArgs(): Boolean
}
