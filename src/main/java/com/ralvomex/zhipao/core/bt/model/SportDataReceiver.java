/*
 * Subscribes to the default EventBus and turns posted Intents into calls on one SportDataListener,
 * picked by the Intent's action. Data changes pass no values: the listener gets the SportData held
 * by the SportManager singleton. register or registerWithPriority must run before events can
 * arrive, and unregister stops delivery.
 */
package com.ralvomex.zhipao.core.bt.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.greenrobot.event.EventBus;

/**
 * 运动数据接收器
 */
public class SportDataReceiver {

	SportDataListener listener = null;

	public interface SportDataListener {
		void onFanStateChanged(int state);
		void onStateChanged(int oldState, int newState);
		void onSportDataChanged(SportData data);
	}
	
	public SportDataReceiver(SportDataListener listener) {
		this.listener = listener;
	}

	public SportDataListener getListener() {
		return listener;
	}
	
	public void register(Context context) {
		EventBus.getDefault().register(this);
	}

	public void registerWithPriority(Context context, int priority) {
		Log.i(SportDataReceiver.class.getSimpleName(), "注册监听");
		// Subscribers with a higher priority receive each event before those with a lower one.
		EventBus.getDefault().register(this, priority);
	}

	public void unregister(Context context) {
		Log.i(SportDataReceiver.class.getSimpleName(), "注销监听");
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Handles every Intent posted through EventBus and picks the listener call by action. Intents with
	 * no extras are ignored for sport data and state changes, but fan changes are passed on even
	 * without extras.
	 */
	public void onEventMainThread(Intent data) {

		Log.d(SportDataReceiver.class.getCanonicalName(), "onEventMainThread: 接收广播 action = " + data.getAction() + " , " + data.getExtras());
		if (SportManager.SPORT_ACTION_SPORTDATA_CHANGED.equals(data.getAction()) && data.getExtras() != null) {
			// The values come from the SportManager singleton, not from the Intent, and are null
			// until SportManager.attachContext has run.
			SportData sportData = SportManager.getInstance().getSportData();
			if (getListener() != null) {
				getListener().onSportDataChanged(sportData);
			}
		} else if (SportManager.SPORT_ACTION_STATE_CHANGED.equals(data.getAction())
				&& data.getExtras() != null
				&& data.getExtras().containsKey(SportManager.EXTRA_CURSTATE) && data.getExtras().containsKey(SportManager.EXTRA_PRESTATE)) {
			// Both keys are known to be present here, so -1 comes back only if -1 was stored or
			// the value is not an int; such a current state is not forwarded.
			int curState = data.getIntExtra(SportManager.EXTRA_CURSTATE, -1);
			int preState = data.getIntExtra(SportManager.EXTRA_PRESTATE, -1);
			if (curState != -1 && getListener() != null) {
				getListener().onStateChanged(preState, curState);
			}
		} else
        if (SportManager.SPORT_ACTION_FAN_STATE_CHANGED.equals(data.getAction())) {
            if (getListener() != null) {
                // A missing fan extra reads as 0.
                getListener().onFanStateChanged(data.getIntExtra(SportManager.EXTRA_FAN_CURSTATE, 0));
            }
        }
	}
}
