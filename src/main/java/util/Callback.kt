package util

/** Receives values one at a time, such as each new window layout. */
fun interface Callback<T> {
    fun accept(value: T)
}
