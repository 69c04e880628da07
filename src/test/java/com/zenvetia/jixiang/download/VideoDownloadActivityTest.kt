/*
 * Covers the downloads screen, opened through its route, using the application's downloadManager
 * and the download map saved in KeyValueStore. Downloads are started under user names "42", the
 * signed-in user_id, and "7", then lessons are saved under class id "120". The rows are then
 * checked: a class header followed by lessons with live state, finishing progress, offline
 * playback, removal of this user's downloads, resuming records reloaded from disk, and the empty
 * view.
 */
package com.zenvetia.jixiang.download

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravanix.zbsh.R
import com.tencent.rtmp.downloader.TXVodDownloadDataSource
import com.therouter.TheRouter
import com.therouter.router.matchRouteMap
import com.zenvetia.jixiang.base.BaseApplication
import common.KeyValueStore
import download.DownloadItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.awaitStarted
import testing.waitUntil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoDownloadActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through BaseApplication on each use because each test runs with a new application.
     */
    private val manager get() = BaseApplication.instance!!.downloadManager!!

    @Before
    fun signIn() {
        KeyValueStore.store().encode("user_id", "42")
        // The route table loads asynchronously, so the test waits until the downloads URL
        // resolves.
        waitUntil { matchRouteMap("http://zenvetia.com/videoDownload") != null }
    }

    /**
     * A lesson record as the screen saves it; fileId "vod-<id>" ties it to a download started with
     * that file id.
     */
    private fun saved(lessonId: Long, name: String) = DownloadItem().apply {
        lessonName = name; this.lessonId = lessonId; className = "书法 1班"; courseClassId = "120"; fileId = "vod-$lessonId"
    }

    /** Opens the downloads as the mine tab's row does. */
    private fun open(): ActivityController<VideoDownloadActivity> {
        TheRouter.build("http://zenvetia.com/videoDownload").navigation(app)
        return Robolectric.buildActivity(VideoDownloadActivity::class.java, awaitStarted()).setup()
    }

    private fun rows(a: VideoDownloadActivity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Robolectric draws no frames, so the list is measured and laid out by hand. A height of
        // 5000 is enough to bind every row, so findViewHolderForAdapterPosition finds each one.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun showsThisUsersDownloadsByClassWithLiveStateAndPlaysThemOffline() {
        // The last argument becomes dataSource.userName, which decides whose download this is.
        manager.startDownload(TXVodDownloadDataSource(1, "vod-1", 0, "p", "42"))
        manager.startDownload(TXVodDownloadDataSource(1, "vod-2", 0, "p", "7"))
        KeyValueStore.saveDownloadMap(linkedMapOf("120" to listOf(saved(1, "握笔"), saved(2, "起笔"))))
        shadowOf(Looper.getMainLooper()).idle()
        val a = open().get()
        var shown = rows(a)
        assertEquals("我的下载", a.titleView?.text.toString())
        // Row 0 is the class header; rows 1 and 2 are the lessons in saved order, "握笔" then "起笔".
        assertEquals("书法 1班", text(shown[0], R.id.tv_class_title))
        assertEquals("下载中", text(shown[1], R.id.tv_video_state))
        // Another user's record of the same course is not this user's download.
        assertEquals("等待下载", text(shown[2], R.id.tv_video_state))

        // Three seconds of looper time let the vod-1 download complete, after which its row reads
        // 100% and 1.0MB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        shown = rows(a)
        assertEquals(listOf("已下载", "100%", "1.0MB"), listOf(R.id.tv_video_state, R.id.tv_video_progress, R.id.tv_video_total).map { text(shown[1], it) })

        // Tapping a finished lesson starts the offline player, titled with the lesson name and
        // already playing.
        shown[1].performClick()
        val play = Robolectric.buildActivity(VideoDownloadPlayActivity::class.java, awaitStarted()).setup().get()
        assertEquals("握笔", play.titleView?.text.toString())
        assertTrue(play.player!!.isPlaying())

        // After this tap only user "7"'s download remains, so this user's downloads are gone.
        a.findViewById<TextView>(R.id.tv_test).performClick()
        assertEquals(listOf("7"), manager.downloadMediaInfoList.map { it.dataSource.userName })
    }

    @Test
    fun resumesADownloadLeftPendingAndShowsTheEmptyView() {
        manager.startDownload(TXVodDownloadDataSource(1, "vod-3", 0, "p", "42"))
        // The app was closed during the download: the downloader reloads its records.
        manager.setDownloadPath(File(app.filesDir, "video_download").path)
        assertEquals(-1, manager.downloadMediaInfoList.single().taskId)
        KeyValueStore.saveDownloadMap(linkedMapOf("120" to listOf(saved(3, "收笔"))))
        val first = open()
        // Opening the screen resumes the pending download, giving it a task id.
        waitUntil { manager.downloadMediaInfoList.single().taskId != -1 }
        // A closed screen hears no more of the downloads.
        first.pause().stop().destroy()
        manager.startDownload(TXVodDownloadDataSource(1, "vod-4", 0, "p", "42"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // vod-4 starts after the first screen is destroyed, so that screen must not record it.
        assertFalse("vod-4" in first.get().downloadingFileIds)

        // An empty map leaves the adapter with a single row, the empty view.
        KeyValueStore.saveDownloadMap(linkedMapOf())
        val empty = open().get()
        val list = empty.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("暂无下载课程", text(rows(empty).single(), R.id.tv_empty_title))
        assertEquals(1, list.adapter!!.itemCount)
    }
}
