/*
 * Sets a WifiInfo with the SSID "probe" as the shadow WifiManager's connection, which
 * WifiAdmin.isConnected accepts; Robolectric resets it between tests.
 */
package com.drasavia.testfish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowWifiInfo;

/** Joins the phone to the probe's Wi-Fi network, as its user does before starting the app. */
final class ProbeNetwork {
	static void join(Context screen) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("probe");
		shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}
