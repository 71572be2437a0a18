/*
 * Runs the game screen for a phone game: a background thread started by beginStage loops while
 * running is true, and each turn it advances and repaints according to an integer state.
 * keyPressed moves that state between the help, stage banner, play, stage passed, SMS prompt and
 * ending screens. The key-event thread and the loop thread both read and write state, animFrame,
 * scrollOffset, stage and showMenu, and setState resets the two animation counters on each change.
 * A popup menu can be drawn over most states, and while it is open, keys go to handleMenuKey. A
 * small word-wrap routine (layoutText, drawText and the scroll methods) lays out and scrolls the
 * prompt text shown in state 888.
 */
package ralsatix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面类，继承自 Canvas。
 * <p>
 * 负责游戏的主循环、键盘输入处理、状态机管理、UI 绘制以及关卡流转。
 * 游戏状态通过 {@link #state} 成员变量维护，各状态对应不同的 UI 表现和交互逻辑。
 */
public class GameScreen extends Canvas implements Runnable {
	
	/** 主菜单项数量 */
	private static final int menuSize = 6;
	/** 最大的关卡数 */
	private static final int maxStage = 3;
	/** 游戏主循环的帧延迟（毫秒） */
	private static final int frameDelayMs = 150;
	/**
	 * Indexed by stage-1 in paintStageBanner, so stage must be 1 to 3 whenever state 3 is painted.
	 */
	private static final String[] levelNames = new String[] { "一", "二", "三" };


	/** 游戏场景实例 */
	private GameScene scene;
	/** 屏幕高度（像素） */
	private int screenHeight;
	/** 屏幕宽度（像素） */
	private int screenWidth;

	/** 主菜单画布 */
	private MainCanvas menu;
	/** 父级文本页面画布 */
	private TextPageCanvas infoPage;
	/** 页面导航控制器 */
	private Navigator navigator;

	/** 游戏是否正在运行 */
	private boolean running = false;
	/** 游戏存档管理器 */
	public static ProgressStore progressStore;
	/** 是否显示弹出菜单 */
	private boolean showMenu = false;
	/** 主菜单选中项索引 */
	private int menuCursor = 0;
	/** 滚动偏移量（游戏结束动画用） */
	private int scrollOffset = 0;
	/** 动画帧计数（关卡切换动画用） */
	private int animFrame = 0;
	/** 结束界面的图像数组 */
	private Image[] endImages = null;
	/** 通关图片 pass.png */
	private Image passImage = null;
	
	/**
	 * Static so that updateRenderer can read it; loaded from the store in the constructor and
	 * written back on every paint.
	 */
	public static boolean musicOn = true;
	/**
	 * Created lazily by updateRenderer and then enabled or disabled from musicOn.
	 */
	public static Renderer renderer;
	/**
	 * Loaded on the first paint in state 6 and set back to null when FIRE leaves help.
	 */
	private Image helpImage = null;
	
	/** 当前关卡编号（1-3） */
	private int stage = 1;
	/**
	 * Stage that restartStage starts from. For example, clearing stage 1 loads stage 2, and
	 * declining the SMS prompt then decrements both stage and this field back to 1.
	 */
	private int pendingStage = 1;
	/** 当前游戏状态 */
	private int state = 1;

	/**
	 * 构造游戏画面。
	 * 
	 * @param mainMenu   主菜单画布引用
	 * @param textPage   父级文本页面画布引用
	 */
	public GameScreen(MainCanvas mainMenu, TextPageCanvas textPage) {
		menu=mainMenu;
		infoPage=textPage;
		// Since layoutText always appends a space, its text never equals this empty string, so the
		// first call always lays out.
		currentText = "";
		this.setFullScreenMode(true);
		progressStore = new ProgressStore();
		musicOn=progressStore.loadMusicOn();
		
		// Fixed size that matches the getWidth and getHeight overrides and is not queried from the
		// device.
		this.screenWidth = 176;
		this.screenHeight = 204;
	}

	/**
	 * 游戏状态定义。
	 * <ul>
	 *   <li>1 - 游戏中（游玩场景）</li>
	 *   <li>2 - 关卡通过（显示 pass 图片）</li>
	 *   <li>3 - 关卡开始动画（显示关卡名称）</li>
	 *   <li>5 - 游戏结束（播放滚动动画）</li>
	 *   <li>6 - 游戏帮助（第一关开始前显示）</li>
	 *   <li>888 - 付费提示（发送短信进入下一关）</li>
	 * </ul>
	 */
	private void setState(int newState){
		// Starts each state's animation from frame 0; for example, the stage banner grows again
		// from an empty rectangle.
		state=newState;
		scrollOffset=0;
		animFrame=0;
	}
	
	public void setNavigator(Navigator nav){
		navigator=nav;
	}
	
	/** 检测是否可以向上滚动 */
	public boolean canScrollUp() {
		if (firstLine > 0)
			return true;
		else
			return false;
	}
	/** 当前分行后的文本页面包含的行数 */
	int lineCount;
	/** 文本页面行集合 */
	String lines[];
	/** 文本页面中显示的行数 */
	int linesPerPage;
	/** 文本行开始滚动标识 */
	boolean scrolling;
	/** 要显示的文本 */
	String currentText;
	/** 文本显示区域的高度 */
	int textHeight;
	// 文本显示的最大宽度
	int maxWidth;
	/** 文本页面中开始显示的行数 */
	int firstLine;
	/**
	 * Needs lines to be laid out already. With 10 lines and 6 per page, firstLine 3 gives 9 < 10,
	 * which is true, and firstLine 4 gives false.
	 */
	public boolean canScrollDown() {
		if (firstLine + linesPerPage < lines.length)
			return true;
		else
			return false;
	}

	public void scrollDown() {
		if (firstLine + linesPerPage < lines.length)
			firstLine++;
	}

	/**
	 * Lays the text out again only when it changes. It then draws from firstLine up to
	 * linesPerPage+1 rows, so a partly visible last row is cut off by the clip, and each row moves
	 * down by the font height plus 2.
	 */
	public void drawText(Graphics g, String text, int x, int y, int width,
			int height) 
	{
		layoutText(g, text, x, y, width, height);
		g.setClip(x, y, width, height);
		for (int line = firstLine; line < lines.length
				&& line < firstLine + linesPerPage + 1; line++) {
			g.drawString(lines[line], x, y, Graphics.LEFT | Graphics.TOP);
			y += g.getFont().getHeight() + 2;
		}
		g.setClip(0, 0, 220, 220);
	}
	/**
	 * Called when new text is laid out: scrolling goes back to the top and lineCount, the write
	 * index for the line buffer, is reset.
	 */
	public void resetScroll() {
		scrolling = true;
		lineCount = firstLine = 0;
	}
	/**
	 * Wraps text into lines narrower than width, and a '^' forces a break and is dropped. The
	 * space appended below makes substring(ns, ne) at the last index still include the last real
	 * character, and unchanged text returns early.
	 */
	public void layoutText(Graphics g, String text, int x, int y, int width,
			int height) {
		if (text == null)
			text = " ";
		else
			text += " ";
		// 如果字符串没有改变，退出layoutText方法
		if (currentText.compareTo(text) == 0)
			return;
		currentText = text;
		// 如果要显示的字符串有改变，必须重新分行。
		resetScroll();
		int ns = 0;
		int ne = 0;
		maxWidth = width;
		textHeight = height;
		String p[] = new String[100];
		// Whole rows that fit in the area; for example, height 200 with a 16-pixel font gives
		// 200/18 = 11.
		linesPerPage = height / (g.getFont().getHeight() + 2);
		int i = 0;
		// Grows the line one character at a time; the buffer holds 100 and one pass can store two
		// lines, so the loop stops once lineCount passes 98.
		for (; i < text.length() && lineCount <= 98; i++) {
			if (text.charAt(i) != '^') {
				ne = i;
				// At the final index, which is the appended space, the rest of the text is
				// flushed, and its last character moves to a line of its own if the text is too
				// wide.
				if (ne == text.length() - 1) {
					String s = text.substring(ns, ne);
					if (g.getFont().stringWidth(s) >= width) {
						s = text.substring(ns, ne - 1);
						p[lineCount++] = s;
						s = text.substring(ne - 1, ne);
						p[lineCount++] = s;
						break;
					} else {
						p[lineCount++] = s;
						break;
					}
				}

				String s = text.substring(ns, ne);
				// Once ns..ne reaches the width, the line ends one character earlier and the next
				// line starts at ne-1, so the character that overflowed is kept.
				if (g.getFont().stringWidth(s) >= width) {
					s = text.substring(ns, ne - 1);
					p[lineCount++] = s;
					ns = ne - 1;
				}
			} else {
				// A caret ends the line before it, and the next line starts after it; consecutive
				// carets produce empty lines.
				ne = i;
				String s = text.substring(ns, ne);
				ns = ne + 1;
				p[lineCount++] = s;
			}
		}
		// Releases the previous line array before the new one is allocated.
		if(lines != null)
		{
			for (i = 0; i < lines.length; i++) 
				lines[i] = null;
			lines = null;
			System.gc();
		}
		if (lines == null) {
			// Copies exactly lineCount entries out of the 100-slot buffer.
			lines = new String[lineCount];
			for (i = 0; i < lines.length; i++)
				lines[i] = p[i];
		}
		// After the copy, i equals lines.length, which is lineCount.
		lineCount = i;
		//释放所有LAYOUT 时所用的临时数组
		if(p != null)
		{
			for (i = 0; i < p.length; i++) 
				p[i] = null;
			p = null;
			System.gc();
		}
	} // end layoutText
	public void scrollUp() {
		if (firstLine > 0)
			firstLine--;
	}

	/**
	 * 返回主菜单。
	 * <p>
	 * 停止游戏、开启主菜单动画、设置导航页面为主菜单。
	 */
	private void returnToMenu()
	{
		// Clearing running makes the loop thread leave at its next check, while the main menu is
		// shown at once.
		stopRunning();
		menu.setAnimating(true);
		navigator.setReturnPage(menu);
		navigator.display.setCurrent(menu);
	}

	/**
	 * 绘制状态分发。
	 * <p>
	 * 根据当前 {@link #state} 调用相应的绘制方法。
	 * 此外，如果 {@link #showMenu} 为 true，会在顶层绘制菜单覆盖层。
	 */
	private void paintState(Graphics g)
	{
		switch(state)
		{
		case 1://游戏物理世界、游玩环节
			scene.render(g);
			break;
		case 3://游戏开始
			paintStageBanner(g);
			break;
		case 6://帮助系统
			// A failed load is swallowed, and image stays null.
			if (helpImage == null)
			{
				try {
					helpImage = ResourceLoader.loadImage("help.png");
				} catch (Exception e) {
				}
			}
			g.drawImage(helpImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		
		case 2://pass.png
			// Cached until FIRE leaves state 2, which sets it back to null.
			if (passImage == null)
			{
				try {
					passImage = ResourceLoader.loadImage("pass.png");
				} catch (Exception e) {
				}
			}
			g.drawImage(passImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
			
		case 5://游戏结束界面
			paintEnding(g);
			break;
			
		case 888://付费提示
			paintHelp(g);
			break;
		}
		
		// Drawn last, so the popup covers whatever the state painted.
		if (showMenu)
			paintMenu(g);
	}
	
	/**
	 * 绘制游戏结束画面。
	 * <p>
	 * 包含背景图和循环切换的动画条。
	 */
	private void paintEnding(Graphics g){
		// endImages[1] is a strip two frames wide. Clipping to one frame and shifting by
		// scrollOffset frames shows frame 0 or 1; for example, a 100-pixel strip gives a 50-pixel
		// frame at x = (176-50)/2+6 = 69, centered vertically on y 142.
		if(endImages==null){
			try {
				endImages=ResourceLoader.loadImages("end",2);
			} catch (Exception e) {
			}
		}
		g.drawImage(endImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		int offsetX;
		int offsetY;
		int animationWidth = endImages[1].getWidth() / 2;
		int animationHeight = endImages[1].getHeight();
		offsetY = 142 - animationHeight / 2;
		offsetX = (screenWidth - animationWidth) / 2 + 6;
		g.setClip(offsetX, offsetY,// 裁剪rect,保证图片循环滚动,与背景图完美接合
				animationWidth,
				animationHeight);
		g.drawImage(endImages[1], offsetX - scrollOffset * animationWidth,
				offsetY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * 绘制关卡开始动画。
	 * <p>
	 * 显示缩放变大的背景矩形块，动画完成后显示"第X关"和"请按控制杆键或5键开始"文字，
	 * 按键后切换到游戏状态。
	 */
	private void paintStageBanner(Graphics g)
	{
		// The rectangle grows by a sixth of the screen per frame; for example, frame 3 draws
		// 88x102 at (44,51). The text appears only at frame 6.
		int x = animFrame*screenWidth/6 ;
		int y = animFrame*screenHeight/6;
		g.setColor(0x000000);
		g.fillRect((screenWidth - x) / 2, (screenHeight - y) / 2, x, y);
		if(animFrame>=6)
		{
			g.setColor(0xffffff);
			g.drawString("第 "+levelNames[stage-1]+" 关", screenWidth/2,  screenHeight/2,Graphics.HCENTER|Graphics.TOP);
			g.drawString("请按控制杆键或5键开始", screenWidth/2, screenHeight/2+50 , Graphics.HCENTER|Graphics.TOP);
		}
	}
	
	/** 弹出菜单 */
	public void paintMenu(Graphics g)
	{
		// Items are separated by '&', and the six of them match menuSize, so menuCursor 0 to 5
		// selects one.
		g.setFont(ResourceLoader.DEFAULT_FONT);
		TextPageCanvas.drawButtonBar(g,0x00ff00,"返回","选择",screenWidth,screenHeight);
		MainCanvas.drawPopupMenu(g, "主菜单&游戏设置&游戏帮助&产品信息&关于我们&退出游戏&", 0x00ff00, 0x80ff80, screenWidth,
				screenHeight, menuCursor);
	}
	
	/** 绘制付费提示界面 */
	private void paintHelp(Graphics g)
	{
		// setColor uses the low 24 bits, so -1 fills with white.
		g.setColor(-1);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.drawString("系统提示", 80, 5, Graphics.LEFT | Graphics.TOP);
		// The caret splits the message into paragraphs, and UP and DOWN in keyPressed scroll this
		// text.
		drawText(g,
				"        您可以按 \"发送\" 软键发送短信(收费一元)后，进入下一关,也可以按右软键回到主菜单，从头开始游戏.^欢迎加入星河工作室玩家群：12345678。^^^^^^^",
				12, 25, 150, 200);
		TextPageCanvas.drawButtonBar(g,0x00ff00,"返回","发送",176,204);
	}
	
	public int getHeight() {
		return 204;
	}
	
	public int getWidth() {
		return 176;
	}
	
	/**   弹出菜单的按键处理*/
	public void handleMenuKey(int keyCode) {
	// Left soft key closes the popup, and the right soft key is treated as FIRE.
	if (keyCode == ResourceLoader.KEY_SOFT_LEFT_ALT || keyCode == ResourceLoader.KEY_SOFT_LEFT) {
	// if it is the left softkey
	closeMenu();
	} else {
	int gameAction = getGameAction(keyCode);
	// if it is the ok button, select the current item
	if (keyCode == ResourceLoader.KEY_SOFT_RIGHT || keyCode == ResourceLoader.KEY_SOFT_RIGHT_ALT)
	gameAction = Canvas.FIRE;
	switch (gameAction) {
	case UP:
	// Wraps around: UP from 0 gives (0+5)%6 = 5, and DOWN from 5 gives (5+7)%6 = 0.
	menuCursor = (menuCursor+menuSize-1)%menuSize;
	repaint(0, 0, screenWidth, screenHeight);
	break;
	case DOWN:
		menuCursor = (menuCursor+menuSize +1)%menuSize;
		repaint(0, 0, screenWidth, screenHeight);
	break;
	case FIRE://右键,选择
		// Item 0 ends the session. The others are passed to the main menu with this screen set as
		// the return page.
		if(menuCursor==0)
		{
			returnToMenu();
		}
		else
		{
			navigator.setReturnPage(this);
			menu.onItemAction(menuCursor);
		}
		break;
	default:
	break;
	}
	}
	} // end handleMenuKey
	
	/**
	 * 按键事件处理（按下）。
	 * <p>
	 * 根据当前 {@link #state} 分发不同行为：
	 * <ul>
	 *   <li>菜单可见时 – 委托给 {@link #handleMenuKey(int)}</li>
	 *   <li>软键 – 弹出菜单</li>
	 *   <li>游戏中 – 委托给 {@link #moveScene(int)}</li>
	 *   <li>付费提示状态 – 处理发送短信或返回菜单</li>
	 *   <li>其他状态 – 关闭动画或停止渲染</li>
	 * </ul>
	 */
	public void keyPressed(int keyCode) {
		if (showMenu)
			handleMenuKey(keyCode);
		else
		{
			// The raw soft key codes open the popup in every state except 888, where they mean
			// send or back.
			if (keyCode==-22||keyCode==-21||keyCode==22||keyCode==21)
			{
				if(state!=888)
				{
					openMenu();
					return;
				}
			}
			int action=getGameAction(keyCode);
			if(state==1)
				moveScene(action);
			else if(state==888)
			{
				// mapKeyToAction folds each soft key's two codes into 22 or 21.
				switch(mapKeyToAction(keyCode)) {
				case 22:
				case -22://发短信
					SmsSender sender=new SmsSender();
					int u=sender.send();
					if (u == 0) //发送成功
					{
						// stage already holds the next stage, because setStage advanced it when
						// the level was cleared.
						progressStore.saveProgress(stage);// 记录进度
						if(stage<=maxStage){
							setState(3);
							repaint(0, 0, screenWidth, screenHeight);
						}
						else
						{
							returnToMenu();
							stage--;
							pendingStage=stage;
							repaint(0, 0, screenWidth, screenHeight);
						}
					}
					else//发送失败，罚一关
					{
						// Leaves and steps stage back one, so restartStage replays the stage that
						// was just cleared.
						returnToMenu();
						stage--;
						pendingStage=stage;
						repaint(0, 0, screenWidth, screenHeight);
					}
					break;
				case 21:
				case -21://不发短信，返回主页面
					returnToMenu();
					stage--;
					pendingStage=stage;
					repaint(0, 0, screenWidth, screenHeight);
					break;
				case UP:
					if (canScrollUp())
						scrollUp();
					repaint();
					break;
				case DOWN:
					if (canScrollDown())
						scrollDown();
					repaint();
					break;
				}
			}
			else if (action==FIRE)
			{	
				if(state==6){
					helpImage=null;
					setState(3);
				}
				else if(state==3){
					// FIRE starts play at any banner frame, even before the animation finishes.
					setState(1);
				}
				else if(state==2){
					// Stored progress decides whether the SMS prompt appears. Entering stage 2
					// prompts when it is 0 or less, and the final clear (stage 4) prompts when it
					// equals 2.
					int result=progressStore.loadProgress();
					
					switch (stage) 
					{
					case 2:
						if (result<=0) {
							setState(888);
							repaint(0, 0, screenWidth, screenHeight);
							return;
						}
						break;
					case 4:
						if(result>0 && result==2){
							setState(888);
							repaint(0, 0, screenWidth, screenHeight);
							return;
						}
						break;
					}
					// Otherwise it shows the next banner. After the last stage it stops, and run
					// then returns to the menu because backToMenu was set.
					passImage=null;
					if(stage<=maxStage){
						setState(3);
					}
					else
						stopRunning();
				}
				else if(state==5){
					endImages = null;
					stopRunning();
				}
			}
		}
	} // end keyPressed

	/**
	 * 按键松开处理。
	 * <p>
	 * 在游戏状态下调用 {@link GameScene#stopSlide()} 停止加速或减速。
	 */
	public void keyReleased(int keyCode) {		
		// Ends the slide that a held key started.
		if(state==1)
			scene.stopSlide();
	}
	
	/** 把游戏操作键转换为场景的控制输入 */
	private void moveScene(int action)
	{
		switch (action) {
		case UP:
			scene.applyInput(5);
			break;
		case LEFT:
			scene.applyInput(1);
			break;
		case RIGHT:
			scene.applyInput(-1);
			break;
		case FIRE:
			scene.applyInput(4);
			break;
		default:
			return;
		}
	}
	
	/**
	 * 关卡失败时的处理。
	 */
	private void onFailed(){

	}
	/**
	 * 加载指定编号的关卡。
	 * 
	 * @param stageId 关卡编号（1-3）
	 */
	private void setStage(int stageId){
		// Keeps pendingStage in step; scene must exist, so createScene must run before any stage
		// starts.
		this.stage=stageId;
		pendingStage=stage;
		scene.loadLevel(stageId);
	}
	
	// 把软键映射为固定键值，其余按键映射为游戏操作键
	public int mapKeyToAction(int keyCode) 
	{
		if(keyCode == 22 || keyCode == -22) 
			return 22;
		else if(keyCode == 21 || keyCode == -21) 
			return 21;
		else
			return getGameAction(keyCode);
	} // end mapKeyToAction
	/** 绘制游戏 */
	protected void paint(Graphics g) {
		// The renderer and the stored music flag are refreshed before each frame is drawn.
		updateRenderer();
		// The music setting is written back to the store on every paint.
		progressStore.saveMusicOn(GameScreen.musicOn);
		paintState(g);
	} // end paint

	public void createScene() {
		try {
			// On failure the message is printed and scene is not assigned.
			scene = new GameScene(screenWidth,screenHeight);
		} catch (Exception e) {
			System.out.println("error loading the scene images");
		}
	} // end createScene
	
	/** 显示弹出菜单  */
	public synchronized void openMenu() {
		// In state 1 an open popup sends run to its pause branch, which holds the scene timer.
		this.showMenu = true;
		repaint(0, 0, screenWidth, screenHeight);
	}
	
	/**创建单例渲染器并按设置切换模式*/
	public static void updateRenderer(){
		if(renderer==null)
			renderer=new Renderer();
		if (musicOn)
			renderer.enable();
		else
			renderer.disable();
	}

	/** 结束游戏  */
	public void endGame()
	{
		stopRunning();
	}
	
	/**
	 * 初始化新游戏会话。
	 * <p>
	 * 设置 {@link #running} 为 true，重置滚动偏移和关卡为 1，
	 * 并隐藏覆盖菜单。
	 */
	private void resetSession(){
		running=true;
		showMenu=false;
		scrollOffset=0;
		stage=1;
	}
	/** 关闭弹出菜单 */
	public synchronized void closeMenu() {
		showMenu = false;
		repaint(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * 游戏主循环。
	 * <p>
	 * 运行在线程中，根据不同的游戏状态执行不同逻辑：
	 * <ul>
	 *   <li>state=1 - 更新场景、处理过关/失败</li>
	 *   <li>state=3 - 控制开始动画帧推进</li>
	 *   <li>state=5 - 控制结束动画帧推进（定速循环）</li>
	 * </ul>
	 * 当 {@link #running} 变为 false 时退出循环，
	 * 并在需要时将导航页面切回主菜单。
	 */
	public void run() 
	{
		// firstPause and lastOffsetPrevious keep the timer's elapsed time across the first pause.
		boolean firstPause=true;
		long lastTimeMS = System.currentTimeMillis();
		boolean backToMenu=false;
		long lastOffsetPrevious = 0;
		try 
		{
			while (running) 
			{
				if(state==1 && showMenu == false){//可见的游戏
					long loopTime=System.currentTimeMillis();
					// The scene timer ticks about once a second, and only while releaseIfOver
					// returns false.
					if(System.currentTimeMillis() - lastTimeMS >= 999)
					{
						// reset timeMS for the next delay
						lastTimeMS = System.currentTimeMillis();
						if(!scene.releaseIfOver())
							scene.tickTimer();
					}
					// One scene step per frame.
					advanceAnimation();
					
					repaint(0, 0, screenWidth, screenHeight);
					// Waits for the frame to be painted before the end-of-round check.
					serviceRepaints();
					if(scene.releaseIfOver())
					{
						// Keeps the last frame visible for 1.5 s.
						Thread.sleep(1500);
						if(scene.isCleared())// 成功
						{	
							if(stage<maxStage)
							{
								setStage(stage+1);
								setState(2);
								repaint(0, 0, screenWidth, screenHeight);
							}
							else
							{
								// maxStage+1 marks every level as cleared; clearing stage 3 sets
								// 4, which keyPressed checks in state 2.
								stage=maxStage+1;
								setState(2);
								repaint(0, 0, screenWidth, screenHeight);
								backToMenu=true;
							}
						}
						else
						{
							onFailed();setState(5);
							backToMenu=true;
						}
					}
					// Paces frames to 150 ms; for example, 40 ms of work sleeps 110 ms.
					long t=System.currentTimeMillis()-loopTime; 
					if(t<frameDelayMs)
						Thread.sleep(frameDelayMs-t);
					else
						Thread.yield();
				}//end state rendering
				else if(state==3){//动画渲染
					// The banner grows in six steps of about 150 ms each, then waits for FIRE.
					if(this.animFrame<6)
					{
						advanceAnimation();
						repaint(0, 0, screenWidth, screenHeight);
					}
					Thread.sleep(frameDelayMs);
				}//end state animation
				else if(state==5)//状态5为结束，这之后退出到主界面
				{
					// Swaps the ending frame every 150 ms until FIRE stops the loop.
					advanceAnimation();
					Thread.sleep(frameDelayMs);
					repaint(0, 0, screenWidth, screenHeight);
				}//end state ending
				else{
					// 暂停期间保持计时器的偏移不变
					if(firstPause)
					{
						// Notes how far into the current second the timer was. For example, a
						// pause 400 ms after a tick makes the next tick come 600 ms after
						// resuming.
						lastOffsetPrevious = System.currentTimeMillis() - lastTimeMS;
						firstPause = false;
					}
					lastTimeMS = System.currentTimeMillis() - lastOffsetPrevious;
					Thread.sleep(50);
				}			
			}
			
			// Set when the last stage is cleared or the round is lost; the loop ends only when
			// FIRE in state 2 or 5 clears running.
			if(backToMenu)
			{
				menu.setAnimating(true);
				navigator.setReturnPage(menu);
				navigator.display.setCurrent(menu);
			}
		} // end try
		catch (InterruptedException ie) 
		{ }
	} // end run
	
	/** 结束当前游戏 */
	public void stopRunning() {
		// The loop sees this only after its current sleep.
		running = false;
	}
	
	/**
	 * 推进动画帧。
	 * <p>
	 * 根据当前 {@link #state} 驱动相应的动画逻辑：
	 * <ul>
	 *   <li>state=1 – 调用 {@link GameScene#update()}</li>
	 *   <li>state=3 – 递增关卡动画帧</li>
	 *   <li>state=5 – 递增滚动偏移</li>
	 * </ul>
	 */
	public void advanceAnimation(){
		if(state==1)
		{
			scene.update();
		}
		else if (state==5)
		{
			this.scrollOffset = (this.scrollOffset + 1) % 2;//切换
		}
		else if(state==3 && animFrame<6)
		{
			// The state-3 guard stops the count at 6, so the modulo never wraps it.
			this.animFrame = (this.animFrame + 1)%7;
		}
	}
	
	/**开始的那个按钮，想怎么扩展就怎么扩展。在这里，我们做第一关*/
	public void startStage(){
		beginStage(1);
	}
	/**重开那个按钮，想怎么扩展就怎么扩展*/
	public void restartStage(){
		beginStage(pendingStage);
	}
	
	/**
	 * 启动指定关卡的游戏流程。
	 * <p>
	 * 如果关卡编号越界（小于 1 或大于 3）或游戏已在运行中则直接返回。
	 * 否则重置会话、加载关卡、设置初始状态并启动主循环线程。
	 * 第一关显示帮助界面，后续关卡显示关卡开始动画。
	 */
	private void beginStage(int stageId){
		// Refusing while running keeps a single loop thread.
		if(stageId<1 || stageId> maxStage || running)
			return;
		
		resetSession();
		setStage(stageId);
		// Stage 1 opens with the help image and later stages with the banner.
		if(stage==1){
			setState(6);
		}
		else
		{
			setState(3);
		}
		// A new thread is started for each session, running run().
		Thread t = new Thread(this);
		t.start();
	}
}
