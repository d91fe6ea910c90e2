/*
 * One row of a ranking: user identity, avatar, gender, rank, total run, praise count and praise
 * flag. Number fields are boxed, so a value that was never set stays null.
 */
package com.ralvomex.zhipao.core.model;

public class RankInfoItem {
    private String gender;
    private String headImg;
    /**
     * The praise flag is stored as a String, not a boolean, so callers compare text.
     */
    private String isPraise;
    /**
     * Integer and Double fields return null when unset; unboxing them in callers throws
     * NullPointerException.
     */
    private Integer praiseCount;
    private Integer rank;
    private Double totalRun;
    private String userCode;
    private Integer userId;
    private String userName;

    public String getGender() {
        return gender;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public Integer getRank() {
        return rank;
    }

    public Double getTotalRun() {
        return totalRun;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setTotalRun(Double totalRun) {
        this.totalRun = totalRun;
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

    /**
     * Prints every field except isPraise.
     */
    @Override
    public String toString() {
        return "RankInfoItem [gender=" + gender + ", headImg=" + headImg
                + ", praiseCount=" + praiseCount + ", rank=" + rank
                + ", totalRun=" + totalRun + ", userCode=" + userCode
                + ", userId=" + userId + ", userName=" + userName + "]";
    }

}
