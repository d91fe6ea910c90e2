/*
 * Collects a feedback text and a contact text and checks both when the send button is clicked.
 * initData sets the layout, and initViews binds its views and switches the action bar to a custom
 * view that shows only a left "Return" text box. The click handler rejects an empty field with a
 * tip toast, checking content first so that one click shows at most one tip. On valid input it
 * shows the two texts, joined by a newline, in a toast. Every BLE callback here is empty.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.network.ActivityHelper;
import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

public class UserFeedbackActivity extends BaseBleActivity {

	private EditText contentEditText;
	private EditText contactEditText;
	private CircularProgressButton sendButton;

	@Override
	public void onBleConnected() {
	}

	@Override
	public void onBleDisconnected() {
	}

	@Override
	public void onBleConnectFailed() {
	}

	@Override
	public void onBleServicesDiscovered() {
	}

	@Override
	public void onBleDataReceived() {
	}

	@Override
	public void onBleScanStarted() {
	}

	@Override
	public void onBleScanStopped() {
	}

	@Override
	public void initViews() {
		super.initViews();
		
		View rlLeftBox = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		rlLeftBox.setVisibility(View.VISIBLE);
		TextView tvLeft = (TextView) rlLeftBox.findViewById(R.id.left_text);
		tvLeft.setVisibility(View.VISIBLE);
		tvLeft.setText(getResources().getString(R.string.Return));
		
		
		// Setting the options to DISPLAY_SHOW_CUSTOM alone clears the title, home and logo flags,
		// and the setters after it restate the same state one flag at a time.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		contentEditText = (EditText)findViewById(R.id.contentEditText);
		contactEditText = (EditText)findViewById(R.id.contantEditText);
		sendButton = (CircularProgressButton)findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new SendClickListener());
	}

	@Override
	public void initData() {
		super.initData();
		super.setContentView(R.layout.user_about_feedback);
	}

	@Override
	public void onBleStateChanged() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}
	
	class SendClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// The listener is only set on sendButton, so this identity check matters only if the
			// same instance is attached to another view.
			if(v == sendButton){
				String content = contentEditText.getText().toString();
				String contact = contactEditText.getText().toString();
				// TextUtils.isEmpty is true only for null or zero length, so a field holding just
				// spaces passes this check.
				if(TextUtils.isEmpty(contentEditText.getText())){
					ToastUtil.showText(getBaseContext(), getResources().getString(R.string.feedback_content_tip));
					return;
				}
				
				if(TextUtils.isEmpty(contactEditText.getText())){
					ToastUtil.showText(getBaseContext(), getResources().getString(R.string.feedback_contant_tip));
					return;
				}
				ToastUtil.showText(getBaseContext(), content+"\n"+contact);
			}
		}
		
	}
}
