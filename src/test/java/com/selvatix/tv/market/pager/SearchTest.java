/*
 * Drives the search page with remote keys: on-screen letter keys, delete and clear, hot words and
 * the result list. open() reaches the page from home and waits for six hot words. The page's state
 * is read through reflection on its fields. results() gives -1 while the result group is hidden or
 * a request holds requestLock, so a wait on a count passes only once a search has finished.
 */
package com.selvatix.tv.market.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.adapter.search.SearchResultAdapter;
import com.selvatix.tv.market.pager.detail.GameDetailPage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Remote key codes, each pressed through Host.key.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER;
	private Activity activity;
	/**
	 * Set by open() and read by every helper.
	 */
	private SearchPage search;

	@Test
	public void keysSearchEachPressAndResultOpensDetailWithKeyword() {
		open();
		// DOWN three times, then OK types S and searches at once (8 results). The second group
		// adds C to make SC (1 result), and five RIGHTs then OK open that result.
		keys(DOWN, DOWN, DOWN, OK);
		assertEquals("S", keyword());
		assertTrue(Host.pumpUntil(() -> results() == 8, 10000));
		keys(UP, UP, UP, RIGHT, RIGHT, OK);
		assertEquals("SC", keyword());
		assertTrue(Host.pumpUntil(() -> results() == 1, 10000));
		keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, OK);
		GameDetailPage detail = (GameDetailPage) PageActivity.getTopPage();
		assertEquals("201", Host.field(detail, "appid"));
		assertEquals("SC", Host.field(detail, "searchKey"));
		assertEquals("source_search", Host.field(detail, "source"));
	}

	/** At most 10 characters; delete drops one and searches; clear and deleting the last one go back to the hot words unasked. */
	@Test
	public void keywordLimitDeleteAndClear() {
		open();
		// Eleven OKs on the same letter key; if the focus has moved to deleteGroup, UP returns it
		// first. The eleventh letter is refused, so the keyword stops at ten.
		for (int i = 0; i < 11; i++) {
			if (search.getFocusedActor() == Host.field(search, "deleteGroup")) keys(UP);
			keys(OK);
			Host.pumpUntil(() -> !(boolean) Host.field(search, "requestLock"), 10000);
		}
		assertEquals("AAAAAAAAAA", keyword());
		// The key sequence reaches delete, which drops one letter; LEFT, OK reaches clear, which
		// empties the keyword and shows the hot words again.
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, OK);
		assertEquals("AAAAAAAAA", keyword());
		keys(LEFT, OK);
		assertEquals("", keyword());
		assertTrue(shown("hotGroup"));

		// This letter gives no results, and the focus moves to deleteGroup, so the next OK deletes
		// the only letter.
		keys(UP, OK);
		assertTrue(Host.pumpUntil(() -> results() == 0, 10000));
		assertEquals(Host.field(search, "deleteGroup"), search.getFocusedActor());
		keys(OK);
		assertEquals("", keyword());
		Host.pump(1500);
		assertTrue(shown("hotGroup"));
		assertFalse(shown("searchGroup"));
	}

	/** A hot word of type 1 opens its game; another searches its pinyin and moves the focus to the first result. */
	@Test
	public void hotWordOpensGameOrSearchesPinyin() {
		open();
		// Seven RIGHTs reach a type 1 hot word, which opens game 301. After BACK, two RIGHTs reach
		// a hot word that searches SC, and OK on its single result opens 201.
		keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, OK);
		assertEquals("301", Host.field(PageActivity.getTopPage(), "appid"));
		keys(KeyEvent.KEYCODE_BACK, RIGHT, RIGHT, OK);
		assertEquals("SC", keyword());
		assertTrue(Host.pumpUntil(() -> results() == 1, 10000));
		keys(OK);
		assertEquals("201", Host.field(PageActivity.getTopPage(), "appid"));
	}

	private void open() {
		activity = Host.launch();
		keys(UP, OK);
		search = (SearchPage) PageActivity.getTopPage();
		// The page is ready once hotDatas holds six hot words.
		assertTrue(Host.pumpUntil(() -> Host.field(search, "hotDatas") != null && ((List<?>) Host.field(search, "hotDatas")).size() == 6, 10000));
	}

	private void keys(int... codes) {
		for (int c : codes) Host.key(activity, c);
	}

	private String keyword() {
		return Host.field(search, "keywordsForRequest").toString();
	}

	private int results() {
		return shown("searchGroup") && !(boolean) Host.field(search, "requestLock") ? ((SearchResultAdapter) Host.field(search, "searchResultAdapter")).getCount() : -1;
	}

	private boolean shown(String group) {
		return ((Actor) Host.field(search, group)).isVisible();
	}

}
