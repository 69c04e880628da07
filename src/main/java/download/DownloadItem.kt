package download

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

/**
 * A downloaded lesson as saved in the download map (grouped by course class id); on the download
 * page it is a child row, with the downloader's record and the row's holder attached.
 */
class DownloadItem : BaseNode() {
    var lessonName: String? = null
    var lessonId: Long = 0
    var className: String? = null
    var courseClassId: String? = null
    var fileId: String? = null

    @Transient
    var mediaInfo: TXVodDownloadMediaInfo? = null

    @Transient
    var holder: BaseViewHolder? = null

    override val childNode: MutableList<BaseNode>?
        get() = null
}
