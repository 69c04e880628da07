/*
 * Holds the deposit number that a server answer carries, which may be null.
 */
package com.zenvetia.jixiang.pay.response

import androidx.annotation.Keep

@Keep
data class DepositNoResponseBody(val depositNo: String?)
