/*
 * Base activity that replaces the support action bar's content with a custom view holding a title
 * and a back box that finishes the activity. It hands itself to the application's addActivity on
 * create and to removeActivity on destroy. After setup, it calls the subclass hooks initData and
 * then initView.
 */
package com.ralvomex.zhipao.core.wifi;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.network.ActivityHelper;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        // When getSupportActionBar() returns null, no custom view is installed and titleView stays null.
        if (getSupportActionBar() != null) {
            // The custom view fills the whole action bar, and its content is centered.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_custom_view, null);

            // The back box is forced visible and finishes this activity when tapped.
            View leftBox = v.findViewById(R.id.left_box);
            titleView = (TextView) v.findViewById(R.id.actionTitle);
            // 使用默认的Title
            titleView.setText(getTitle());
            leftBox.setVisibility(View.VISIBLE);
            leftBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView leftText = (TextView) v.findViewById(R.id.left_text);
            leftText.setText(getResources().getString(R.string.Return));

            // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the
            // setters that follow only restate that state one flag at a time.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            // The transparent background lets the window behind show through the bar.
            Drawable colorDrawable = getResources().getDrawable(R.color.transparent);
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setCustomView(v, lp);
        }
        // Registration and both hooks run after the action bar is built, so subclasses can use
        // titleView in initData or initView when a bar exists.
        getApp().addActivity(this);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        getApp().removeActivity(this);
    }

    /**
     * Throws ClassCastException if the application object is not a MyApplication.
     */
    public MyApplication getApp() {
        return (MyApplication) getApplication();
    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化View
     */
    public abstract void initView();
}
