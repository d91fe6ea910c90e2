/*
 * Type byte values in three groups, INFO, STATE and CONTROL; the STATE numbers match those
 * SportManager switches on.
 */
package com.ralvomex.zhipao.core.bt.model;

/**
 * 类型码
 * 
 */
public enum TypeCode {

	TYPE_INFO_DEVICE(0x00),
	TYPE_INFO_FACTORY_DATE(0x01),
	TYPE_INFO_MAX_MIN(0x02),
	TYPE_INFO_USER(0x03),

	/**
	 * 待机状态
	 */
	TYPE_STATE_IDLE(0x00),
	
	/**
	 * 准备状态
	 */
	TYPE_STATE_PREPARE(0x01),
	
	/**
	 * 启动状态
	 */
	TYPE_STATE_RUNNING(0x02),
	
	/**
	 * 暂停状态
	 */
	TYPE_STATE_PAUSE(0x03),
	
	/**
	 * 停止中
	 */
	TYPE_STATE_STOPING(0x04),
	
	/**
	 * 完全停止
	 */
	TYPE_STATE_STOPED(0x05),
	
	/**
	 * 不安全
	 */
	TYPE_STATE_UNSAFE(0x06),
	
	/**
	 * 错误
	 */
	TYPE_STATE_ERROR(0x07),
	
	/**
	 * 不可用
	 */
	TYPE_STATE_DISABLE(0x08),
	
	
	
	/**
	 * Numbers repeat across groups (0x01 is also TYPE_INFO_FACTORY_DATE and TYPE_STATE_PREPARE),
	 * so a value alone does not pick one constant.
	 */
	TYPE_CONTROL_START(0x01),
	
	TYPE_CONTROL_STOP(0x04),
	
	;
	
	int value;
	TypeCode(int code ) {
		this.value = code;
	}
	
	public int getValue() {
		return value;
	}
}
