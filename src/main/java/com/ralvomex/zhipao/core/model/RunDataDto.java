/*
 * ORMLite entity for table t_outdoor_data, one run record per row. Equality and hashing are both
 * derived from the toString text, so that text is the identity key.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_outdoor_data")
public class RunDataDto implements Serializable {
    @DatabaseField
    private double calories;
    @DatabaseField
    private long date;
    @DatabaseField
    private double distance;
    /**
     * Generated by the database on insert; it stays 0 until the record has been saved.
     */
    @DatabaseField(generatedId = true)
    private int id;//主键id
    @DatabaseField
    private String simpleDate;
    @DatabaseField
    private long time;
    /**
     * The annotation placed before the doc comment still applies to userId.
     */
    @DatabaseField
    /**用户ID**/
    private int userId;


    /**
     * Two objects are equal when their toString outputs match, even across classes. Because id is
     * part of the text, two unsaved records with equal values both have id 0 and compare equal,
     * but once saved they differ by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return toString().equals(obj.toString());
    }

    /**
     * Hashing the same toString text keeps hashCode consistent with equals. Changing any field
     * after the object is placed in a HashSet or HashMap changes its hash, and the object can then
     * no longer be found there.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public double getCalories() {
        return calories;
    }

    public long getDate() {
        return date;
    }

    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public String getSimpleDate() {
        return simpleDate;
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSimpleDate(String simpleDate) {
        this.simpleDate = simpleDate;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Field order and formatting here define equality and hashing. The doubles are printed with
     * Double.toString, so equal values always give the same text.
     */
    @Override
    public String toString() {
        return "RunDataDto{" +
                "id=" + id +
                ", date=" + date +
                ", simpleDate='" + simpleDate + '\'' +
                ", userId='" + userId + '\'' +
                ", distance=" + distance +
                ", time=" + time +
                ", calories=" + calories +
                '}';
    }
}
