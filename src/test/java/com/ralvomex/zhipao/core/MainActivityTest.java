/*
 * Drives MainActivity under Robolectric, with AppHost's backend and machine helpers started once
 * for the class. The tests check which activity each home and drawer button starts, that a saved
 * user is logged in at start, and that a reached target is stored and sent again unchanged. Time
 * only moves when the test moves it. idle advances the paused main looper, frames also draws the
 * decor view each step so the drawer's slide progresses, and opens clicks and then reads the next
 * started intent. Each test calls start, which fills controller, and close tears that activity
 * down afterwards.
 */
package com.ralvomex.zhipao.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.bt.DevicesActivity4;
import com.ralvomex.zhipao.core.data.SportTargetDao;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.map.bt.MapActivity;
import com.ralvomex.zhipao.core.map.out.OutdoorActivity;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.run.SportChooseModeActivity;
import com.ralvomex.zhipao.core.user.LoginActivity;
import com.ralvomex.zhipao.core.user.UserSettingActivity;
import com.ralvomex.zhipao.core.user.UserWorldRankActivity;
import com.ralvomex.zhipao.core.widget.MessageDialog;
import com.ralvomex.zhipao.testing.AppHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: home screen, drawer, and where each of their buttons leads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		AppHost.startStandIns();
	}

	@AfterClass
	public static void stopStandIns() {
		AppHost.stopStandIns();
	}

	/**
	 * idleFor advances the looper's clock by millis and runs everything scheduled within that
	 * span.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets time pass frame by frame, drawing the screen as Android does (the drawer slides while it is drawn). */
	private static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// The 16 ms steps match 60 frames a second. For 300 ms the loop runs t = 0, 16, ..., 288,
		// which is 19 frames and 304 ms in total.
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			root.draw(canvas);
		}
	}

	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		// The 100 ms idle lets startup work posted by the activity finish before a test inspects
		// the screen.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		return controller.get();
	}

	/** The screen goes, and with it its bindings and listeners (the services stop). */
	@After
	public void close() {
		// The lifecycle is unwound in order. The idle afterwards runs the work queued by destroy.
		controller.pause().stop().destroy();
		idle(100);
	}

	/** Clicks the view and returns the class name of the screen it opened (drawer items act 200 ms later). */
	private static String opens(Activity activity, View view) {
		view.performClick();
		frames(activity, 300);
		// getNextStartedActivity consumes the recorded intent, so each call sees only the screen
		// this click opened. A click that started nothing returns null, and the getComponent call
		// then throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeButtonsAndDrawerItemsOpenTheirScreensLoggedOut() {
		// phone() prepares the application before the activity is built; its return value isn't
		// needed in this test.
		AppHost.phone();
		MainActivity activity = start();

		// the home screen: the ring, the mode buttons and Start (no machine connected yet)
		assertEquals(View.VISIBLE, activity.findViewById(R.id.circleProgressBar).getVisibility());
		assertEquals(SportChooseModeActivity.class.getName(), opens(activity, activity.findViewById(R.id.modeBox)));
		assertEquals(MapActivity.class.getName(), opens(activity, activity.findViewById(R.id.mode_map)));
		assertEquals(OutdoorActivity.class.getName(), opens(activity, activity.findViewById(R.id.outdoor_mode)));
		// With nobody logged in, the home screen's history button leads to login rather than to
		// the history screen.
		assertEquals(LoginActivity.class.getName(), opens(activity, activity.findViewById(R.id.history)));
		assertEquals(DevicesActivity4.class.getName(), opens(activity, activity.findViewById(R.id.start)));

		// the action bar's home button opens the drawer, which shows the logged-out state
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		// One second of drawn frames is enough for the drawer to finish sliding in from the END
		// side.
		frames(activity, 1000);
		assertTrue(drawerLayout.isDrawerOpen(GravityCompat.END));
		assertFalse(activity.isFinishing());
		View drawer = activity.findViewById(R.id.navigation_drawer);
		assertEquals(activity.getString(R.string.notLogin), ((TextView) drawer.findViewById(R.id.userName)).getText().toString());
		// The logged-out distance total shows as zero with two decimals and a km suffix.
		assertEquals("0.00km", ((TextView) drawer.findViewById(R.id.userTotalValue)).getText().toString());

		// login-gated items lead to the login screen; the settings need no login
		for (int id : new int[] {R.id.top, R.id.rank, R.id.runningTarget, R.id.history, R.id.message}) {
			assertEquals(LoginActivity.class.getName(), opens(activity, drawer.findViewById(id)));
		}
		assertEquals(UserSettingActivity.class.getName(), opens(activity, drawer.findViewById(R.id.moreSetting)));
		// Opening settings from the drawer also closes the drawer.
		assertFalse(drawerLayout.isDrawerOpen(GravityCompat.END));

		drawer.findViewById(R.id.exit).performClick();
		// Exit takes effect after a delay, so the test idles 300 ms before checking that the
		// activity is finishing.
		idle(300);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userSavedAtLoginIsLoggedInAtStart() {
		Application app = AppHost.phone();
		User user = new User();
		user.setUserId(7);
		user.setUserName("Runner");
		user.setUserCode("runner@example.com");
		user.setLastLogin("2026-01-02 08:00:00");
		// The user is saved before start, so the activity's startup finds it and logs the session
		// in.
		new UserDao(app).insertUser(user);

		MainActivity activity = start();

		assertTrue(((MyApplication) app).getUserSession().isLoggedIn());
		View drawer = activity.findViewById(R.id.navigation_drawer);
		assertEquals("Runner", ((TextView) drawer.findViewById(R.id.userName)).getText().toString());
		// Once logged in, rank opens the rank screen instead of login, unlike the logged-out loop
		// above.
		assertEquals(UserWorldRankActivity.class.getName(), opens(activity, drawer.findViewById(R.id.rank)));
	}

	/**
	 * setDoOutput makes the request a POST with the form as its body, sent to the server named by
	 * the zhipao.server system property. A status that HttpURLConnection treats as an error makes
	 * getInputStream throw, which fails the test.
	 */
	private static JsonObject post(String call, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zhipao.server") + "/Sport/" + call).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void reachedTargetIsStoredAndSentAgainUnchanged() throws Exception {
		Application app = AppHost.phone();
		// The server's userInfo object from the third-party login becomes the User saved locally,
		// so the app and the server share the same userId.
		User user = new Gson().fromJson(post("clientUser_loginWithOther.do", "otherId=44&otherType=QQ&userName=Runner")
				.get("userInfo"), User.class);
		new UserDao(app).insertUser(user);
		// a target of 2.5 km in 7 days, and 3 km run today
		String uid = "userId=" + user.getUserId();
		// These two calls to the server set up a run of 3 km that exceeds the 2.5 km target, so
		// the target counts as reached when the app starts.
		post("clientTarget_saveSportTarget.do", uid + "&targetDistance=2.5&targetTime=7");
		post("clientSportData_addSportData.do", uid + "&startTime=" + LocalDate.now() + " 08:00:00&endTime=" + LocalDate.now()
				+ " 08:30:00&distance=3&timeLength=1800&calori=200&deviceType=TREADMILL");

		start();
		// waitFor polls until the reached-target MessageDialog is showing. Pressing OK is the step
		// whose outcome the rest of the test checks.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		((MessageDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();

		SportTargetDao dao = new SportTargetDao(app);
		// The check waits until the stored target is marked uploaded and only then compares its
		// values. release closes the DAO before the server is asked.
		waitFor(() -> dao.findFirst() != null && dao.findFirst().isUpload());
		assertEquals(2.5, dao.findFirst().getTargetDistance(), 0);
		assertEquals(7, (int) dao.findFirst().getTargetTime());
		dao.release();
		// The server still holds 2.5 km and 7 days, so what the app sent back matches what was
		// set.
		JsonObject held = post("clientTarget_getSportTarget.do", uid).getAsJsonObject("sportTarget");
		assertEquals(2.5, held.get("targetDistance").getAsDouble(), 0);
		assertEquals(7, held.get("targetTime").getAsInt());
	}
}
