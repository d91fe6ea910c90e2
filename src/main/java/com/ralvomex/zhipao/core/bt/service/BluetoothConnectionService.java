package com.ralvomex.zhipao.core.bt.service;

/**
 * Callbacks for the Bluetooth adapter and the link to the machine, handed to a
 * {@link com.ralvomex.zhipao.core.bt.BluetoothStateReceiver}. Screens override the ones they need;
 * several events go by more than one name (screens of different versions use different ones), and
 * the receiver calls every name of an event.
 */
public interface BluetoothConnectionService {

    /** The adapter changed its state (any change). */
    default void onBtStateChanged() {
    }

    default void onBleStateChanged() {
    }

    /** The adapter is on. */
    default void onBluetoothOn() {
    }

    /** The adapter is being switched on. */
    default void onBluetoothTurningOn() {
    }

    /** The adapter is off. */
    default void onBluetoothOff() {
    }

    default void onBleDisabled() {
    }

    default void onBleUnavailable() {
    }

    /** Link state 1: connecting to the machine. */
    default void onConnecting() {
    }

    default void onBleConnecting() {
    }

    default void onDeviceConnecting() {
    }

    /** Link state 2: GATT connected. */
    default void onConnected() {
    }

    default void onBleConnected() {
    }

    default void onDeviceConnected() {
    }

    /** Link state 4: services found and the machine's handshake done. */
    default void onServicesDiscovered() {
    }

    default void onBleServicesDiscovered() {
    }

    default void onBleServiceReady() {
    }

    /** Link state 3: disconnecting. */
    default void onDisconnecting() {
    }

    /** Link state 0 after a link was up. */
    default void onDisconnected() {
    }

    default void onBleDisconnected() {
    }

    default void onDeviceDisconnected() {
    }

    /** Link state 0 while still connecting: the connection attempt failed. */
    default void onConnectFailed() {
    }

    default void onBleConnectFailed() {
    }

    default void onErrorCode(int errorCode) {
    }

    default void onBleServiceConnected() {
    }

    default void onBleServiceDisconnected() {
    }

    default void onBleScanStart() {
    }

    default void onBleScanStarted() {
    }

    default void onScanStarted() {
    }

    default void onBleScanStop() {
    }

    default void onBleScanStopped() {
    }

    default void onBleScanFinished() {
    }

    default void onScanFinished() {
    }

    default void onBleDeviceFound() {
    }

    default void onBleDataReceived() {
    }

    default void onBleDataAvailable() {
    }

    default void onDataReceived() {
    }

    default void onBleTimeout() {
    }

    default void onDataTimeout() {
    }

    default void onSportStartFailed() {
    }

    default void onRunStarted() {
    }

    default void onSportPaused() {
    }

    default void onSportResumed() {
    }

    default void onSpeedAdjusted() {
    }

    default void onSportStopped() {
    }

    default void onSportFinished() {
    }

    default void onSessionFinished() {
    }

    default void onRunEnded() {
    }

    default void onStart4() {
    }

    default void onPaused() {
    }

    default void onStopped() {
    }

    default void onReset() {
    }

    default void onClear() {
    }

    default void onError() {
    }
}
