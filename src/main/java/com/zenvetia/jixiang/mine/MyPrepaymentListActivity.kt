/*
 * Shows the user's deposits in a paged list with pull-to-refresh and load-more, fetching 20 items
 * per request through the prepayment API. Tapping a row opens a detail route, and the pay button
 * opens a checkout route. The refund button asks for confirmation and calls refund, then either
 * opens a card-entry route for a result or re-queries that item's state in place. The refunded
 * row's index is kept in pendingPosition so onActivityResult can reload it. pageIndex is shared by
 * the first-page and next-page loads.
 */
package com.zenvetia.jixiang.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import toast.ToastUtil
import com.dravanix.zbsh.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.mine.request.PrepaymentListRequestBody
import com.zenvetia.jixiang.mine.request.PrepaymentStateRequestBody
import com.zenvetia.jixiang.mine.response.PrepaymentResponseBody
import com.therouter.TheRouter
import common.ApiConfig
import dialog.PrivacyDialog
import dialog.PrivacyDialog.PrivacyDialogListener
import com.chad.library.adapter.base.BaseQuickAdapter
import app.order.ui.PrepaymentListAdapter
import api.PrepaymentApi
import network.ServiceFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MyPrepaymentListActivity: BaseTitleActivity() {
    private val tag = MyPrepaymentListActivity::class.simpleName
    /**
     * The request code is passed when the card-entry route is opened for a result;
     * onActivityResult reloads state only when this pair of codes comes back.
     */
    private val requestCode = 1
    private val resultCode = 2

    private var prepaymentApi = ServiceFactory.create(PrepaymentApi::class.java, ApiConfig.baseUrl)
    private lateinit var myPrepaymentListAdapter: PrepaymentListAdapter
    /**
     * Last page merged into the list. A refresh resets it to 1, and it advances only when a next
     * page returns items.
     */
    private var pageIndex = 1
    // Item whose refund page was opened; its state is reloaded when that page returns.
    private var pendingPosition: Int? = null

    /**
     * Runs the reload only when both codes match and a position was stored. It re-queries that
     * item's state, writes it onto the adapter's own item object and rebinds that one row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == this.resultCode) {
            pendingPosition?.let { position ->
                val body = myPrepaymentListAdapter.data[position]
                val request = PrepaymentStateRequestBody(body.depositNo, body.isSaas)
                prepaymentApi.queryState(request).observe(this) { response ->
                    if (response.isSuccess && response.data != null) {
                        body.depositState = response.data.depositState
                        body.depositStateDesc = response.data.depositStateDesc
                        myPrepaymentListAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    override fun getTitleText(): String = "我的订金"

    override fun getLayoutId(): Int = R.layout.activity_my_prepayment_list

    /**
     * autoRefresh at the end fires the refresh listener, so the first page loads as soon as the
     * screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mRecyclerView = findViewById<RecyclerView>(R.id.rv_list)
        val mSwipeLayout = findViewById<SmartRefreshLayout>(R.id.swipe_layout)
        myPrepaymentListAdapter = PrepaymentListAdapter()
        mRecyclerView.adapter = myPrepaymentListAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        myPrepaymentListAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
        // The adapter delivers clicks to the child click listener only for view ids registered
        // here, so a new button needs its own registration.
        myPrepaymentListAdapter.addChildClickViewIds(R.id.tv_refund)
        myPrepaymentListAdapter.addChildClickViewIds(R.id.tv_pay)
        myPrepaymentListAdapter.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position) }
        mSwipeLayout.setOnRefreshListener {
            loadFirstPage(mSwipeLayout, it)
        }
        mSwipeLayout.setOnLoadMoreListener {
            loadNextPage(mSwipeLayout, it)
        }
        mSwipeLayout.autoRefresh()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val body = myPrepaymentListAdapter.data[position]
        // The detail route receives depositNo and isSaas, the same pair used to build state and
        // refund requests.
        TheRouter.build("http://zenvetia.com/jixiang/user_prepayment_detail")
            .withString("depositNo", body.depositNo)
            .withBoolean("isSaas", body.isSaas)
            .navigation(this)
    }

    /**
     * body is taken when the click happens, so the confirm callback and the later responses keep
     * updating that item object and that position.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val body = myPrepaymentListAdapter.data[position]
        if (view.id == R.id.tv_refund) {
            val dialog = PrivacyDialog(this)
            dialog.setContent("", "确认要申请退款吗", "确认", "取消")
            dialog.setListener(object : PrivacyDialogListener {
                override fun onConfirm() {
                    dialog.dismiss()
                    val request = PrepaymentStateRequestBody(body.depositNo, body.isSaas)
                    // The response is observed with the activity as lifecycle owner, so the
                    // callback runs on the main thread while the activity is active.
                    prepaymentApi.refund(request).observe(this@MyPrepaymentListActivity) { response ->
                        if (response.isSuccess) {
                            val data = response.data
                            // Card entry is needed only when data is present and needCard is true.
                            // A successful response with null data takes the else branch, which
                            // shows the success toast and refreshes the row directly.
                            if (data != null && data.needCard) {
                                // Stored before navigating so the result callback knows which row
                                // to reload.
                                pendingPosition = position
                                TheRouter.build("http://zenvetia.com/jixiang/user_refund_prepayment")
                                    .withString("depositNo", body.depositNo)
                                    .navigation(this@MyPrepaymentListActivity, requestCode)
                            } else {
                                ToastUtil.show("申请成功")
                                // Re-queries the state instead of guessing it, so the row shows
                                // whatever state and description the server now reports.
                                val stateRequest = PrepaymentStateRequestBody(body.depositNo, body.isSaas)
                                prepaymentApi.queryState(stateRequest).observe(this@MyPrepaymentListActivity) { stateResponse ->
                                    if (stateResponse.isSuccess && stateResponse.data != null) {
                                        body.depositState = stateResponse.data.depositState
                                        body.depositStateDesc = stateResponse.data.depositStateDesc
                                        myPrepaymentListAdapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onCancel() {
                    dialog.dismiss()
                }
            })
            dialog.show()
        } else if (view.id == R.id.tv_pay) {
            TheRouter.build("http://zenvetia.com/jixiang/pay_checkout_counter")
                .withString("depositNo", body.depositNo)
                .withBoolean("isSaas", body.isSaas)
                .navigation(this)
        }
    }

    /**
     * Always requests page 1 with size 20. On success, pageIndex is reset, and an empty or missing
     * list clears the adapter, shows the empty view and turns off load-more. On failure, the
     * refresh ends unsuccessfully and the current rows stay.
     */
    private fun loadFirstPage(refreshLayout: SmartRefreshLayout, it: RefreshLayout) {
        prepaymentApi.queryList(PrepaymentListRequestBody(1, 20)).observe(this) { response ->
            if (response.isSuccess) {
                refreshLayout.finishRefresh(true)
                pageIndex = 1
                if (response.data != null && !response.data.list.isNullOrEmpty()) {
                    val items: MutableList<PrepaymentResponseBody> = response.data.list
                    myPrepaymentListAdapter.setList(items)
                    refreshLayout.setEnableLoadMore(true)
                } else {
                    myPrepaymentListAdapter.setList(null)
                    myPrepaymentListAdapter.setEmptyView(R.layout.view_empty_data)
                    refreshLayout.setEnableLoadMore(false)
                }
            } else {
                refreshLayout.finishRefresh(false)
            }
        }
    }

    /**
     * Requests the page after pageIndex; for example, with pageIndex 1 it asks for page 2.
     * pageIndex rises only when items arrive, so an empty, null or failed response makes the next
     * load-more ask for the same page again.
     */
    private fun loadNextPage(refreshLayout: SmartRefreshLayout, it: RefreshLayout) {
        prepaymentApi.queryList(PrepaymentListRequestBody(pageIndex + 1, 20)).observe(this) { response ->
            if (response.isSuccess) {
                if (response.data != null) {
                    if (!response.data.list.isNullOrEmpty()) {
                        pageIndex++
                        val items: MutableList<PrepaymentResponseBody> = response.data.list
                        // Inserting at the current size appends the new page after the existing
                        // rows.
                        myPrepaymentListAdapter.addData(myPrepaymentListAdapter.data.size, items)
                        refreshLayout.finishLoadMore(true)
                    } else {
                        // An empty page ends paging only when the list already holds at least
                        // total items. For example, with total 35, 35 loaded rows show the
                        // no-more-data footer, while 30 rows end this load as failed so it can be
                        // retried.
                        if (myPrepaymentListAdapter.data.size >= response.data.total) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.finishLoadMore(false)
                        }
                    }
                } else {
                    refreshLayout.finishLoadMore(false)
                }
            } else {
                refreshLayout.finishLoadMore(false)
            }
        }
    }
}
