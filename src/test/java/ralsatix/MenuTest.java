/*
 * Checks the main menu's list and the pages it opens by pressing keys in the shared emulator and
 * reading fields by reflection; backToMenu undoes what a test leaves open, one SOFT_LEFT leaving a
 * page and another closing the list.
 */
package ralsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ralsatix.Emulator.DOWN;
import static ralsatix.Emulator.SOFT_LEFT;
import static ralsatix.Emulator.SOFT_RIGHT;
import static ralsatix.Emulator.UP;
import static ralsatix.Emulator.get;
import static ralsatix.Emulator.press;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	private static MainCanvas menu;

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		menu = Emulator.menu();
	}

	@After
	public void backToMenu() {
		if (Emulator.current() != menu) {
			press(SOFT_LEFT);
		}
		if ((Boolean) get(menu, "menuOpen")) {
			press(SOFT_LEFT);
		}
	}

	@Test
	public void listOpensWrapsBothWaysAndCloses() {
		press(SOFT_RIGHT);
		assertEquals(true, get(menu, "menuOpen"));
		// Steps down until item 7, the last, is selected, at most 8 presses; one more DOWN wraps
		// to 0 and UP wraps back to 7.
		for (int i = 0; i < 8 && (Integer) get(menu, "selectedItem") != 7; i++) {
			press(DOWN);
		}
		press(DOWN);
		assertEquals(0, get(menu, "selectedItem"));
		press(UP);
		assertEquals(7, get(menu, "selectedItem"));
		press(SOFT_LEFT);
		assertEquals(false, get(menu, "menuOpen"));
		assertSame(menu, Emulator.current());
	}

	@Test
	public void settingsSwitchTheMusicAndSaveIt() {
		Emulator.choose(2);
		TextPageCanvas page = menu.infoPage;
		assertSame(page, Emulator.current());
		assertEquals("游戏设置", page.title);
		// The setting is checked three ways: the page text, a fresh ProgressStore reading the
		// saved record, and the shared renderer's player, which is null while the music is off.
		assertEquals("              音乐：开", page.body);
		assertEquals(Player.STARTED, GameScreen.renderer.music.getState());

		press(SOFT_RIGHT);
		assertEquals("              音乐：关", page.body);
		assertFalse(new ProgressStore().loadMusicOn());
		assertNull(GameScreen.renderer.music);

		press(SOFT_RIGHT);
		assertEquals("              音乐：开", page.body);
		assertTrue(new ProgressStore().loadMusicOn());
		assertEquals(Player.STARTED, GameScreen.renderer.music.getState());

		press(SOFT_LEFT);
		assertSame(menu, Emulator.current());
	}

	@Test
	public void textPagesShowTheirTitleAndGoBack() {
		String[] titles = { "游戏规则", "产品信息", "关于我们" };
		for (int i = 0; i < titles.length; i++) {
			Emulator.choose(3 + i);
			assertSame(menu.infoPage, Emulator.current());
			assertEquals(titles[i], menu.infoPage.title);
			press(SOFT_LEFT);
			assertSame(menu, Emulator.current());
		}
	}

	@Test
	public void pagesScrollOnlyWhileThereIsMoreText() {
		TextPageCanvas page = menu.infoPage;
		Graphics screen = Image.createImage(176, 204).getGraphics();
		Emulator.choose(4);
		page.paint(screen);
		// Item 4's text fits on one page, so DOWN leaves scrollOffset at 0.
		press(DOWN);
		assertEquals(0, get(page, "scrollOffset"));
		press(SOFT_LEFT);

		// Thirty numbered pieces separated by '&' make a long page; pressing DOWN after each paint
		// until scrollOffset stops changing finds the last offset, which must lie between 1 and
		// 29.
		String lines = "";
		for (int i = 0; i < 30; i++) {
			lines += i + "&";
		}
		page.setContent("游戏帮助", lines);
		page.showText();
		int last = -1;
		while ((Integer) get(page, "scrollOffset") != last) {
			last = (Integer) get(page, "scrollOffset");
			page.paint(screen);
			press(DOWN);
		}
		assertTrue(last > 0 && last < 30);
		press(UP);
		assertEquals(last - 1, get(page, "scrollOffset"));
	}
}
