/*
 * Simulates the machine over BLE for app tests. The constructor registers a device whose GATT
 * connections are intercepted. onGattClient wraps the app's callback, so each write lands in
 * onWrite on the main looper. onWrite parses the packet, moves the simulated clock with advance,
 * changes state and answers through report and reply. The state runs 0 idle, 1 preparing, 2
 * running, 4 stopping and 5 stopped; 6 follows pullSafetyKey and 7 follows fault.
 */
package com.ralvomex.zhipao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvomex.zhipao.constants.BleUuids;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A plain stand-in for the machine (a treadmill): a BLE peripheral under Robolectric's Bluetooth,
 * below the app's own GATT layer (BleService). It switches the shadow adapter on, advertises
 * (a scan result of ShadowBluetoothLeScanner) and, when the app opens a GATT client to it
 * (ShadowBluetoothDevice's connection interceptor), offers the BleUuids service with its write
 * and notify characteristics, brings the link up, takes the bytes the app writes (the client's
 * onCharacteristicWrite, seen through a callback put in front of the app's) and answers by
 * notifications on NOTIFY once the app has enabled them in its CCC descriptor.
 * It answers the app's packets (FB DLC CMD TYPE ROLE DATA CHK FC) with the machine's
 * (FD DLC CMD TYPE DATA CHK FE): info and limits (A0), state reports (A1) with a prepare countdown
 * after a start and running data that advances with the speed, speed/incline commands (A1/02 from
 * the master), start and stop (A2). Its clock runs timeScale times real time. All of the machine
 * runs on the main looper.
 */
public class FakeTreadmill {

	public static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * The descriptor that onGattClient clears on every link; reply notifies only while it holds
	 * ENABLE_NOTIFICATION_VALUE.
	 */
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Calories added per kilometre run: a 0.1 km stretch adds 6.5.
	 */
	private static final double KCAL_PER_KM = 65;
	/**
	 * How long the stopping phase lasts on the machine's clock.
	 */
	private static final long STOP_MS = 2000;

	/**
	 * Sent when the app asks for limits (A0 type 2) and used to clamp speed and incline commands.
	 */
	public int machineType = 1, maxSpeed = 120, minSpeed = 8, maxIncline = 12, minIncline = 0;
	public boolean imperial = false;
	public int prepareSeconds = 3;
	public int timeScale = 1;
	/**
	 * Counts the GATT clients the app has opened to this machine.
	 */
	public int connectCount = 0;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
			BleUuids.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_READ);
	private final BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC,
			BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
	private BluetoothGatt gatt;
	private BluetoothGattCallback client;
	/**
	 * Set on each connection state change; onWrite ignores writes and reply sends nothing while it
	 * is false.
	 */
	private volatile boolean connected;

	private int state = 0, errorCode, speed, incline, targetSpeed, targetIncline;
	/**
	 * now is the machine's own clock, moved only by advance. lastReal is the wall time of the last
	 * advance, 0 before the first.
	 */
	private long now, lastReal, phaseEnd, runMillis;
	private double distanceKm, calories;

	public FakeTreadmill(Context context) {
		stopEarlierSenders();
		service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify.addDescriptor(ccc);
		service.addCharacteristic(notify);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Treadmill");
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// Every GATT connection to ADDRESS goes through onGattClient.
		shadowOf(device).setGattConnectionInterceptor(this::onGattClient);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
	}

	/** The link drops (the machine went out of reach). */
	public void dropLink() {
		// gatt is set only by onGattClient, so this needs the app to have connected first.
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}

	/** The safety key comes off: the belt stops and the machine reports UNSAFE. */
	public void pullSafetyKey() {
		// Brings the clock up to date first, so the next advance measures from this moment.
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

	/** The app opened a GATT client to this machine; the link comes up a moment later. */
	private void onGattClient(final BluetoothGatt newGatt) {
		connectCount++;
		gatt = newGatt;
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		ccc.setValue(null); // notifications are off on each new link
		client = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				// connected follows the link before the app hears of the change.
				connected = newState == BluetoothProfile.STATE_CONNECTED;
				client.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				client.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				client.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				// Copied before posting, so a later write to the same characteristic cannot change
				// the queued bytes. onWrite then runs on a later main-looper turn, after the app's
				// own callback has returned.
				final byte[] value = c.getValue().clone();
				main.post(() -> onWrite(value));
				client.onCharacteristicWrite(g, c, status);
			}
		});
		// Posted, so the connection comes up on a later looper turn rather than inside the app's
		// connect call.
		main.post(() -> shadow.notifyConnection(ADDRESS));
	}

	private void onWrite(byte[] v) {
		// Packets shorter than the 7 framing bytes or without the FB start byte are ignored. For
		// example, a packet with one data byte is 8 bytes long and its data[0] is v[5].
		if (!connected || v.length < 7 || (v[0] & 0xFF) != 0xFB) return;
		int cmd = v[2] & 0xFF, type = v[3] & 0xFF;
		// The role byte: only a master's speed and incline command is taken.
		boolean master = v[4] == 1;
		int[] data = new int[v.length - 7];
		for (int i = 0; i < data.length; i++) data[i] = v[5 + i] & 0xFF;
		// The clock moves before the command, so a start or stop is timed from this moment.
		advance();
		// Info requests are answered directly, without a state report.
		if (cmd == 0xA0) {
			if (type == 0) reply(0xA0, 0, 0, machineType);
			else if (type == 1) reply(0xA0, 1, 24, 1, 15); // factory date
			else if (type == 2) reply(0xA0, 2, maxSpeed, minSpeed, maxIncline, minIncline, 0, 0, imperial ? 1 : 0, 0, 0, 0, 0, 0);
			else reply(0xA0, type);
			return;
		}
		// Start is taken only when idle or just stopped, and it begins the prepare countdown.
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
		// Every command other than an info request gets a state report, even one that was not
		// taken.
		report();
	}

	/** Moves the machine's clock on with real time and runs the belt meanwhile. */
	private void advance() {
		long real = System.currentTimeMillis();
		// Scaled by timeScale, and 0 on the first call since lastReal starts at 0. With timeScale
		// 10, 500 real ms move the clock 5000 ms.
		long dt = lastReal == 0 ? 0 : (real - lastReal) * timeScale;
		lastReal = real;
		now += dt;
		// When the countdown ends, the belt starts at the minimum speed and incline.
		if (state == 1 && now >= phaseEnd) {
			state = 2;
			speed = targetSpeed = minSpeed;
			incline = targetIncline = minIncline;
		} else if (state == 2 || state == 4) {
			// Uses the speed from before this step's change, read as tenths of km/h: 60 for one
			// minute gives 6.0 × 60000 / 3600000 = 0.1 km.
			double km = speed / 10.0 * dt / 3600000.0;
			distanceKm += km;
			calories += km * KCAL_PER_KM;
			runMillis += dt;
			if (state == 2) {
				// A running belt reaches its target at once.
				speed = targetSpeed;
				incline = targetIncline;
			} else if (now >= phaseEnd) {
				// After the stop phase the belt is still; report sends state 5 once and then
				// returns to idle.
				state = 5;
				speed = 0;
			}
		}
	}

	private void report() {
		if (state == 1) {
			reply(0xA1, 1, (int) ((phaseEnd - now + 999) / 1000)); // seconds left
		} else if (state == 2 || state == 4) {
			// Minutes go out as a high and a low byte, then the seconds within the minute.
			// Distance is sent in hundredths of a km and calories in tenths, each as two bytes, so
			// 0.1 km goes out as 0, 10.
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

	/** Notifies the frame on NOTIFY, as far as the app has switched notifications on. */
	private void reply(int cmd, int type, int... data) {
		byte[] frame = new byte[data.length + 6];
		// The checksum adds DLC, CMD, TYPE and all data and keeps the low byte. For example,
		// reply(0xA0, 0, 0, 1) sends FD 06 A0 00 00 01 A7 FE.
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
		// Frames built before notifications are enabled, or while the link is down, are dropped,
		// not queued.
		if (connected && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue())) {
			notify.setValue(frame);
			// Delivered straight to the app's callback, not through the wrapper.
			client.onCharacteristicChanged(gatt, notify, frame);
		}
	}

	/**
	 * A new test is a new phone: the packet senders of BluetoothLeService2 instances that earlier
	 * tests left bound stop, or they would go on driving the shared SportManager.
	 */
	private static void stopEarlierSenders() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched by the end of the class name, so every live thread of that nested class is
			// stopped.
			if (thread.getClass().getName().endsWith("BluetoothLeService2$OrderSendThread")) {
				try {
					java.lang.reflect.Field stop = thread.getClass().getDeclaredField("stopRequested");
					stop.setAccessible(true);
					// The flag is set by reflection before the interrupt; a missing field fails
					// the test as an AssertionError.
					stop.setBoolean(thread, true);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				thread.interrupt();
			}
		}
	}
}
