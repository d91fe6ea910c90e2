package com.ralvomex.zhipao.constants;

import java.util.UUID;

/**
 * The machine's GATT service: the app writes its packets to the write characteristic and gets the
 * machine's replies as notifications of the notify characteristic.
 */
public class BleUuids {

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
}
