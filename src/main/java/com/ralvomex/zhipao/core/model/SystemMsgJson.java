/*
 * Response wrapper that holds a list of SystemMsg entries beside the inherited status code and
 * message.
 */
package com.ralvomex.zhipao.core.model;

import java.util.List;

public class SystemMsgJson extends JsonBase {
    private List<SystemMsg> messageList;

    public List<SystemMsg> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SystemMsg> messageList) {
        this.messageList = messageList;
    }

    /**
     * Prints only the list, not reCode or reMsg. Concatenation prints a null list as "null".
     */
    @Override
    public String toString() {
        return "SystemMsgJson [messageList=" + messageList + "]";
    }

}
