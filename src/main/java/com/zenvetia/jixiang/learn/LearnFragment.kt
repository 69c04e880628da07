/*
 * Hosts the learning screen: two course pages in a pager under a TabLayout, all inside a
 * swipe-refresh layout. onCreateView inflates the binding and keeps the refresh layout.
 * onViewCreated hands that layout and the NavController to every registered listener, then fetches
 * the course list once to pick the opening page. A loading overlay covers the wait, and returning
 * to this destination rebinds the selected page.
 */
package com.zenvetia.jixiang.learn

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.dravanix.zbsh.R
import com.google.android.material.tabs.TabLayoutMediator
import com.zenvetia.jixiang.learn.api.CourseListRequestBody
import com.zenvetia.jixiang.base.BaseFragment
import pager.TabPagerAdapter
import kotlinx.coroutines.launch
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import network.ServiceFactory
import common.ApiConfig
import api.LearnApi
import dialog.LoadingOverlay
import ui.binding.LearnFragmentBinding

class LearnFragment : BaseFragment() {
    /**
     * Set in onCreateView; reading it or refreshLayout before then throws, because both are
     * lateinit.
     */
    lateinit var binding: LearnFragmentBinding

    lateinit var refreshLayout: SwipeRefreshLayout

    /** 加载弹窗 */
    private var loadingDialog: LoadingOverlay? = null

    private val learnApi = ServiceFactory.create(LearnApi::class.java, ApiConfig.baseUrl)

    /** tab 文本 */
    private val tabTitles = listOf(
        "公开课",
        "正式课",
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = LearnFragmentBinding.inflate(layoutInflater)
        refreshLayout = binding.swipeRefreshLayout
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the fragment has no context, in which case the show and dismiss calls below do
        // nothing.
        loadingDialog = context?.let { LoadingOverlay(it) }
        val navController = findNavController()

        val viewPager = binding.tabViewPage
        val publicCourseFragment: Fragment = PublicCourseFragment()
        val purchaseCourseFragment: Fragment = PurchaseCourseFragment()
        // Page order is fixed here: position 0 is the public course page and 1 the purchased one;
        // tabTitles and every setCurrentItem call rely on it.
        val tabPagerAdapter = TabPagerAdapter(this, publicCourseFragment, purchaseCourseFragment)
        val listeners = ListenerRegistry.getListeners()
        for (listener in listeners) {
            listener.attach(navController)
            listener.bindRefreshLayout(refreshLayout)
        }
        viewPager.adapter = tabPagerAdapter
        // Turns pull-to-refresh off while a finger moves on the pager, so a sideways swipe is not
        // read as a refresh, and back on when the gesture ends or is cancelled; returning false
        // leaves the pager free to scroll.
        viewPager.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    refreshLayout.isEnabled = true
                }

                MotionEvent.ACTION_MOVE -> {
                    refreshLayout.isEnabled = false
                }
            }
            false
        }
        val tabLayout = binding.tabLayout

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // 协程中调用接口
        lifecycleScope.launch {
            loadingDialog?.show()
            val result = learnApi.getCourseList(CourseListRequestBody(2))
            result.observe(viewLifecycleOwner, FunctionObserver { response ->
                if (response.isSuccess) {
                    val courseList = response.data
                    if (courseList.isNullOrEmpty()) {
                        viewPager.setCurrentItem(0, false)
                    } else {
                        // Any course with classStatus 1 or 2 opens page 1, so statuses [0, 3, 2]
                        // give page 1 and [0, 3] give page 0; a null list, an empty list and a
                        // failed response also give page 0.
                        val hasOpenCourse =
                            courseList.any { (it.classStatus in (1..2)) }
                        if (hasOpenCourse) {
                            viewPager.setCurrentItem(1, false)
                        } else {
                            viewPager.setCurrentItem(0, false)
                        }
                    }
                } else {
                    viewPager.setCurrentItem(0, false)
                }
                // Reached on both success and failure, so the overlay closes once any response is
                // delivered.
                loadingDialog?.dismiss()
            })
        }

        val destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.navigation_learn) {
                // BottomTab 切换回此处时，刷新 tab
                tabPagerAdapter.notifyItemChanged(tabLayout.selectedTabPosition)
            }
        }
        navController.addOnDestinationChangedListener(destinationListener)
        // The listener holds this view's pager, so it goes with the view; a new view adds its own.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) navController.removeOnDestinationChangedListener(destinationListener)
        })
    }
}
