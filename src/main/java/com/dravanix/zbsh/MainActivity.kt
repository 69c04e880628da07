/*
 * Hosts the bottom-tab navigation screen and, on start, also sends the device's push registration
 * id to the backend and may show a subscription prompt. onCreate builds the view, adds an extra
 * navigator before the graph is set, and connects the bottom bar to the NavController. A listener
 * restyles the bar on each destination change. The push id arrives asynchronously and goes to
 * bindRegId, which posts it and then sets up the push SDK. Back presses return to the learn tab
 * before the activity can finish.
 */
package com.dravanix.zbsh

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import toast.ToastUtil
import api.ApiService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mob.pushsdk.MobPush
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.base.DeviceRequestBody
import com.zenvetia.jixiang.learn.api.SubscribeOperate
import com.zenvetia.jixiang.user.request.RidBody
import common.ApiConfig
import util.ChannelUtils
import util.DateFormatter
import common.KeyValueStore
import common.LogUtils
import common.StatusBarHelper
import ui.binding.MainActivityBinding
import api.LearnApi
import androidx.core.content.ContextCompat
import network.ServiceFactory
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.zenvetia.jixiang.push.RegIdReceiver
import androidx.navigation.ui.NavigationUI

class MainActivity : BaseActivity() {

    lateinit var binding: MainActivityBinding
    /**
     * Both API services are created when the activity is constructed, and the companion functions
     * reach them through the activity reference they receive.
     */
    private val apiService: ApiService =
        ServiceFactory.create(ApiService::class.java, ApiConfig.baseUrl)
    lateinit var navController: NavController
    val learnApi = ServiceFactory.create(LearnApi::class.java,ApiConfig.baseUrl)

    override fun initStatusBar() {
        StatusBarHelper.setStatusBarColor(this, resources.getColor(R.color.black))
        StatusBarHelper.applyStatusBar(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Clearing the tint list keeps the bar from recoloring icons, so the selector drawables
        // assigned in onDestinationChanged keep their own colors.
        binding.navView.itemIconTintList=null

        navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val containerId = navHostFragment.id
        // The navigator must be registered before setGraph, because inflating the graph fails for
        // any destination whose navigator is not yet known; it uses the NavHostFragment's own
        // container id.
        navController.navigatorProvider.addNavigator(FragmentRemover(this,supportFragmentManager,containerId))
        navController.setGraph(R.navigation.mobile_navigation)

        // 将导航控制器和底部导航栏连接起来
        NavigationUI.setupWithNavController(binding.navView, navController)

        // The Navigation library also calls this listener right away for the current destination,
        // so the bar is styled once before any tab is tapped.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            onDestinationChanged(binding.navView, this, controller, destination, arguments)
        }

        //上传注册信息和渠道到我们自己的服务器
        val ridBody = RidBody(
            getString(R.string.app_name),
            ChannelUtils.getChannel(this@MainActivity)
        )
        // The id comes back in a callback and may be null; bindRegId copies it into the same body
        // before posting.
        RegIdReceiver(this).requestRegId { regId ->
            bindRegId(ridBody,this,regId)
        }

        //根据时间判断是否显示订阅弹窗
        val lastTime = KeyValueStore.store().decodeLong("last_subscribe_dialog_time")
        val lastTimeStr = DateFormatter.format(lastTime)
        val now = System.currentTimeMillis()
        val nowTimeStr = DateFormatter.format(now)
        //今天已经弹出过订阅弹窗
        if(lastTimeStr == nowTimeStr){
            return
        }
        // The time is saved before the query runs, so a failed request or a subscribed user still
        // counts as this period's check.
        KeyValueStore.store().encode("last_subscribe_dialog_time",System.currentTimeMillis())
        //请求后端获取订阅状态
        val requestBody = DeviceRequestBody()
        val data = learnApi.querySubscribeState(requestBody)
        // Observing with this activity as the owner ties result delivery to the activity's
        // lifecycle.
        data.observe(this) {
            if (it.isSuccess) {
                //非订阅用户显示订阅提示
                if (it.data?.subscribeState?.toInt() == 0) {
                    val activityContext = this
                    val dialog: AlertDialog
                    val dialogView =
                        LayoutInflater.from(activityContext).inflate(R.layout.subscribe_alert, null)
                    if (dialogView != null) {
                        dialog = AlertDialog.Builder(activityContext, R.style.SubscribeAlertBackgroundColor)
                            .setView(dialogView)
                            .create()
                        dialogView.findViewById<View>(R.id.subscribe_cancel_btn)
                            ?.setOnClickListener {
                                dialog.dismiss()
                            }
                        dialogView.findViewById<View>(R.id.subscribe_btn)
                            ?.setOnClickListener {
                                LogUtils.logEvent("SubscribeAlert","user subscribe")
                                // The subscribe call is started and the dialog is closed at once;
                                // the toast shows later, only when the observed result succeeds.
                                this.learnApi.subscribe(SubscribeOperate())
                                    .observe(activityContext) {
                                        if (it.isSuccess) {
                                            ToastUtil.show("订阅成功")
                                        }
                                    }
                                dialog.dismiss()
                            }

                        dialog.show()
                        Log.v("SubscribeAlert","订阅弹窗弹出")
                    }
                }
            }
        }
    }



    companion object {


        //修改底部导航栏当前选中的tab的标题和图标颜色
        private fun onDestinationChanged(
            navView: BottomNavigationView,
            activity: MainActivity,
            controller: NavController,
            destination: NavDestination,
            bundle: Bundle?
        ) {
            // A color state list lets each tab title pick its color from its own checked state.
            val textColor =
                activity.resources.getColorStateList(R.color.main_text_selector)
            // 修改标题颜色
            navView.setBackgroundColor(Color.WHITE)
            navView.itemTextColor = textColor

            var menu = navView.menu
            // Only the three known menu ids get new selector icons, and any other item is left
            // unchanged.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                when (item.itemId) {
                    R.id.navigation_course -> {
                        item.icon = ContextCompat.getDrawable(activity, R.drawable.main_course_selector)
                    }
                    R.id.navigation_learn -> {
                        item.icon = ContextCompat.getDrawable(activity, R.drawable.main_learn_selector)
                    }
                    R.id.navigation_mine -> {
                        item.icon = ContextCompat.getDrawable(activity, R.drawable.main_mine_selector)
                    }
                }
            }
        }

        private fun bindRegId(ridBody: RidBody, activity: MainActivity, regId: String?) {
            ridBody.regId = regId
            val data = activity.apiService.bindRid(ridBody)
            data.observe(activity) {
                if (it.isSuccess) {
                    LogUtils.debug("MobPush", "绑定成功")
                }
            }

            // The SDK reports whether push is stopped through a callback, and push is restarted
            // only when that flag is true.
            MobPush.isPushStopped { restartPushIfStopped(it) }

            MobPush.startNotificationMonitor()
            // 点击推送消息后不自动打开应用主界面
            MobPush.setClickNotificationToLaunchMainActivity(false)
        }

        private fun restartPushIfStopped(stopped: Boolean) {
            if (stopped) {
                MobPush.restartPush()
            }
        }
    }


     override fun onBackPressed() {
         // The !! requires a current destination, which exists once the graph is set in onCreate.
         val destinationId = this.navController.currentDestination?.id!!
         val graph = this.navController.graph
         // findNode throws if the learn destination is missing from the graph.
         val startDestination = (graph.findNode(R.id.navigation_learn)
             ?: throw IllegalArgumentException("No destination for ${R.id.navigation_learn} was found in $graph")).id
         // For example, from the course tab, back sets the selected item to learn, and
         // setupWithNavController turns that into navigation; from learn, the activity finishes.
         if(destinationId!=startDestination){
             binding.navView.selectedItemId = R.id.navigation_learn
         }else{
             finish()
         }
    }

}
