package ralsatix;

class LoadThread extends Thread
{
    private final GameCanvas owner;

    LoadThread(GameCanvas gameCanvas)
    {
        owner = gameCanvas;
    }

    public void run()
    {
        // LoadThread builds these objects, and GameCanvas.run leaves the loading screen once it
        // sees loaded.
        owner.infoPanel = new TextPanel(owner.soundManager);
        owner.playScreen = new PlayScreen(owner, owner.infoPanel);
        owner.playScreen.load();
        owner.playScreen.setSoundManager(owner.soundManager);
        // loaded is set last because the menu uses playScreen and infoPanel as soon as it appears.
        owner.loaded = true;
    }
}
