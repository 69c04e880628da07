package com.dravanix.zbsh

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The navigator of the main screen's tabs (tag `fragment_remover` in mobile_navigation): a tab
 * replaces the one shown, whose view is removed and made anew when the tab is shown again.
 */
@Navigator.Name("fragment_remover")
class FragmentRemover(context: Context, manager: FragmentManager, containerId: Int) :
    FragmentNavigator(context, manager, containerId)
