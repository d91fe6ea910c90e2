/*
 * Drives one quick run end to end under Robolectric. The service connects to the FakeTreadmill
 * machine and is sent a start command, and the run screen shows time and distance rising. A tap on
 * the data bar's speed dial then raises the target speed, and Stop hands the totals to the result
 * screen. The result screen's numbers and the one stored upload row are checked against the extras
 * that Stop put in the intent. setUp builds the machine and the served BluetoothLeService2 before
 * each test, and tearDown destroys that service and drains the main looper.
 */
package com.ralvomex.zhipao.core.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.UploadSportDataDao;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.widget.MetricsView;
import com.ralvomex.zhipao.testing.FakeTreadmill;
import com.ralvomex.zhipao.testing.TestHost;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The quick run through the run and result screens, against a stand-in machine. */
@RunWith(RobolectricTestRunner.class)
public class QuickRunTest {

	private MyApplication app;
	/**
	 * Kept in a field so the test talks to the served instance and tearDown destroys that same
	 * one.
	 */
	private ServiceController<BluetoothLeService2> controller;

	@Before
	public void setUp() {
		// NineOldAndroids keeps running animations per thread, and waits for a frame message that
		// an earlier test's main looper took with it: the result screen's numbers would not rise
		ValueAnimator.clearAllAnimations();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		FakeTreadmill machine = new FakeTreadmill(app);
		machine.timeScale = 60;
		TestHost.bindBleService(app);
		controller = TestHost.serve(app, BluetoothLeService2.class);
	}

	@After
	public void tearDown() {
		controller.destroy();
		// Runs whatever the destroyed service and the finished screens left queued on the main
		// looper, so none of it runs inside the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickRunShowsLiveDataChangesSpeedStopsAndSavesTheResult() {
		// connected, as the device list leaves it; then the home screen's Start
		BluetoothLeService2 service = controller.get();
		// SportManager comes from getInstance, so the state and sport data the service updates are
		// what this test reads.
		SportManager sm = SportManager.getInstance();
		assertTrue(service.connect(FakeTreadmill.ADDRESS));
		// State 0 is what the connected machine reports before a start; the same value is expected
		// again after Stop.
		waitFor(() -> sm.getState() == 0);
		// A start control command that waits for the machine's reply and may be written at most
		// three times.
		TxPacket start = new TxPacket();
		start.setCommand(CommandType.CONTROL);
		start.setType(TypeCode.TYPE_CONTROL_START.getValue());
		start.setRole(DeviceRole.MASTER);
		start.setWaitingForResponse(true);
		start.setMaxWriteCount(3);
		service.setForceSend(true);
		service.enqueueOrder(start);
		// State 2 is reached only once the machine has taken up the start command.
		waitFor(() -> sm.getState() == 2);

		ActivityController<QuickstartActivity> run = Robolectric.buildActivity(QuickstartActivity.class).setup();
		QuickstartActivity screen = run.get();
		// The run screen must use the very service instance served here, not a second one.
		assertEquals(service, screen.getBleService());
		TextView time = screen.findViewById(R.id.timeValue), distance = screen.findViewById(R.id.distanceValue);
		// Takes the first shown values, so the wait below passes only once both time and distance
		// have moved off them.
		String time0 = time.getText().toString(), distance0 = distance.getText().toString();
		waitFor(() -> !time.getText().toString().equals(time0) && !distance.getText().toString().equals(distance0));

		// speed "+" on the data bar: 0.8 -> 1.0 km/h, which the machine takes up
		MetricsView bar = screen.getDataBar();
		tapSpeedPlus(bar);
		SportData data = sm.getSportData();
		// Speeds are held in tenths of km/h: target and measured speed both read 10 once the
		// machine has taken up the change, and the bar shows it as 1.0.
		waitFor(() -> data.getTargetSpeed() == 10 && data.getSpeed() == 10 && "1.0".equals(bar.getSpeedStr()));

		screen.findViewById(R.id.stop).performClick();
		// Stop starts the result screen from a later step, so wait until an activity start is
		// queued before reading it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(0, sm.getState());
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(SportResultActivity.class.getName(), result.getComponent().getClassName());
		// The -1 defaults make a missing extra fail the positive checks below; the keys are the
		// names the result screen reads, "calori" included.
		double km = result.getDoubleExtra("distance", -1), kcal = result.getDoubleExtra("calori", -1);
		long ms = result.getLongExtra("timeLength", -1);
		// The recorded run must cover at least a minute.
		assertTrue(km > 0 && kcal > 0 && ms >= 60000);
		assertEquals(MachineType.TREADMILLI, result.getSerializableExtra("deviceType"));
		// The run screen is taken to the end of its lifecycle before the result screen is built.
		run.pause().stop().destroy();

		ActivityController<SportResultActivity> resultScreen = Robolectric.buildActivity(SportResultActivity.class, result).setup();
		SportResultActivity shown = resultScreen.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the numbers rise
		// After the count-up the distance and calories show with two decimals, so 1.234 km is
		// shown as 1.23.
		assertEquals(String.format(Locale.US, "%.2f", km), text(shown, R.id.distanceValue));
		assertEquals(String.format(Locale.US, "%.2f", kcal), text(shown, R.id.caloriesValue));
		// Time shows as minutes and seconds: 83500 ms gives 83500 / 60000 = 1 and 83500 / 1000 %
		// 60 = 23, so "01:23".
		assertEquals(String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60), text(shown, R.id.timeValue));
		// one row, not uploaded yet; logged out, so of user 0 (which the upload leaves alone)
		List<UploadSportData> rows = new UploadSportDataDao(app).findAll();
		assertEquals(1, rows.size());
		UploadSportData row = rows.get(0);
		assertFalse(row.isUpload());
		assertEquals(km, row.getDistance(), 1e-9);
		assertEquals(kcal, row.getCalori(), 1e-9);
		// The row keeps the length in whole seconds, so 83500 ms is stored as 83.
		assertEquals(ms / 1000, row.getTimeLength(), 0);
		assertEquals(MachineType.TREADMILLI.toString(), row.getDeviceType());
		assertEquals(0, row.getUserId());
		resultScreen.pause().stop().destroy();
	}

	@Test
	public void runAndResultScreensOpen() {
		ActivityController<QuickstartActivity> run = Robolectric.buildActivity(QuickstartActivity.class).setup();
		assertNotNull(run.get().findViewById(R.id.stop));
		run.pause().stop().destroy();
		ActivityController<SportResultActivity> result = Robolectric.buildActivity(SportResultActivity.class).setup();
		// The result screen also opens with no extras, and its submit button finishes it.
		result.get().findViewById(R.id.submit_button).performClick();
		assertTrue(result.get().isFinishing());
		result.pause().stop().destroy();
	}

	private static String text(SportResultActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the speed half of the data bar's lower bar, which opens the speed dial, then the dial's
	 * "+" (4th of 6 values, at the dial's right), at the places DataBar3 lays them out.
	 */
	private static void tapSpeedPlus(MetricsView bar) {
		// The bar's content box, its size less padding, from which the tap positions below are
		// measured.
		float w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float h = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
		assertTrue(w > 0 && h > 0);
		// Half the smaller of a third of the height and a sixth of the width: with w = 600 and h =
		// 90, min(30, 100) / 2 = 15.
		float r = Math.min(h / 3, w / 6) / 2;
		// x is the content's centre; y lies just above the bottom padding, r / 2 + r / 40 up, so
		// 7.875 px up when r = 15.
		float x = bar.getPaddingLeft() + w / 2, y = bar.getHeight() - bar.getPaddingBottom() - r / 2 - r / 40;
		// One r right of centre lands on the speed half of the lower bar.
		tap(bar, x + r, y);
		// State 1 means the speed dial is open; the "+" tap only hits it then.
		assertEquals(1, bar.getState());
		tap(bar, x + 1.25f * r, y - 1.5f * r);
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, so the view sees a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

}
