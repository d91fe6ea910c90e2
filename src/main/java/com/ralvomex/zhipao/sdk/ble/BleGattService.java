/*
 * Wraps a platform GATT service and returns its characteristics as BleCharacteristic wrappers,
 * building new wrappers on every lookup.
 */
package com.ralvomex.zhipao.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    private BluetoothGattService service;

    public BleGattService(BluetoothGattService service) {
        this.service = service;
        init();
    }

    private void init() {

    }

    /**
     * Returns null when the service has no characteristic with this UUID; otherwise a new wrapper,
     * so two calls give distinct objects around the same characteristic.
     */
    public BleCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic charac = service.getCharacteristic(uuid);
        if (charac != null) {
            return new BleCharacteristic(charac);
        } else {
            return null;
        }
    }

    /**
     * Copies the service's characteristics, in their order, into a new list of wrappers; a service
     * with no characteristics gives an empty list.
     */
    public List<BleCharacteristic> getCharacteristics() {
        List<BleCharacteristic> out = new ArrayList<BleCharacteristic>();
        List<BluetoothGattCharacteristic> list = service.getCharacteristics();
        for (BluetoothGattCharacteristic androidCharac : list) {
            BleCharacteristic charac = new BleCharacteristic(androidCharac);
            out.add(charac);
        }
        return out;
    }

    public UUID getUuid() {
        return service.getUuid();
    }
}
