/*
 * Static helpers built on the context from AppContextProvider: system services, reflective calls,
 * the package name, the SDK level, and permission checks. The service and permission helpers turn
 * any failure into null or false.
 */
package cn.peldevo.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import common.AppContextProvider;

/** Device helpers on the application context. */
public class DH {
	public static class SyncMtd {
		public static Object getSystemServiceSafe(String name) {
			try {
				return AppContextProvider.getContext().getSystemService(name);
			} catch (Throwable ex) {
				return null;
			}
		}

		/**
		 * Unlike the helpers around it, this passes failures on, exactly as ReflectHelper throws
		 * them.
		 */
		public static Object invokeInstanceMethod(Object target, String name, Object[] args, Class[] types) throws Throwable {
			return ReflectHelper.invokeInstanceMethod(target, name, args, types);
		}

		public static String getPackageName() {
			return AppContextProvider.getContext().getPackageName();
		}

		/**
		 * This is simply the device's API level, for example 33 on Android 13.
		 */
		public static int getOSVersionIntForFly() {
			return Build.VERSION.SDK_INT;
		}

		/**
		 * Nothing is cached here, unlike DeviceInfoCache's checker, so each call asks the context
		 * again.
		 */
		public static boolean checkPermission(String permission) {
			try {
				return AppContextProvider.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			} catch (Throwable ex) {
				return false;
			}
		}
	}
}
