/*
 * Immutable holder for live-room order values: currency, brand, company, goods item and tenant
 * identifiers.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class GetLiveRoomOrderInfResponseBody(
    val isSaas: Boolean,
    val currency: String,
    val brandCode: String,
    val companyCode: String,
    val liveGoodsItem: String,
    val sourceTenantId: Number,
    val tenantId: Number
)
