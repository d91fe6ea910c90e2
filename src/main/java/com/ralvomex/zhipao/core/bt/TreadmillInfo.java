package com.ralvomex.zhipao.core.bt;

import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.command.UnitSystem;

/**
 * What the connected machine reported in the handshake: its type and the unit system it works in.
 * Both stay null until a machine has answered.
 */
public class TreadmillInfo {

	private MachineType machineType;
	private UnitSystem unitSystem;

	public void setMachineType(MachineType machineType) {
		this.machineType = machineType;
	}

	public MachineType getMachineType() {
		return machineType;
	}

	public void setUnitSystem(UnitSystem unitSystem) {
		this.unitSystem = unitSystem;
	}

	/**
	 * The unit system the machine's commands use, i.e. the one set by setUnitSystem.
	 */
	public UnitSystem getCommandUnitSystem() {
		return unitSystem;
	}
}
