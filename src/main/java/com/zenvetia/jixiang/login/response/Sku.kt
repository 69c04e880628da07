/*
 * Selectable SKU entries and the list response carrying them.
 */
package com.zenvetia.jixiang.login.response

import androidx.annotation.Keep

@Keep
data class Sku(val id: Long, val name: String?, var isSelected: Boolean = false)

@Keep
data class SkuListResponseBody(val skuList: List<Sku>?)
