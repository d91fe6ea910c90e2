/*
 * Does for tests what the system does for the app's services. bindBleService hands a fresh
 * BleService's binder to connections that are already bound, so it has to run after the
 * application has bound them. serve registers a binder for binds still to come, so it has to run
 * before the code under test calls bindService. waitFor keeps the main looper draining while the
 * app's background threads work, and fails once its deadline has passed.
 */
package com.ralvomex.zhipao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralvomex.zhipao.sdk.ble.BleService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the Android host does for the app's services, which Robolectric leaves to the test: it
 * creates a service and hands its binder to whoever binds it, on a device with BLE.
 */
public final class TestHost {

	private TestHost() {
	}

	/**
	 * The device has BLE; the app's BleService is created and its binder goes to the connection
	 * MyApplication.onCreate bound (Robolectric had none to give then).
	 */
	public static BleService bindBleService(Application app) {
		// Set before the service is created, so the service sees a device with BLE from the start.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BleService ble = Robolectric.buildService(BleService.class).create().get();
		Intent intent = new Intent(app, BleService.class);
		// Every connection bound so far gets the binder, whatever service it asked for, and onBind
		// runs once for each connection.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(intent.getComponent(), ble.onBind(intent));
		}
		return ble;
	}

	/** Creates the service; later bindService calls for it get its binder. */
	public static <T extends Service> ServiceController<T> serve(Application app, Class<T> type) {
		ServiceController<T> controller = Robolectric.buildService(type).create();
		Intent intent = new Intent(app, type);
		// Only later bindService calls with an intent for this component get the binder; a call
		// made before this point gets nothing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				controller.get().onBind(intent));
		return controller;
	}

	/** Lets the app's threads and the main looper run until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline: the wait fails once more than 10 000 ms have passed, and this is
		// checked only between polls.
		long end = System.currentTimeMillis() + 10000;
		// A condition that is already true returns at once, without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the tasks posted to the main looper, such as results that other threads hand
			// over, before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The 10 ms pause gives the app's own threads time to progress; an interrupt ends
				// the wait as a test failure.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
