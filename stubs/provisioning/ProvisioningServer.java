/*
 * Stand-in for the machine's Wi-Fi provisioning service (https://10.201.126.1:8443 on the machine's
 * own access point), which can't be had here. It serves the two calls WifiProvisioningClient makes,
 * over TLS on 127.0.0.1, with a key whose certificate the app's res/raw/ca trusts
 * (src/test/resources/wifi-provisioning/server.p12, password "provisioning"):
 *   GET  /provision/wifiListInfo  -> {"content":[{"bssid","flags","frequency","signalLevel","ssid"}, ...]},
 *        the networks the machine sees, as added with addNetwork;
 *   POST /provision/wifiSetup     {"ssid","pwd"[,"confirm"]} -> 200, the credentials kept in getSetups().
 *
 * Start by hand:  java -cp <classes>:gson.jar provisioning.ProvisioningServer server.p12 provisioning [port] [ssid:dBm ...]
 * or from code:   ProvisioningServer server = ProvisioningServer.start(0, p12Stream, "provisioning");
 * then run the app with -Dzhipao.provisioning=https://127.0.0.1:<port> (read by WifiProvisioningClient).
 */
package provisioning;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProvisioningServer {

	/** Credentials the app sent with wifiSetup. */
	public static class Setup {
		public final String ssid, pwd;
		public final boolean confirm;

		Setup(String ssid, String pwd, boolean confirm) {
			this.ssid = ssid;
			this.pwd = pwd;
			this.confirm = confirm;
		}
	}

	private final HttpsServer server;
	private final List<JsonObject> networks = new CopyOnWriteArrayList<>();
	private final List<Setup> setups = new CopyOnWriteArrayList<>();

	private ProvisioningServer(HttpsServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1 (port 0 = any free port) with the key and certificate in pkcs12. */
	public static ProvisioningServer start(int port, InputStream pkcs12, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(pkcs12, password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final ProvisioningServer stub = new ProvisioningServer(https);
		https.createContext("/provision/wifiListInfo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.wifiListInfo(exchange);
			}
		});
		https.createContext("/provision/wifiSetup", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.wifiSetup(exchange);
			}
		});
		https.start();
		return stub;
	}

	/** A network the machine sees; wifiListInfo reports the networks in the order added. */
	public void addNetwork(String ssid, String bssid, String flags, int frequency, int signalLevel) {
		JsonObject network = new JsonObject();
		network.addProperty("bssid", bssid);
		network.addProperty("flags", flags);
		network.addProperty("frequency", String.valueOf(frequency));
		network.addProperty("signalLevel", String.valueOf(signalLevel));
		network.addProperty("ssid", ssid);
		networks.add(network);
	}

	/** The credentials received, oldest first. */
	public List<Setup> getSetups() {
		return new ArrayList<>(setups);
	}

	public String getBaseUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void wifiListInfo(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, null);
			return;
		}
		JsonArray content = new JsonArray();
		for (JsonObject network : networks) {
			content.add(network);
		}
		JsonObject body = new JsonObject();
		body.add("content", content);
		reply(exchange, 200, body.toString());
	}

	private void wifiSetup(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, null);
			return;
		}
		Setup setup;
		try {
			JsonObject body = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
			JsonElement confirm = body.get("confirm");
			setup = new Setup(body.get("ssid").getAsString(), body.get("pwd").getAsString(),
					confirm != null && confirm.getAsBoolean());
		} catch (RuntimeException e) {
			// not JSON, or no ssid / pwd
			reply(exchange, 400, null);
			return;
		}
		setups.add(setup);
		System.out.println("provisioning: joining \"" + setup.ssid + "\"");
		reply(exchange, 200, null);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	/** Arguments: server.p12 password [port, default 8443] [ssid:dBm ...] (the networks it offers). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8443;
		ProvisioningServer server;
		try (InputStream p12 = new FileInputStream(args[0])) {
			server = start(port, p12, args[1]);
		}
		for (int i = 3; i < args.length; i++) {
			int colon = args[i].lastIndexOf(':');
			server.addNetwork(args[i].substring(0, colon), String.format("02:00:00:00:00:%02x", i),
					"[WPA2-PSK-CCMP][ESS]", 2437, Integer.parseInt(args[i].substring(colon + 1)));
		}
		System.out.println("Wi-Fi provisioning stand-in on " + server.getBaseUrl());
	}
}
