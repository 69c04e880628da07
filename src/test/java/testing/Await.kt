package testing

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, a frame at a time, until [condition] holds, for answers that arrive from
 * other threads and for layout passes; with [frameMillis] 0 the app's clock stands still.
 */
fun waitUntil(timeoutMillis: Long = 10_000, frameMillis: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(frameMillis))
        Thread.sleep(10)
    }
}

/** The first value of this LiveData, observed forever. */
fun <T> LiveData<T>.await(): T {
    var value: T? = null
    observeForever { value = it }
    waitUntil { value != null }
    return value!!
}

/** The next activity the app asked to start, waiting for routes that resolve asynchronously. */
fun awaitStarted(): android.content.Intent {
    var intent: android.content.Intent? = null
    waitUntil { intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
    return intent!!
}
