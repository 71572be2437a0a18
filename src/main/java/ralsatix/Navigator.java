package ralsatix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the pages on the display and remembers the page that they return to.
 */
public class Navigator {
	protected Display display;
	private Displayable returnPage;

	public Navigator(Display display, Displayable returnPage) {
		this.display = display;
		this.returnPage = returnPage;
	}

	public void setReturnPage(Displayable page) {
		returnPage = page;
	}

	public void goBack() {
		display.setCurrent(returnPage);
	}
}
