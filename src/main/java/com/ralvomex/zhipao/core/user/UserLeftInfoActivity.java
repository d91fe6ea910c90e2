/*
 * Shows the logged-in user's name, avatar and gender icon on a menu page, and sends each menu tap
 * to another user page. onCreate inflates the layout and binds the views. Every button and the
 * avatar get a NavigationClickListener, which picks the target activity from the clicked view's
 * id. showUserInfo runs in onStart rather than onCreate, so the session user is read again each
 * time the page becomes visible, and changes made on the pages it opens show up on return.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.widget.RoundImageView;

/**
 * description: Left page activity
 */
public class UserLeftInfoActivity extends BaseBleActivity {

    View rankButton;
    View runningTargetButton;
    View historyButton;
    View messageButton;
    View moreSettingButton;
    View exitButton;
    private TextView userNameText;
    RoundImageView headImage;

    /**
     * Reads the name, avatar URL and gender from the session user held by MyApplication. A null or
     * empty name leaves the layout's text unchanged. Gender "m" or "f" puts the matching icon to
     * the right of the name and loads the avatar with the matching display options. Any other
     * value adds no icon and uses the female options.
     */
    private void showUserInfo() {
        String headImg = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getHeadImg();
        String userName = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserName();
        if (userName != null && userName.length() > 0)
            userNameText.setText(userName);
        String gender = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getGender();
        if (gender.equals("m")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_male);
            // setCompoundDrawables draws the icon at its own bounds, so they must be set first or
            // the icon has zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            userNameText.setCompoundDrawables(null, null, drawable, null);
            ImageLoader.getInstance().displayImage(headImg, headImage, maleOptions);
        } else if (gender.equals("f")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            userNameText.setCompoundDrawables(null, null, drawable, null);
            ImageLoader.getInstance().displayImage(headImg, headImage, femaleOptions);
        } else {
            ImageLoader.getInstance().displayImage(headImg, headImage, femaleOptions);
        }
    }

    /**
     * The BLE callbacks inherited from the base activity are left empty, so connection and scan
     * events change nothing on this page.
     */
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
    public void onBleConnectFailed() {

    }

    @Override
    public void onBleServicesDiscovered() {

    }


    @Override
    public void onBleScanStarted() {

    }

    @Override
    public void onBleScanFinished() {

    }

    @Override
    public void onBleDisabled() {

    }

    private void bindViews() {
        rankButton = findViewById(R.id.rank);
        runningTargetButton = findViewById(R.id.runningTarget);
        historyButton = findViewById(R.id.history);
        messageButton = findViewById(R.id.message);
        moreSettingButton = findViewById(R.id.moreSetting);
        headImage = findViewById(R.id.headImg);
        TextView userTotalText = findViewById(R.id.userTotal);
        userNameText = findViewById(R.id.userName);

        exitButton = findViewById(R.id.exit);
        // Each view gets its own listener instance, but they all dispatch on the clicked view's
        // id, so a new menu entry needs both a binding here and a case in onClick.
        rankButton.setOnClickListener(new NavigationClickListener());
        runningTargetButton.setOnClickListener(new NavigationClickListener());
        historyButton.setOnClickListener(new NavigationClickListener());
        messageButton.setOnClickListener(new NavigationClickListener());
        moreSettingButton.setOnClickListener(new NavigationClickListener());
        exitButton.setOnClickListener(new NavigationClickListener());
        headImage.setOnClickListener(new NavigationClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_left_info_page);
        // Views can only be looked up after setContentView has inflated the layout.
        bindViews();
    }

    public class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stays null for the exit item and for unknown ids, so those taps start no activity.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.rank:
                    intent = new Intent(UserLeftInfoActivity.this, UserWorldRankActivity.class);
                    break;
                case R.id.runningTarget:
                    intent = new Intent(UserLeftInfoActivity.this, UserMovingTargetActivity.class);
                    break;
                case R.id.history:
                    intent = new Intent(UserLeftInfoActivity.this, UserHistoryActivity.class);
                    break;
                case R.id.message:
                    intent = new Intent(UserLeftInfoActivity.this,
                            UserSystemMsgActivity.class);
                    break;
                case R.id.moreSetting:
                    intent = new Intent(UserLeftInfoActivity.this, UserSettingActivity.class);
                    break;
                case R.id.exit:
                    Toast.makeText(UserLeftInfoActivity.this, "6", 3).show();
                    break;

                case R.id.headImg:
                    intent = new Intent(UserLeftInfoActivity.this, ModifyUserInfoActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null)
                UserLeftInfoActivity.this.startActivity(intent);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        showUserInfo();
    }



}
