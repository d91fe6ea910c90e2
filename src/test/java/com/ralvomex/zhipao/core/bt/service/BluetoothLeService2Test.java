package com.ralvomex.zhipao.core.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import com.ralvomex.zhipao.sdk.ble.BleClient;
import com.ralvomex.zhipao.testing.FakeTreadmill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** BluetoothLeService2 against a stand-in machine, driven as the screens drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BluetoothLeService2Test.TestApp.class)
public class BluetoothLeService2Test {

	/** The app, with the stand-in machine as the BLE client that BleService would hand over. */
	public static class TestApp extends MyApplication {
		FakeTreadmill machine;

		@Override
		public BleClient getBleController() {
			return machine;
		}
	}

	private TestApp app;
	private FakeTreadmill machine;
	private ServiceController<BluetoothLeService2> controller;
	private BluetoothLeService2 service;
	private BluetoothStateReceiver linkReceiver;
	private SportDataReceiver sportReceiver;
	private final List<String> link = new ArrayList<String>();
	private final List<String> states = new ArrayList<String>();
	private int prepareTime = -1;

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		machine = new FakeTreadmill(app);
		machine.timeScale = 60;
		app.machine = machine;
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
				if (newState == 1) {
					prepareTime = SportManager.getInstance().getMode();
				}
			}
		});
		sportReceiver.register(app);
		controller = Robolectric.buildService(BluetoothLeService2.class).create();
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
		assertEquals(Arrays.asList("connecting", "connected", "ready"), link);
		assertEquals(MachineType.TREADMILLI, app.getBtConfig().getMachineType());
		assertEquals(UnitSystem.METRIC, app.getBtConfig().getCommandUnitSystem());
		SportManager sm = SportManager.getInstance();
		// the app's field names: max speed in getMaxPulse, min speed in getMaxSpeed, min incline in getSportIndex
		assertEquals(120, sm.getMaxPulse());
		assertEquals(8, sm.getMaxSpeed());
		assertEquals(12, sm.getMaxIncline());
		assertEquals(0, sm.getSportIndex());

		// the home screen's Start
		service.setForceSend(true);
		service.enqueueOrder(packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_START));
		waitFor(() -> sm.getState() == 2);
		assertTrue(states.toString(), states.containsAll(Arrays.asList("0>1", "1>2")));
		// the countdown the machine reported on entering prepare, which SportManager keeps with setMode
		assertEquals(machine.prepareSeconds, prepareTime);

		// the run screen's speed 6.0 km/h, incline 3
		service.enqueueOrder(packet(CommandType.GET_STATE, TypeCode.TYPE_STATE_RUNNING, 60, 3));
		SportData data = sm.getSportData();
		waitFor(() -> data.getSpeed() == 60 && data.getIncline() == 3 && data.getDistance() > 0);
		double distance = data.getDistance();
		long time = data.getTime();
		waitFor(() -> data.getDistance() > distance && data.getTime() > time && data.getCalories() > 0);

		// the run screen's stop
		service.enqueueOrder(packet(CommandType.CONTROL, TypeCode.TYPE_CONTROL_STOP));
		waitFor(() -> sm.getState() == 0);
		assertTrue(states.toString(), states.contains("2>4"));
	}

	@Test
	public void errorReportPutsSportManagerInError() {
		connect();
		machine.fault(3);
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
		assertFalse(link.contains("disconnected"));
		assertEquals(2, service.getConnectionState());
		assertEquals(2, SportManager.getInstance().getState());
	}

	private void connect() {
		assertTrue(service.connect("00:11:22:33:44:55"));
		waitFor(() -> SportManager.getInstance().getState() == 0);
		assertEquals(2, service.getConnectionState());
	}

	/** A master packet that waits for its answer and is written 3 times, as the screens send them. */
	private static TxPacket packet(CommandType command, TypeCode type, int... data) {
		TxPacket packet = new TxPacket();
		packet.setCommand(command);
		packet.setAddress(type.getValue());
		packet.setRole(DeviceRole.MASTER);
		packet.setWaitingForResponse(true);
		packet.setMaxWriteCount(3);
		for (int d : data) {
			packet.addData(d);
		}
		return packet;
	}

	/** Lets the service's sender thread and the main looper run until the condition holds. */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
