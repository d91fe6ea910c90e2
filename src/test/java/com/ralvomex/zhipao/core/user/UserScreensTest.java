/*
 * Exercises the user screens under Robolectric against a real HTTP backend that is started once
 * for the class on a free port. Tests create accounts, runs, targets and comments by posting forms
 * straight to the backend, put the account into the application session, build an activity, then
 * pump the main looper with waitFor or settle until the replies reach the views. Each test first
 * clears static singletons by reflection, so that an ApiClient and a database helper are built
 * again for that test and no click is dropped by ClickThrottle. serverAt swaps the backend address
 * mid-test; every such swap is undone in a finally block.
 */
package com.ralvomex.zhipao.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.SystemMsgDao;
import com.ralvomex.zhipao.core.data.UserDatabaseHelper;
import com.ralvomex.zhipao.core.model.Comment;
import com.ralvomex.zhipao.core.model.RankInfoItem;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.MyArcSeekBar;
import com.ralvomex.zhipao.core.widget.SwitchButton2;
import com.socks.zlistview.widget.ZListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import ui.dialog.ActionSheetDialog;

/** The user screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	/**
	 * Shared by every test; it is started in startServer and stopped in stopServer.
	 */
	private static BackendServer server;
	/**
	 * Suffix counter for account names, so each account call sends a distinct otherId; for
	 * example, "history" becomes "history1" and a later "days" becomes "days2".
	 */
	private static int accounts;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take any free port; getBaseUrl reports the one it got.
		server = BackendServer.start(0);
		System.setProperty("zhipao.server", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops, so that no later code reads this
		// class's address.
		System.clearProperty("zhipao.server");
		server.stop();
	}

	@Before
	public void reset() throws Exception {
		// Each test starts with a fresh client aimed at the running server, whatever address an
		// earlier test used.
		serverAt(server.getBaseUrl());
		// lastClickTime is static, so a click from an earlier test could make the first
		// performClick here look too soon; resetting it to 0 lets that click through.
		Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.set(null, 0L);
		// the database helper is a process-wide singleton: each test has its own files
		Field helper = UserDatabaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		// With the instance nulled, the next use of the helper builds it afresh for this test.
		helper.set(null, null);
	}

	/** Points a new ApiClient at this server address (a closed port: no server). */
	private static void serverAt(String url) throws Exception {
		// The property is set before the cached instance is cleared, so the client built next
		// reads the new address.
		System.setProperty("zhipao.server", url);
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (HTTP replies, layout, delayed messages) until the condition holds, at most 10 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10000 ms of wall time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		// The looper is idled once before the first check, so work that is already queued can
		// satisfy the condition without a sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		while (!condition.call()) {
			// Fails with "timed out" once the condition has not held within the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep gives the HTTP threads time to post their replies; idleFor then
			// advances the paused looper 20 ms, which runs those replies and any delayed messages
			// now due.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Lets replies that nothing on screen waits for arrive. */
	private static void settle() throws Exception {
		// Fifteen rounds of 20 ms wall time and 100 ms looper time give about 0.3 s real and 1.5 s
		// simulated time, with no condition to stop early.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Sends a form POST straight to the backend, bypassing the app; pairs alternate key and value,
	 * so an odd count throws at pairs[i + 1].
	 */
	private static JsonObject post(String call, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are URL-encoded; for example, ("userId", "7", "limit", "30") gives
			// "userId=7&limit=30".
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/Sport/" + call).openConnection();
		// Output must be enabled before getOutputStream, or no request body can be written.
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw, which fails the test; a reply that is not a
		// JSON object fails at getAsJsonObject.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** A new account on the server (third-party sign-in needs no check code). */
	private static User account(String name) throws Exception {
		// Pre-increment, so the first account gets suffix 1.
		String unique = name + (++accounts);
		JsonObject reply = post("clientUser_loginWithOther.do", "otherId", unique, "otherType", "test", "userName", unique,
				"gender", "m");
		// The reply's userInfo member is mapped onto User by Gson field names.
		return new Gson().fromJson(reply.get("userInfo"), User.class);
	}

	private static User login(User user) {
		// Signs in by setting the session user directly, skipping any sign-in screen.
		app().getUserSession().setCurrentUser(user);
		return user;
	}

	private static String today() {
		// Formats in the default time zone, the same day form that addRun sends and the screens
		// compare against.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static void addRun(User user, String day, double km, int seconds) throws Exception {
		// Every run lasts from 07:00 to 08:00 on the given day; distance is sent in km, duration
		// in seconds, and calori is always 300.
		post("clientSportData_addSportData.do", "userId", "" + user.getUserId(), "startTime", day + " 07:00:00",
				"endTime", day + " 08:00:00", "distance", "" + km, "timeLength", "" + seconds, "calori", "300",
				"deviceType", "TREADMILL");
	}

	private static View actionBarView(Activity a, int id) {
		// The action bar buttons live in a custom view, so they are not found through the
		// activity's findViewById; the cast needs an AppCompatActivity.
		return ((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
		// not found.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's rows of the given type, headers and footers left out. */
	private static <T> List<T> rows(ListView list, Class<T> type) {
		List<T> rows = new ArrayList<T>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list; the isInstance test also skips header and footer
		// positions, because their items are not of the given type.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				rows.add(type.cast(adapter.getItem(i)));
			}
		}
		return rows;
	}

	private static int positionOf(ListView list, Object row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, so row must come from this same adapter; -1 means not found,
			// and getView would then fail.
			if (list.getAdapter().getItem(i) == row) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void historyShowsAStoredRunByDay() throws Exception {
		User user = login(account("history"));
		addRun(user, today(), 5.0, 1800);
		UserHistoryActivity a = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
		final ExpandableListView list = a.findViewById(R.id.expandableListView);
		// Waits until the one stored day has arrived as a single group.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

		// The first position of getAdapter holds the summary views read here, separate from the
		// day groups.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(UnitFormat.formatSecondsHms(1800), text(head, R.id.historyTime));
		// The summary uses one decimal ("5.0km") while day and run rows use two ("5.00km");
		// String.format follows the default locale.
		assertEquals("5.0km", text(head, R.id.historyDistance));
		View day = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		// substring(5) drops "yyyy-", leaving "MM-dd".
		assertEquals(today().substring(5), text(day, R.id.date));
		assertEquals(String.format("%.2f", 5.0) + "km", text(day, R.id.runTotal));
		View run = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// The run row shows its start time, 07:00 as sent by addRun.
		assertEquals("07:00", text(run, R.id.date));
		assertEquals(String.format("%.2f", 5.0) + "km", text(run, R.id.runTotal));
	}

	@Test
	public void historyStartOnTheEndDayAndRecycledDayRows() throws Exception {
		User user = login(account("days"));
		addRun(user, today(), 5.0, 1800);
		// 86400000 ms is one day, so the second run lands on yesterday and a second group appears.
		addRun(user, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)), 2.0, 600);
		UserHistoryActivity a = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
		final ExpandableListView list = a.findViewById(R.id.expandableListView);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// the expanded first day's row reused for the collapsed second day
		ExpandableListAdapter days = list.getExpandableListAdapter();
		// The expanded first day's row is passed back in as convertView for the collapsed second
		// day.
		View row = days.getGroupView(0, true, null, list);
		days.getGroupView(1, false, row, list);
		// A recycled row must not keep the expanded look; its dot has to be reset to the normal
		// drawable.
		ImageView dot = row.findViewById(R.id.bigdot);
		assertEquals(R.drawable.history_bigdot_normal, shadowOf(dot.getDrawable()).getCreatedFromResId());

		// start picked on the end's day: the end stays
		a.findViewById(R.id.startTime).performClick();
		// The click on startTime opened the date picker, so it is the latest dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		// button1 confirms the chosen date.
		picker.findViewById(R.id.button1).performClick();
		assertEquals(today(), text(a.getWindow().getDecorView(), R.id.startTime));
		// Choosing today as the start, which is also the end day, leaves the end day unchanged.
		assertEquals(today(), text(a.getWindow().getDecorView(), R.id.endTime));
	}

	@Test
	public void distancesInMilesForImperialUsers() throws Exception {
		User me = login(account("miler"));
		addRun(me, today(), 5.0, 1800);
		// Sets the units setting by its stored key; the expected text below is in miles.
		app().getSettingsStore().putBoolean("SETING_UNITE_MODE", true);
		// Expected text: 5 km converted by UnitFormat, two decimals, then "mi".
		String miles = String.format("%.2f", UnitFormat.kmToMile(5.0)) + "mi";
		UserHistoryActivity h = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
		final ExpandableListView days = h.findViewById(R.id.expandableListView);
		waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(miles, text(days.getExpandableListAdapter().getGroupView(0, true, null, days), R.id.runTotal));
		assertEquals(miles, text(days.getExpandableListAdapter().getChildView(0, 0, true, null, days), R.id.runTotal));

		UserWorldRankActivity r = Robolectric.buildActivity(UserWorldRankActivity.class).setup().get();
		final ListView list = r.findViewById(R.id.rankList);
		// Waits until this account's own row is in the ranking, whatever other accounts are
		// listed.
		waitFor(() -> rows(list, RankInfoItem.class).stream().anyMatch(i -> me.getUserId().equals(i.getUserId())));
		RankInfoItem mine = rows(list, RankInfoItem.class).stream().filter(i -> me.getUserId().equals(i.getUserId())).findFirst().get();
		assertEquals(miles, text(list.getAdapter().getView(positionOf(list, mine), null, list), R.id.total));
	}

	@Test
	public void rankListsUsersAndALikeToggles() throws Exception {
		User me = login(account("ranker"));
		User other = account("leader");
		// 1000 km against 500 km puts the other account ahead, since the runs from the other tests
		// total far less.
		addRun(other, today(), 1000.0, 3600);
		addRun(me, today(), 500.0, 3600);
		UserWorldRankActivity a = Robolectric.buildActivity(UserWorldRankActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.rankList);
		waitFor(() -> rows(list, RankInfoItem.class).size() >= 2);

		RankInfoItem first = rows(list, RankInfoItem.class).get(0);
		assertEquals(other.getUserName(), first.getUserName());
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.userRank).length() > 0);
		// The signed-in user's rank shown in the header must be worse than 1.
		assertTrue(Integer.parseInt(text(a.getWindow().getDecorView(), R.id.userRank)) > 1);

		View row = list.getAdapter().getView(positionOf(list, first), null, list);
		assertEquals(String.format("%.2f", 1000.0) + "km", text(row, R.id.total));
		View praise = row.findViewById(R.id.praise);
		praise.performClick();
		// The tag turns "1" only once the like has gone through, so waiting on it waits for the
		// reply.
		waitFor(() -> "1".equals(praise.getTag()));
		assertEquals(1, (int) first.getPraiseCount());
		// The like is checked on the server as well, not only in the row's item.
		assertEquals(1, post("clientRank_getUserRank.do", "userId", "" + other.getUserId())
				.getAsJsonObject("userRank").get("praiseCount").getAsInt());
		// A second click on the same view undoes the like, setting the tag back to "0" and the
		// count back to 0.
		praise.performClick();
		waitFor(() -> "0".equals(praise.getTag()));
		assertEquals(0, (int) first.getPraiseCount());
	}

	@Test
	public void rankWithNoUserClosesCleanly() {
		// No login call is made in this test, so the session has no current user.
		org.robolectric.android.controller.ActivityController<UserWorldRankActivity> rank =
				Robolectric.buildActivity(UserWorldRankActivity.class).setup();
		// Without a user the screen finishes itself during setup.
		assertTrue(rank.get().isFinishing());
		// Destroying an activity that is already finishing must not throw.
		rank.destroy();
	}

	@Test
	public void commentPublishedShowsOnTheBoardAndAReplyToo() throws Exception {
		User writer = login(account("writer"));
		User owner = account("owner");
		// targetId is passed as a string, naming the board owner.
		Intent publish = new Intent(app(), UserPublishCommentActivity.class).putExtra("targetId", "" + owner.getUserId());
		UserPublishCommentActivity p = Robolectric.buildActivity(UserPublishCommentActivity.class, publish).setup().get();
		((EditText) p.findViewById(R.id.content)).setText("Nice run");
		// right_text in the action bar submits the comment; the activity finishes once the reply
		// arrives.
		actionBarView(p, R.id.right_text).performClick();
		waitFor(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		// the board as the ranking opens it
		Intent board = new Intent(app(), UserCommentActivity.class).putExtra("targetId", "" + owner.getUserId())
				.putExtra("userName", owner.getUserName()).putExtra("total", 0d).putExtra("imgPath", "")
				.putExtra("praiseCount", "0").putExtra("isPraise", "0").putExtra("position", 0)
				.putExtra("gender", "m").putExtra("rank", 1);
		// Built with the full set of extras that the ranking passes when it opens a board.
		UserCommentActivity b = Robolectric.buildActivity(UserCommentActivity.class, board).setup().get();
		final ListView list = b.findViewById(R.id.commentList);
		waitFor(() -> rows(list, Comment.class).size() == 1);
		Comment comment = rows(list, Comment.class).get(0);
		assertEquals("Nice run", comment.getContent());
		assertEquals(writer.getUserName(), comment.getUserName());

		// the board's owner answers the message
		login(owner);
		// A click on the comment row, made while the owner is signed in, starts the reply screen.
		list.performItemClick(null, positionOf(list, comment), 0);
		Intent replyIntent = shadowOf(b).getNextStartedActivity();
		assertEquals(UserReplyCommentActivity.class.getName(), replyIntent.getComponent().getClassName());
		UserReplyCommentActivity r = Robolectric.buildActivity(UserReplyCommentActivity.class, replyIntent).setup().get();
		((EditText) r.findViewById(R.id.content)).setText("Thanks");
		actionBarView(r, R.id.right_text).performClick();
		waitFor(r::isFinishing);

		// Reply text form: the reply string, "@", the author's name, ":" and then the message,
		// e.g. reply + "@writer5:Thanks".
		String expected = b.getString(R.string.reply) + "@" + writer.getUserName() + ":Thanks";
		// The board picks up the reply without being rebuilt.
		waitFor(() -> rows(list, Comment.class).size() == 2);
		assertEquals(expected, rows(list, Comment.class).get(1).getContent());
		// The stored copy is read back directly: the reply is second, authored by the owner and
		// addressed to the writer.
		JsonArray stored = post("clientComment_getComments.do", "targetId", "" + owner.getUserId(), "start", "0",
				"limit", "30").getAsJsonArray("commentInfo");
		assertEquals(2, stored.size());
		JsonObject reply = stored.get(1).getAsJsonObject();
		assertEquals(expected, reply.get("content").getAsString());
		assertEquals(owner.getUserName(), reply.get("userName").getAsString());
		assertEquals(writer.getUserName(), reply.get("reUserName").getAsString());
	}

	@Test
	public void systemMessagesListedOpenedAndNotDoubled() throws Exception {
		User user = login(account("reader"));
		UserSystemMsgActivity a = Robolectric.buildActivity(UserSystemMsgActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.swipeList);
		// A new account gets one message from the server; header and footer views are taken out of
		// the count.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

		// The first data row comes right after the header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		userSystemMsgContenActivity c = Robolectric.buildActivity(userSystemMsgContenActivity.class, open).setup().get();
		// The message text greets the account by its name.
		assertTrue(text(c.getWindow().getDecorView(), R.id.content).contains("Welcome, " + user.getUserName()));
		SystemMsgDao dao = new SystemMsgDao(app());
		// Once opened, the stored message's isRead field holds "11".
		assertEquals("11", dao.findAll().get(0).getIsRead());
		// Each DAO made here is released after its reads.
		dao.release();

		// opened again: the cached message and the fetched one are the same message
		UserSystemMsgActivity again = Robolectric.buildActivity(UserSystemMsgActivity.class).setup().get();
		final ListView list2 = again.findViewById(R.id.swipeList);
		// Nothing shows when the fetch is done, so settle lets it finish; the count must still be
		// 1.
		settle();
		assertEquals(1, list2.getAdapter().getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount());
		dao = new SystemMsgDao(app());
		// The database keeps one row, not a second copy of the fetched message.
		assertEquals(1, dao.findAll().size());
		dao.release();

		// a pull-to-refresh that fails shows the cached message once
		serverAt("http://127.0.0.1:1");
		try {
			// The pull listener is a private field, read by reflection so a refresh runs without a
			// drag gesture.
			Field pull = ZListView.class.getDeclaredField("listener");
			pull.setAccessible(true);
			((ZListView.XListViewListener) pull.get(list2)).onRefresh();
			ArrayList<View> tip = new ArrayList<>();
			// Waits for the connection-error text to appear anywhere in the window.
			waitFor(() -> {
				again.getWindow().getDecorView().findViewsWithText(tip, again.getString(R.string.error_connect_server),
						View.FIND_VIEWS_WITH_TEXT);
				return !tip.isEmpty();
			});
		} finally {
			// The address is restored even when the wait times out.
			serverAt(server.getBaseUrl());
		}
		// After the failed refresh, the cached message is still listed once, not twice.
		assertEquals(1, list2.getAdapter().getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount());
	}

	@Test
	public void targetSetShowsOnTheTargetScreenInKm() throws Exception {
		User user = login(account("target"));
		// Imperial units are on, yet the saved target must still be in km.
		app().getSettingsStore().putBoolean("SETING_UNITE_MODE", true);
		UserMovingTargetActivity a = Robolectric.buildActivity(UserMovingTargetActivity.class).setup().get();
		// Lets the screen's own target fetch finish before the edit, so a late reply cannot
		// overwrite it.
		settle();
		a.findViewById(R.id.weekBtn).performClick();
		MyArcSeekBar set = a.findViewById(R.id.seekBar);
		// 25 on the bar, with the week selected.
		set.setProgress(25);
		// the bar sweeps to the new value
		Animation sweep = set.getAnimation();
		// Two calls, at now and 10 s later, run the sweep animation through to its end.
		sweep.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		sweep.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 10000, new Transformation());
		// right_box in the action bar saves the target.
		actionBarView(a, R.id.right_box).performClick();
		// Polls the server until the saved target exists.
		waitFor(() -> post("clientTarget_getSportTarget.do", "userId", "" + user.getUserId()).has("sportTarget"));
		JsonObject target = post("clientTarget_getSportTarget.do", "userId", "" + user.getUserId()).getAsJsonObject("sportTarget");
		// the bar shows miles here, but the target is kept in km: 25 % of the week's 100 km
		assertEquals(25.0, target.get("targetDistance").getAsDouble(), 0.001);
		// The week choice is stored as a targetTime of 7.
		assertEquals(7, target.get("targetTime").getAsInt());

		UserMovingTargetActivity shown = Robolectric.buildActivity(UserMovingTargetActivity.class).setup().get();
		final MyArcSeekBar bar = shown.findViewById(R.id.seekBar);
		// A fresh screen reloads the target and sets the bar back to 25.
		waitFor(() -> bar.getProgress() == 25);
		assertEquals(today(), text(shown.getWindow().getDecorView(), R.id.startTimeValue));
		assertTrue(shown.findViewById(R.id.weekBtn).isSelected());
	}

	@Test
	public void monthTargetOver100KmShownOnlineAndOffline() throws Exception {
		User user = login(account("monthly"));
		// Saved directly: 250 km over 30 days, so the screen should select month.
		post("clientTarget_saveSportTarget.do", "userId", "" + user.getUserId(), "targetDistance", "250", "targetTime", "30");
		UserMovingTargetActivity a = Robolectric.buildActivity(UserMovingTargetActivity.class).setup().get();
		// Waits on the month button, which gets selected once the reply arrives.
		waitFor(() -> a.findViewById(R.id.monthBtn).isSelected());
		// 250 of the month's 500 km
		assertEquals(50, ((MyArcSeekBar) a.findViewById(R.id.seekBar)).getProgress());

		// offline: the stored copy
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Together with the missing network, the closed port keeps the screen on its stored copy.
		serverAt("http://127.0.0.1:1");
		try {
			UserMovingTargetActivity offline = Robolectric.buildActivity(UserMovingTargetActivity.class).setup().get();
			// Checked right after setup with no waiting, so the stored copy is applied during
			// setup.
			assertTrue(offline.findViewById(R.id.monthBtn).isSelected());
			assertEquals(50, ((MyArcSeekBar) offline.findViewById(R.id.seekBar)).getProgress());
		} finally {
			serverAt(server.getBaseUrl());
		}
	}

	@Test
	public void settingsSwitchesPersist() throws Exception {
		// A fresh application starts with the keep-on switch off.
		UserSettingActivity s = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		SwitchButton2 keepOn = s.findViewById(R.id.switchBtn);
		assertFalse(keepOn.isChecked());
		keepOn.performClick();
		// The switch is stored under the key "AlaysScreen".
		assertTrue(app().getSettingsStore().getBoolean("AlaysScreen", false));
		UserAboutActivity next = Robolectric.buildActivity(UserAboutActivity.class).setup().get();
		// A screen opened after the change sets FLAG_KEEP_SCREEN_ON on its window.
		assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		assertFalse(app().isImperialUnit());
		((SwitchButton2) s.findViewById(R.id.unite_switchBtn)).setChecked(true);
		// The app's unit check follows the unite switch at once.
		assertTrue(app().isImperialUnit());

		// The message item opens an ActionSheetDialog with the sound switches.
		s.findViewById(R.id.message).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ActionSheetDialog);
		assertTrue(sheet.isShowing());
		((SwitchButton2) sheet.findViewById(R.id.playSound)).performClick();
		// The sheet's switch writes "playSound" to the store.
		assertTrue(app().getSettingsStore().getBoolean("playSound", false));

		// A rebuilt settings screen reads both switches back from the store.
		UserSettingActivity reopened = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		assertTrue(((SwitchButton2) reopened.findViewById(R.id.switchBtn)).isChecked());
		assertTrue(((SwitchButton2) reopened.findViewById(R.id.unite_switchBtn)).isChecked());

		// the message settings screen shows the stored switches
		UserMessageActivity m = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		// The message screen reads the same "playSound" value that the sheet wrote.
		assertTrue(((SwitchButton2) m.findViewById(R.id.playSound)).isChecked());
		((SwitchButton2) m.findViewById(R.id.playVibration)).performClick();
		// Rebuilt so the vibration switch is read from the store, not from the clicked view.
		m = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		assertTrue(((SwitchButton2) m.findViewById(R.id.playVibration)).isChecked());
	}

	@Test
	public void eachScreenOpens() throws Exception {
		User user = login(account("visitor"));
		// The board gets only the extras it needs to open, unlike the full ranking set used above.
		Intent board = new Intent(app(), UserCommentActivity.class).putExtra("targetId", "" + user.getUserId())
				.putExtra("userName", user.getUserName()).putExtra("praiseCount", "0").putExtra("isPraise", "0");
		// Each row holds a screen class, its intent or null, and a view id that must exist after
		// setup.
		Object[][] screens = {
				{ UserHistoryActivity.class, null, R.id.expandableListView },
				{ UserWorldRankActivity.class, null, R.id.rankList },
				{ UserCommentActivity.class, board, R.id.commentList },
				{ UserPublishCommentActivity.class, null, R.id.content },
				{ UserReplyCommentActivity.class, null, R.id.content },
				{ UserSystemMsgActivity.class, null, R.id.swipeList },
				{ userSystemMsgContenActivity.class, new Intent().putExtra("content", "text"), R.id.content },
				{ UserMovingTargetActivity.class, null, R.id.seekBar },
				{ UserSettingActivity.class, null, R.id.wifiControl },
				{ UserAboutActivity.class, null, R.id.version },
				{ UserFeedbackActivity.class, null, R.id.sendButton },
				{ UserStatementActivity.class, null, R.id.local_webview },
				{ UserMessageActivity.class, null, R.id.playNotDisturb },
				{ UserAgreementActivity.class, null, R.id.local_webview },
				{ UserPrivacyPolicyActivity.class, null, R.id.local_webview } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			// A null entry gets an empty intent; setClass then points the intent at the screen
			// class.
			Intent intent = screen[1] == null ? new Intent() : (Intent) screen[1];
			Activity a = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
			assertNotNull(type.getSimpleName(), a.findViewById((Integer) screen[2]));
			// With a signed-in user and these extras, no screen finishes itself during setup.
			assertFalse(type.getSimpleName(), a.isFinishing());
		}
		// Lets the replies for all the screens opened above arrive before the About checks.
		settle();

		UserAboutActivity about = Robolectric.buildActivity(UserAboutActivity.class).setup().get();
		// The version field shows the package's versionName.
		assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
				text(about.getWindow().getDecorView(), R.id.version));
		// Clicking the statement item starts the statement screen, which is then built from that
		// same intent.
		about.findViewById(R.id.statement).performClick();
		Intent statement = shadowOf(about).getNextStartedActivity();
		assertEquals(UserStatementActivity.class.getName(), statement.getComponent().getClassName());
		// the statement page shows its text
		View page = Robolectric.buildActivity(UserStatementActivity.class, statement).setup().get().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<>();
		page.findViewsWithText(found, app().getString(R.string.statement_text), View.FIND_VIEWS_WITH_TEXT);
		// The statement text appears exactly once and is visible on screen.
		assertEquals(1, found.size());
		assertTrue(found.get(0).isShown());
	}
}
