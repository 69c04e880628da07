/*
 * Looks up the finished download whose file id and user name match, titles the screen with the
 * matching lesson name, and plays the local file in the layout's video view. If nothing matches or
 * playback fails to start, a toast shows and the screen closes before the player is kept, so
 * onDestroy only stops a player that started.
 */
package com.zenvetia.jixiang.download

import android.os.Bundle
import com.dravanix.zbsh.R
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenvetia.jixiang.base.BaseApplication
import com.zenvetia.jixiang.base.BaseTitleActivity
import common.KeyValueStore
import toast.ToastUtil

/** Plays a downloaded lesson (by its file id) from the file on this device. */
class VideoDownloadPlayActivity : BaseTitleActivity() {

    @JvmField
    var fileId: String? = null

    var player: TXVodPlayer? = null

    override fun getLayoutId(): Int = R.layout.activity_video_download_play

    override fun getTitleText(): String = "离线播放"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only downloads recorded under the stored user id count, so another account's files on
        // this device never match.
        val userId = KeyValueStore.store().decodeString("user_id", "")
        val info = BaseApplication.instance?.downloadManager?.downloadMediaInfoList?.firstOrNull {
            it.dataSource.fileId == fileId && it.dataSource.userName == userId &&
                it.downloadState == TXVodDownloadMediaInfo.STATE_FINISH
        }
        KeyValueStore.getDownloadMap().values.flatten().firstOrNull { it.fileId == fileId }?.let {
            titleView?.text = it.lessonName
        }
        val path = info?.playPath
        val vodPlayer = TXVodPlayer(this).apply { setPlayerView(findViewById<TXCloudVideoView>(R.id.video_view)) }
        // startVodPlay returns 0 when playback starts, so any other value is handled like a
        // missing file.
        if (path == null || vodPlayer.startVodPlay(path) != 0) {
            ToastUtil.show("视频文件不存在，请重新下载")
            finish()
            return
        }
        player = vodPlayer
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stopPlay(true)
    }
}
