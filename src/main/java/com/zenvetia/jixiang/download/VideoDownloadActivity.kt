/*
 * Lists the current user's downloaded course videos, grouped by course, and restarts downloads
 * that look stalled. onCreate keeps only the download manager's media infos whose
 * dataSource.userName equals the stored user_id. It then turns each non-empty entry of the stored
 * download map into a parent node and attaches the matching media info to each item. Items found
 * in STATE_INIT, or in STATE_START with taskId -1, get a delayed startDownload. The activity also
 * listens to download callbacks to keep downloadingFileIds, which the delayed start checks. Row
 * updates are left to VideoDownloadAdapter, and onDestroy unregisters both listeners.
 */
package com.zenvetia.jixiang.download

import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseApplication
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import common.KeyValueStore
import download.VideoDownloadParentNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoDownloadActivity : BaseTitleActivity(),BaseApplication.VideoDownloadListener {

    /**
     * Raw screen coordinates of the latest ACTION_DOWN; other touch actions leave it unchanged.
     */
    val lastTouchPoint = Point()

    override fun getLayoutId(): Int {
        return R.layout.activity_download
    }

    // 记录最后一次按下时的屏幕坐标
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            lastTouchPoint.x = ev.rawX.toInt()
            lastTouchPoint.y = ev.rawY.toInt()
        }
        // Recording the point does not consume the event, so views still receive every touch as
        // usual.
        return super.dispatchTouchEvent(ev)
    }

    override fun getTitleText(): String {
        return "我的下载"
    }

    /**
     * Assigned in onCreate; onDestroy reads it when unregistering the adapter's listener.
     */
    lateinit var mVideoDownloadAdapter:VideoDownloadAdapter
    /**
     * File ids that have reported progress since their last start, stop, finish or error callback.
     */
    val downloadingFileIds = mutableSetOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any delayed start below is launched, so progress from a running
        // download can reach downloadingFileIds first.
        BaseApplication.instance?.addDownloadListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mVideoDownloadAdapter = VideoDownloadAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mVideoDownloadAdapter
        val manager = BaseApplication.instance?.downloadManager
        // Only manager entries whose dataSource.userName equals this value are shown, and only
        // those can be restarted.
        val userId = KeyValueStore.store().decodeString("user_id", "")
        val downloadMediaInfoList = manager?.downloadMediaInfoList
        val userDownloadedList = ArrayList<TXVodDownloadMediaInfo>()

        downloadMediaInfoList?.forEach {
            if (userId==it.dataSource.userName){
                userDownloadedList.add(it)
            }
        }
        // Deletes every manager download that belongs to this user; the adapter's list is not
        // rebuilt here.
        findViewById<TextView>(R.id.tv_test).setOnClickListener {
            if (downloadMediaInfoList!=null){
                downloadMediaInfoList.forEach {
                    if (userId==it.dataSource.userName){
                        manager?.deleteDownloadMediaInfo(it)
                    }
                }
            }
        }

        // Each map entry becomes one parent node, titled with the className of the entry's first
        // item.
        val elements = KeyValueStore.getDownloadMap()
        val data = ArrayList<BaseNode>()

        val emptyView = View.inflate(this, R.layout.item_study_course_list_empty, null)
        emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无下载课程"
        mVideoDownloadAdapter.setEmptyView(emptyView)
        mVideoDownloadAdapter.isUseEmpty = true
        for (element in elements) {
            if (element.value.isEmpty()){
                continue
            }
            // Empty lists were skipped above, so index 0 exists. A null className throws.
            val className = element.value[0].className!!
            // The parent gets a new list holding the same item objects, so the mediaInfo set on
            // subItem below is visible through the parent's children.
            val parentNode = VideoDownloadParentNode(className,element.value.toList().toMutableList())
            // return@outForEach ends only the current subItem's lambda, so only the first matching
            // media info is attached and the next subItem is then checked.
            element.value.forEach outForEach@{subItem->
                userDownloadedList.forEach { itemInfo->
                    if (subItem.fileId==itemInfo.dataSource.fileId){
                        subItem.mediaInfo = itemInfo
                        val downloadState = itemInfo.downloadState
                        // && binds tighter than ||, so this is STATE_INIT in any case, or
                        // STATE_START only when taskId is -1.
                        if (downloadState == TXVodDownloadMediaInfo.STATE_INIT ||
                            downloadState == TXVodDownloadMediaInfo.STATE_START && itemInfo.taskId == -1) {
                            // 延迟一秒后，若该文件仍未回调下载进度则开始下载
                            GlobalScope.launch(Dispatchers.IO) {
                                // The async plus await just waits; a download that is already
                                // running gets this time to call onDownloadProgress and mark its
                                // file id.
                                val result = async {
                                    delay(1000)
                                }
                                result.await()
                                withContext(Dispatchers.Main){
                                    if (!downloadingFileIds.contains(itemInfo.dataSource.fileId)){
                                        // Started again from the saved data source only if no
                                        // progress was reported during the wait.
                                        manager?.startDownload(itemInfo.dataSource)
                                    }
                                }
                            }
                        }

                        return@outForEach
                    }
                }
            }

            data.add(parentNode)
        }
        // With no non-empty groups the data list is empty, and because isUseEmpty is set the empty
        // view appears.
        mVideoDownloadAdapter.setNewData(data)

    }


    override fun onDestroy() {
        super.onDestroy()
        // The adapter registered itself in its init block, so both listeners must be removed here.
        BaseApplication.instance?.removeDownloadListener(this)
        BaseApplication.instance?.removeDownloadListener(mVideoDownloadAdapter)
    }

    override fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo) {
        // A start callback clears the id, so a file counts as downloading only after its first
        // progress callback.
        downloadingFileIds.remove(mediaInfo.dataSource.fileId)
    }

    override fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo) {
        downloadingFileIds.add(mediaInfo.dataSource.fileId)
    }

    override fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo) {
        downloadingFileIds.remove(mediaInfo.dataSource.fileId)
    }

    override fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo) {
        downloadingFileIds.remove(mediaInfo.dataSource.fileId)
    }

    override fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo, code: Int, reason: String) {
        downloadingFileIds.remove(mediaInfo.dataSource.fileId)
    }


}
