/*
 * Parcelable record of a workout's time, distance and calories plus begin and end text.
 * SportManager uses it to carry a finished run's totals in a state broadcast. The fields are
 * package-private, so SportData in the same package reads and writes them directly.
 */
package com.ralvomex.zhipao.core.bt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SportDataBase implements Parcelable {

	long time = 0;
	double distance = 0; // 路程
	double calories = 0;

	String beginTime;
	String endTime;

	public SportDataBase() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes (long, two doubles, two strings); changing
	 * one side without the other corrupts every field after the change.
	 */
	private SportDataBase(Parcel source) {
		this.time = source.readLong();
		this.distance = source.readDouble();
		this.calories = source.readDouble();

		this.beginTime = source.readString();
		this.endTime = source.readString();
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public static final Creator<SportDataBase> CREATOR = new Creator<SportDataBase>() {

		@Override
		public SportDataBase[] newArray(int size) {
			return new SportDataBase[size];
		}

		@Override
		public SportDataBase createFromParcel(Parcel source) {
			// Always builds a SportDataBase, so a SportData sent through a parcel comes back with
			// only these five fields.
			return new SportDataBase(source);
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "SportDataBase [time=" + time + ", distance=" + distance
				+ ", calories=" + calories + ", beginTime=" + beginTime
				+ ", endTime=" + endTime + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.time);
		dest.writeDouble(this.distance);
		dest.writeDouble(this.calories);

		dest.writeString(this.beginTime);
		dest.writeString(this.endTime);
	}
}
