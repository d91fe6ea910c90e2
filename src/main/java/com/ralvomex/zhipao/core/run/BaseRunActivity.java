/*
 * Base activity for the running screens that keeps the device awake, listens for sport data and
 * sends speed and incline changes to the machine. onCreate() keeps the screen on, takes a partial
 * wake lock, hides the home-up button, registers the SportDataReceiver and the Bluetooth status
 * receiver, and binds the BLE service. onDestroy() unregisters the receivers and releases the
 * lock. The back key and the home item are swallowed; the screen closes itself through finish() in
 * onSportFinished(), onSessionFinished() and showResult(). sendSpeedIncline() clamps the requested
 * values, queues a running-state packet and then calls the onSpeedCommandSent() hook.
 */
package com.ralvomex.zhipao.core.run;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;

public class BaseRunActivity extends BaseBleActivity implements
		SportDataReceiver.SportDataListener {

	/**
	 * Null when no lock is held; acquireWakeLock() creates at most one lock and releaseWakeLock()
	 * drops it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private SportDataReceiver receiver = null;

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off; the window flag set
			// in onCreate() separately keeps the screen on.
			wakeLock = pm.newWakeLock(
					(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
					"PostLocationService");
			if (wakeLock != null) {
				try {
					wakeLock.acquire();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 结束唤醒
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 发送停止用户运行
	 */
	public void sendStopCommand() {
		// Stop is sent like start: a CONTROL packet that waits for a reply and may be written up
		// to 3 times. Nothing is queued when no BLE service is available.
		TxPacket packet = new TxPacket();
		packet.setCommand(CommandType.CONTROL);
		packet.setType(TypeCode.TYPE_CONTROL_STOP.getValue());
		packet.setRole(DeviceRole.MASTER);
		packet.setWaitingForResponse(true);
		packet.setMaxWriteCount(3);
		if (getBleService() != null) {
			getBleService().enqueueOrder(packet);
		}
	}

	@Override
	public void onSportFinished() {
		this.finish();
	}

	/**
	 * Passes distance, duration, calories and the device type to SportResultActivity, then
	 * finishes so this screen does not stay behind the result.
	 */
	public void showResult(double distance, long timeLength, double calori) {
		Intent intent = new Intent(this, SportResultActivity.class);
		intent.putExtra("distance", distance);
		intent.putExtra("timeLength", timeLength);
		intent.putExtra("calori", calori);
		intent.putExtra("deviceType", getDeviceType());
		startActivity(intent);
		finish();
	}

	@Override
	public void onSportDataChanged(SportData sportData) {

	}

	@Override
	public void onFanStateChanged(int type) {

	}

	@Override
	public void onStateChanged(int lastState, int curState) {

	}

	/**
	 * Same as sendSpeedIncline() with 3 always passed as extra.
	 */
	public void changeSpeedAndIncline(int newSpeed,
			int newIncline, int delay) {
		sendSpeedIncline(newSpeed, newIncline, delay,
				3);
	}

	/**
	 * Acts only while SportManager is in state 2; in any other state the request is logged and
	 * dropped.
	 */
	public void sendSpeedIncline(int newSpeed,
			int newIncline, int delay, int extra) {
		Log.i(tag, "改变速度坡度, speed=" + newSpeed + ", incline=" + newIncline
				+ ",state = " + SportManager.getInstance().getState());
		if (SportManager.getInstance().getState() != 2) {
			Log.i(tag, "不在运动状态，不可改变速度和坡度");
			return;
		}
		// Speed is clamped between getMinSpeed() as the floor and getMaxSpeed() as the ceiling.
		// With 8 and 120, 5 becomes 8 and 150 becomes 120.
		if (newSpeed < SportManager.getInstance().getMinSpeed()) {
			newSpeed = SportManager.getInstance().getMinSpeed();
		} else if (newSpeed > SportManager.getInstance().getMaxSpeed()) {
			newSpeed = SportManager.getInstance().getMaxSpeed();
		}
		// On an exercise bike the clamped speed is replaced by the sport data's target speed. That
		// value only reaches onSpeedCommandSent(), because the packet carries 0 as a bike's speed.
		if (isExerciseBike())
			newSpeed = SportManager.getInstance().getSportData()
					.getTargetSpeed();
		// Incline is clamped between getMinIncline() and getMaxIncline().
		if (newIncline < SportManager.getInstance().getMinIncline()) {
			newIncline = SportManager.getInstance().getMinIncline();
		} else if (newIncline > SportManager.getInstance().getMaxIncline()) {
			newIncline = SportManager.getInstance().getMaxIncline();
		}

		// A GET_STATE command with the running type and two data values, speed then incline, in
		// the same order the mode fragment's countdown sends them.
		TxPacket packet = new TxPacket();
		packet.setCommand(CommandType.GET_STATE);
		packet.setType(TypeCode.TYPE_STATE_RUNNING.getValue());
		packet.setRole(DeviceRole.MASTER);
		packet.setWaitingForResponse(true);
		packet.addData(isExerciseBike() ? 0 : newSpeed);// 如果是动感单车,没有速度
		// On every machine type the incline is sent as 0 when getMaxSpeed() is 0 and
		// getMinIncline() equals getMaxIncline().
		if (getMyApp().getBtConfig().getMachineType() == MachineType.TREADMILLI) {
			if (SportManager.getInstance().getMaxSpeed() == 0
					&& SportManager.getInstance().getMinIncline() == SportManager
							.getInstance().getMaxIncline())
				packet.addData(0);
			else
				packet.addData(newIncline);
		} else {
			if (SportManager.getInstance().getMaxSpeed() == 0
					&& SportManager.getInstance().getMinIncline() == SportManager
							.getInstance().getMaxIncline()) {
				packet.addData(0);
			} else {
				packet.addData(newIncline);
			}
		}
		// The hook runs only when the packet was actually queued, and receives the clamped values.
		if (getBleService() != null) {
			packet.setMaxWriteCount(3);
			getBleService().enqueueOrder(packet);
			onSpeedCommandSent(newSpeed, newIncline, delay, extra);
		}
	}

	/**
	 * Called after a speed/incline command has been queued; subclasses use it to hold further
	 * commands back for the given delay.
	 */
	public void onSpeedCommandSent(int speed, int incline, int delay, int extra) {

	}

	@Override
	protected void onBtServiceConnected(BluetoothLeService2 service) {
		// Forced sending on the service is switched off each time a service connects to this
		// activity.
		super.onBtServiceConnected(service);
		if (service != null) {
			getBleService().setForceSend(false);
		}
	}

	@Override
	public void onSportResumed() {

	}

	@Override
	public void onSportPaused() {

	}

	@Override
	public void onDeviceDisconnected() {

	}

	@Override
	public void onSpeedAdjusted() {

	}

	@Override
	public void onRunStarted() {

	}

	@Override
	public void onSessionFinished() {
		this.finish();
	}

	@Override
	public void onRunEnded() {

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		acquireWakeLock();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		receiver = new SportDataReceiver(this);
		receiver.register(this);
		registerBtStatusReceiver();
		bindBleService();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterBtStatusReceiver();
		if (receiver != null) {
			receiver.unregister(this);
		}
		releaseWakeLock();

	}

	/**
	 * The back key is consumed, so pressing it never leaves the run screen; all other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			handled = true;

		}
		if (handled) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item is consumed without any action.
		if (id == android.R.id.home) {

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
