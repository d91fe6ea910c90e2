/*
 * Drives the account screens under Robolectric against a BackendServer started once for the class:
 * registering with an emailed check code, logging in by password or through a third-party
 * platform, resetting and changing the password, editing the profile and avatar, and logging out.
 * The server prints each check code to standard output, so clickAndReadMailedCode captures
 * System.out to read it back. Replies arrive on the main looper, so the local waitFor idles it
 * while polling a condition. Every test registers a fresh address from the accounts counter, since
 * the server and the app's stores live across tests. The server's own answers are then checked
 * with direct form POSTs.
 */
package com.ralvomex.zhipao.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.PasswordEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import server.BackendServer;

/** The account screens (account, profile) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Shared by every test in the class; started in startServer and stopped once all tests have
	 * run.
	 */
	private static BackendServer server;
	/**
	 * Counts accounts made so far, so every test registers an address the shared server has not
	 * seen.
	 */
	private static int accounts;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		// Set before each test, and ApiClient's cached instance is cleared, so the app's next
		// request goes to this server.
		System.setProperty("zhipao.server", server.getBaseUrl());
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// a save in the test before would be within ClickThrottle's second, and this one dropped
		Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.set(null, 0L);
	}

	@After
	public void clearProperty() {
		System.clearProperty("zhipao.server");
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (HTTP replies arrive there), at most 10 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// A deadline 10 s ahead; the loop fails the test once it passes without the condition
		// holding.
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so replies already posted are handled and a condition
		// that already holds costs no sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep lets the background HTTP work post its reply before the next idle.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Sets an input's text as if typed; the view with that id must be an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String newEmail() {
		// Pre-increment: the first address uses 1, the next 2, and so on.
		return "runner" + (++accounts) + "@example.com";
	}

	/** Clicks a view while capturing the console, and waits for the check code printed for the email. */
	private static String clickAndReadMailedCode(View send, String email) throws Exception {
		PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An autoflushing UTF-8 stream, so whatever the server prints is in the buffer as soon as
		// it is written.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// The quoted address, then any non-digits, then exactly six digits, which are captured as
		// the code.
		final Pattern code = Pattern.compile(Pattern.quote(email) + "\\D*(\\d{6})");
		try {
			send.performClick();
			waitFor(() -> code.matcher(printed.toString("UTF-8")).find());
		} finally {
			// Restores the console even when the wait times out, so later output is not swallowed.
			System.setOut(console);
		}
		// Matches again on the whole buffer, since the lambda keeps no match.
		Matcher m = code.matcher(printed.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** A form POST to the stand-in, as the app sends it. */
	private static JsonObject post(String call, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments alternate name and value; an odd count runs past the end and throws.
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are URL-encoded; ("userId", "7", "token", "") gives userId=7&token=.
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/Sport/" + call).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers an account through the register screen with the code the server printed. */
	private static User register(String email, String pwd) throws Exception {
		// setup() takes the screen through create, start and resume, so its views are ready for
		// input.
		Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(a, R.id.inputemail, email);
		type(a, R.id.inputCode, clickAndReadMailedCode(a.findViewById(R.id.send), email));
		type(a, R.id.inputpassword, pwd);
		type(a, R.id.inputAgainPwd, pwd);
		// Submits the form; the reply opens a dialog whose positive button finishes the screen and
		// opens the profile editor.
		a.findViewById(R.id.circularButton1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.CsymDialogPositiveButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ModifyUserInfoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Registration leaves the new user as the session's current user, which is what is
		// returned.
		return app().getUserSession().getCurrentUser();
	}

	/** Logs in through the login screen; returns the screen. */
	private static Activity login(String email, String pwd) throws Exception {
		final Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.inputname, email);
		type(a, R.id.inputpassword, pwd);
		a.findViewById(R.id.circularButton1).performClick();
		// The name field is enabled again once the reply has been handled, whether the login
		// succeeded or not.
		waitFor(() -> a.findViewById(R.id.inputname).isEnabled());
		return a;
	}

	/** Lets the send button's countdown run a second at a time until the button shows the label. */
	private static void countdownUntil(TextView send, String label) {
		// At most 122 one-second steps, enough for a 120 s countdown; the loop stops early once
		// the label shows, and the assert reports a countdown that never reached it.
		for (int s = 0; s <= 121 && !label.equals(send.getText().toString()); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(label, send.getText().toString());
	}

	private static String loginCode(String email, String pwd) throws Exception {
		// The password is sent encoded with PasswordEncoder; the tests expect reCode "0" for the
		// current password and "3" for one that was replaced.
		return post("clientUser_login.do", "userCode", email, "loginPwd", PasswordEncoder.encode(pwd))
				.get("reCode").getAsString();
	}

	@Test
	public void registerWithMailedCodeLogsTheNewUserIn() throws Exception {
		String email = newEmail();
		User user = register(email, "Secret123");
		assertEquals(email, user.getUserCode());
		assertNotNull(user.getToken());
		assertNotNull(new UserDao(app()).findByUserId(user.getUserId()));
		// The server accepts the new password at once.
		assertEquals("0", loginCode(email, "Secret123"));
	}

	@Test
	public void loginWrongThenRightPasswordSavesUserAndSession() throws Exception {
		String email = newEmail();
		register(email, "Secret123");
		// Clearing the session first means the logged-in checks below come from these logins
		// alone.
		app().getUserSession().setCurrentUser(null);

		Activity wrong = login(email, "Wrong1234");
		// A wrong password leaves the login screen open and the session empty.
		assertFalse(wrong.isFinishing());
		assertFalse(app().getUserSession().isLoggedIn());

		Activity right = login(email, "Secret123");
		assertTrue(right.isFinishing());
		User user = app().getUserSession().getCurrentUser();
		assertEquals(email, user.getUserCode());
		User stored = new UserDao(app()).findByUserId(user.getUserId());
		// The stored user keeps the encoded password and the token of the session's user.
		assertEquals(PasswordEncoder.encode("Secret123"), stored.getLoginPwd());
		assertEquals(user.getToken(), stored.getToken());
	}

	@Test
	public void resetPasswordWithMailedCode() throws Exception {
		String email = newEmail();
		register(email, "Secret123");
		Activity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(a, R.id.inputEmail, email);
		type(a, R.id.inputCode, clickAndReadMailedCode(a.findViewById(R.id.send), email));
		type(a, R.id.newPwd, "NewSecret9");
		type(a, R.id.againNewPwd, "NewSecret9");
		a.findViewById(R.id.circularButton1).performClick();
		waitFor(a::isFinishing);
		// After the reset the old password gets "3" and the new one "0".
		assertEquals("3", loginCode(email, "Secret123"));
		assertEquals("0", loginCode(email, "NewSecret9"));
	}

	@Test
	public void resetCodeCanBeAskedAgainWhenEmailEditedAndAfterCountdown() throws Exception {
		String email = newEmail();
		register(email, "Secret123");
		final Activity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		final TextView send = (TextView) a.findViewById(R.id.send);
		final String second = a.getString(R.string.Second);
		type(a, R.id.inputEmail, email);
		clickAndReadMailedCode(send, email);
		// The send button becomes a countdown from 120, shown as the number followed by the Second
		// string.
		waitFor(() -> (120 + second).equals(send.getText().toString()));
		// Ten one-second steps bring the label down to 110.
		countdownUntil(send, 110 + second);
		// a wrong code gives the inputs back while the countdown runs; an edited email stops it
		type(a, R.id.inputCode, "000000");
		type(a, R.id.newPwd, "NewSecret9");
		type(a, R.id.againNewPwd, "NewSecret9");
		// A wrong code is submitted while the countdown is still running.
		a.findViewById(R.id.circularButton1).performClick();
		waitFor(() -> a.findViewById(R.id.inputEmail).isEnabled());
		// Setting the address again counts as an edit, which stops the countdown and makes the
		// send button usable at once.
		type(a, R.id.inputEmail, email);
		assertTrue(send.isEnabled() && send.isClickable());
		clickAndReadMailedCode(send, email);
		waitFor(() -> (120 + second).equals(send.getText().toString()));
		// at its end a code can be asked for again
		countdownUntil(send, a.getString(R.string.send));
		// After the countdown both the button and the address field are usable again.
		assertTrue(send.isEnabled() && send.isClickable());
		assertTrue(a.findViewById(R.id.inputEmail).isEnabled());
	}

	@Test
	public void thirdPartyLoginFailsWithoutAccountThenLogsInWithPlatformAccount() throws Exception {
		// Starts logged out, so the failed third-party attempt can be seen to leave no session.
		app().getUserSession().setCurrentUser(null);
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the platform has no signed-in account: its error reaches the screen as a tip
		a.findViewById(R.id.facebook).performClick();
		waitFor(() -> a.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().getUserSession().isLoggedIn());

		// what the platform hands back on a sign-in goes to the server as (otherId, otherType, name, gender)
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", "fb-42");
		res.put("name", "Ann Runner");
		res.put("gender", "female");
		// Calls the screen's platform callback directly with the fields a sign-in would hand back.
		a.shareCallback.onComplete(ShareSDK.getPlatform(Facebook.NAME), 8, res);
		waitFor(a::isFinishing);
		User user = app().getUserSession().getCurrentUser();
		assertEquals("Ann Runner", user.getUserName());
		// The gender value female is stored as "f".
		assertEquals("f", user.getGender());
		// The user code is the platform name, an underscore, then the platform id.
		assertEquals(Facebook.NAME + "_fb-42", user.getUserCode());
	}

	@Test
	public void profileEditIsSavedOnServerAndLogoutEndsSession() throws Exception {
		String email = newEmail();
		User user = register(email, "Secret123");
		// The editor opens on the registered user's name.
		final ModifyUserInfoActivity a = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		assertEquals(user.getUserName(), ((TextView) a.findViewById(R.id.nameValue)).getText().toString());
		// the values the sheets leave on the screen
		((TextView) a.findViewById(R.id.nameValue)).setText("Bea Runner");
		((TextView) a.findViewById(R.id.interestValue)).setText("hills");
		// The save action is the right_text view in the action bar's custom view.
		a.getSupportActionBar().getCustomView().findViewById(R.id.right_text).performClick();
		// Both edited values on the session's user show that the server reply was applied.
		waitFor(() -> "Bea Runner".equals(app().getUserSession().getCurrentUser().getUserName())
				&& "hills".equals(app().getUserSession().getCurrentUser().getFavorite()));
		JsonObject info = post("clientUser_getUserInfoById.do", "userId", "" + user.getUserId(), "token", "")
				.getAsJsonObject("userInfo");
		assertEquals("Bea Runner", info.get("userName").getAsString());
		assertEquals("hills", info.get("favorite").getAsString());
		// The token is unchanged by the save.
		assertEquals(user.getToken(), app().getUserSession().getCurrentUser().getToken());
		assertEquals("Bea Runner", new UserDao(app()).findByUserId(user.getUserId()).getUserName());

		a.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation; the positive button ends the session, removes the local
		// user row and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.CsymDialogPositiveButton).performClick();
		assertTrue(a.isFinishing());
		assertNull(app().getUserSession().getCurrentUser());
		assertNull(new UserDao(app()).findByUserId(user.getUserId()));
	}

	@Test
	public void profileOpensTwiceForUserWithoutGenderAndKeepsPhotoFolder() throws Exception {
		register(newEmail(), "Secret123").setGender(null);
		Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
		// Opened a second time to check that the photo folder is not created again inside itself.
		Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
		File root = Environment.getExternalStorageDirectory();
		// The photo folder sits at ZhiPao/img under external storage, and no ZhiPao/ZhiPao
		// appears.
		assertTrue(new File(root, "ZhiPao/img").isDirectory());
		assertFalse(new File(root, "ZhiPao/ZhiPao").exists());
	}

	@Test
	public void imperialProfileShowsInchesAndPoundsAndSavesCentimetres() throws Exception {
		User user = register(newEmail(), "Secret123");
		user.setHeight("175.0");
		user.setWeight("70.0");
		// This setting switches the screen to inches and pounds.
		app().getSettingsStore().putBoolean("SETING_UNITE_MODE", true);
		final ModifyUserInfoActivity a = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		final TextView height = (TextView) a.findViewById(R.id.heightValue);
		// 175.0 cm / 2.54 = 68.9, shown as 69 in; 70.0 kg × 2.2046 = 154.3 lb, shown as 154; BMI
		// 70 / 1.75² = 22.86, shown as 22.9.
		assertEquals("69", height.getText().toString());
		assertEquals("154", ((TextView) a.findViewById(R.id.weightValue)).getText().toString());
		assertEquals("22.9", ((TextView) a.findViewById(R.id.bmiValue)).getText().toString());

		// the height wheel opens on the user's 69 in; OK keeps it, stored as centimetres
		a.findViewById(R.id.userHeight).performClick();
		// OK on the height wheel, left on the user's value.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("69", height.getText().toString());
		a.getSupportActionBar().getCustomView().findViewById(R.id.right_text).performClick();
		waitFor(() -> a.getString(R.string.ModifiedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject info = post("clientUser_getUserInfoById.do", "userId", "" + user.getUserId(), "token", "")
				.getAsJsonObject("userInfo");
		// The server keeps 175.0 cm, not 69 × 2.54 = 175.26, so an unchanged wheel does not round
		// the stored height.
		assertEquals("175.0", info.get("height").getAsString());
		assertEquals("70.0", info.get("weight").getAsString());
	}

	@Test
	public void avatarFromGalleryIsUploadedAndSet() throws Exception {
		User user = register(newEmail(), "Secret123");
		// Both permissions are granted up front, so choosing a photo is not held up by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File picked = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 40×40 PNG written to a temp file serves as the picked image.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final ModifyUserInfoActivity a = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		a.findViewById(R.id.headPortrait).performClick();
		// The negative button of the photo dialog chooses the gallery, which starts an
		// ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.CsymDialogNegativeButton).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Handing back the picked file's URI makes the screen ask for a crop next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// An empty crop result is enough for the screen to go on and upload the image.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

		waitFor(() -> a.getString(R.string.UploadedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
		String headImg = app().getUserSession().getCurrentUser().getHeadImg();
		// The new avatar URL points at the server's headImg path, and fetching it returns 200.
		assertTrue(headImg, headImg.startsWith(server.getBaseUrl() + "/Sport/headImg/"));
		HttpURLConnection c = (HttpURLConnection) new URL(headImg).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(headImg, new UserDao(app()).findByUserId(user.getUserId()).getHeadImg());
	}

	@Test
	public void changePasswordRefusesWrongOldPasswordThenChangesIt() throws Exception {
		String email = newEmail();
		register(email, "Secret123");
		ModifyUserInfoActivity profile = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		profile.findViewById(R.id.userNotifyPwd).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		// The password screen is built from the intent that the profile's change-password entry
		// started.
		final Activity a = Robolectric.buildActivity(MotifyPwdActivity.class, intent).setup().get();

		type(a, R.id.inputOldPwd, "NotMine99");
		type(a, R.id.inputNewPwd, "Changed77");
		type(a, R.id.inputAgainPwd, "Changed77");
		a.findViewById(R.id.MotifyPwd).performClick();
		// A wrong old password gives the OldPasswordError tip and keeps the screen open.
		waitFor(() -> a.getString(R.string.OldPasswordError).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.inputOldPwd, "Secret123");
		a.findViewById(R.id.MotifyPwd).performClick();
		waitFor(a::isFinishing);
		// The session's user now carries the encoded new password, and the server accepts only
		// that one.
		assertEquals(PasswordEncoder.encode("Changed77"), app().getUserSession().getCurrentUser().getLoginPwd());
		assertEquals("3", loginCode(email, "Secret123"));
		assertEquals("0", loginCode(email, "Changed77"));
	}

	@Test
	public void everyAccountScreenOpens() throws Exception {
		// A registered, logged-in user is in place while the screens open.
		register(newEmail(), "Secret123");
		Class<?>[] screens = { LoginActivity.class, RegistActivity.class, FindPwdActivity.class,
				MotifyPwdActivity.class, ModifyUserInfoActivity.class, UserActivity.class,
				UserLeftInfoActivity.class, UserLanguageActivity.class, UserHeightDialog.class,
				UserWeightDialog.class };
		for (Class<?> screen : screens) {
			// Each screen is set up in turn; a missing decor view fails with the screen's simple
			// name.
			Activity a = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			assertNotNull(screen.getSimpleName(), a.getWindow().getDecorView());
		}
		// The sex dialog takes its starting value from the sexValue extra; "f" checks the female
		// button.
		Activity sex = Robolectric.buildActivity(UserSexDialogActivity.class,
				new Intent().putExtra("sexValue", "f")).setup().get();
		assertTrue(((android.widget.RadioButton) sex.findViewById(R.id.radioFemale)).isChecked());
	}
}
