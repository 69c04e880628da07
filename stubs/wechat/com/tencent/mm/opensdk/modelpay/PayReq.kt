// Stand-in for the WeChat OpenSDK's PayReq: the served SDK's classes fail the JVM's bytecode verifier.
package com.tencent.mm.opensdk.modelpay

import com.tencent.mm.opensdk.modelbase.BaseReq

/** A payment request: the parameters the merchant's server signed. */
class PayReq : BaseReq() {
    @JvmField var appId: String? = null
    @JvmField var partnerId: String? = null
    @JvmField var prepayId: String? = null
    @JvmField var nonceStr: String? = null
    @JvmField var timeStamp: String? = null
    @JvmField var packageValue: String? = null
    @JvmField var sign: String? = null

    /** Every signed field must be present. */
    override fun checkArgs(): Boolean =
        listOf(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign).none { it.isNullOrEmpty() }
}
