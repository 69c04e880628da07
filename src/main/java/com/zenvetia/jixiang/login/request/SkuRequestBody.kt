package com.zenvetia.jixiang.login.request

import androidx.annotation.Keep

/** The chosen SKU ids, in the order they were tapped. */
@Keep
data class SkuRequestBody(val skuIds: List<Long>)
