/*
 * Wraps one BLE GATT characteristic and sends UUID lookup, write type and value setting to
 * whichever stack the vendor field selects. The constructor sets only the platform characteristic.
 * The other two vendor fields are only read, through their getters. The vendor field starts as
 * ANDROID.
 */
package com.ralvomex.zhipao.sdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

@SuppressLint("NewApi")
public class BleCharacteristic {

	private BluetoothGattCharacteristic androidCharacteristic; // Android蓝牙特征

	protected BluetoothGattCharacteristic getAndroidCharacteristic() {
		return androidCharacteristic;
	}

	private com.broadcom.bt.gatt.BluetoothGattCharacteristic broadcomCharacteristic; // Broadcom蓝牙特征

	protected com.broadcom.bt.gatt.BluetoothGattCharacteristic getBroadcomCharacteristic() {
		return broadcomCharacteristic;
	}

	private com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic samsungCharacteristic; // Samsung蓝牙特征

	protected com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic getSamsungCharacteristic() {
		return samsungCharacteristic;
	}

	/**
	 * Wraps a platform characteristic; the other vendor fields stay null.
	 */
	public BleCharacteristic(BluetoothGattCharacteristic charac) {
		this.setAndroidCharacteristic(charac);
		init();
	}

	private void init() {

	}

	/**
	 * Selects the stack that every accessor below uses; nothing in this class assigns it after
	 * initialisation.
	 */
	private BleService.BleVendor vendor = BleService.BleVendor.ANDROID;

	/**
	 * Returns the UUID of the selected vendor's characteristic, or null when vendor matches none
	 * of the three cases.
	 */
	public UUID getUuid() {
		if (vendor == BleService.BleVendor.ANDROID) {
			return getAndroidCharacteristic().getUuid();
		} else if (vendor == BleService.BleVendor.BROADCOM) {
			return getBroadcomCharacteristic().getUuid();
		} else if (vendor == BleService.BleVendor.SAMSUNG) {
			return getSamsungCharacteristic().getUuid();
		}

		return null;
	}

	/**
	 * Passes the write type, such as the platform's with-response or without-response constants,
	 * to the selected vendor's characteristic; an unmatched vendor does nothing.
	 */
	public void setWriteType(int writeType) {
		if (vendor == BleService.BleVendor.ANDROID) {
			androidCharacteristic.setWriteType(writeType);
		} else if (vendor == BleService.BleVendor.SAMSUNG) {
			samsungCharacteristic.setWriteType(writeType);
		} else if (vendor == BleService.BleVendor.BROADCOM) {
			broadcomCharacteristic.setWriteType(writeType);
		}
	}

	/**
	 * Stores the value on the local characteristic and reports the stack's result; the result
	 * stays false when no vendor branch matches. Storing the value sends nothing to the device.
	 */
	public boolean writeValue(byte[] value) {
		boolean result = false;
		if (vendor == BleService.BleVendor.ANDROID) {
			result = getAndroidCharacteristic().setValue(value);
		} else if (vendor == BleService.BleVendor.SAMSUNG) {
			result = samsungCharacteristic.setValue(value);
		} else if (vendor == BleService.BleVendor.BROADCOM) {
			result = broadcomCharacteristic.setValue(value);
		}
		return result;
	}

	protected void setAndroidCharacteristic(BluetoothGattCharacteristic androidCharacteristic) {
		this.androidCharacteristic = androidCharacteristic;
	}

}
