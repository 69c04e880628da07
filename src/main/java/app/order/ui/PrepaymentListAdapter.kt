/*
 * Binds one deposit record to a recycled list row: the product name with a fixed fallback text,
 * the status description, the amount and currency symbol, then a badge style and action buttons
 * that depend on the status. The divider and the pay and refund actions are hidden, and the amount
 * label reset, before the switch. So every row starts from the same state, and only UNPAID and
 * PAID turn actions back on.
 */
package app.order.ui

import adapter.BaseListAdapter
import android.text.TextUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.mine.response.PrepaymentResponseBody

class PrepaymentListAdapter :
    BaseListAdapter<PrepaymentResponseBody, BaseViewHolder>(R.layout.item_user_prepayment) {
    val tag = PrepaymentListAdapter::class.simpleName
    override fun convert(holder: BaseViewHolder, item: PrepaymentResponseBody) {
        //商品名称
        if (!TextUtils.isEmpty(item.itemName)) {
            holder.setText(R.id.product_name_text_view, item.itemName)
        } else {
            holder.setText(R.id.product_name_text_view, "预留名额订金")
        }
        // 订金状态
        holder.setText(R.id.tv_prepayment_status, item.depositStateDesc)
        // Rows are recycled, so these resets are needed. Without them, a row that previously
        // showed an UNPAID deposit would keep its pay button and divider.
        holder.setGone(R.id.action_divider, true)
        holder.setGone(R.id.tv_pay, true)
        holder.setGone(R.id.tv_refund, true)
        holder.setText(R.id.amount_title_text_view, "实付：")
        // depositState is matched exactly. A state not listed here falls into the empty else
        // branch and gets no badge background or text color.
        when (item.depositState) {
            "UNPAID" -> {
                // call-to-action
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_unpaid_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_unpaid_bg)
                )
                // 未支付
                holder.setText(R.id.amount_title_text_view, "应付：")
                // The divider is shown only together with an action: pay for UNPAID, refund for
                // PAID.
                holder.setGone(R.id.action_divider, false)
                // 支付
                holder.setGone(R.id.tv_pay, false)
            }
            "PAID" -> {
                // paid
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_paid_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status, context.resources.getColor(R.color.order_paid_bg)
                )
                holder.setGone(R.id.action_divider, false)
                // 退款
                holder.setGone(R.id.tv_refund, false)
            }
            "USED" -> {
                // 已使用
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_paid_bg)
                // USED shares the PAID badge style but shows no refund action and no divider.
                holder.setTextColor(
                    R.id.tv_prepayment_status, context.resources.getColor(R.color.order_paid_bg)
                )
            }
            "REFUNDING" -> {
                // call-to-action
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_unpaid_bg)
                // REFUNDING uses the unpaid badge look, with no action shown.
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_unpaid_bg)
                )
            }
            "REFUNDED" -> {
                // 已退款
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_cancel_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_cancel_bg)
                )
            }
            "CANCELED" ->{
                // 已取消
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_cancel_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_cancel_bg)
                )
            }
            "REFUNDFAILED" ->{
                // 退款失败
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_refund_failed_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_refund_failed_bg)
                )
            }
            "OCCUPIED" -> {
                // 已占用
                holder.setBackgroundResource(R.id.tv_prepayment_status, R.drawable.order_occupied_bg)
                holder.setTextColor(
                    R.id.tv_prepayment_status,
                    context.resources.getColor(R.color.order_occupied_bg)
                )
            }
            else -> {}
        }
        // The amount and currency symbol are written for every state, after the badge styling, and
        // go to separate views.
        holder.setText(R.id.tv_prepayment_amount, item.depositAmount)
        holder.setText(R.id.tv_prepayment_symbol, item.currencySymbol)
    }
}
