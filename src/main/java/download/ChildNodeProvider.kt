/*
 * Binds list rows of view type 1 to DownloadItem nodes, and leaves the state text and the progress
 * text to the adapter's bindRow.
 */
package download

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import com.therouter.TheRouter
import util.FormatUtils

/** A downloaded lesson row; a finished one plays offline when tapped. */
class ChildNodeProvider(private val activity: Activity, private val downloadAdapter: BaseDownloadAdapter) : BaseNodeProvider() {
    override val itemViewType: Int = 1
    override val layoutId: Int = R.layout.item_video_download_child

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as DownloadItem
        // Keeps this row's holder on the node, so code that has the node can reach the row it is
        // drawn in.
        node.holder = helper
        helper.setText(R.id.tv_lesson_name, node.lessonName)
        // The size is shown only when the downloader reports one above 0; otherwise the text is
        // blank.
        helper.setText(R.id.tv_video_total, node.mediaInfo?.size?.takeIf { it > 0 }?.let { FormatUtils.formatSize(it) } ?: "")
        downloadAdapter.bindRow(node, helper)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as DownloadItem
        // A tap does nothing on a row with no record or with a download that has not finished.
        if (node.mediaInfo?.downloadState == TXVodDownloadMediaInfo.STATE_FINISH) {
            TheRouter.build("http://zenvetia.com/videoDownloadPlay").withString("fileId", node.fileId)
                .navigation(activity)
        }
    }
}
