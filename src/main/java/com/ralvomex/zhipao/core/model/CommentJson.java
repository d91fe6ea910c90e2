/*
 * Response wrapper that carries a list of Comment entries, a total kept as a String, and the
 * inherited reCode and reMsg status.
 */
package com.ralvomex.zhipao.core.model;

import java.util.List;

public class CommentJson extends JsonBase {
    private List<Comment> commentInfo;
    private String total;

    public List<Comment> getCommentInfo() {
        return commentInfo;
    }

    public String getTotal() {
        return total;
    }

    public void setCommentInfo(List<Comment> commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Calls commentInfo.toString() directly, so it throws NullPointerException while commentInfo
     * is still null.
     */
    @Override
    public String toString() {
        return "CommentJson [total=" + total + ", commentInfo="
                + commentInfo.toString() + "]";
    }

}
