/*
 * Holds constants shared across the program, such as scene and menu ids, colours as packed
 * 0xRRGGBB ints, fonts and key codes. It also has two helpers that read images from the /res/
 * folder of the application's resources.
 */
package ralsatix;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ResourceLoader 
{

	public static final int STATE_OVER = 2;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_BLUE = 255;
	public static final int COLOR_GREEN = 65280;
	public static final int COLOR_LIGHT_GREEN = 8454016;
	public static final int COLOR_ORANGE = 16752640;
	public static final int COLOR_RED = 16711680;
	public static final int COLOR_WHITE = 16777215;
	public static final int COLOR_YELLOW = 16776960;
	public static final int SCENE_HELP = 5;
	public static final int MENU_ITEM_COUNT = 5;
	public static final int SCENE_ABOUT = 6;
	public static final int SCENE_GAME = 3;
	public static final int SCENE_MENU = 2;
	public static final int SCENE_EXIT = 888;
	public static final int SCENE_LOGO = 1;
	public static final int SCENE_PAUSE = 4;
	public static final int START_LEVEL = 1;
	/**
	 * The fonts are created once, when the class is loaded.
	 */
	public static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Same value as Graphics.TOP | Graphics.LEFT (16 + 4).
	 */
	public static final int ANCHOR_TOP_LEFT = 20;
	public static final Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int LEVEL_COUNT = 3;
	public static final int KEY_SOFT_RIGHT = 22;
	public static final int KEY_SOFT_RIGHT_ALT = -22;
	public static final int KEY_SOFT_LEFT = 21;
	public static final int KEY_SOFT_LEFT_ALT = -21;
	public static final int MENU_ABOUT = 3;
	public static final int MENU_EXIT = 4;
	public static final int MENU_START = 0;
	public static final int MENU_LEVEL = 1;
	public static final int MENU_HELP = 2;

	private static final String RESOURCE_PREFIX = "/res/";

	public static final int FRAME_INTERVAL = 30;
	public static final int TEXT_SPACING = 6;

	/**
	 * Returns null instead of throwing when the image cannot be created and prints only the name,
	 * so callers get null rather than an exception.
	 */
	public static Image loadImage(String name) throws IOException
	{
		Image ig = null;
		try
		{
			ig = Image.createImage(RESOURCE_PREFIX + name);
		}
		catch (Exception e)
		{
			System.out.println(name);
		}
		return ig;
	}

	// 依次加载 name1.png 到 name{count}.png
	public static Image[] loadImages(String name, int count) throws IOException
	{
		// Unlike loadImage, a failure from Image.createImage propagates and no partial array is
		// returned. loadImages("num", 2) reads /res/num1.png and /res/num2.png, and a count of 0
		// gives an empty array.
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++)
		{
			images[i] =
			    Image.createImage(RESOURCE_PREFIX + name + (i + 1) + ".png");
		}
		return images;
	}
}
