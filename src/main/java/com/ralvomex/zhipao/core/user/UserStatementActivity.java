package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

/**
 * Plain statement page whose content comes entirely from its layout. Only the title bar needs
 * setup.
 */
public class UserStatementActivity extends BaseBleActivity {

		@Override
		public void initViews() {
			super.initViews();

			View headView = getTitleBar().getRootView();

			// Only the back control and the return label are shown; the title, divider and side
			// buttons are hidden.
			View returnView = headView.findViewById(R.id.left_box);
			returnView.setVisibility(View.VISIBLE);
			TextView returnText=(TextView) returnView.findViewById(R.id.left_text);
			returnText.setVisibility(View.VISIBLE);
			returnText.setText(getResources().getString(R.string.Return));
			getTitleBar().setTitleSize(16);
			getTitleBar().setShowRightButton(false);
			getTitleBar().setShowLeftButton(false);
			getTitleBar().setShowTitle(false);
			getTitleBar().setShowDivider(false);
			getTitleBar().setShowBack(true);
			
		}

		@Override
		public void initListeners() {
		}

		@Override
		public void initData() {
			super.initData();
			setContentView(R.layout.user_about_statement);
		}

		@Override
		public void initData2() {
		}

		@Override
		public void initEvents() {
		}

		@Override
		protected void onCreate(Bundle paramBundle) {
            // Runs before super.onCreate, ahead of the base class setup.
            ActivityHelper.setup(this);
			super.onCreate(paramBundle);
		}

		@Override
		public void onNetworkError() {
		}

		@Override
		public void onLoadSuccess() {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onEmpty() {
		}

		@Override
		public void onDestroyView() {
		}
}
