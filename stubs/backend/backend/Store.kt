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
    var gender: Int = 0
    var birthDay: String? = null
    var skuIds: List<Long> = emptyList()
    var regId: String? = null
    var pushAppName: String? = null
    var pushChannel: String? = null
    val skuFlag get() = skuIds.isNotEmpty()
    val sexFlag get() = gender != 0
    val birthDayFlag get() = birthDay != null
}

/** Ids stay unique across backends in one process, as the endpoint objects keep data by user id. */
private val ids = AtomicLong(1000)

class Store {
    val users = LinkedHashMap<String, User>()

    /** The last SMS code sent to each mobile number: what the user's phone receives. */
    val smsCodes = HashMap<String, String>()

    /** The newest app version, if one is announced. */
    @Volatile
    var update: AppUpdate? = null

    fun nextId(): Long = ids.incrementAndGet()

    @Synchronized
    fun userByToken(token: String?): User? = users.values.firstOrNull { token != null && it.token == token }

    /** The user of [mobile], made on first sight as a sign-up would. */
    @Synchronized
    fun user(mobile: String): User = users.getOrPut(mobile) { User(nextId(), mobile) }
}
