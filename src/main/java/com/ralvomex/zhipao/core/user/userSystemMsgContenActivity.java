/*
 * Shows one message text under a custom title bar that offers only a return label. The text comes
 * from the launching intent's "content" string extra and is shown with an indent. initViews looks
 * up R.id.content, so it needs the layout that initData sets to be in place first. The remaining
 * overrides do nothing.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class userSystemMsgContenActivity extends BaseBleActivity {

    private TextView contentView;

    @Override
    public void initData() {
        super.initData();
        setContentView(R.layout.user_systemmsg_content);

    }

    @Override
    public void initViews() {
        super.initViews();
        View leftView = getTitleBar().getCustomView().findViewById(R.id.left_box);
        leftView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) leftView.findViewById(R.id.left_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.Return));
        // setDisplayOptions replaces every display flag with custom-view only, and the setters
        // after it then state each flag explicitly.
        getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getTitleBar().setDisplayShowTitleEnabled(false);
        getTitleBar().setDisplayShowHomeEnabled(false);
        getTitleBar().setDisplayHomeAsUpEnabled(false);
        getTitleBar().setDisplayUseLogoEnabled(false);
        getTitleBar().setDisplayShowCustomEnabled(true);
        contentView = (TextView) this.findViewById(R.id.content);
        String content = getIntent().getStringExtra("content");
        // The two full-width spaces act as a first-line indent. A missing extra yields the indent
        // followed by the text null, by string concatenation.
        String contentStr="　　"+content;
        contentView.setText(contentStr);
    }

    public void initListeners() {

    }

    public void initData2() {

    }

    public void initEvents() {

    }

    public void onNetworkError() {

    }

    public void onLoadSuccess() {

    }

    public void onRetry() {

    }

    public void onEmpty() {

    }

    public void onDestroyView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base onCreate, so its setup is in place before the base class's own
        // creation steps.
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
    }

}
