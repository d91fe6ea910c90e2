/*
 * ORMLite entity for table t_UploadSportData holding one sport session: start and end time,
 * distance, time length, calories, device type, user id and an upload flag. It extends JsonBase,
 * but the inherited reCode and reMsg have no DatabaseField annotation, so they are not stored as
 * columns.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_UploadSportData")
public class UploadSportData extends JsonBase {
    @DatabaseField
    private double calori;

    /**
     * Package access, so other classes in this package can set deviceType without the setter.
     */
    @DatabaseField
    /** 设备类型 */
    String deviceType;
    @DatabaseField
    /** 公里数 */
    private double distance;

    @DatabaseField
    /** 结束时间 */
    private String endTime;

    @DatabaseField(generatedId = true)
    /** 主键ID */
    private Integer gid;

    /**
     * The default of true applies to the column that ORMLite creates; the Java field itself still
     * starts as false in a new object.
     */
    @DatabaseField(defaultValue = "true")
    /** 是否上传 */
    private boolean isUpload;

    @DatabaseField
    /** 开始时间 */
    private String startTime;

    @DatabaseField
    /** 花费时间 */
    private double timeLength;

    /**
     * The explicit 0 matches the int default, so a record that was never given a user id is saved
     * with 0.
     */
    @DatabaseField
    /**用户ID*/
    private int userId = 0;


    public double getCalori() {
        return calori;
    }

    /** 设备类型 */
    public String getDeviceType() {
        return deviceType;
    }

    /** 公里数 */
    public double getDistance() {
        return distance;
    }

    /** 结束时间 */
    public String getEndTime() {
        return endTime;
    }

    /** 主键ID */
    public Integer getGid() {
        return gid;
    }

    /** 开始时间 */
    public String getStartTime() {
        return startTime;
    }

    /** 花费时间 */
    public double getTimeLength() {
        return timeLength;
    }

    /**用户ID*/
    public int getUserId() {
        return userId;
    }

    /** 是否上传 */
    public boolean isUpload() {
        return isUpload;
    }

    public void setCalori(double calori) {
        this.calori = calori;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTimeLength(double timeLength) {
        this.timeLength = timeLength;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Also prints the inherited status through the getters.
     */
    @Override
    public String toString() {
        return "UploadSportData [gid=" + gid + ", userId=" + userId
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", distance=" + distance + ", timeLength=" + timeLength
                + ", calori=" + calori + ", isUpload=" + isUpload
                + ", deviceType=" + deviceType + ", getReCode()=" + getReCode()
                + ", getReMsg()=" + getReMsg() + "]";
    }

}
