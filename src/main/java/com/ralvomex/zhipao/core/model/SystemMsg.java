/*
 * ORMLite entity for table t_userSystemMsg. Each row is one system message: sender, recipient,
 * title, content, type, time, validity and read state. SystemMsgJson carries lists of these as a
 * response.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_userSystemMsg")
public class SystemMsg {
    @DatabaseField
    /** 系统消息内容 */
    private String content;
    @DatabaseField
    /** 消息源(来自) */
    private String fromUser;
    @DatabaseField
    /** 消息源(来自)用户ID */
    private Integer fromUserId;
    /**
     * The database generates gid on insert as the local key; id below is a separate message id
     * that the database does not enforce as unique.
     */
    @DatabaseField(generatedId = true)
    /** 主键gid */
    private Integer gid;
    @DatabaseField
    /** 消息id */
    private Integer id;
    /**
     * Read state is stored as a String; this class checks no allowed values.
     */
    @DatabaseField
    /** 状态(是否已读) */
    private String isRead;
    /**
     * Time and validity are plain strings, and nothing here parses or compares them.
     */
    @DatabaseField
    /** 时间 */
    private String time;
    @DatabaseField
    /** 消息标题 */
    private String title;
    @DatabaseField
    /** 主体(发往)用户ID */
    private Integer toUserId;
    @DatabaseField
    /** 消息类型 */
    private String type;
    @DatabaseField
    /** 有效时间(消息) */
    private String validTime;

    /**
     * ORMLite needs a no-arg constructor to build objects from rows.
     */
    public SystemMsg() {

    }

    /** 系统消息内容 */
    public String getContent() {
        return content;
    }

    /** 消息源(来自) */
    public String getFromUser() {
        return fromUser;
    }

    /** 消息源(来自)用户ID */
    public Integer getFromUserId() {
        return fromUserId;
    }

    /** 主键gid */
    public Integer getGid() {
        return gid;
    }

    /** 消息id */
    public Integer getId() {
        return id;
    }

    /** 状态(是否已读) */
    public String getIsRead() {
        return isRead;
    }

    /** 时间 */
    public String getTime() {
        return time;
    }

    /** 消息标题 */
    public String getTitle() {
        return title;
    }

    /** 主体(发往)用户ID */
    public Integer getToUserId() {
        return toUserId;
    }

    /** 消息类型 */
    public String getType() {
        return type;
    }

    /** 有效时间(消息) */
    public String getValidTime() {
        return validTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setFromUserId(Integer fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToUserId(Integer toUserId) {
        this.toUserId = toUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    /**
     * Prints every field except gid.
     */
    @Override
    public String toString() {
        return "SystemMsg [id=" + id + ", toUserId=" + toUserId + ", fromUser="
                + fromUser + ", fromUserId=" + fromUserId + ", content="
                + content + ", title=" + title + ", type=" + type + ", time="
                + time + ", validTime=" + validTime + ", isRead=" + isRead
                + "]";
    }
}
