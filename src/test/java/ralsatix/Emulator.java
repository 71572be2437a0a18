package ralsatix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots MicroEmulator in-process with the game, once per test JVM, and drives it as the device does. */
final class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	private static RalsaTix midlet;
	/** Kept from boot: once the MIDlet ends, Display.getDisplay no longer finds it. */
	private static Display display;

	/** Starts the MIDlet and waits until the main menu is up. */
	static synchronized RalsaTix boot() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
					"org/microemu/device/default/ralsatix-device.xml", "ralsatix.RalsaTix" });
			midlet = (RalsaTix) MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(midlet);
			waitFor(() -> menu() != null && (Integer) get(menu(), "state") == 2 && current() == menu());
		}
		return midlet;
	}

	static MainCanvas menu() {
		return (MainCanvas) get(midlet, "canvas");
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases each key, and returns once the screen has handled them. */
	static void press(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
			settle();
		}
	}

	static void hold(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		settle();
	}

	static void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		settle();
	}

	/** Selects an item of the main menu's list, as a player does. */
	static void choose(int item) {
		assertSame(menu(), current());
		if (!(Boolean) get(menu(), "menuOpen")) {
			press(SOFT_RIGHT);
		}
		for (int i = 0; i < 8 && (Integer) get(menu(), "selectedItem") != item; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	private static void settle() {
		final boolean[] handled = new boolean[1];
		display.callSerially(() -> handled[0] = true);
		waitFor(() -> handled[0] || MIDletBridge.getCurrentMIDlet() != midlet);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	private Emulator() {
	}
}
