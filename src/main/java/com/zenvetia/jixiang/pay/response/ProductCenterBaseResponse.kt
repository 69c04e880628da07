/*
 * Wraps typed data with a code and an error message; the defaults are -1 and null.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class ProductCenterBaseResponse<T>(val code: Int = -1, val errorMsg: String? = null, val data: T? = null)
