/*
 * The application object. On creation it publishes itself as instance and as AppContextProvider's
 * context, then initializes Toaster. It also owns the video downloader: downloadManager is built
 * on first read, given a download folder under filesDir, and handed one SDK listener. That
 * listener forwards every download event to the screens registered through addDownloadListener.
 */
package com.zenvetia.jixiang.base

import android.app.Application
import com.hjq.toast.Toaster
import com.tencent.rtmp.downloader.ITXVodDownloadListener
import com.tencent.rtmp.downloader.TXVodDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import common.AppContextProvider
import java.io.File

/** The application: keeps the app context (TheRouter starts itself through its provider). */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Anything that reads AppContextProvider's context depends on this assignment having run
        // first.
        AppContextProvider.context = this
        Toaster.init(this)
    }

    companion object {
        @JvmStatic
        var instance: BaseApplication? = null
            /**
             * Only onCreate assigns it, so instance stays null until the application has been
             * created.
             */
            private set
    }

    /**
     * A LinkedHashSet reaches listeners in the order they were added, and adding the same listener
     * twice keeps a single entry.
     */
    private val downloadListeners = LinkedHashSet<VideoDownloadListener>()

    /** The player SDK's downloader, its records kept in the app's files; its callbacks go to every listener. */
    val downloadManager: TXVodDownloadManager? by lazy {
        // The lazy delegate runs this setup once, on the first read, so the path and listener are
        // set only once per process.
        TXVodDownloadManager.getInstance().apply {
            // Downloads and their records go under filesDir/video_download in the app's private
            // storage.
            setDownloadPath(File(filesDir, "video_download").path)
            setListener(object : ITXVodDownloadListener {
                override fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo) = listeners().forEach { it.onDownloadStart(mediaInfo) }
                override fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo) = listeners().forEach { it.onDownloadProgress(mediaInfo) }
                override fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo) = listeners().forEach { it.onDownloadStop(mediaInfo) }
                override fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo) = listeners().forEach { it.onDownloadFinish(mediaInfo) }
                override fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo, error: Int, reason: String) =
                    listeners().forEach { it.onDownloadError(mediaInfo, error, reason) }
            })
        }
    }

    /**
     * The set is copied before each dispatch, so a listener can remove itself during a callback
     * without a ConcurrentModificationException.
     */
    private fun listeners() = downloadListeners.toList()

    fun addDownloadListener(listener: VideoDownloadListener) {
        // The set holds each listener strongly until removeDownloadListener drops it.
        downloadListeners += listener
    }

    fun removeDownloadListener(listener: VideoDownloadListener) {
        downloadListeners -= listener
    }

    /** What a screen hears of the downloads. */
    interface VideoDownloadListener {
        fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo)
        fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo)
        fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo)
        fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo)
        fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo, code: Int, reason: String)
    }
}
