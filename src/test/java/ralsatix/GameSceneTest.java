/*
 * Checks collision and stage-end rules directly on a GameScene built at 176 by 204, calling update
 * and tickTimer by hand rather than through the game thread; emptyStage rebuilds level 1 before
 * each test and again mid-test when a second case is checked.
 */
package ralsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralsatix.Emulator.get;
import static ralsatix.Emulator.set;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play that GameScene and Sprite hold, on a stage with nothing on it but what each test puts there. */
public class GameSceneTest {
	private GameScene scene;
	private Sprite player;
	private Sprite ball;
	private Sprite[] blocks;
	private Sprite[] assistants;

	@BeforeClass
	public static void boot() {
		Emulator.boot();
	}

	@Before
	public void emptyStage() {
		scene = new GameScene(176, 204);
		scene.loadLevel(1);
		player = (Sprite) get(scene, "player");
		ball = (Sprite) get(scene, "ball");
		blocks = (Sprite[]) get(scene, "blocks");
		assistants = (Sprite[]) get(scene, "assistants");
		// Deactivates the first four blocks and walkers and sets energy to 10, so each case starts
		// from a known charge with nothing to hit.
		for (int i = 0; i < 4; i++) {
			blocks[i].deactivate();
			assistants[i].deactivate();
		}
		player.energy = 10;
	}

	/** Puts a block or a walker so that its middle half, the part that hits, starts at x. */
	private void place(Sprite sprite, int type, int x, int y) {
		Image image = sprite == blocks[0] ? ((Image[]) get(scene, "blockImages"))[0] : ((Image[]) get(scene, "assistantImages"))[0];
		// A walker's image width is halved, a block's taken whole; spawning a quarter width left
		// of x puts the middle half at x, e.g. width 16 spawns at x-4 and its middle half spans x
		// to x+8.
		int width = sprite == blocks[0] ? image.getWidth() : image.getWidth() / 2;
		sprite.spawn(type, x - width / 4, y);
	}

	@Test
	public void blockHitOnTheGroundTumblesButInTheAirOnlyCostsCharge() {
		place(blocks[0], 0, ball.x, ball.y);
		scene.update();
		assertTrue(player.isFalling());
		assertEquals(4, player.bounceCount);

		emptyStage();
		// Raised 20 above baseY the elephant is in the air, where the same block costs 2 energy,
		// 10 down to 8, instead of a tumble.
		player.y = player.baseY - 20;
		place(blocks[0], 0, ball.x, ball.y);
		scene.update();
		assertFalse(player.isFalling());
		assertEquals(8, player.energy);
	}

	@Test
	public void pickupGivesFullChargeAndInvincibility() {
		assistants[0].spawn(1, player.x, player.y);
		scene.update();
		assertFalse(assistants[0].active);
		assertEquals(20, player.energy);
		assertTrue(player.isInvincible());

		place(blocks[0], 0, ball.x, ball.y);
		scene.update();
		assertFalse(player.isFalling());
	}

	@Test
	public void walkerIsKnockedByTheBallOrLandedOnAndHitsOtherwise() {
		place(assistants[0], 0, ball.x, ball.y);
		scene.update();
		assertTrue(assistants[0].done);
		assertEquals(8, player.energy);
		assertFalse(player.isFalling());

		emptyStage();
		// With the player at y 100 and the walker at 105, just below, the walker counts as landed
		// on: it is done and energy stays 10.
		player.y = 100;
		place(assistants[0], 0, player.x, 105);
		scene.update();
		assertTrue(assistants[0].done);
		assertFalse(player.isFalling());
		assertEquals(10, player.energy);

		emptyStage();
		place(assistants[0], 0, player.x, 100);
		scene.update();
		assertTrue(assistants[0].done);
		assertTrue(player.isFalling());
	}

	@Test
	public void stageEndsWonByDistanceAndLostByTime() {
		assertFalse(scene.releaseIfOver());
		set(scene, "distanceLeft", 2);
		scene.update();
		assertEquals(0, get(scene, "distanceLeft"));
		assertTrue(scene.releaseIfOver());
		assertTrue(scene.isCleared());

		emptyStage();
		set(scene, "timeLeft", 1);
		scene.tickTimer();
		assertTrue(scene.releaseIfOver());
		assertFalse(scene.isCleared());
	}
}
