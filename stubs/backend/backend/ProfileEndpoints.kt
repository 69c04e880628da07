// Part of the stub backend (see StubBackend.kt): the profile's endpoints (profile change, avatar
// upload and its files), the agreement pages and the H5 pages' token.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.util.UUID

object ProfileEndpoints {
    /** The agreement pages by name: title and text. */
    private val agreements = mapOf("user" to ("用户协议" to "用户协议正文"), "privacy" to ("隐私协议" to "隐私协议正文"))

    /** Uploaded files by name. */
    private val files = HashMap<String, ByteArray>()

    /** Each user's H5 token. */
    private val h5Tokens = HashMap<Long, String>()

    const val H5_TOKEN_MAX_AGE = 7200L

    fun install(backend: StubBackend) {
        backend.route("user/agreementInfo") {
            mapOf("userAgreementUrl" to "${backend.url}agreement/user", "privacyAgreementUrl" to "${backend.url}agreement/privacy")
        }
        backend.route("user/updateUserInfo") { call -> updateUserInfo(call) }
        backend.route("course/h5Token") { call ->
            val token = synchronized(h5Tokens) { h5Tokens.getOrPut(call.user().id) { UUID.randomUUID().toString() } }
            mapOf("token" to token, "maxAge" to H5_TOKEN_MAX_AGE)
        }
        backend.raw("user/uploadImage") { upload(backend, it) }
        backend.raw("files") { exchange ->
            val bytes = synchronized(files) { files[exchange.requestURI.path.substringAfterLast('/')] }
            send(exchange, if (bytes == null) 404 else 200, bytes ?: ByteArray(0), "image/png")
        }
        backend.raw("agreement") { exchange ->
            val page = agreements[exchange.requestURI.path.substringAfterLast('/')]
            val html = page?.let { "<html><head><title>${it.first}</title></head><body>${it.second}</body></html>" } ?: ""
            send(exchange, if (page == null) 404 else 200, html.toByteArray(), "text/html; charset=utf-8")
        }
    }

    /** Files uploaded by the app, by the URL they are served at. */
    fun file(url: String): ByteArray? = synchronized(files) { files[url.substringAfterLast('/')] }

    private fun updateUserInfo(call: Call): Any? {
        val user = call.user()
        val nickName = call.string("nickName")?.trim().orEmpty()
        if (nickName.isEmpty()) throw ApiError(400, "昵称不能为空")
        synchronized(user) {
            user.nickName = nickName
            call.string("avatarUrl")?.takeIf { it.isNotEmpty() }?.let { user.avatarUrl = it }
        }
        return null
    }

    /** A multipart upload: the part named "file" is kept and its URL answered. */
    private fun upload(backend: StubBackend, exchange: HttpExchange) {
        val user = backend.store.userByToken(exchange.requestHeaders.getFirst("token"))
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val bytes = boundary?.takeIf { it.isNotEmpty() }?.let { filePart(exchange.requestBody.readBytes(), it) }
        val (code, msg, data) = when {
            user == null -> Triple(401, "请先登录", null)
            bytes == null || bytes.isEmpty() -> Triple(400, "没有收到图片", null)
            else -> {
                val name = "${user.id}-${UUID.randomUUID()}.png"
                synchronized(files) { files[name] = bytes }
                Triple(200, "success", mapOf("url" to "${backend.url}files/$name"))
            }
        }
        val json = Gson().toJson(mapOf("code" to code, "msg" to msg, "data" to data, "serverTime" to System.currentTimeMillis()))
        send(exchange, 200, json.toByteArray(), "application/json; charset=utf-8")
    }

    /** The content of the part named "file" of a multipart body. */
    private fun filePart(body: ByteArray, boundary: String): ByteArray? {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") }?.let { part ->
            part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}
