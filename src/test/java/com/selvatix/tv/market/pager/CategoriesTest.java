/*
 * Drives the category tab and the FC category list with remote keys. It tests against the market
 * data plus 100 generated FC games, which moreGames writes once to a temp directory and names in
 * the marketserver.data system property. The expected orders come from that same JSON through
 * expected(), and games() reads the appids the list adapter holds, in order. Page labels read
 * position/total and are read from labelPageShow. Loading state is read through the isRequestLock
 * and errorTipGroup fields.
 */
package com.selvatix.tv.market.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.adapter.category.CategoryGamesAdapter;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.pager.category.CategoryPage;
import com.selvatix.tv.market.pager.category.CategorySecondPage;
import com.selvatix.tv.market.pager.detail.GameDetailPage;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Category tab and category list, against the market data plus 100 more FC games (105 in all: two pages of 60). */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	/**
	 * Remote key codes; press() dispatches them with little app time, Host.key with more.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			OK = KeyEvent.KEYCODE_DPAD_CENTER, MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;
	/**
	 * The enlarged market data, built once for the whole class and used by expected().
	 */
	private static JsonObject data;
	private Activity activity;

	@BeforeClass
	public static void moreGames() throws Exception {
		data = JsonParser.parseString(Files.readString(new File("stubs/server/data/market.json").toPath())).getAsJsonObject();
		// Generated games get appids 1000 to 1099. The title number i*37%100 visits every value
		// from 00 to 99 once but out of appid order; for example, i=1 gives 37 and i=3 gives 11,
		// so a pinyin sort differs from appid order. Every tenth game gets s_tid 32 (ten games),
		// the other ninety get 31, and downloads grow with i.
		for (int i = 0; i < 100; i++) {
			JsonObject g = new JsonObject();
			g.addProperty("appid", 1000 + i);
			g.addProperty("title", String.format("Game %02d", i * 37 % 100));
			g.addProperty("pinyin", String.format("GAME%02d", i * 37 % 100));
			g.addProperty("packagename", "nes.more.g" + i);
			g.addProperty("version", "1.0");
			g.addProperty("versioncode", 1);
			g.addProperty("fileType", "nes");
			JsonArray tids = new JsonArray();
			tids.add(-3);
			g.add("tids", tids);
			g.addProperty("s_tid", i % 10 == 0 ? "32" : "31");
			g.addProperty("downloadscount", 100 * i);
			g.addProperty("updatetime", "2022-01-01");
			data.getAsJsonArray("games").add(g);
		}
		File dir = Files.createTempDirectory("market").toFile();
		Files.writeString(new File(dir, "market.json").toPath(), data.toString());
		System.setProperty("marketserver.data", dir.getPath());
	}

	@Test
	public void categoryTabShowsServerCategoriesAdOpensGameCategoryOpensPagedList() {
		// RIGHT switches to the category tab. datas is the live list of its cells, so the wait
		// below sees updates as they arrive.
		activity = Host.launch();
		Host.key(activity, RIGHT);
		CategoryPage tab = Host.find(PageActivity.getTopPage().getStage().root, CategoryPage.class);
		List<Category> cells = Host.field(tab, "datas");
		// Cell 2 holding the ad for appid 102 and cell 6 titled FC show that both replies were
		// applied.
		assertTrue(Host.pumpUntil(() -> "type=1,appid=102".equals(cells.get(2).getHref()) && "FC游戏".equals(cells.get(6).getTitle()), 10000));
		List<String> titles = new ArrayList<>();
		data.getAsJsonArray("categories").forEach(c -> titles.add(c.getAsJsonObject().get("title").getAsString()));
		// Cells from index 4 on must match the market.json categories in order.
		assertEquals(titles, cells.subList(4, cells.size()).stream().map(Category::getTitle).collect(Collectors.toList()));

		// DOWN then OK on the first cell opens the detail page of 401.
		Host.key(activity, DOWN);
		Host.key(activity, OK);
		assertTrue(PageActivity.getTopPage() instanceof GameDetailPage);
		assertEquals("401", Host.field(PageActivity.getTopPage(), "appid"));
		Host.key(activity, BACK);

		// DOWN, RIGHT, RIGHT reaches the FC category (tid -3); its list loads 60 games on the
		// first page.
		Host.key(activity, DOWN);
		Host.key(activity, RIGHT);
		Host.key(activity, RIGHT);
		Host.key(activity, OK);
		CategorySecondPage list = (CategorySecondPage) PageActivity.getTopPage();
		assertEquals(-3, (int) ((Category) Host.field(list, "category")).getTid());
		assertTrue(Host.pumpUntil(() -> games(list).size() == 60, 10000));
		// The label reads focused position/total, so 1/105 is all FC games, 5 from the market data
		// plus the 100 generated.
		assertEquals("1/105", label(list));
		// Each DOWN waits for isRequestLock to clear, so the second page has finished loading
		// before the walk goes on.
		for (int i = 0; i < 25; i++) {
			press(DOWN);
			assertTrue(Host.pumpUntil(() -> !(boolean) Host.field(list, "isRequestLock"), 10000));
		}
		for (int i = 0; i < 3; i++) press(RIGHT);
		press(DOWN); // from 104/105, in the row above the last
		// No toast yet: moving onto the last game is not the end of the list.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("105/105", label(list));
		// All 105 loaded, most downloaded first, with appid breaking ties.
		assertEquals(expected(g -> true, "downloadscount"), games(list));
		// DOWN from the last game only shows a toast.
		Host.key(activity, DOWN);
		assertEquals("No more games", ShadowToast.getTextOfLatestToast());
	}

	/** A (cached) ad reply whose second ad's href is a plain id: the server's categories still load. */
	@Test
	public void adWithAPlainIdHrefLeavesTheCategoriesToLoad() throws Exception {
		Host.server();
		// Built the way the app builds it, with isnew=1, so that the MD5 of the URL names the
		// cache file the app reads.
		String url = HttpUtils.createGetUrl(ApiUrl.API_CATEGORY_AD(), new HashMap<>(Map.of("isnew", "1")));
		JsonObject reply = JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		// The second ad's href becomes a bare id instead of the type=...,appid=... form.
		reply.getAsJsonArray("rows").get(1).getAsJsonObject().addProperty("href", "301");
		File cache = new File(DirManager.getInstance().getPath("/cache/servers"), SecurityUtils.getMd5(url, "UTF-8"));
		cache.getParentFile().mkdirs();
		Files.writeString(cache.toPath(), reply.toString());
		activity = Host.launch();
		Host.key(activity, RIGHT);
		List<Category> cells = Host.field(Host.find(PageActivity.getTopPage().getStage().root, CategoryPage.class), "datas");
		// The bare href reaches cell 1, and cell 6 still gets its FC title, so the category load
		// was not stopped.
		assertTrue(Host.pumpUntil(() -> "301".equals(cells.get(1).getHref()) && "FC游戏".equals(cells.get(6).getTitle()), 10000));
	}

	/** The chosen sub-category (s_tid) and sort (order) also hold for the next page the list fetches. */
	@Test
	public void subCategoryAndSortHoldForTheNextPage() {
		CategorySecondPage list = openFcFromHome();
		// UP, RIGHT, OK picks a sub-category; a total of 92 matches the s_tid 31 filter used for
		// want below.
		Host.key(activity, UP);
		Host.key(activity, RIGHT);
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> "1/92".equals(label(list)), 10000));
		sortAToZ();
		List<Integer> want = expected(g -> g.has("s_tid") && g.get("s_tid").getAsString().equals("31"), "pinyin");
		// The first game changing to the first expected game shows that the A to Z reply has
		// arrived.
		assertTrue(Host.pumpUntil(() -> games(list).get(0).equals(want.get(0)), 10000));
		// Thirteen DOWNs pass the first page of 60, so the list has to fetch the rest with the
		// same filter and sort.
		for (int i = 0; i < 13; i++) press(DOWN);
		assertTrue(Host.pumpUntil(() -> games(list).size() == 92, 10000));
		assertEquals(want, games(list));
	}

	/** OK on the error view after a failed sort request (the sort dialog closed with MENU) reloads with that sort. */
	@Test
	public void retryAfterFailedSortKeepsTheSort() {
		CategorySecondPage list = openFcFromHome();
		// MENU opens the sort dialog and RIGHT, RIGHT reaches the A to Z entry, as in sortAToZ.
		// Port 1 makes the sort request fail.
		Host.key(activity, MENU);
		Host.key(activity, RIGHT);
		Host.key(activity, RIGHT);
		ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> ((Actor) Host.field(list, "errorTipGroup")).isVisible(), 10000));
		// MENU closes the dialog. Host.server() is called before OK on the error view retries.
		Host.key(activity, MENU);
		Host.server();
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> games(list).size() == 60, 10000));
		// The retried first page comes back in A to Z order.
		assertEquals(expected(g -> true, "pinyin").subList(0, 60), games(list));
	}

	/** A sort picked while the next page loads is refused with a toast: the list keeps its order and grows. */
	@Test
	public void sortPickedWhileTheNextPageLoadsIsRefused() {
		CategorySecondPage list = openFcFromHome();
		// Twelve DOWNs stay within the first page; the keys that follow trigger the next page and
		// then try to sort.
		for (int i = 0; i < 12; i++) press(DOWN);
		for (int code : new int[] {DOWN, MENU, RIGHT, RIGHT, OK}) { // no app time between: the load is still running
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// The list still grows to 105 games in download order, so the refused sort changed
		// nothing.
		assertTrue(Host.pumpUntil(() -> games(list).size() == 105, 10000));
		assertEquals(expected(g -> true, "downloadscount"), games(list));
		assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Three DOWNs from home reach the tile that opens the FC category, then waits for its first
	 * page of 60.
	 */
	private CategorySecondPage openFcFromHome() {
		activity = Host.launch();
		for (int i = 0; i < 3; i++) Host.key(activity, DOWN);
		Host.key(activity, OK);
		CategorySecondPage list = (CategorySecondPage) PageActivity.getTopPage();
		assertTrue(Host.pumpUntil(() -> games(list).size() == 60, 10000));
		return list;
	}

	/**
	 * MENU opens the sort dialog, RIGHT, RIGHT reaches A to Z, OK picks it and the last MENU
	 * closes the dialog.
	 */
	private void sortAToZ() {
		Host.key(activity, MENU);
		Host.key(activity, RIGHT);
		Host.key(activity, RIGHT);
		Host.key(activity, OK);
		Host.key(activity, MENU);
	}

	/** FC games passing the filter, in the server's order: A to Z by pinyin, or most downloaded first; then by appid. */
	private static List<Integer> expected(Predicate<JsonObject> filter, String order) {
		// Pinyin ascending, or downloads descending through a negated count; appid then breaks
		// ties. For example, generated i=1 (GAME37, 100 downloads) and i=2 (GAME74, 200) give
		// 1001, 1002 by pinyin but 1002, 1001 by downloads.
		Comparator<JsonObject> c = order.equals("pinyin") ? Comparator.comparing((JsonObject g) -> g.get("pinyin").getAsString())
				: Comparator.comparingLong((JsonObject g) -> -g.get("downloadscount").getAsLong());
		List<JsonObject> all = new ArrayList<>();
		data.getAsJsonArray("games").forEach(e -> all.add(e.getAsJsonObject()));
		// Only games whose tids contain -3 belong to the FC list.
		return all.stream().filter(g -> g.getAsJsonArray("tids").contains(new JsonPrimitive(-3))).filter(filter)
				.sorted(c.thenComparingInt(g -> g.get("appid").getAsInt())).map(g -> g.get("appid").getAsInt()).collect(Collectors.toList());
	}

	/**
	 * Appids in adapter order, parsed from their string form.
	 */
	private static List<Integer> games(CategorySecondPage list) {
		CategoryGamesAdapter a = Host.field(list, "adapter");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) ids.add(Integer.parseInt(a.getItem(i).getAppid()));
		return ids;
	}

	private static String label(CategorySecondPage list) {
		return ((KyxLabel) Host.field(list, "labelPageShow")).getText().toString();
	}

	/** A key press with little app time after it, for walking long lists. */
	private void press(int code) {
		// Bypasses Host.key and lets only 60 ms of app time pass, so long walks stay quick.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.pump(60);
	}

}
