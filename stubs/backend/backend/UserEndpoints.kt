// Part of the stub backend (see StubBackend.kt): the user's own endpoints.
package backend

object UserEndpoints {
    fun install(backend: StubBackend) {
        backend.route("user/info") { call -> userInfo(call.user()) }
    }

    fun userInfo(user: User) = mapOf(
        "avatarUrl" to user.avatarUrl,
        "nickName" to user.nickName,
        "memberLevel" to user.memberLevel,
        "memberExpirationTime" to user.memberExpirationTime,
        "isMember" to user.isMember,
        "tenantId" to user.tenantId,
        "mobile" to user.mobile,
    )
}
