package common

/**
 * Where the backend is: the system property `zbsh.backend.url`, or [baseUrl] set at run time (the
 * tests point it at the stub backend).
 */
object ApiConfig {
    var baseUrl: String = System.getProperty("zbsh.backend.url") ?: "http://localhost:8080/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }
}
