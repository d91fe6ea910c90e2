/*
 * Holds live workout values (pulse, incline, speed and targets) on top of the time, distance and
 * calories kept in SportDataBase. A change that should be seen is posted through the default
 * EventBus as an Intent with the SPORT_ACTION_SPORTDATA_CHANGED action. The Intent carries no
 * values, so subscribers read the fields back from this object; SportDataReceiver does this
 * through SportManager.
 */
package com.ralvomex.zhipao.core.bt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * The setters that take a flag post SPORT_ACTION_SPORTDATA_CHANGED through EventBus only when the flag
 * is set and the value actually changes. Passing false updates silently.
 */
public class SportData extends SportDataBase {

	int pulse = 0; // 心率
	int incline = 0; // 坡度
	int speed = 0; // 速度
	int targetSpeed = 0; // 目标速度

	int targetPulse = 0;
	int targetIncline = 0;

	private Context context;

	public SportData(Context context) {
		this.context = context;
	}

	private void sendBroadcast(String action, Bundle data) {
		Intent intent = new Intent(action);
		intent.putExtras(data);
		EventBus.getDefault().post(intent);
	}

	/**
	 * The empty Bundle still gives the Intent non-null extras, which SportDataReceiver requires
	 * before it forwards a data change.
	 */
	private void notifyChanged() {
		sendBroadcast(SportManager.SPORT_ACTION_SPORTDATA_CHANGED, new Bundle());
	}

	@Override
	public void setCalories(double calories) {
		setCalories(calories, true);
	}

	public void setCalories(double calories, boolean notifyChanged) {
		if (notifyChanged) {
			double old = this.calories;
			this.calories = calories;
			// A NaN compares unequal to itself, so setting NaN posts a change on every call.
			if (old != this.calories) {
				notifyChanged();
			}
		} else {
			this.calories = calories;
		}
	}

	/**
	 * Has no flag, so it posts whenever the new pulse differs from the stored one.
	 */
	public void setPulse(int pulse) {
		int old = this.pulse;
		this.pulse = pulse;
		if (old != this.pulse) {
			notifyChanged();
		}
	}

	public void setIncline(int incline, boolean notifyChanged) {
		if (notifyChanged) {
			int old = this.incline;
			this.incline = incline;
			if (old != this.incline) {
				notifyChanged();
			}
		} else {
			this.incline = incline;
		}
	}

	@Override
	public void setTime(long time) {
		setTime(time, true);
	}

	/**
	 * Unlike the other setters, a true flag posts even when the time is unchanged.
	 */
	public void setTime(long time, boolean notifyChanged) {
		this.time = time;
		if (notifyChanged) {
			notifyChanged();
		}
	}

	@Override
	public void setDistance(double distance) {
		setDistance(distance, true);
	}

	public void setDistance(double distance, boolean notifyChanged) {
		if (notifyChanged) {
			double old = this.distance;
			this.distance = distance;
			if (old != this.distance) {
				notifyChanged();
			}
		} else {
			this.distance = distance;
		}
	}

	/**
	 * Never posts a change.
	 */
	public void setTargetIncline(int targetIncline) {
		this.targetIncline = targetIncline;
	}

	public void setSpeed(int speed, boolean notifyChanged) {
		if (notifyChanged) {
			int old = this.speed;
			this.speed = speed;
			if (old != this.speed) {
				notifyChanged();
			}
		} else {
			this.speed = speed;
		}
	}

	public double getCalories() {
		return calories;
	}

	public void setTargetSpeed(int targetSpeed) {
		setTargetSpeed(targetSpeed, true);
	}

	public void setTargetSpeed(int targetSpeed, boolean notifyChanged) {
		if (notifyChanged) {
			int old = this.targetSpeed;
			this.targetSpeed = targetSpeed;
			if (old != this.targetSpeed) {
				notifyChanged();
			}
		} else {
			this.targetSpeed = targetSpeed;
		}
	}

	public double getDistance() {
		return distance;
	}

	public int getIncline() {
		return incline;
	}

	public int getPulse() {
		return pulse;
	}

	public int getSpeed() {
		return speed;
	}

	public int getTargetIncline() {
		return targetIncline;
	}

	public int getTargetSpeed() {
		return targetSpeed;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Clears time, distance, calories, incline and speed without posting; pulse, targetPulse and
	 * targetIncline keep their values.
	 */
	public void reset() {
		setTime(0, false);
		setDistance(0, false);
		setCalories(0, false);
		setIncline(0, false);
		setSpeed(0, false);
		// Uses the notifying overload, so reset posts one change when the target speed was not
		// already 0.
		setTargetSpeed(0);
	}

	long stopTime = 0;
	double stopDistance = 0;
	double stopCalories = 0;

	@Override
	public String toString() {
		return "SportData [pulse=" + pulse + ", incline=" + incline + ", speed=" + speed + ", targetSpeed=" + targetSpeed + ", targetPulse=" + targetPulse
				+ ", targetIncline=" + targetIncline + ", context=" + context + ", stopTime=" + stopTime + ", stopDistance=" + stopDistance + ", stopCalories="
				+ stopCalories + ", time=" + time + ", distance=" + distance + ", calories=" + calories + ", beginTime=" + beginTime + ", endTime=" + endTime
				+ "]";
	}
}
