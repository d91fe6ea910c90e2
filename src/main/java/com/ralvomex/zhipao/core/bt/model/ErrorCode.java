/*
 * Error codes 0x00 to 0x10, declared in order so that each constant's ordinal equals its code.
 */
package com.ralvomex.zhipao.core.bt.model;

/**
 * 错误代码
 */
public enum ErrorCode {

	/**
	 * 无错误
	 */
	ERRORCODE_NORMAL(0x00),

	ERRORCODE_01(0x01),

	ERRORCODE_02(0x02),

	ERRORCODE_03(0x03),

	ERRORCODE_04(0x04),

	ERRORCODE_05(0x05),

	ERRORCODE_06(0x06),

	ERRORCODE_07(0x07),

	ERRORCODE_08(0x08),

	ERRORCODE_09(0x09),

	ERRORCODE_10(0x0A),

	ERRORCODE_11(0x0B),
	
	ERRORCODE_12(0x0C),
	
	ERRORCODE_13(0x0D),
	
	ERRORCODE_14(0x0E),
	
	ERRORCODE_15(0x0F),

	/**
	 * 其他错误
	 */
	ERRORCODE_16(0x10),;

	private int code;

	ErrorCode(int code) {
		this.code = code;
	}

	private void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * Codes 0 to 16 index values() directly, which relies on ordinal equalling code. Any other
	 * number returns ERRORCODE_16 after storing that number on it, so getCode then gives, say,
	 * 0x20 rather than 0x10.
	 */
	public static ErrorCode fromCode(int code) {
		ErrorCode[] values = ErrorCode.values();
		if (code >= 0 && code < values.length)
			return values[code];
		ERRORCODE_16.setCode(code);
		return ERRORCODE_16;
	}

	public int getCode() {
		return code;
	}
	
}
