package com.zenvetia.jixiang.update.request

import androidx.annotation.Keep
import common.AppContextProvider

/** Asks whether a newer version than this app's exists. */
@Keep
class ApkUpdateRequestBody(
    val versionName: String? = AppContextProvider.context.run { packageManager.getPackageInfo(packageName, 0).versionName }
)
