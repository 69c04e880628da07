package api

import com.zenvetia.jixiang.study.response.VideoDownloadConfigResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The video service: a lesson's download grant for the player SDK, from its play-token payload. */
interface PlayTokenApi {
    @GET("vod/downloadConfig")
    suspend fun getVideoDownloadConfig(@Query("payload") payload: String): VideoDownloadConfigResponse
}
