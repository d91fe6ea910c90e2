/*
 * Aggregate for one day: session count, distance, duration and calories, with an optional date and
 * a list of SportDayDetail sessions. These entries fill SportDataJson's day list.
 */
package com.ralvomex.zhipao.core.model;

import java.util.List;

public class SportDayTotal {

    private List<SportDayDetail> details;

    /**
     * Boxed Long, so the count stays null unless a constructor or setter assigns it.
     */
    private Long count;

    private Double distance;

    private int timeLength;

    private Double calori;

    private String date;

    public SportDayTotal() {
    }

    /**
     * Leaves date null. Neither this constructor nor the one below sets details, which stays null
     * until setDetails is called.
     */
    public SportDayTotal(Long count, double distance, int timeLength,
                         double calori) {
        this.count = count;
        this.distance = distance;
        this.timeLength = timeLength;
        this.calori = calori;
    }

    /**
     * Same as the constructor above but also sets the date string; no date format is checked here.
     */
    public SportDayTotal(Long count, String date, double distance,
                         int timeLength, double calori) {
        this.count = count;
        this.date = date;
        this.distance = distance;
        this.timeLength = timeLength;
        this.calori = calori;
    }

    public Double getCalori() {
        return calori;
    }

    public Long getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, so changes through it affect this object.
     */
    public List<SportDayDetail> getDetails() {
        return details;
    }

    public Double getDistance() {
        return distance;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setCalori(Double calori) {
        this.calori = calori;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetails(List<SportDayDetail> details) {
        this.details = details;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

}
