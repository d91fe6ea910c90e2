/*
 * Subtype of CommandParseException with a fixed message, raised when a frame's length fields do
 * not fit.
 */
package com.ralvomex.zhipao.core.bt.model;

/**
 * 数据长度有误
 *
 */
public class DataLengthException extends CommandParseException {

    public DataLengthException() {
        super("数据长度有误");
    }
}
