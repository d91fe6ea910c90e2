/*
 * Signs a user in with email and password or through a third-party platform, then stores the
 * returned user and makes it the session's current user. Two LoginInputWatcher instances keep the
 * login buttons enabled only while both fields hold text, and show hint icons whose messages are
 * kept in errorMessages until an icon is tapped. A login tap validates the input, encodes the
 * password and sends it through ApiClient with a LoginCallback; on the circular button, progress
 * 50 marks a request in flight and 0 marks idle. Platform sign-ins go through ShareManager, and
 * shareCallback hands the parsed account to loginHandler, which sends it to the server with the
 * same LoginCallback.
 */
package com.ralvomex.zhipao.core.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.net.HttpTransport;
import app.network.ActivityHelper;
import app.network.NetworkUtil;
import app.network.ToastUtil;
import app.share.AccountParser;
import app.share.OtherAccount;
import app.share.ShareCallback;
import app.share.ShareManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.model.UserJson;
import com.ralvomex.zhipao.core.util.InputValidator;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.NetworkUtils;
import com.ralvomex.zhipao.core.util.PasswordEncoder;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

import java.util.HashMap;

public class LoginActivity extends BaseBleActivity implements View.OnClickListener {
	private Button	loginButton		= null;
	private EditText	emailInput		= null;
	private EditText	passwordInput	= null;
	/**
	 * Gates saving the user in LoginCallback.onSuccess. A successful save clears it, and
	 * onActivityResult sets it again when the returning request code equals requestCode. While it
	 * is false, a successful response only unlocks the inputs.
	 */
	private boolean	saveUserInfo	= true;
	/**
	 * Request code that onActivityResult matches before setting saveUserInfo again.
	 */
	private int		requestCode		= 0x0001;
	/**
	 * The current login request. Each new login replaces it, and cancelLoginTask stops it.
	 */
	private LoginCallback loginTask = null;
	/**
	 * Message behind each hint icon: index 0 for the email field and index 1 for the password
	 * field, shown as a toast when the icon is tapped.
	 */
	private String[] errorMessages;
	private TextView emailHint;
	private TextView passwordHint;
	private CircularProgressButton progressLoginButton;
	private ApiClient loginService;

	/**
	 * Handles the server reply for both email and third-party login. password holds the encoded
	 * value, kept so it can be stored with the user.
	 */
	public class LoginCallback extends HttpTransport.ResponseCallback<UserJson> {
		private final String password;

		public LoginCallback(String password) {
			this.password = password;
		}

		@Override
		public void onStart() {
			// Only an idle button (progress 0) moves to 50, the in-flight state. The inputs stay
			// locked until onSuccess or onError runs.
			if (progressLoginButton.getProgress() == 0) {
				progressLoginButton.setProgress(50);
			}
			setInputsEnabled(false);
		}

		@Override
		public void onSuccess(UserJson json) {
			if (json != null) {
				int reCode = -1;
				// A missing or non-numeric code leaves reCode at -1, which falls through to the
				// generic failure tip.
				try {
					reCode = Integer.parseInt(json.getReCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 0 together with user info is success. For example, code "0" with null user
				// info lands in the else branch, and since 0 is neither 2 nor 3 it shows the
				// generic failure tip.
				if (reCode == 0 && json.getUserInfo() != null) {
					if (saveUserInfo) {
						UserDao dao = new UserDao(LoginActivity.this);
						User user = json.getUserInfo();
						// Stores the encoded password with the user. Third-party logins pass an
						// empty one.
						user.setLoginPwd(password);

						// The DAO is released right after this single write, whether or not the
						// write succeeded.
						boolean saved = dao.saveOrUpdate(user);
						dao.release();
						if (saved) {
							MyApplication app = (MyApplication) getApplication();
							app.getUserSession().setCurrentUser(user);
							// Cleared so that a repeated success in this activity stores nothing
							// until onActivityResult sets it again.
							saveUserInfo = false;
							finish();
						} else {
							showToastById(R.string.user_login_failed);
						}
					}
				} else {
					// Codes 2 and 3 both show the wrong-account tip. Any other non-zero code gets
					// the generic tip.
					if (reCode == 2 || reCode == 3) {
						TipHelper.showTip(LoginActivity.this, getText(R.string.user_account_wrong));

					} else
						TipHelper.showTip(LoginActivity.this, getText(R.string.user_login_failed));
				}
			} else {
				// With no parsed body, the generic tip appears only when NetworkUtil.checkNetwork
				// returns false.
				if (!NetworkUtil.checkNetwork(getApplicationContext(),
						R.string.network_unavailabled))
					TipHelper.showTip(LoginActivity.this, getText(R.string.user_login_failed));
			}
			// Runs on every path, including after finish(), so the fields unlock and the button
			// returns to idle.
			setInputsEnabled(true);
			if (progressLoginButton.getProgress()==50){
				progressLoginButton.setProgress(0);
			}
		}

		@Override
		public void onParsed(UserJson result) {
		}

		@Override
		public void onError(Throwable e) {
			NetworkErrorHandler.showNetworkError(LoginActivity.this, e);
			setInputsEnabled(true);


			// Same reset as in onSuccess, so the button can start a new login.
			if (progressLoginButton.getProgress()==50){
				progressLoginButton.setProgress(0);
			}

		}

	}

	/**
	 * Watches the one field named by watchedView. After each edit it refreshes the button state
	 * and that field's hint icon.
	 */
	public class LoginInputWatcher implements TextWatcher {
		View watchedView = null;

		public LoginInputWatcher(View view) {
			watchedView = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButtonState();
			// An identity check decides which field this watcher belongs to.
			if (watchedView == emailInput) {
				String email = s.toString();
				if (email != null && email.length() > 0) {
					// For example, "abc" fails InputValidator.isValidEmail, so the hint shows and
					// errorMessages[0] holds the format message. An empty field shows the
					// enter-email message instead.
					if (!InputValidator.isValidEmail(email)) {
						emailHint.setVisibility(View.VISIBLE);
						errorMessages[0] = getString(R.string.input_email_incorrect);
					} else {
						emailHint.setVisibility(View.GONE);
					}
				} else {
					emailHint.setVisibility(View.VISIBLE);
					errorMessages[0] = getString(R.string.inputEmail);
				}
			} else if (watchedView == passwordInput) {
				// The password field is only checked for emptiness here. Length limits are
				// enforced when login is tapped.
				if (passwordInput.length() > 0) {
					passwordHint.setVisibility(View.GONE);
				} else {
					passwordHint.setVisibility(View.VISIBLE);
					errorMessages[1] = getString(R.string.inputPwd);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

	}

	/**
	 * Both login buttons share one enabled state, which is true only when neither field is empty.
	 */
	private void updateLoginButtonState() {
		boolean enabled = false;
		if (emailInput.length() > 0 && passwordInput.length() > 0) {
			enabled = true;
		}
		loginButton.setEnabled(enabled);

		progressLoginButton.setEnabled(enabled);
	}

	private ShareManager shareHelper;

	/**
	 * Creates the ShareManager on first use and reuses it for every platform authorization. All of
	 * them report to shareCallback.
	 */
	private ShareManager getShareManager() {
		if (shareHelper == null) {
			shareHelper = new ShareManager(this);
		}

		return shareHelper;
	}

	/**
	 * 授权facebook
	 */
	private void authFacebook() {
		getShareManager().authorizeFacebook(shareCallback);
	}

	/**
	 * QQ授权
	 */
	private void authQq() {
		getShareManager().authorizeQq(shareCallback);
	}

	/**
	 * 授权微博
	 */
	private void authWeibo() {
		getShareManager().authorizeSinaWeibo(shareCallback);
	}

	/**
	 * 授权twitter
	 */
	private void authTwitter() {
		getShareManager().authorizeTwitter(shareCallback);
	}

	/**
	 * 授权微信
	 */
	private void authWechat() {
		getShareManager().authorizeWechat(shareCallback);
	}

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
	public void onBleServiceConnected() {
	}

	@Override
	public void onBleServiceDisconnected() {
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result for requestCode re-enables saving the user on the next successful login.
		if (requestCode == this.requestCode) {
			saveUserInfo = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isEmail:
			// Tapping the email hint icon shows the message last stored by LoginInputWatcher.
			showToast(errorMessages[0]);
			break;
		case R.id.isPwd:
			showToast(errorMessages[1]);
			break;
		case R.id.findPwd:
			Intent i = new Intent(this, FindPwdActivity.class);
			startActivity(i);
			break;
		case R.id.regist:
			startActivity(new Intent(this, RegistActivity.class));
			// Registration replaces this screen, while password recovery opens on top of it.
			finish();
			break;
		// The plain and the circular login buttons run the same validation and request.
		case R.id.login:
		case R.id.circularButton1:
			String email = emailInput.getText().toString();
			String password = passwordInput.getText().toString();
			// Checks run in order and stop at the first failure: email present, email format,
			// password present, then a length of 8 to 20 characters. For example, a 7-character
			// password shows the minimum-length toast with 8.
			if (TextUtils.isEmpty(email)) {
				showToastById(R.string.inputEmail);
				return;
			} else if (!InputValidator.isValidEmail(email)) {
				showToastById(R.string.input_email_incorrect);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showToastById(R.string.input_pwd_please);
				return;
			} else if (password.length() < 8) {
				showToast(getString(R.string.input_pwd_min_num, 8));
				return;
			} else if (password.length() > 20) {
				showToast(getString(R.string.input_pwd_max_num, 20));
				return;
			}else if (progressLoginButton.getProgress() == 0) {
				cancelLoginTask();
				// The encoded value, not the typed text, is sent and later stored with the user.
				password = PasswordEncoder.encode(password);
				loginTask = new LoginCallback(password);
				ApiClient.getInstance().login(email, password, loginTask);
			}
			break;
		// Each platform button checks connectivity first. Without a network it shows a toast
		// instead of starting authorization.
		case R.id.wb:
			if(!NetworkUtils.isNetworkAvailable(this)){
				showToastById(R.string.unopened_network);

			} else {
				authWeibo();
			}
			break;
		case R.id.qq:if(!NetworkUtils.isNetworkAvailable(this)){
			showToastById(R.string.unopened_network);
		} else {
			authQq();
		}
			break;
		case R.id.facebook:if(!NetworkUtils.isNetworkAvailable(this)){
			showToastById(R.string.unopened_network);
		} else {
			authFacebook();
		}
			break;
		case R.id.twitter:if(!NetworkUtils.isNetworkAvailable(this)){
			showToastById(R.string.unopened_network);
		} else {
			authTwitter();
		}
			break;
		case R.id.wechat:if(!NetworkUtils.isNetworkAvailable(this)){
			showToastById(R.string.unopened_network);

		} else {
			authWechat();
		} break;

		default:
			break;
		}
	}

	/**
	 * Stops an unfinished request and drops the reference, so loginTask tracks at most one
	 * request. A task that already reports cancelled stays referenced.
	 */
	private void cancelLoginTask() {
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.stop();
			loginTask = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending login when the activity is destroyed.
		cancelLoginTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_page);

		// Shows the left action-bar text with the visitor-mode label inside the custom view
		// configured below.
		View inView = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		inView.setVisibility(View.VISIBLE);
		TextView left = (TextView) inView.findViewById(R.id.left_text);
		left.setVisibility(View.VISIBLE);
		left.setText(getResources().getString(R.string.visitorMode));

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// Allocated before the watchers are added, since they write into it.
		errorMessages = new String[2];
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.wb).setOnClickListener(this);
		findViewById(R.id.facebook).setOnClickListener(this);
		findViewById(R.id.twitter).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.findPwd).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
		emailHint = (TextView) findViewById(R.id.isEmail);
		passwordHint = (TextView) findViewById(R.id.isPwd);
		emailHint.setOnClickListener(this);
		passwordHint.setOnClickListener(this);

		loginService = ApiClient.getInstance();
		emailInput = (EditText) findViewById(R.id.inputname);
		passwordInput = (EditText) findViewById(R.id.inputpassword);
		loginButton = (Button) findViewById(R.id.login);
		emailInput.addTextChangedListener(new LoginInputWatcher(emailInput));
		passwordInput.addTextChangedListener(new LoginInputWatcher(
				passwordInput));
		progressLoginButton = (CircularProgressButton) findViewById(R.id.circularButton1);
		progressLoginButton.setIndeterminateProgressMode(true);
		progressLoginButton.setOnClickListener(this);
		// Sets the initial enabled state from the fields' current text.
		updateLoginButtonState();
	}

	/**
	 * Locks or unlocks both text fields while a login request runs.
	 */
	private void setInputsEnabled(boolean enabled) {
		emailInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
	}

	/**
	 * Receives ShareManager authorization events. It shows a loading dialog on start, dismisses it
	 * on finish, and turns a completed authorization into an OtherAccount for loginHandler.
	 */
	ShareCallback shareCallback = new ShareCallback() {

		@Override
		public void onStart() {
			showLoading(R.string.otherLogin, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

		@Override
		public void onFinish() {
			delayedDismissLoading();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Sent even when parsing throws. msg.obj is then null and the handler skips it, after
			// onError has shown its toast.
			Message msg = new Message();
			// what = 1 is the only case loginHandler handles.
			msg.what = 1;
			try {
				String userId = "";
				// Only for QQ is the user id read from the platform's stored data. Other platforms
				// pass an empty id to AccountParser along with the result map.
				if (platform.getName().equals(QQ.NAME)) {
					userId = platform.getDb().getUserId();
				}
				OtherAccount account = AccountParser.parseAccount(platform.getName(),
						userId, res);
				msg.obj = account;
			} catch (Exception e) {
				e.printStackTrace();
				onError(platform, action, e);
			}
			loginHandler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {

			ToastUtil.showToast(LoginActivity.this.getApplicationContext(),
					R.string.auth_error);
		}

		@Override
		public void onCancel(Platform platform, int action) {

			ToastUtil.showToast(LoginActivity.this.getApplicationContext(),
					R.string.auth_cancel);
		}

	};

	/**
	 * Built with no explicit Looper while the activity is constructed, so it handles messages on
	 * the thread that created the activity.
	 */
	private Handler loginHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				OtherAccount account = (OtherAccount) msg.obj;
				if (account != null) {
					String otherId = account.getUserId();
					String otherType = account.getOtherType();
					String userName = account.getUserName();
					String gender = account.getGender();
					// Any earlier request is stopped before the third-party login starts, as with
					// email login.
					cancelLoginTask();
					loginTask = new LoginCallback("");
					loginService.loginWithOther(otherId, otherType, userName,
							gender, loginTask);

				}
			}
				break;

			}
			// Returning false lets the Handler's own handleMessage run as well; in the base
			// Handler it does nothing.
			return false;
		}
	});

}
