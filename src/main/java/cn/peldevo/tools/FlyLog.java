/*
 * A single shared logger that writes debug messages, and warnings with their stack traces, to
 * Logcat under the tag FlyLog.
 */
package cn.peldevo.tools;

import android.util.Log;

public class FlyLog {
	private static final String TAG = "FlyLog";
	private static final FlyLog instance = new FlyLog();

	public static FlyLog getInstance() {
		return instance;
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void w(Throwable t) {
		Log.w(TAG, t);
	}
}
