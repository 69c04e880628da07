/*
 * Binds one order to a recycled row of the order list. It loads the cover image with Glide, fills
 * in the title, status text and amounts, then styles the status badge and shows or hides action
 * views based on the order's status string and flags. Any text or visibility that a branch changes
 * is first set to a default. This way a row reused for a different order does not keep the
 * previous order's pay button, amount label or amount.
 */
package app.order.ui

import adapter.BaseListAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.mine.response.Order

class OrderListAdapter : BaseListAdapter<Order, BaseViewHolder>(R.layout.order_item) {

    override fun convert(holder: BaseViewHolder, item: Order) {
        // 商品图片
        val imageView: ImageView = holder.getView(R.id.cover_image)
        Glide.with(context)
            .load(item.coverImage)
            .into(imageView)
        // 商品名称
        holder.setText(R.id.product_name_text_view, item.itemTitle)
        // 商品状态
        holder.setText(R.id.order_status_text_view, item.orderStatusDesc)
        // 默认隐藏
        holder.setGone(R.id.action_pay, true)
        // The other-actions container is hidden only when there is no appeal, no invoice and
        // protocolFlag is exactly 2. For example, appealFlag=false, invoiceFlag=false and
        // protocolFlag=0 keeps it visible, because the sign-agreement view is shown further down.
        holder.setGone(R.id.ll_other_state, !item.appealFlag && !item.invoiceFlag && item.protocolFlag == 2)
        holder.setText(R.id.amount_title_text_view, "实付：")
        holder.setText(R.id.tv_currency_symbol, item.currencySymbol)
        holder.setText(R.id.order_amount_text_view, item.paidAmount)
        // Status strings are compared exactly and are case-sensitive. A status that matches none
        // of the branches gets no badge background or text color here.
        if ("UNPAID" == item.orderStatus) {
            // call-to-action
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_unpaid_bg)
            holder.setTextColor(
                R.id.order_status_text_view,
                context.resources.getColor(R.color.order_unpaid_bg)
            )
            // 未支付
            holder.setText(R.id.amount_title_text_view, "应付：")
            // 支付
            holder.setGone(R.id.action_pay, false)
            // An unpaid order replaces the paidAmount set above with the amount still owed, and
            // also shows the payable label and the pay action.
            holder.setText(R.id.order_amount_text_view, item.unpaidAmount)
        } else if ("PAID" == item.orderStatus || "SIGNED" == item.orderStatus || "COMPLETE" == item.orderStatus) {
            // 已付款、已签收和已完成
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_paid_bg)
            holder.setTextColor(
                R.id.order_status_text_view, context.resources.getColor(R.color.order_paid_bg)
            )
        } else if ("CANCELED" == item.orderStatus || "EXPIRED" == item.orderStatus || "FREEZED" == item.orderStatus) {
            // 已取消、已过期和已冻结
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_terminated_bg)
            holder.setTextColor(
                R.id.order_status_text_view, context.resources.getColor(R.color.order_refund_failed_bg)
            )
        } else if ("REVOKED" == item.orderStatus || "STUCHANGED" == item.orderStatus || "REPEALED" == item.orderStatus) {
            // 撤销类状态
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_cancel_bg)
            holder.setTextColor(
                R.id.order_status_text_view, context.resources.getColor(R.color.order_cancel_bg)
            )
        } else if ("PRODCHANGED" == item.orderStatus || "DELIVERED" == item.orderStatus) {
            // 商品变更和已发货
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_shipped_bg)
            holder.setTextColor(
                R.id.order_status_text_view, context.resources.getColor(R.color.order_occupied_bg)
            )
        } else if ("UNDELIVER" == item.orderStatus) {
            // call-to-action
            holder.setBackgroundResource(R.id.order_status_text_view, R.drawable.order_unpaid_bg)
            // UNDELIVER uses the same badge look as UNPAID, but the pay action stays hidden and
            // the row keeps the paid label and paidAmount.
            holder.setTextColor(
                R.id.order_status_text_view, context.resources.getColor(R.color.order_unpaid_bg)
            )
        }

        // 申诉
        holder.setGone(R.id.tv_appeal, !item.appealFlag)
        holder.setGone(R.id.tv_invoice, !item.invoiceFlag) // 发票
        // Exactly one agreement view is visible when protocolFlag is 0 (sign) or 1 (view); any
        // other value hides both.
        when (item.protocolFlag) {
            0 -> {
                // 待签署
                holder.setGone(R.id.tv_sign_agreement, false)
                holder.setGone(R.id.tv_show_agreement, true)
            }
            1 -> {
                // 查看协议
                holder.setGone(R.id.tv_show_agreement, false)
                holder.setGone(R.id.tv_sign_agreement, true)
            }
            else -> {
                // 其他情况均隐藏
                holder.setGone(R.id.tv_sign_agreement, true)
                holder.setGone(R.id.tv_show_agreement, true)
            }
        }
    }
}
