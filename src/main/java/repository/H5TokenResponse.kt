package repository

import androidx.annotation.Keep

/** The H5 pages' sign-in token and its lifetime in seconds. */
@Keep
data class H5TokenResponse(val token: String?, val maxAge: Long)
