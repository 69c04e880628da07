package cn.peldevo.tools.device;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Finds a package among the installed ones; null when it is not listed or listing fails. */
public class PackageLister {
	public static Object invokeService(Context context, String packageName, int flags) {
		try {
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(flags)) {
				if (info.packageName.equals(packageName)) {
					return info;
				}
			}
		} catch (Throwable ex) {
			// listing failed: the caller falls back to the package manager
		}
		return null;
	}
}
