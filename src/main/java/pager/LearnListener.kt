package pager

import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A page of the learn tab: it gets the tab's NavController and its pull-to-refresh layout. */
interface LearnListener {
    fun attach(navController: NavController)

    fun bindRefreshLayout(layout: SwipeRefreshLayout)
}
