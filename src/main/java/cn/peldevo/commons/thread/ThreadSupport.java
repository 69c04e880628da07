/*
 * Lazily creates one shared instance and one HandlerThread, then hands out that thread's Looper.
 * Both methods are synchronized, so concurrent first calls share the same instance and the same
 * thread.
 */
package cn.peldevo.commons.thread;

import android.os.HandlerThread;
import android.os.Looper;

/** The SDK's own background thread, started on first use. */
public class ThreadSupport {
	private static ThreadSupport instance;
	private HandlerThread thread;

	public static synchronized ThreadSupport getInstance() {
		if (instance == null) {
			instance = new ThreadSupport();
		}
		return instance;
	}

	public synchronized Looper getLooper() {
		if (thread == null) {
			thread = new HandlerThread("peldevo-support");
			// A HandlerThread that is not started gives a null Looper, so it is started here
			// before the first getLooper call.
			thread.start();
		}
		// This call blocks until the started thread has prepared its Looper.
		return thread.getLooper();
	}
}
