// Stand-in for the Tencent LiteAV VOD player (a renderer no registry serves): it takes the view and
// the file to play and reports whether it is playing; it draws nothing.
package com.tencent.rtmp

import android.content.Context
import com.tencent.rtmp.ui.TXCloudVideoView
import java.io.File

class TXVodPlayer(context: Context) {
    private var view: TXCloudVideoView? = null
    var playPath: String? = null
        private set

    fun setPlayerView(view: TXCloudVideoView?) {
        this.view = view
    }

    /** Starts playing a URL or local file: 0 when started, -1 when a local file is missing. */
    fun startVodPlay(path: String): Int {
        if (!path.contains("://") && !File(path).exists()) return -1
        playPath = path
        return 0
    }

    fun isPlaying(): Boolean = playPath != null

    fun stopPlay(clearLastFrame: Boolean): Int {
        playPath = null
        return 0
    }
}
