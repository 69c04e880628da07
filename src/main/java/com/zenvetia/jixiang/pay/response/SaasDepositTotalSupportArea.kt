/*
 * Carries one area's code, name and a `more` string as a Parcelable value, so it can be put in an
 * Intent or Bundle, and `@Keep` stops code shrinking from removing or renaming it.
 */
package com.zenvetia.jixiang.pay.response

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class
SaasDepositTotalSupportArea(
    /**
     * 地区编号
     */
    val areaCode: String,
    /**
     * 地区名
     */
    val areaName: String,
    /**
     * 同省同区的其他保司
     */
    val more: String
) : Parcelable
