/*
 * Sets up DevicesActivity4 with a FakeTreadmill registered on the application. It checks that the
 * scan lists exactly one entry naming Treadmill, then taps it. The test then polls until the
 * activity finishes itself, idling the main looper between short sleeps. The wait has a ten-second
 * limit, and a timeout fails with the last status text shown.
 */
package com.ralvomex.zhipao.core.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.testing.AppHost;
import com.ralvomex.zhipao.testing.FakeTreadmill;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The machine list: scan, list, connect, handshake, against the stand-in machine. */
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

	@Test
	public void scannedMachineIsListedATapConnectsAndTheHandshakeClosesTheList() throws Exception {
		Application app = AppHost.phone();
		new FakeTreadmill(app);

		ActivityController<DevicesActivity4> controller = Robolectric.buildActivity(DevicesActivity4.class).setup();
		DevicesActivity4 activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.device_list);
		TextView state = (TextView) activity.findViewById(R.id.device_state);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Treadmill"));

		shadowOf(list).performItemClick(0);
		// The tap alone hands the machine's address to the activity's BLE service.
		assertEquals(FakeTreadmill.ADDRESS, activity.getBleService().getDeviceAddress());
		// While connecting, the status text is the devices_connecting string formatted with the
		// device name.
		assertEquals(activity.getString(R.string.devices_connecting, "Treadmill"), state.getText().toString());

		// the link comes up (2) and the machine answers the handshake (4, broadcast only); the service's
		// sender runs on its own thread
		long end = System.currentTimeMillis() + 10000;
		// isFinishing turning true is the sign that the handshake finished and the screen closed
		// itself.
		while (!activity.isFinishing()) {
			if (System.currentTimeMillis() > end) {
				fail("no handshake: " + state.getText());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Connection state 2 is still reported at this point, after finishing but before the
		// activity is destroyed.
		assertEquals(2, activity.getBleService().getConnectionState());
		// closing the screen unbinds the link service, which then disconnects and stops its sender
		controller.pause().stop().destroy();
		// The idle after destroy runs the unbinding work that destroy queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
