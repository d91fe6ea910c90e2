/*
 * Eleven workout-status constants with codes 0x00 through 0x0A in declaration order, so each
 * constant's ordinal equals its code; toString returns the constant name prefixed with
 * CommandCode.
 */
package com.ralvomex.zhipao.core.command;

public enum WorkoutStatus {
	NORMAL_STATUS(0x00),
	NOTSAFE_STATUS(0x01),
	TIME_STATUS(0x02),
	DISTANCE_STATUS(0x03),
	CAL_STATUS(0x04),
	PROGRAM_STATUS(0x05),
	FIVE_SECOND_STATUS(0x06),
	END_STATUS(0x07),
	SLEEP_STATUS(0x08),
	ERROR_STATUS(0x09),
	TEST_FAT_STATUS(0x0A);
	
	private WorkoutStatus(long code) {
	}
	
	@Override
	public String toString() {
		// Every constant has its own case, so the default branch runs only if a constant is added
		// without a matching case.
		switch (this) {
		case NORMAL_STATUS:
			return "CommandCode.NORMAL_STATUS";
		case NOTSAFE_STATUS:
			return "CommandCode.NOTSAFE_STATUS";
		case TIME_STATUS:
			return "CommandCode.TIME_STATUS";
		case DISTANCE_STATUS:
			return "CommandCode.DISTANCE_STATUS";
		case CAL_STATUS:
			return "CommandCode.CAL_STATUS";
		case PROGRAM_STATUS:
			return "CommandCode.PROGRAM_STATUS";
		case FIVE_SECOND_STATUS:
			return "CommandCode.FIVE_SECOND_STATUS";
		case END_STATUS:
			return "CommandCode.END_STATUS";
		case SLEEP_STATUS:
			return "CommandCode.SLEEP_STATUS";
		case ERROR_STATUS:
			return "CommandCode.ERROR_STATUS";
		case TEST_FAT_STATUS:
			return "CommandCode.TEST_FAT_STATUS";
		default:return "Unknow Command Type";
		}
	}
}
