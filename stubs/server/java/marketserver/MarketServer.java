// Stand-in for the market server: a local HTTP server answering the app's API from stubs/server/data/market.json.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves lists, categories, search, details, albums, update checks and the game files (with Range)
 * over a small data set. Files (APK/GPK/OBB/NES/patch) and PNG images are generated at start.
 */
public class MarketServer {
	/** Bytes a second a game file is sent at; 0 sends it at once. The start slows files so a download can be paused. */
	public static int fileRate;

	private static final Set<String> INTERNAL = Set.of("tids", "s_tid", "pinyin", "datapack", "patchFrom", "essential", "_files");
	private static final String[] PROPS = {"propGameHandle", "propMouseController", "propCommonController", "propCamera"};

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject data;
	private final List<JsonObject> games = new ArrayList<>(), all = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Map<String, Long> unzipSizes = new HashMap<>();
	private final List<String> posts = new CopyOnWriteArrayList<>();

	public static MarketServer start(int port) throws IOException {
		return new MarketServer(port);
	}

	private MarketServer(int port) throws IOException {
		File dir = new File(System.getProperty("marketserver.data", "stubs/server/data"));
		data = JsonParser.parseString(Files.readString(new File(dir, "market.json").toPath())).getAsJsonObject();
		data.getAsJsonArray("games").forEach(e -> games.add(e.getAsJsonObject()));
		all.addAll(games);
		data.getAsJsonArray("apps").forEach(e -> all.add(e.getAsJsonObject()));
		for (JsonObject g : all) makeFiles(g);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Bodies POSTed to the analytics path (.../count.php), oldest first. */
	public List<String> posts() {
		return posts;
	}

	public static void main(String[] args) throws Exception {
		MarketServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.url());
		Thread.currentThread().join();
	}

	// ---- requests

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			int f = path.indexOf("/files/");
			if (f >= 0 && (path.startsWith("/files/") || path.startsWith("/mirror/files/"))) {
				file(x, files.get(path.substring(f + 7)), "application/octet-stream");
				return;
			}
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				file(x, images.computeIfAbsent(path, MarketServer::png), "image/png");
				return;
			}
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.endsWith("/count.php")) {
				InputStream in = new ByteArrayInputStream(body);
				if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
				posts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				send(x, 200, "{\"status\":1}");
				return;
			}
			JsonObject reply = reply(path, q, new String(body, StandardCharsets.UTF_8));
			if (reply == null) send(x, 404, "{}");
			else send(x, 200, reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "{}");
		} finally {
			x.close();
		}
	}

	private JsonObject reply(String path, Map<String, String> q, String body) {
		switch (path) {
		case "/tvapi5/home_hotgame.php": return result(home(), -1);
		case "/tvapi5/game_category_ad.php": return result(categoryAds(), -1);
		case "/tvapi5/game_category.php": return result(categories(), -1);
		case "/tvapi5/game_category_list.php": return categoryList(q);
		case "/tvapi5/game_app_detail.php": return detail(q.get("appid"));
		case "/tvapi5/game_list_select_key.php": return search(q);
		case "/tvapi5/search_word_recommend.php": return result(hotWords(), -1);
		case "/tvapi5/album_gamelist.php": return album(q.get("albumid"));
		case "/tvapi5/51kuaiapp_list.php": return result(items(all, g -> flag(g, "essential")), -1);
		case "/tvapi5/games.php": return gamesList();
		case "/tvapi5/applist_update.php": return result(updates(body), -1);
		case "/sdkapi/tv_get_game_info.php": return result(items(all, g -> str(g, "packagename").equals(q.get("packagename"))), -1);
		case "/umeng/online_config": return online();
		case "/umeng/update": return marketUpdate(q);
		default: return null;
		}
	}

	private JsonArray home() {
		JsonArray rows = new JsonArray();
		int i = 0;
		for (JsonElement e : data.getAsJsonArray("home")) {
			JsonObject h = e.getAsJsonObject(), o = new JsonObject();
			String type = str(h, "type");
			o.addProperty("type", type);
			o.addProperty("img", img("home" + i++));
			if (type.equals("4")) {
				o.addProperty("href", "type=4,id=0");
				o.addProperty("title", "排行榜");
				List<JsonObject> top = games.stream().sorted(Comparator.comparingLong((JsonObject g) -> num(g, "downloadscount")).reversed())
						.limit(h.get("rank").getAsInt()).collect(Collectors.toList());
				o.add("rankarr", items(top, g -> true));
			} else {
				String href = str(h, "href");
				String[] kv = href.split(",");
				String id = kv[1].split("=")[1];
				boolean isAlbum = kv[0].split("=")[1].equals("2");
				o.addProperty("href", href);
				o.addProperty("title", str(isAlbum ? find(data.getAsJsonArray("albums"), "id", id) : byId(id), "title"));
			}
			rows.add(o);
		}
		return rows;
	}

	private JsonArray categoryAds() {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categoryAds")) {
			if (rows.size() == 4) break;
			JsonObject g = byId(e.getAsString()), o = new JsonObject();
			o.addProperty("title", str(g, "title"));
			o.addProperty("img", img("ad" + e.getAsString()));
			o.addProperty("href", "type=1,appid=" + e.getAsString());
			o.add("appid", g.get("appid"));
			rows.add(o);
		}
		return rows;
	}

	private JsonArray categories() {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject(), o = new JsonObject();
			o.add("tid", c.get("tid"));
			o.add("title", c.get("title"));
			o.add("type", c.get("type"));
			o.addProperty("img", img("cat" + c.get("tid").getAsInt()));
			rows.add(o);
		}
		return rows;
	}

	/** order, as category_sift_array lists it: 0 newest, 1 most downloaded (the app's default), 2 A to Z (by pinyin). */
	private JsonObject categoryList(Map<String, String> q) {
		String tid = q.getOrDefault("tid", "-1"), sTid = q.get("s_tid");
		List<JsonObject> list = games.stream()
				.filter(g -> tid.equals("-1") || g.getAsJsonArray("tids").contains(new JsonPrimitive(Integer.parseInt(tid))))
				.filter(g -> sTid == null || sTid.equals("-1") || sTid.equals(str(g, "s_tid")))
				.sorted(order(q.getOrDefault("order", "1"))).collect(Collectors.toList());
		JsonObject r = page(list, q);
		JsonObject cat = find(data.getAsJsonArray("categories"), "tid", tid);
		if (cat != null && cat.get("type").getAsInt() == 1 && cat.has("sdatas")) {
			JsonArray sdatas = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("sdatas")) {
				JsonObject s = e.getAsJsonObject().deepCopy();
				s.addProperty("click", str(s, "sid").equals(sTid == null ? "-1" : sTid));
				sdatas.add(s);
			}
			r.add("sdatas", sdatas);
		}
		return r;
	}

	private static Comparator<JsonObject> order(String order) {
		Comparator<JsonObject> byId = Comparator.comparingLong(g -> num(g, "appid"));
		switch (order) {
		case "0": return Comparator.comparing((JsonObject g) -> str(g, "updatetime")).reversed().thenComparing(byId);
		case "2": return Comparator.comparing((JsonObject g) -> str(g, "pinyin")).thenComparing(byId);
		default: return Comparator.comparingLong((JsonObject g) -> num(g, "downloadscount")).reversed().thenComparing(byId);
		}
	}

	private JsonObject detail(String appid) {
		JsonObject g = byId(appid);
		if (g == null) return result(new JsonArray(), 0);
		JsonObject o = item(g, -1);
		Set<JsonElement> tids = new HashSet<>();
		if (g.has("tids")) g.getAsJsonArray("tids").forEach(tids::add);
		List<JsonObject> related = games.stream().filter(r -> r != g && r.getAsJsonArray("tids").asList().stream().anyMatch(tids::contains))
				.sorted(order("1")).limit(4).collect(Collectors.toList());
		o.add("related", items(related, r -> true));
		JsonArray rows = new JsonArray();
		rows.add(o);
		return result(rows, 1);
	}

	private JsonObject search(Map<String, String> q) {
		String key = q.getOrDefault("searchkey", "").trim().toUpperCase();
		List<JsonObject> list = games.stream().filter(g -> !key.isEmpty()
				&& (str(g, "title").toUpperCase().contains(key) || str(g, "pinyin").contains(key)))
				.sorted(order("1")).collect(Collectors.toList());
		return page(list, q);
	}

	private JsonArray hotWords() {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("hotwords")) {
			JsonObject h = e.getAsJsonObject(), o = new JsonObject();
			o.add("type", h.get("type"));
			if (h.has("appid")) {
				JsonObject g = byId(h.get("appid").getAsString());
				o.add("title", g.get("title"));
				o.addProperty("gv_id", h.get("appid").getAsString());
				o.add("simple_pinyin", g.get("pinyin"));
			} else {
				o.add("title", h.get("title"));
				o.add("simple_pinyin", h.get("simple_pinyin"));
			}
			rows.add(o);
		}
		return rows;
	}

	private JsonObject album(String id) {
		JsonObject a = find(data.getAsJsonArray("albums"), "id", id);
		if (a == null) return result(new JsonArray(), 0);
		JsonArray rows = new JsonArray();
		a.getAsJsonArray("appids").forEach(e -> rows.add(item(byId(e.getAsString()), -1)));
		JsonObject r = result(rows, rows.size());
		r.addProperty("albumbg", img("albumbg" + id));
		return r;
	}

	private JsonObject gamesList() {
		JsonArray names = new JsonArray();
		for (JsonObject g : games) {
			JsonObject o = new JsonObject();
			o.add("packagename", g.get("packagename"));
			names.add(o);
		}
		JsonArray d = new JsonArray();
		d.add(names);
		JsonObject r = new JsonObject();
		r.add("data", d);
		return r;
	}

	/** The body is the whole URL+query the app built; its "apps" value, URL-encoded or plain JSON. */
	private JsonArray updates(String body) {
		JsonArray rows = new JsonArray();
		int i = body.indexOf("apps=");
		String s = (i < 0 ? body : body.substring(i + 5)).trim();
		if (!s.startsWith("[")) {
			int amp = s.indexOf('&');
			s = URLDecoder.decode(amp < 0 ? s : s.substring(0, amp), StandardCharsets.UTF_8);
		}
		if (!s.startsWith("[")) return rows;
		JsonReader reader = new JsonReader(new StringReader(s));
		reader.setLenient(true);
		for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
			JsonObject app = e.getAsJsonObject();
			String pkg = str(app, "packagename");
			int vc = app.has("versioncode") ? app.get("versioncode").getAsInt() : 0;
			for (JsonObject g : all)
				if (str(g, "packagename").equals(pkg) && num(g, "versioncode") > vc) rows.add(item(g, vc));
		}
		return rows;
	}

	/** The app's online parameters (Umeng's part); a value that is a path gets this server's address. */
	private JsonObject online() {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("online").entrySet()) {
			String v = e.getValue().getAsString();
			o.addProperty(e.getKey(), v.startsWith("/") ? url() + v : v);
		}
		return o;
	}

	/** Umeng's update check: whether the data names a newer version of the package than the one sent. */
	private JsonObject marketUpdate(Map<String, String> q) {
		JsonObject m = data.getAsJsonObject("market"), o = new JsonObject();
		o.addProperty("update", str(m, "packagename").equals(q.get("package"))
				&& num(m, "versioncode") > Long.parseLong(q.getOrDefault("versioncode", "0")));
		return o;
	}

	// ---- items

	private JsonArray items(List<JsonObject> list, Predicate<JsonObject> p) {
		JsonArray a = new JsonArray();
		for (JsonObject g : list) if (p.test(g)) a.add(item(g, -1));
		return a;
	}

	/** GameItem JSON; installedVc is the installed version for an update row (a patch from it if one exists), else -1. */
	private JsonObject item(JsonObject g, int installedVc) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : g.entrySet()) if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue());
		String id = g.get("appid").getAsString(), title = str(g, "title"), pkg = str(g, "packagename"), type = str(g, "fileType");
		o.addProperty("iconpath", img("icon" + id));
		o.addProperty("icontvpath", img("tv" + id));
		JsonArray small = new JsonArray(), big = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			small.add(img("shot" + id + "_" + i + "s"));
			big.add(img("shot" + id + "_" + i));
		}
		o.add("smallscreenshot", small);
		o.add("screenshot", big);
		if (!o.has("description")) o.addProperty("description", "<p>" + title + "，" + str(g, "category") + "类游戏。</p>");
		if (!o.has("language")) o.addProperty("language", "中文");
		for (String p : PROPS) {
			o.addProperty(p, flag(g, p));
		}
		List<String> names = new ArrayList<>();
		g.getAsJsonArray("_files").forEach(e -> names.add(e.getAsString()));
		long size = names.stream().mapToLong(n -> files.get(n).length).sum();
		o.addProperty("size", size);
		if (unzipSizes.containsKey(pkg)) o.addProperty("unzipsize", unzipSizes.get(pkg));
		o.addProperty("datainstallsdcard", type.equals("gpk") || type.equals("obb"));
		JsonArray full = type.equals("obb") ? paths(names, new int[] {1, 2}) : paths(names, null);
		String patch = g.has("patchFrom") ? pkg + "-" + num(g.getAsJsonObject("patchFrom"), "versioncode") + "-" + num(g, "versioncode") + ".patch" : null;
		boolean usePatch = patch != null && installedVc == num(g.getAsJsonObject("patchFrom"), "versioncode");
		o.add("downloadPaths", usePatch ? paths(List.of(patch), new int[] {4}) : full);
		o.add("againDownloadPaths", full);
		o.addProperty("pathsize", usePatch ? files.get(patch).length : size);
		return o;
	}

	/** Download points -3 (normal) and -2 (mirror); with types, a files list of FilePath {url, backup, fileType}. */
	private JsonArray paths(List<String> names, int[] types) {
		JsonArray a = new JsonArray();
		for (int id : new int[] {-3, -2}) {
			String pre = url() + (id == -3 ? "/files/" : "/mirror/files/"), alt = url() + (id == -3 ? "/mirror/files/" : "/files/");
			JsonObject p = new JsonObject();
			p.addProperty("id", id);
			p.addProperty("name", id == -3 ? "普通下载" : "备用下载");
			p.addProperty("url", pre + names.get(0));
			p.addProperty("backup", alt + names.get(0));
			p.addProperty("parse", false);
			if (types != null) {
				JsonArray fs = new JsonArray();
				for (int i = 0; i < names.size(); i++) {
					JsonObject fp = new JsonObject();
					fp.addProperty("url", pre + names.get(i));
					fp.addProperty("backup", alt + names.get(i));
					fp.addProperty("fileType", types[i]);
					fs.add(fp);
				}
				p.add("files", fs);
			}
			a.add(p);
		}
		return a;
	}

	// ---- generated files

	private void makeFiles(JsonObject g) throws IOException {
		String pkg = str(g, "packagename"), type = str(g, "fileType"), version = str(g, "version");
		int vc = (int) num(g, "versioncode");
		List<String> names = new ArrayList<>();
		if (type.equals("nes")) {
			byte[] rom = random(pkg, 512);
			System.arraycopy(new byte[] {'N', 'E', 'S', 0x1a, 1, 0, 0, 0}, 0, rom, 0, 8);
			Arrays.fill(rom, 8, 16, (byte) 0);
			names.add(put(pkg + ".nes", rom));
		} else if (type.equals("gpk")) {
			byte[] apk = apk(pkg, vc, version), pack = random(pkg + "data", 32 * 1024);
			String root = "Android/" + str(g, "datapack") + "/" + pkg;
			String entry = root + (str(g, "datapack").equals("obb") ? "/main." + vc + "." + pkg + ".obb" : "/files/game.dat");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("packageName", pkg);
			m.put("name", str(g, "title"));
			m.put("versionName", version);
			m.put("versionCode", vc);
			m.put("copyPath", "/sdcard/" + root);
			byte[] manifest = Base64.getEncoder().encode(new Gson().toJson(m).getBytes(Charset.forName("GBK")));
			Map<String, byte[]> z = new LinkedHashMap<>();
			z.put("mainifest.dat", manifest);
			z.put("application.apk", apk);
			z.put("icon.png", png("icon" + pkg));
			z.put(entry, pack);
			unzipSizes.put(pkg, (long) apk.length + pack.length);
			names.add(put(pkg + "-" + vc + ".gpk", zip(z)));
		} else {
			byte[] apk = apk(pkg, vc, version);
			names.add(put(pkg + "-" + vc + ".apk", apk));
			if (type.equals("obb")) names.add(put("main." + vc + "." + pkg + ".obb", random(pkg + "obb", 64 * 1024)));
			if (g.has("patchFrom")) {
				JsonObject from = g.getAsJsonObject("patchFrom");
				int oldVc = (int) num(from, "versioncode");
				byte[] old = apk(pkg, oldVc, str(from, "version"));
				put(pkg + "-" + oldVc + ".apk", old);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					Diff.diff(old, apk, out);
				} catch (Exception e) {
					throw new IOException(e);
				}
				put(pkg + "-" + oldVc + "-" + vc + ".patch", out.toByteArray());
			}
		}
		JsonArray a = new JsonArray();
		names.forEach(a::add);
		g.add("_files", a);
	}

	private String put(String name, byte[] b) {
		files.put(name, b);
		return name;
	}

	/** A zip holding a text AndroidManifest.xml stand-in and a classes.dex of filler bytes (same per package, so versions differ a little). */
	private static byte[] apk(String pkg, int vc, String version) throws IOException {
		Map<String, byte[]> z = new LinkedHashMap<>();
		z.put("AndroidManifest.xml", ("<manifest package=\"" + pkg + "\" android:versionCode=\"" + vc
				+ "\" android:versionName=\"" + version + "\"/>\n").getBytes(StandardCharsets.UTF_8));
		byte[] dex = random(pkg, 16 * 1024);
		for (int i = 0; i < 64; i++) dex[i * 97] = (byte) (vc + i);
		z.put("classes.dex", dex);
		return zip(z);
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTime(1700000000000L);
				z.putNextEntry(ze);
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return b.toByteArray();
	}

	private static byte[] random(String seed, int n) {
		byte[] b = new byte[n];
		new Random(seed.hashCode()).nextBytes(b);
		return b;
	}

	/** An 8x8 solid RGB PNG whose colour follows from the key. */
	private static byte[] png(String key) {
		try {
			int w = 8, h = 8, c = key.hashCode();
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					for (int k = 0; k < 3; k++) raw[y * (1 + w * 3) + 1 + x * 3 + k] = (byte) (c >> (16 - 8 * k));
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(idat)) {
				d.write(raw);
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(o, "IDAT", idat.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] d) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(d);
		o.writeInt(d.length);
		o.writeBytes(type);
		o.write(d);
		o.writeInt((int) crc.getValue());
	}

	// ---- helpers

	private String img(String name) {
		return url() + "/img/" + name + ".png";
	}

	private JsonObject byId(String appid) {
		return appid == null ? null : all.stream().filter(g -> g.get("appid").getAsString().equals(appid)).findFirst().orElse(null);
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
		return null;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	private static long num(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsLong() : 0;
	}

	private static boolean flag(JsonObject o, String k) {
		return o.has(k) && o.get(k).getAsBoolean();
	}

	private static JsonObject result(JsonArray rows, int total) {
		JsonObject r = new JsonObject();
		r.add("rows", rows);
		r.addProperty("total", total < 0 ? rows.size() : total);
		return r;
	}

	/** Page pagenum (1-based) of pagesize (60 by default) rows, with the total count. */
	private JsonObject page(List<JsonObject> list, Map<String, String> q) {
		int size = Integer.parseInt(q.getOrDefault("pagesize", "60")), num = Integer.parseInt(q.getOrDefault("pagenum", "1"));
		int from = Math.min(list.size(), Math.max(0, (num - 1) * size));
		return result(items(list.subList(from, Math.min(list.size(), from + size)), g -> true), list.size());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static void send(HttpExchange x, int code, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	/** Whole file (200) or one byte range (206 with Content-Range; 416 past the end); 404 when missing. */
	private static void file(HttpExchange x, byte[] b, String contentType) throws IOException {
		if (b == null) {
			send(x, 404, "{}");
			return;
		}
		int from = 0, to = b.length - 1, code = 200;
		String range = x.getRequestHeaders().getFirst("Range");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		x.getResponseHeaders().set("Content-Type", contentType);
		if (range != null && range.startsWith("bytes=")) {
			String[] s = range.substring(6).split(",")[0].trim().split("-", 2);
			if (s[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(s[1]));
			else {
				from = Integer.parseInt(s[0]);
				if (s.length > 1 && !s[1].isEmpty()) to = Math.min(to, Integer.parseInt(s[1]));
			}
			if (from >= b.length || from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				x.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		int n = to - from + 1;
		if (x.getRequestMethod().equals("HEAD")) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(n));
			x.sendResponseHeaders(code, -1);
		} else {
			x.sendResponseHeaders(code, n);
			int rate = contentType.startsWith("image") ? 0 : fileRate;
			for (int i = from, step = rate > 0 ? Math.max(1, rate / 10) : n; i <= to; i += step) {
				x.getResponseBody().write(b, i, Math.min(step, to + 1 - i));
				if (rate > 0) try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
