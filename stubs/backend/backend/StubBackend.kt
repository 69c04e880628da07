// Stand-in for the app's backend server, which this machine cannot reach: a small working
// replacement that listens on loopback, keeps its data in memory and answers each endpoint the
// app's Retrofit interfaces declare by doing the work. Start it with `StubBackend.main` (README).
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A refusal the app sees as a failed BaseResponse: [code] and the message. */
class ApiError(val code: Int, message: String) : Exception(message)

/** One request: its JSON body (or form fields), query parameters and the signed-in user, if any. */
class Call(val body: JsonObject, val query: Map<String, String>, private val user: User?) {
    fun user(): User = user ?: throw ApiError(401, "请先登录")

    fun string(name: String): String? =
        query[name] ?: body.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun long(name: String): Long? = string(name)?.toLongOrNull()

    fun int(name: String): Int? = string(name)?.toIntOrNull()
}

class StubBackend(port: Int = 0) : AutoCloseable {
    val store = Store()
    private val gson = Gson()
    private val routes = HashMap<String, (Call) -> Any?>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL to give the app: `http://<loopback>:<port>/`. */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        UserEndpoints.install(this)
        LearnEndpoints.install(this)
        PayEndpoints.install(this)
        ProfileEndpoints.install(this)
        StudyEndpoints.install(this)
        MineEndpoints.install(this)
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun route(path: String, handler: (Call) -> Any?) {
        check(routes.put(path.trim('/'), handler) == null) { "$path is served twice" }
    }

    /** Serves [path] and below by [handler] answering the exchange itself (uploads, files). */
    fun raw(path: String, handler: (HttpExchange) -> Unit) {
        server.createContext("/" + path.trim('/')) { exchange -> exchange.use(handler) }
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val handler = routes[exchange.requestURI.path.trim('/')]
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val (status, json) = try {
            val call = Call(body(exchange), query(exchange.requestURI.rawQuery), store.userByToken(exchange.requestHeaders.getFirst("token")))
            200 to handler(call).let { if (it is Raw) gson.toJson(it.body) else envelope(200, "success", it) }
        } catch (e: ApiError) {
            200 to envelope(e.code, e.message, null)
        } catch (e: Exception) {
            500 to envelope(500, e.toString(), null)
        }
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(code: Int, msg: String?, data: Any?): String = gson.toJson(
        mapOf("code" to code, "msg" to msg, "data" to data, "serverTime" to System.currentTimeMillis())
    )

    private fun body(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().decodeToString()
        if (text.isBlank()) return JsonObject()
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/json") == true) {
            return JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        }
        return JsonObject().apply { query(text).forEach { (k, v) -> addProperty(k, v) } }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    companion object {
        /** Runs the backend on the port given (8080 by default) until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StubBackend(args.firstOrNull()?.toInt() ?: 8080)
            println("stub backend at ${backend.url}")
        }
    }
}
