/*
 * Monthly sport summary response. It holds a list of SportDayTotal entries, one per day, plus
 * month totals for count, distance, time and calories, along with the inherited status. Each
 * SportDayTotal can in turn hold SportDayDetail sessions.
 */
package com.ralvomex.zhipao.core.model;

import java.util.List;

/**
 * The fields have package access, so other classes in this package can read them without the
 * getters.
 */
public class SportDataJson extends JsonBase {
    /**
     * 运动日期明细
     */
    List<SportDayTotal> sportData;
    /**
     * 运动当月总热量
     */
    double totalCalori;
    /**
     * 运动当月总次数
     */
    int totalCount;
    /**
     * 运动当月总距离
     */
    double totalDistance;
    /**
     * 运动当月总耗时
     */
    double totalTimeLength;

    public List<SportDayTotal> getSportData() {
        return sportData;
    }

    public double getTotalCalori() {
        return totalCalori;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * 运动当月总耗时
     */
    public double getTotalTimeLength() {
        return totalTimeLength;
    }

    public void setSportData(List<SportDayTotal> sportData) {
        this.sportData = sportData;
    }

    public void setTotalCalori(double totalCalori) {
        this.totalCalori = totalCalori;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalTimeLength(double totalTimeLength) {
        this.totalTimeLength = totalTimeLength;
    }

    /**
     * Calls sportData.toString() directly, so it throws NullPointerException when the day list is
     * null.
     */
    @Override
    public String toString() {
        return "SportData [totalCount=" + totalCount + ", totalDistance="
                + totalDistance + ", totalTimeLenght=" + totalTimeLength
                + ", totalCalori=" + totalCalori + ", sportData="
                + sportData.toString() + "]";
    }

}
