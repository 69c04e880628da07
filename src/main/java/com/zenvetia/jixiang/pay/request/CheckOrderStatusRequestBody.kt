/*
 * Order-status query payload; @Keep keeps its field names from being stripped or renamed.
 */
package com.zenvetia.jixiang.pay.request

import androidx.annotation.Keep

@Keep
data class CheckOrderStatusRequestBody(
    var orderNumber: String,
    val tenantId: Long,
    val isSaas: Boolean
)
