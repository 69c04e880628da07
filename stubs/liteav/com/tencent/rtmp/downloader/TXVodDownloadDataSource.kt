// Stand-in for the Tencent LiteAV downloader's data source (the SDK is not served by any registry).
package com.tencent.rtmp.downloader

/** What to download: a VOD file of an app, its signature, and the user the record belongs to. */
class TXVodDownloadDataSource(
    val appId: Int,
    val fileId: String,
    val quality: Int,
    val pSign: String,
    val userName: String?
)
