/*
 * Maps the numeric codes 0x01 to 0x03 to the three enum constants and back.
 */
package com.ralvomex.zhipao.core.command;

public enum MachineType {
	TREADMILLI(0x01),EXERCISEBIKE(0x02),ELLMACHINE(0x03);
	
	private long typeCode;

	private MachineType(long typeCode) {
		
		this.typeCode = typeCode;
	}

	@Override
	public String toString() {
		switch (this) {
		case TREADMILLI:
			return "TREADMILLI";
		case EXERCISEBIKE:
			return "EXERCISEBIKE";
		case ELLMACHINE:
			return "ELLMACHINE";
		default:return "Unknow Type";
		}
	}

	/**
	 * Compares the argument with each constant's stored code in turn, so 0x02 yields EXERCISEBIKE
	 * and 0x04 yields null, which callers must handle.
	 */
	public static MachineType fromCode(long typeCode) {
		if (typeCode == TREADMILLI.typeCode) {
			return TREADMILLI;
		}else if(typeCode == EXERCISEBIKE.typeCode){
			return EXERCISEBIKE;
		}else if(typeCode == ELLMACHINE.typeCode){
			return ELLMACHINE;
		}
		return null;
	}

	public boolean isUnknown() {

		return toString().equals("Unknow Type");
	}
}
