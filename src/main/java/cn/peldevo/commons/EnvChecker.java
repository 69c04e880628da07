package cn.peldevo.commons;

/**
 * The host's switches for what the SDK may query: installed packages, system services and
 * listeners. All on until the host turns one off.
 */
public class EnvChecker {
	private static volatile boolean packageQuery = true;
	private static volatile boolean serviceQuery = true;
	private static volatile boolean listener = true;

	public static boolean isPackageQueryEnabled() {
		return packageQuery;
	}

	public static boolean isServiceQueryEnabled() {
		return serviceQuery;
	}

	public static boolean isListenerEnabled() {
		return listener;
	}

	public static void setPackageQueryEnabled(boolean enabled) {
		packageQuery = enabled;
	}

	public static void setServiceQueryEnabled(boolean enabled) {
		serviceQuery = enabled;
	}

	public static void setListenerEnabled(boolean enabled) {
		listener = enabled;
	}
}
