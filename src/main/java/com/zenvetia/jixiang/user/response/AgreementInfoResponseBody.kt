/*
 * Holds two agreement URL strings; @Keep stops code shrinking from removing or renaming the class.
 */
package com.zenvetia.jixiang.user.response

import androidx.annotation.Keep

@Keep
data class AgreementInfoResponseBody(
    val privacyAgreementUrl: String,
    val userAgreementUrl: String
)
