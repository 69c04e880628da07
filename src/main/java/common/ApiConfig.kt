package common

/**
 * Where the backend is. One setting serves every form below: the system property
 * `zbsh.backend.url`, or [backendUrl] set at run time (the tests point it at the stub backend).
 */
object ApiConfig {
    @JvmStatic
    var backendUrl: String = System.getProperty("zbsh.backend.url") ?: "http://localhost:8080/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    val BACKEND_SERVER_URL: String get() = backendUrl

    fun baseUrl(): String = backendUrl

    fun getBaseUrl(): String = backendUrl

    fun userBaseUrl(): String = backendUrl

    fun courseBaseUrl(): String = backendUrl

    fun apiHttpsUrl(): String = backendUrl
}
