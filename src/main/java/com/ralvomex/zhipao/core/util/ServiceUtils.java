/*
 * Checks whether a service class is running by comparing each entry that ActivityManager lists
 * with the given fully qualified class name.
 */
package com.ralvomex.zhipao.core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

	/**
	 * Whether a service of the given class name (e.g. SportDataService.class.getName()) is running
	 * in the system, as ActivityManager reports it.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the match is not missed because the
		// list was cut short. A null list counts as not running.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
