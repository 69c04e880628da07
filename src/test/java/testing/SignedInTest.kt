package testing

import backend.StubBackend
import common.ApiConfig
import common.KeyValueStore
import org.junit.After
import org.junit.Before

/** A test against the stub backend with a user signed in. */
abstract class SignedInTest {
    val backend = StubBackend()
    val user = backend.store.user("13800000010")

    @Before
    fun signIn() {
        ApiConfig.baseUrl = backend.url
        KeyValueStore.store().encode("user_token", user.token)
    }

    @After
    fun stop() = backend.close()
}
