/*
 * Shows the statement page from the user_about_statement layout under a custom title bar that has
 * only a Return label; nothing is loaded and the remaining hooks are empty.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class UserStatementActivity extends BaseBleActivity {

		@Override
		public void initViews() {
			super.initViews();

			// Same title bar setup as the other user screens: the custom back box is shown and the
			// standard ActionBar title, home, up and logo are turned off.
			View headView = getTitleBar().getCustomView();

			View returnView = headView.findViewById(R.id.left_box);
			returnView.setVisibility(View.VISIBLE);
			TextView returnText=(TextView) returnView.findViewById(R.id.left_text);
			returnText.setVisibility(View.VISIBLE);
			returnText.setText(getResources().getString(R.string.Return));
			getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getTitleBar().setDisplayShowTitleEnabled(false);
			getTitleBar().setDisplayShowHomeEnabled(false);
			getTitleBar().setDisplayHomeAsUpEnabled(false);
			getTitleBar().setDisplayUseLogoEnabled(false);
			getTitleBar().setDisplayShowCustomEnabled(true);
			
		}

		public void initListeners() {
		}

		@Override
		public void initData() {
			super.initData();
			setContentView(R.layout.user_about_statement);
		}

		public void initData2() {
		}

		public void initEvents() {
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
            // Runs before super.onCreate, so its setup is in place before the base class's
            // creation steps.
            ActivityHelper.setup(this);
			super.onCreate(savedInstanceState);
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
}
