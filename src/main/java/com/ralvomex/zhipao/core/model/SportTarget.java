/*
 * ORMLite entity for table t_userSportTarget. Each row is one user's distance and time target,
 * with the completed distance, time spent, date strings and an upload flag. The same class is
 * nested in SportTargetJson, so one object shape serves both local storage and the response body.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_userSportTarget")
public class SportTarget {
    /**
     * Dates are kept as strings with no format enforced in this class.
     */
    @DatabaseField
    /**
     * 活动开始时间
     */
    private String beginDate;
    @DatabaseField
    /**
     * 完成度
     */
    private Double completeDistance;
    @DatabaseField
    /** 活动结束时间 */
    private String endDate;
    /**
     * Local key that the database generates on insert; id below is a separate target id and is not
     * unique by itself.
     */
    @DatabaseField(generatedId = true)
    /** 主键id*/
    private Integer gid;
    @DatabaseField
    /**目标id*/
    private Integer id;
    /**
     * ORMLite names the column after the field, isUpload, while the accessors are isUpload() and
     * setUpload().
     */
    @DatabaseField
    private boolean isUpload;
    @DatabaseField
    /**
     * 设置时间
     */
    private String setDate;
    @DatabaseField
    /** 目标公里数*/
    private Double targetDistance;
    @DatabaseField
    /**
     * 目标时间
     */
    private Integer targetTime;
    /**
     * canBeNull = false makes the column NOT NULL when ORMLite creates the table, so saving a
     * target with userId unset fails.
     */
    @DatabaseField(canBeNull = false)
    /**
     * 用户ID
     */
    private Integer userId;
    /**
     * Boxed Integer fields read null when unset; unboxing them in callers throws
     * NullPointerException.
     */
    @DatabaseField
    /**
     * 花费时间
     */
    private Integer wasteTime;

    /**
     * ORMLite needs a no-arg constructor to build objects from rows.
     */
    public SportTarget() {

    }

    /**
     * 活动开始时间
     */
    public String getBeginDate() {
        return beginDate;
    }

    public Double getCompleteDistance() {
        return completeDistance;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getGid() {
        return gid;
    }

    public Integer getId() {
        return id;
    }

    /**
     * 设置时间
     */
    public String getSetDate() {
        return setDate;
    }

    public Double getTargetDistance() {
        return targetDistance;
    }

    /**
     * 目标时间
     */
    public Integer getTargetTime() {
        return targetTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getWasteTime() {
        return wasteTime;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setCompleteDistance(Double completeDistance) {
        this.completeDistance = completeDistance;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSetDate(String setDate) {
        this.setDate = setDate;
    }

    public void setTargetDistance(Double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public void setTargetTime(Integer targetTime) {
        this.targetTime = targetTime;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setWasteTime(Integer wasteTime) {
        this.wasteTime = wasteTime;
    }

    /**
     * Prints neither gid nor isUpload.
     */
    @Override
    public String toString() {
        return "SportTarget [id=" + id + ", userId=" + userId
                + ", targetDistance=" + targetDistance + ", targetTime="
                + targetTime + ", completeDistance=" + completeDistance
                + ", wasteTime=" + wasteTime + ", beginDate=" + beginDate
                + ", endDate=" + endDate + ", setDate=" + setDate + "]";
    }

}
