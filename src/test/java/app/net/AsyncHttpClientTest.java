/*
 * Runs a JDK HttpServer on a free loopback port and sends requests to it through AsyncHttpClient,
 * recording each callback in a Recorder. The echo, broken and text endpoints exercise a good
 * reply, a 500 status and a body that is not JSON. The server handlers run on the server's own
 * threads, so they hand the received body and headers to the test thread through AtomicReferences.
 * Each test builds a fresh client against /Sport/ on the port the server got, then waits with
 * await before asserting.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvomex.zhipao.core.model.JsonBase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.GsonParser;

/** The app's HTTP stack: a form POST to a server on this machine, its JSON reply and its errors. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	private HttpServer server;
	private final AtomicReference<String> body = new AtomicReference<>();
	private final AtomicReference<String> contentType = new AtomicReference<>();
	private final AtomicReference<String> appHeader = new AtomicReference<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS choose a free port, and client() reads it back from getAddress, so
		// runs never collide on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Sport/echo.do", exchange -> {
			body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
			appHeader.set(exchange.getRequestHeaders().getFirst("X-App"));
			// The reply carries exactly the reCode and reMsg that postsFormAndParsesReply checks.
			// The Set-Cookie header is what client.getCookie later reports.
			byte[] reply = "{\"reCode\":\"0\",\"reMsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.createContext("/Sport/broken.do", exchange -> {
			// A length of -1 sends no body. The bare 500 is what errorStatusReachesOnError expects
			// to end in onError with no success.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * The fields are volatile because the client's callbacks write them while the test thread
	 * reads them in await. onSuccess and onError both set done, so await stops on either outcome.
	 */
	private static class Recorder<T> extends HttpTransport.ResponseCallback<T> {
		volatile boolean started;
		volatile T parsed;
		volatile T success;
		volatile Throwable error;
		volatile boolean done;

		@Override
		public void onStart() {
			started = true;
		}

		@Override
		public void onParsed(T response) {
			parsed = response;
		}

		@Override
		public void onSuccess(T response) {
			success = response;
			done = true;
		}

		@Override
		public void onError(Throwable ex) {
			error = ex;
			done = true;
		}
	}

	/**
	 * The loop allows 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
	 * that any callbacks posted there can run; the loop stops early once done is set.
	 */
	private static void await(Recorder<?> recorder) throws InterruptedException {
		for (int i = 0; i < 500 && !recorder.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("request finished", recorder.done);
	}

	private AsyncHttpClient client() {
		// The call name is appended to this base, so send("echo.do", ...) reaches the
		// /Sport/echo.do context registered above.
		return new AsyncHttpClient.Builder("http://127.0.0.1:" + server.getAddress().getPort() + "/Sport/").build();
	}

	@Test
	public void postsFormAndParsesReply() throws Exception {
		AsyncHttpClient client = client();
		HashMap<String, String> params = new HashMap<>();
		params.put("userCode", "a b@example.com");
		params.put("token", null);
		Recorder<JsonBase> recorder = new Recorder<>();
		client.send("echo.do", params, recorder, new GsonParser<JsonBase>(JsonBase.class));
		await(recorder);

		assertTrue(recorder.started);
		assertNull(recorder.error);
		assertEquals("0", recorder.success.getReCode());
		assertEquals("ok", recorder.success.getReMsg());
		assertNotNull(recorder.parsed);
		assertEquals("application/x-www-form-urlencoded", contentType.get());
		HashMap<String, String> form = new HashMap<>();
		for (String pair : body.get().split("&")) {
			// A limit of -1 keeps a trailing empty part, so "token=" splits into ["token", ""].
			// Without it the split gives one element and kv[1] would throw.
			String[] kv = pair.split("=", -1);
			// Decoding lets the assertion hold whether the client sent the space as + or %20.
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("a b@example.com", form.get("userCode"));
		assertEquals("", form.get("token"));
		// the session cookie is kept for later requests
		assertEquals("JSESSIONID=abc", client.getCookie());
	}

	@Test
	public void headersGoAsRequestHeaders() throws Exception {
		AsyncHttpClient client = client();
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-App", "zhipao");
		client.setHeaders(headers);
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", "7");
		Recorder<JsonBase> recorder = new Recorder<>();
		client.send("echo.do", params, recorder, new GsonParser<JsonBase>(JsonBase.class));
		await(recorder);
		assertEquals("zhipao", appHeader.get());
		// With one parameter the whole body must be exactly "userId=7", so the header went out as
		// a header and not as a form field.
		assertEquals("userId=7", body.get());
	}

	@Test
	public void errorStatusReachesOnError() throws Exception {
		Recorder<JsonBase> recorder = new Recorder<>();
		client().send("broken.do", new HashMap<String, String>(), recorder, new GsonParser<JsonBase>(JsonBase.class));
		await(recorder);
		assertNotNull(recorder.error);
		assertNull(recorder.success);
	}

	@Test
	public void unparsableReplyReachesOnError() throws Exception {
		// This context is added to the already running server. Its body fails JSON parsing, so the
		// test expects onError and neither onParsed nor onSuccess.
		server.createContext("/Sport/text.do", exchange -> {
			byte[] reply = "<html>not json".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		Recorder<JsonBase> recorder = new Recorder<>();
		// Null params are accepted and give an empty form body.
		client().send("text.do", null, recorder, new GsonParser<JsonBase>(JsonBase.class));
		await(recorder);
		assertNotNull(recorder.error);
		assertNull(recorder.success);
		assertNull(recorder.parsed);
	}
}
