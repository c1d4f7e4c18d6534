/*
 * Drives the market launcher under Robolectric with remote key events and checks the home tiles,
 * the album page and the essential-apps page against the market server that Host provides. Each
 * test launches the activity, then waits with Host.pumpUntil until the UI reaches an expected
 * state. Page state is read through Host.field reflection and through depth-first walks of the
 * scene2d actor tree with collect. Download states come from DownloadManagerImpl. started() drains
 * the activities the app asked Robolectric to start, so each call sees only what the last key
 * press caused.
 */
package com.selvatix.tv.market.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.Grid;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.items.AlbumItem;
import com.selvatix.tv.market.items.DisplayItemGroup;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.pager.detail.DetailSteps;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home tiles, album and essential apps, from the launcher with remote keys (the album first: the update manager keeps its lists in statics). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseJobsTest {
	/**
	 * Remote key codes, pressed through Host.key or dispatched directly.
	 */
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;
	/**
	 * Set by each test's Host.launch; status() needs it to reach the download manager.
	 */
	private Activity activity;

	@Test
	public void homeTilesFromServerOpenCategoriesAndGame() {
		activity = Host.launch();
		// Thirteen named tiles means the server reply has been applied. The names follow
		// actor-tree order, with the history tile first.
		assertTrue(Host.pumpUntil(() -> tiles().size() == 13, 10000));
		assertEquals(List.of("history", "301", "1", "401", "301", "401", "201", "302", "205", "201", "202", "501", "2"), tiles());
		// Each pass moves one DOWN further from the last tile left by BACK, then presses OK; the
		// category pages reached carry tids -7, -6 and -3 in turn.
		int[] tids = {-7, -6, -3};
		for (int i = 0; i < 3; i++) {
			Host.key(activity, DOWN);
			Host.key(activity, OK);
			Category c = Host.field(PageActivity.getTopPage(), "category");
			assertEquals(tids[i], (int) c.getTid());
			Host.key(activity, BACK);
		}
		// From the third tile reached, RIGHT lands on the tile named 401, and OK on it opens that
		// appid's detail page.
		Host.key(activity, RIGHT);
		assertEquals("401", PageActivity.getTopPage().getFocusedActor().getName());
		Host.key(activity, OK);
		assertTrue(PageActivity.getTopPage() instanceof GameDetailPage);
		assertEquals("401", Host.field(PageActivity.getTopPage(), "appid"));
	}

	/** A cached reply builds the tiles first; the server's reply then renames and retargets them in place (a cached extra tile stays). */
	@Test
	public void homeTilesFromCacheThenRefreshedInPlace() throws Exception {
		// The market domain is replaced with the local server's address; the same URL fetches a
		// real reply and names the cache file.
		String url = ApiUrl.API_HOME_HOTGAME().replace(ApiUrl.API_DOMAIN, Host.server().url());
		JsonObject reply = JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray rows = reply.getAsJsonArray("rows");
		// Row 0 gets a different target so that the refresh has to overwrite it. A copy of row 0
		// with its own href becomes a fourteenth tile that exists only in the cache. The first
		// rank entry of row 3 gets an icon path on the local server.
		rows.get(0).getAsJsonObject().addProperty("href", "type=2,id=206");
		JsonObject extra = rows.get(0).deepCopy().getAsJsonObject();
		extra.addProperty("href", "type=1,appid=209");
		rows.add(extra);
		rows.get(3).getAsJsonObject().getAsJsonArray("rankarr").get(0).getAsJsonObject().addProperty("iconpath", Host.server().url() + "/none.png");
		// The cache file is named by the MD5 of the full request URL and lives under the app's
		// /cache/servers directory, so the app builds its tiles from this reply first.
		File cache = new File(DirManager.getInstance().getPath("/cache/servers"), SecurityUtils.getMd5(url, "UTF-8"));
		cache.getParentFile().mkdirs();
		Files.writeString(cache.toPath(), reply.toString());
		activity = Host.launch();
		// Tile 1 is row 0 (tile 0 is history); it reads 301 again only after the server reply has
		// retargeted it. The test also waits for isRefreshAd to turn false. A count of 14 shows
		// the cached extra tile was kept.
		assertTrue(Host.pumpUntil(() -> tiles().size() == 14 && tiles().get(1).equals("301") && !RecommendPage.isRefreshAd, 10000));
		// The extra tile is last and takes its name from its appid.
		assertEquals("209", tiles().get(13));
		List<Actor> ranks = new ArrayList<>();
		// Rank items are the DisplayItemGroups whose iconImg field is set.
		collect(PageActivity.getTopPage().getStage().root, t -> t instanceof DisplayItemGroup && Host.field(t, "iconImg") != null, ranks::add);
		Image rankIcon = Host.field(ranks.get(0), "iconImg");
		// The icon counts as loaded once its drawable becomes a TextureRegionDrawable.
		assertTrue(Host.pumpUntil(() -> Host.field(rankIcon, "drawable") instanceof TextureRegionDrawable, 5000));
		// DOWN then RIGHT reaches the refreshed first row, and OK must open its new target, 301,
		// rather than the cached 206.
		Host.key(activity, DOWN);
		Host.key(activity, RIGHT);
		Host.key(activity, OK);
		assertTrue(PageActivity.getTopPage() instanceof GameDetailPage);
		assertEquals("301", Host.field(PageActivity.getTopPage(), "appid"));
	}

	/** Album from its home tile: background, games with their state; OK on the lower half downloads, pauses, resumes or opens. */
	@Test
	public void albumShowsGamesAndOkBelowStartsPausesResumesOrOpens() throws Exception {
		// Installed version codes; the album below expects football to read Open and basketball to
		// read Update against the server's versions.
		Host.install("com.demo.football", 14);
		Host.install("com.demo.basketball", 11);
		activity = Host.launch();
		// Waits for the app store to initialise. hurryUpdateCheck then interrupts the update
		// check's wait, and the last wait requires exactly one game with an update.
		assertTrue(Host.pumpUntil(() -> ApplicationStore.getInstance().isInit(), 10000));
		assertTrue(Host.pumpUntil(DetailSteps::hurryUpdateCheck, 15000));
		assertTrue(Host.pumpUntil(() -> GameUpdateManageImpl.getInstance(activity).getUpdateFilterGamesCount() == 1, 15000));
		// From here on, API calls go through slowFiles, which sends game files slowly, so a
		// started download is still running when the next OK arrives.
		HttpServer slow = slowFiles(Host.server().url());
		ApiUrl.API_DOMAIN = "http://127.0.0.1:" + slow.getAddress().getPort();
		Host.key(activity, DOWN);
		// Presses RIGHT at most six times, until the focused tile is named 2, the album tile.
		for (int i = 0; i < 6 && !"2".equals(PageActivity.getTopPage().getFocusedActor().getName()); i++) Host.key(activity, RIGHT);
		Host.key(activity, OK);
		Page album = PageActivity.getTopPage();
		assertTrue(album instanceof AlbumPage);
		Grid grid = Host.find(album.getStage().root, Grid.class);
		// Four cells; of the first three, the visible labels 0 and 2 give the title and the state
		// button.
		assertTrue(Host.pumpUntil(() -> grid.getChildren().size == 4, 10000));
		assertEquals(List.of("足球联赛", "Open"), texts(grid.getChildren().get(0), 0, 2));
		assertEquals(List.of("篮球之星", "Update"), texts(grid.getChildren().get(1), 0, 2));
		assertEquals(List.of("台球高手", "Download"), texts(grid.getChildren().get(2), 0, 2));
		// The album's background counts as loaded once pageBg holds a texture.
		assertTrue(Host.pumpUntil(() -> Host.field(Host.field(album, "pageBg"), "drawable") instanceof TextureRegionDrawable, 10000));

		// DOWN moves the focus to the lower half of the first cell. The started() call after it
		// discards earlier intents, so the next call returns only what OK launches.
		Host.key(activity, DOWN);
		started();
		Host.key(activity, OK);
		assertEquals("com.demo.football", started().getComponent().getPackageName());
		// The cell's tag is the GameItem whose download state is polled below.
		Host.key(activity, RIGHT);
		GameItem basketball = (GameItem) album.getFocusedActor().getTag();
		for (int i = 0; i < 3; i++) Host.key(activity, OK); // "Update this game?", then the download point
		assertTrue(Host.pumpUntil(() -> status(basketball) == DownloadStatus.DOWNLOADED, 10000));
		// On the billiards cell, one OK starts the download, the next pauses it (STOPED) and the
		// third resumes it until DOWNLOADED. The slow relay keeps it running between presses.
		Host.key(activity, RIGHT);
		GameItem billiards = (GameItem) album.getFocusedActor().getTag();
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> status(billiards) == DownloadStatus.STARTED, 5000));
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> status(billiards) == DownloadStatus.STOPED, 5000));
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> status(billiards) == DownloadStatus.DOWNLOADED, 20000));
		// Ends the relay once the album downloads are done.
		slow.stop(0);

		// a cell bound anew while its earlier game's icon still loads keeps the default icon of a game without one
		AlbumItem cell = new AlbumItem(album, activity);
		// The icon for late comes from Host.stallingServer, fed the bytes of the market's
		// late.png; none has no icon path.
		GameItem late = new GameItem(), none = new GameItem();
		late.setPackagename("com.demo.late");
		late.setIconpath(Host.stallingServer(new URL(Host.server().url() + "/img/late.png").openStream().readAllBytes(), 40));
		none.setPackagename("com.demo.none");
		// Binds late and then none to the same cell at once. After 2.5 s the icon must not be a
		// texture, so the pending load for late must not land on the cell that now shows none.
		cell.setGameContent(late, 3, true);
		cell.setGameContent(none, 3, true);
		Host.pump(2500);
		assertFalse(Host.field(Host.field(cell, "iconImg"), "drawable") instanceof TextureRegionDrawable);
	}

	/** Essential apps, started as the home page's case -3 starts them: each app's state; OK downloads, installs or opens. */
	@Test
	public void essentialAppsDownloadInstallOrOpen() {
		// The installed player is the second essential app, and OK on it must launch it.
		Host.install("com.demo.player", 40);
		activity = Host.launch();
		// Opens EssentialPage straight from the top page; 600 ms lets the page switch settle
		// before the grid is looked up.
		PageActivity.getTopPage().startPage(EssentialPage.class);
		Host.pump(600);
		Page page = PageActivity.getTopPage();
		Grid grid = Host.find(page.getStage().root, Grid.class);
		assertTrue(Host.pumpUntil(() -> grid.getChildren().size == 3, 10000));
		// The first cell is the file manager, which is not installed. OK downloads it, and once it
		// is DOWNLOADED the next OK must start an ACTION_VIEW on an .apk, the installer.
		GameItem fileManager = (GameItem) grid.getChildren().get(0).getTag();
		assertEquals("com.xiaobaifile.tv", fileManager.getPackagename());
		Host.key(activity, OK);
		assertTrue(Host.pumpUntil(() -> status(fileManager) == DownloadStatus.DOWNLOADED, 10000));
		started();
		Host.key(activity, OK);
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		// RIGHT reaches the player cell; OK on an installed app starts that package.
		Host.key(activity, RIGHT);
		Host.key(activity, OK);
		assertEquals("com.demo.player", started().getComponent().getPackageName());
	}

	/** The activity the app last asked to start since the last call, or null. */
	private static Intent started() {
		// Empties Robolectric's queue of started activities and keeps only the last one, so
		// earlier launches never leak into a later assertion.
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) last = i;
		return last;
	}

	/**
	 * Download state as the download manager of the current activity reports it.
	 */
	private DownloadStatus status(GameItem item) {
		return DownloadManagerImpl.getInstance(activity).getStatus(item);
	}

	/**
	 * Names of the named DisplayItemGroups on the top page, in depth-first tree order; unnamed
	 * groups are skipped.
	 */
	private List<String> tiles() {
		List<String> names = new ArrayList<>();
		collect(PageActivity.getTopPage().getStage().root, a -> a instanceof DisplayItemGroup && a.getName() != null, a -> names.add(a.getName()));
		return names;
	}

	/**
	 * Visible labels under item, in tree order; returns the ones at positions from and to, and
	 * throws if there are fewer labels.
	 */
	private static List<String> texts(Actor item, int from, int to) {
		List<String> t = new ArrayList<>();
		collect(item, a -> a instanceof Label && a.isVisible(), a -> t.add(((Label) a).getText().toString()));
		return List.of(t.get(from), t.get(to));
	}

	/**
	 * Pre-order walk: a node is tested before its children, so a parent is always reported ahead
	 * of anything inside it.
	 */
	private static void collect(Actor a, java.util.function.Predicate<Actor> p, java.util.function.Consumer<Actor> out) {
		if (p.test(a)) out.accept(a);
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, p, out);
	}

	/** A server of the test's own before the market server: same replies with its own address, game files sent slowly. */
	private static HttpServer slowFiles(String market) throws Exception {
		// Port 0 lets the system choose a free port; me is the relay's own base address.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String me = "http://127.0.0.1:" + s.getAddress().getPort();
		// Forwards each request to the same path on the market server and passes Range through, so
		// a resumed download gets only its remaining bytes.
		s.createContext("/", x -> {
			HttpURLConnection c = (HttpURLConnection) new URL(market + x.getRequestURI()).openConnection();
			if (x.getRequestHeaders().getFirst("Range") != null) c.setRequestProperty("Range", x.getRequestHeaders().getFirst("Range"));
			byte[] b = c.getInputStream().readAllBytes();
			boolean file = x.getRequestURI().getPath().contains("/files/");
			// In non-file replies the market address becomes the relay's, so URLs inside JSON lead
			// back through the relay; file bytes stay untouched.
			if (!file) b = new String(b, StandardCharsets.UTF_8).replace(market, me).getBytes(StandardCharsets.UTF_8);
			// Content-Range is copied so that a partial reply is recognised as one.
			if (c.getHeaderField("Content-Range") != null) x.getResponseHeaders().set("Content-Range", c.getHeaderField("Content-Range"));
			x.sendResponseHeaders(c.getResponseCode(), b.length);
			try (OutputStream o = x.getResponseBody()) {
				// Sends 512-byte chunks and flushes each one; file chunks are 100 ms apart, so a
				// 32 KiB file takes 64 chunks, about 6.4 s.
				for (int i = 0; i < b.length; i += 512) {
					o.write(b, i, Math.min(512, b.length - i));
					o.flush();
					if (file) Thread.sleep(100);
				}
			} catch (InterruptedException | java.io.IOException e) {
				// the app stopped the download
			}
			// Closes the exchange even after a broken transfer.
			x.close();
		});
		s.start();
		return s;
	}

}
