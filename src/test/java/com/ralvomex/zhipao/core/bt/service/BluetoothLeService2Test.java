/*
 * Exercises BluetoothLeService2 end to end. setUp makes a FakeTreadmill on the application, binds
 * BleService, and registers two receivers: one records link events in link and the other records
 * sport state changes in states. It then starts the service through TestHost.serve. Each test
 * first calls connect, then drives the machine with packets enqueued on the service or with
 * FakeTreadmill's hooks. waitFor polls until SportManager reaches the expected state. tearDown
 * destroys the service first and only then unregisters the receivers and idles the looper.
 */
package com.ralvomex.zhipao.core.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.BluetoothStateReceiver;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.ErrorCode;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.command.UnitSystem;
import com.ralvomex.zhipao.sdk.ble.BleService;
import com.ralvomex.zhipao.testing.FakeTreadmill;
import com.ralvomex.zhipao.testing.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * BluetoothLeService2 driven as the screens drive it, through the app's MyApplication and
 * BleService, against a stand-in machine under Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeService2Test {

	private MyApplication app;
	private FakeTreadmill machine;
	private BleService ble;
	private ServiceController<BluetoothLeService2> controller;
	private BluetoothLeService2 service;
	private BluetoothStateReceiver linkReceiver;
	private SportDataReceiver sportReceiver;
	private final List<String> link = new ArrayList<String>();
	private final List<String> states = new ArrayList<String>();
	/**
	 * -1 means no change into state 1 has been seen yet.
	 */
	private int prepareTime = -1;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		machine = new FakeTreadmill(app);
		machine.timeScale = 60;
		ble = TestHost.bindBleService(app);
		linkReceiver = new BluetoothStateReceiver(new BluetoothConnectionService() {
			public void onConnecting() { link.add("connecting"); }
			public void onConnected() { link.add("connected"); }
			public void onServicesDiscovered() { link.add("ready"); }
			public void onDisconnected() { link.add("disconnected"); }
		});
		linkReceiver.register(app);
		sportReceiver = new SportDataReceiver(new SportDataReceiver.SportDataListener() {
			public void onFanStateChanged(int state) {}
			public void onSportDataChanged(SportData data) {}
			public void onStateChanged(int oldState, int newState) {
				states.add(oldState + ">" + newState);
				// The prepare time is read inside the callback, on the change into state 1, so
				// that it can be compared later with machine.prepareSeconds.
				if (newState == 1) {
					prepareTime = SportManager.getInstance().getPrepareTime();
				}
			}
		});
		sportReceiver.register(app);
		controller = TestHost.serve(app, BluetoothLeService2.class);
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		sportReceiver.unregister(app);
		linkReceiver.unregister(app);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectsStartsRunsAndStops() {
		connect();
		// The exact list also shows that no disconnect or repeated event happened while
		// connecting.
		assertEquals(Arrays.asList("connecting", "connected", "ready"), link);
		assertEquals(MachineType.TREADMILLI, app.getBtConfig().getMachineType());
		assertEquals(UnitSystem.METRIC, app.getBtConfig().getCommandUnitSystem());
		SportManager sm = SportManager.getInstance();
		// the limits the machine reported: speed 0.8 to 12.0 km/h, incline 0 to 12
		assertEquals(120, sm.getMaxSpeed());
		assertEquals(8, sm.getMinSpeed());
		assertEquals(12, sm.getMaxIncline());
		assertEquals(0, sm.getMinIncline());

		// the home screen's Start
		service.setForceSend(true);
		service.enqueueOrder(packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_START));
		waitFor(() -> sm.getState() == 2);
		// containsAll allows other changes to be recorded as well. The full list is the failure
		// message, so a failed run shows every change seen.
		assertTrue(states.toString(), states.containsAll(Arrays.asList("0>1", "1>2")));
		// the countdown the machine reported on entering prepare, which SportManager keeps with setPrepareTime
		assertEquals(machine.prepareSeconds, prepareTime);

		// the run screen's speed 6.0 km/h, incline 3
		service.enqueueOrder(packet(CommandType.GET_STATE, TypeCode.TYPE_STATE_RUNNING, 60, 3));
		SportData data = sm.getSportData();
		// 60 is 6.0 km/h in tenths. A positive distance shows that running reports are arriving.
		waitFor(() -> data.getSpeed() == 60 && data.getIncline() == 3 && data.getDistance() > 0);
		double distance = data.getDistance();
		long time = data.getTime();
		// The values are snapshotted first, then the test waits for distance and time to grow past
		// them, which proves reports keep coming while running.
		waitFor(() -> data.getDistance() > distance && data.getTime() > time && data.getCalories() > 0);

		// the run screen's stop
		service.enqueueOrder(packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_STOP));
		waitFor(() -> sm.getState() == 0);
		// The stop must pass through 4 before SportManager settles back at 0.
		assertTrue(states.toString(), states.contains("2>4"));
	}

	@Test
	public void errorReportPutsSportManagerInError() {
		connect();
		machine.fault(3);
		// After a fault report the state moves to 7, and the code passed to fault comes back as
		// ERRORCODE_03.
		waitFor(() -> SportManager.getInstance().getState() == 7);
		assertEquals(ErrorCode.ERRORCODE_03, SportManager.getInstance().getErrorCode());
	}

	@Test
	public void unsafeReportPutsSportManagerInUnsafe() {
		connect();
		machine.pullSafetyKey();
		waitFor(() -> SportManager.getInstance().getState() == 6);
	}

	@Test
	public void linkLostWhileRunningIsReconnected() {
		connect();
		service.enqueueOrder(packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_START));
		waitFor(() -> SportManager.getInstance().getState() == 2);
		machine.dropLink();
		// connecting again, then connected and the handshake done again; the run is not ended
		waitFor(() -> machine.connectCount == 2 && link.lastIndexOf("connecting") > 0
				&& link.lastIndexOf("ready") > link.lastIndexOf("connecting"));
		// The link drop never reaches the receiver as a disconnect, and the run stays in state 2.
		assertFalse(link.contains("disconnected"));
		assertEquals(2, service.getConnectionState());
		assertEquals(2, SportManager.getInstance().getState());
	}

	/** As the device list does: scan, take the machine found, connect to it. */
	private void connect() {
		final List<String> found = new ArrayList<String>();
		// Collects the address from the DEVICE extra of every device-found broadcast during the
		// scan.
		BroadcastReceiver scan = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				found.add(((BluetoothDevice) intent.getParcelableExtra("DEVICE")).getAddress());
			}
		};
		app.registerReceiver(scan, new IntentFilter("com.ralvomex.zhipao.ble.device_found1"));
		assertTrue(ble.startScan());
		waitFor(() -> !found.isEmpty());
		ble.stopScan();
		// The receiver is local to this call, so it is removed before connecting.
		app.unregisterReceiver(scan);
		// Exactly one machine must be found, and found only once.
		assertEquals(Arrays.asList(FakeTreadmill.ADDRESS), found);
		assertTrue(service.connect(found.get(0)));
		// The wait until SportManager reads state 0, followed by the check of connection state 2,
		// confirms the link came up before the test goes on.
		waitFor(() -> SportManager.getInstance().getState() == 0);
		assertEquals(2, service.getConnectionState());
	}

	/** A master packet that waits for its answer and is written 3 times, as the screens send them. */
	private static TxPacket packet(CommandType command, TypeCode type, int... data) {
		TxPacket packet = new TxPacket();
		packet.setCommand(command);
		packet.setType(type.getValue());
		packet.setRole(DeviceRole.MASTER);
		packet.setWaitingForResponse(true);
		packet.setMaxWriteCount(3);
		// Each value becomes one data byte, in the order given, ahead of the role when encoded.
		for (int d : data) {
			packet.addData(d);
		}
		return packet;
	}

}
