package arcadia.game.jetski;

import arcadia.game.NokiaGameCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * <p>
 * JetSki MIDlet : the entry point of the game
 * </p>
 */
public class JetSkiMIDlet extends MIDlet {

    /** Screen shown when an error occurred */
    private DebugScreen debugScreen;

    /** The canvas where the game is played */
    private JSCanvas canvas;

    /** Shared resources */
    private static ResourceManager resourceManager;
    private static FXManager fxManager;

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        Displayable d = display.getCurrent();
        // getCurrent() is null only on the first start. On resume nothing is rebuilt: the game's
        // canvas is shown again with its loop, which pauseApp stopped, started again.
        if (d == null) {
            // App is starting for first time
            canvas = new JSCanvas(this);
            // The loading canvas is shown before ResourceManager is built, so something is on
            // screen while resources load.
            Display.getDisplay(this).setCurrent(canvas);

            debugScreen = new DebugScreen(this);

            /* Startup application */
            resourceManager = new ResourceManager();
            // FXManager reads the options, so it must be created after ResourceManager.
            fxManager = new FXManager(resourceManager.getOptions());

            startGame();
        } else if (d == canvas) {
            restartGame();
        } else {
            //restart the already started midlet
            Display.getDisplay(this).setCurrent(d);
        }
    }

    public void startGame() {

        canvas = new JSCanvas(this, resourceManager);
        Display.getDisplay(this).setCurrent(canvas);
        // The loading canvas was just replaced, so collecting here can free it before the game
        // starts.
        System.gc();
        canvas.start();
    }

    public void restartGame() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    private void stopCanvas() {
        if (canvas != null) {
            canvas.stop();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }

        /* Application cleanup */
        fxManager.shutDown();
        ResourceManager.closeRecordStore();
    }

    protected void pauseApp() {
        stopCanvas();
    }

    public void checkErrors() {
        if (DebugScreen.wasError()) {
            stopCanvas();
            Display.getDisplay(this).setCurrent(debugScreen);
        }
    }

    public void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        c.getCommandType();
    }

    /**
     * Static so screens reach the shared managers without the MIDlet. Both stay null until the
     * first startApp builds them.
     */
    static ResourceManager getResourceManager() {
        return resourceManager;
    }

    static FXManager getFXManager() {
        return fxManager;
    }
}
