package com.zenvetia.jixiang.base

import androidx.fragment.app.Fragment

/** The base of the app's tab pages. */
open class BaseFragment : Fragment()
