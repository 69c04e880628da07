/*
 * Routes package lookups, intent resolution, system-service and system-property reads,
 * network-type and interface queries, and listener registration through one lazily created
 * process-wide instance. Each route is gated by environment, policy or permission checks and
 * returns null or -1 when a gate is closed. Most platform calls go by reflection, with method and
 * class names produced by StringDecoder at call time. The package manager and one system service
 * are fetched on first use and kept in fields shared by several methods.
 */
package cn.peldevo.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;

import cn.peldevo.commons.CSCenter;
import cn.peldevo.commons.EnvChecker;
import cn.peldevo.commons.StringDecoder;
import cn.peldevo.commons.thread.ThreadSupport;
import cn.peldevo.tools.FlyLog;
import cn.peldevo.tools.utils.DH;
import cn.peldevo.tools.utils.PolicyChecker;
import cn.peldevo.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安全的操作系统API的代理
 */
public class SystemServiceProxy {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile SystemServiceProxy instance;
	private Context context;
	private PackageManager packageManager;
	private Object systemService;
	private ConcurrentHashMap<String, Integer> intCache;
	private ConcurrentHashMap<String, Long> longCache;
	private ConcurrentHashMap<String, Object> objectCache;

	/**
	 * The first caller's context is kept for the life of the process, and later arguments are
	 * ignored. The second null check inside the class lock stops two racing threads from each
	 * building an instance.
	 */
	public static SystemServiceProxy getInstance(Context context) {
		if (instance == null) {
			synchronized (SystemServiceProxy.class) {
				if (instance == null) {
					instance = new SystemServiceProxy(context);
				}
			}
		}
		return instance;
	}

	private SystemServiceProxy(Context context) {
		this.context = context;
		objectCache = new ConcurrentHashMap<String, Object>();
		intCache = new ConcurrentHashMap<String, Integer>();
		longCache = new ConcurrentHashMap<String, Long>();
		FlyLog.getInstance().d("[DH] def syi loaded");
	}

	public ApplicationInfo getApplicationInfo() {
		return context.getApplicationInfo();
	}

	/**
	 * Returns null without touching the package manager when package queries are disabled.
	 * Otherwise the lookup runs reflectively with the Intent and int flags as parameter types.
	 */
	public ResolveInfo resolveIntent(final Intent intent, final int flags) {
		if (!EnvChecker.isPackageQueryEnabled()) {
			return null;
		} else {
			return (ResolveInfo) ReflectHelper.invokeInstanceMethod(context.getPackageManager(), StringDecoder.decode("015]dj_f0fidkMg4ddLfFfdCci8didddiQiWec"), new Object[]{intent, flags}, new Class[]{Intent.class, int.class}, null);
		}
	}

	public List<ResolveInfo> queryIntent(final Intent intent, final int flags) {
		if (!EnvChecker.isPackageQueryEnabled()) {
			return null;
		} else {
			return (List<ResolveInfo>) ReflectHelper.invokeInstanceMethod(context.getPackageManager(), StringDecoder.decode("019Kdedg5fTdjecee1eifei elUf7djdddi;cfIfi"), new Object[]{intent, flags}, new Class[]{Intent.class, int.class}, null);
		}
	}

	/**
	 * A result comes back only when service queries are enabled and the policy checker allows this
	 * name. A null service object also falls through to null.
	 */
	public Object querySystemService(final String name) {
		if (EnvChecker.isServiceQueryEnabled() && PolicyChecker.getInstance().isAllowed(name)) {
			Object service = DH.SyncMtd.getSystemServiceSafe(StringDecoder.decode("008g!dk_cdi,didk(e"));
			if (service != null) {
				return ReflectHelper.invokeInstanceMethodNoThrow(service, StringDecoder.decode("020Aej6fiQfe<d7fi2iZic]e:dkfgLeZfedkMcdiQdidk,e"), null, name);
			}
		}
		return null;
	}

	public String readValue(final String key) {
		return readValue(key, "");
	}
	/**
	 * Calls a static method on a class loaded by name, passing def and key. A null result yields
	 * def, and any other result is converted with String.valueOf.
	 */
	public String readValue(final String key, final String def) {
		Object result = ReflectHelper.invokeStaticMethodNoThrow(ReflectHelper.importClassNoThrow(StringDecoder.decode("027deNdcdjdkdidcdldkfidlelecfiFifJdfgldjdkCjf8djEi+di1f8fi"), null), StringDecoder.decode("003Lej2fi"), def, key);
		return result == null ? def : String.valueOf(result);
	}

	/**
	 * The sync path calls the package manager with no gating at all. The async path works only for
	 * this app's own package or when package queries are enabled, and otherwise returns null. For
	 * example, another app's package on OS version 28 with queries enabled goes to PackageLister
	 * first, then falls back to the package manager.
	 */
	public Object lookupPackage(final String packageName, final int flags, boolean sync) throws Throwable {
		Object packageInfo = null;

		// Fetched once and reused, also by getApplicationInfo(String, int).
		if (packageManager == null ) {
			packageManager = context.getPackageManager();
		}

		if (sync) {
			packageInfo = DH.SyncMtd.invokeInstanceMethod(packageManager, StringDecoder.decode("014[ej;fiLglCdcPeh=d]ejTf*ee7eRefdk"), new Object[]{packageName, flags}, new Class[]{String.class, int.class});
		} else {
			// packageName must be non-null here, because equals is called on it.
			boolean inner = packageName.equals(DH.SyncMtd.getPackageName());
			if (inner || EnvChecker.isPackageQueryEnabled()) {
				// The own package skips the lister even on versions above 25.
				if (DH.SyncMtd.getOSVersionIntForFly() > 25 && !inner) {
					Object result = PackageLister.invokeService(context, packageName, flags);
					// fall back to the package manager when the lister returns nothing
					if (result == null) {
						packageInfo = DH.SyncMtd.invokeInstanceMethod(packageManager, StringDecoder.decode("0142ej1fi8glWdc>eh<d3ej)f<ee!eKefdk"), new Object[]{packageName, flags}, new Class[]{String.class, int.class});
					} else {
						packageInfo = result;
					}
				} else {
					packageInfo = DH.SyncMtd.invokeInstanceMethod(packageManager, StringDecoder.decode("0149ej fiEgl%dc]ehGdZejFfXeeWe efdk"), new Object[]{packageName, flags}, new Class[]{String.class, int.class});
				}
			}
		}

		return packageInfo;
	}

	/**
	 * Returns -1 when the registry's checker rejects the check. When phone-state data is disabled,
	 * the value comes from CSCenter instead of the platform, and -1 is the default for a failed
	 * reflective call.
	 */
	public int getNetworkTypeChecked() {
		DeviceInfoCache registry = DeviceInfoCache.getInstance(context);
		if (registry.getChecker().check(StringDecoder.decode("035de>dcdjdkdidcdlAjf;djdfdififididkEe7dlgjgifdfldhglfkgheggidhelfcfdfcgi"))) {
			if (CSCenter.getInstance().isPhoneStateDataEnable()) {
				// Shared with getNetworkType2, so whichever runs first fetches the service for
				// both.
				if (systemService == null) {
					systemService = DH.SyncMtd.getSystemServiceSafe(StringDecoder.decode("005jhPdk8ef"));
				}
				return ReflectHelper.invokeInstanceMethodNoThrow(systemService, StringDecoder.decode("0146ej]fi-eg8fi9fgdkdjehfcec6jf"), -1);
			} else {
				return CSCenter.getInstance().getNetworkType();
			}
		}
		return -1;
	}

	/**
	 * Same flow as getNetworkTypeChecked, but gated on OS version 24 or higher and a DH permission
	 * check, and it calls a different reflective method.
	 */
	public int getNetworkType2() {
		if (DH.SyncMtd.getOSVersionIntForFly() >= 24 && DH.SyncMtd.checkPermission(StringDecoder.decode("035de)dcdjdkdidcdl9jfMdjdfdififididk%e7dlgjgifdfldhglfkgheggidhelfcfdfcgi"))) {
			if (CSCenter.getInstance().isPhoneStateDataEnable()) {
				if (systemService == null) {
					systemService = DH.SyncMtd.getSystemServiceSafe(StringDecoder.decode("005jh!dk$ef"));
				}
				return ReflectHelper.invokeInstanceMethodNoThrow(systemService, StringDecoder.decode("018Kej fi=fl.did?eg4fiFfgdkdjehfcecQjf"), -1);
			} else {
				return CSCenter.getInstance().getNetworkType();
			}
		}
		return -1;
	}

	/**
	 * Any Throwable from the JDK call is logged as a warning and reported as null.
	 */
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		Enumeration<NetworkInterface> result = null;
		try {
			result = NetworkInterface.getNetworkInterfaces();
		} catch (Throwable ex) {
			FlyLog.getInstance().w(ex);
		}
		return result;
	}

	public Enumeration<InetAddress> getInetAddresses(final NetworkInterface networkInterface) {
		Enumeration<InetAddress> result = null;
		result = (Enumeration<InetAddress>)ReflectHelper.invokeInstanceMethodNoThrow(networkInterface, StringDecoder.decode("016*ejBfi<ee_efiOfddcdcdjIf4fifi3f<fi"), null);
		return result;
	}

	/**
	 * Unlike lookupPackage, this calls the package manager directly, so NameNotFoundException
	 * reaches the caller. TextUtils.equals tolerates a null packageName in the comparison.
	 */
	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		boolean inner = TextUtils.equals(packageName, context.getPackageName());
		return (inner || EnvChecker.isPackageQueryEnabled() ? packageManager.getApplicationInfo(packageName, flags) : null);
	}

	/**
	 * Registration needs both the listener switch and the policy check for this name. The callback
	 * is typed by a class loaded by name, and ThreadSupport's looper decides which thread receives
	 * callbacks. Failures, including a missing class, are logged and swallowed.
	 */
	public void registerListener(final String name, final long time, final float value, final Object callback) {
		if (EnvChecker.isListenerEnabled()) {
			try {
				if (PolicyChecker.getInstance().isAllowed(name)) {
					Object service = DH.SyncMtd.getSystemServiceSafe(StringDecoder.decode("008g_dk@cdi7didk'e"));
					Class callbackClass = Class.forName(StringDecoder.decode("033de^dcdjdkdidcdlFgAdkPcdi;didk!e>dlfedk1cdi5didk]e0fedifi?ifef=dj"));
					if (service != null) {
						ReflectHelper.invokeInstanceMethod(service, StringDecoder.decode("022!djOf-dedg[fHfi8i-fedkDcdi@didk[eQek=jRdcPdifBfi"), new Object[]{name, time, value, callback, ThreadSupport.getInstance().getLooper()}, new Class[]{String.class, long.class, float.class, callbackClass, Looper.class});
					}
				}
			} catch (Throwable ex) {
				FlyLog.getInstance().w(ex);
			}
		}
	}

}
