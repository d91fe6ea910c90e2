package com.ralvomex.zhipao.core.bt;

import android.bluetooth.BluetoothAdapter;

/**
 * Answers whether the phone's Bluetooth adapter is switched on.
 */
public class BluetoothStateManager {

	private static BluetoothStateManager instance;

	public static synchronized BluetoothStateManager getInstance() {
		if (instance == null) {
			instance = new BluetoothStateManager();
		}
		return instance;
	}

	/**
	 * False when the phone has no Bluetooth adapter.
	 */
	public boolean isEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
