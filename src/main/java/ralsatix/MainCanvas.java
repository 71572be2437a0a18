/*
 * Runs the start screen on its own thread. run first shows a logo image and loads the two logo
 * frames. It then animates a loading bar until loadDone is set, switches to the menu state and
 * flips between the two logo frames every 250 ms. paint draws whichever of the three states state
 * holds, and keyPressed acts only in the menu state, where it opens the popup menu, moves its
 * highlight and dispatches choices through onMenuSelect. Choices hand the display to the shared
 * TextPageCanvas info page or to gameScreen, and the state fields are written by the animation
 * thread and read by paint and the key handler without locking.
 */
package ralsatix;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable{
	private final int itemCount = 4;
	private RalsaTix midlet = null;//连接各个canvas的关键类
	protected Display display = null;
	GameScreen gameScreen = null;
	TextPageCanvas infoPage = null;
	Navigator navigator = null;

	private int screenWidth;
	private int screenHeight;
	static private final int STATE_START = 0;
	static private final int STATE_LOGO = 1;
	static private final int STATE_MENU = 2;
	/**
	 * state moves from START to LOGO to MENU only inside run, and restart puts it back to START.
	 */
	private int state=STATE_START;
	private Image logoImage = null;
	/**
	 * Loaded in run before state can reach MENU, so paint always finds both frames when it indexes
	 * them with animFrame.
	 */
	private Image[] logoFrames = null;
	private int animStep=0;
	/**
	 * Indices 0 and 1 are the alternating loading frames and index 2 is a strip cut into three
	 * equal columns; run sets this to null once loading ends.
	 */
	private Image[] loadingFrames = null;//load画面的图片
	/**
	 * Only run reads this; nothing in this class sets it, so the loading loop keeps cycling until
	 * another writer sets it to true.
	 */
	boolean loadDone = false;
	/**
	 * Width in pixels of the green part of the loading bar, from 0 up to progressMax.
	 */
	private int loadProgress=0;
	private int spareLimit;
	private int spareCounter;
	private final int progressMax=80;

	private int animFrame=0;
	private int selectedItem=0;
	private boolean menuOpen = false;
	/**
	 * Every item ends with '&', because drawPopupMenu counts separators, so text after the last
	 * '&' would never show; keyPressed wraps the highlight modulo 8, matching these eight items.
	 */
	private String menuItems="新游戏&继续游戏&游戏设置&游戏帮助&产品信息&关于我们&更多游戏&退出游戏&";
	public final String developerInfo="开发商：&  示例游戏工作室。&更多精彩请访问&   wap.game.example。";
	public final String gameInfo="游戏名称：跑跑X度&版本号：1.0.0&程序大小：74K&占用内存：130K";
	private final String gameRules="一个很有速度与节奏的踩球落山游戏,玩家需要控制小象阿蒙在限定的时间内到达终点。&操作方法：2键/控制杆上--控制小象跳过空中障碍物或取得无敌状态，4键/控制杆左--控制小象加速滑行，5键/控制杆按钮--确定/开始/控制小象跳过地上障碍物，6键/控制杆右--控制小象减速滑行";
	/**
	 * When true, run's menu loop sleeps in one-second polls instead of advancing animFrame.
	 */
	private boolean animationPaused=false;

	/**
	 * Set only by finish; it ends run's menu loop.
	 */
	private boolean finished = false;

	/**
	 * 构造首页画布，建立菜单导航并加载logo与loading图片
	 * @param midlet
	 * @param display
	 */
	public MainCanvas(RalsaTix midlet, Display display) {

		this.midlet = midlet;
		this.display = display;

		setFullScreenMode(true);
		// getWidth and getHeight are overridden below, so these are always 176 and 204 whatever
		// the device reports.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		navigator = new Navigator(this.display,this);

		try{
			logoImage = ResourceLoader.loadImage("mocoo.png");//首页图片
			loadingFrames = ResourceLoader.loadImages("load", 3);//load栏的小象，load栏两帧，小象一帧
		}catch(Exception ex){
			System.out.println("error loading the logo");
		}
	}

	/**
	 * 初始化界面，包括loading界面、首页、首页菜单
	 */
	public void restart() {

		state = STATE_START;
		// Each call starts a fresh thread that replays the logo and loading sequence from the
		// start state.
		new Thread(this).start();//加载loading界面
	}

	/**
	 * 用指定颜色填充整个界面
	 * @param g
	 * @param fillColor
	 */
	public void fillScreen(Graphics g,int fillColor){
            g.setColor(fillColor);
            g.fillRect(0,0, screenWidth, screenHeight);
	}

	/**
	 * 用指定颜色填充矩形区域，可以通过x、y等参数指定填充位置
	 * @param g  绘图方法，
	 * @param fillColor   填充颜色
	 * @param x  矩形x方向偏移
	 * @param y  矩形y方向偏移
	 * @param width  矩形宽度
	 * @param height  矩形高度
	 */
	public static void fillRect(Graphics g, int fillColor,
					int x, int y, int width, int height){
		g.setColor(fillColor);
		g.fillRect(x,y,width,height);
	}

	/* 绘制load界面 */
	private void drawSplash(Graphics g)
	{
		final int szw=41,szh=29;
		fillScreen(g,0x000000);//填充黑色背景
		int dx=(screenWidth -szw)/2, dy=(screenHeight -szh)/2;//load栏图片位置的偏移量

		//按animStep交替绘制两帧小象画
		int animIndex=animStep%2;
		// On step 3 only the main frame is drawn; on steps 0 to 2, column animStep of
		// loadingFrames[2] is also drawn to its right, clipped to one column and raised 10 pixels
		// more per step. For example, step 1 draws at dy-20 and shifts the strip left by one
		// column width, so its second column falls inside the clip.
		if(animStep==3){
			g.drawImage(loadingFrames[animIndex], dx, dy, Graphics.TOP | Graphics.LEFT);
		}else{
				g.drawImage(loadingFrames[animIndex], dx, dy, Graphics.TOP | Graphics.LEFT);
				
				final int yOffset=10;
				final int xOffset=szw+dx;
				int yc=dy-yOffset-animStep*yOffset;//小象y方向偏移量
				int clipw=loadingFrames[2].getWidth()/3;
				int cliph=loadingFrames[2].getHeight();//对资源图片进行剪切显示的宽和高
				g.setClip(xOffset,yc,clipw,cliph);
				g.drawImage(loadingFrames[2], xOffset-animStep*clipw, yc,Graphics.TOP | Graphics.LEFT);
		}
		// Resets the clip so the bar below is not cut off by the column clip.
		g.setClip(0, 0, screenWidth, screenHeight);

		//绘制load栏的空白部分
		g.setColor(0xFFFFFF);
		// Centres the 80-pixel bar: (176-80)/2 puts it at x=48.
		dx=(screenWidth -progressMax)/2;
		dy=150;
		g.fillRect(dx, dy, progressMax, 10);

		//填充load栏
		g.setColor(0x00FF00);
		g.fillRect(dx, dy, loadProgress, 10);
	}

	public void drawMenu(Graphics g) {
		g.setFont(ResourceLoader.DEFAULT_FONT);
		if (menuOpen) {//状态栏
			drawPopupMenu(g, menuItems, 0x00ff00, 0x80ff80, screenWidth,
				screenHeight, selectedItem);
			TextPageCanvas.drawButtonBar(g, 0x00ff00, "返回", "选择", screenWidth,screenHeight);
		} else {
			TextPageCanvas.drawButtonBar(g, 0x00ff00, "开始", "选项", screenWidth,screenHeight);//状态栏的左右软件指令显示
		}
	}

	/**
	 * 按照参数在区域中央生成一个方框，并画出方框的内容
	 * @param g 绘图方法
	 * @param menuItems  字符串，该方法按照其内容给方框设置内容。
	 *                    可以存放多个&，表示分隔行
	 * @param foregroundColor  方框边框颜色
	 * @param backgroundColor  高亮行的背景颜色
	 * @param width  区域宽度
	 * @param height  区域高度
	 * @param highlightItem  方框中哪行突出显示
	 */
	public static void drawPopupMenu(Graphics g,
					String menuItems, int foregroundColor,
					int backgroundColor, int width,
					int height, int highlightItem) {
		//如果menuItems非法直接返回
		if (menuItems == null) {
			return;
		}
		int fontHeight = g.getFont().getHeight();

		// 统计以&为分隔符的字串数
		int items = 0;
		int pos = 0;
		int tpos = 0;
		while ((tpos = menuItems.indexOf("&", pos)) != -1) {
			items++;
			pos = tpos + 1;
		}
		// With width 176 the box is 2*176/3+5 = 122 pixels wide and menuX is (176-122-6)/2 = 24.
		int menuWidth = 2 * width / 3 + 5;
		int itemHeight = fontHeight + 1;//字符串显示行高
		int menuHeight = items * itemHeight;
		int menuX = (width - menuWidth - 6) / 2;
		int menuY = (height - menuHeight - fontHeight - 6) / 2;
		fillRect(g, foregroundColor, menuX, menuY,
				menuWidth + 6, menuHeight + 5);
		fillRect(g, 0x000000, menuX + 2, menuY + 2,
				menuWidth + 2, menuHeight + 2);
		fillRect(g, 0xffffff, menuX + 3, menuY + 3,
				menuWidth, menuHeight - 1);
		int c = 0;
		int p = 0;
		int q = 0;
		int y = menuY + 5;
		pos = 0;
		while ((tpos = menuItems.indexOf("&", pos)) != -1) {
			// A highlightItem outside 0 to items-1 simply leaves every row unhighlighted.
			if (c == highlightItem) {//高亮显示的行设置背景颜色并画出圆点
				fillRect(g, backgroundColor, menuX + 3,
						y - 2, menuWidth, itemHeight);
				g.setColor(0xffa000);
				g.fillArc(menuX + 7, y - 1,
						itemHeight - 2, itemHeight - 2,
						0, 360);
			}
			g.setColor(0);
			// Text starts 25 pixels further right than the dot's area, so the highlight dot never
			// overlaps it.
			g.drawSubstring(menuItems, pos, tpos - pos,menuX + 6 + 25,
					y, Graphics.TOP | Graphics.LEFT);//绘制该行字符串，之后将 Y 值递增该行高度值
			c++;
			y += itemHeight;

			pos = tpos + 1;
		}
	}

	protected void setAnimating(boolean anim) {
		// The flag is stored inverted, so setAnimating(false) pauses run's menu loop.
		animationPaused = !anim;
	}

	protected void exitToMidlet() {
		midlet.exit();
	}

    public int getHeight() {
    	return 204;
    }

    public int getWidth() {
    	return 176;
    }

	// 启动异步加载线程，读取图像及地图等资源
	public void startLoading(){
		new LoadThread(this).start();
	}

	public void onMenuSelect(int item){
		// Case numbers follow the item order in menuItems, so the highlighted index maps directly
		// to an action.
		switch(item){
			case 0://新游戏
				startGame();
				break;
			case 1://继续游戏
				resumeGame();
				break;
			case 2://游戏设置
				showSettings();
				break;
			case 3://游戏帮助
				showRules();
				break;
			case 4://产品信息
				showProduct();
				break;
			case 5://关于我们
				showAbout();
				break;
			case 6://更多游戏
                                try
                                {
                                        // Start browser
                        				midlet.platformRequest("http://wap.game.example");
                                } catch(ConnectionNotFoundException ce)
                                {
                                        // The device does not support
                                        // platformRequest
                                }
			case 7://退出游戏
				exitToMidlet();
				break;
		}
	}

	// handle key input
	public void keyPressed(int keyCode){
		// Keys are ignored during the logo and loading phases.
		if (state != STATE_MENU) { //状态不是菜单状态，退出
                        return;
                }

		// 右软键：打开菜单，菜单已打开时选择当前项
		if (keyCode==ResourceLoader.KEY_SOFT_RIGHT || keyCode==ResourceLoader.KEY_SOFT_RIGHT_ALT) {
			if (!menuOpen) {
				menuOpen = true;
				repaint(0,0,screenWidth,screenHeight);
			} else {
				onMenuSelect(selectedItem);
			}
			return;
		}
		// 左软键：关闭菜单，菜单未打开时开始新游戏
		if (keyCode==ResourceLoader.KEY_SOFT_LEFT || keyCode==ResourceLoader.KEY_SOFT_LEFT_ALT) {
			if (menuOpen) {
				menuOpen = false;
				repaint(0, 0, screenWidth, screenHeight);
			} else {
				// With the menu closed, the left soft key starts a new game directly.
				onMenuSelect(0);
			}
			return;
		}
		int gameAction = getGameAction(keyCode);

		switch (gameAction) {
			case Canvas.FIRE://确定键
				if (menuOpen) {
					onMenuSelect(selectedItem);
				} else {
					onMenuSelect(0);
				}
				break;
			case Canvas.DOWN:
				if (menuOpen) {
					// Wraps at the ends: DOWN from 7 gives 0, and UP from 0 gives (0+7)%8 = 7.
					selectedItem = (selectedItem+1) % 8 ;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
			case Canvas.UP:
				if (menuOpen) {
					selectedItem = (selectedItem+7) % 8 ;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
		}
		return;
	}

	public void paint(Graphics g){
		GameScreen.updateRenderer();
		if (state == STATE_START) {
                        g.drawImage(logoImage, 30, 50,
				Graphics.TOP | Graphics.LEFT);

                } else if (state == STATE_LOGO) {
                	drawSplash(g);//绘制loading界面
			// Drops the startup logo once loading begins; the menu state then reuses logoImage to
			// hold the current frame.
			logoImage = null;
                } else if (state == STATE_MENU) {
                        // draw the menu items
                        logoImage = logoFrames[animFrame];//获取小象的每一帧动画，首页动画为一个闪动的小象，
			g.drawImage(logoImage, 0, 0,
				Graphics.TOP | Graphics.LEFT);
                        g.setFont(ResourceLoader.DEFAULT_FONT);
                        drawMenu(g);//首页菜单选项
                }
        	return;
	}

	protected void showAbout(){//关于我们显示
                infoPage.setContent("关于我们",developerInfo);
                infoPage.showText();
	}
	protected void showRules(){//游戏规则显示
                infoPage.setContent("游戏规则",gameRules);
                infoPage.showText();
	}
	protected void showProduct(){//产品信息显示
                infoPage.setContent("产品信息",gameInfo);
                infoPage.showText();
	}
	protected void showSettings(){//游戏设置显示
                final String ss1="              音乐：开",
                ss2="              音乐：关";
                infoPage.setContent("游戏设置",
                        (GameScreen.musicOn? ss1 : ss2));
                // showSoundToggle puts the page in sound mode, where the right soft key flips the
                // setting.
                infoPage.showSoundToggle();
                repaint();
	}

	/**
	 * 按编号执行对应的菜单功能
	 * @param action
	 */
	public void onItemAction(int action){
                // Values outside 1 to 5 fall to the default and do nothing.
                switch(action){
                        case 1:showSettings(); break;
                        case 2:showRules(); break;
                        case 3:showProduct(); break;
                        case 4:showAbout(); break;
                        case 5:exitToMidlet(); break;
                        default:noop();
                }
	}

        private void noop(){
        }

	private void finish() {
		// Clears the pause first, so a run loop waiting in its pause poll wakes within a second,
		// sees finished and exits.
		animationPaused = false;
		finished = true;
	}

	/**
	 * 停止首页动画线程
	 */
	public void quitGame() {
		finish();
		if (gameScreen != null) {
                        gameScreen.endGame();
                }
	}

	// 显示logo与loading进度，之后循环刷新首页动画
	public void run() {
		try{
			if(state == STATE_START){
				repaint(0, 0, screenWidth, screenHeight);
				logoFrames=ResourceLoader.loadImages("logo",2);
				Thread.sleep(1000);
				state=STATE_LOGO;
			}
			animStep = 0;
			// Progress grows by 8 every 200 ms. Without loadDone it is held at 78 (80 reaches the
			// cap and becomes 78, and each later step repeats that), and the first pass after
			// loadDone sets it to 80, which ends the loop.
			while(!loadDone || loadProgress<progressMax){//控制load进度条的绘制
				//动画过程持续绘制
				animStep = (animStep + 1) % 4;
				//异步加载尚未完成，或者load进度没有100%，则继续刷新Load界面
				loadProgress+=8;
				if(loadProgress >= progressMax) loadProgress=progressMax-2;
				if(loadDone) loadProgress=progressMax;
				repaint(0, 0, screenWidth, screenHeight);
				Thread.sleep(200);
			}
			state = STATE_MENU;
			repaint(0, 0, screenWidth, screenHeight);
			// After the state changes to MENU, drawSplash is no longer called, so the loading
			// frames can be released.
			loadingFrames=null;
			System.gc();
			while (!finished) {
				while (animationPaused) {
					Thread.sleep(1000);
				}
				if (finished) {
					break;
				}
				// The frame stays still while the popup menu is open, so the menu is not repainted
				// every 250 ms.
				if (!menuOpen) {
					animFrame = (animFrame + 1) % 2;//刷新小象
					repaint(0, 0, screenWidth, screenHeight);
				}
				Thread.sleep(250);
			}
		}catch(Exception ex) {
		}
	}

	protected void startGame(){
		// Stops the menu animation before the game screen takes over. LoadThread assigns
		// gameScreen before loadDone lets the menu take keys.
		setAnimating(false);
		gameScreen.startStage();
		display.setCurrent(gameScreen);
	}

	protected void resumeGame(){
		gameScreen.restartStage();
		display.setCurrent(gameScreen);
	}
}//end of file
