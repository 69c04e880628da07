/*
 * Shows the user's orders in a list with pull-to-refresh and load-more, fetched ten per page from
 * OrderApi. A refresh asks for page 1 and replaces the adapter's rows. Load-more asks for the page
 * after pageNumber and appends its rows, so pageNumber and the adapter's data are state both paths
 * share. Tapping a row opens MyOrderDetailActivity. Tapping a button inside a row either routes to
 * the payment checkout or fetches an invoice, after-sale or agreement URL and opens it in a web
 * view route.
 */
package com.zenvetia.jixiang.mine

import app.order.ui.OrderListAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.OrderApi
import com.dravanix.zbsh.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.mine.request.OrderListRequestBody
import com.zenvetia.jixiang.mine.request.ProtocolUrlRequestBody
import com.tencent.liteav.superplayer.utils.IntentUtils
import com.therouter.TheRouter
import common.ApiConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import network.ServiceFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MyOrderListActivity : BaseTitleActivity() {
    private val TAG = MyOrderListActivity::class.simpleName

    /**
     * Last page successfully loaded. Refresh resets it to 1 and load-more raises it only after a
     * non-empty page, so a failed or empty load retries the same page next time.
     */
    private var pageNumber: Int = 1
    /**
     * Built once per activity; every request below is observed with this activity as the lifecycle
     * owner.
     */
    private var orderApi: OrderApi =
        ServiceFactory.create(OrderApi::class.java, ApiConfig.baseUrl)

    private lateinit var myOrderListAdapter: OrderListAdapter

    override fun getTitleText(): String {
        return "我的订单"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = findViewById<RecyclerView>(R.id.order_list_recycler_view)
        val swipeLayout = findViewById<SmartRefreshLayout>(R.id.swipe_layout)
        myOrderListAdapter = OrderListAdapter()
        recyclerView.adapter = myOrderListAdapter
        myOrderListAdapter.setOnItemClickListener { adapter, view, position -> onOrderItemClick(adapter, view, position) }
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Registering these ids sends taps on these views inside a row to onOrderChildClick.
        myOrderListAdapter.addChildClickViewIds(R.id.action_pay)
        myOrderListAdapter.addChildClickViewIds(R.id.tv_express)
        myOrderListAdapter.addChildClickViewIds(R.id.tv_appeal)
        myOrderListAdapter.addChildClickViewIds(R.id.tv_invoice)
        myOrderListAdapter.addChildClickViewIds(R.id.tv_show_agreement)
        myOrderListAdapter.addChildClickViewIds(R.id.tv_sign_agreement)
        myOrderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            onOrderChildClick(
                adapter,
                view,
                position
            )
        }

        // Starts the first load through the same refresh path a pull uses, so refreshOrders fills
        // the list when the screen opens.
        swipeLayout.autoRefresh()
        swipeLayout.setOnRefreshListener {
            refreshOrders(swipeLayout, it)
        }
        swipeLayout.setOnLoadMoreListener {
            loadMoreOrders(swipeLayout, it)
        }
    }

    /**
     * Requests the page after pageNumber with 10 rows. For example, after a refresh pageNumber is
     * 1, so page 2 is requested; if it returns rows, pageNumber becomes 2 and the rows are
     * appended.
     */
    private fun loadMoreOrders(
        swipeLayout: SmartRefreshLayout,
        it: RefreshLayout
    ) {
        val orderListRequestBody = OrderListRequestBody(pageNumber + 1, 10)
        orderApi.getOrderList(orderListRequestBody).observe(this) {
            if (it.isSuccess) {
                if (it.data != null) {
                    if (!it.data.list.isNullOrEmpty()) {
                        pageNumber += 1
                        // Inserting at the current size appends: with 10 rows held, the new page
                        // starts at index 10.
                        myOrderListAdapter.addData(myOrderListAdapter.data.size, it.data.list)
                        swipeLayout.finishLoadMore(true)
                    } else {
                        // An empty page means everything is loaded once the adapter holds the total
                        if (myOrderListAdapter.data.size >= it.data.total) {
                            // For example, 23 rows held against a total of 23 ends paging. Against
                            // a total of 30 the load is only marked failed, so the next load-more
                            // retries the same page.
                            swipeLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            swipeLayout.finishLoadMore(false)
                        }
                    }
                } else {
                    // Missing data and a failed call are both reported as a failed load, leaving
                    // pageNumber and the rows unchanged.
                    swipeLayout.finishLoadMore(false)
                }
            } else {
                swipeLayout.finishLoadMore(false)
            }
        }
    }

    /**
     * Always reloads page 1 with 10 rows and replaces whatever the adapter holds.
     */
    private fun refreshOrders(
        swipeLayout: SmartRefreshLayout,
        it: RefreshLayout
    ) {
        val orderListRequestBody = OrderListRequestBody(1, 10)
        orderApi.getOrderList(orderListRequestBody).observe(this) {
            if (it.isSuccess) {
                // The refresh is marked successful as soon as the call succeeds, whether or not
                // any orders came back.
                swipeLayout.finishRefresh(true)
                if (it.data != null && !it.data.list.isNullOrEmpty()) {
                    // Resetting here makes the next load-more request page 2 again.
                    pageNumber = 1
                    myOrderListAdapter.setList(it.data.list)
                    // Load-more is turned back on because an earlier empty refresh may have turned
                    // it off.
                    swipeLayout.setEnableLoadMore(true)
                } else {
                    // With no orders, the rows are cleared, the empty layout is shown and
                    // load-more is disabled, since there is nothing to page past.
                    myOrderListAdapter.setList(null)
                    myOrderListAdapter.setEmptyView(R.layout.view_empty_data)
                    swipeLayout.setEnableLoadMore(false)
                }
            } else {
                swipeLayout.finishRefresh(false)
            }
        }
    }

    /**
     * position indexes the adapter's data directly, and the order number and isSaas travel as
     * intent extras under these keys.
     */
    private fun onOrderItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val order = myOrderListAdapter.data[position]
        val intent = Intent(applicationContext, MyOrderDetailActivity::class.java)
        intent.putExtra("order_number", order.orderNumber)
        intent.putExtra("isSaas", order.isSaas)
        IntentUtils.safeStartActivity(applicationContext, intent)
    }

    private fun onOrderChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val order = myOrderListAdapter.data[position]
        when (view.id) {
            // Payment routes straight to the checkout with the order number passed as depositNo,
            // with no request from this screen.
            R.id.action_pay -> TheRouter.build("http://zenvetia.com/jixiang/pay_checkout_counter")
                .withString("depositNo", order.orderNumber)
                .withBoolean("isSaas", order.isSaas)
                .navigation(this)
            // Skipped when the order has no number. Otherwise the invoice URL is fetched, and a
            // web view opens only when the call succeeds with a non-empty URL; in every other case
            // nothing is shown.
            R.id.tv_invoice -> order.orderNumber?.let {
                val liveInvoiceUrl = orderApi.getInvoiceUrl(it, order.isSaas)
                liveInvoiceUrl.observe(this) {
                    if (it.isSuccess && it.data != null && !TextUtils.isEmpty(it.data)) {
                        TheRouter.build("http://zenvetia.com/jixiang/webview")
                            .withString("loadUrl", it.data)
                            .withString("loadTitle", "发票")
                            .withBoolean("isShowCloseBt", true)
                            .navigation(this)
                    }
                }
            }
            // Same flow as the invoice branch, using the after-sale URL.
            R.id.tv_appeal -> order.orderNumber?.let {
                val afterSaleUrl = orderApi.getAfterSaleUrl(it, order.isSaas)
                afterSaleUrl.observe(this) {
                    if (it.isSuccess && it.data != null && !TextUtils.isEmpty(it.data)) {
                        TheRouter.build("http://zenvetia.com/jixiang/webview")
                            .withString("loadUrl", it.data)
                            .withString("loadTitle", "售后")
                            .withBoolean("isShowCloseBt", true)
                            .navigation(this)
                    }
                }
            }
            R.id.tv_sign_agreement -> {
                order.orderNumber?.let {
                    // Differs from the show-agreement branch only in the second argument, 0 here
                    // and 1 there. Both branches open stuProtocolUrl only when it is non-empty.
                    val protocolUrlRequestBody = ProtocolUrlRequestBody(it, 0, order.isSaas)
                    val agreementUrl = orderApi.getProtocolUrl(protocolUrlRequestBody)
                    agreementUrl.observe(this) {
                        if (it.isSuccess && it.data != null && !TextUtils.isEmpty(it.data.stuProtocolUrl)) {
                            TheRouter.build("http://zenvetia.com/jixiang/webview")
                                .withString("loadUrl", it.data.stuProtocolUrl)
                                .withString("loadTitle", "协议")
                                .withBoolean("isShowCloseBt", true)
                                .navigation(this)
                        }
                    }
                }
            }
            R.id.tv_show_agreement -> {
                order.orderNumber?.let {
                    val protocolUrlRequestBody = ProtocolUrlRequestBody(it, 1, order.isSaas)
                    val agreementUrl = orderApi.getProtocolUrl(protocolUrlRequestBody)
                    agreementUrl.observe(this) {
                        if (it.isSuccess && it.data != null && !TextUtils.isEmpty(it.data.stuProtocolUrl)) {
                            TheRouter.build("http://zenvetia.com/jixiang/webview")
                                .withString("loadUrl", it.data.stuProtocolUrl)
                                .withString("loadTitle", "协议")
                                .withBoolean("isShowCloseBt", true)
                                .navigation(this)
                        }
                    }
                }
            }
        }
    }
}
