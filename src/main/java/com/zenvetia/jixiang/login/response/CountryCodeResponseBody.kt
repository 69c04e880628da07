package com.zenvetia.jixiang.login.response

import androidx.annotation.Keep

/** A country or region: its ISO code, its calling code without "+", its name. */
@Keep
data class CountryCodeResponseBody(val isoCode: String, val nationCode: String, val name: String)
