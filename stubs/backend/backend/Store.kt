// Part of the stub backend (see StubBackend.kt): the data it keeps in memory.
package backend

import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class User(val id: Long, val mobile: String) {
    var token: String = UUID.randomUUID().toString()
    var nickName: String = "用户" + mobile.takeLast(4)
    var avatarUrl: String? = null
    var memberLevel: String? = null
    var memberExpirationTime: String? = null
    var isMember: Boolean = false
    val tenantId: Long = 1L
}

class Store {
    private val ids = AtomicLong(1000)
    val users = LinkedHashMap<String, User>()

    fun nextId(): Long = ids.incrementAndGet()

    @Synchronized
    fun userByToken(token: String?): User? = users.values.firstOrNull { token != null && it.token == token }

    /** The user of [mobile], made on first sight as a sign-up would. */
    @Synchronized
    fun user(mobile: String): User = users.getOrPut(mobile) { User(nextId(), mobile) }
}
