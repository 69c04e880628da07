/*
 * Hosts the "mine" screen as a Compose view whose content is mineUI(). The "param1" and "param2"
 * arguments are copied into fields in onCreate.
 */
package com.zenvetia.jixiang.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.zenvetia.jixiang.base.BaseFragment

class MineFragment : BaseFragment() {

    // TODO: Rename and change types of parameters
    private var firstParam: String? = null
    private var secondParam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, both fields stay null.
        arguments?.let {
            firstParam = it.getString("param1")
            secondParam = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each call builds a new ComposeView from the fragment's context; requireContext throws if
        // the fragment is not attached.
        return ComposeView(requireContext()).apply {
            setContent {
                mineUI()
            }
        }
    }

    companion object
}
