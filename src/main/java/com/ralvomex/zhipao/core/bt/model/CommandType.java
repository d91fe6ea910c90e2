/*
 * Command codes for frames, each mapped to the byte written in the command position.
 */
package com.ralvomex.zhipao.core.bt.model;

/**
 * 指令类型
 */
public enum CommandType {
    GET_INFO(0xA0),
    GET_STATE(0xA1),
    CONTROL(0xA2);

    int code;

    CommandType(int i) {
        this.code = i;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(); an unknown code such as 0xA3 returns null, so callers must
     * allow a null command.
     */
    public static CommandType fromCode(int code) {
        for (CommandType commandtype : CommandType.values()) {
            if (commandtype.getCode() == code)
                return commandtype;
        }
        return null;
    }
}
