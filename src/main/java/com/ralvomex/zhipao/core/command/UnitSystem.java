/*
 * Two unit-system constants with codes 0x80 and 0x00; toString returns the constant name prefixed
 * with CommandCode.
 */
package com.ralvomex.zhipao.core.command;

public enum UnitSystem {
	ENGLISHUNIT(0x80),METRIC(0x00);
	private UnitSystem(long code) {
	}
	
	@Override
	public String toString() {
		switch (this) {
		case METRIC:
			return "CommandCode.METRIC";
		case ENGLISHUNIT:
			return "CommandCode.ENGLISHUNIT";
		default:return "Unknow Command Type";
		}
	}
}
