package cn.peldevo.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Per-process device facts; its checker remembers the permissions found granted. */
public class DeviceInfoCache {
	private static DeviceInfoCache instance;
	private final Context context;
	private final Checker checker = new Checker();

	public static synchronized DeviceInfoCache getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfoCache(context.getApplicationContext());
		}
		return instance;
	}

	private DeviceInfoCache(Context context) {
		this.context = context;
	}

	public Checker getChecker() {
		return checker;
	}

	public class Checker {
		// Only grants are kept: a refused permission may still be granted later.
		private final Set<String> granted = ConcurrentHashMap.newKeySet();

		public boolean check(String permission) {
			if (granted.contains(permission)) {
				return true;
			}
			try {
				if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					granted.add(permission);
					return true;
				}
			} catch (Throwable ex) {
				// an unknown permission counts as refused
			}
			return false;
		}
	}
}
