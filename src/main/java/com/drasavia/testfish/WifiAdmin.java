/*
 * Holds the WifiManager taken from the context at construction and switches Wi-Fi only when its
 * current state differs from the one asked for; the static isConnected check needs no instance.
 */
package com.drasavia.testfish;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Turns the phone's Wi-Fi on and off for the screens that need the probe.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Whether the connection reports an SSID. UNKNOWN_SSID counts as none, unless the supplicant
	 * has completed a connection: Android hides the SSID behind it from apps without location
	 * permission.
	 */
	public static boolean isConnected(WifiInfo info) {
		String ssid = info.getSSID();
		return ssid != null && (!WifiManager.UNKNOWN_SSID.equals(ssid)
				|| info.getSupplicantState() == SupplicantState.COMPLETED);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			// Enabling finishes asynchronously, so Wi-Fi may still read as off right after this
			// returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}
}
