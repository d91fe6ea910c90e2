/*
 * Contract for a BLE client: bonding, connecting, service lookup, enabling notifications, writing
 * string payloads to characteristics, and teardown. Most calls take the device address;
 * disconnect, close, release, reset and isConnected do not.
 */
package com.ralvomex.zhipao.sdk.ble;

import java.util.ArrayList;
import java.util.UUID;

public interface BleClient {

	public boolean bond(String address);

	public boolean connect(String address);

	public ArrayList<BleGattService> getServices(String address);

	public boolean enableNotification(String address, BleCharacteristic characteristic);

	public boolean writeCharacteristic(String address, BleCharacteristic characteristic, String payload);

	public void disconnect();

	public void close();

	public BleGattService getService(String address, UUID uuid);

	public void disconnectDevice(String address);

	public void release();

	public void reset();

	public boolean isConnected();

}
