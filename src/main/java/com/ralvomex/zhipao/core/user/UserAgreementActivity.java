/*
 * Shows the bundled Chinese user agreement in a WebView, under an action bar cut down to its
 * custom view with a return label. initData sets the layout, and initViews then sets up the action
 * bar and loads the asset page. Every Bluetooth callback is empty, so device events do not affect
 * this screen.
 */
package com.ralvomex.zhipao.core.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class UserAgreementActivity extends BaseBleActivity {
	private WebView webView;

	@Override
	public void initViews() {
		super.initViews();
		// getCustomView returns null unless a custom view is already on the action bar, so this
		// line relies on one being installed before initViews runs.
		View leftLayout = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		leftLayout.setVisibility(View.VISIBLE);
		TextView leftText = (TextView) leftLayout.findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getResources().getString(R.string.Return));
		// setDisplayOptions replaces every display flag, which leaves only the custom view shown;
		// the setters below restate that same state.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// This lookup depends on user_about_statement from initData being the content view.
		// Under any other layout it returns null, and loadUrl then throws.
		webView = (WebView)findViewById(R.id.local_webview);
		webView.loadUrl("file:///android_asset/web/UserAgreement-zh.html");
	}

	@Override
	public void initData() {
		super.initData();
		setContentView(R.layout.user_about_statement);
	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectFailed() {

	}

	public void onScanStart() {

	}

	public void onScanStop() {

	}

	public void onDataChanged() {

	}

	public void onStatusChanged() {

	}

	public void onErrorReceived() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before the base onCreate, so its setup comes ahead of the base class's own
		// creation steps.
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}
}
