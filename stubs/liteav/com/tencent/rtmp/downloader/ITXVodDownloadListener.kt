// Stand-in for the Tencent LiteAV downloader's listener (SDK not served by any registry).
package com.tencent.rtmp.downloader

interface ITXVodDownloadListener {
    fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo)
    fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo)
    fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo)
    fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo)
    fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo, error: Int, reason: String)
}
