/*
 * Shows the workout mode picker: one FragmentTabHost holds a countdown tab, an auto program tab
 * and a custom program tab, with tab index 0, 1 and 2 in that order everywhere. In portrait the
 * tab bar shows an icon and text indicator for each tab. In landscape the bar is hidden and three
 * side buttons switch tabs instead. Clicking a button or giving it focus shows its tab and marks
 * only that button selected. D-pad up and down, and the MENU key, move the selection with
 * performClick. The BLE callbacks are empty, and the BLE service is bound once the tabs are built.
 */
package com.ralvomex.zhipao.core.run;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;

public class SportChooseModeActivity extends BaseBleActivity  {

	/** 选择程式容器 */

	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_container);
		initTabs();
		
	}

	private void initTabs() {
		// Shows only the custom title bar view, with the left box showing the Return text.
		View leftLayout = getTitleBar().getCustomView()
				.findViewById(R.id.left_box);
		leftLayout.setVisibility(View.VISIBLE);
		TextView tv = ((TextView) leftLayout.findViewById(R.id.left_text));
		tv.setVisibility(View.VISIBLE);
		tv.setText(getResources().getString(R.string.Return));
		getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getTitleBar().setDisplayShowTitleEnabled(false);
		getTitleBar().setDisplayShowHomeEnabled(false);
		getTitleBar().setDisplayHomeAsUpEnabled(false);
		getTitleBar().setDisplayUseLogoEnabled(false);
		getTitleBar().setDisplayShowCustomEnabled(true);
		
		// Array order fixes the tab index used by setCurrentTab, the side buttons and
		// createTabIndicator.
		Class<?>[] tabClasses = new Class[] { CountDownFragment.class, AutoProgramFragment.class,  ManualProgramFragment.class};

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments for the selected tab are placed in realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);// 最后部分是相对于
																		// Container
																		// Tab

		for (int i = 0; i < 3; i++) {
			// Each tab's tag is its index as a string, e.g. "1" for the auto program tab.
			TabHost.TabSpec spec = tabHost.newTabSpec("" + i).setIndicator(
					createTabIndicator(i));
			tabHost.addTab(spec, tabClasses[i], null);
			// In landscape, zero-height indicators keep the hidden tab bar from
			// taking space.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;
			}
		}
		
		// Landscape only: the tab bar is removed from focus and layout, and the side buttons take
		// over switching.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tabHost.setFocusable(false);
			tabHost.getTabWidget().setFocusable(false);
			tabHost.getTabWidget().setVisibility(View.GONE);
			initSideButtons();
			
			// On the side button column, right moves focus into the tab content. Up and down step
			// one button along countdown, program and manual, without wrapping. At either end the
			// key falls through to return false.
			findViewById(R.id.left_layout).setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					View dest = null;
					switch (keyCode) {
					// Left is not consumed.
					case KeyEvent.KEYCODE_DPAD_LEFT:
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						findViewById(R.id.realtabcontent).requestFocus();
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						if (programButton.isSelected()) {
							dest = countDownButton;
						} else if (manualButton.isSelected()) {
							dest = programButton;
						} else {
							break;
						}
						
						// performClick runs the target button's click listener, which switches the
						// tab and the selected state together.
						dest.performClick();
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (countDownButton.isSelected()) {
							dest = programButton;
						} else if (programButton.isSelected()) {
							dest = manualButton;
						} else {
							break;
						}
						
						dest.performClick();
						return true;
					default:
						break;
					}
					return false;
				}
			});
		} 
		
		// Runs last, after the tabs and buttons are set up.
		bindBleService();
	}
	
	/**
	 * Starts on the countdown tab with only countDownButton selected.
	 */
	private void initSideButtons() {
		manualButton = findViewById(R.id.munalProgram);
		programButton = findViewById(R.id.Program);
		countDownButton = findViewById(R.id.CountDown);
		tabHost.setCurrentTab(0);
		manualButton.setSelected(false);
		programButton.setSelected(false);
		countDownButton.setSelected(true);
		manualButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTab(2);
				manualButton.setSelected(true);
				programButton.setSelected(false);
				countDownButton.setSelected(false);
			}
		});
		programButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTab(1);
				programButton.setSelected(true);
				manualButton.setSelected(false);
				countDownButton.setSelected(false);

			}
		});
		countDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTab(0);
				countDownButton.setSelected(true);
				programButton.setSelected(false);
				manualButton.setSelected(false);
			}
		});
		
		// The focus listeners repeat the click listeners, so moving D-pad focus onto a button
		// switches the tab with no click.
		manualButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tabHost.setCurrentTab(2);
					manualButton.setSelected(true);
					programButton.setSelected(false);
					countDownButton.setSelected(false);
				}
			}
		}); 
		
		programButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tabHost.setCurrentTab(1);
					programButton.setSelected(true);
					manualButton.setSelected(false);
					countDownButton.setSelected(false);
				}
			}
		});
		countDownButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tabHost.setCurrentTab(0);
					countDownButton.setSelected(true);
					programButton.setSelected(false);
					manualButton.setSelected(false);
				}
			}
		});
	}

	/**
	 * Assigned only in initSideButtons, which runs only in landscape.
	 */
	View manualButton =null;
	View programButton =null;
	View countDownButton = null;
	
	/**
	 * The BLE callbacks below do nothing on this screen.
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
	public void onBleServicesDiscovered() {
	}

	@Override
	public void onBleScanStarted() {
	}

	@Override
	public void onBleScanStopped() {
	}

	@Override
	public void onBleDeviceFound() {
	}

	@Override
	public void onBleDataReceived() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		// Cycles countdown, program, manual, and wraps: with manual selected, neither of the first
		// two checks matches, so countdown comes next.
		case KeyEvent.KEYCODE_MENU:
			
			// The side buttons exist only in landscape; in portrait the key goes to the base class.
			if (countDownButton == null)
				break;
			View nextView = null;
			if (countDownButton.isSelected()) {
				nextView = programButton;
			} else if (programButton.isSelected()) {
				nextView = manualButton;
			} else {
				nextView = countDownButton;
			}
			
			nextView.performClick();
			// Consumes MENU so the base class does not also handle it.
			return true;

		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds tab index's indicator; in landscape it is a bare TextView because the tab bar is
	 * hidden.
	 */
	private View createTabIndicator(int index) {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return new TextView(this);
		}

		// 返回一个视图
		View view = LayoutInflater.from(this).inflate(
				R.layout.sport_fragment_tab, null);
		ImageView img = (ImageView) view.findViewById(R.id.tabIcon);
		TextView text = (TextView) view.findViewById(R.id.tabDescribe);
		// Index values match the order of tabClasses in initTabs.
		switch (index) {
		case 0:// 倒计时模式
			img.setImageResource(R.drawable.btn_sport_count_down_selector);
			text.setText(R.string.countdownProgram);
			text.setTextColor(getResources().getColorStateList(
					R.color.btn_choose_describe_down_selector)); // 字体色彩
			break;
		case 1:
			// 自动程式
			img.setImageResource(R.drawable.btn_sport_programmode_selector);
			text.setText(R.string.automaticProgram);
			text.setTextColor(getResources().getColorStateList(
					R.color.btn_choose_describe_program_selector)); // 字体色彩
			break;
		case 2:
			// 手动程式
			img.setImageResource(R.drawable.btn_sport_manualprogram_selector);
			text.setText(R.string.CustomProgram);
			text.setTextColor(getResources().getColorStateList(
					R.color.btn_choose_describe_manual_selector)); // 字体色彩
			break;
		}
		return view;
	}
}
