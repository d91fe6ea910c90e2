/*
 * Shows short or custom-length toasts from any thread. Each call starts a thread that posts a task
 * to the main looper, where a single static Toast is created once and then reused. A new message
 * therefore replaces the one on screen instead of queueing behind it. The text methods and the
 * resource-id methods share the same Toast and lock.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * toast的工具类
 */
public class ToastUtil {

	/**
	 * Bound to the main looper when the class loads, so posted tasks always run on the UI thread,
	 * whatever thread called.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created by the first call using that call's context; every later call reuses it and ignores
	 * its own context.
	 */
	private static Toast toast = null;
	// 创建同步锁对象
	private static Object lock = new Object();

	/**
	 * 直接弹出toast
	 * 
	 * @param context
	 * @param msgTxtId
	 */
	public static void showToast(final Context context, final int msgTxtId) {
		showToastDuration(context, msgTxtId, android.widget.Toast.LENGTH_SHORT);
	}

	/**
	 * 直接弹出toast
	 * 
	 * @param context
	 * @param msgTxtId
	 * @param duration
	 */
	public static void showToastDuration(final Context context, final int msgTxtId, final int duration) {

		// The worker thread only posts the task. The UI work runs later on the main thread, in
		// post order, so this method returns before the toast appears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Guards the check-then-create on the shared toast.
						synchronized (lock) {
							if (toast != null) {
								// setText(int) resolves msgTxtId as a string resource id.
								toast.setText(msgTxtId);
								toast.setDuration(duration);
							} else {
								toast = Toast.makeText(context, msgTxtId, duration);
							}
							toast.show();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * 直接弹出toast
	 * 
	 * @param context
	 * @param msgText
	 */
	public static void showText(final Context context, final String msgText) {
		showTextDuration(context, msgText, android.widget.Toast.LENGTH_SHORT);
	}

	/**
	 * 直接弹出toast
	 * 
	 * @param context
	 * @param msgText
	 * @param duration
	 */
	public static void showTextDuration(final Context context, final String msgText, final int duration) {
		// Same flow as showToastDuration, but it sets the text directly instead of a resource id.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (toast != null) {
								toast.setText(msgText);
								toast.setDuration(duration);
							} else {
								toast = Toast.makeText(context, msgText, duration);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

}
