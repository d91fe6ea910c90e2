/*
 * Lets the signed-in user change their password. Three PwdInputWatcher instances check the old,
 * new and confirmation fields on each edit, show warning or mismatch icons, and store a message
 * per field in errorMessages; SubmitClickListener shows that message as a toast when an icon is
 * tapped. The submit button runs modifyPassword, which validates again, encodes both passwords and
 * sends them through ApiClient with the user id and the intent's token. ChangePwdCallback drives
 * the button's progress (50 in flight, 0 idle). On code 0 it stores the encoded new password on
 * the session user through UserDao, then closes the screen.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.HttpTransport;
import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.util.InputValidator;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.PasswordEncoder;
import com.ralvomex.zhipao.core.util.PasswordStrength;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

public class MotifyPwdActivity extends BaseBleActivity {
    /**
     * Token passed in the starting intent under the "token" extra and sent unchanged with the
     * request.
     */
    private String token;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private CircularProgressButton submitButton;
    /**
     * The current user's id as a string, read once during setupViews.
     */
    private String userId;
    private ImageView isOldPwdIcon;
    private ImageView newPwdStrengthIcon;
    private ImageView confirmPwdIcon;
    /**
     * Messages for the three icons: index 0 for the old password, 1 for the new password, 2 for
     * the confirmation.
     */
    private String[] errorMessages = null;

    /**
     * Validation stops at the first failure: old password present, new password present and 8 to
     * 20 characters long, confirmation present and equal to the new one. For example, new
     * "abcdefgh" with confirmation "abcdefgH" shows the not-the-same toast and sends nothing.
     */
    public void modifyPassword() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            showToastById(R.string.input_old_pwd_please);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showToastById(R.string.input_new_pwd_please);
            return;
        } else if (newPwd.length() < 8) {
            showToast(getString(R.string.input_new_pwd_min_num, 8));
            return;
        } else if (newPwd.length() > 20) {
            showToast(getString(R.string.input_new_pwd_max_num, 20));
            return;
        }
        String againPwd = confirmPwdInput.getText().toString();
        if (TextUtils.isEmpty(againPwd)) {
            showToastById(R.string.input_new_pwd_please);
            return;
        } else if (!againPwd.equals(newPwd)) {
            showToastById(R.string.input_tow_pwd_not_the_same);
            return;
        }
        // Both passwords are sent encoded. The encoded new one is handed to the callback, so the
        // locally stored value equals the one sent to the server.
        newPwd = PasswordEncoder.encode(newPwd);
        ApiClient.getInstance().modifyPwd(userId, PasswordEncoder.encode(oldPwd), newPwd,
                token, new ChangePwdCallback(newPwd));
    }

    /**
     * Handles the change-password reply. password is the encoded new password, stored locally on
     * success.
     */
    public class ChangePwdCallback extends HttpTransport.ResponseCallback<JsonBase> {
        private final String password;

        public ChangePwdCallback(String pwd) {
            this.password = pwd;
        }

        @Override
        public void onSuccess(JsonBase json) {
            if (json != null) {
                // Code 0 saves the new password locally. Codes 1, 2 and 3 show the failure,
                // unknown-user and wrong-old-password toasts. Any other code shows nothing.
                int reCode = Integer.parseInt(json.getReCode());
                if (reCode == 0) {
                    UserDao dao = new UserDao(MotifyPwdActivity.this);
                    // Updates the session's current user object in place, then writes it through
                    // the DAO, which is released right after.
                    User user = ((MyApplication) getApplication()).getUserSession().getCurrentUser();
                    user.setLoginPwd(password);

                    boolean saved = dao.saveOrUpdate(user);
                    dao.release();
                    // Only a successful write sets the session user again and closes the screen. A
                    // failed write keeps the screen open and shows a toast.
                    if (saved) {
                        ((MyApplication) getApplication()).getUserSession().setCurrentUser(user);
                        Toast.makeText(MotifyPwdActivity.this, R.string.Success, 3).show();
                        finish();
                    } else {
                        MotifyPwdActivity.this.showToastById(R.string.user_login_failed);
                    }
                } else if (reCode == 1) {
                    Toast.makeText(MotifyPwdActivity.this, R.string.Failure, 3).show();
                } else if (reCode == 2) {
                    Toast.makeText(MotifyPwdActivity.this, R.string.UserDoesNotExist, 3).show();
                } else if (reCode == 3) {
                    Toast.makeText(MotifyPwdActivity.this, R.string.OldPasswordError, 3).show();
                }
            }
            // The button returns to idle after every reply, including after finish().
            if (submitButton.getProgress()==50){
                submitButton.setProgress(0);
            }
        }

        @Override
        public void onError(Throwable e) {
            NetworkErrorHandler.showNetworkError(MotifyPwdActivity.this, e);
			if (submitButton.getProgress()==50){
				submitButton.setProgress(0);
			}
        }

		@Override
		public void onStart() {
			// Only an idle button moves to the in-flight value 50.
			if (submitButton.getProgress()==0){
				submitButton.setProgress(50);
			}
		}

		@Override
		public void onParsed(JsonBase result) {
			
		}
    }

    /**
     * Recomputes the mismatch icon from both fields, but only while the new password is 6 to 20
     * characters long. For example, a 10-character new password with a different confirmation
     * shows the icon with the not-the-same message, and a 5-character one hides it and clears
     * errorMessages[2]. An empty confirmation leaves the icon as it was.
     */
    private void checkConfirmPassword() {
        if (newPwdInput == null && confirmPwdInput == null) {
            return;
        }
        String newPwd = newPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();
        if (newPwd.length() >= 6 && newPwd.length() <= 20) {
            if (confirmPwd.length() > 0) {
                if (newPwd.length() > 0) {
                    if (!confirmPwd.equals(newPwd)) {
                        confirmPwdIcon.setVisibility(View.VISIBLE);
                        errorMessages[2] = getString(R.string.input_tow_pwd_not_the_same);
                    } else {
                        confirmPwdIcon.setVisibility(View.GONE);
                        errorMessages[2] = null;
                    }
                }
            }
            return;
        }
        confirmPwdIcon.setVisibility(View.GONE);
        errorMessages[2] = null;
    }

    /**
     * Watches the one field named by watchedView. After each edit it refreshes the submit button
     * and that field's icon and message.
     */
    public class PwdInputWatcher implements TextWatcher {
        private View watchedView = null;

        public PwdInputWatcher(View v) {
            watchedView = v;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            updateSubmitButtonState();
            if (watchedView == oldPwdInput) {
                String oldPwd = oldPwdInput.getText().toString();
                if (oldPwd.length() > 0) {
                    isOldPwdIcon.setVisibility(View.GONE);
                } else {
                    isOldPwdIcon.setVisibility(View.VISIBLE);
                    errorMessages[0] = getResources().getString(R.string.PasswordsNotEmpty);
                }
            } else if (watchedView == newPwdInput) {
                String newPwd = newPwdInput.getText().toString();
                if (newPwd.length() > 0) {
                    // For example, 7 characters shows the warning icon with the
                    // not-less-than-eight message, and 21 characters the not-more-than-twenty one.
                    // Between 8 and 20, the image is picked from InputValidator.checkStrength.
                    if (newPwd.length() < 8) {
                        newPwdStrengthIcon.setVisibility(View.VISIBLE);
                        newPwdStrengthIcon.setImageResource(R.drawable.icon_warning);
                        errorMessages[1] = getResources().getString(R.string.NotLessThanEight);
                    } else if (newPwd.length() > 20) {
                        newPwdStrengthIcon.setVisibility(View.VISIBLE);
                        newPwdStrengthIcon.setImageResource(R.drawable.icon_warning);
                        errorMessages[1] = getResources().getString(R.string.NotMoreThanTwenty);
                    } else {
                        newPwdStrengthIcon.setVisibility(View.VISIBLE);
                        PasswordStrength ps = InputValidator.checkStrength(newPwd);
                        switch (ps) {
                            case WEAK:
                                newPwdStrengthIcon.setImageResource(R.drawable.icon_pw_weak);
                                break;
                            case MEDIUM:
                                newPwdStrengthIcon.setImageResource(R.drawable.icon_pw_normal);
                                break;
                            case STRONG:
                                newPwdStrengthIcon.setImageResource(R.drawable.icon_pw_strong);
                                break;
                        }
                        newPwdStrengthIcon.setVisibility(View.GONE);
                    }
                } else {
                    newPwdStrengthIcon.setVisibility(View.VISIBLE);
                    errorMessages[1] = getResources().getString(R.string.PasswordsCanNotBeEmpty);
                }
                // An edit to the new password can create or resolve a mismatch, so the
                // confirmation check runs from both fields.
                checkConfirmPassword();
            } else if (watchedView == confirmPwdInput) {
                checkConfirmPassword();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    private void updateSubmitButtonState() {
        // Enabled only when every field holds text. Content rules are checked in modifyPassword.
        if (oldPwdInput.getText().length() > 0 && newPwdInput.getText().length() > 0 && newPwdInput.getText().length() > 0 && confirmPwdInput.getText().length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Needs setContentView to have run first. It wires the action-bar label, views, watchers and
     * listeners, and reads userId and token.
     */
    private void setupViews() {

        View inView = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
        inView.setVisibility(View.VISIBLE);
        TextView left = (TextView) inView.findViewById(R.id.left_text);
        left.setVisibility(View.VISIBLE);
        left.setText(getResources().getString(R.string.Return));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        oldPwdInput = (EditText) findViewById(R.id.inputOldPwd);
        newPwdInput = (EditText) findViewById(R.id.inputNewPwd);
        confirmPwdInput = (EditText) findViewById(R.id.inputAgainPwd);

        isOldPwdIcon = (ImageView) findViewById(R.id.isOldPwd);
        newPwdStrengthIcon = (ImageView) findViewById(R.id.isNewPwd);
        confirmPwdIcon = (ImageView) findViewById(R.id.isAgainPwd);
        submitButton = (CircularProgressButton) findViewById(R.id.MotifyPwd);
        // Dereferences the session's current user, so one must be set before this screen opens.
        userId = "" + getMyApp().getUserSession().getCurrentUser().getUserId();
        token = getIntent().getStringExtra("token");
        // Allocated before the watchers are added, since they write into it.
        errorMessages = new String[3];
        oldPwdInput.addTextChangedListener(new PwdInputWatcher(oldPwdInput));
        newPwdInput.addTextChangedListener(new PwdInputWatcher(newPwdInput));
        confirmPwdInput.addTextChangedListener(new PwdInputWatcher(confirmPwdInput));
        // One listener serves the submit button and the three icons, which it tells apart by view
        // id.
        SubmitClickListener listener = new SubmitClickListener();
        isOldPwdIcon.setOnClickListener(listener);
        newPwdStrengthIcon.setOnClickListener(listener);
        confirmPwdIcon.setOnClickListener(listener);
        submitButton.setIndeterminateProgressMode(true);
        submitButton.setOnClickListener(listener);
        // Sets the initial enabled state from the fields' current text.
        updateSubmitButtonState();
    }

    public class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The submit id runs modifyPassword. An icon tap shows its stored message only when
            // one is set.
            if (R.id.MotifyPwd == v.getId()) {
                modifyPassword();
            } else if (R.id.isOldPwd == v.getId()) {
                if (errorMessages[0] != null && errorMessages[0].length() > 0) {
                    showToast(errorMessages[0]);
                }
            } else if (R.id.isNewPwd == v.getId()) {
                if (errorMessages[1] != null && errorMessages[1].length() > 0) {
                    showToast(errorMessages[1]);
                }
            } else if (R.id.isAgainPwd == v.getId()) {
                if (errorMessages[2] != null && errorMessages[2].length() > 0) {
                    showToast(errorMessages[2]);
                }
            }
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);

        // Must come before setupViews, which looks up views in this layout.
        setContentView(R.layout.user_notify_pwd_page);

        setupViews();
    }
}
