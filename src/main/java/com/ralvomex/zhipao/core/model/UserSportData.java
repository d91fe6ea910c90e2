/*
 * ORMLite entity in table t_userSportData that holds a user's running totals and their day, week
 * and month distances, along with a praise count. User rows point here through their t_sport_data
 * column, which stores this row's generated gid. The separate id field is not generated, so it is
 * an ordinary value the caller sets. userCode is also kept as a plain column, so nothing keeps it
 * in step with the owning User. All numeric fields are boxed, so any of them can be null, and
 * readers must check before unboxing.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_userSportData")
public class UserSportData {
	/**
	 * The key that User stores as its foreign id; it stays null until the row is inserted, whether
	 * directly or by a user's auto-create.
	 */
	@DatabaseField(generatedId = true)
	private Integer gid;
	@DatabaseField
	private Integer id;
	@DatabaseField
	private String userCode;
	@DatabaseField
	private Double totalRun;
	@DatabaseField
	private Double totalTime;
	@DatabaseField
	private Double weekRun;
	@DatabaseField
	private Double dayRun;
	@DatabaseField
	private Double monthRun;
	@DatabaseField
	private String lastTime;
	@DatabaseField
	private Integer praiseCount;

	public Double getDayRun() {
		return dayRun;
	}

	public Integer getId() {
		return id;
	}

	public String getLastTime() {
		return lastTime;
	}

	public Double getMonthRun() {
		return monthRun;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public Double getTotalRun() {
		return totalRun;
	}

	public Double getTotalTime() {
		return totalTime;
	}

	public String getUserCode() {
		return userCode;
	}

	public Double getWeekRun() {
		return weekRun;
	}

	public void setDayRun(Double dayRun) {
		this.dayRun = dayRun;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public void setMonthRun(Double monthRun) {
		this.monthRun = monthRun;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setTotalRun(Double totalRun) {
		this.totalRun = totalRun;
	}

	public void setTotalTime(Double totalTime) {
		this.totalTime = totalTime;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setWeekRun(Double weekRun) {
		this.weekRun = weekRun;
	}

	@Override
	public String toString() {
		// gid and praiseCount are left out of this text, and it is the form that appears nested
		// inside User.toString.
		return "UserData [id=" + id + ", userCode=" + userCode + ", totalRun=" + totalRun + ", totalTime=" + totalTime + ", weekRun=" + weekRun + ", dayRun=" + dayRun + ", monthRun=" + monthRun + ", lastTime=" + lastTime + "]";
	}
}
