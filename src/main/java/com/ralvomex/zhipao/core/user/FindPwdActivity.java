/*
 * Password reset screen: the user enters an email, asks for a verification code, types a new
 * password twice and submits. A text watcher revalidates each field on every change, shows or
 * hides its error icon, and stores the message that icon's tap will toast. Submit is enabled only
 * while all four fields are non-empty. A successful code request starts a 120-step countdown on
 * countdownHandler that keeps the send button unclickable. Submitting rechecks every rule, encodes
 * the password and sends resetPwd through one tracked ResetPasswordCallback; that callback drives
 * the progress button and is stopped when the activity is destroyed.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.ActivityHelper;
import app.network.NetworkUtil;
import app.net.HttpTransport;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.CheckCode;
import com.ralvomex.zhipao.core.util.InputValidator;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.PasswordEncoder;
import com.ralvomex.zhipao.core.util.PasswordStrength;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

public class FindPwdActivity extends BaseBleActivity{
	
	private EditText emailInput;
	private EditText codeInput;
	private EditText newPwdInput, againPwdInput;
	private ImageView emailIcon, codeIcon, pwdIcon, againPwdIcon;
	
	private Button sendCodeButton;
	private CircularProgressButton submitButton;
	
	/**
	 * Slots: 0 email, 1 code, 2 new password, 3 confirmation. A null or empty slot makes a tap on
	 * its icon do nothing.
	 */
	private String[] hints = null;
	/**
	 * The value 120 also means no countdown is running, which setInputsEnabled relies on.
	 */
	private int countdown = 120;
	private Handler countdownHandler;
	/**
	 * At most one reset request is tracked. cancelSubmit stops it before a new one starts and when
	 * the activity is destroyed.
	 */
	private ResetPasswordCallback submitCallback = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_findpwd_page);
		
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any reset request still pending when the screen goes away.
		cancelSubmit();
	}
	
	/**
	 * 设置标题栏、实例化组件、重置按钮状态
	 */
	private void setupViews() {
		//自定义标题栏
		View nav = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		nav.setVisibility(View.VISIBLE);
		TextView text = (TextView) nav.findViewById(R.id.left_text);
		text.setVisibility(View.VISIBLE);
		text.setText(getResources().getString(R.string.Return));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		getResources().getColor(R.color.registVerifyTextColor);
		
		// All slots start null, so icon taps show nothing until a watcher fills them.
		hints = new String[4];
		
		emailInput = (EditText) findViewById(R.id.inputEmail);
		codeInput = (EditText) findViewById(R.id.inputCode);
		newPwdInput = (EditText) findViewById(R.id.newPwd);
		againPwdInput = (EditText) findViewById(R.id.againNewPwd);
		emailIcon = (ImageView) findViewById(R.id.isEmail);
		codeIcon = (ImageView) findViewById(R.id.isCode);
		pwdIcon = (ImageView) findViewById(R.id.isPassWord);
		againPwdIcon = (ImageView) findViewById(R.id.isagainNewPwdPwd);
		
		sendCodeButton = (Button) findViewById(R.id.send);
		
		emailInput.addTextChangedListener(new InputWatcher(emailInput));

		codeInput.addTextChangedListener(new InputWatcher(codeInput));

		newPwdInput.addTextChangedListener(new InputWatcher(newPwdInput));

		againPwdInput.addTextChangedListener(new InputWatcher(againPwdInput));
		
		HintClickListener hintClickListener = new HintClickListener();
		emailIcon.setOnClickListener(hintClickListener);
		codeIcon.setOnClickListener(hintClickListener);
		pwdIcon.setOnClickListener(hintClickListener);
		againPwdIcon.setOnClickListener(hintClickListener);
		
		submitButton = (CircularProgressButton) findViewById(R.id.circularButton1);
		submitButton.setIndeterminateProgressMode(true);

		// All fields start empty, so submit starts disabled.
		updateSubmitButton();
	}
	
	/**
	 * 停止验证码获取倒计时
	 */
	private void stopCountdown() {
		// countdownHandler exists only after the first successful code request, so before that there is
		// nothing to remove.
		if(countdownHandler != null) {
			countdownHandler.removeCallbacks(countdownTask);

			// Only the counter and clickability are reset here. The button label is restored by
			// the caller, as the email watcher does right after.
			countdown = 120;
			sendCodeButton.setClickable(true);
		}
	}
	
	/**
	 * 取消重置密码请求
	 */
	private void cancelSubmit() {
		if(submitCallback != null && !submitCallback.isCancelled()) {
			submitCallback.stop();
			
			submitCallback = null;
		}
	}

	/**
	 * 输入框全部输入后，提交按钮处于可点击状态
	 */
	private void updateSubmitButton(){
		submitButton.setEnabled(emailInput.getText().length() > 0
				&& codeInput.getText().length() > 0
				&& newPwdInput.getText().length() > 0
				&& againPwdInput.getText().length() > 0);
	}
	
	/**
	 * 校验两次输入的密码是否一致
	 */
	private void checkPasswordsMatch(){
		if(newPwdInput == null && againPwdInput == null){
			return;
		}
			
		String password = newPwdInput.getText().toString();
		String againPassword = againPwdInput.getText().toString();
		
		// Outside 6 to 20 characters the error belongs to pwdIcon, so the mismatch icon is hidden
		// even if the two fields differ. For example, "abc" against "abd" shows no mismatch.
		if(password.length() < 6 || password.length() > 20){
			againPwdIcon.setVisibility(View.GONE);
			hints[3] = null;
		}else{
			// An empty confirmation leaves the icon and hint as they were.
			if(againPassword.length() > 0 && password.length() > 0){
				if(againPassword.equals(password)){
					againPwdIcon.setVisibility(View.GONE);// 清掉错误图标
        			hints[3] = null;
				}else{
					againPwdIcon.setVisibility(View.VISIBLE);
					hints[3] = getString(R.string.input_tow_pwd_not_the_same);

				}
			}
		}
	}
	
	/**
	 * 设置输入框是否可编辑
	 * @param enable
	 */
	private void setInputsEnabled(boolean enable) {

		emailInput.setEnabled(enable);
		codeInput.setEnabled(enable);
		newPwdInput.setEnabled(enable);
		againPwdInput.setEnabled(enable);

		//禁用时直接禁用发送按钮，启用时仅在未处于倒计时时启用
		if(!enable || countdown == 120) {
			sendCodeButton.setEnabled(enable);
		}
	}
	
	/**
	 * Reposts itself every 1000 ms through countdownHandler. From countdown 120 it shows 120 down to 1 with
	 * the seconds suffix over 120 runs. The 121st run restores the send label, resets countdown to
	 * 120 and gives the send button and email field back.
	 */
	Runnable countdownTask = new Runnable() {
		
		@Override
		public void run() {
			if(countdown > 0) {
				sendCodeButton.setText(countdown + getString(R.string.Second));
				countdown --;
				countdownHandler.postDelayed(countdownTask, 1000);
				
				sendCodeButton.setClickable(false);
			} else {
				sendCodeButton.setText(R.string.send);
				//为下次倒计时重置计数
				countdown = 120;

				sendCodeButton.setClickable(true);
				sendCodeButton.setEnabled(true);
				emailInput.setEnabled(true);
			}
		}
	};
	
	/**
	 * 反馈错误提示按钮
	 */
	public class HintClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each icon toasts its own hints slot.
			if(v == codeIcon) {
    			if(hints[1] != null && hints[1].length() > 0) {
    				showToast(hints[1]);
    			}
    		}else if(v == emailIcon){
    			if(hints[0] != null && hints[0].length() > 0) {
    				showToast(hints[0]);
    			}
    		}else if(v == pwdIcon){
    			if(hints[2] != null && hints[2].length() > 0) {
    				showToast(hints[2]);
    			}
    		}else if(v == againPwdIcon){
    			if(hints[3] != null && hints[3].length() > 0) {
    				showToast(hints[3]);
    			}
    		}
		}
	}

	public class InputWatcher implements TextWatcher {
		
		View watchedView = null;
		
		public InputWatcher(View view) {
			watchedView = view;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit in any field re-evaluates whether submit is enabled.
			updateSubmitButton();
    		//邮箱输入框变动
			if(watchedView == emailInput) {
				// Changing the email cancels a running countdown, so a code can be requested for
				// the new address at once. A valid address hides the icon but leaves hints[0] as
				// it was; a hidden icon cannot be tapped.
				if(s.length() > 0) {
					sendCodeButton.setEnabled(true);
					//停止倒计时
					stopCountdown();
					
					//Email地址合法验证
					boolean validEmail = InputValidator.isValidEmail(emailInput.getText().toString());
					if(!validEmail) {
						emailIcon.setVisibility(View.VISIBLE);
						hints[0] = getString(R.string.input_email_incorrect);
					}else{
						emailIcon.setVisibility(View.GONE);// 清掉错误图标
					}
				} else {
					sendCodeButton.setEnabled(false);
					emailIcon.setVisibility(View.VISIBLE);
					hints[0] = getString(R.string.inputEmail);
				}
				// Restores the label that stopCountdown leaves showing the seconds.
				sendCodeButton.setText(R.string.getCode);
			} else if(watchedView == codeInput) {
				if(codeInput.getText().toString().length() > 0){
    				codeIcon.setVisibility(View.GONE);// 清掉错误图标
        		}else {
        			codeIcon.setVisibility(View.VISIBLE);
        			hints[1] = getString(R.string.input_vc_empty);
        		}
			}else if(watchedView == newPwdInput){
				String password = newPwdInput.getText().toString();
				// For example, "abc12" (5 characters) shows the warning icon and the minimum-6
				// hint. "abcdef12" (8) shows a strength icon and clears the hint. Any 21
				// characters show the warning and the maximum-20 hint.
				if(password.length() < 6){
					pwdIcon.setVisibility(View.VISIBLE);
					hints[2] = getString(R.string.input_pwd_min_num,6);
					pwdIcon.setImageResource(R.drawable.icon_warning);
				}else{
					if(password.length() <= 20){
						pwdIcon.setVisibility(View.VISIBLE);
				         //  密码强度显示
						PasswordStrength passwordStrength = InputValidator.checkStrength(password);
						switch (passwordStrength) {
						case WEAK:
							pwdIcon.setImageResource(R.drawable.icon_pw_weak);
							break;
						case MEDIUM:
							pwdIcon.setImageResource(R.drawable.icon_pw_normal);
							break;
						case STRONG:
							pwdIcon.setImageResource(R.drawable.icon_pw_strong);
							break;
						}
						hints[2] = null;
					}else{
						pwdIcon.setVisibility(View.VISIBLE);
						pwdIcon.setImageResource(R.drawable.icon_warning);
						hints[2] = getString(R.string.input_pwd_max_num,20);
					}
				}
				// Rechecks the confirmation, since changing the password can make a mismatch
				// appear or go away.
				checkPasswordsMatch();
			}
			else if(watchedView == againPwdInput){
				String againPassword = againPwdInput.getText().toString();
				String password = newPwdInput.getText().toString();
				
				//显示错误的图表和提示
        		if(againPwdInput.getText().toString().length() > 0){
        			// A match hides the icon. hints[3] is cleared only by checkPasswordsMatch
        			// below, when the password is 6 to 20 characters long.
        			if(againPassword.equals(password)){
        				againPwdIcon.setVisibility(View.GONE);// 清掉错误图标
        			}else{
        				//错误
						againPwdIcon.setVisibility(View.VISIBLE);
						hints[3] = getResources().getString(R.string.ToTheSamePassword);
        			}
        		}else {
        			againPwdIcon.setVisibility(View.VISIBLE);
        			hints[3] = getResources().getString(R.string.PasswordsNotEmpty);
        		}
				checkPasswordsMatch();
			}
		}
	}
	
	/**
	 * 校验邮箱输入，并启动获取验证码请求
	 * @param view
	 */
    public void send(View view){
    	String email = emailInput.getText().toString();
    	if(email == null || email.length() <= 0){
    		showToastById(R.string.inputEmail);
    		return;
    	}
    	boolean validEmail = InputValidator.isValidEmail(email);
		if(!validEmail) {
			showToastById(R.string.input_email_incorrect);
			return;
		}
    	ApiClient.getInstance().getCodeForResetPwd(email, new SendCodeCallback());
    }
    
    /**
     * 点击提交按钮
     * @param view
     */
    public void submit(View view){
    	//邮箱为空时提示
    	String email = emailInput.getText().toString();
    	if(email.length() == 0) {
    		showToastById(R.string.inputEmail);
    		return;
    	}
    	//Email地址合法验证
    	boolean validEmail = InputValidator.isValidEmail(email);
		if(!validEmail) {
			showToastById(R.string.input_email_incorrect);
			
			return;
		}
		//输入验证码
		String code = codeInput.getText().toString();
		if(code.length() == 0){
			showToastById(R.string.inputCode);
			return;
		}
		
		String pwd = newPwdInput.getText().toString();
		if(pwd.length() == 0){
			showToastById(R.string.inputPwd);
			return;
		}
		if(pwd.length() < 6){
			showToast(getString(R.string.input_pwd_min_num, 6));
			return;
		}
		if(pwd.length() > 20){
			showToast(getString(R.string.input_pwd_max_num, 20));
			return;
		}
		
		String apwd = againPwdInput.getText().toString();
		if(apwd.length() == 0){
			showToastById(R.string.inputAgainPwd);
			return;
		}
		if(!pwd.equals(apwd)){
			showToastById(R.string.input_tow_pwd_not_the_same);
			return;
		}
		
		//提交按钮未处于进度状态且网络可用
    	if(submitButton.getProgress() == 0 && NetworkUtil.checkNetwork(getApplicationContext(), R.string.network_unavailabled)) {
    		cancelSubmit();
    		
    		submitCallback = new ResetPasswordCallback();
    		// Only the encoded password leaves the device; the code is sent as typed.
    		ApiClient.getInstance().resetPwd(email, PasswordEncoder.encode(pwd),
    				code,
    				submitCallback);
    	}
    }
    
    /**
     * 发送验证码请求回调
     */
    public class SendCodeCallback extends HttpTransport.ResponseCallback<CheckCode> {

		@Override
		public void onStart() {
			// Locks the address while the code request is pending.
			emailInput.setEnabled(false);
			sendCodeButton.setText(R.string.getCode_ing);
			sendCodeButton.setEnabled(false);
		}

		@Override
		public void onError(Throwable e) {
			emailInput.setEnabled(true);
			
			NetworkErrorHandler.showNetworkError(FindPwdActivity.this, e);
			//发生网络异常等
			sendCodeButton.setText(R.string.getCode);
			sendCodeButton.setEnabled(true);
		}

		@Override
		public void onParsed(CheckCode obj) {}

		@Override
		public void onSuccess(CheckCode t) {
			if(t != null) {
				System.out.println(t.toString());
				
				int recode = -1;
				try{
					// A non-numeric or null code leaves -1, which falls into the generic failure
					// toast.
					recode = Integer.parseInt(t.getReCode());
				}catch(Exception e){
					e.printStackTrace();
				}

				// On success the countdown starts. Returning early skips the re-enable at the end,
				// so the send button and email field stay as onStart left them until it ends.
				if(recode == 0){
					// Reuses the handler. stopCountdown removes any queued task, so two countdowns
					// never run at once.
					if(countdownHandler != null){
						stopCountdown();
					}else{
						countdownHandler = new Handler();
					}

					countdown = 120;
					countdownHandler.post(countdownTask);
					return;
				}else if(recode == 1){
					emailInput.setEnabled(true);
					showToastById(R.string.input_vercode_send_failed);//系统发送邮箱验证码错误
				}else if(recode == 2){
					emailInput.setEnabled(true);
					showToastById(R.string.input_email_incorrect);
				}else if(recode == 3){
					emailInput.setEnabled(true);
					showToastById(R.string.find_pwd_user_not_exist);
				}
				else{
					showToastById(R.string.getCode_failed);
				}
			} else {
				emailInput.setEnabled(true);
				
				// With a null reply, the failure toast appears only when checkNetwork returns
				// false.
				if(!NetworkUtil.checkNetwork(getApplicationContext(), R.string.network_unavailabled)) {
					showToastById(R.string.getCode_failed);
				}
			}
			// Reached for every outcome except code 0, which returned above.
			sendCodeButton.setText(R.string.getCode);
			sendCodeButton.setEnabled(true);
		}
	}
    
    /**
     * 提交请求回调
     */
    public class ResetPasswordCallback extends HttpTransport.ResponseCallback<CheckCode> {

		@Override
		public void onStart() {
			// With indeterminate mode on, 50 shows the spinning state. Both onError and onSuccess
			// return it to 0 only from 50.
			if(submitButton.getProgress() == 0) {
				submitButton.setProgress(50);
			}

			setInputsEnabled(false);
		}

		@Override
		public void onError(Throwable e) {
			NetworkErrorHandler.showNetworkError(FindPwdActivity.this, e);

			setInputsEnabled(true);

			//发生网络异常等

			if(submitButton.getProgress() == 50) {
				submitButton.setProgress(0);
			}
		}

		@Override
		public void onParsed(CheckCode obj) {}

		@Override
		public void onSuccess(CheckCode t) {
			if(t != null) {
				System.out.println(t.toString());

				int recode = -1;
				try{
					recode = Integer.parseInt(t.getReCode());
				}catch(Exception e){
					e.printStackTrace();
				}

				if(recode == 0){
					showToastById(R.string.find_pwd_success);
					finish();
				}else if(recode == 1){
					showToastById(R.string.input_vc_incorrect);
				}else if(recode == 2){
					showToastById(R.string.find_pwd_user_not_exist);
				}
				else if(recode == 3){//验证码错误
					showToastById(R.string.input_vc_incorrect);
				}else{
					showToastById(R.string.find_pwd_failed);
				}
			} else {
				showToastById(R.string.find_pwd_failed);
			}
			//所有输入框处于可编辑状态
			setInputsEnabled(true);
			//取消当前旋转图标状态
			if(submitButton.getProgress() == 50) {
				submitButton.setProgress(0);
			}
		}

	}
	
	/**
	 * This screen ignores every Bluetooth event from BaseBleActivity.
	 */
	@Override
	public void onDeviceConnected() {}

	@Override
	public void onDeviceDisconnected() {}

	@Override
	public void onScanStarted() {}

	@Override
	public void onDeviceConnecting() {}

	@Override
	public void onScanFinished() {}

	@Override
	public void onServicesDiscovered() {}

	@Override
	public void onDataReceived() {}

	@Override
	public void onConnectFailed() {}

}
