/*
 * One sport session within a day: date, start time, distance, duration, calories and device type.
 * These entries are the details of a SportDayTotal.
 */
package com.ralvomex.zhipao.core.model;

public class SportDayDetail {

	private String date;

	private Double distance;

	/**
	 * Primitive int, so it reads 0 rather than null when unset.
	 */
	private int timeLength;

	private Double calori;

	private String startTime;

	private String deviceType;

	/**
	 * Leaves distance and calori null and timeLength 0.
	 */
	public SportDayDetail() {
	}

	/**
	 * The primitive double parameters autobox into the Double fields, so this constructor never
	 * leaves distance or calori null.
	 */
	public SportDayDetail(String date, String startTime, double distance,
			int timeLength, double calori, String deviceType) {
		this.date = date;
		this.distance = distance;
		this.timeLength = timeLength;
		this.calori = calori;
		this.startTime = startTime;
		this.deviceType = deviceType;
	}

	public Double getCalori() {
		return calori;
	}

	public String getDate() {
		return date;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public Double getDistance() {
		return distance;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setCalori(Double calori) {
		this.calori = calori;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

}
