/*
 * Drives whole games through the emulator with key presses, forcing GameScreen and GameScene
 * fields by reflection to reach each screen quickly. The MIDlet, its menu and GameScreen are
 * booted once and shared by every test, so backToMenu must stop the game thread and reset saved
 * progress to 0, or the next test would begin where the last one ended.
 */
package ralsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ralsatix.Emulator.DOWN;
import static ralsatix.Emulator.FIRE;
import static ralsatix.Emulator.LEFT;
import static ralsatix.Emulator.RIGHT;
import static ralsatix.Emulator.SOFT_LEFT;
import static ralsatix.Emulator.SOFT_RIGHT;
import static ralsatix.Emulator.UP;
import static ralsatix.Emulator.current;
import static ralsatix.Emulator.get;
import static ralsatix.Emulator.press;
import static ralsatix.Emulator.set;
import static ralsatix.Emulator.waitFor;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class GameTest {
	private static RalsaTix midlet;
	private static MainCanvas menu;
	private static GameScreen game;
	/**
	 * Offscreen graphics of the scene size, so paint can be called without the device screen.
	 */
	private final Graphics screen = Image.createImage(176, 204).getGraphics();

	@BeforeClass
	public static void boot() {
		midlet = Emulator.boot();
		menu = Emulator.menu();
		game = menu.gameScreen;
	}

	/** Ends whatever game a test left running, closes the menu's list, waits for the game thread, and forgets what was paid. */
	@After
	public void backToMenu() {
		// The game is stopped before the menu is shown so its thread leaves run, and SOFT_LEFT is
		// pressed only while menuOpen is set, since that key is what closes the list.
		game.stopRunning();
		Display.getDisplay(midlet).setCurrent(menu);
		if ((Boolean) get(menu, "menuOpen")) {
			press(SOFT_LEFT);
		}
		awaitGameThreadEnd();
		GameScreen.progressStore.saveProgress(0);
	}

	/**
	 * A thread counts as the game thread while any frame of its stack is GameScreen.run; waitFor
	 * fails after 10 seconds.
	 */
	private static void awaitGameThreadEnd() {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
				.anyMatch(e -> e.getClassName().equals("ralsatix.GameScreen") && e.getMethodName().equals("run"))));
	}

	private static int state() {
		return (Integer) get(game, "state");
	}

	private static GameScene scene() {
		return (GameScene) get(game, "scene");
	}

	private static Sprite player() {
		return (Sprite) get(scene(), "player");
	}

	/** New game from the menu, through the help picture and the banner. */
	private static void play() {
		// Unlike the next test, this does not wait for animFrame to reach 6 before the third FIRE.
		press(FIRE, FIRE, FIRE);
		assertEquals(1, state());
	}

	private static void clearStage() {
		set(scene(), "distanceLeft", 1);
		waitFor(() -> state() == 2);
	}

	private static void popupItem(int item) {
		while ((Integer) get(game, "menuCursor") != item) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void newGameShowsHelpThenTheGrowingBannerThenPlays() {
		press(FIRE);
		assertSame(game, current());
		assertEquals(6, state());
		press(FIRE);
		assertEquals(3, state());
		assertTrue((Integer) get(game, "animFrame") < 6);
		waitFor(() -> (Integer) get(game, "animFrame") == 6);
		press(FIRE);
		assertEquals(1, state());
		assertEquals(1, get(game, "stage"));
	}

	@Test
	public void playScrollsCountsDownAndTheKeysMoveTheElephant() {
		play();
		GameScene scene = scene();
		// No more blocks or walkers: the draws that place them come out too high.
		set(scene, "random", new Random() {
			public int nextInt() {
				return 17;
			}
		});
		for (Sprite s : (Sprite[]) get(scene, "blocks")) {
			s.deactivate();
		}
		for (Sprite s : (Sprite[]) get(scene, "assistants")) {
			s.deactivate();
		}
		Sprite player = player();
		Sprite ball = (Sprite) get(scene, "ball");
		int distance = (Integer) get(scene, "distanceLeft");
		int time = (Integer) get(scene, "timeLeft");
		waitFor(() -> (Integer) get(scene, "timeLeft") == time - 1);
		assertTrue((Integer) get(scene, "distanceLeft") < distance);

		// UP lifts the elephant while the ball stays on groundY; once it has landed and fallSpeed
		// is 0, FIRE lifts both the elephant and the ball.
		press(UP);
		waitFor(() -> player.y < player.baseY);
		assertEquals(get(scene, "groundY"), ball.y);
		waitFor(() -> player.y == player.baseY && (Integer) get(scene, "fallSpeed") == 0);
		press(FIRE);
		waitFor(() -> player.y < player.baseY && ball.y < (Integer) get(scene, "groundY"));

		// Holding LEFT raises energy to at least 4, holding RIGHT spends at least 2, and once
		// released energy stays put through another tick.
		Emulator.hold(LEFT);
		waitFor(() -> player.energy >= 4);
		Emulator.release(LEFT);
		int energy = player.energy;
		Emulator.hold(RIGHT);
		waitFor(() -> player.energy <= energy - 2);
		Emulator.release(RIGHT);
		int slowed = player.energy;
		waitFor(() -> (Integer) get(scene, "timeLeft") <= time - 2);
		assertEquals(slowed, player.energy);
		game.paint(screen);
	}

	@Test
	public void clearingStageOneShowsPassThenThePaidPromptAndBackGoesToTheMenu() {
		play();
		clearStage();
		press(FIRE);
		// With nothing saved, clearing stage 1 leads to state 888, whose text is painted first so
		// canScrollDown and one line of scrolling can be checked.
		assertEquals(888, state());
		game.paint(screen);
		assertTrue(game.canScrollDown());
		press(DOWN);
		assertEquals(1, game.firstLine);
		press(UP);
		assertEquals(0, game.firstLine);
		press(SOFT_LEFT);
		assertSame(menu, current());
		assertEquals(1, get(game, "pendingStage"));
	}

	@Test
	public void sendingFailsUnderTheEmulatorSoNothingIsPaid() {
		play();
		clearStage();
		press(FIRE, SOFT_RIGHT);
		assertSame(menu, current());
		assertEquals(1, get(game, "pendingStage"));
		// With no sms connection registered the send fails, the menu comes back, pendingStage
		// stays 1 and progress stays 0.
		assertEquals(0, GameScreen.progressStore.loadProgress());
	}

	@Test
	public void aSentSmsSavesProgressAndGoesOnToStageTwo() {
		final String[] sent = new String[2];
		// A fake sms connector records the address and text the game sets and accepts the send, so
		// this path succeeds.
		ConnectorAdapter sms = new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return new MessageConnection() {
					public Message newMessage(String type) {
						return new TextMessage() {
							public void setAddress(String address) {
								sent[0] = address;
							}

							public void setPayloadText(String text) {
								sent[1] = text;
							}
						};
					}

					public void send(Message message) {
					}

					public void close() {
					}
				};
			}
		};
		ImplFactory.registerGCF("sms", sms);
		try {
			play();
			clearStage();
			press(FIRE, SOFT_RIGHT);
		} finally {
			// Unregistered in finally so later tests again run with no sms connection.
			ImplFactory.unregistedGCF("sms", sms);
		}
		assertEquals("sms://900000", sent[0]);
		assertTrue(sent[1].startsWith("SU"));
		assertEquals(2, GameScreen.progressStore.loadProgress());
		assertSame(game, current());
		assertEquals(3, state());
		assertEquals(2, get(game, "stage"));
	}

	@Test
	public void paidStagesTwoAndThreeHaveTheirOwnSceneryAndTheEndAsksAgain() {
		// Saved progress 2 lets stage 1 lead on to stage 2 and stage 2 to stage 3 with no prompt;
		// clearing stage 3 prompts again and going back leaves pendingStage 3.
		GameScreen.progressStore.saveProgress(2);
		play();
		clearStage();
		press(FIRE);
		assertEquals(3, state());
		assertEquals(2, get(game, "stage"));
		assertEquals(4, ((Image[]) get(scene(), "decorImages")).length);
		press(FIRE);
		clearStage();
		press(FIRE, FIRE);
		assertEquals(3, get(game, "stage"));
		assertEquals(3, ((Image[]) get(scene(), "decorImages")).length);
		assertEquals(2, ((Image[]) get(scene(), "blockImages")).length);
		clearStage();
		press(FIRE);
		assertEquals(888, state());
		press(SOFT_LEFT);
		assertSame(menu, current());
		assertEquals(3, get(game, "pendingStage"));
	}

	@Test
	public void timeRunningOutShowsTheEndingThenTheMenu() {
		play();
		set(scene(), "timeLeft", 1);
		waitFor(() -> state() == 5);
		waitFor(() -> (Integer) get(game, "scrollOffset") == 1);
		game.paint(screen);
		press(FIRE);
		waitFor(() -> current() == menu);
	}

	@Test
	public void popupHoldsTheClockAndItsPagesComeBackToTheGame() throws InterruptedException {
		play();
		press(SOFT_RIGHT);
		assertTrue((Boolean) get(game, "showMenu"));
		int time = (Integer) get(scene(), "timeLeft");
		// timeLeft must not move during 1.5 seconds with the popup open, and must drop again once
		// SOFT_LEFT closes it.
		Thread.sleep(1500);
		assertEquals(time, get(scene(), "timeLeft"));
		popupItem(1);
		assertSame(menu.infoPage, current());
		assertEquals("游戏设置", menu.infoPage.title);
		press(SOFT_LEFT);
		assertSame(game, current());
		press(SOFT_LEFT);
		assertFalse((Boolean) get(game, "showMenu"));
		waitFor(() -> (Integer) get(scene(), "timeLeft") < time);
		press(SOFT_RIGHT);
		popupItem(0);
		assertSame(menu, current());
	}

	@Test
	public void continueRestartsAtThePendingStage() {
		// Item 0 quits to the menu from stage 2; the game thread must end before menu item 1
		// restarts at that stage in state 3.
		GameScreen.progressStore.saveProgress(2);
		play();
		clearStage();
		press(FIRE, FIRE, SOFT_RIGHT);
		popupItem(0);
		assertSame(menu, current());
		awaitGameThreadEnd();
		Emulator.choose(1);
		assertSame(game, current());
		assertEquals(3, state());
		assertEquals(2, get(game, "stage"));
	}
}
