// Part of the stub backend (see StubBackend.kt): the user's own endpoints - version check, SMS
// codes, login, onboarding, push binding.
package backend

import kotlin.random.Random

/** An app version the backend announces: a forced one must be installed to go on. */
class AppUpdate(val version: String, val forced: Boolean, val content: String, val downloadUrl: String)

object UserEndpoints {
    val countries = listOf(
        mapOf("isoCode" to "CN", "nationCode" to "86", "name" to "中国大陆"),
        mapOf("isoCode" to "HK", "nationCode" to "852", "name" to "中国香港"),
        mapOf("isoCode" to "MO", "nationCode" to "853", "name" to "中国澳门"),
        mapOf("isoCode" to "TW", "nationCode" to "886", "name" to "中国台湾"),
        mapOf("isoCode" to "SG", "nationCode" to "65", "name" to "新加坡"),
        mapOf("isoCode" to "US", "nationCode" to "1", "name" to "美国"),
    )
    val skus = listOf("财务会计", "人力资源", "法律实务", "心理咨询", "教师资格", "健康管理", "建筑工程", "语言培训", "职场技能")
        .mapIndexed { i, name -> mapOf("id" to 101L + i, "name" to name) }

    fun install(backend: StubBackend) {
        val store = backend.store
        backend.route("user/info") { call -> userInfo(call.user()) }
        backend.route("app/version/check") { call -> versionCheck(store.update, call.string("versionName").orEmpty()) }
        backend.route("sms/countries") { countries }
        backend.route("sms/send") { call ->
            val mobile = call.string("mobile").orEmpty()
            val nation = call.string("nationCode") ?: "86"
            if (countries.none { it["nationCode"] == nation }) throw ApiError(400, "不支持的国家或地区")
            if (!mobile.all { it.isDigit() } || mobile.length !in 8..11) throw ApiError(400, "手机号格式不正确")
            // The code is only kept in the store for user/login to match. No SMS is sent, and the
            // route returns nothing, unlike a real send endpoint, which delivers the code to the
            // phone.
            synchronized(store) { store.smsCodes[mobile] = Random.nextInt(100000, 1000000).toString() }
            null
        }
        backend.route("user/login") { call ->
            if (call.int("loginType") != 1) throw ApiError(400, "一键登录不可用")
            val mobile = call.string("mobile").orEmpty()
            val user = synchronized(store) {
                val code = store.smsCodes[mobile]
                if (code == null || code != call.string("smsCode")) throw ApiError(400, "验证码错误")
                store.smsCodes.remove(mobile)
                store.user(mobile)
            }
            mapOf("token" to user.token, "clientId" to user.id.toString(), "skuFlag" to user.skuFlag,
                "sexFlag" to user.sexFlag, "birthDayFlag" to user.birthDayFlag)
        }
        backend.route("sku/list") { mapOf("skuList" to skus) }
        backend.route("sku/submit") { call ->
            val ids = call.body.getAsJsonArray("skuIds")?.map { it.asLong }.orEmpty()
            if (ids.size !in 1..4 || ids.any { id -> skus.none { it["id"] == id } }) throw ApiError(400, "请选择1到4个兴趣")
            call.user().skuIds = ids
            null
        }
        backend.route("user/baseInfo") { call ->
            val gender = call.int("gender")
            val birthDay = call.string("birthDay")
            if (gender !in setOf(1, 2) || birthDay.isNullOrEmpty()) throw ApiError(400, "请选择性别和出生日期")
            call.user().apply { this.gender = gender!!; this.birthDay = birthDay }
            null
        }
        backend.route("push/bind") { call ->
            call.user().apply { regId = call.string("regId"); pushAppName = call.string("appName"); pushChannel = call.string("channel") }
            null
        }
    }

    /** type 3 forces the announced update, 2 offers it, 1 says the app is current. */
    private fun versionCheck(update: AppUpdate?, current: String): Map<String, Any?> {
        val newer = update != null && compareVersions(update.version, current) > 0
        return mapOf(
            "type" to if (!newer) 1 else if (update!!.forced) 3 else 2,
            "version" to update?.version, "content" to update?.content, "downloadUrl" to update?.downloadUrl
        )
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }

    fun userInfo(user: User) = mapOf(
        "avatarUrl" to user.avatarUrl.orEmpty(),
        "nickName" to user.nickName,
        "memberLevel" to user.memberLevel,
        "memberExpirationTime" to user.memberExpirationTime,
        "isMember" to user.isMember,
        "tenantId" to user.tenantId,
        "mobile" to user.mobile,
    )
}
