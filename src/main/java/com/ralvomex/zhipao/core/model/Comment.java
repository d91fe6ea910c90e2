package com.ralvomex.zhipao.core.model;

/**
 * One message-board entry. targetId is the id of the user whose board it is on; it stays 0 for a
 * comment added locally. reUserId and reUserName name the user replied to.
 */
public class Comment {
    private int targetId;
    private Integer userId;
    private Integer reUserId;
    private String userName;
    private String reUserName;
    private String content;
    private String time;
    private String headImg;
    private String gender;

    public int getTargetId() {
        return targetId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getReUserId() {
        return reUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReUserName() {
        return reUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

}
