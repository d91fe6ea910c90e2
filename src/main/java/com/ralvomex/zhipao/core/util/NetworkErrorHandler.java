/*
 * Shows a tip for a failed network call: a timeout message for SocketTimeoutException and a
 * generic server-error message for any other throwable.
 */
package com.ralvomex.zhipao.core.util;

import android.app.Activity;

import com.ralvomex.zhipao.R;

import java.net.SocketTimeoutException;

public class NetworkErrorHandler {

	public static void showNetworkError(Activity activity, Throwable e) {
		CharSequence tip = activity.getText(e instanceof SocketTimeoutException ? R.string.network_connect_timeout:R.string.error_connect_server);
		TipHelper.showTip(activity, tip);
	}
	
}
