package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in over HTTP, called as the app calls it: form POSTs to /Sport/*.do, JSON back. */
public class BackendServerTest {

	private BackendServer server;

	@Before
	public void start() throws Exception {
		server = BackendServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** POSTs name/value pairs as application/x-www-form-urlencoded (UTF-8) and parses the JSON reply. */
	private JsonObject post(String call, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/Sport/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static String reCode(JsonObject reply) {
		return reply.get("reCode").getAsString();
	}

	/** Asks for a register code and reads it off the server's console, where the mail would go. */
	private String mailedCode(String email) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			assertEquals("0", reCode(post("clientUser_getCode.do", "userCode", email)));
		} finally {
			System.setOut(console);
		}
		Matcher m = Pattern.compile(Pattern.quote(email) + "\\D*(\\d{6})").matcher(printed.toString("UTF-8"));
		assertTrue(printed.toString("UTF-8"), m.find());
		return m.group(1);
	}

	private int register(String email, String pwd) throws Exception {
		JsonObject user = post("clientUser_regist.do", "userCode", email, "loginPwd", pwd, "checkCode", mailedCode(email))
				.getAsJsonObject("userInfo");
		assertEquals(email + " m", user.get("userCode").getAsString() + " " + user.get("gender").getAsString());
		return user.get("userId").getAsInt();
	}

	private void run(int userId, String start, String end, String km, String seconds, String kcal) throws Exception {
		assertEquals("0", reCode(post("clientSportData_addSportData.do", "userId", "" + userId, "startTime", start,
				"endTime", end, "distance", km, "timeLength", seconds, "calori", kcal, "deviceType", "TREADMILL")));
	}

	@Test
	public void accountRunsHistoryAndRank() throws Exception {
		String code = mailedCode("ann@example.com");
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("2", reCode(post("clientUser_regist.do", "userCode", "ann@example.com", "loginPwd", "ENC1",
				"checkCode", wrong)));
		JsonObject reg = post("clientUser_regist.do", "userCode", "ann@example.com", "loginPwd", "ENC1", "checkCode", code);
		assertEquals("0", reCode(reg));
		assertTrue(reg.getAsJsonObject("userInfo").get("token").getAsString().length() > 0);
		int ann = reg.getAsJsonObject("userInfo").get("userId").getAsInt();
		assertEquals("3", reCode(post("clientUser_getCode.do", "userCode", "ann@example.com")));
		assertEquals("3", reCode(post("clientUser_regist.do", "userCode", "ann@example.com", "loginPwd", "ENC1",
				"checkCode", code)));

		assertEquals("2", reCode(post("clientUser_login.do", "userCode", "nobody@example.com", "loginPwd", "ENC1")));
		assertEquals("3", reCode(post("clientUser_login.do", "userCode", "ann@example.com", "loginPwd", "ENC2")));
		JsonObject login = post("clientUser_login.do", "userCode", "ann@example.com", "loginPwd", "ENC1");
		assertEquals("0", reCode(login));
		assertEquals(ann, login.getAsJsonObject("userInfo").get("userId").getAsInt());

		run(ann, "2024-05-01 08:00:00", "2024-05-01 08:30:00", "5.0", "1800", "300.0");
		run(ann, "2024-05-03 18:00:00", "2024-05-03 18:10:00", "2.0", "600", "100.0");
		run(ann, "2024-05-03 19:00:00", "2024-05-03 19:20:00", "3.0", "1200", "200.0");
		run(ann, "2024-05-10 07:00:00", "2024-05-10 07:10:00", "1.0", "600", "50.0");
		JsonObject history = post("clientSportData_getSportData.do", "userId", "" + ann,
				"beginDate", "2024-05-01", "endDate", "2024-05-07");
		assertEquals("0", reCode(history));
		assertEquals(3, history.get("totalCount").getAsInt());
		assertEquals(10.0, history.get("totalDistance").getAsDouble(), 1e-9);
		assertEquals(3600.0, history.get("totalTimeLength").getAsDouble(), 1e-9);
		JsonArray days = history.getAsJsonArray("sportData");
		assertEquals(2, days.size());
		JsonObject may3 = days.get(0).getAsJsonObject();
		assertEquals("2024-05-03", may3.get("date").getAsString());
		assertEquals(2, may3.get("count").getAsLong());
		assertEquals(5.0, may3.get("distance").getAsDouble(), 1e-9);
		assertEquals(1800000, may3.get("timeLength").getAsInt());
		assertEquals(2, may3.getAsJsonArray("details").size());
		assertEquals("2024-05-01", days.get(1).getAsJsonObject().get("date").getAsString());

		int bob = register("bob@example.com", "ENC3");
		run(bob, "2024-05-02 09:00:00", "2024-05-02 10:00:00", "12.5", "3600", "700.0");
		assertEquals("1", post("clientComment_savePraise.do", "targetId", "" + bob, "userId", "" + ann)
				.get("flag").getAsString());
		JsonArray rank = post("clientRank_getRank.do", "userId", "" + ann, "start", "0", "limit", "20")
				.getAsJsonArray("rankInfo");
		assertEquals(2, rank.size());
		JsonObject first = rank.get(0).getAsJsonObject(), second = rank.get(1).getAsJsonObject();
		assertEquals(bob, first.get("userId").getAsInt());
		assertEquals(1, first.get("rank").getAsInt());
		assertEquals(12.5, first.get("totalRun").getAsDouble(), 1e-9);
		assertEquals(1, first.get("praiseCount").getAsInt());
		assertEquals("1", first.get("isPraise").getAsString());
		assertEquals(ann, second.get("userId").getAsInt());
		assertEquals(2, second.get("rank").getAsInt());
		assertEquals(11.0, second.get("totalRun").getAsDouble(), 1e-9);
		assertEquals("0", second.get("isPraise").getAsString());
		assertEquals(2, post("clientRank_getUserRank.do", "userId", "" + ann).getAsJsonObject("userRank")
				.get("rank").getAsInt());
		assertEquals(1, post("clientMessage_getMsg.do", "userId", "" + ann).getAsJsonArray("messageList").size());
	}
}
