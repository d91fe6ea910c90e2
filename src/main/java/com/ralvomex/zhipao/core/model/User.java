/*
 * ORMLite entity for a user's profile, login details and a link to one sport-data row. The
 * generated gid is the row key, while userId and userCode are required values that the caller
 * supplies. The sportData field is stored as a foreign id, and ORMLite creates and reloads that
 * linked row together with the user. Getters and setters only move values in and out, and strings
 * such as height, weight and bir are stored as they are, with no parsing.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User {
	/**
	 * The database assigns this key on create, and DAO updates and deletes find the row by it, so
	 * it stays null until the user has been saved.
	 */
	@DatabaseField(generatedId = true)
	private Integer gid;

	/**
	 * The column is created NOT NULL, so the caller must set userId before inserting, because no
	 * constructor fills it in.
	 */
	@DatabaseField(canBeNull = false)
	private Integer userId;

	@DatabaseField
	private String userName;

	/**
	 * Also NOT NULL; the one-argument and two-argument constructors set it, but the no-argument
	 * constructor leaves it null.
	 */
	@DatabaseField(canBeNull = false)
	private String userCode;

	// 用户手机号
	@DatabaseField
	private String userPhone;
	@DatabaseField
	private String lastLogin;
	@DatabaseField
	private String height;
	@DatabaseField
	private String weight;
	@DatabaseField
	private String bir;
	@DatabaseField
	private String country;
	@DatabaseField
	private String province;
	@DatabaseField
	private String city;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String headImg;
	@DatabaseField
	private Integer dataId;
	@DatabaseField
	private String lastResetPwd;
	@DatabaseField
	private String loginPwd;
	@DatabaseField
	private String token;

	@DatabaseField
	private String favorite;

	/**
	 * Only the linked row's id is stored in column t_sport_data. With auto-create, a UserSportData
	 * whose gid is still unset is inserted when this user is created, and auto-refresh loads its
	 * fields each time the user is read.
	 */
	@DatabaseField(columnName = "t_sport_data", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private UserSportData sportData;

	/**
	 * ORMLite uses this no-argument constructor to build instances when it maps query results.
	 */
	public User() {
	}

	public User(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * A sportData passed here is inserted with the user when the user is created, because of the
	 * auto-create setting on that field.
	 */
	public User(String userCode, UserSportData sportData) {
		this.userCode = userCode;
		this.sportData = sportData;
	}

	public String getBir() {
		return bir;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public Integer getDataId() {
		return dataId;
	}

	public String getFavorite() {
		return favorite;
	}

	public String getGender() {
		return gender;
	}

	public Integer getGid() {
		return gid;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getHeight() {
		return height;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public String getLastResetPwd() {
		return lastResetPwd;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public String getProvince() {
		return province;
	}

	public UserSportData getSportData() {
		return sportData;
	}

	public String getToken() {
		return token;
	}

	public String getUserCode() {
		return userCode;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getWeight() {
		return weight;
	}

	public void setBir(String bir) {
		this.bir = bir;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Changing gid on a loaded object points later updates and deletes at whatever row has the new
	 * key.
	 */
	public void setGid(Integer gid) {
		this.gid = gid;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public void setLastResetPwd(String lastResetPwd) {
		this.lastResetPwd = lastResetPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * The new object's id is written to t_sport_data on the next create or update, and it needs a
	 * gid unless auto-create inserts it first.
	 */
	public void setSportData(UserSportData sportData) {
		this.sportData = sportData;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// The text leaves out gid, loginPwd and favorite, and it prints the linked record through
		// UserSportData.toString.
		return "User [userId=" + userId + ", userName=" + userName + ", userCode=" + userCode + ", userPhone=" + userPhone + ", lastLogin=" + lastLogin + ", height=" + height + ", weight=" + weight + ", bir=" + bir + ", country="
				+ country + ", province=" + province + ", city=" + city + ", gender=" + gender + ", headImg=" + headImg + ", dataId=" + dataId + ", lastResetPwd=" + lastResetPwd + ", token=" + token + ", sportData=" + sportData + "]";
	}
}
