package com.ralvomex.zhipao.core.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseActivity;

/**
 * Shows the bundled user agreement page in a WebView. It shares the user_about_statement layout
 * with the privacy policy screen.
 */
public class UserAgreementActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void setupViews() {
		super.setupViews();
		View leftLayout = u().g().findViewById(R.id.left_box);
		leftLayout.setVisibility(View.VISIBLE);
		TextView leftText = (TextView) leftLayout.findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getResources().getString(R.string.Return));
		u().b(ActionBar.DISPLAY_SHOW_CUSTOM);
		u().h(false);
		u().f(false);
		u().d(false);
		u().g(false);
		u().e(true);
		// This lookup depends on user_about_statement from initLayout being the content view.
		// Under any other layout it returns null, and loadUrl then throws.
		webView = (WebView)findViewById(R.id.local_webview);
		webView.loadUrl("file:///android_asset/web/UserAgreement-zh.html");
	}

	@Override
	public void initLayout() {
		super.initLayout();
		setContentView(R.layout.user_about_statement);
	}

	/**
	 * This page ignores connection and scan events, so every callback below is a no-op.
	 */
	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectFailed() {

	}

	@Override
	public void onScanStart() {

	}

	@Override
	public void onScanStop() {

	}

	@Override
	public void onDataChanged() {

	}

	@Override
	public void onStatusChanged() {

	}

	@Override
	public void onErrorReceived() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so what it applies is in place before the base class starts
		// its own creation work.
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}
}
