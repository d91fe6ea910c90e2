/*
 * Shows the bundled Chinese privacy policy page in a WebView, with the same action bar setup as
 * the user agreement screen. initData sets the layout, and initViews configures the bar and loads
 * the asset page. The Bluetooth callbacks inherited from the base class do nothing here.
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

public class UserPrivacyPolicyActivity extends BaseBleActivity {
	private WebView webView;

	@Override
	public void initViews() {
		super.initViews();
		// This assumes a custom view was already set on the action bar; otherwise getCustomView is
		// null and findViewById fails.
		View leftLayout = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		leftLayout.setVisibility(View.VISIBLE);
		TextView leftText = (TextView) leftLayout.findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getResources().getString(R.string.Return));
		// Passing only DISPLAY_SHOW_CUSTOM clears the title, home, up and logo flags in one call;
		// the explicit setters that follow repeat that result.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// This needs user_about_statement from initData as the content view. Otherwise
		// findViewById returns null and the loadUrl call below fails.
		webView = (WebView)findViewById(R.id.local_webview);
		webView.loadUrl("file:///android_asset/web/PrivacyPolicy-zh.html");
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
		// Called ahead of super.onCreate, so whatever it configures is in place before the base
		// class initialises.
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}
	
	
}
