package com.ralvomex.zhipao.testing;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralvomex.zhipao.constants.BleUuids;
import com.ralvomex.zhipao.sdk.ble.BleCharacteristic;
import com.ralvomex.zhipao.sdk.ble.BleClient;
import com.ralvomex.zhipao.sdk.ble.BleGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A plain stand-in for the machine (a treadmill), for tests. It is a BleClient, as BleService hands
 * one to the app, and reports its GATT events with BleService's global broadcasts
 * (com.ralvomex.zhipao.ble.*1). It answers the app's packets (FB DLC CMD TYPE ROLE DATA CHK FC) with
 * the machine's (FD DLC CMD TYPE DATA CHK FE): info and limits (A0), state reports (A1) with a
 * prepare countdown after a start and running data that advances with the speed, speed/incline
 * commands (A1/02 from the master), start and stop (A2). Its clock runs timeScale times real time.
 * All of the machine runs on the main looper.
 */
public class FakeTreadmill implements BleClient {

	private static final double KCAL_PER_KM = 65;
	private static final long STOP_MS = 2000;

	public int machineType = 1, maxSpeed = 120, minSpeed = 8, maxIncline = 12, minIncline = 0;
	public boolean imperial = false;
	public int prepareSeconds = 3;
	public int timeScale = 1;
	public int connectCount = 0;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothGattService gatt = new BluetoothGattService(BleUuids.SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
			BleUuids.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	private volatile boolean connected;

	private int state = 0, errorCode, speed, incline, targetSpeed, targetIncline;
	private long now, lastReal, phaseEnd, runMillis;
	private double distanceKm, calories;

	public FakeTreadmill(Context context) {
		this.context = context;
		gatt.addCharacteristic(write);
		gatt.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
	}

	/** The link drops (the machine went out of reach). */
	public void dropLink() {
		connected = false;
		send("gatt_disconnected1", null);
	}

	/** The safety key comes off: the belt stops and the machine reports UNSAFE. */
	public void pullSafetyKey() {
		advance();
		state = 6;
		clearRun();
	}

	/** The machine fails with this error code and reports ERROR. */
	public void fault(int code) {
		advance();
		state = 7;
		errorCode = code;
		clearRun();
	}

	@Override
	public boolean connect(String address) {
		connectCount++;
		main.post(() -> {
			connected = true;
			send("gatt_connected1", null);
			send("service_discovered1", null); // BleService discovers the services by itself
		});
		return true;
	}

	@Override
	public ArrayList<BleGattService> getServices(String address) {
		return new ArrayList<BleGattService>(Arrays.asList(new BleGattService(gatt)));
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		return gatt.getUuid().equals(uuid) ? new BleGattService(gatt) : null;
	}

	@Override
	public boolean enableNotification(String address, BleCharacteristic characteristic) {
		main.post(() -> send("characteristic_notification1", true));
		return true;
	}

	/** The bytes travel on the write characteristic (BleGattService wraps this machine's own). */
	@Override
	public boolean writeCharacteristic(String address, BleCharacteristic characteristic, String payload) {
		final byte[] value = write.getValue().clone();
		main.post(() -> onWrite(value));
		return connected;
	}

	@Override
	public void disconnectDevice(String address) {
		main.post(() -> {
			if (connected) dropLink();
		});
	}

	@Override public boolean bond(String address) { return true; }
	@Override public void disconnect() { disconnectDevice(null); }
	@Override public void close() { disconnectDevice(null); }
	@Override public void release() { }
	@Override public void reset() { }
	@Override public boolean isConnected() { return connected; }

	private void onWrite(byte[] v) {
		if (!connected || v.length < 7 || (v[0] & 0xFF) != 0xFB) return;
		int cmd = v[2] & 0xFF, type = v[3] & 0xFF;
		boolean master = v[4] == 1;
		int[] data = new int[v.length - 7];
		for (int i = 0; i < data.length; i++) data[i] = v[5 + i] & 0xFF;
		advance();
		if (cmd == 0xA0) {
			if (type == 0) reply(0xA0, 0, 0, machineType);
			else if (type == 1) reply(0xA0, 1, 24, 1, 15); // factory date
			else if (type == 2) reply(0xA0, 2, maxSpeed, minSpeed, maxIncline, minIncline, 0, 0, imperial ? 1 : 0, 0, 0, 0, 0, 0);
			else reply(0xA0, type);
			return;
		}
		if (cmd == 0xA2 && type == 1 && (state == 0 || state == 5)) {
			state = 1;
			phaseEnd = now + prepareSeconds * 1000L;
		} else if (cmd == 0xA2 && type == 4 && state >= 1 && state <= 3) {
			state = 4;
			targetSpeed = 0;
			phaseEnd = now + STOP_MS;
		} else if (cmd == 0xA1 && master && type == 2 && data.length >= 2 && state == 2) {
			targetSpeed = Math.max(minSpeed, Math.min(maxSpeed, data[0]));
			targetIncline = Math.max(minIncline, Math.min(maxIncline, data[1]));
		}
		report();
	}

	/** Moves the machine's clock on with real time and runs the belt meanwhile. */
	private void advance() {
		long real = System.currentTimeMillis();
		long dt = lastReal == 0 ? 0 : (real - lastReal) * timeScale;
		lastReal = real;
		now += dt;
		if (state == 1 && now >= phaseEnd) {
			state = 2;
			speed = targetSpeed = minSpeed;
			incline = targetIncline = minIncline;
		} else if (state == 2 || state == 4) {
			double km = speed / 10.0 * dt / 3600000.0;
			distanceKm += km;
			calories += km * KCAL_PER_KM;
			runMillis += dt;
			if (state == 2) {
				speed = targetSpeed;
				incline = targetIncline;
			} else if (now >= phaseEnd) {
				state = 5;
				speed = 0;
			}
		}
	}

	private void report() {
		if (state == 1) {
			reply(0xA1, 1, (int) ((phaseEnd - now + 999) / 1000)); // seconds left
		} else if (state == 2 || state == 4) {
			int minutes = (int) (runMillis / 60000), dist = (int) (distanceKm * 100), kcal = (int) (calories * 10);
			reply(0xA1, state, targetSpeed, speed, targetIncline, incline, minutes >> 8, minutes & 0xFF,
					(int) (runMillis / 1000 % 60), dist >> 8, dist & 0xFF, kcal >> 8, kcal & 0xFF, 0);
		} else if (state == 7) {
			reply(0xA1, 7, errorCode);
		} else {
			reply(0xA1, state);
		}
		if (state == 5) { // stopped is reported once, then the machine is idle
			state = 0;
			clearRun();
		}
	}

	private void clearRun() {
		speed = targetSpeed = incline = targetIncline = 0;
		runMillis = 0;
		distanceKm = calories = 0;
	}

	private void reply(int cmd, int type, int... data) {
		byte[] frame = new byte[data.length + 6];
		int sum = data.length + 4 + cmd + type;
		frame[0] = (byte) 0xFD;
		frame[1] = (byte) (data.length + 4);
		frame[2] = (byte) cmd;
		frame[3] = (byte) type;
		for (int i = 0; i < data.length; i++) {
			frame[4 + i] = (byte) data[i];
			sum += data[i];
		}
		frame[frame.length - 2] = (byte) sum;
		frame[frame.length - 1] = (byte) 0xFE;
		send("characteristic_changed1", frame);
	}

	private void send(String action, Object value) {
		Intent intent = new Intent("com.ralvomex.zhipao.ble." + action);
		if (value instanceof Boolean) intent.putExtra("VALUE", ((Boolean) value).booleanValue());
		if (value instanceof byte[]) intent.putExtra("VALUE", (byte[]) value);
		context.sendBroadcast(intent);
	}
}
