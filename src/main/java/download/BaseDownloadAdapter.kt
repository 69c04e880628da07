package download

import android.widget.TextView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravanix.zbsh.R
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

/** The download list: class titles (type 0) over lesson rows (type 1) that show their download. */
abstract class BaseDownloadAdapter : BaseNodeAdapter() {
    fun addParentProvider(provider: ParentNodeProvider) = addNodeProvider(provider)

    fun addChildProvider(provider: ChildNodeProvider) = addNodeProvider(provider)

    /** Shows a lesson row whole: its state and its progress. */
    fun bindRow(node: DownloadItem, holder: BaseViewHolder) {
        holder.setText(R.id.tv_video_state, stateText(node.mediaInfo))
        bindProgress(node, holder)
    }

    /** Shows a lesson row's progress. */
    fun bindProgress(node: DownloadItem, holder: BaseViewHolder) {
        val percent = ((node.mediaInfo?.progress ?: 0f) * 100).toInt()
        holder.getView<TextView>(R.id.tv_video_progress).text = "$percent%"
    }

    private fun stateText(info: TXVodDownloadMediaInfo?): String = when (info?.downloadState) {
        TXVodDownloadMediaInfo.STATE_START -> "下载中"
        TXVodDownloadMediaInfo.STATE_STOP -> "已暂停"
        TXVodDownloadMediaInfo.STATE_ERROR -> "下载失败"
        TXVodDownloadMediaInfo.STATE_FINISH -> "已下载"
        else -> "等待下载"
    }
}
