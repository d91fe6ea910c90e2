package com.ralvomex.zhipao.core.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.testing.AppHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The machine list: scan, list, connect, and the link state that follows. */
@RunWith(RobolectricTestRunner.class)
public class DevicesActivity4Test {

	@BeforeClass
	public static void startStandIns() throws Exception {
		AppHost.startStandIns();
	}

	@AfterClass
	public static void stopStandIns() {
		AppHost.stopStandIns();
	}

	private static void linkState(Application app, int state) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.ralvomex.zhipao.ACTION_CONNECTION_STATE")
				.putExtra("com.ralvomex.zhipao.EXTRA_STATE", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedMachineIsListedATapConnectsAndTheHandshakeClosesTheList() {
		Application app = AppHost.phone();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice machine = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(machine).setName("Treadmill");
		// the machine advertises; the scan started by the screen hears it twice
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(machine, null, -50, 1));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(machine, null, -48, 2));

		DevicesActivity4 activity = Robolectric.buildActivity(DevicesActivity4.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.device_list);
		TextView state = (TextView) activity.findViewById(R.id.device_state);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Treadmill"));

		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:11:22:33:44:55", activity.getBleService().getDeviceAddress());
		assertEquals(1, activity.getBleService().getConnectionState());
		assertEquals(activity.getString(R.string.devices_connecting, "Treadmill"), state.getText().toString());

		// the link drops before the handshake: the failure shows and the list stays
		linkState(app, 0);
		assertEquals(activity.getString(R.string.devices_connect_failed), state.getText().toString());
		assertFalse(activity.isFinishing());

		// a second tap; the machine connects and answers the handshake
		shadowOf(list).performItemClick(0);
		linkState(app, 2);
		assertEquals(activity.getString(R.string.devices_connected), state.getText().toString());
		linkState(app, 4);
		assertTrue(activity.isFinishing());
	}
}
