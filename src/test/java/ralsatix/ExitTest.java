package ralsatix;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each test ends the MIDlet, so each runs in a JVM of its own (Surefire's reuseForks is off). */
public class ExitTest {
	@Test
	public void exitEndsTheMidletAndStopsTheMenuThread() {
		RalsaTix midlet = Emulator.boot();
		MainCanvas menu = Emulator.menu();
		Emulator.choose(7);
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(true, Emulator.get(menu, "finished"));
	}
}
