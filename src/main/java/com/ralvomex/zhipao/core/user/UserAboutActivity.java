/*
 * Shows the app's version name and three entries: the update entry only toasts a no-update
 * message, while the message and statement entries open the feedback and statement screens. Setup
 * runs through base-class hooks. initData sets the layout and initViews looks up views by id in
 * it, so initViews depends on that layout already being in place.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;
import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class UserAboutActivity extends BaseBleActivity
{
	private View refreshView;
	private View messageView;
	private View statementView;
	private TextView versionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void initViews()
	{
	super.initViews();
	View leftBox=getSupportActionBar().getCustomView().findViewById(R.id.left_box);
	leftBox.setVisibility(View.VISIBLE);
	TextView leftText=(TextView)leftBox.findViewById(R.id.left_text);
	leftText.setVisibility(View.VISIBLE);
	leftText.setText(getResources().getString(R.string.Return));
	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	getSupportActionBar().setDisplayUseLogoEnabled(false);
	getSupportActionBar().setDisplayShowCustomEnabled(true);
		refreshView=findViewById(R.id.refresh);
		messageView=findViewById(R.id.message);
		statementView=findViewById(R.id.statement);
		versionText=(TextView) findViewById(R.id.version);
			
		
		// A separate listener per entry; each one decides what to do by which view was tapped, so
		// they behave the same.
		refreshView.setOnClickListener(new AboutClickListener());
		messageView.setOnClickListener(new AboutClickListener());
		statementView.setOnClickListener(new AboutClickListener());
		try 
		{
			// Concatenating with "" turns a null versionName into the text "null". If the package
			// lookup fails, the trace is printed and the layout's own text stays.
			versionText.setText(getPackageManager().getPackageInfo(getPackageName(),0).versionName+"" );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public void initData()
	{
	super.initData();
	setContentView(R.layout.user_about_page);
	}
	
		
	
	
	/**
	 * BLE callbacks required by BaseBleActivity; this screen does nothing with them.
	 */
	@Override
	public void onBleConnectFailed() {
		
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
	public void onBleScanStart() {
		
	}


	@Override
	public void onBleScanStop() {
		
	}


	@Override
	public void onBleDataReceived() {
		
	}


	@Override
	public void onBleServiceReady() {
		
	}
	
	class AboutClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			
			// No update check is made; the entry always shows the same message.
			if(v==refreshView)
				ToastUtil.showText(getBaseContext(),getString(R.string.noUpdateVersion));
			else if(v==messageView)
			{
				intent=new Intent(UserAboutActivity.this,UserFeedbackActivity.class);
				startActivity(intent);
			}
			else if(v==statementView)
			{
				intent=new Intent(UserAboutActivity.this,UserStatementActivity.class);
				startActivity(intent);
			}	
			
		}
		
	}



	

}
