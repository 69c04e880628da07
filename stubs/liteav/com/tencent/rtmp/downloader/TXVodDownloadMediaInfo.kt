// Stand-in for the Tencent LiteAV downloader's record of one download (SDK not served by any registry).
package com.tencent.rtmp.downloader

/** One download: its source, state (0 init, 1 start, 2 stop, 3 error, 4 finish), sizes and file. */
class TXVodDownloadMediaInfo(val dataSource: TXVodDownloadDataSource) {
    var taskId: Int = -1
        internal set
    var downloadState: Int = STATE_INIT
        internal set
    var size: Long = 0
        internal set
    var downloadSize: Long = 0
        internal set
    var playPath: String? = null
        internal set

    val progress: Float get() = if (size > 0) downloadSize.toFloat() / size else 0f

    fun isDownloadFinished(): Boolean = downloadState == STATE_FINISH

    companion object {
        const val STATE_INIT = 0
        const val STATE_START = 1
        const val STATE_STOP = 2
        const val STATE_ERROR = 3
        const val STATE_FINISH = 4
    }
}
