/*
 * Draws the class heading rows of view type 0, setting only their title. Each node is cast to
 * VideoDownloadParentNode, so a node of any other type there throws.
 */
package download

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R

/** A class title row. */
class ParentNodeProvider : BaseNodeProvider() {
    override val itemViewType: Int = 0
    override val layoutId: Int = R.layout.item_video_download_parent

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        helper.setText(R.id.tv_class_title, (item as VideoDownloadParentNode).title)
    }
}
