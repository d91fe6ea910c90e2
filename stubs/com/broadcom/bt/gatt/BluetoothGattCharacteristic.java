// Stand-in for the Broadcom BLE SDK's GATT characteristic (com.broadcom.bt.gatt), which cannot be had here.
// Only the members the app calls: a characteristic with its UUID, write type and value.
package com.broadcom.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {

	private final UUID uuid;
	private int writeType;
	private byte[] value;

	public BluetoothGattCharacteristic(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setWriteType(int writeType) {
		this.writeType = writeType;
	}

	public boolean setValue(byte[] value) {
		this.value = value;
		return true;
	}
}
