package extension

import util.Callback

/** Level 1 of the window extension takes java.util.function.Consumer: this wraps callbacks in one. */
class WindowAdapter {
    fun <T> consumerOf(callback: Callback<T>): java.util.function.Consumer<T> =
        java.util.function.Consumer { callback.accept(it) }
}
