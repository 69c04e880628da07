package com.zenvetia.jixiang.learn.api

import androidx.annotation.Keep

/** Subscribes the user to the course reminders. */
@Keep
class SubscribeOperate
