/*
 * Runs Bluetooth LE work for bound clients and answers only through global broadcasts. Callers
 * register getIntentFilter to hear results and bind to call the methods. For each address it
 * tracks the GATT client in gatts from connect until forget, membership in connected while the
 * link is up, membership in discovering while a discovery runs, and any pending notification
 * timeout. A link coming up adds the address to connected and starts discovery. A dropped link or
 * a failed connect goes through forget, which clears all of these and closes the client. GATT
 * callbacks arrive on Bluetooth threads and the timeouts on the main thread.
 */
package com.ralvomex.zhipao.sdk.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GATT layer on Android's Bluetooth API: scans for devices, connects, discovers the services
 * right after a connect, enables notifications and writes characteristics, one GATT client per
 * device address. Every outcome goes out as a global broadcast com.ralvomex.zhipao.ble.*1 (see
 * getIntentFilter). The service is its own BleClient.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BleService extends Service implements BleClient {

	private static final String TAG = "BleService";

	// Every action name is this prefix plus a suffix ending in 1. getIntentFilter lists the same
	// strings, so a new action must be added in both places.
	private static final String ACTION_PREFIX = "com.ralvomex.zhipao.ble.";

	/** Client Characteristic Configuration descriptor, written to switch notifications on. */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** How long the descriptor write that enables notifications may take. */
	private static final long NOTIFICATION_TIMEOUT = 10000;

	/** The Bluetooth stack a characteristic comes from. */
	public enum BleVendor {
		ANDROID, BROADCOM, SAMSUNG
	}

	// A local binder, so a client in the same process gets the service object itself from onBind.
	public class BleBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder binder = new BleBinder();

	// Main-looper handler, used only for the notification timeouts.
	private final Handler handler = new Handler(Looper.getMainLooper());

	// Null when the device has no Bluetooth manager or adapter. Every method that uses it checks
	// for that first.
	private BluetoothAdapter adapter;

	/** GATT clients by device address, from connect until the link is down. */
	private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<String, BluetoothGatt>();

	// Addresses whose link reported STATE_CONNECTED and has not gone down since. isConnected, bond
	// and disconnectDevice read it.
	private final Set<String> connected = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	// Addresses with a discovery under way, so bond does not start a second one.
	private final Set<String> discovering = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/** Pending timeouts of notification requests, by device address. */
	private final Map<String, Runnable> notificationTimeouts = new ConcurrentHashMap<String, Runnable>();

	// Receivers must register this filter to hear any outcome. The calls themselves return at most
	// whether the request could start.
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PREFIX + "not_supported1");
		filter.addAction(ACTION_PREFIX + "no_bt_adapter1");
		filter.addAction(ACTION_PREFIX + "device_found1");
		filter.addAction(ACTION_PREFIX + "gatt_connected1");
		filter.addAction(ACTION_PREFIX + "gatt_disconnected1");
		filter.addAction(ACTION_PREFIX + "service_discovered1");
		filter.addAction(ACTION_PREFIX + "characteristic_notification1");
		filter.addAction(ACTION_PREFIX + "characteristic_changed1");
		filter.addAction(ACTION_PREFIX + "characteristic_write1");
		filter.addAction(ACTION_PREFIX + "request_failed1");
		return filter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Missing LE support is announced but does not stop creation, and the adapter lookup still
		// runs.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			broadcast("not_supported1");
		}
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// adapter stays null on devices without Bluetooth, and connect and startScan then
		// broadcast no_bt_adapter1.
		adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			broadcast("no_bt_adapter1");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	public BleClient getBleClient() {
		return this;
	}

	/**
	 * Scans until stopScan; each advertisement heard goes out as device_found1 with the
	 * BluetoothDevice in "DEVICE". Returns false (and sends no_bt_adapter1) while Bluetooth is off.
	 */
	public boolean startScan() {
		// getBluetoothLeScanner returns null while Bluetooth is off, so this one check covers both
		// a missing adapter and a disabled one.
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner == null) {
			broadcast("no_bt_adapter1");
			return false;
		}
		// stopScan must pass this same scanCallback instance to stop the scan.
		scanner.startScan(scanCallback);
		return true;
	}

	public void stopScan() {
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// No filter is applied, so receivers get every device in range and must choose among
			// them.
			Intent intent = new Intent(ACTION_PREFIX + "device_found1");
			intent.putExtra("DEVICE", result.getDevice());
			sendBroadcast(intent);
		}

		@Override
		public void onScanFailed(int errorCode) {
			// A scan failure only goes to the log; no broadcast is sent.
			Log.w(TAG, "scan failed, errorCode=" + errorCode);
		}
	};

	/**
	 * Opens a GATT client to the device; gatt_connected1 follows, then service_discovered1. A
	 * device that is already connected or connecting is left as it is.
	 */
	@Override
	public boolean connect(String address) {
		if (adapter == null || !adapter.isEnabled()) {
			broadcast("no_bt_adapter1");
			return false;
		}
		// Android accepts only the upper-case, colon-separated address form. Anything else fails
		// here without a broadcast.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// An existing client means the device is connected or still connecting, so no second
		// client is opened.
		if (gatts.containsKey(address)) {
			return true;
		}
		// autoConnect false makes one direct connection attempt. Its outcome arrives later in
		// onConnectionStateChange.
		BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		if (gatt == null) {
			requestFailed(BleRequestInfo.RequestType.CONNECT_GATT, BleRequestInfo.FailureReason.START_FAILED);
			return false;
		}
		// Stored so later calls, and forget, can find the client by address.
		gatts.put(address, gatt);
		return true;
	}

	/**
	 * Binds the client to the device's services: discovers them unless that is done or under way
	 * (it starts by itself after each connect). False when the device is not connected.
	 */
	@Override
	public boolean bond(String address) {
		BluetoothGatt gatt = getGatt(address);
		// A client that has not yet reached STATE_CONNECTED counts as not connected.
		if (gatt == null || !connected.contains(address)) {
			return false;
		}
		// A non-empty service list means an earlier discovery succeeded, so true is returned
		// without asking again.
		if (discovering.contains(address) || !gatt.getServices().isEmpty()) {
			return true;
		}
		return discoverServices(gatt);
	}

	private boolean discoverServices(BluetoothGatt gatt) {
		String address = gatt.getDevice().getAddress();
		// Marked first: the callback may come before discoverServices returns.
		discovering.add(address);
		if (gatt.discoverServices()) {
			return true;
		}
		// The start was refused, so the mark is undone and a later bond may try again.
		discovering.remove(address);
		requestFailed(BleRequestInfo.RequestType.DISCOVER_SERVICE, BleRequestInfo.FailureReason.START_FAILED);
		return false;
	}

	/** Null when the device is not connected. */
	@Override
	public ArrayList<BleGattService> getServices(String address) {
		// Each BluetoothGattService is wrapped afresh. While discovery has not finished, the list
		// comes back empty rather than null.
		BluetoothGatt gatt = getGatt(address);
		if (gatt == null) {
			return null;
		}
		ArrayList<BleGattService> services = new ArrayList<BleGattService>();
		for (BluetoothGattService service : gatt.getServices()) {
			services.add(new BleGattService(service));
		}
		return services;
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		BluetoothGatt gatt = getGatt(address);
		// Returns null both for an unknown address and for a service the device does not offer.
		BluetoothGattService service = gatt == null ? null : gatt.getService(uuid);
		return service == null ? null : new BleGattService(service);
	}

	/**
	 * Switches notifications on locally and in the device's CCC descriptor. The result comes as
	 * characteristic_notification1 with the boolean "VALUE"; no answer in time gives
	 * request_failed1 (CHARACTERISTIC_NOTIFICATION, TIMEOUT).
	 */
	@Override
	public boolean enableNotification(final String address, BleCharacteristic characteristic) {
		BluetoothGatt gatt = getGatt(address);
		if (gatt == null) {
			return false;
		}
		BluetoothGattCharacteristic charac = characteristic.getAndroidCharacteristic();
		BluetoothGattDescriptor descriptor = charac.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// If local enabling fails or the characteristic has no CCC descriptor, the result goes out
		// as a false characteristic_notification1, not as request_failed1.
		if (!gatt.setCharacteristicNotification(charac, true) || descriptor == null) {
			notificationResult(false);
			return false;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// Fires after NOTIFICATION_TIMEOUT ms (10 s) unless onDescriptorWrite or forget cancels it
		// first.
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				notificationTimeouts.remove(address);
				requestFailed(BleRequestInfo.RequestType.CHARACTERISTIC_NOTIFICATION,
						BleRequestInfo.FailureReason.TIMEOUT);
			}
		};
		// Scheduled first: the callback may come before writeDescriptor returns.
		notificationTimeouts.put(address, timeout);
		handler.postDelayed(timeout, NOTIFICATION_TIMEOUT);
		// A refused write removes the timeout again and reports false, so each call sends exactly
		// one result.
		if (!gatt.writeDescriptor(descriptor)) {
			cancelNotificationTimeout(address);
			notificationResult(false);
			return false;
		}
		return true;
	}

	/**
	 * Writes the characteristic's current value (set with BleCharacteristic.writeValue) with its
	 * write type; payload only tags the request in the log.
	 */
	@Override
	public boolean writeCharacteristic(String address, BleCharacteristic characteristic, String payload) {
		BluetoothGatt gatt = getGatt(address);
		// The value must already be in the characteristic. This call only starts the write, and
		// characteristic_write1 or request_failed1 follows from the callback.
		if (gatt != null && gatt.writeCharacteristic(characteristic.getAndroidCharacteristic())) {
			return true;
		}
		Log.w(TAG, "write failed: " + payload);
		// An unknown address and a refused start both give START_FAILED.
		requestFailed(BleRequestInfo.RequestType.WRITE_CHARACTERISTIC, BleRequestInfo.FailureReason.START_FAILED);
		return false;
	}

	/**
	 * A connected device is disconnected (gatt_disconnected1 follows); a connect still under way
	 * is dropped at once.
	 */
	@Override
	public void disconnectDevice(String address) {
		BluetoothGatt gatt = getGatt(address);
		if (gatt == null) {
			return;
		}
		// A connected link is taken down here and cleaned up later in the disconnect callback. A
		// pending connect has no link to take down, so its client is closed now and no broadcast
		// is sent.
		if (connected.contains(address)) {
			gatt.disconnect();
		} else {
			forget(address, gatt);
		}
	}

	/** Disconnects every device. */
	@Override
	public void disconnect() {
		// ConcurrentHashMap's key view allows forget to remove entries while this loop runs.
		for (String address : gatts.keySet()) {
			disconnectDevice(address);
		}
	}

	/** Closes every GATT client at once, without waiting for the links to go down. */
	@Override
	public void close() {
		// Clients are closed directly, so their state goes now and no gatt_disconnected1 follows.
		for (Map.Entry<String, BluetoothGatt> entry : gatts.entrySet()) {
			forget(entry.getKey(), entry.getValue());
		}
	}

	/** Back to idle: the scan stops and every device is disconnected. */
	@Override
	public void reset() {
		// Leaves each client to be closed by its disconnect callback, so gatt_disconnected1 still
		// goes out for every connected device.
		stopScan();
		disconnect();
	}

	/** Frees everything: the scan stops and every GATT client is closed. */
	@Override
	public void release() {
		// Closes every client at once instead of waiting for callbacks. onDestroy uses this.
		stopScan();
		close();
	}

	@Override
	public boolean isConnected() {
		// True when any device is connected, not a particular one.
		return !connected.isEmpty();
	}

	private BluetoothGatt getGatt(String address) {
		// A null address maps to no client instead of reaching the map, because ConcurrentHashMap
		// rejects null keys.
		return address == null ? null : gatts.get(address);
	}

	// The single cleanup path for an address. All per-address state is removed before the client
	// is closed, so a later lookup finds nothing.
	private void forget(String address, BluetoothGatt gatt) {
		gatts.remove(address);
		connected.remove(address);
		discovering.remove(address);
		cancelNotificationTimeout(address);
		gatt.close();
	}

	private void cancelNotificationTimeout(String address) {
		// A timeout that has already run has removed itself from the map, so in that case nothing
		// is cancelled here.
		Runnable timeout = notificationTimeouts.remove(address);
		if (timeout != null) {
			handler.removeCallbacks(timeout);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected.add(address);
				broadcast("gatt_connected1");
				// Nobody else asks for the services, so they are discovered right away.
				discoverServices(gatt);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Read before forget clears the set. A drop from a link that never came up means
				// the connect itself failed.
				boolean wasConnected = connected.contains(address);
				forget(address, gatt);
				if (!wasConnected) {
					requestFailed(BleRequestInfo.RequestType.CONNECT_GATT, BleRequestInfo.FailureReason.RESULT_FAILED);
				}
				// Sent in both cases; for a failed connect it comes after the failure broadcast.
				broadcast("gatt_disconnected1");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Cleared whatever the status, so bond may start a discovery again after a failure.
			discovering.remove(gatt.getDevice().getAddress());
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("service_discovered1");
			} else {
				requestFailed(BleRequestInfo.RequestType.DISCOVER_SERVICE, BleRequestInfo.FailureReason.RESULT_FAILED);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only a write to the CCC descriptor counts as a notification answer; other descriptor
			// writes are ignored.
			if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
				// The timeout is cancelled first, so a timely answer is never followed by a
				// TIMEOUT failure.
				cancelNotificationTimeout(gatt.getDevice().getAddress());
				notificationResult(status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("characteristic_write1");
			} else {
				requestFailed(BleRequestInfo.RequestType.WRITE_CHARACTERISTIC, BleRequestInfo.FailureReason.RESULT_FAILED);
			}
		}

		/** Called up to Android 12. */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			characteristicChanged(characteristic.getValue());
		}

		/** Called from Android 13 on, instead of the one above. */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			characteristicChanged(value);
		}
	};

	// The value bytes go out on their own, without the device address or the characteristic UUID.
	private void characteristicChanged(byte[] value) {
		Intent intent = new Intent(ACTION_PREFIX + "characteristic_changed1");
		intent.putExtra("VALUE", value);
		sendBroadcast(intent);
	}

	private void notificationResult(boolean enabled) {
		Intent intent = new Intent(ACTION_PREFIX + "characteristic_notification1");
		intent.putExtra("VALUE", enabled);
		sendBroadcast(intent);
	}

	// The type is sent as a Serializable enum and the reason as its ordinal. Reordering
	// FailureReason therefore changes what receivers decode.
	private void requestFailed(BleRequestInfo.RequestType type, BleRequestInfo.FailureReason reason) {
		Log.w(TAG, "request failed: " + type + ", " + reason);
		Intent intent = new Intent(ACTION_PREFIX + "request_failed1");
		intent.putExtra("REQUEST", type);
		intent.putExtra("REASON", reason.ordinal());
		sendBroadcast(intent);
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(ACTION_PREFIX + action));
	}
}
