package ralsatix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RalsaTix extends MIDlet {
    private boolean firstStart = true;
    private MainCanvas canvas = null;
    
    public void destroyApp(boolean flag) {
        if(canvas != null) {
            canvas.quitGame();
            canvas = null;
        }
    }
    public void pauseApp() {
    }
    
    public void exit(){
        destroyApp(true);
        notifyDestroyed(); 
    }
    
    /**
     * startApp runs again on every resume from pause. The firstStart flag means the canvas and its
     * threads are built only on the first call.
     */
    public void startApp() {
        if(firstStart){
            Display display = Display.getDisplay(this);
            canvas = new MainCanvas(this, display);
            canvas.restart();
            display.setCurrent(canvas);
            canvas.startLoading();
            firstStart = false;
        }
    }  

}
