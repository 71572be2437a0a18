/*
 * Boots the shared emulator, checks the menu built its game screen and info page, and paints it
 * offscreen.
 */
package ralsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheMenuWithItsSoftKeyBar() {
		Emulator.boot();
		MainCanvas menu = Emulator.menu();
		assertNotNull(menu.gameScreen);
		assertNotNull(menu.infoPage);
		Image screen = Image.createImage(176, 204);
		menu.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Pixel 88,200 lies in the bottom rows; alpha is masked off before comparing.
		screen.getRGB(pixel, 0, 1, 88, 200, 1, 1);
		assertEquals(0x00ff00, pixel[0] & 0xffffff);
	}
}
