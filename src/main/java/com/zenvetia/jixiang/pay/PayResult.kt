package com.zenvetia.jixiang.pay

/** The map Alipay's payV2 returns: `resultStatus`, `result` and `memo`. */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val resultInfo: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")
}
