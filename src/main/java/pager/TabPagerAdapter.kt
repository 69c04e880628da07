package pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of a tabbed pager, in the order given. */
class TabPagerAdapter(host: Fragment, private vararg val pages: Fragment) : FragmentStateAdapter(host) {
    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]
}
