/*
 * Exercises SportChooseModeActivity's three tabs (countdown goal, automatic program, custom
 * program), the editor that saves the custom program, and the run screens the modes start. Every
 * test runs as a treadmill with the speed and incline limits SportManager holds after a handshake.
 * SportManager is a singleton, and it is also where start, stop and the enabled flag are checked.
 * The first test reads the tabs and the saved custom program. The second connects FakeTreadmill
 * and starts each mode through the machine. The third builds the run screens directly from intents
 * and follows their goals and stage timing on the main looper's clock.
 */
package com.ralvomex.zhipao.core.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.AutoProgramDao;
import com.ralvomex.zhipao.core.data.ProgramDataDao;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.testing.FakeTreadmill;
import com.ralvomex.zhipao.testing.TestHost;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import antistatic.spinnerwheel.AbstractWheel;

/** The mode screen's three tabs, the custom program editor, and the run screens the modes open. */
@RunWith(RobolectricTestRunner.class)
public class ProgramModesTest {

	/**
	 * modes is set by openModes; close destroys it unless a test has already done so and set it to
	 * null.
	 */
	private MyApplication app;
	private ActivityController<SportChooseModeActivity> modes;

	@Before
	public void treadmill() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setDeviceType(MachineType.TREADMILLI);
		app.getBtConfig().setMachineType(MachineType.TREADMILLI);
		// limits as the handshake stores them: max speed 12.0, min speed 0.8, incline 0..12
		SportManager sm = SportManager.getInstance();
		sm.setMaxSpeed(120);
		sm.setMinSpeed(8);
		sm.setMinIncline(0);
		sm.setMaxIncline(12);
		sm.setEnabled(true);
		// The connected-start test overrides this with 8 until its handshake ends.
		sm.changeState(0);
	}

	@After
	public void close() {
		// Skipped when no mode screen was opened, or when a test already destroyed it and cleared
		// modes.
		if (modes != null) {
			modes.pause().stop().destroy();
		}
	}

	private void openModes() {
		modes = Robolectric.buildActivity(SportChooseModeActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the tab bar's indicator. */
	private BaseModeFragment tab(int index) {
		// Three tabs are expected. Clicking a tab's indicator switches to it, and idling lets the
		// fragment transaction commit before the fragment is looked up by its index as a string
		// tag.
		TabWidget tabs = ((FragmentTabHost) modes.get().findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals(3, tabs.getTabCount());
		tabs.getChildTabViewAt(index).performClick();
		idle();
		return (BaseModeFragment) modes.get().getSupportFragmentManager().findFragmentByTag("" + index);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the child the ViewSwitcher currently shows, so lookups never land in the hidden
	 * layout.
	 */
	private static View shown(View root) {
		return ((ViewSwitcher) root.findViewById(R.id.viewSwitcher)).getCurrentView();
	}

	/** The countdown's wheel that is shown, and the value in its middle. */
	private static AbstractWheel wheel(View countdown) {
		return (AbstractWheel) shown(countdown).findViewById(R.id.wheel);
	}

	private static String wheelValue(View countdown) {
		return ((TextView) wheel(countdown).getChildAt(1)).getText().toString();
	}

	@Test
	public void tabsShowTheGoalWheelTheProgramChartAndTheEditorSavesTheCustomProgram() {
		openModes();
		// portrait has no side buttons: the menu key leaves the tabs as they are
		modes.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View countdown = tab(0).getView();
		assertEquals(app.getString(R.string.TextTime), text(countdown, R.id.textValue));
		// The default for each goal kind: 30 for time, 50 for calories, 1 for distance.
		assertEquals("30", wheelValue(countdown));
		// the goal kinds cycle both ways: back from time is calories, forward is distance
		countdown.findViewById(R.id.btn_left).performClick();
		assertEquals(app.getString(R.string.TextKcal), text(countdown, R.id.textValue));
		assertEquals("50", wheelValue(countdown));
		countdown.findViewById(R.id.btn_right).performClick();
		countdown.findViewById(R.id.btn_right).performClick();
		assertEquals(app.getString(R.string.TextDistance) + "km", text(countdown, R.id.textValue));
		assertEquals("1", wheelValue(countdown));

		View auto = tab(1).getView();
		AutoProgramDao autoPrograms = new AutoProgramDao(app);
		for (int program = 1; program <= 2; program++) {
			auto.findViewById(R.id.btn_right).performClick();
			assertEquals(app.getString(R.string.automaticProgram1) + (program + 1), text(auto, R.id.modeName));
			List<ProgramData> stages = autoPrograms.queryPrograms(program);
			List<ChartSet> lines = ((LineChartView) shown(auto).findViewById(R.id.linechart)).getData();
			assertEquals(2, lines.size());
			assertEquals(16, lines.get(0).size());
			for (int i = 0; i < 16; i++) {
				assertEquals(stages.get(i).getSlope(), lines.get(0).getValue(i), 0);
				assertEquals(stages.get(i).getSpeed() / 10f, lines.get(1).getValue(i), 1e-6);
			}
		}
		// Released once both programs have been compared.
		autoPrograms.release();

		// Tapping the custom tab's mode name starts the editor with an intent, which the test
		// reuses to build it.
		tab(2).getView().findViewById(R.id.modeName).performClick();
		Intent edit = shadowOf(modes.get()).getNextStartedActivity();
		assertEquals(SportManualProgramModeContentActivity.class.getName(), edit.getComponent().getClassName());
		ActivityController<SportManualProgramModeContentActivity> editor =
				Robolectric.buildActivity(SportManualProgramModeContentActivity.class, edit).setup();
		DiscreteSeekBar stage = (DiscreteSeekBar) editor.get().findViewById(R.id.NumberOfStages);
		DiscreteSeekBar speed = (DiscreteSeekBar) editor.get().findViewById(R.id.speed);
		DiscreteSeekBar slope = (DiscreteSeekBar) editor.get().findViewById(R.id.slope);
		// Progress 3 selects the third stage, which is list position 2 in the saved program.
		stage.setProgress(3);
		// the seeded 0.1 km/h is shown at the machine's minimum, 1 km/h on the bar
		assertEquals(1, speed.getProgress());
		// One DPAD right step on each bar raises the third stage by one: speed from 1 to 2 km/h,
		// saved as 20, and incline from 0 to 1. The editor is torn down before reading, and the
		// program is read back under id 0. Position 1, left untouched, keeps speed 1.
		speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		slope.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		editor.pause().stop().destroy();
		ProgramDataDao customPrograms = new ProgramDataDao(app);
		List<ProgramData> custom = customPrograms.findListById(0);
		customPrograms.release();
		assertEquals(20, custom.get(2).getSpeed());
		assertEquals(1, custom.get(2).getSlope());
		assertEquals(1, custom.get(1).getSpeed());
	}

	@Test
	public void startOnTheConnectedMachineOpensTheRunScreenOfEachMode() throws Exception {
		FakeTreadmill machine = new FakeTreadmill(app);
		machine.timeScale = 60;
		TestHost.bindBleService(app);
		ServiceController<BluetoothLeService2> bt = TestHost.serve(app, BluetoothLeService2.class);
		// disconnected (8) until the handshake is done and the machine reports idle (0)
		SportManager.getInstance().changeState(8);
		bt.get().connect(FakeTreadmill.ADDRESS);
		waitFor(() -> SportManager.getInstance().getState() == 0);
		openModes();

		// Expected per tab index: the countdown has its own run screen, while both program tabs
		// share SportAutoProgramStartActivity and differ by MODE_TYPE.
		String[] screens = { SportCountDownStartActivity.class.getName(),
				SportAutoProgramStartActivity.class.getName(), SportAutoProgramStartActivity.class.getName() };
		String[] types = { "CountDownMode", "ProgramMode", "ManualProgram" };
		// the countdown: a distance of 5 km picked on the wheel
		View countdown = tab(0).getView();
		// One right click switches the goal from time to distance, and wheel item 4 is 5 km
		// because the distance items start at 1.
		countdown.findViewById(R.id.btn_right).performClick();
		wheel(countdown).setCurrentItem(4);
		for (int i = 0; i < 3; i++) {
			// Start sends START; the machine counts down and runs, and the mode opens its run screen
			tab(i).getView().findViewById(R.id.start).performClick();
			// The run screen is started only once the machine has answered, so the test polls.
			waitFor(() -> shadowOf(modes.get()).peekNextStartedActivity() != null);
			Intent run = shadowOf(modes.get()).getNextStartedActivity();
			assertEquals(screens[i], run.getComponent().getClassName());
			assertEquals(types[i], run.getStringExtra("MODE_TYPE"));
			// With the run screen open, SportManager reads state 2 and is disabled; the loop
			// enables it again after each stop.
			assertEquals(2, SportManager.getInstance().getState());
			assertFalse(SportManager.getInstance().isEnabled());
			if (i == 0) {
				// Countdown extras: MODE_DATA1 carries the 5 km picked, and MODE_DATA2 is 1. The
				// program tabs send program 0 with MODE_TIME 30.
				assertEquals(5, run.getDoubleExtra("MODE_DATA1", 0), 0);
				assertEquals(1, run.getIntExtra("MODE_DATA2", -1));
			} else {
				assertEquals(0, run.getIntExtra("MODE_DATA1", -1));
				assertEquals(30, run.getIntExtra("MODE_TIME", 0));
			}
			// the run ends as its screen ends it: STOP, and SportManager enabled again
			TxPacket stop = new TxPacket();
			// STOP is queued on the service with a response awaited. SportManager goes back to 0
			// once the machine stops, and the enabled flag is set back by hand before the next tab
			// is tried.
			stop.setCommand(CommandType.CONTROL);
			stop.setType(TypeCode.TYPE_CONTROL_STOP.getValue());
			stop.setRole(DeviceRole.MASTER);
			stop.setWaitingForResponse(true);
			bt.get().enqueueOrder(stop);
			waitFor(() -> SportManager.getInstance().getState() == 0);
			SportManager.getInstance().setEnabled(true);
			Thread.sleep(1000); // ClickThrottle drops a second click within a second
		}
		// The screen is destroyed and cleared here so close does not destroy it twice; the service
		// goes after it.
		modes.pause().stop().destroy();
		modes = null;
		bt.destroy();
	}


	/**
	 * Run screens are built straight from intents, with no machine, so their controllers are
	 * checked only for goals and stage timing on the main looper's clock.
	 */
	@Test
	public void runScreensOfTheModesOpenAndFollowTheirGoalsAndStages() {
		SportCountDownStartActivity countdown = Robolectric.buildActivity(SportCountDownStartActivity.class,
				new Intent(app, SportCountDownStartActivity.class).putExtra("MODE_TYPE", "CountDownMode")
						.putExtra("MODE_DATA1", 3.0).putExtra("MODE_DATA2", 1)).setup().get();
		// With MODE_DATA2 set to 1, the countdown screen runs to a distance goal taken from
		// MODE_DATA1, here 3.0 km.
		assertTrue(countdown.controller.isDistanceMode());
		assertEquals(3.0, countdown.controller.getTargetDistance(), 0);

		// 2 minutes in 16 stages: the next stage's speed and incline follow 7.5 s later
		AutoProgramDao autoPrograms = new AutoProgramDao(app);
		List<ProgramData> stages = autoPrograms.queryPrograms(5);
		autoPrograms.release();
		SportAutoProgramStartActivity auto = Robolectric.buildActivity(SportAutoProgramStartActivity.class,
				new Intent(app, SportAutoProgramStartActivity.class).putExtra("MODE_TYPE", "ProgramMode")
						.putExtra("MODE_DATA1", 5).putExtra("MODE_TIME", 2)).setup().get();
		// A short idle lets the first stage apply; it must match stage 0 of program 5.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(stages.get(0).getSpeed(), auto.controller.getSpeed(), 0);
		assertEquals(stages.get(0).getSlope(), auto.controller.getIncline());
		// Worked: 2 min is 120 s over 16 stages, 7.5 s each, so one more 7.5 s idle brings stage
		// 1.
		shadowOf(Looper.getMainLooper()).idleFor(7500, TimeUnit.MILLISECONDS);
		assertEquals(stages.get(1).getSpeed(), auto.controller.getSpeed(), 0);
		assertEquals(stages.get(1).getSlope(), auto.controller.getIncline());

		// A custom program with a 20 min time and a program with MODE_TIME 0 are only built, so
		// setup must get through both without throwing.
		Robolectric.buildActivity(SportAutoProgramStartActivity.class,
				new Intent(app, SportAutoProgramStartActivity.class).putExtra("MODE_TYPE", "ManualProgram")
						.putExtra("MODE_DATA1", 2).putExtra("MODE_TIME", 20)).setup();
		Robolectric.buildActivity(SportAutoProgramStartActivity.class,
				new Intent(app, SportAutoProgramStartActivity.class).putExtra("MODE_TYPE", "ProgramMode")
						.putExtra("MODE_DATA1", 5).putExtra("MODE_TIME", 0)).setup();

		// 10 minutes: the next stage follows 37.5 s later, and none after the screen is left
		ActivityController<SportManualStartActivity> manualRun = Robolectric.buildActivity(SportManualStartActivity.class,
				new Intent(app, SportManualStartActivity.class).putExtra("MODE_DATA1", new float[] { 2, 3, 4 })
						.putExtra("MODE_DATA2", new float[] { 5, 6, 7 }).putExtra("MODE_TIME", 10)).setup();
		// MODE_DATA1 holds the stage inclines and MODE_DATA2 the speeds in km/h, which the
		// controller keeps x10; stage 0 gives incline 2 and speed 50.
		SportManualStartActivity manual = manualRun.get();
		assertFalse(manual.isFinishing());
		assertEquals(50, manual.controller.getSpeed(), 0);
		assertEquals(2, manual.controller.getIncline());
		// Worked: 600 s over 16 stages is 37.5 s a stage, so one span later stage 1 gives speed 60
		// and incline 3.
		shadowOf(Looper.getMainLooper()).idleFor(37500, TimeUnit.MILLISECONDS);
		assertEquals(60, manual.controller.getSpeed(), 0);
		assertEquals(3, manual.controller.getIncline());
		// Once the screen is destroyed, a further 37.5 s leaves the speed at 60: no stage change
		// follows after it is gone.
		manualRun.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(37500, TimeUnit.MILLISECONDS);
		assertEquals(60, manual.controller.getSpeed(), 0);
	}
}
