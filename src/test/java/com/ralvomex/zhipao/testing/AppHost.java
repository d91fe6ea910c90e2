/*
 * Sets up the Android host for app tests. startStandIns, from @BeforeClass, asks Robolectric to
 * bind real services and starts a BackendServer, whose address the app reads from the
 * zhipao.server property. phone, called per test, resets the app's static singletons and gives the
 * phone Bluetooth LE with its permissions. stopStandIns undoes the first step.
 */
package com.ralvomex.zhipao.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDatabaseHelper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The Android host the app starts on: the manifest's services really created and bound (as
 * Android does; Robolectric does it when robolectric.bindRealServices is set), the backend
 * stand-in running, and a phone with Bluetooth LE switched on.
 */
public final class AppHost {

	/**
	 * Set only by startStandIns, so stopStandIns needs it to have run first.
	 */
	private static BackendServer backend;

	private AppHost() {
	}

	/** From @BeforeClass: it has to run before the application is created. */
	public static void startStandIns() throws IOException {
		System.setProperty("robolectric.bindRealServices", "true");
		backend = BackendServer.start(0);
		// Published only after the server is up, with its actual address; stopStandIns clears it
		// again.
		System.setProperty("zhipao.server", backend.getBaseUrl());
	}

	/** From @AfterClass. */
	public static void stopStandIns() {
		backend.stop();
		System.clearProperty("zhipao.server");
		System.clearProperty("robolectric.bindRealServices");
	}

	/**
	 * A phone with Bluetooth LE, switched on, its permissions granted. The app's process-wide
	 * singletons (ApiClient with its server address, the database helper) start anew, as in a new
	 * process; the application's own bindings are done when this returns.
	 */
	public static Application phone() {
		// Cleared so the next getInstance builds a new client with the current server address.
		ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
		ReflectionHelpers.setStaticField(UserDatabaseHelper.class, "instance", null);
		// The count is zeroed in place, since the field holds an AtomicInteger.
		ReflectionHelpers.<AtomicInteger>getStaticField(UserDatabaseHelper.class, "openCount").set(0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}
}
