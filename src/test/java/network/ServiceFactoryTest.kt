/*
 * Builds a Retrofit service with ServiceFactory against a StubBackend and checks that answers
 * arrive as LiveData of BaseResponse. A call succeeds with the stored token, fails with the HTTP
 * status as its code otherwise, and gives a failed response with no data when the server is down.
 */
package network

import androidx.lifecycle.LiveData
import backend.StubBackend
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET
import testing.await

@RunWith(RobolectricTestRunner::class)
class ServiceFactoryTest {
    interface Probe {
        /**
         * One endpoint the backend serves and one it does not, to reach a 404.
         */
        @GET("user/info")
        fun info(): LiveData<BaseResponse<UserInfoResponseBody>>

        @GET("no/such/endpoint")
        fun missing(): LiveData<BaseResponse<Unit>>
    }

    private val backend = StubBackend()

    @After
    fun stop() = backend.close()

    @Test
    fun answersBecomeBaseResponsesWithTheStoredToken() {
        val user = backend.store.user("13800000000")
        KeyValueStore.store().encode("user_token", user.token)
        val probe = ServiceFactory.create(Probe::class.java, backend.url)

        val ok = probe.info().await()
        assertTrue(ok.isSuccess)
        assertEquals("13800000000", ok.data!!.mobile)

        // The same probe is refused with 401 once the token is gone, so the token is read on each
        // request, not when the service is created.
        KeyValueStore.store().remove("user_token")
        val refused = probe.info().await()
        assertFalse(refused.isSuccess)
        assertEquals(401, refused.code)

        val serverError = probe.missing().await()
        assertFalse(serverError.isSuccess)
        assertEquals(404, serverError.code)
    }

    @Test
    fun aServerThatIsNotRunningGivesAFailedResponse() {
        val url = backend.url
        // Closing the backend first leaves a URL where nothing listens; await still returns, as a
        // failed response rather than a thrown error.
        backend.close()
        ApiConfig.baseUrl = url
        val down = ServiceFactory.create(Probe::class.java, ApiConfig.baseUrl).info().await()
        assertFalse(down.isSuccess)
        assertEquals(null, down.data)
    }
}
