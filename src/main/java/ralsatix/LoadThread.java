package ralsatix;

class LoadThread extends Thread
{
    private final MainCanvas owner;

    LoadThread(MainCanvas mainCanvas)
    {
        owner = mainCanvas;
    }

    public void run()
    {
        // LoadThread builds these objects, and MainCanvas.run leaves the loading screen once it
        // sees loadDone.
        owner.infoPage = new TextPageCanvas(owner.navigator);
        owner.gameScreen = new GameScreen(owner, owner.infoPage);
        owner.gameScreen.createScene();
        owner.gameScreen.setNavigator(owner.navigator);
        // loadDone is set last because the menu uses gameScreen and infoPage as soon as it appears.
        owner.loadDone = true;
    }
}
