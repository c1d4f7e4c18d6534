/*
 * Runs URLConnectionDaoAPI against a JDK HttpServer on a free loopback port. The server records
 * each request as method, URI and body in hits, and answers by path: status 500 for /fail,
 * truncated JSON for /bad, empty rows for /none, a gzip body for /gz, and ROWS otherwise. get and
 * post each build a cached DaoRequest and pass it with a Rec listener to the API. They then pump
 * the looper until at least two callbacks arrive, plus 200 ms more. The tests compare the callback
 * sequence, parsed rows and hits with what each path should yield.
 */
package com.selvatix.tv.market.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's requests as its pages make them, against a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class URLConnectionDaoAPITest {
	/**
	 * One row with appid 7 and versioncode 2, and total 1.
	 */
	private static final String ROWS = "{\"rows\":[{\"appid\":\"7\",\"packagename\":\"com.demo.a\",\"title\":\"A\",\"versioncode\":2}],\"total\":1}";
	private HttpServer server;
	private String base;
	/**
	 * The server thread adds to this list while the test thread reads it, so a copy-on-write list
	 * is used.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();

	/** Records each callback, marking one that does not come on the app's (main) thread. */
	static class Rec<T> extends DaoListenerAdapter<T> {
		final List<String> events = new CopyOnWriteArrayList<>();
		T result;

		void add(String e) {
			// A callback off the main looper's thread gets the "@off-thread" suffix, so it fails
			// the equality checks on events.
			events.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? e : e + "@off-thread");
		}

		public void onPrepare() { add("prepare"); }
		public void onPrepareRefresh() { add("refresh"); }
		public void onLoaded(T r) { result = r; add("loaded"); }
		public void onEmpty() { add("empty"); }
		public void onError(int code) { add("error " + code); }
		public void onNoneUpdate() { add("none"); }
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange x) throws java.io.IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = x.getRequestURI().getPath();
		hits.add(x.getRequestMethod() + " " + x.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		byte[] out = (path.equals("/bad") ? "{\"rows\":[{" : path.equals("/none") ? "{\"rows\":[]}" : ROWS).getBytes(StandardCharsets.UTF_8);
		if (path.equals("/gz")) x.getResponseHeaders().add("Content-Encoding", "gzip");
		// A response length of 0 tells the JDK server to send the body chunked, whatever its
		// length.
		x.sendResponseHeaders(path.equals("/fail") ? 500 : 200, 0);
		// Closing the GZIP stream writes its trailer and closes the exchange's body.
		try (OutputStream os = path.equals("/gz") ? new GZIPOutputStream(x.getResponseBody()) : x.getResponseBody()) {
			os.write(out);
		}
	}

	private <T> Rec<T> get(String url, Rec<T> rec) {
		DaoAPI api = new URLConnectionDaoAPI();
		// Both helpers use the same cache folder, so a second request to the same URL can be
		// answered from it.
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest request = new DaoRequest();
		request.setCache(true);
		request.setUrl(url);
		api.get(request, rec);
		// "prepare" always comes first here, so a second event means the outcome has arrived.
		Host.pumpUntil(() -> rec.events.size() > 1, 15000);
		// The extra 200 ms catches a callback that follows the outcome, such as "refresh".
		Host.pump(200);
		return rec;
	}

	@Test
	public void getParsesRowsOnAppThreadThenServesCacheForSameUrl() {
		HashMap<String, String> params = new HashMap<>();
		params.put("word", "a b&c");
		params.put("appid", "7");
		// The asserted query shows the encoding: "a b&c" becomes a+b%26c, space to + and & to %26.
		String url = HttpUtils.createGetUrl(base + "/detail", params);

		// The empty braces make an anonymous subclass, whose generic superclass keeps the type
		// argument ResponseResult<GameItem>.
		Rec<ResponseResult<GameItem>> first = get(url, new Rec<ResponseResult<GameItem>>() {});
		assertEquals(List.of("prepare", "loaded"), first.events);
		assertEquals(List.of("GET /detail?appid=7&word=a+b%26c"), hits);
		assertEquals(1, first.result.getTotal());
		GameItem item = first.result.getRows().get(0);
		assertEquals("com.demo.a", item.getPackagename());
		assertEquals(2, item.getVersioncode());

		Rec<ResponseResult<GameItem>> second = get(url, new Rec<ResponseResult<GameItem>>() {});
		// The second request gets its result from the cache ("loaded") and then a "refresh". hits
		// stays at one, so the server is not asked again.
		assertEquals(List.of("prepare", "loaded", "refresh"), second.events);
		assertEquals("com.demo.a", second.result.getRows().get(0).getPackagename());
		assertEquals(1, hits.size());
	}

	private Rec<ResponseResult<GameItem>> post(String url, String content) throws Exception {
		DaoAPI api = new URLConnectionDaoAPI();
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest request = new DaoRequest();
		request.setUrl(url);
		request.setCache(true);
		// 12 hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
		request.setCacheTime(12 * 60 * 60 * 1000L);
		request.setPostContent(content.getBytes("utf-8"));
		Rec<ResponseResult<GameItem>> rec = new Rec<ResponseResult<GameItem>>() {};
		api.post(request, rec);
		assertTrue(Host.pumpUntil(() -> rec.events.size() > 1, 15000));
		Host.pump(200);
		return rec;
	}

	@Test
	public void postSendsContentAndReadsGzipReply() throws Exception {
		Rec<ResponseResult<GameItem>> rec = post(base + "/gz", "apps=[]");
		assertEquals(List.of("prepare", "loaded"), rec.events);
		// The post body reaches the server as given, after the URI.
		assertEquals(List.of("POST /gz apps=[]"), hits);
		assertEquals("com.demo.a", rec.result.getRows().get(0).getPackagename());
	}

	@Test
	public void serverErrorAndBadJsonReportTheirCodesAndNoRowsIsEmptyOnce() throws Exception {
		// A 500 reply reports -9997 and unparsable JSON reports -9998, each after "prepare".
		assertEquals(List.of("prepare", "error -9997"), get(base + "/fail", new Rec<ResponseResult<GameItem>>() {}).events);
		assertEquals(List.of("prepare", "error -9998"), get(base + "/bad", new Rec<ResponseResult<GameItem>>() {}).events);
		assertEquals(List.of("prepare", "empty"), get(base + "/none", new Rec<ResponseResult<GameItem>>() {}).events);
		// Empty rows end in a single "empty" for GET and POST alike.
		assertEquals(List.of("prepare", "empty"), post(base + "/none", "apps=[]").events);
	}
}
