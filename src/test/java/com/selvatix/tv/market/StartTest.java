package com.selvatix.tv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.ActionBar;
import com.luxtone.lib.widget.v4.ViewPager;
import com.selvatix.tv.market.pager.IndexPage;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.splash.KyxIndexActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensIndexWithTabsRecommendAndServerGamesList() {
		Host.install("com.demo.racing", 3);
		Host.install("org.other.tool", 1);
		Activity activity = Host.launch();
		assertTrue(activity instanceof KyxIndexActivity);
		Page page = PageActivity.getTopPage();
		assertTrue(page instanceof IndexPage);

		List<String> tabs = new ArrayList<>();
		for (Actor a : ((IndexPage) page).mActionBar.getChildren())
			if (a instanceof Label) tabs.add(((Label) a).getText().toString());
		assertEquals(List.of("My games", "Home", "Categories", "Manage", "Settings"), tabs);
		assertEquals(1, Host.find(page.getStage().root, ViewPager.class).getSection());

		assertTrue(Host.pumpUntil(() -> ApplicationStore.getInstance().isInit(), 10000));
		List<String> games = new ArrayList<>();
		ApplicationStore.getInstance().getLocalGames().forEach(g -> games.add(g.getPackagename()));
		assertEquals(List.of("com.demo.racing"), games);
	}
}
