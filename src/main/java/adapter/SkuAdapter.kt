package adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.login.response.Sku

/** The onboarding grid of SKUs; a selected one shows in the selected style. */
class SkuAdapter : BaseQuickAdapter<Sku, BaseViewHolder>(R.layout.item_sku) {
    override fun convert(holder: BaseViewHolder, item: Sku) {
        holder.getView<TextView>(R.id.tv_sku_name).apply {
            text = item.name
            isSelected = item.isSelected
        }
    }
}
