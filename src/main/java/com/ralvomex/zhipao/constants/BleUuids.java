package com.ralvomex.zhipao.constants;

import java.util.UUID;

/**
 * GATT UUIDs of the machine's data service: the app writes its packets to the write characteristic
 * and receives the machine's packets as notifications of the notify characteristic.
 * No values for them exist in the sources, so these are fixed 128-bit UUIDs chosen for this
 * project (one random base, the first field counted up); a machine has to offer exactly these.
 */
public class BleUuids {

	public static final UUID SERVICE_UUID = UUID.fromString("734b4405-24eb-4cc1-a14f-3a81eefac376");

	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("734b4406-24eb-4cc1-a14f-3a81eefac376");

	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("734b4407-24eb-4cc1-a14f-3a81eefac376");
}
