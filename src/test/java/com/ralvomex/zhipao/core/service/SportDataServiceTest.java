/*
 * Checks that SportDataService uploads locally pending records to a backend run in the same
 * process. A sport row and a weekly target are stored as not uploaded, the service is created, and
 * the test waits until the local record is marked uploaded and the server answers queries with the
 * same values. Each test starts its own BackendServer, points the app at it with the zhipao.server
 * system property and clears ApiClient's cached instance, then undoes both afterwards. Before
 * creating the service, each test snapshots the live threads and the database open count, so
 * stop() can find the service's own threads and check that destroying it gives every database
 * reference back.
 */
package com.ralvomex.zhipao.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralvomex.zhipao.testing.TestHost.waitFor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.SportTargetDao;
import com.ralvomex.zhipao.core.data.UserDatabaseHelper;
import com.ralvomex.zhipao.core.data.UploadSportDataDao;
import com.ralvomex.zhipao.core.model.SportTarget;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** SportDataService sends a pending run and a pending target to the backend and marks them uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SportDataServiceTest {

	private BackendServer server;

	@Before
	public void backend() throws Exception {
		// Port 0 lets the system pick a free port, which the base URL then carries.
		server = BackendServer.start(0);
		System.setProperty("zhipao.server", server.getBaseUrl());
		// Cleared after the property is set, so the next client the app builds is for this server.
		resetApiClient();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		System.clearProperty("zhipao.server");
		// Cleared again so no later test reuses a client for the stopped server.
		resetApiClient();
	}

	private static void resetApiClient() throws Exception {
		// Nulls ApiClient's static instance by reflection, so a client made for an earlier server
		// is not reused.
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Calls the backend directly, not through the app, to create users and read back what the
	 * service sent; an HTTP error status or a body that is not a JSON object fails the test with
	 * an exception.
	 */
	private JsonObject post(String call, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/Sport/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The rows of this user (the database may hold other tests' rows). */
	private static List<UploadSportData> rowsOf(List<UploadSportData> rows, int userId) {
		// Builds a new list, leaving the one given untouched; an empty result means this user has
		// no such rows.
		List<UploadSportData> own = new ArrayList<>();
		for (UploadSportData row : rows) {
			if (row.getUserId() == userId) {
				own.add(row);
			}
		}
		return own;
	}

	private static int openCount() {
		// UserDatabaseHelper keeps its count of open references in a static AtomicInteger, read
		// here by reflection.
		return ReflectionHelpers.<AtomicInteger>getStaticField(UserDatabaseHelper.class, "openCount").get();
	}

	/** Destroying the service ends its two threads, and the database references they took are given back. */
	private static void stop(ServiceController<SportDataService> service, Set<Thread> before, int open) {
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads started since the snapshot whose class name begins with the service's
			// name count, so the runner's and other tests' threads are ignored.
			if (!before.contains(t) && t.getClass().getName().startsWith(SportDataService.class.getName())) {
				threads.add(t);
			}
		}
		// The service is expected to run exactly two such threads.
		assertEquals(2, threads.size());
		service.destroy();
		for (Thread t : threads) {
			// Each thread must be dead before the count is checked, since a live one may still
			// hold a database reference.
			waitFor(() -> !t.isAlive());
		}
		// The count must be back to its value from before the service was created.
		assertEquals(open, openCount());
	}

	@Test
	public void pendingRunIsUploadedAndMarkedUploaded() throws Exception {
		// Logging in with a third-party id creates the user on the server and returns its userId,
		// so the uploaded row belongs to an account the server knows.
		int userId = post("clientUser_loginWithOther.do", "otherId=42&otherType=QQ&userName=Runner")
				.getAsJsonObject("userInfo").get("userId").getAsInt();
		UploadSportDataDao dao = new UploadSportDataDao(RuntimeEnvironment.getApplication());
		UploadSportData run = new UploadSportData();
		run.setUserId(userId);
		run.setStartTime("2026-12-14 08:00:00");
		run.setEndTime("2026-12-14 08:30:00");
		run.setDistance(4.25);
		run.setTimeLength(1800);
		run.setCalori(310.5);
		run.setDeviceType("TREADMILL");
		run.setUpload(false);
		dao.insertRecord(run);

		// Taken just before create, so the service's new threads and database references stand
		// apart from earlier ones.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		int open = openCount();
		ServiceController<SportDataService> service = Robolectric.buildService(SportDataService.class).create();
		// the upload thread waits 30 s before each pass: wake the new one now
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().endsWith("SportDataUploadThread")) {
				t.interrupt();
			}
		}
		// Only this user's rows are looked at, since the shared database may hold other tests'
		// pending rows.
		waitFor(() -> rowsOf(dao.findByUploadStatus(false), userId).isEmpty());
		assertTrue(rowsOf(dao.findByUploadStatus(false), userId).isEmpty());
		List<UploadSportData> uploaded = rowsOf(dao.findByUploadStatus(true), userId);
		assertEquals(1, uploaded.size());
		// The uploaded row is removed so it does not stay behind for later tests.
		dao.deleteRecord(uploaded.get(0));
		stop(service, before, open);
		dao.release();

		JsonObject history = post("clientSportData_getSportData.do",
				"userId=" + userId + "&beginDate=2026-12-14&endDate=2026-12-14");
		// The server must now hold exactly that one run for the day, with its 4.25 km.
		assertEquals(1, history.get("totalCount").getAsInt());
		assertEquals(4.25, history.get("totalDistance").getAsDouble(), 0);
	}

	@Test
	public void pendingTargetIsUploadedAndMarkedUploaded() throws Exception {
		// The login reply's userInfo is mapped straight onto a User with Gson.
		User user = new Gson().fromJson(post("clientUser_loginWithOther.do", "otherId=43&otherType=QQ&userName=Target")
				.get("userInfo"), User.class);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.getUserSession().setCurrentUser(user);
		// as the home screen stores a target it could not send: 30 km in a week, not uploaded
		SportTargetDao dao = new SportTargetDao(app);
		SportTarget target = new SportTarget();
		target.setUserId(user.getUserId());
		target.setTargetDistance(30.0);
		target.setTargetTime(7);
		target.setUpload(false);
		dao.insertTarget(target);

		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		int open = openCount();
		ServiceController<SportDataService> service = Robolectric.buildService(SportDataService.class).create();
		// findFirst reads the first target row, here the one just inserted.
		waitFor(() -> dao.findFirst().isUpload());
		assertTrue(dao.findFirst().isUpload());
		stop(service, before, open);
		dao.release();
		// The server hands back the stored target with the same distance and day count.
		JsonObject held = post("clientTarget_getSportTarget.do", "userId=" + user.getUserId()).getAsJsonObject("sportTarget");
		assertEquals(30.0, held.get("targetDistance").getAsDouble(), 0);
		assertEquals(7, held.get("targetTime").getAsInt());
	}
}
