/*
 * Runs one level of a side-scrolling run in which the world moves right past a player and a ball
 * that hold their x. loadLevel resets the pooled sprites, loads that level's art and seeds two
 * screens of scenery; update, render, tickTimer and applyInput then drive the level. update
 * resolves collisions on the current positions, advances the player and ball, then scrolls the
 * world by the player's speed, recycling pool slots whose objects pass the right edge. Every
 * object's y comes from one sloped ground line, screenHeight + groundBand * (screenWidth - x) /
 * screenWidth minus a per-kind offset. The level is won when distanceLeft reaches zero before
 * timeLeft does.
 */
package ralsatix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene 
{
	/**
	 * Used as a divisor: block and walker hit boxes start a quarter of the image width in (w / 4)
	 * and are half the image width wide (w / 2).
	 */
	private static final int blockGap = 4;
	/**
	 * Only barHeight / 2 = 3 is used, as the divisor that turns the frame's speed into distance
	 * units.
	 */
	private static final int barHeight = 6;
	private static final int gapHeight = 16;
	// 竖直速度每帧的衰减量
	private static final int dropStep = 4;
	/**
	 * On level load the player is placed this many pixels right of the ball.
	 */
	private static final int playerOffsetX = 8;
	private static final int hitWindow = 7;
	// 地面随X坐标变化的高度差
	private static final int groundBand = 46;
	private static final int shotLimit = 3;
	// 障碍物与助攻的最大数目
	private static final int maxObjects = 4;
	// 障碍物的Y偏移
	private static final int blockBaseY = 70;
	// 球体的起始X坐标
	private static final int startX = 110;
	// 前排装饰物的Y偏移
	private static final int frontDecorBaseY = 32;
	// 每关的助攻生成概率
	private final int[] powerLevels={15,20,25};
	// 0号助攻每关额外的移动步数
	private final int[] scrollSpeeds={4,6,8};
	// 后排装饰物的Y偏移
	private static final int backDecorBaseY = 102;
	// 1号助攻的Y偏移
	private static final int pickupBaseY = 154;
	// 0号助攻的Y偏移
	private static final int walkerBaseY = 122;
	// 跳跃的初速度
	private static final int jumpSpeed = 18;
	// 球体所在地面的Y偏移
	private static final int ballBaseY = 78;
	private static final int timerStep = 6;
	/**
	 * One entry per player image, handed to the Sprite constructor together with playerImages.
	 */
	private static final int[] playerFrameCounts = { 3, 2, 2 };

	// 球体落地的Y坐标
	private int groundY;
	// 每关通过的剩余时间
	private int timeLeft = 0;
	// 当前关卡的分数
	private int score;
	// 装饰物层
	private Sprite[][] decorRows = new Sprite[2][6];
	// 当前关卡
	private int level = 0;
	// 助攻层
	private Sprite[] assistants = new Sprite[maxObjects];
	private int maxHits = 8;
	// 剩余路程
	private int distanceLeft = 0;
	// 随机量生成器
	private Random random;
	// 球体竖直速度
	private int verticalSpeed;
	// 障碍物层
	private Sprite[] blocks = new Sprite[maxObjects];
	// 玩家竖直速度
	private int fallSpeed;
	// 数字图片
	private Image[] numberImages;
	// 帧步数
	private int frameCounter;
	// 构造方法传入的屏幕宽度
	private final int screenWidth;
	// 当前关卡的卷轴坐标
	private int scrollX = 0;
	// 构造方法传入的屏幕高度
	private final int screenHeight;

	// 助攻图片层
	private Image[] assistantImages;
	// 功力显示
	private Image[] powerImages;
	// 统计栏显示
	private Image[] barImages;
	// 障碍物图片层
	private Image[] blockImages;
	// 装饰物图片层
	private Image[] decorImages;
	// 玩家图片层
	private Image[] playerImages;
	// 球体图像
	private Image ballImage;
	// 火焰图像
	private Image fireImage;
	// 背景图片层
	private Image[] backgroundImages;
	// 球体精灵
	private Sprite ball;
	// 玩家
	private Sprite player;

	// 游戏场景
	public GameScene(final int sw, final int sh)
	{
		timeLeft = 0;
		score = 0;
		frameCounter = 0;
        distanceLeft = 0;
		// The player Sprite is built in loadImages from the player frames; the ball is drawn from
		// ballImage by drawBall.
		player = null;
		ball = new Sprite();
		playerImages = null;
		decorImages = null;
		blockImages = null;
		ballImage = null;
		fireImage = null;
		barImages = null;
		numberImages = null;
		powerImages = null;
		assistantImages = null;
		// Two slots, sky and ground, filled per level by loadLevel and emptied by releaseImages.
		backgroundImages = new Image[2];
		// Seeded from the clock, so layouts differ between runs.
		random = new Random(System.currentTimeMillis());
		screenWidth = sw;
		screenHeight = sh;
        groundY=0;
        fallSpeed = 0;
        verticalSpeed = 0;
		// Loads the images shared by every level and allocates the pooled decor, block and
		// assistant sprites that resetState and spawnObjects reuse.
		loadImages();
	}

	/**
	 * Tests positions before anything moves this frame: blocks against the ball, then pickups and
	 * walkers against the ball and the player. A falling player skips all of it, and blocks and
	 * walkers are ignored while invincible. Each block hit ends its loop with break, so at most
	 * one block counts per frame.
	 */
	private void resolveCollisions()
	{
		if (player.isFalling())
		{
			return;
		}

		// The ball image is a strip of three frames, so one frame is a third of its width.
		int circleWidth = ballImage.getWidth() / 3;
		int circleHeight = ballImage.getHeight();
		int blockWidth = 0;
		int blockHeight = 0;
		if (!player.isInvincible())
		{
			for (int i = 0; i < maxObjects; i++)
			{
				Sprite block = blocks[i];
				if (!block.active)
				{
					continue;
				}
				blockWidth = blockImages[block.type].getWidth();
				blockHeight = blockImages[block.type].getHeight();
				// For a 40 px block the tested box runs from x + 10 to x + 30. overlaps compares
				// strictly, so boxes that only share an edge do not collide.
				if (overlaps(ball.x, ball.y, circleWidth, circleHeight,
				    block.x + blockWidth / blockGap, block.y, blockWidth
				        / (blockGap / 2), blockHeight))
				{
					// Hitting a block on the ground is a hit; in the air it only costs
					// charge.
					if (player.y == player.baseY)
					{
						// A grounded hit also cancels the player's and the ball's jumps and drops
						// the ball back to groundY.
						player.onHit();
						fallSpeed = 0;
						verticalSpeed = 0;
						ball.y = groundY;
						break;
					} else
					{
						player.decreaseEnergy(2);
						break;
					}
				}
			}
		}
		// If the block pass left the player falling, pickups and walkers are not checked this
		// frame.
		if (player.isFalling())
		{
			return;
		}
		int playerWidth = player.getFrameWidth();
		int playerHeight = player.getFrameHeight();
		for (int i = 0; i < maxObjects; i++)
		{
			Sprite assistant = assistants[i];
			if (!assistant.active)
			{
				continue;
			}
			if (assistant.type == 1)
			{
				int assistantWidth = assistantImages[assistant.type].getWidth();
				int assistantHeight = assistantImages[assistant.type].getHeight();
				if (overlaps(player.x, player.y, playerWidth, playerHeight,
				    assistant.x, assistant.y, assistantWidth, assistantHeight))
				{
					// A touched pickup refills energy and its slot goes back to the pool.
					player.refillEnergy();
					assistant.deactivate();
				}
			} else if (assistant.type == 0)
			{
				// The walker image holds two frames side by side, so one frame is half its width.
				int assistantWidth = assistantImages[assistant.type].getWidth() / 2;
				int assistantHeight = assistantImages[assistant.type].getHeight();
				if (player.isInvincible())
				{
					continue;
				}
				// A walker struck by the ball costs 2 energy and is marked done, which makes
				// scrollWorld drop it below the ground; done walkers are never tested again.
				if (!assistant.done
				    && overlaps(ball.x, ball.y, circleWidth, circleHeight, assistant.x
				        + assistantWidth / blockGap, assistant.y, assistantWidth
				        / (blockGap / 2), assistantHeight))
				{
					player.decreaseEnergy(2);
					assistant.done = true;
				} else if (!assistant.done
				    && overlaps(player.x, player.y - playerHeight / blockGap,
				        playerWidth, playerHeight, assistant.x + assistantWidth / blockGap,
				        assistant.y, assistantWidth / (blockGap / 2), assistantHeight))
				{
					// Stomp rule: if the player is at or above the walker's y and not rising
					// (fallSpeed <= 0), the walker is taken out; any other touch counts as a hit
					// on the player.
					if (player.y <= assistant.y && fallSpeed <= 0)
					{
						assistant.done = true;
					} else
					{
						player.onHit();
						fallSpeed = 0;
						verticalSpeed = 0;
						ball.y = groundY;
						assistant.done = true;
					}
				}
			}
		}
	}

	/**
	 * Fills the screen-wide band that starts at xOffset from free pool slots: back and front
	 * scenery laid left to right, then perhaps one block and one assistant. With xOffset
	 * -screenWidth the batch is staged just left of the view, and scrolling carries it into sight.
	 * When every slot of a pool is active, that pool gets nothing.
	 */
	private void spawnObjects(int xOffset, int yOffset)
	{
		int decType = 0, decWidth = 0, curX = 0, curY = 0;
		boolean addDec = false;

		int decCount = decorImages.length;
		// The back row starts 0 to 19 px in. A piece is placed only if it ends before the right
		// edge, and curX advances by the piece's width either way, plus 30 px after a placed
		// piece.
		curX = Math.abs(random.nextInt() % 20);
		while (curX < screenWidth)
		{
			decType = Math.abs(random.nextInt() % decCount);
			decWidth = decorImages[decType].getWidth();
			if (random.nextInt() % 3 >= 0 && curX + decWidth < screenWidth)
			{
				for (int j = 0; j < 6; j++)
				{
					if (!decorRows[0][j].active)
					{
						curY = screenHeight + groundBand * (screenWidth - curX)
						    / screenWidth - backDecorBaseY;
						decorRows[0][j].spawn(decType, curX + xOffset, curY);
						addDec = true;
						break;
					}
				}
			}
			curX += decWidth;
			if (addDec == true)
			{
				curX += 30;
				addDec = false;
			}
		}

		// The front row uses decor type 0 only and starts at a random x of up to half the screen
		// width.
		curX = Math.abs(random.nextInt() % screenWidth) / (blockGap / 2);
		while (curX < screenWidth)
		{
			decType = 0;
			decWidth = decorImages[decType].getWidth();
			if (random.nextInt() % 3 >= 0 && curX + decWidth < screenWidth)
			{
				for (int j = 0; j < 6; j++)
				{
					if (!decorRows[1][j].active)
					{
						curY = screenHeight + groundBand * (screenWidth - curX)
						    / screenWidth - frontDecorBaseY;
						decorRows[1][j].spawn(decType, curX + xOffset, curY);
						addDec = true;
						break;
					}
				}
			}
			curX += decWidth;
			if (addDec == true)
			{
				curX += 30;
				addDec = false;
			}
		}

		// blockLimit is 0 to 4 and a block is added when level >= blockLimit, so level 1 passes on
		// 0 or 1 and level 3 on 0 to 3.
		int blockLimit = Math.abs(random.nextInt() % 5);
		int blockType = 0;
		if (level >= blockLimit)
		{
			blockType = Math.abs(random.nextInt() % blockImages.length);
			for (int i = 0; i < maxObjects; i++)
			{
				if (!blocks[i].active)
				{
					curX = Math.abs(random.nextInt() % screenWidth) / blockGap;
					curY = screenHeight + groundBand * (screenWidth - curX)
					    / screenWidth - blockBaseY;
					blocks[i].spawn(blockType, curX + xOffset, curY);
					break;
				}
			}
		}
		// Example at level 1 (powerLevels 15): a roll of 0 to 9 gives a walker (type 0), 10 to 15
		// a pickup (type 1), and 16 to 99 nothing.
		int bonus = Math.abs(random.nextInt() % 100);
		if (powerLevels[level - 1] >= bonus)
		{
			int index = (Math.abs(random.nextInt() % assistantImages.length));
			int assistantType = 0;
			if (bonus < 2 * powerLevels[level - 1] / 3)
			{
				assistantType = 0;
			} else
			{
				assistantType = 1;
			}
			for (int i = 0; i < maxObjects; i++)
			{
				if (!assistants[i].active)
				{
					// Assistants start 30 px left of the band's start.
					curX = -30;
					if (assistantType == 1)
					{
						curY = screenHeight + groundBand * (screenWidth - curX)
						    / screenWidth - pickupBaseY;
					} else if (assistantType == 0)
					{
						curY = screenHeight + groundBand * (screenWidth - curX)
						    / screenWidth - walkerBaseY;
					}
					assistants[i].spawn(assistantType, curX + xOffset, curY);
					break;
				}
			}
		}

	}

	/**
	 * Draw order sets the layering: sky, the ground strip anchored to the bottom edge, the
	 * sprites, then the HUD on top.
	 */
	public void render(Graphics g)
	{
		g.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backgroundImages[1], 0, screenHeight,
		    Graphics.BOTTOM | Graphics.LEFT);
		drawSprites(g);
		drawHud(g);
	}

	/**
	 * Pickups are drawn whole; walkers show one of two frames through a clip and get an ellipse
	 * shadow on the ball's ground line at their x. Objects lying wholly left of the screen (x + w
	 * <= 0) are skipped.
	 */
	private void drawAssistants(Graphics g)
	{
		int x = 0, y = 0, w = 0, h = 0;
		for (int i = 0; i < maxObjects; i++)
		{
			if (assistants[i].active)
			{
				int t = assistants[i].type;
				x = assistants[i].x;
				y = assistants[i].y;
				if (t == 1)
				{
					w = assistantImages[t].getWidth();
					h = assistantImages[t].getHeight();
					if (x + w > 0)
						g.drawImage(assistantImages[t], x, y, Graphics.BOTTOM
						    | Graphics.LEFT);
				} else if (t == 0)
				{
					// Shifting the strip left by index * w under the one-cell clip shows the
					// chosen frame. The shadow is 1 px flatter on the second frame.
					int index = (frameCounter % 2);
					w = assistantImages[t].getWidth() / 2;
					if (x + w > 0)
					{
						h = assistantImages[t].getHeight();
						g.setClip(x, y - h, w, h);
						g.drawImage(assistantImages[t], x - index * w, y, Graphics.BOTTOM
						    | Graphics.LEFT);
						// The clip is reset before the shadow so fillArc is not cut to the sprite
						// cell.
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0);
						int bw = 20, bh = 6;
						if (index == 1)
						{
							bh--;
						}
						// 阴影落在地面上
						y = screenHeight + groundBand * (screenWidth - x)
						    / screenWidth - ballBaseY;
						g.fillArc(x + bw / 4, y - bh / 2, bw, bh, 0, 360);
					}
				}
			}
		}
	}

	/**
	 * The top bar shows timeLeft split into minutes and seconds using an 11-cell glyph strip. The
	 * bottom bar shows distanceLeft, and the power gauge sits at the bottom right.
	 */
	private void drawHud(Graphics g)
	{
		int digit = 0;
		int w = 0, h = 0;
		int t_m = timeLeft / 60;
		int t_s = timeLeft % 60;
		int x = 0;
		int y = 0;
		w = numberImages[0].getWidth() / 11;
		h = numberImages[0].getHeight();
		x += 4;
		y += 2;
		byte[] a = new byte[5];
		a[0] = (byte) (t_m / 10);
		a[1] = (byte) (t_m % 10);
		a[2] = 10;
		a[3] = (byte) (t_s / 10);
		a[4] = (byte) (t_s % 10);
		g.drawImage(barImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 1; i < 5; i++)
		{
			// Each glyph is drawn by clipping to one cell and shifting the strip left by digit *
			// w; with w = 8, digit 3 draws the strip at x - 24.
			g.setClip(x, y, w, h);
			digit = a[i];
			g.drawImage(numberImages[0], x - digit * w, y, Graphics.TOP | Graphics.LEFT);
			x += w;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(barImages[1], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		x = 6;
		y = screenHeight - barImages[1].getHeight() + 6;
		w = numberImages[1].getWidth() / 10;
		h = numberImages[1].getHeight();

		// Four slots, from thousands down. Slots before the first non-zero digit stay blank but
		// still advance x, so 45 shows two blank slots then 4 and 5, and 0 shows nothing.
		int value = distanceLeft, divisor = 1000;
		boolean firstDigitDrawn = false;

		// 前导零不绘制
		while (divisor > 0)
		{
			g.setClip(x, y, w, h);
			digit = value / divisor;
			value %= divisor;
			divisor /= 10;
			if (digit > 0)
			{
				firstDigitDrawn = true;
			}
			if (firstDigitDrawn == true)
				g.drawImage(numberImages[1], x - digit * w, y, Graphics.TOP
				    | Graphics.LEFT);
			x += w;
		}
		g.setClip(0, 0, screenWidth, screenHeight);

		w = powerImages[0].getWidth();
		h = powerImages[1].getHeight();
		x = screenWidth - w - 4;
		y = screenHeight - 4;
		// The fill is proportional to energy out of 20: with energy 10 and a 43 px frame, 10 * 40
		// / 20 = 20 px of powerImages[1] show through the clip.
		w = player.energy * (w - 3) / 20;

		g.drawImage(powerImages[0], x, y, Graphics.BOTTOM | Graphics.LEFT);
		x += 2;
		y -= 2;
		g.setClip(x, y - h, w, h);
		g.drawImage(powerImages[1], x, y, Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws the ball's shadow, the current ball frame, a fire overlay while invincible, then the
	 * player, and last a shadow under a falling player.
	 */
	private void drawBall(Graphics g)
	{
		int shadowWidth = 0, shadowHeight = 0, shadowX = 0, shadowY = 0, bw = 0, bh = 0;
		bw = ballImage.getWidth() / 3;
		bh = ballImage.getHeight();
		// 球体越高，阴影越窄
		shadowWidth = 30 - (groundY - ball.y) / 2;
		shadowHeight = 6;
		shadowX = (bw - shadowWidth) / 2;
		shadowY = groundY + shadowHeight / 2;
		g.setColor(0);
		g.fillArc(ball.x + shadowX, shadowY - shadowHeight, shadowWidth, shadowHeight, 0, 360);
		int x = ball.x;
		int y = ball.y;
		// The ball cycles through its three frames.
		int index = frameCounter % 3;
		g.setClip(x, y - bh, bw, bh);
		g.drawImage(ballImage, x - index * bw, y, Graphics.BOTTOM | Graphics.LEFT);
		// The fire strip has two frames and is drawn from the ball frame's horizontal centre, 2 px
		// lower.
		if (player.isInvincible())
		{
			index = frameCounter % 2;
			x += bw / 2;
			y += 2;
			bw = fireImage.getWidth() / 2;
			bh = fireImage.getHeight();
			g.setClip(x, y - bh, bw, bh);
			g.drawImage(fireImage, x - index * bw, y, Graphics.BOTTOM | Graphics.LEFT);
		}
		player.draw(g);
		// The clip is reset only here, after the ball, the fire and the player have been drawn.
		g.setClip(0, 0, screenWidth, screenHeight);
		// This shadow sits on the ground line below the player and narrows by half the player's
		// height above that line.
		if (player.isFalling())
		{
			int w = 30;
			int h = 6;
			x = player.x + (player.getFrameWidth() - w) / 2;
			y = screenHeight + groundBand * (screenWidth - player.x)
			    / screenWidth - ballBaseY + h / 2;
			g.fillArc(x, y - h / 2, w - (y - player.y) / 2, h, 0, 360);
		}
	}

	/**
	 * The back decor row (i = 0) comes first, then blocks, the ball and player, the assistants,
	 * and last the front decor row (i = 1), which overlaps everything.
	 */
	private void drawSprites(Graphics g)
	{
		int type = 0, x = 0, y = 0, w = 0;
		int i = 0, j = 0;
		// blockGap * 1.5 is 6, the decoration row length.
		for (j = 0; j < blockGap * 1.5; j++)
		{
			if (!decorRows[i][j].active)
			{
				continue;
			}
			type = decorRows[i][j].type;
			x = decorRows[i][j].x;
			y = decorRows[i][j].y;
			w = decorImages[type].getWidth();
			if (x + w > 0)
				g.drawImage(decorImages[type], x, y, Graphics.BOTTOM | Graphics.LEFT);
		}
		for (j = 0; j < maxObjects; j++)
		{
			if (!blocks[j].active)
			{
				continue;
			}
			type = blocks[j].type;
			x = blocks[j].x;
			y = blocks[j].y;
			w = blockImages[type].getWidth();
			if (x + w > 0)
			{
				g.drawImage(blockImages[type], x, y, Graphics.BOTTOM
				    | Graphics.LEFT);
			}
		}
		drawBall(g);
		drawAssistants(g);
		i = 1;
		j = 0;
		for (j = 0; j < blockGap * 1.5; j++)
		{
			if (!decorRows[i][j].active)
			{
				continue;
			}
			type = decorRows[i][j].type;
			x = decorRows[i][j].x;
			y = decorRows[i][j].y;
			w = decorImages[type].getWidth();
			if (x + w > 0)
				g.drawImage(decorImages[type], x, y, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	protected int getScore()
	{
		return score;
	}

	/**
	 * If any load throws, the rest of the try is skipped, including the Sprite allocations, and
	 * only a message is printed.
	 */
	private void loadImages()
	{
		try
		{
			playerImages = ResourceLoader.loadImages("player", 3);
			barImages = ResourceLoader.loadImages("bar", 2);
			numberImages = ResourceLoader.loadImages("num", 2);
			ballImage = ResourceLoader.loadImage("ball.png");
			fireImage = ResourceLoader.loadImage("fire.png");
			assistantImages = ResourceLoader.loadImages("asst", 2);
			powerImages = ResourceLoader.loadImages("power", 2);
			player = new Sprite(playerImages, playerFrameCounts);
			for (int i = 0; i < 2; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					decorRows[i][j] = new Sprite();
				}
			}
			for (int i = 0; i < maxObjects; i++)
			{
				blocks[i] = new Sprite();
			}
			for (int i = 0; i < maxObjects; i++)
			{
				assistants[i] = new Sprite();
			}
		}
		catch (Exception e)
		{
			System.out.println("Error loading scene imags");
		}
	}

	/**
	 * A level ends when either counter reaches zero; the per-level images are dropped and a
	 * collection is requested before this is reported. isCleared tells a win from a loss.
	 */
	public boolean releaseIfOver()
	{
		boolean over = timeLeft == 0 || distanceLeft == 0;
		if (over)
		{
			releaseImages();
			System.gc();
		}
		return over;
	}

	// 判断两个矩形是否相交
	private boolean overlaps(int x1, int y1, int w1, int h1,
	    int x2, int y2, int w2, int h2)
	{
		return x1 - x2 < w2 && x2 - x1 < w1
		    && y1 - y2 < h2 && y2 - y1 < h1;
	}

	public boolean isCleared()
	{
		return timeLeft > 0 && distanceLeft == 0;
	}

	/**
	 * level is expected to be 1 to 3, because powerLevels and scrollSpeeds are indexed with level
	 * - 1.
	 */
	protected void loadLevel(int level)
	{
		resetState();
		releaseImages();
		// Level 1 gets 130 time units and 1000 distance; level 3 gets 150 and 3000.
		timeLeft = 120 + level * 10;
		distanceLeft = 3000 + level * 1000 - 3000;
		this.level = level;
		try
		{
			backgroundImages[0] = ResourceLoader
			    .loadImage("bg" + level + ".png");
			// Levels 1 and 2 share ground1 and four dec1 pieces with one block image. Later levels
			// use ground2, three dec2 pieces and two block images.
			if (level < 3)
			{
				backgroundImages[1] = ResourceLoader.loadImage("ground1.png");
				decorImages = ResourceLoader.loadImages("dec1-", 4);
				blockImages = ResourceLoader.loadImages("block" + level + "-",
				    1);
			} else
			{
				backgroundImages[1] = ResourceLoader.loadImage("ground2.png");
				decorImages = ResourceLoader.loadImages("dec2-", 3);
				blockImages = ResourceLoader.loadImages("block" + level + "-",
				    2);
			}
			// Example with a 176x208 screen: 46 * 66 / 176 = 17, so the ball rests at y = 208 + 17
			// - 78 = 147, and that value becomes groundY.
			int x = startX, y = screenHeight + groundBand * (screenWidth - x)
			    / screenWidth - ballBaseY;
			groundY = y;
			// Puts the player playerOffsetX pixels right of the ball, with its bottom 6 pixels below
			// the ball's top edge.
			ball.spawn(2, x, y);
			player.setPosition(x + playerOffsetX, y - ballImage.getHeight() + 6);
			// Seeds the visible screen and the one to its left, so objects are already waiting to
			// scroll in.
			spawnObjects(0, 0);
			spawnObjects(-screenWidth, 0);
		}
		catch (Exception e)
		{
			System.out.println("error loading the level image");
		}
	}

	/**
	 * The order matters: collisions use last frame's positions, then the player and ball move,
	 * then the world scrolls by the resulting speed. frameCounter cycles 0 to 6 to drive the
	 * animations.
	 */
	protected void update()
	{
		resolveCollisions();
		updateBall();
		moveWorld();
		frameCounter = (frameCounter + 1) % 7;
	}

	/**
	 * Advances the player's jump or fall and the ball's hop, and charges distanceLeft for the
	 * frame's progress, clamped at zero.
	 */
	private void updateBall()
	{
		player.update();
		final int slideY = 148;
		if (player.isFalling())
		{
			// Above y 148 the player tumbles left and down; below it slides for bounceCount
			// frames, then snaps to baseX.
			if (player.y <= slideY)
			{
				// Example: energy 8 gives a step of 8 px left and takes 8 / 3 = 2 off
				// distanceLeft; fallSpeed drops by 2 each frame.
				int step = player.energy / 4 + 6;
				player.x -= step;
				distanceLeft -= step / (barHeight / 2);
				player.y -= fallSpeed;
				fallSpeed -= 2;
			} else if (player.y > slideY)
			{
				if (player.bounceCount > 0)
				{
					player.x -= 6;
					distanceLeft -= 2;
					player.y += 1;
					player.bounceCount--;
				} else
				{
					// Shifts the world right by the distance slid, so the scenery keeps its place
					// relative to the player as it snaps back to baseX. The player returns with
					// energy 0 and invincibleTimer 10.
					scrollWorld(player.baseX - player.x, 0);
					player.x = player.baseX;
					player.y = player.baseY;
					player.invincibleTimer = 10;
					player.energy = 0;
					fallSpeed = 0;
					player.setState(Sprite.STATE_STAND);
				}
			}
			if (distanceLeft < 0)
			{
				distanceLeft = 0;
			}
			return;
		}
		// Speed is 6 plus energy, or a flat 36 when invincible at the full energy of 20. Distance
		// falls by a third of it: energy 9 gives 15 / 3 = 5 per frame.
		int value = 6;
		if (player.isInvincible() && player.energy == 20)
		{
			value += 30;
		} else
		{
			value += player.energy;
		}
		distanceLeft -= value / (barHeight / 2);
		if (distanceLeft < 0)
		{
			distanceLeft = 0;
		}
		// A positive fallSpeed moves the player up. A jump at 18 rises 18, 14, 10, 6, 2 (50 px),
		// falls the same 50 px and lands at speed -18, rebounding at 18 / 8 = 2. The next landing
		// rebounds at 0 and ends the jump in STATE_STAND.
		if (fallSpeed != 0 || player.y < player.baseY)
		{
			player.y -= fallSpeed;
			if (player.y >= player.baseY)
			{
				player.y = player.baseY;
				fallSpeed = -fallSpeed / (dropStep * 2);
				if (fallSpeed < 2)
				{
					fallSpeed = 0;
					player.setState(Sprite.STATE_STAND);
				}
			} else
			{
				fallSpeed -= dropStep;
			}
		}

		// The ball uses the same decay, but it clamps only once it has passed below groundY, and
		// it has no state to reset.
		if (verticalSpeed != 0 || ball.y < groundY)
		{
			ball.y -= verticalSpeed;
			if (ball.y > groundY)
			{
				ball.y = groundY;
				verticalSpeed = -verticalSpeed / (dropStep * 2);
				if (verticalSpeed < 2)
					verticalSpeed = 0;
			} else
				verticalSpeed -= dropStep;
		}
	}

	/**
	 * Scrolls by the same speed that updateBall charged to distance. A falling player still calls
	 * scrollWorld with 0, so walkers keep walking and y values are refreshed.
	 */
	private void moveWorld()
	{
		if (!player.isFalling())
		{
			int value = 6;
			if (player.isInvincible() && player.energy == 20)
			{
				value += 30;
			} else
			{
				value += player.energy;
			}
			scrollWorld(value, 0);
		} else
		{
			scrollWorld(0, 0);
		}
	}

	/**
	 * Nulls the entries but keeps the arrays; loadLevel reassigns decorImages and blockImages and
	 * refills backgroundImages.
	 */
	public void releaseImages()
	{
		if (backgroundImages != null)
		{
			for (int i = 0; i < backgroundImages.length; i++)
			{
				backgroundImages[i] = null;
			}
		}
		if (decorImages != null)
		{
			for (int i = 0; i < decorImages.length; i++)
			{
				decorImages[i] = null;
			}
		}
		if (blockImages != null)
		{
			for (int i = 0; i < blockImages.length; i++)
			{
				blockImages[i] = null;
			}
		}
	}

	public void stopSlide()
	{
		player.setSlideDirection(0);
	}

	/**
	 * Returns every pooled sprite to inactive and zeroes motion, scroll and score; timeLeft is
	 * left for loadLevel to set.
	 */
	private void resetState()
	{
		int i = 0, j = 0;
		score = 0;
		distanceLeft = 0;
		fallSpeed = 0;
		verticalSpeed = 0;
		scrollX = 0;
		for (i = 0; i < 2; i++)
		{
			for (j = 0; j < blockGap * 1.5; j++)
			{
				decorRows[i][j].deactivate();
			}
		}
		for (j = 0; j < maxObjects; j++)
		{
			blocks[j].deactivate();
		}
		for (j = 0; j < maxObjects; j++)
		{
			assistants[j].deactivate();
		}
		player.reset();
	}

	/**
	 * Ignored while falling. Keys -1 and 1 set the slide direction, and -1 is ignored while
	 * invincible. Key 4 jumps the player and the ball (the ball at 16); key 5 jumps the player
	 * only and passes the key code itself as the state. Either jump needs the player at rest on
	 * baseY and costs 2 energy unless invincible.
	 */
	public void applyInput(int keyCode)
	{
		if (player.isFalling())
		{
			return;
		}
		switch (keyCode)
		{
			case -1:
				if (!player.isInvincible())
					player.setSlideDirection(-1);
				break;
			case 1:
				player.setSlideDirection(1);
				break;
			case 4:
				if (fallSpeed == 0 && player.y == player.baseY)
				{
					player.setState(Sprite.STATE_JUMP);
					fallSpeed = jumpSpeed;
					verticalSpeed = 16;
					if (!player.isInvincible())
						player.decreaseEnergy(2);
				}
				break;
			case 5:
				if (fallSpeed == 0 && player.y == player.baseY)
				{
					player.setState(keyCode);
					fallSpeed = jumpSpeed;
					if (!player.isInvincible())
						player.decreaseEnergy(2);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Counts down and stops at 0, which releaseIfOver treats as the end of the level.
	 */
	public void tickTimer()
	{
		if (timeLeft > 0)
			timeLeft--;
	}

	/**
	 * Moves every active object right by dx: back decor by two thirds of dx, walkers by dx plus
	 * scrollSpeeds. Anything past the right edge is freed. Each time scrollX reaches a full screen
	 * width it wraps and stages a new batch one screen to the left; with width 176, scrollX 170
	 * plus 15 becomes 9 and triggers a spawn.
	 */
	private void scrollWorld(int dx, int dy)
	{
		scrollX += dx;
		if (scrollX >= screenWidth)
		{
			scrollX %= screenWidth;
			spawnObjects(-screenWidth, 0);
		}
		int x = 0, y = 0;
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < blockGap * 1.5; j++)
			{
				Sprite decor = decorRows[i][j];
				if (!decor.active)
					continue;
				if (i == 0)
				{
					// Integer parallax: a dx of 15 moves the back row by 10.
					decor.x += dx * 2 / 3;
				} else
				{
					decor.x += dx;
				}
				if (decor.x > screenWidth)
				{
					decor.active = false;
					continue;
				}
				x = decor.x;
				int w = decorImages[decor.type].getWidth();
				// y is recomputed only for objects at least partly right of the left edge; the
				// rest keep their spawn y.
				if (x + w > 0)
				{
					if (i == 0)
					{
						y = screenHeight + groundBand * (screenWidth - x)
						    / screenWidth - backDecorBaseY;
					} else
					{
						y = screenHeight + groundBand * (screenWidth - x)
						    / screenWidth - frontDecorBaseY;
					}
					decor.y = y;
				}
			}
		}
		for (int i = 0; i < maxObjects; i++)
		{
			Sprite block = blocks[i];
			if (!block.active)
			{
				continue;
			}
			block.x += dx;
			if (block.x > screenWidth)
			{
				block.active = false;
				continue;
			}
			x = block.x;
			y = block.y;
			int blockWidth = blockImages[block.type].getWidth();
			if (x + blockWidth > 0)
			{
				y = screenHeight + groundBand * (screenWidth - x) / screenWidth
				    - blockBaseY;
				block.y = y;
			}
		}
		for (int i = 0; i < maxObjects; i++)
		{
			Sprite assistant = assistants[i];
			if (!assistant.active)
				continue;
			if (assistant.type == 0)
			{
				assistant.x += dx + scrollSpeeds[level - 1];
			} else
			{
				assistant.x += dx;
			}
			if (assistant.x > screenWidth)
			{
				assistant.deactivate();
				continue;
			}

			x = assistant.x;
			if (x + assistantImages[assistant.type].getWidth() > 0)
			{
				if (assistant.type == 1)
				{
					y = screenHeight + groundBand * (screenWidth - x) / screenWidth
					    - pickupBaseY;
				} else
				{
					y = assistant.y;
					// A done walker's y grows by 8 px and its x by a further 4 px each frame, and
					// it is freed once it is more than 10 px below the ball's ground line at its
					// x.
					if (assistant.done)
					{
						// 被击中后向下坠落，落到地面以下即消失
						y += 8;
						assistant.x += 4;
						x = assistant.x;
						if (y > screenHeight + groundBand * (screenWidth - x)
						    / screenWidth - ballBaseY + 10)
						{
							assistant.deactivate();
						}
					} else
					{
						y = screenHeight + groundBand * (screenWidth - x)
						    / screenWidth - walkerBaseY;
					}
				}
				assistant.y = y;
			}
		}
	}
}
