/*
 * Runs an email sign-up screen. A text watcher on each of the four inputs re-checks that field
 * after every edit. It enables the register controls only when all four inputs are non-empty, and
 * it stores a per-field error string that a tap on the field's icon shows as a toast. The send
 * button requests a verification code, and a zero reply starts a once-per-second countdown on that
 * button. Register repeats every check, then sends the email, the encoded password and the code,
 * holding the circular button at progress 50 until the reply arrives. The value 120 in
 * countdownSeconds marks "no countdown running" for the countdown, cancellation and input-enabling
 * code alike.
 */
package com.ralvomex.zhipao.core.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.DebugLog;
import app.net.HttpTransport;
import app.network.ActivityHelper;
import app.network.NetworkUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.UserJson;
import com.ralvomex.zhipao.core.util.InputValidator;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.PasswordEncoder;
import com.ralvomex.zhipao.core.util.PasswordStrength;
import com.ralvomex.zhipao.core.widget.CommonDialog;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

/*主要操作：Activity管理，初始化UI，事件处理，数据初始化，UI样式设置*/
public  class RegistActivity extends BaseBleActivity {
	private ImageView emailIcon=null;
	private ImageView codeIcon=null;
	private ImageView passwordIcon=null;
	private ImageView againPasswordIcon=null;

	private Button registButton=null;
	private CircularProgressButton circularButton=null;//注册按钮设置成轮子
	private Button sendCodeButton=null;
	private EditText emailInput=null;
	private EditText codeInput=null;
	private EditText passwordInput=null;
	private EditText againPasswordInput=null;

	/**
	 * Overwritten from the inputs at the start of every click, whichever view was tapped.
	 */
	private String verifyCode = null;
	private String email = null;
	private String password = null;
	private ApiClient userService = null;
	private ClickHandler clickHandler=null;
	/**
	 * The register request in flight, kept so a new submit or onDestroy can stop it before it
	 * reports back.
	 */
	private RegisterCallback registerCallback=null;
	/**
	 * Stays null until the first zero reply to a code request creates it.
	 */
	private Handler countdownHandler;
	private Dialog dialog=null;
	
	/**
	 * Seconds left on the send-code countdown; 120 doubles as the idle value that setInputsEnabled
	 * and cancelCountdown rely on.
	 */
	private int countdownSeconds = 120;
	/**
	 * Slots are 0 email, 1 code, 2 password, 3 confirmation; a null or empty slot makes a tap on
	 * that field's icon show nothing.
	 */
	private String errorMessages[] = null;

	{
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				
				default:
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ActivityHelper.setup(this);
		
		super.onCreate(savedInstanceState);
		DebugLog.init();
		setContentView(R.layout.user_regist_page);
		// Must follow setupViews, which looks up the inputs; with all fields empty both register
		// controls start disabled.
		setupViews();
		updateRegisterButtons();
	}

	private void setupViews() {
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
		userService=ApiClient.getInstance();
		// Allocated here, before any watcher is attached, because every watcher and click path
		// writes into these four slots.
		errorMessages = new String[4];
		getResources().getColor(R.color.registVerifyTextColor);
		emailIcon = (ImageView) findViewById(R.id.isEmail);
		codeIcon = (ImageView) findViewById(R.id.isCode);
		passwordIcon = (ImageView) findViewById(R.id.isPassWord);
		againPasswordIcon = (ImageView) findViewById(R.id.isAgainPwd);
		registButton = (Button) findViewById(R.id.regist);
		sendCodeButton = (Button) findViewById(R.id.send);
		codeInput = (EditText) findViewById(R.id.inputCode);
		emailInput = (EditText) findViewById(R.id.inputemail);
		againPasswordInput = (EditText) findViewById(R.id.inputAgainPwd);
		passwordInput = (EditText) findViewById(R.id.inputpassword);
		// The click listener decides what to do purely by which view was tapped, so this instance
		// and the second one below behave the same.
		clickHandler = new ClickHandler();
		registButton.setOnClickListener(clickHandler);
		sendCodeButton.setOnClickListener(clickHandler);


		emailInput.addTextChangedListener(new InputWatcher(emailInput));
		passwordInput.addTextChangedListener(new InputWatcher(passwordInput));
		codeInput.addTextChangedListener(new InputWatcher(codeInput));
		againPasswordInput.addTextChangedListener(new InputWatcher(againPasswordInput));
		ClickHandler handler = new ClickHandler();
		codeIcon.setOnClickListener(handler);
		emailIcon.setOnClickListener(handler);
		passwordIcon.setOnClickListener(handler);
		againPasswordIcon.setOnClickListener(handler);


		circularButton=(CircularProgressButton) findViewById(R.id.circularButton1);
		// RegisterCallback treats progress 0 as idle and 50 as a request in flight, and
		// ClickHandler refuses to submit unless progress is 0.
		circularButton.setIndeterminateProgressMode(true);
		circularButton.setOnClickListener(handler);
	}




	/**
	 * Only checks that each field has at least one character; format, length and match rules are
	 * left to the click handler. For example, email "a" with the other three empty leaves both
	 * controls disabled.
	 */
	private void updateRegisterButtons()
	{
		int emailLen = emailInput.getText().length();
		int codeLen = codeInput.getText().length();
		int passwordLen = passwordInput.getText().length();
		int againLen = againPasswordInput.getText().length();
		boolean enable = emailLen > 0 && codeLen > 0 && passwordLen > 0 && againLen > 0;
		registButton.setEnabled(enable);
		circularButton.setEnabled(enable);
	}
	
	/**
	 * Judges the confirmation only while the password is 8 to 20 characters long. Outside that
	 * range it hides the mismatch icon and clears slot 3, so only the length warning in slot 2
	 * remains.
	 */
	private void checkPasswordMatch(){
		if(passwordInput == null && againPasswordInput == null){
			return;
		}
		String password = passwordInput.getText().toString();
		String againPassword = againPasswordInput.getText().toString();
		if(password.length() < 8 || password.length() > 20){
			againPasswordIcon.setVisibility(View.GONE);
			errorMessages[3] = null;
			return;
		}
		// If either field is empty, the icon and slot 3 keep whatever the previous check left. For
		// example, "abc12345" against "abc1234" shows the icon and fills slot 3.
		if(againPassword.length() > 0 && password.length() > 0){
			if(againPassword.equals(password)){
				againPasswordIcon.setVisibility(View.GONE);
				errorMessages[3] = null;
			}
			else{
				againPasswordIcon.setVisibility(View.VISIBLE);
				errorMessages[3] = getString(R.string.input_tow_pwd_not_the_same);
			}
		}
	}

	private void dismissDialog(){
		// Clearing the reference lets showDialog and a second dismissal skip a dialog that is
		// already gone.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}




 /**
  * One instance per input; target tells afterTextChanged which field changed, by identity.
  */
 public class InputWatcher implements TextWatcher{
		View target = null;
		
		public InputWatcher(View view){
			target = view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		//在编辑框的输入内容发生改变以后的回调方法
		@Override
		public void afterTextChanged(Editable s) {
			// Runs first on every edit to any field, so button enabling never lags behind the
			// text.
			updateRegisterButtons();
			String password = null;

			// Any edit to the email stops a running countdown and restores the send label at the
			// end of this branch, so a code can be requested right away for the new address.
			if(target == emailInput){
				if(s.length() > 0){
					sendCodeButton.setEnabled(true);
					cancelCountdown();
					String email = emailInput.getText().toString();
					if(InputValidator.isValidEmail(email)){
						emailIcon.setVisibility(View.GONE);
					}
					else{
						emailIcon.setVisibility(View.VISIBLE);
						errorMessages[0] = getString(R.string.input_email_incorrect);
					}
				}
				else{
					sendCodeButton.setEnabled(false);
					emailIcon.setVisibility(View.VISIBLE);
					errorMessages[0] = getString(R.string.inputEmail);
				}
				sendCodeButton.setText(R.string.getCode);
			}
			else if(target == passwordInput){
				password = passwordInput.getText().toString();
				// Under 8 or over 20 characters shows the warning icon and a length message. From
				// 8 to 20 it swaps in a strength icon and clears slot 2.
				if(password.length() < 8){
					passwordIcon.setVisibility(View.VISIBLE);
					errorMessages[2] = getString(R.string.input_pwd_min_num, 8);
					passwordIcon.setImageResource(R.drawable.icon_warning);
				}
				else if(password.length() > 20){
					passwordIcon.setVisibility(View.VISIBLE);
					passwordIcon.setImageResource(R.drawable.icon_warning);
					errorMessages[2] = getString(R.string.input_pwd_max_num, 20);
				}
				else{
					passwordIcon.setVisibility(View.VISIBLE);
					PasswordStrength strength = InputValidator.checkStrength(password);
					switch(strength){
					case WEAK:
						passwordIcon.setImageResource(R.drawable.icon_pw_weak);
						break;
					case MEDIUM:
						passwordIcon.setImageResource(R.drawable.icon_pw_normal);
						break;
					case STRONG:
						passwordIcon.setImageResource(R.drawable.icon_pw_strong);
						break;
					default:
						break;
					}
					errorMessages[2] = null;
				}
				// A changed password can turn an existing confirmation into a match or a mismatch,
				// so it is re-checked here.
				checkPasswordMatch();
			}
			else if(target == codeInput){
				// Reuses the password local to hold the code text; only emptiness is checked.
				password = codeInput.getText().toString();
				if(password.length() > 0){
					codeIcon.setVisibility(View.GONE);
				}
				else{
					codeIcon.setVisibility(View.VISIBLE);
					errorMessages[1] = getString(R.string.input_vc_empty);
				}
			}
			else if(target == againPasswordInput){
				checkPasswordMatch();
			}
		}
	}

 public class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			email = emailInput.getText().toString();
			password = passwordInput.getText().toString();
			verifyCode = codeInput.getText().toString();
			String againPassword = againPasswordInput.getText().toString();
			//点击注册
			if(v == registButton||v==circularButton){
				if(email.length() == 0){
					showToastById(R.string.inputEmail);
				}
				else if(!InputValidator.isValidEmail(email)){
					showToastById(R.string.input_email_incorrect);
				}
				else if(verifyCode.length() == 0){
					showToastById(R.string.inputCode);
				}
				else if(password.length() == 0){
					showToastById(R.string.inputPwd);
				}
				else if(password.length() < 8){
					showToast(getString(R.string.input_pwd_min_num, 8));
				}
				else if(password.length() > 20){
					showToast(getString(R.string.input_pwd_max_num, 20));
				}
				else if(againPassword.length() == 0){
					showToastById(R.string.inputAgainPwd);
				}
				else if(!password.equals(againPassword)){
					showToastById(R.string.input_tow_pwd_not_the_same);
				}
				else if(circularButton.getProgress() == 0 && NetworkUtil.checkNetwork(getApplicationContext(), R.string.network_unavailabled)){
					// Stops any earlier request so its callback cannot overwrite
					// registerCallback's result or the button state.
					cancelRegisterCall();
					registerCallback = new RegisterCallback();
					// The server receives PasswordEncoder.encode(password), not the typed text.
					userService.regist(email, PasswordEncoder.encode(password), verifyCode, registerCallback);
				}
			}
			else if(v == sendCodeButton){
				// An empty or malformed email shows the email icon, stores the matching message in
				// slot 0 and toasts it, so no request is made.
				if(email.length() > 0 && InputValidator.isValidEmail(email)){
					if(NetworkUtil.checkNetwork(getApplicationContext(), R.string.network_unavailabled)){
						userService.getCode(email, new SendCodeCallback());
					}
				}
				else{
					emailIcon.setVisibility(View.VISIBLE);
					if(email.length() > 0){
						errorMessages[0] = getString(R.string.input_email_incorrect);
						showToastById(R.string.input_email_incorrect);
					}
					else{
						errorMessages[0] = getString(R.string.inputEmail);
						showToastById(R.string.inputEmail);
					}
				}
			}
			else if(v == codeIcon && errorMessages[1] != null && errorMessages[1].length() > 0){
				showToast(errorMessages[1]);
			} 
			else if(v == emailIcon && errorMessages[0] != null && errorMessages[0].length() > 0){
				showToast(errorMessages[0]);
			} 
			else if(v == passwordIcon && errorMessages[2] != null && errorMessages[2].length() > 0){
				showToast(errorMessages[2]);
			} 
			else if(v == againPasswordIcon && errorMessages[3] != null && errorMessages[3].length() > 0){
				showToast(errorMessages[3]);
			}
		}		
	}

	
	/**
	 * This does nothing before the first successful send has created countdownHandler. Resetting to 120
	 * marks the countdown idle.
	 */
	private void cancelCountdown(){
		if(countdownHandler != null){
			// Leaves the button label alone; the email watcher that calls this sets the label
			// itself.
			countdownHandler.removeCallbacks(countdownTask);
			countdownSeconds = 120;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending register request so its callbacks do not update this screen's views
		// after it is destroyed.
		cancelRegisterCall();
	}

	public  class SendCodeCallback extends HttpTransport.ResponseCallback<JsonBase> {
		
		@Override
		public void onStart(){
			// Locks the email and send button while the request runs, so the address cannot change
			// under it.
			emailInput.setEnabled(false);
			sendCodeButton.setText(R.string.getCode_ing);
			sendCodeButton.setEnabled(false);
		}
		@Override
		public void onSuccess(JsonBase json){
			int reCode = -1;
			if(json != null){
				try{
					// A missing or non-numeric reCode leaves it at -1 and falls to the generic
					// failure branch.
					reCode = Integer.parseInt(json.getReCode());
				}catch(Exception e){
					e.printStackTrace();
				}
				// A zero reply reuses or creates the handler, restarts at 120 and runs the first
				// tick at once. The return skips the re-enable at the end, so the send button
				// stays disabled while counting.
				if(reCode == 0){
					if(countdownHandler != null){
						cancelCountdown();
					}
					else{
						countdownHandler = new Handler();
					}

					countdownSeconds = 120;
					countdownHandler.post(countdownTask);
					return;
				} else if(reCode == 1){						//验证码发送失败
					emailInput.setEnabled(true);
					showToastById(R.string.input_vercode_send_failed);
				}
				else if(reCode == 2){							
					emailInput.setEnabled(true);
					showToastById(R.string.input_email_incorrect);
				}
				else if(reCode == 3){
					emailInput.setEnabled(true);
					showToastById(R.string.input_email_had_registed);
				}
				else{
					showToastById(R.string.getCode_failed);
				}
			}
			else{
				emailInput.setEnabled(true);
				if(!NetworkUtil.checkNetwork(
						getApplicationContext(), R.string.network_unavailabled)){
					showToastById(R.string.getCode_failed);
				}
			}
			// Every non-zero outcome ends here, restoring the label and letting the user ask
			// again.
			sendCodeButton.setText(R.string.getCode);
			sendCodeButton.setEnabled(true);
		}
		@Override
		public void onError(Throwable e) {
			emailInput.setEnabled(true);
			NetworkErrorHandler.showNetworkError(RegistActivity.this, e);
			sendCodeButton.setText(R.string.getCode);
			sendCodeButton.setEnabled(true);
		}
		@Override
		public void onParsed(JsonBase json) {
		}
	}

	/**
	 * Each run shows the current count, decrements it and schedules itself one second later.
	 * Starting at 120 it shows 120 down to 1, and the run after that, at 0, shows the "again"
	 * label, enables the button and restores the idle value.
	 */
	Runnable countdownTask = new Runnable(){
		@Override
		public void run() {
			if(countdownSeconds > 0){
				sendCodeButton.setText(getString(R.string.getCode_second, countdownSeconds));
				countdownSeconds--;
				countdownHandler.postDelayed(countdownTask, 1000);
			}
			else{
				sendCodeButton.setText(R.string.getCode_again);
				sendCodeButton.setEnabled(true);
				countdownSeconds = 120;
			}
		}
		
	};
	
	private void cancelRegisterCall(){
		// Only stops a callback that is not already cancelled.
		if(registerCallback != null && !registerCallback.isCancelled()){
			registerCallback.stop();
			registerCallback = null;
		}
	}
	/**
	 * onStart moves progress from 0 to 50 and locks the inputs. onSuccess and onError unlock them
	 * and drop progress back to 0 only if it is still 50.
	 */
	public  class RegisterCallback extends HttpTransport.ResponseCallback<UserJson> {//定义自己的注册回调类
		@Override
		public void onStart(){
			int progress = circularButton.getProgress();
			if(progress == 0){
				circularButton.setProgress(50);
			}
			setInputsEnabled(false);
		}
		@Override
		public void onSuccess(UserJson json){
			int reCode = -1;	
			if(json != null){
				try{
					reCode = Integer.parseInt(json.getReCode());
				}catch(Exception e){
					e.printStackTrace();
				}
				// Zero means the account was created; the returned user is written locally, and
				// the DAO is released right after the save.
				if(reCode == 0){			//注册成功
					UserDao dao = new UserDao(RegistActivity.this);

					boolean ok = dao.saveOrUpdate(json.getUserInfo());
					dao.release();
					// Only after a successful local save does the user become the session user and
					// move on to ModifyUserInfoActivity with RESULT_OK. A failed save still closes
					// the screen, with RESULT_CANCELED.
					if(ok == true){
						MyApplication app = (MyApplication)getApplication();
						app.getUserSession().setCurrentUser(json.getUserInfo());
						showDialog(R.string.regist_success, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismissDialog();
								startActivityByClass(ModifyUserInfoActivity.class);//完善资料
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
					}
					else{
						showDialog(R.string.regist_success_width_error, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismissDialog();
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						});
					}
				}
				else if(reCode == 2){
					showToastById(R.string.input_vc_incorrect);//VC验证失败
				}
				else{
					showToastById(R.string.regist_failed);				//注册失败
				}
			}
			else{
				showToastById(R.string.regist_failed);					//注册失败
			}
			// Runs for every reply, including a success whose non-cancelable dialog is now
			// covering the screen.
			setInputsEnabled(true);
			int progress = circularButton.getProgress();
			if(progress == 50){
				circularButton.setProgress(0);
			}
		}
		
		@Override
		public void onError(Throwable e) {
			NetworkErrorHandler.showNetworkError(RegistActivity.this, e);
			setInputsEnabled(true);
			int progress = circularButton.getProgress();
			if(progress == 50){
				circularButton.setProgress(0);
			}
		}

		@Override
		public void onParsed(UserJson json) {
		}
	}
	
	/**
	 * Disabling always includes the send button. Re-enabling skips it while a countdown is
	 * running, for example at 87 seconds left, so the countdown keeps control of that button.
	 */
	private void setInputsEnabled(boolean enable){
		emailInput.setEnabled(enable);
		codeInput.setEnabled(enable);
		passwordInput.setEnabled(enable);
		againPasswordInput.setEnabled(enable);
		if(enable && countdownSeconds != 120){
			return;
		}
		sendCodeButton.setEnabled(enable);
	}
	
	private void showDialog(int message, DialogInterface.OnClickListener listener){
		// Closes any earlier dialog so only one is tracked in dialog. Because the dialog cannot be
		// cancelled, its positive button is the only way out, and both messages share the success
		// title.
		dismissDialog();
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(RegistActivity.this);
		builder.setTitle(R.string.regist_success_title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.setPositiveButton(R.string.submit, listener);
		dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * BaseBleActivity requires these BLE callbacks; this screen ignores all of them.
	 */
	@Override
	public void onBleConnecting() {
		
	}

	@Override
	public void onBleScanStop() {
		
	}

	@Override
	public void onBleConnected() {
		
	}

	@Override
	public void onBleDisconnected() {
		
	}

	@Override
	public void onBleDataReceived() {
		
	}

	@Override
	public void onBleServiceReady() {
		
	}

	@Override
	public void onBleScanStart() {
		
	}

	@Override
	public void onBleConnectFailed() {
		
	}

}
