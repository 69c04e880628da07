/*
 * Mutable holder for a pay-order result. Its action, bank code, redirect method and URLs are
 * strings, and the caller picks the payParam type through T.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class PayOrderResponseBody<T>(var actionType: String,
                                   var bankCode: String,
                                   var redirectMethod: String,
                                   var payUrl: String,
                                   var cashierUrl: String,
                                   var getOpenIdUrl: String,
                                   var payParam: T?)
