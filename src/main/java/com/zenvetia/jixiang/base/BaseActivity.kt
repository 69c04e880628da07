package com.zenvetia.jixiang.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.therouter.TheRouter
import common.StatusBarHelper

/** The base of the app's screens: route parameters injected, the status bar set up. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AutowiredLookup.register(javaClass)
        TheRouter.inject(this)
        initStatusBar()
    }

    open fun initStatusBar() {
        StatusBarHelper.setupStatusBar(this)
    }
}
