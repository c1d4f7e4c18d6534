/*
 * Two Robolectric tests drive the app from its launcher through Host. The first installs two
 * packages, launches, and reads the index page's action bar tab labels and the pager's section. It
 * then waits for the application store to finish loading and expects exactly one of the two
 * packages among the local games. The second launches once and reads the splash URL from the
 * online parameters. It waits for that picture to be downloaded, then builds a fresh splash
 * activity and checks that it shows the same picture.
 */
package com.selvatix.tv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.ActionBar;
import com.luxtone.lib.widget.v4.ViewPager;
import com.selvatix.tv.market.pager.IndexPage;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.splash.KyxIndexActivity;
import com.selvatix.tv.market.splash.KyxSplashActivity;
import com.selvatix.tv.market.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensIndexWithTabsRecommendAndServerGamesList() {
		// Only com.demo.racing is expected among the local games at the end, so org.other.tool is
		// a package the store must leave out.
		Host.install("com.demo.racing", 3);
		Host.install("org.other.tool", 1);
		Activity activity = Host.launch();
		assertTrue(activity instanceof KyxIndexActivity);
		Page page = PageActivity.getTopPage();
		assertTrue(page instanceof IndexPage);

		List<String> tabs = new ArrayList<>();
		// Only Label children are collected, so any other actor in the action bar does not count
		// toward the five tab names.
		for (Actor a : ((IndexPage) page).mActionBar.getChildren())
			if (a instanceof Label) tabs.add(((Label) a).getText().toString());
		assertEquals(List.of("My games", "Home", "Categories", "Manage", "Settings"), tabs);
		// Section 1 is the second entry of the tab list, "Home".
		assertEquals(1, Host.find(page.getStage().root, ViewPager.class).getSection());

		// The store fills in asynchronously, so the looper is pumped until isInit holds; the test
		// fails if that takes more than 10000 ms.
		assertTrue(Host.pumpUntil(() -> ApplicationStore.getInstance().isInit(), 10000));
		List<String> games = new ArrayList<>();
		ApplicationStore.getInstance().getLocalGames().forEach(g -> games.add(g.getPackagename()));
		assertEquals(List.of("com.demo.racing"), games);
	}

	@Test
	public void splashPictureFromTheOnlineParametersIsDownloadedThenShownAtTheNextLaunch() {
		Application app = RuntimeEnvironment.getApplication();
		Host.launch();
		String url = MobclickAgent.getConfigParams(app, "splashUrl2_new");
		assertEquals(Host.server().url() + "/img/splash.png", url);
		// The picture is stored under the covers folder of the external memory, named by the MD5
		// of its URL as UTF-8.
		File picture = new File(MobileUtils.getExternalMemoryFile(app) + "/selvatix/datas/covers/", SecurityUtils.getMd5(url, "UTF-8"));
		assertTrue(Host.pumpUntil(picture::exists, 10000));

		// A newly built splash activity stands for the next launch and must pick up the file
		// downloaded above.
		Activity splash = Robolectric.buildActivity(KyxSplashActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) splash.findViewById(R.id.kyx_splash_img).getBackground()).getBitmap();
		// The expected bitmap is the file decoded as RGB565, so it compares equal only if the
		// screen decoded it the same way.
		assertTrue(shown.sameAs(BitmapUtils.getRGB565(picture)));
	}
}
