/*
 * Process-wide singleton that keeps the workout state number, the shared SportData, the last
 * error, and the speed and incline limits. changeStateWithError applies the side effects of the
 * new state, such as resetting data or saving a finished run's totals. It then posts a
 * SPORT_ACTION_STATE_CHANGED Intent on the default EventBus. attachContext must run first, because
 * it creates the SportData and nothing is posted while no context is set.
 */
package com.ralvomex.zhipao.core.bt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.locks.ReentrantLock;

import de.greenrobot.event.EventBus;

public class SportManager {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile SportManager instance = null; // 本单例
	private Context context;

	public static SportManager getInstance() {
		if (instance == null) {
			synchronized (SportManager.class) {
				if (instance == null)
					instance = new SportManager();
			}
		}
		return instance;
	}

	/**
	 * Only the first call creates the SportData, bound to that first context; later calls replace
	 * the stored context but keep the same data object.
	 */
	public static void attachContext(Context context) {
		if(getInstance().sportData == null) {
			getInstance().sportData = new SportData(context);
		}
		
		getInstance().context = context;
	}

	public static void release() {

	}

	public static final String EXTRA_CURSTATE = "csym_extra_curstate";
	public static final String EXTRA_PRESTATE = "csym_extra_prestate";

	/**
	 * 运动状态变化
	 */
	public static final String SPORT_ACTION_STATE_CHANGED = "csym_action_state_changed";

	/**
	 * 运动数据变化
	 */
	public static final String SPORT_ACTION_SPORTDATA_CHANGED = "csym_action_sport_data_changed";

	/**
	 * 风扇状态变化
	 */
	public static final String SPORT_ACTION_FAN_STATE_CHANGED = "csym_action_fan_state_changed";

	public static final String EXTRA_SPORT_DATA = "csym_extra_sport_data";

	public static final String EXTRA_ERRORCODE = "csym_extra_error_code";

	public static final String EXTRA_FAN_CURSTATE = "csym_extra_fan_state";

	private SportData sportData = null;
	/**
	 * 0x08 matches TYPE_STATE_DISABLE, so the first broadcast reports 8 as its previous state.
	 */
	private int state = 0x08; // 运动状态, 取值见 TypeCode 的 TYPE_STATE_*
	private int minIncline = 0; // 最小坡度

	private int prepareTime = 0;
	private int maxSpeed = 180;
	private int maxIncline = 15;
	private int minSpeed = 10;

	public void setMaxIncline(int maxIncline) {
		this.maxIncline = maxIncline;
	}

	public int getMaxIncline() {
		return maxIncline;
	}

	public void setMaxSpeed(int speed) {
		this.maxSpeed = speed;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMinIncline(int incline) {
		this.minIncline = incline;
	}

	public int getMinIncline() {
		return this.minIncline;
	}

	public void setMinSpeed(int minSpeed) {
		this.minSpeed = minSpeed;
	}

	public int getMinSpeed() {
		return this.minSpeed;
	}

	public void setPrepareTime(int prepareTime) {
		this.prepareTime = prepareTime;
	}

	public int getPrepareTime() {
		return prepareTime;
	}

	public void setTimeout(long timeout) {
	}

	private int deviceOption = 0;
	private int optionMode = 0;

	public void setDeviceOption(int deviceOption) {
		this.deviceOption = deviceOption;
	}

	public void setOptionMode(int optionMode) {
		this.optionMode = optionMode;
	}

	public void setWaitTime(long waitTime) {
	}

	ErrorCode errorCode = null;

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

    public void updateType(int type) {
    }

    public void updateFanState(int fanState) {
    }

    public void updateState(int state) {
    }

	private void broadcastState(int preState, int curState, SportDataBase data,
			ErrorCode error) {
		// Both state keys are always present, which SportDataReceiver checks before calling
		// onStateChanged; the data and error extras are added only when they are non-null.
		Bundle b = new Bundle();
		b.putInt(SportManager.EXTRA_PRESTATE, preState);
		b.putInt(SportManager.EXTRA_CURSTATE, curState);
		if (data != null) {
			b.putParcelable(SportManager.EXTRA_SPORT_DATA, data);
		}
		if (error != null) {
			b.putSerializable(SportManager.EXTRA_ERRORCODE, error);
		}
		sendBroadcast(SportManager.SPORT_ACTION_STATE_CHANGED, b);
	}

	private void sendBroadcast(String action, Bundle data) {
		// Nothing is posted until a context is attached. The context only gates posting; the
		// intent itself goes through EventBus.
		if (context != null) {
			Intent intent = new Intent(action);
			if (data != null) {
				intent.putExtras(data);
			}
			EventBus.getDefault().post(intent);
		}
	}

	public void printSportIndex(int sportIndex) {
		System.err.println("sportIndex=" + sportIndex);
	}

	public SportManager() {
		System.currentTimeMillis();
		new ReentrantLock();
	}

	public SportData getSportData() {
		return this.sportData;
	}

	public int getState() {
		return state;
	}

	public void changeState(int newState) {
		changeStateWithError(newState, null);
	}

	public void changeStateWithError(int newState, ErrorCode error) {
		int preState = state;
		// Setting the same state again changes nothing and posts nothing.
		if (newState == preState) {
			return;
		}

		state = newState;
		SportDataBase sportDataCopy = null;
		// Only a move into 0x00 from 0x04 fills sportDataCopy, and every other path broadcasts
		// null data. States 0x01, 0x06 and 0x07, and that 0x04 to 0x00 path, call getSportData(),
		// which is null until attachContext has run. The error argument is stored only when the
		// new state is 0x07.
		switch (state) {
		case 0x00:
			if (preState == 0x06) { // 不安全
				// do nothing
			} else if (preState == 0x07) { // 错误
				setErrorCode(null);
			} else if (preState == 0x04) { // 停止中
				// 备份sportData, 发送广播
				sportDataCopy = new SportDataBase();
				// The copy is taken before reset so the broadcast carries the finished run's
				// totals; the live data is then cleared for the next run.
				sportDataCopy.setTime(getSportData().getTime());
				sportDataCopy.setDistance(getSportData().getDistance());
				sportDataCopy.setCalories(getSportData().getCalories());
				sportDataCopy.setBeginTime(getSportData().getBeginTime());
				sportDataCopy.setEndTime(getSportData().getEndTime());
				updateFanState(-1);
				printSportIndex(-1);
				getSportData().reset();
			}
			break;
		case 0x01: // 准备状态
			getSportData().reset();
			break;
		case 0x02: // 运行状态
			break;
		case 0x03: // 暂停状态
			break;
		case 0x04: // 停止中
			break;
		case 0x05: // 停止
			break;
		case 0x06: // 不安全
			getSportData().reset();
			setErrorCode(null);
			break;
		case 0x07: // 错误
			getSportData().reset();
			setErrorCode(error);
			break;
		}
		// The error sent is the stored one, not the argument. Example: from 0x02,
		// changeStateWithError(0x07, e) resets the data and posts (2, 7, e); a later
		// changeState(0x00) clears it and posts (7, 0, null). Moving from 0x07 to any state other
		// than 0x00 or 0x06 keeps e and sends it again.
		broadcastState(preState, state, sportDataCopy, getErrorCode());
	}
}
