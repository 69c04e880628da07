/*
 * Pairs a `data` string with a `type` string, and `@Keep` keeps the class from shrinking.
 */
package com.zenvetia.jixiang.push

import androidx.annotation.Keep

@Keep
data class PushResponse(
    val data: String,
    val type: String
)
