/*
 * Checked exception for frames that cannot be parsed; the no-argument form uses a fixed default
 * message.
 */
package com.ralvomex.zhipao.core.bt.model;

/**
 * 指令解析异常
 *
 */
public class CommandParseException extends Exception{

	public CommandParseException() {
		super("解析指令出错");
	}

	public CommandParseException(String message) {
		super(message);
	}

}
