/*
 * Choosing menu item 6 must print the expected web address and then end the MIDlet; System.out is
 * swapped for a buffer during the choice and restored in finally.
 */
package ralsatix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest {
	@Test
	public void moreGamesRequestsTheWapAddressThenExits() {
		RalsaTix midlet = Emulator.boot();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Emulator.choose(6);
			Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("http://wap.game.example"));
	}
}
