package cn.peldevo.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.AppContextProvider;

/**
 * Central switch for phone-state data. When it is off, the network type comes from the
 * connectivity service instead of the phone service.
 */
public class CSCenter {
	private static final CSCenter instance = new CSCenter();
	private volatile boolean phoneStateDataEnable = true;

	public static CSCenter getInstance() {
		return instance;
	}

	public boolean isPhoneStateDataEnable() {
		return phoneStateDataEnable;
	}

	public void setPhoneStateDataEnable(boolean enable) {
		phoneStateDataEnable = enable;
	}

	/** The active network's subtype (the phone's network type on mobile data), -1 without a network. */
	public int getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info == null ? -1 : info.getSubtype();
		} catch (Throwable ex) {
			return -1;
		}
	}
}
