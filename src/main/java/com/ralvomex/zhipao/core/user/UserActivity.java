/*
 * Works as a menu screen for the signed-in user. onCreate shows the user_page layout and keeps the
 * userId and token extras from the launching intent. Each click handler opens one other user
 * screen, and the personal-info handler is the only one that forwards those extras. Every BLE
 * callback from BaseBleActivity has an empty body, so connection, scan and data events have no
 * effect here.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class UserActivity extends BaseBleActivity {
	/**
	 * Null when the launching intent has no "userId" extra; notifyInfo is the only reader, and it
	 * forwards the value as it is.
	 */
	private String userId;
	private String token;

	/**
	 * Reads the extras once, in onCreate. An intent without them leaves both fields null rather
	 * than failing.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		token = intent.getStringExtra("token");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_page);
		readIntentExtras();
	}

	/**
	 * 世界排行榜
	 */
	public void worldRank(View view) {
		Intent userWorldRankIntent = new Intent(this, UserWorldRankActivity.class);
		startActivity(userWorldRankIntent);
	}

	/**
	 * 历史活动
	 */
	public void history(View view) {
		Intent userHistoryIntent = new Intent(this, UserHistoryActivity.class);
		startActivity(userHistoryIntent);
	}

	/**
	 * 我的留言
	 */
	public void left(View view) {
		Intent userLeftInfoIntent = new Intent(this, UserLeftInfoActivity.class);
		startActivity(userLeftInfoIntent);
	}

	/**
	 * 设置
	 */
	public void setting(View view) {
		Intent userSettingIntent = new Intent(this, UserSettingActivity.class);
		startActivity(userSettingIntent);
	}

	/**
	 * 个人信息
	 */
	public void notifyInfo(View view) {
		// Only this screen receives the user id and token, passed on exactly as readIntentExtras
		// read them.
		Intent modifyUserInfoIntent = new Intent(this, ModifyUserInfoActivity.class);
		modifyUserInfoIntent.putExtra("userId", userId);
		modifyUserInfoIntent.putExtra("token", token);
		startActivity(modifyUserInfoIntent);
	}

	@Override
	public void onBleConnected() {
		
	}

	@Override
	public void onBleDisconnected() {
		
	}

	@Override
	public void onBleConnecting() {

	}

	@Override
	public void onBleScanStarted() {

	}

	@Override
	public void onBleScanFinished() {

	}

	@Override
	public void onBleDataReceived() {

	}

	@Override
	public void onBleServicesDiscovered() {

	}

	@Override
	public void onBleUnavailable() {

	}
}
