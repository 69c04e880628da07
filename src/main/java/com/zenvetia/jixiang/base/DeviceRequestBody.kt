package com.zenvetia.jixiang.base

import androidx.annotation.Keep

/** The body of the requests that send nothing but the device's session. */
@Keep
class DeviceRequestBody
