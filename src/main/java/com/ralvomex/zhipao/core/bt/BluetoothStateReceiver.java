package com.ralvomex.zhipao.core.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvomex.zhipao.core.bt.service.BluetoothConnectionService;

/**
 * Turns the adapter's state broadcasts and BluetoothLeService2's link state (local broadcast
 * ACTION_CONNECTION_STATE: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting, 4 ready)
 * into calls of a {@link BluetoothConnectionService}.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

	public static final String ACTION_CONNECTION_STATE = "com.ralvomex.zhipao.ACTION_CONNECTION_STATE";
	public static final String EXTRA_STATE = "com.ralvomex.zhipao.EXTRA_STATE";

	private final BluetoothConnectionService callback;
	private int connectionState = 0;

	public BluetoothStateReceiver(BluetoothConnectionService callback) {
		this.callback = callback;
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_CONNECTION_STATE));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			onAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
		} else if (ACTION_CONNECTION_STATE.equals(intent.getAction())) {
			int state = intent.getIntExtra(EXTRA_STATE, 0);
			int previous = connectionState;
			connectionState = state;
			onConnectionState(previous, state);
		}
	}

	private void onAdapterState(int state) {
		callback.onBtStateChanged();
		callback.onBleStateChanged();
		if (state == BluetoothAdapter.STATE_ON) {
			callback.onBluetoothOn();
		} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
			callback.onBluetoothTurningOn();
		} else if (state == BluetoothAdapter.STATE_OFF) {
			callback.onBluetoothOff();
			callback.onBleDisabled();
			callback.onBleUnavailable();
		}
	}

	private void onConnectionState(int previous, int state) {
		if (state == 1) {
			callback.onConnecting();
			callback.onBleConnecting();
			callback.onDeviceConnecting();
		} else if (state == 2) {
			callback.onConnected();
			callback.onBleConnected();
			callback.onDeviceConnected();
		} else if (state == 4) {
			callback.onServicesDiscovered();
			callback.onBleServicesDiscovered();
			callback.onBleServiceReady();
		} else if (state == 3) {
			callback.onDisconnecting();
		} else if (state == 0) {
			// A link that never came up (still connecting) has failed rather than dropped.
			if (previous == 1) {
				callback.onConnectFailed();
				callback.onBleConnectFailed();
			} else {
				callback.onDisconnected();
				callback.onBleDisconnected();
				callback.onDeviceDisconnected();
			}
		}
	}
}
