/*
 * Reports whether the device has an active network that is available. It returns false when the
 * connectivity service is absent or when there is no active network.
 */
package com.ralvomex.zhipao.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			result = false;
		} else {
			NetworkInfo info = manager.getActiveNetworkInfo();
			result = info != null && info.isAvailable();
		}
		return result;
	}
	
}
