// Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi), which is not served here.
// The real call loads the SDK's native libraries and checks the app key; this stand-in's map,
// location and search classes need no set-up, so initialize only has to be callable.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
