package app.log;

import android.util.Log;

/**
 * The app's one debug logger; every package logs through it.
 */
public final class DebugLog {

	private static final String TAG = "ZhiPao";

	private static boolean enabled = true;

	private DebugLog() {
	}

	/** Called once at process start: logging is on from then on. */
	public static void init() {
		enabled = true;
		Log.i(TAG, "debug log on");
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDebug() {
		return enabled;
	}

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** Logs the click handler that called it. */
	public static void logClick() {
		if (enabled) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			Log.d(TAG, "click: " + caller.getClassName() + "." + caller.getMethodName());
		}
	}
}
