/*
 * Callback contract for BLE events on a device address: connection, and characteristic reads,
 * writes and change notifications, each returning a boolean.
 */
package com.ralvomex.zhipao.sdk.ble;

public interface BleCallback {
	public boolean onConnected(String address);

	public boolean onCharacteristicRead(String address, BleCharacteristic charac);

	public boolean onCharacteristicWrite(String address, BleCharacteristic charac);

	public boolean onCharacteristicChanged(String address, BleCharacteristic charac);
}
