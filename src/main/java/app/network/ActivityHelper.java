package app.network;

import android.app.Activity;
import android.view.WindowManager;

import com.ralvomex.zhipao.core.MyApplication;

/**
 * Per-screen window setup, called by each screen before super.onCreate.
 */
public class ActivityHelper {

	/**
	 * Keeps the screen on while the activity is shown when the "AlaysScreen" setting (written by
	 * UserSettingActivity) is on.
	 */
	public static void setup(Activity activity) {
		if (((MyApplication) activity.getApplication()).getSettingsStore()
				.getBoolean("AlaysScreen", false)) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
