/*
 * Shows a settings screen whose switches and rows read and write boolean flags in the
 * application's SettingsStore, or open other screens. initData sets the layout, and initViews then
 * finds views by id, so it relies on that layout already being set. Clicking the message row
 * inflates four more switches into a bottom sheet dialog. One SettingListener type handles both
 * the row clicks, matched by view identity, and those dialog switches, matched by view id. The
 * about and Wi-Fi rows start other activities, and the language row does nothing.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.android.base.prefs.SettingsStore;
import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.widget.SwitchButton2;
import com.ralvomex.zhipao.core.wifi.WifiTipsActivity;
import ui.dialog.ActionSheetDialog;
import ui.dialog.SheetAnimation;

public class UserSettingActivity extends BaseBleActivity {

		/**
		 * Holds the dialog most recently built by showBottomDialog; the OK handler is attached to
		 * this field after showBottomDialog returns, so that call must come first.
		 */
		private ActionSheetDialog bottomDialog;
		/**
		 * These row views are kept as fields so SettingListener.onClick can tell which row was
		 * clicked by comparing references.
		 */
		private View messageView;
		private View languageView;
		private View aboutView;
		private View wifiControlView;
		/**
		 * Fetched at the end of initViews; only the vibration switch uses it, to give feedback
		 * when the switch is turned on.
		 */
		private Vibrator vibrator;

		/**
		 * Builds a fresh dialog on every call, titled from the titleId string resource, with fixed
		 * colors, slide-from-bottom animation, one OK button and the given view as body; touching
		 * outside cancels it.
		 */
		private void showBottomDialog(View view,Context context,int titleId) {
			bottomDialog = ActionSheetDialog.create(context);
			SheetAnimation animation = SheetAnimation.SlideBottom;		
	        bottomDialog.setTitle(getResources().getString(titleId));
	        bottomDialog.setTitleColor("#FFFFFF");
			bottomDialog.setDividerColor("#11000000");
			bottomDialog.setMessageColor("#FFFFFFFF");
			bottomDialog.setDialogColor("#a8a8a8");
			bottomDialog.setCancelableOnTouchOutside(true);
			bottomDialog.setDuration(400);
			bottomDialog.setEffect(animation);
			bottomDialog.setButton1Text(getString(R.string.Ok));
			bottomDialog.setCustomView(view, context);
			bottomDialog.show();
		}

		@Override
		public void initViews() {
			super.initViews();

			// Shows the custom title bar's back box labelled Return and turns off the standard
			// ActionBar title, home, up and logo, so only the custom view is displayed.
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
			
			// The screen-on switch starts from the stored "AlaysScreen" flag, false when never
			// saved; the key must stay spelled exactly as it is, since both the read and the
			// writes here use it.
			SwitchButton2 screenOnSwitch=(SwitchButton2) this.findViewById(R.id.switchBtn);
			screenOnSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore()
			        .getBoolean("AlaysScreen", false));
			screenOnSwitch.setOnCheckedChangeListener2(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both branches store the same value as isChecked, so the store always mirrors
					// the switch.
					if (isChecked) {
						((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore()
						        .putBoolean("AlaysScreen", true);
					} else {
						((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore()
						        .putBoolean("AlaysScreen", false);
					}
				}
			});
			
			// The unit switch shows the stored "SETING_UNITE_MODE" flag, false when never saved.
			SwitchButton2 unitSwitch=(SwitchButton2) this.findViewById(R.id.unite_switchBtn);
			unitSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore()
			        .getBoolean("SETING_UNITE_MODE", false));
			unitSwitch.setOnCheckedChangeListener2(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore()
						        .putBoolean("SETING_UNITE_MODE", true);
					} else {
						((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore()
						        .putBoolean("SETING_UNITE_MODE", false);
					}
				}
			});
			// Disabled after wiring, so the switch displays the stored value but does not take
			// user input on this screen.
			unitSwitch.setEnabled(false);
			
			messageView = findViewById(R.id.message);
			languageView = findViewById(R.id.language);
			TextView languageValue=(TextView) findViewById(R.id.languageValue);
			aboutView= findViewById(R.id.about);
			wifiControlView= findViewById(R.id.wifiControl);

			// Each row gets its own listener instance; SettingListener keeps no state, so separate
			// instances behave the same as a shared one.
			messageView.setOnClickListener(new SettingListener());
			languageView.setOnClickListener(new SettingListener());
			aboutView.setOnClickListener(new SettingListener());
			wifiControlView.setOnClickListener(new SettingListener());
			
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		public void initListeners() {
		}

		@Override
		public void initData() {
			super.initData();
			setContentView(R.layout.user_setting_page);
		}

		public void initData2() {
		}

		public void initEvents() {
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
            // Runs before super.onCreate, so whatever it sets up is in place before the base
            // class's creation steps.
            ActivityHelper.setup(this);
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * Serves two roles: onClick dispatches the four rows of this screen, and onCheckedChanged
		 * persists the four switches of the message dialog.
		 */
		private class SettingListener implements View.OnClickListener,
		        CompoundButton.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String key;
				// Each known switch id stores isChecked under a key named after that id; ids not
				// listed are ignored.
				switch (buttonView.getId()) {
					case R.id.playSound:
						key = "playSound";
						if (isChecked) {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, true);
						} else {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, false);
						}
					break;
					case R.id.playNotification:
						key = "playNotification";
						if (isChecked) {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, true);
						} else {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, false);
						}
					break;
					case R.id.playVibration:
						key = "playVibration";
						if (isChecked) {
							// Pattern {0, 500} with repeat index -1 means start at once, vibrate
							// for 500 ms, and play once; this happens only when the switch is
							// turned on.
							vibrator.vibrate(new long[]{0,500}, -1);
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, true);
						} else {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, false);
						}
					break;
					case R.id.playNotDisturb:
						key = "playNotDisturb";
						if (isChecked) {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, true);
						} else {
							((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore().putBoolean(key, false);
						}
				}
			}
			
			@Override
			public void onClick(View v) {
				if (v == messageView) {
					// The page is inflated with no parent because the dialog, not this activity,
					// hosts it.
					final View bottomView = LayoutInflater.from(UserSettingActivity.this).inflate(R.layout.user_message_page, null);
					SwitchButton2 playSound=(SwitchButton2) bottomView.findViewById(R.id.playSound);
					SwitchButton2 playVibration=(SwitchButton2) bottomView.findViewById(R.id.playVibration);
					SwitchButton2 playNotification=(SwitchButton2) bottomView.findViewById(R.id.playNotification);
					SwitchButton2 playNotDisturb=(SwitchButton2) bottomView.findViewById(R.id.playNotDisturb);
					
					// Every flag defaults to false when it has never been stored.
					SettingsStore store = ((MyApplication)UserSettingActivity.this.getApplication()).getSettingsStore();
					boolean playSoundChecked = store.getBoolean("playSound", false);
					boolean playNotificationChecked = store.getBoolean("playNotification", false);
					boolean playVibrationChecked = store.getBoolean("playVibration", false);
					boolean playNotDisturbChecked = store.getBoolean("playNotDisturb", false);
					
					// Initial states are set before the listeners are attached below, so loading
					// them cannot trigger a write back to the store.
					playSound.setChecked(playSoundChecked);
					playVibration.setChecked(playVibrationChecked);
					playNotification.setChecked(playNotificationChecked);
					playNotDisturb.setChecked(playNotDisturbChecked);

					playSound.setOnCheckedChangeListener2(new SettingListener());
					playVibration.setOnCheckedChangeListener2(new SettingListener());
					playNotification.setOnCheckedChangeListener2(new SettingListener());
					playNotDisturb.setOnCheckedChangeListener2(new SettingListener());

					// The OK handler must be attached after this call, because showBottomDialog
					// replaces the bottomDialog field with a new dialog.
					showBottomDialog(bottomView, UserSettingActivity.this, R.string.MessageSetting);
					bottomDialog.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							bottomDialog.dismiss();
						}
					});
				} else if (v == languageView) {
					// the language row has no action
				} else if (v == aboutView) {
					Intent intent = new Intent(UserSettingActivity.this, UserAboutActivity.class);
					startActivity(intent);
				} else if (v == wifiControlView) {
					Intent intent = new Intent(UserSettingActivity.this, WifiTipsActivity.class);
					startActivity(intent);
				}
			}
		}

		/**
		 * These hooks are left empty, so none of them does anything on this screen.
		 */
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
