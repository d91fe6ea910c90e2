/*
 * Shows four toggle switches and keeps each one's state as a boolean key in the app's settings
 * store. initViews reads every stored value, defaulting to false, and only then attaches one
 * SwitchChangeListener per switch. On a toggle, the listener picks the key from the switch's view
 * id, writes the new state, reads it back and shows the result as true or false in a toast. Each
 * view id and its key share the same name, and every BLE callback here is empty.
 */
package com.ralvomex.zhipao.core.user;

import android.os.Bundle;
import android.widget.Toast;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.widget.ToggleSwitch;

public class UserMessageActivity  extends BaseBleActivity{

	private ToggleSwitch soundSwitch;
	private ToggleSwitch vibrationSwitch;
	private ToggleSwitch notificationSwitch;
	private ToggleSwitch notDisturbSwitch;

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
	public void onBleServicesDiscovered() {
	}

	@Override
	public void onBleDataReceived() {
	}

	@Override
	public void onBleScanStarted() {
	}

	@Override
	public void onBleScanStopped() {
	}

	@Override
	public void initViews() {
		super.initViews();
		
		soundSwitch = (ToggleSwitch) findViewById(R.id.playSound);
		vibrationSwitch = (ToggleSwitch) findViewById(R.id.playVibration);
		notificationSwitch = (ToggleSwitch) findViewById(R.id.playNotification);
		notDisturbSwitch = (ToggleSwitch) findViewById(R.id.playNotDisturb);
		
		// Shown from the store before the listeners are attached, so this writes nothing.
		soundSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore().getBoolean("playSound", false));
		vibrationSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore().getBoolean("playVibration", false));
		notificationSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotification", false));
		notDisturbSwitch.setChecked(((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotDisturb", false));

		// Each switch gets its own listener instance, and because onToggleChanged tells switches
		// apart by view id, all four behave the same way.
		soundSwitch.setOnChangeListener(new SwitchChangeListener());
		vibrationSwitch.setOnChangeListener(new SwitchChangeListener());
		notificationSwitch.setOnChangeListener(new SwitchChangeListener());
		notDisturbSwitch.setOnChangeListener(new SwitchChangeListener());
	}

	@Override
	public void initData() {
		super.initData();
		// The switches found in initViews come from this layout.
		super.setContentView(R.layout.user_message_page);
	}

	@Override
	public void onBleStateChanged() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	public class SwitchChangeListener implements ToggleSwitch.OnToggleChangeListener {
		public SwitchChangeListener() {
		}

		@Override
		public void onToggleChanged(ToggleSwitch toggleSwitch, boolean onOff) {
			// An id outside the four cases matches no branch and writes nothing.
			switch (toggleSwitch.getId()) {
			case R.id.playNotification:
				// Both branches store the new state under this key and read it back with a default
				// of false, so the toast shows what the store returned; turning the switch on, for
				// example, shows true.
				if(onOff){
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playNotification", true);
					// Reassigning onOff changes only what the toast prints; the switch itself is
					// not touched.
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotification", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}else{
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playNotification", false);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotification", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}
				break;
			case R.id.playSound:
				// The same write-then-read pattern, under the playSound key.
				if(onOff){
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playSound", true);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playSound", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}else{
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playSound", false);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playSound", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}
				break;
			case R.id.playVibration:
				// The same pattern, under the playVibration key.
				if(onOff){
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playVibration", true);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playVibration", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}else{
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playVibration", false);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playVibration", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}
				break;

			case R.id.playNotDisturb:
				// The same pattern, under the playNotDisturb key.
				if(onOff){
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playNotDisturb", true);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotDisturb", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}else{
					((MyApplication)getApplication()).getSettingsStore().putBoolean("playNotDisturb", false);
					onOff = ((MyApplication)getApplication()).getSettingsStore().getBoolean("playNotDisturb", false);
					Toast.makeText(UserMessageActivity.this, onOff + "", 3).show();
				}
				break;
			}

		}
	}

}
