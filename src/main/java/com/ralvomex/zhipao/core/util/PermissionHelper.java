package com.ralvomex.zhipao.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.network.ToastUtil;

/**
 * Runtime permissions for one activity. checkPermission asks the user for whatever is not granted
 * yet; the activity passes onRequestPermissionsResult on to handleResult, which shows the denied
 * message when the user refused.
 */
public class PermissionHelper {
	private static final int REQUEST_CODE = 0x7e10;

	private final Activity activity;
	private String deniedMessage;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when some permission is missing and a request was issued: the caller waits for the
	 * result. False when all are granted.
	 */
	public boolean checkPermission(String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
		return true;
	}

	/** The text shown when the user refuses a permission. */
	public void setDeniedMessage(String message) {
		this.deniedMessage = message;
	}

	/**
	 * True when the result belongs to checkPermission's request and a permission was refused (or
	 * the request was cancelled); the denied message is then shown.
	 */
	public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		boolean denied = grantResults.length == 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				denied = true;
			}
		}
		if (denied && deniedMessage != null) {
			ToastUtil.showText(activity, deniedMessage);
		}
		return denied;
	}
}
