/*
 * Stand-in for the app's web backend (http://api.example/Sport/*.do), which can't be had here.
 * It answers every endpoint the app calls, on 127.0.0.1, and keeps everything in memory until it
 * stops: accounts (encoded passwords as the app sends them, tokens, profile, head images), the
 * check codes for registering and resetting a password (the code that would be mailed is printed
 * on the console), the uploaded runs, praises, message-board comments, system messages (one
 * welcome message for each new account) and running targets.
 *
 * Start by hand:  java -cp <classes>:gson-2.8.9.jar server.BackendServer [port]   (default 8080)
 * or from code:   BackendServer server = BackendServer.start(0); ... server.stop();
 * then run the app with -Dzhipao.server=http://127.0.0.1:<port> (read by ApiClient.serverUrl).
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	static class Account {
		int id;
		String userCode, loginPwd, userName, gender = "m", height = "", weight = "", bir = "",
				favorite = "", headImg = "", token, lastLogin, otherKey;
	}

	static class Run {
		int userId;
		String startTime, endTime, deviceType;
		double distance, timeLength, calori;
	}

	static class Comment {
		int targetId, userId;
		Integer reUserId;
		String userName, reUserName, content, time;
	}

	static class Msg {
		int id, toUserId;
		String title, content, time;
	}

	static class Target {
		int id, userId, targetTime;
		double targetDistance;
		String beginDate, endDate, setDate;
	}

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<Integer, Account> users = new LinkedHashMap<Integer, Account>();
	private final Map<String, String> registCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final List<Run> runs = new ArrayList<Run>();
	private final Map<Integer, Set<Integer>> praisers = new HashMap<Integer, Set<Integer>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<Integer, Target> targets = new HashMap<Integer, Target>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> imageTypes = new HashMap<String, String>();
	private int lastUserId, lastId;
	private HttpServer http;

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at " + server.getBaseUrl()
				+ " (run the app with -Dzhipao.server=" + server.getBaseUrl() + ")");
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Sport/headImg/")) {
				String key = path.substring("/Sport/headImg/".length());
				byte[] img;
				String type;
				synchronized (this) {
					img = images.get(key);
					type = imageTypes.get(key);
				}
				send(ex, img == null ? 404 : 200, img == null ? "text/plain" : type, img == null ? new byte[0] : img);
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(ex.getRequestBody());
			Map<String, Object> reply;
			synchronized (this) {
				try {
					if (name.equals("clientImg_uploadHeadImg.do")) {
						reply = uploadHeadImg(ex, body);
					} else {
						Map<String, String> p = form(ex.getRequestURI().getRawQuery());
						p.putAll(form(new String(body, StandardCharsets.UTF_8)));
						reply = call(name, p);
					}
				} catch (NumberFormatException | NullPointerException e) {
					reply = reply("1", "bad or missing parameter: " + e.getMessage());
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> call(String name, Map<String, String> p) {
		Account a;
		switch (name) {
		case "clientUser_getCode.do":
			return sendCode(p.get("userCode"), registCodes, false);
		case "clientUser_regist.do": {
			String email = p.get("userCode");
			if (byCode(email) != null) return reply("3", "already registered");
			String code = registCodes.get(email);
			if (code == null || !code.equals(p.get("checkCode"))) return reply("2", "wrong check code");
			registCodes.remove(email);
			a = newAccount(email, p.get("loginPwd"), email.substring(0, email.indexOf('@')), "m");
			return userReply(a);
		}
		case "clientUser_login.do":
			a = byCode(p.get("userCode"));
			if (a == null) return reply("2", "no such account");
			if (!String.valueOf(p.get("loginPwd")).equals(a.loginPwd)) return reply("3", "wrong password");
			return userReply(login(a));
		case "clientUser_loginWithOther.do": {
			String id = p.get("otherId"), type = p.get("otherType");
			if (id == null || id.isEmpty()) return reply("1", "no account id");
			String key = type + ":" + id;
			for (Account u : users.values()) {
				if (key.equals(u.otherKey)) return userReply(login(u));
			}
			String userName = p.get("userName");
			a = newAccount(type + "_" + id, null, userName == null || userName.isEmpty() ? type + "_" + id : userName,
					"f".equals(p.get("gender")) ? "f" : "m");
			a.otherKey = key;
			return userReply(a);
		}
		case "clientUser_getCode4ResetPwd.do":
			return sendCode(p.get("userCode"), resetCodes, true);
		case "clientUser_resetPwd.do": {
			String email = p.get("userCode");
			a = byCode(email);
			if (a == null) return reply("2", "no such account");
			String code = resetCodes.get(email);
			if (code == null || !code.equals(p.get("checkCode"))) return reply("3", "wrong check code");
			resetCodes.remove(email);
			a.loginPwd = p.get("newPwd");
			return reply("0", "password reset");
		}
		case "clientUser_modifyPwd.do":
			a = user(p);
			if (a == null) return reply("2", "no such user");
			if (!String.valueOf(p.get("loginPwd")).equals(a.loginPwd)) return reply("3", "wrong old password");
			a.loginPwd = p.get("newPwd");
			return reply("0", "password changed");
		case "clientUser_modifyInfo.do": {
			a = user(p);
			if (a == null) return reply("1", "no such user");
			String userName = p.get("userName");
			for (Account u : users.values()) {
				if (u != a && userName != null && !userName.isEmpty() && userName.equals(u.userName)) {
					return reply("2", "name taken");
				}
			}
			a.userName = p.getOrDefault("userName", a.userName);
			a.gender = p.getOrDefault("gender", a.gender);
			a.favorite = p.getOrDefault("favorite", a.favorite);
			a.height = p.getOrDefault("height", a.height);
			a.weight = p.getOrDefault("weight", a.weight);
			a.bir = p.getOrDefault("bir", a.bir);
			return userReply(a);
		}
		case "clientUser_getUserInfoById.do":
			a = user(p);
			return a == null ? reply("1", "no such user") : userReply(a);
		case "clientSportData_addSportData.do": {
			a = user(p);
			if (a == null || p.get("startTime") == null || p.get("startTime").length() < 10) {
				return reply("1", "no such user or no start time");
			}
			Run run = new Run();
			run.userId = a.id;
			run.startTime = p.get("startTime");
			run.endTime = p.get("endTime");
			run.distance = Double.parseDouble(p.get("distance"));
			run.timeLength = Double.parseDouble(p.get("timeLength"));
			run.calori = Double.parseDouble(p.get("calori"));
			run.deviceType = p.get("deviceType");
			runs.add(run);
			return reply("0", "saved");
		}
		case "clientSportData_getSportData.do":
			a = user(p);
			return a == null ? reply("1", "no such user") : history(a, p.get("beginDate"), p.get("endDate"));
		case "clientRank_getRank.do": {
			int viewer = Integer.parseInt(p.get("userId"));
			int start = Integer.parseInt(p.get("start")), limit = Integer.parseInt(p.get("limit"));
			List<Account> ranking = ranking();
			List<Object> rows = new ArrayList<Object>();
			for (int i = start; i < ranking.size() && i < start + limit; i++) {
				rows.add(rankItem(ranking.get(i), i + 1, viewer));
			}
			return reply("0", "ok", "rankInfo", rows);
		}
		case "clientRank_getUserRank.do":
			a = user(p);
			if (a == null) return reply("1", "no such user");
			return reply("0", "ok", "userRank", rankItem(a, ranking().indexOf(a) + 1, a.id));
		case "clientComment_savePraise.do": {
			a = users.get(Integer.parseInt(p.get("targetId")));
			Account praiser = user(p);
			if (a == null || praiser == null) return reply("1", "no such user");
			Set<Integer> set = praisersOf(a.id);
			boolean praised = set.add(praiser.id);
			if (!praised) {
				set.remove(praiser.id);
			}
			return reply("0", "ok", "flag", praised ? "1" : "0");
		}
		case "clientComment_getComments.do": {
			int targetId = Integer.parseInt(p.get("targetId"));
			int start = Integer.parseInt(p.get("start")), limit = Integer.parseInt(p.get("limit"));
			List<Object> rows = new ArrayList<Object>();
			int total = 0;
			for (Comment c : comments) {
				if (c.targetId == targetId && total++ >= start && rows.size() < limit) {
					Account poster = users.get(c.userId);
					rows.add(map("targetId", c.targetId, "userId", c.userId, "reUserId", c.reUserId,
							"userName", c.userName, "reUserName", c.reUserName, "content", c.content, "time", c.time,
							"headImg", poster.headImg, "gender", poster.gender));
				}
			}
			return reply("0", "ok", "total", "" + total, "commentInfo", rows);
		}
		case "clientComment_saveComment.do": {
			a = user(p);
			String reUserId = p.get("reUserId");
			if (a == null || users.get(Integer.parseInt(p.get("targetId"))) == null || p.get("content") == null) {
				return reply("1", "no such user or no content");
			}
			Comment c = new Comment();
			c.targetId = Integer.parseInt(p.get("targetId"));
			c.userId = a.id;
			c.reUserId = reUserId == null || reUserId.isEmpty() ? null : Integer.valueOf(reUserId);
			c.userName = p.get("userName");
			c.reUserName = p.get("reUserName");
			c.content = p.get("content");
			c.time = LocalDateTime.now().format(TIME);
			comments.add(c);
			return reply("0", "saved");
		}
		case "clientMessage_getMsg.do": {
			a = user(p);
			if (a == null) return reply("1", "no such user");
			List<Object> rows = new ArrayList<Object>();
			for (Msg m : messages) {
				if (m.toUserId == a.id) {
					rows.add(map("id", m.id, "title", m.title, "content", m.content, "type", "0", "time", m.time,
							"validTime", "", "isRead", "0", "fromUser", "system", "fromUserId", 0, "toUserId", m.toUserId));
				}
			}
			return reply("0", "ok", "messageList", rows);
		}
		case "clientTarget_getSportTarget.do":
			a = user(p);
			if (a == null) return reply("1", "no such user");
			return reply("0", "ok", "sportTarget", target(targets.get(a.id)));
		case "clientTarget_saveSportTarget.do": {
			a = user(p);
			if (a == null) return reply("1", "no such user");
			Target t = new Target();
			t.id = ++lastId;
			t.userId = a.id;
			t.targetDistance = Double.parseDouble(p.get("targetDistance"));
			t.targetTime = (int) Double.parseDouble(p.get("targetTime"));
			t.beginDate = LocalDate.now().toString();
			t.endDate = LocalDate.now().plusDays(t.targetTime).toString();
			t.setDate = LocalDateTime.now().format(TIME);
			targets.put(a.id, t);
			return reply("0", "saved");
		}
		default:
			return null;
		}
	}

	/** Issues a check code for the email (for registering, or for resetting when the account must exist). */
	private Map<String, Object> sendCode(String email, Map<String, String> codes, boolean mustExist) {
		if (email == null || !EMAIL.matcher(email).matches()) return reply("2", "invalid email");
		if ((byCode(email) != null) != mustExist) {
			return reply("3", mustExist ? "no such account" : "already registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(email, code);
		System.out.println("[backend] check code for " + email + ": " + code);
		return reply("0", "code sent");
	}

	private Account newAccount(String userCode, String loginPwd, String userName, String gender) {
		Account a = new Account();
		a.id = ++lastUserId;
		a.userCode = userCode;
		a.loginPwd = loginPwd;
		a.userName = userName;
		a.gender = gender;
		users.put(a.id, a);
		Msg m = new Msg();
		m.id = ++lastId;
		m.toUserId = a.id;
		m.title = "Welcome";
		m.content = "Welcome, " + userName + "! Your account " + userCode + " is ready.";
		m.time = LocalDateTime.now().format(TIME);
		messages.add(m);
		return login(a);
	}

	private Account login(Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.lastLogin = LocalDateTime.now().format(TIME);
		return a;
	}

	private Account byCode(String userCode) {
		for (Account a : users.values()) {
			if (a.userCode.equalsIgnoreCase(userCode)) return a;
		}
		return null;
	}

	private Account user(Map<String, String> p) {
		return users.get(Integer.parseInt(p.get("userId")));
	}

	private Set<Integer> praisersOf(int userId) {
		Set<Integer> set = praisers.get(userId);
		if (set == null) {
			praisers.put(userId, set = new HashSet<Integer>());
		}
		return set;
	}

	private double distanceSince(int userId, String fromDay, String toDay) {
		double sum = 0;
		for (Run run : runs) {
			String day = run.startTime.substring(0, 10);
			if (run.userId == userId && day.compareTo(fromDay) >= 0 && day.compareTo(toDay) <= 0) {
				sum += run.distance;
			}
		}
		return sum;
	}

	/** All users, most kilometres first (ties by who joined first). */
	private List<Account> ranking() {
		List<Account> list = new ArrayList<Account>(users.values());
		final Map<Integer, Double> totals = new HashMap<Integer, Double>();
		for (Account a : list) {
			totals.put(a.id, distanceSince(a.id, "", "9999"));
		}
		list.sort((x, y) -> Double.compare(totals.get(y.id), totals.get(x.id)));
		return list;
	}

	private Map<String, Object> rankItem(Account a, int rank, int viewerId) {
		return map("userId", a.id, "userName", a.userName, "userCode", a.userCode, "gender", a.gender,
				"headImg", a.headImg, "rank", rank, "totalRun", distanceSince(a.id, "", "9999"),
				"praiseCount", praisersOf(a.id).size(), "isPraise", praisersOf(a.id).contains(viewerId) ? "1" : "0");
	}

	private Map<String, Object> userReply(Account a) {
		LocalDate today = LocalDate.now();
		double totalTime = 0;
		String lastTime = "";
		for (Run run : runs) {
			if (run.userId == a.id) {
				totalTime += run.timeLength;
				if (run.endTime != null && run.endTime.compareTo(lastTime) > 0) {
					lastTime = run.endTime;
				}
			}
		}
		Map<String, Object> sport = map("id", a.id, "userCode", a.userCode,
				"totalRun", distanceSince(a.id, "", "9999"), "totalTime", totalTime,
				"weekRun", distanceSince(a.id, today.with(DayOfWeek.MONDAY).toString(), "9999"),
				"dayRun", distanceSince(a.id, today.toString(), "9999"),
				"monthRun", distanceSince(a.id, today.withDayOfMonth(1).toString(), "9999"),
				"lastTime", lastTime, "praiseCount", praisersOf(a.id).size());
		return reply("0", "ok", "userInfo", map("userId", a.id, "userCode", a.userCode, "userName", a.userName,
				"userPhone", "", "lastLogin", a.lastLogin, "height", a.height, "weight", a.weight, "bir", a.bir,
				"country", "", "province", "", "city", "", "gender", a.gender, "headImg", a.headImg,
				"token", a.token, "favorite", a.favorite, "sportData", sport));
	}

	/** The user's runs from beginDate to endDate (yyyy-MM-dd, both included), by day, latest day first. */
	private Map<String, Object> history(Account a, String beginDate, String endDate) {
		TreeMap<String, List<Run>> days = new TreeMap<String, List<Run>>();
		for (Run run : runs) {
			String day = run.startTime.substring(0, 10);
			if (run.userId == a.id && day.compareTo(beginDate) >= 0 && day.compareTo(endDate) <= 0) {
				days.computeIfAbsent(day, k -> new ArrayList<Run>()).add(run);
			}
		}
		List<Object> list = new ArrayList<Object>();
		int totalCount = 0;
		double totalDistance = 0, totalTime = 0, totalCalori = 0;
		for (Map.Entry<String, List<Run>> day : days.descendingMap().entrySet()) {
			List<Object> details = new ArrayList<Object>();
			double distance = 0, seconds = 0, calori = 0;
			for (Run run : day.getValue()) {
				details.add(map("date", day.getKey(), "startTime", run.startTime, "distance", run.distance,
						"timeLength", (int) (run.timeLength * 1000), "calori", run.calori, "deviceType", run.deviceType));
				distance += run.distance;
				seconds += run.timeLength;
				calori += run.calori;
			}
			list.add(map("date", day.getKey(), "count", (long) day.getValue().size(), "distance", distance,
					"timeLength", (int) (seconds * 1000), "calori", calori, "details", details));
			totalCount += day.getValue().size();
			totalDistance += distance;
			totalTime += seconds;
			totalCalori += calori;
		}
		return reply("0", "ok", "totalCount", totalCount, "totalDistance", totalDistance,
				"totalTimeLength", totalTime, "totalCalori", totalCalori, "sportData", list);
	}

	/** The target with its completion: km run since beginDate, and days gone by (at most targetTime). */
	private Map<String, Object> target(Target t) {
		if (t == null) return null;
		long days = ChronoUnit.DAYS.between(LocalDate.parse(t.beginDate), LocalDate.now());
		return map("id", t.id, "userId", t.userId, "targetDistance", t.targetDistance, "targetTime", t.targetTime,
				"completeDistance", distanceSince(t.userId, t.beginDate, t.endDate),
				"wasteTime", (int) Math.min(days, t.targetTime),
				"beginDate", t.beginDate, "endDate", t.endDate, "setDate", t.setDate);
	}

	/** multipart/form-data: fields userId, imgFileFileName and the file part imgFile. */
	private Map<String, Object> uploadHeadImg(HttpExchange ex, byte[] body) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) return reply("1", "not multipart");
		byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] img = null;
		String imgType = "image/png";
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int headStart = pos + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
			String name = nm.find() ? nm.group(1) : "";
			if (name.equals("imgFile")) {
				img = data;
				imgType = tm.find() ? tm.group(1).trim() : imgType;
			} else {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		Account a = users.get(Integer.parseInt(String.valueOf(fields.get("userId")).trim()));
		if (a == null) return reply("2", "no such user");
		if (img == null || img.length == 0) return reply("1", "no image");
		images.remove(a.headImg.substring(a.headImg.lastIndexOf('/') + 1)); // the previous head image
		String key = a.id + "-" + (++lastId);
		images.put(key, img);
		imageTypes.put(key, imgType);
		String host = ex.getRequestHeaders().getFirst("Host");
		a.headImg = (host == null ? getBaseUrl() : "http://" + host) + "/Sport/headImg/" + key;
		return reply("0", "uploaded " + fields.get("imgFileFileName"), "headImg", a.headImg);
	}

	/** A reply: reCode (numeric text), reMsg, then the given name/value pairs. */
	private static Map<String, Object> reply(String reCode, String reMsg, Object... more) {
		Map<String, Object> r = map("reCode", reCode, "reMsg", reMsg);
		r.putAll(map(more));
		return r;
	}

	/** A JSON object from name/value pairs (Gson leaves out null values). */
	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> p = new HashMap<String, String>();
		if (text == null || text.isEmpty()) return p;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
