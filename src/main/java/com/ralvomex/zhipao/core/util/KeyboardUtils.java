/*
 * Hides or shows the soft keyboard through the system InputMethodManager, which each call fetches
 * and keeps in a static field.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 关闭或者打开键盘
 *
 */
public class KeyboardUtils {

	private static InputMethodManager inputMethodManager;

	/**
	 * 隐藏键盘
	 * @param context
	 */
	public static void hideKeyboard(Context context) {
		// The context must be an Activity or the cast fails. A window with no decor view yet, or
		// one not attached, has no token, so nothing is hidden.
		View v = ((Activity) context).getWindow().peekDecorView();
		if (null != v && null != v.getWindowToken()) {
			inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 * @param context
	 * @param view
	 */
	public static void showKeyboard(Context context, View view) {
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view,
				InputMethodManager.SHOW_FORCED);
	}
}
