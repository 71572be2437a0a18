/*
 * Shows one titled page full screen, either as word-wrapped scrollable text or as a music on/off
 * toggle. Callers set title and body with setContent, then showText or showSoundToggle picks the
 * mode, resets scrolling and makes this canvas current through navigator.display. paint draws the
 * body first, then the title band and bottom button bar over it. keyPressed scrolls in text mode
 * and toggles and saves the shared GameScreen.musicOn in sound mode, and the left soft key returns
 * through navigator in both.
 */
package ralsatix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextPageCanvas extends Canvas {
	protected String title = "";
	protected String body = "";
	protected String leftLabel,rightLabel;//底部按钮提示

	protected Navigator navigator = null;
	protected int screenHeight,screenWidth;
	/**
	 * Number of wrapped lines hidden above the top; drawBody skips that many lines before drawing.
	 */
	private int scrollOffset=0;
	/**
	 * Recomputed by each drawBody pass, so DOWN scrolls only if the last painted page overflowed.
	 */
	private boolean canScrollDown = false;
	/**
	 * Width estimates per character class: [0] space, digits and common symbols, [1] lowercase,
	 * [2] uppercase, [3] everything else such as CJK characters.
	 */
	private int[] charWidths=new int[4];
	private int mode;

	public static final int MODE_TEXT=5;
	public static final int MODE_SOUND=6;

	public TextPageCanvas(Navigator navigator){
		this.navigator=navigator;
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.mode=MODE_TEXT;
		//获取字符占用大小
		charWidths[0]=ResourceLoader.DEFAULT_FONT.stringWidth("2");//计算一个字符的长度
		charWidths[1]=ResourceLoader.DEFAULT_FONT.stringWidth("e");
		charWidths[2]=ResourceLoader.DEFAULT_FONT.stringWidth("M");
		charWidths[3]=ResourceLoader.DEFAULT_FONT.stringWidth("人");
		setButtonLabels("返回", "");//按钮初始化
	}

	protected void onBack(){
            navigator.goBack();
	}

	public void fillBackground(Graphics g,int fillColor){
				g.setColor(fillColor);
		    g.fillRect(0,0, screenWidth, screenHeight);
	}

	public static void fillRect(Graphics g, int fillColor,
					int x, int y, int width, int height){
			g.setColor(fillColor);
		  g.fillRect(x,y,width,height);
	}
	
	/**
	 * 绘制渐变的标题栏和红色的标题文字
	 * @param g ：绘图参数
	 */
	protected void drawTitle(Graphics g){
		int fillColor=0xffffff;
		for(int i=10;i>=0;i--) {
                        g.setColor(fillColor);
                         // Each step takes 0x19 off red and blue and leaves green alone, so the
                         // ten subtractions move white to 0x05ff05.
                         fillColor-=0x190019;
                         g.fillRect(i*(screenWidth/10),ResourceLoader.SMALL_FONT.getHeight(), (i+1)*(screenWidth/10), 7);
                }
		g.setColor(0xff0000);
		g.setFont(ResourceLoader.SMALL_FONT);
		g.drawString(title, screenWidth/2,0, Graphics.TOP|Graphics.HCENTER);
	}
	
	/**
	 * 按屏幕宽度自动换行绘制正文，&表示换行
	 * @param g ：绘图参数
	 */
	protected void drawBody(Graphics g){
		if(body==null || body=="") return;
                g.setFont(ResourceLoader.DEFAULT_FONT);
                g.setColor(0x000000);
                int offset=0,indx=0;
                int len=body.length();
                int lineHeight=ResourceLoader.DEFAULT_FONT.getHeight();
                // The first line starts at y=30, below the title and its gradient band.
                int x=2,y=30;

                boolean isBreak=false;//记录是否有换行符
                char ch=0;
                int lineIx=0;
                int linePs=0;
                int theWidth=0;
                int dx=0;

                do{
                        isBreak=false;
                        theWidth=0;
                        do{
                                ch=body.charAt(indx);
                                if(ch=='&'){
                                        isBreak=true;
                                        break;
                                }
                                // These ranges cover the printable ASCII characters; any other
                                // character, including accented ones, uses the widest sample, [3].
                                if(ch>=0x20 && ch<=0x3F){//空格、数字及常用符号
                                        theWidth+=charWidths[0];
                                }else if(ch<=0x7a && ch>=0x61){//a-z
                                        theWidth+=charWidths[1];
                                }else if(ch<=0x5A && ch>=0x41){//A-Z
                                        theWidth+=charWidths[2];
                                }else{//其它的字符，如人
                                        theWidth+=charWidths[3];
                                }
                        }while((theWidth<=(screenWidth-2)) && (++indx<len));


                        lineIx++;
                        // lineIx counts every wrapped line, but only lines past scrollOffset are
                        // drawn and advance y.
                        if(lineIx>scrollOffset){
                                if(y>=0 && y<screenHeight){
									//只绘制位于屏幕内的行
                                        g.drawSubstring(body,linePs,indx-linePs,x,y,Graphics.LEFT|Graphics.TOP);
                                }
                                y+=lineHeight;
                        }
                        // After a break the '&' itself is skipped; after a width wrap, the
                        // overflowing character is kept for the next line.
                        if (isBreak==true) linePs=indx+1;
                        else linePs=indx;
                        indx=linePs;

                }while(indx<len);

                // With the 204-pixel height, text ending below y=190 enables scrolling down.
                if(y>(screenHeight-14)) canScrollDown=true;
                else canScrollDown=false;
	}

	/**
	 * 在下底部分表示选项的小字符窗口
	 * @param g
	 */
	protected void drawButtons(Graphics g){
		g.setFont(ResourceLoader.DEFAULT_FONT);
		drawButtonBar(g,0x00ff00,leftLabel, rightLabel, screenWidth,screenHeight);
	}

	/**
	 * 代码用来在屏幕上有一个按钮条上描绘两个标签
	 * @param g
	 * @param fillColor：按钮条填涂的颜色
	 * @param left：最左侧的标题
	 * @param right：右侧的标题
	 * @param width：当前canvas的宽
	 * @param height：当前canvas的高
	 */
	public static void drawButtonBar(Graphics g,
					int fillColor,String left, String right,int width, int height){
	    int icoHeight=g.getFont().getHeight();//表明按钮提示条的高度
	    // Measured so the right label can end 4 pixels short of the right edge.
	    int rightTextWidth= g.getFont().stringWidth(right);

	    g.setColor(fillColor);//使用指定颜色填充两个栏目的背景
	    // The bar is the font height plus 2 pixels tall, pinned to the bottom edge.
	    g.fillRect(0,height-icoHeight-2, width, icoHeight+2);
            g.setColor(0x000000);
            g.drawString(left, 1, height-icoHeight-1, Graphics.LEFT|Graphics.TOP);//把左右按钮标题画上去
            g.drawString(right, width-rightTextWidth-4, height-icoHeight-1,
                                Graphics.LEFT|Graphics.TOP);
	}

	public int getHeight() {
	        return 204;
	}

	public int getWidth() {
	        return 176;
	}

	//处理游戏动作
	public void keyPressed(int keyCode){
		if(mode==MODE_TEXT){
			if(keyCode==ResourceLoader.KEY_SOFT_LEFT
                                || keyCode==ResourceLoader.KEY_SOFT_LEFT_ALT){
				onBack();
				return;
			}
                        int gameAction=getGameAction(keyCode);
                        switch(gameAction){
                        case Canvas.UP:
                                // Scrolling up stops at the first line.
                                if(scrollOffset>0){
                                scrollOffset--;
                                repaint(0,0,screenWidth,screenHeight);
                        }
                        break;
			case Canvas.DOWN:
                        if(canScrollDown){
                                scrollOffset++;//屏幕向上移动
                                repaint(0,0,screenWidth,screenHeight);
                        }
                        break;
                        }
		}else if(mode==MODE_SOUND){
			if(keyCode==ResourceLoader.KEY_SOFT_LEFT
                                                || keyCode==ResourceLoader.KEY_SOFT_LEFT_ALT){
				onBack();
				return;
			}
			if(keyCode==ResourceLoader.KEY_SOFT_RIGHT
                                                || keyCode==ResourceLoader.KEY_SOFT_RIGHT_ALT){
				//handle sound settings
				String ss1="              音乐：开",
				ss2="              音乐：关";
				// Toggles GameScreen.musicOn, shows the matching line, saves the setting, and
				// then calls updateRenderer.
				if(GameScreen.musicOn){
					GameScreen.musicOn=false;
					this.body=ss2;
					repaint();
				}else{
					GameScreen.musicOn=true;
					this.body=ss1;
					repaint();
				}
				// Saves after either branch, so the stored value always matches the flag just set.
				GameScreen.progressStore.saveMusicOn(GameScreen.musicOn);
				GameScreen.updateRenderer();
			}
		}
	}

	protected void paint(Graphics g){
		fillBackground(g,0xffffff);
		// The body is painted first, so the title band and button bar cover any text that scrolls
		// under them.
		if(mode==MODE_TEXT){
			drawBody(g);
                        drawTitle(g);
                        drawButtons(g);
		}else if(mode==MODE_SOUND){
			drawBody(g);
                        drawTitle(g);
                        g.setFont(ResourceLoader.DEFAULT_FONT);
                        drawButtonBar(g,0x00ff00, "返回","选择",
                                                screenWidth,screenHeight);
		}
	}


	public void setContent(String title,String content){
                this.title=title;this.body=content;
	}

	public void setMode(int m){
		this.mode=m;
		// Resets scrolling, so each page opens at its first line.
		this.canScrollDown=false;
		scrollOffset=0;

	}

	public void setButtonLabels(String leftLabel,
                                String rightLabel){
                this.leftLabel=leftLabel;
                this.rightLabel=rightLabel;
        }

	public void showText(){
                this.setMode(MODE_TEXT);
                navigator.display.setCurrent(this);
	}

        public void showSoundToggle(){
                this.setMode(MODE_SOUND);
                navigator.display.setCurrent(this);
        }
}//end of file
