/*
 * Two voice constants with codes 0x40 and 0x00; toString returns the constant name prefixed with
 * CommandCode.
 */
package com.ralvomex.zhipao.core.command;

public enum VoiceSetting {
	VOICE(0x40),NOTVOICE(0x00);
	VoiceSetting(long code) {
	}

	@Override
	public String toString() {
		switch (this) {
		case VOICE:
			return "CommandCode.VOICE";
		case NOTVOICE:
			return "CommandCode.NOTVOICE";
		default:return "Unknow Command Type";
		}
	}
}
