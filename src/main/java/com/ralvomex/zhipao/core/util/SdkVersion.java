/*
 * Parses Build.VERSION.SDK into an int, returning 0 if the string is not a number.
 */
package com.ralvomex.zhipao.core.util;

import android.os.Build;

public class SdkVersion {
	public static int getSdkVersion() {
		int sdkVer = 0;
		try {
			sdkVer = Integer.valueOf(Build.VERSION.SDK);
		}catch (NumberFormatException e) {
		}
		return sdkVer;
	}
}
