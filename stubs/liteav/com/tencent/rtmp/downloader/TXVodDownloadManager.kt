// Stand-in for the Tencent LiteAV downloader (a player SDK no registry serves): a plain stand-in that
// keeps its download records (each tagged with its user) in a file under the download path and
// moves a started download through progress to a finished local file on the main looper.
package com.tencent.rtmp.downloader

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class TXVodDownloadManager private constructor() {
    private class Record(val appId: Int, val fileId: String, val quality: Int, val pSign: String, val userName: String?,
                         val state: Int, val size: Long, val downloadSize: Long, val playPath: String?)

    private val handler = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private var folder: File? = null
    private val infos = ArrayList<TXVodDownloadMediaInfo>()
    private var listener: ITXVodDownloadListener? = null
    private var nextTaskId = 1

    fun setListener(listener: ITXVodDownloadListener?) {
        this.listener = listener
    }

    /** Where downloads and their records are kept; the records there are loaded. */
    fun setDownloadPath(path: String) {
        handler.removeCallbacksAndMessages(null)
        folder = File(path).apply { mkdirs() }
        infos.clear()
        val file = File(path, RECORDS)
        if (!file.exists()) return
        val records: List<Record> = gson.fromJson(file.readText(), object : TypeToken<List<Record>>() {}.type)
        records.forEach { r ->
            infos += TXVodDownloadMediaInfo(TXVodDownloadDataSource(r.appId, r.fileId, r.quality, r.pSign, r.userName)).apply {
                downloadState = r.state; size = r.size; downloadSize = r.downloadSize; playPath = r.playPath
            }
        }
    }

    val downloadMediaInfoList: List<TXVodDownloadMediaInfo> get() = ArrayList(infos)

    /** Starts (or resumes) the download of a file for the source's user. */
    fun startDownload(source: TXVodDownloadDataSource): TXVodDownloadMediaInfo {
        val info = infos.firstOrNull { it.dataSource.fileId == source.fileId && it.dataSource.userName == source.userName }
            ?: TXVodDownloadMediaInfo(source).also { infos += it }
        if (info.downloadState == TXVodDownloadMediaInfo.STATE_FINISH) return info
        info.taskId = nextTaskId++
        info.downloadState = TXVodDownloadMediaInfo.STATE_START
        // Unlike the SDK, which learns the size from the media it fetches, a new record here gets
        // a fixed 1 MiB (256 KiB chunks × 4 steps). step then adds one chunk every 500 ms without
        // any network access.
        if (info.size == 0L) info.size = CHUNK * STEPS
        save()
        handler.post { listener?.onDownloadStart(info) }
        handler.postDelayed({ step(info) }, STEP_MILLIS)
        return info
    }

    fun stopDownload(info: TXVodDownloadMediaInfo) {
        if (info.downloadState != TXVodDownloadMediaInfo.STATE_START) return
        info.downloadState = TXVodDownloadMediaInfo.STATE_STOP
        save()
        listener?.onDownloadStop(info)
    }

    fun deleteDownloadMediaInfo(info: TXVodDownloadMediaInfo): Boolean {
        if (!infos.remove(info)) return false
        info.downloadState = TXVodDownloadMediaInfo.STATE_STOP
        info.playPath?.let { File(it).delete() }
        save()
        return true
    }

    private fun step(info: TXVodDownloadMediaInfo) {
        if (info.downloadState != TXVodDownloadMediaInfo.STATE_START || info !in infos) return
        info.downloadSize = minOf(info.size, info.downloadSize + CHUNK)
        if (info.downloadSize < info.size) {
            save()
            listener?.onDownloadProgress(info)
            handler.postDelayed({ step(info) }, STEP_MILLIS)
            return
        }
        // The finished file is a playlist holding only its header line, not the media the SDK
        // would save, and no error callback is ever made.
        val file = File(folder, "${info.dataSource.fileId}.m3u8")
        file.writeText("#EXTM3U\n")
        info.playPath = file.path
        info.downloadState = TXVodDownloadMediaInfo.STATE_FINISH
        save()
        listener?.onDownloadFinish(info)
    }

    private fun save() {
        val dir = folder ?: return
        File(dir, RECORDS).writeText(gson.toJson(infos.map {
            val s = it.dataSource
            Record(s.appId, s.fileId, s.quality, s.pSign, s.userName, it.downloadState, it.size, it.downloadSize, it.playPath)
        }))
    }

    companion object {
        private const val RECORDS = "records.json"
        private const val CHUNK = 256 * 1024L
        private const val STEPS = 4
        private const val STEP_MILLIS = 500L
        private val manager by lazy { TXVodDownloadManager() }

        @JvmStatic
        fun getInstance(): TXVodDownloadManager = manager
    }
}
