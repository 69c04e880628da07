/*
 * Shows download groups as a two-level list and keeps each item row in step with download
 * callbacks. The parent and child providers render VideoDownloadParentNode and DownloadItem nodes,
 * which getItemType maps to view types 0 and 1. Each callback scans every parent's children for
 * the DownloadItem whose fileId matches the callback's media info and stores that info on it. If
 * the item has a holder, the row is rebound: bindProgress for progress, bindRow for the other
 * callbacks. The adapter registers itself as a listener in init, and the owning activity removes
 * it in onDestroy.
 */
package com.zenvetia.jixiang.download

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseApplication
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import util.FormatUtils
import download.BaseDownloadAdapter
import download.ChildNodeProvider
import download.DownloadItem
import download.ParentNodeProvider
import download.VideoDownloadParentNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoDownloadAdapter(activity:Activity) : BaseDownloadAdapter(),
    BaseApplication.VideoDownloadListener {


    init {
        addParentProvider(ParentNodeProvider())
        // The child provider is given the activity and this adapter.
        addChildProvider(ChildNodeProvider(activity,this))
        BaseApplication.instance?.addDownloadListener(this)
    }


    override fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo) {
        // Finish and error callbacks skip this check, but over empty data their loops do nothing
        // either.
        if (data.isEmpty()) return
        // The labeled loop lets break@loop leave both loops at the first match, so a second item
        // with the same fileId is not updated.
        loop@for (parent in data) {
            val children = parent.childNode ?: continue
            for (child in children) {
                // Every child must be a DownloadItem, or this cast throws.
                val subChild = child as DownloadItem
                if (subChild.fileId == mediaInfo.dataSource.fileId) {
                    subChild.mediaInfo = mediaInfo
                    // Without a holder the item still keeps the new media info, but no view is
                    // changed.
                    val holder = subChild.holder ?: break@loop
                    bindRow(subChild, holder)
                    break@loop

                }
            }
        }
    }

    override fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo) {
        if (data.isEmpty()) return
        loop@ for (parent in data) {
            val children = parent.childNode ?: continue
            for (child in children) {
                val subChild = child as DownloadItem

                if (subChild.fileId == mediaInfo.dataSource.fileId) {
                    subChild.mediaInfo = mediaInfo
                    val holder = subChild.holder ?: break@loop

                    // This is the media info assigned just above, so the null branch is not taken
                    // here.
                    val currentInfo = subChild.mediaInfo
                    if (currentInfo != null) {
                        val size = currentInfo.size

                        val tvTotal = holder.getView<TextView>(R.id.tv_video_total)
                        // The total size is written only while the text is empty, so later changes
                        // to size do not update it.
                        if (TextUtils.isEmpty(tvTotal.text)) {
                            tvTotal.text = FormatUtils.formatSize(size)
                        }
                    }

                    // Progress rebinds through bindProgress. Start, stop, finish and error use
                    // bindRow.
                    bindProgress(subChild, holder)
                    break@loop
                }
            }
        }
    }

    override fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo) {
        if (data.isEmpty()) return
        loop@ for (parent in data) {
            val children = parent.childNode ?: continue
            for (child in children) {
                val subChild = child as DownloadItem
                if (subChild.fileId == mediaInfo.dataSource.fileId) {
                    subChild.mediaInfo = mediaInfo
                    val holder = subChild.holder ?: break@loop
                    bindRow(subChild, holder)
                    break@loop

                }
            }
        }
    }

    override fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo) {
        loop@ for (parent in data) {
            val children = parent.childNode ?: continue
            for (child in children) {
                val subChild = child as DownloadItem

                if (subChild.fileId == mediaInfo.dataSource.fileId) {
                    subChild.mediaInfo = mediaInfo
                    val holder = subChild.holder ?: break@loop
                    // Only the finish callback posts its rebind to the main thread; the other
                    // callbacks bind on whatever thread calls them.
                    GlobalScope.launch(Dispatchers.Main)  {
                        bindRow(subChild, holder)
                    }

                    break@loop

                }
            }
        }
    }

    override fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo, code: Int, reason: String) {
        loop@ for (parent in data) {
            val children = parent.childNode ?: continue
            for (child in children) {
                val subChild = child as DownloadItem

                if (subChild.fileId == mediaInfo.dataSource.fileId) {
                    subChild.mediaInfo = mediaInfo
                    val holder = subChild.holder ?: break@loop
                    bindRow(subChild, holder)
                    break@loop

                }
            }
        }
    }


    /**
     * Example: a VideoDownloadParentNode gives 0, a DownloadItem gives 1, and any other node gives
     * -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        var type = -1
        val baseNode = data[position]
        if (baseNode is VideoDownloadParentNode) {
            type = 0
        } else if (baseNode is DownloadItem) {
            type = 1
        }
        return type
    }



}
