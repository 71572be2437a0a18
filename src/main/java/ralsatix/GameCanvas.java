/*
 * Full-screen canvas that runs the startup sequence and the main menu from one background thread.
 * startAnimation starts run, which shows the logo for about 3.5 seconds, then animates the loading
 * screen until the loaded flag is set and the bar is full, then switches to the menu and cycles
 * two logo frames. paint draws whatever the state field selects. keyPressed acts only in the menu
 * state and turns menu choices into calls on playScreen, infoPanel or the midlet. shutdown ends
 * the thread's menu loop.
 */
package ralsatix;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
    implements Runnable
{

	/**
	 * Startup phases in order: logo, then loading, then menu; run only moves forward through them.
	 */
	static final private int STATE_LOGO   = 0;
	static final private int STATE_MENU   = 2;
	static final private int STATE_LOADING = 1;
	private Image logoImage = null;
    private Image loadingImages[] = null;
    private Image logoFrames[] = null;
    private RalsaTix midlet = null;
    protected Display display = null;
    PlayScreen playScreen = null;
    TextPanel infoPanel = null;
    SoundManager soundManager = null;
    /**
     * Each label ends with '&', and their order matches the action numbers in handleMenuAction and
     * the modulus 8 used for wrap-around in keyPressed.
     */
    private String menuItems = "新游戏&继续游戏&游戏设置&游戏帮助&产品信息&关于我们&更多游戏&退出游戏&";
    private boolean menuOpen = false;
    private int menuIndex = 0;
    boolean loaded = false;
    private int unusedCounter;
    private int unusedFlag;
    private int screenWidth;
    private int screenHeight;
    private int frame = 0;
    public final String aboutText = "开发商：&  示例游戏工作&  室。&更多精彩请访问&   wap.example。";
    public final String productInfo = "游戏名称：跑跑X度&版本号：1.0.0&程序大小：74K&占用内存：130K";
    private final String rulesText = "一个很有速度与节奏的踩球落山游戏,玩家需要控制小象阿蒙在限定的时间内到达终点。&操作方法：2键/控制杆上--控制小象跳过空中障碍物或取得无敌状态，4键/控制杆左--控制小象加速滑行，5键/控制杆按钮--确定/开始/控制小象跳过地上障碍物，6键/控制杆右--控制小象减速滑行";  
    private final int frameCount = 4;
    /**
     * Width in pixels of the green fill; run advances it and drawLoading draws it against
     * progressMax.
     */
    private int progress = 0;
    private final int progressMax = 80;
    private int logoFrame = 0;
    private boolean paused = false;
    private boolean finished = false;
    /**
     * run changes this on the animation thread while paint and keyPressed read it.
     */
    private int state = STATE_LOGO;
    
    public GameCanvas(RalsaTix midlet, Display display)
    {
    	
        setFullScreenMode(true);
        this.midlet = midlet;
        this.display = display;
        // The overridden getWidth and getHeight return a fixed 176 by 208, so all layout here
        // assumes that size.
        screenWidth = getWidth();
        screenHeight = getHeight();
        soundManager = new SoundManager(this.display, this);
        // A failed image load only prints a message and leaves the image fields null.
        try{
        	logoImage = ResourceLoader.loadImage("mocoo.png");
        	loadingImages = ResourceLoader.loadImages("load", 3);
        }catch(Exception e){
        	System.out.println("error loading the logo");
        }
    }

    public void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    public static void fillColorRect(Graphics g, int color, int x, int y, int w, int h){
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
    
    /**
     * Draws one loading frame: frame % 2 picks one of two base images, and for frames 0 to 2 one
     * of three cells of the strip image shows to the right, 10 pixels higher each frame; e.g.
     * frame 1 places the clip 20 pixels above the base image and shifts the strip left one cell so
     * cell 1 shows through.
     */
    private void drawLoading(Graphics g)
    {
        int width = 41;
        int height = 29;
        fillScreen(g, 0);
        int x = ( screenWidth - width ) /2;
        int y = ( screenHeight - height ) /2;
        int frame1 = frame % 2;
        if(frame == frameCount-1){
        	g.drawImage(loadingImages[frame1], x, y, Graphics.LEFT|Graphics.TOP);
        }else{
            g.drawImage(loadingImages[frame1], x, y, Graphics.LEFT|Graphics.TOP);
            int yOffset = 10;
            x = x + width;
            y = y - 10 - frame*yOffset;
            width = loadingImages[2].getWidth() / 3;
            
            g.setClip(x, y, width, loadingImages[2].getHeight());
        	g.drawImage(loadingImages[2], x - frame * width, y, Graphics.LEFT|Graphics.TOP);
        }
        // The clip must go back to the whole screen before the bar is drawn, or the bar would be
        // cut to the strip window.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        // An 80-pixel white bar, centred horizontally at y 150, filled green from the left by
        // progress pixels.
        x = ( screenWidth - progressMax) /2;
        y = 150;
        g.fillRect(x,y, progressMax, 10);
        g.setColor(0x00FF00);
        g.fillRect(x, y, progress, 10);
    }
    
    /**
     * When the menu is closed only the soft-key labels are drawn; when it is open the list with
     * its highlight appears and the soft keys change to select and back.
     */
    public void drawMenu(Graphics g){
        g.setFont(ResourceLoader.font);
        if(menuOpen){
            drawItemList(g, menuItems, 0x00FF00, 0x80FF80, screenWidth, screenHeight, menuIndex);
            TextPanel.drawSoftKeys(g, 0x00FF00, "选择", "返回", screenWidth, screenHeight);
        }else{
            TextPanel.drawSoftKeys(g, 0x00FF00, "选项", "开始", screenWidth, screenHeight);
        }
    }
    
    /**
     * A first pass counts items so the box can be sized and centred, and a second pass draws them.
     * With the eight menu items, a 176 by 208 screen and a 12-pixel font, w is 122, h is 104, and
     * the box starts at x 24, y 43.
     */
    public static void drawItemList(Graphics g, String items, int boxColor, int selectedColor, int screenWidth, int screenHeight, int selected){
        if(items == null){
            return;
        }
        int height = g.getFont().getHeight();
        int itemCount = 0;
        int pos = 0;
        // Items are terminated by '&'
        for(int i=0; (pos=items.indexOf("&", i))!=-1; i=pos+1){
            ++itemCount;
        }
        int w = screenWidth*2/3 + 5;
        int h = (itemCount)*(height + 1);
        int x = (screenWidth - w - 6)/2;
        int y = (screenHeight - h - height - 6)/2;
        fillColorRect(g, boxColor, x, y, w+6, h+5);
        int foregroundColor = 0;
        int backgroundColor = 0xffffff;
        // The nested fills leave a frame in the box color, then a one-pixel black edge, around the
        // white list area.
        fillColorRect(g, foregroundColor, x+2, y+2, w+2, h+2);
        fillColorRect(g, backgroundColor, x+3, y+3, w, h-1);
        x += 6;
        y += 5;
        int j = 0;
        // The second pass walks the same '&' positions, so j counts items in step with the text
        // and can be matched against selected.
        for(int i=0; (pos=items.indexOf("&", i))!=-1; i=pos+1){
            if(j == selected){
                // The selected row gets a colored bar and an orange dot to the left of its text,
                // which starts 25 pixels in.
                fillColorRect(g, selectedColor, x-3, y-2, w, height+2-1);
                g.setColor(0xFFA000);
                g.fillArc(x+1, y-1, height -1, height -1, 0, 360);
            }
            g.setColor(foregroundColor);
            g.drawSubstring(items, i, pos-i, x+25, y, Graphics.LEFT|Graphics.TOP);
            ++j;
            y += height +1;
        }
    }
    
    protected void setPaused(boolean flag)
    {
        paused = !flag;
    }

    protected void exitApp()
    {
        midlet.exit();
    }

    public int getHeight()
    {
        return 208;
    }

    public int getWidth()
    {
        return 176;
    }
    
    public void startLoading(){
        new LoadThread(this).start();
    }
    
    /**
     * Action numbers follow the order of the labels in menuItems, so 0 starts a new game and 7
     * exits.
     */
    public void handleMenuAction(int action)
    {
        switch(action)
        {
        default:
            break;

        case 0: 
            startGame();
            break;

        case 1:
            resumeGame();
            break;

        case 2:
            showOptions();
            break;

        case 3:
            showRules();
            break;
        case 4:
            showProductInfo();
            break;
        case 5:
            showAbout();
            break;
        case 6:
            // Asks the platform to open a web page, then exits whether or not the request worked;
            // a ConnectionNotFoundException is ignored.
            try{
                midlet.platformRequest("http://wap.example");
            }catch(ConnectionNotFoundException e){
                
            }
            exitApp();
            break;
        case 7:
            exitApp();
            break;
        }
    }

    public void keyPressed(int i)
    {
    	// Keys are ignored during the logo and loading phases.
    	if (state != STATE_MENU) return;
        // -6 and -7 are the left and right soft keys
        if(i == -6)
        {
            // The left soft key opens a closed menu, or runs the highlighted item when the menu is
            // open.
            if(!menuOpen)
            {
                menuOpen = true;
                repaint(0, 0, screenWidth, screenHeight);
            } else
            {
                handleMenuAction(menuIndex);
            }
        } else
        if(i == -7)
        {
            // The right soft key closes an open menu, or starts a new game when the menu is
            // closed.
            if(menuOpen)
            {
                menuOpen = false;
                repaint(0, 0, screenWidth, screenHeight);
            } else
            {
                handleMenuAction(0);
            }
        } else
        {
            switch(getGameAction(i))
            {
            case Canvas.UP:
                if(menuOpen)
                {
                    // Adding 7 modulo 8 steps back one place with wrap-around, e.g. from 0 to 7.
                    menuIndex = (menuIndex + 7) % 8;
                    repaint(0, 0, screenWidth, screenHeight);
                }
                break;

            case Canvas.DOWN:
                if(menuOpen)
                {
                    menuIndex = (menuIndex + 1) % 8;
                    repaint(0, 0, screenWidth, screenHeight);
                }
                break;

            case Canvas.FIRE:
                if(menuOpen)
                    handleMenuAction(menuIndex);
                else
                    handleMenuAction(0);
                break;
            }
        }
    }

    public void paint(Graphics g)
    {
    	if(state == STATE_LOGO){
    		g.drawImage(logoImage, 30, 50, Graphics.TOP|Graphics.LEFT);
    	}else if(state == STATE_LOADING){
    		drawLoading(g);
    	}else if(state == STATE_MENU){
    		// In the menu state the current entry of logoFrames becomes logoImage and is drawn at
    		// the top-left corner before the menu overlay.
    		logoImage = logoFrames[logoFrame];
    		g.drawImage(logoImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    		g.setFont(ResourceLoader.font);
    		drawMenu(g);
    	}
        
    }

    public void runMenuItem(int i)
    {
        switch(i)
        {
        default:
            break;

        case 0:
            doNothing();
            break;

        case 1:
            showOptions();
            break;

        case 2:
            showRules();
            break;

        case 3:
            showProductInfo();
            break;
            
        case 4:
            showAbout();
            break;
            
        case 5:
            exitApp();
            break;
        }
    }

    private void finish()
    {
        // Clearing paused as well lets run leave its pause wait and then see finished.
        paused = false;
        finished = true;
    }

    public void shutdown()
    {
        finish();
        if(playScreen != null)
            playScreen.stop();
    }

    /**
     * Runs on the thread that startAnimation creates and goes through three phases: logo, loading
     * animation, then the menu loop until shutdown.
     */
    public void run()
    {
    	try{
    		logoFrames = ResourceLoader.loadImages("logo", 2);
    	}catch(Exception e){
    		System.out.println("load logo error");
    	}
    	// Five repaints 700 ms apart hold the logo for about 3.5 seconds.
    	int count = 5;
    	for(int i=0; i<count; i++){
    		try{
    			Thread.sleep(700);
    		}catch(Exception e){}
    		repaint();
    	}
    	state = STATE_LOADING;
    	this.frame = 0;
    	// Hold the bar just short of full until loading has finished
    	while(!loaded || this.progress< progressMax){
    		frame = (frame + 1)%frameCount;
    		// Each 200 ms tick adds 4, so the bar needs at least 20 ticks. If loading is not done
    		// when the bar reaches 80, it drops back to 78 and keeps bouncing there. Once loaded
    		// is true, 78 plus 4 is clamped to 80 and the loop ends.
    		progress += 4;
    		if(progress >= progressMax && !loaded){
    			progress = progressMax - 2;
    		}
    		if(progress > progressMax){
    			progress = progressMax;
    		}
    		repaint();
    		try{
    			Thread.sleep(200);
    			repaint();
    		}catch(Exception e){};
    	}
    	state = STATE_MENU;
    	repaint();
        PlayScreen.prepare();
    	// The loading images are dropped once the menu is up, and System.gc asks for their memory
    	// to be reclaimed.
    	loadingImages = null;
    	System.gc();
        // The menu loop sleeps in one-second steps while paused, returns once finished is set, and
        // otherwise switches between the two logo frames every 250 ms while the menu is closed.
        while(!finished){
            while(paused)
                try
                {
                    Thread.sleep(1000L);
                }
                catch(Exception exception) { }

            // Checked again after the pause wait, so a shutdown during a pause returns without
            // another repaint.
            if(finished)
                return;
            if(!menuOpen){
            	logoFrame = (1+logoFrame)%2;
            	repaint();
            }
            try
            {
                Thread.sleep(250L);
            }
            catch(Exception exception1) { }
        }
    }

    protected void showAbout()
    {
        infoPanel.setContent("关于我们", aboutText);
        infoPanel.show();
    }

    protected void showRules()
    {
        infoPanel.setContent("游戏规则", rulesText);
        infoPanel.show();
    }

    protected void showProductInfo()
    {
        infoPanel.setContent("产品信息", productInfo);
        infoPanel.show();
    }

    private void doNothing()
    {
    }

    protected void showOptions()
    {
        // The label depends on PlayScreen.musicOn, which is read each time the settings screen
        // opens.
        String s = "              音乐：开";
        if(!PlayScreen.musicOn)
        	s = "              音乐：关";
        infoPanel.setContent("游戏设置", s);
        infoPanel.showSettings();
        repaint();
    }

    public void startAnimation()
    {
    	// The started thread makes every later state change, starting from the logo phase.
    	state = STATE_LOGO;
        Thread th = new Thread(this);
        th.start();
    }

    protected void startGame()
    {
        setPaused(false);
        // newGame runs before the play screen is shown, so the screen appears with a fresh game.
        playScreen.newGame();
        display.setCurrent(playScreen);
    }

    protected void resumeGame()
    {
        playScreen.resume();
        display.setCurrent(playScreen);
    }
}
