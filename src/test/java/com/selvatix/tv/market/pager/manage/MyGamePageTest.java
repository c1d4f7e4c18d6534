package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.manage.DownloadManagePageTest.*;
import static org.junit.Assert.*;


import android.app.Activity;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.gson.Gson;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.items.MyGameItem;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My games tab: the installed packages the server lists as games, then downloaded NES ROMs; OK opens or uninstalls. */
@RunWith(RobolectricTestRunner.class)
public class MyGamePageTest {

	@Test
	public void gamesAndDownloadedRomsAreListedAndOkOpensOrUninstalls() throws Exception {
		Host.install("com.demo.racing", 3);
		Host.install("org.other.tool", 1);
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		GameItem rom = game("nes.pixel.adventure", "像素冒险", Host.server().url() + "/files/nes.pixel.adventure.nes");
		rom.setFileType("nes");
		m.start(rom);
		assertTrue(Host.pumpUntil(() -> m.getStatus(rom) == DownloadStatus.DOWNLOADED, 20000));
		Activity a = Host.launch();
		assertTrue(Host.pumpUntil(() -> ApplicationStore.getInstance().isInit(), 15000));
		Host.key(a, KEYCODE_DPAD_LEFT);
		Host.key(a, KEYCODE_DPAD_DOWN);
		assertEquals(List.of("com.demo.racing", "像素冒险"), rows());
		// a cell bound anew while a ROM's icon still loads keeps the default icon of a game it can't load one for
		MyGameItem cell = new MyGameItem(PageActivity.getTopPage(), a);
		String icon = Host.stallingServer(new URL(Host.server().url() + "/img/late.png").openStream().readAllBytes(), 40);
		cell.setGameContent(new Gson().fromJson("{packagename: 'nes.late', fileType: 'nes', icontvpath: '" + icon + "'}", GameItem.class));
		cell.setGameContent(game("com.demo.noicon", "No icon", null));
		Host.pump(2500);
		assertFalse(Host.field(Host.field(cell, "iconImg"), "drawable") instanceof TextureRegionDrawable);
		Host.key(a, KEYCODE_DPAD_CENTER);
		// the dialog was built without a tip: it has no title to take one
		Host.find(PageActivity.getTopPage().getStage().root, OperateDialog.class).setTip("tip");
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals("com.demo.racing/.Main", started().getComponent().flattenToShortString());

		Host.uninstall("com.demo.racing");
		// the ROM stays listed when no installed game is left
		assertTrue(Host.pumpUntil(() -> rows().equals(List.of("像素冒险")), 5000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> "请使用手柄玩此游戏".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getHistoryItem("nes.pixel.adventure") == null, 5000));
		assertFalse(new File(rom.getSavePath()).exists());
		assertEquals(List.of(), rows());
	}
}
