/*
 * One shared instance over WifiManager and ConnectivityManager, both fetched once from the
 * application context in init. Every other method uses them, so init must have run first.
 */
package com.ralvomex.zhipao.core.wifi.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * The phone's Wi-Fi state, for the machine's Wi-Fi setup screens. init() is called once by the
 * application.
 */
public class WifiStateHelper {

	private static final WifiStateHelper INSTANCE = new WifiStateHelper();

	private Context context;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;

	public static WifiStateHelper getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is kept rather than the caller's, so an activity passed in is
		// not held for the singleton's lifetime.
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The application context given to init(). */
	public Context getContext() {
		return context;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/** True when the phone is joined to a Wi-Fi network. */
	public boolean isConnected() {
		// Asks only about the Wi-Fi network type, so mobile data being up does not count.
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** The SSID of the joined network without the quotes Android puts around it. */
	public String getCurrentSsid() {
		String ssid = wifiManager.getConnectionInfo().getSSID();
		// Example: the quoted "abc" becomes abc. A name without quotes at both ends, or a single
		// quote character on its own, is returned unchanged.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Turns Wi-Fi on. Apps targeting Android 10 or later may not do that themselves, so there the
	 * Wi-Fi settings screen is opened instead.
	 */
	public void openWifi() {
		// setWifiEnabled returns false when the system does not allow the change, and then the
		// settings screen opens instead. NEW_TASK is required because the context is the
		// application's, not an activity's.
		if (!wifiManager.setWifiEnabled(true)) {
			context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
