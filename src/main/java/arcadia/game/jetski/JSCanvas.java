/*
 * Hosts whichever screen is active and routes drawing and keys to it. paint clears to white and
 * hands the Graphics to currentScreen, and the key handlers turn each code into a game action
 * before forwarding it. selectScreen swaps currentScreen and records screenId, which pauseGame
 * reads when the canvas is hidden to raise the in-game menu. Static helpers draw translucent
 * rectangles, shadowed text, repeated images and columns of tiles for the screens.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;
import arcadia.game.NokiaGameCanvas;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JSCanvas extends NokiaGameCanvas {

    protected JetSkiMIDlet midlet;
    private ResourceManager resourceManager;
    /**
     * Built once per full canvas and reused for every play; selectScreen re-initializes it rather
     * than replacing it.
     */
    private Game game;
    private MenuScr menuScreen;
    protected GameScreen currentScreen;
    /**
     * Index last passed to selectScreen, 0 until the first call.
     */
    private int screenId;

    public static final byte MENU_SCR = 0;
    public static final byte PLAYGAME_SCR = 1;
    public static final byte HIGHSCORES_SCR = 3;
    public static final byte HELP_SCR = 4;
    public static final byte CREDITS_SCR = 5;
    public static final byte PLAYINTRO_SCR = 6;

    public static final int WIDTH = 176;
    public static final int HEIGHT = 208;

    //Codes for buttons
    public static final byte KEY_SCRLEFT = -6;
    public static final byte KEY_SCRRIGHT = -7;
    public static final byte KEY_CANC = -8;
    public static final byte KEY_PENCIL = -50;

    /**
     * Tile ids for drawTilePattern, one per 32-pixel row from the top; seven rows cover 224
     * pixels, more than the 208-pixel height.
     */
    static final byte[] BGPATTERN1 = {17, 16, 15, 14, 25, 24, 23};
    static final byte[] BGPATTERN2 = {21, 20, 15, 14, 21, 20, 15};
    static final byte[] BGPATTERN3 = {15, 14, 25, 25, 21, 20, 19};
    static final byte[] BGPATTERN4 = {15, 20, 15, 20, 15, 20, 19};
    static final byte[] BGPATTERN5 = {25, 24, 23, 25, 24, 23, 22};

    static final byte LABELSNUM = 5; //Number of labels in the help labels image

    /**
     * Full canvas: builds the Game and starts on the splash view of the menu screen.
     */
    public JSCanvas(JetSkiMIDlet midlet, ResourceManager resourceManager) {
        this.midlet = midlet;
        this.resourceManager = resourceManager;
        this.setFps(15);
        game = new Game(this);
        currentScreen = new MenuScr(this, MenuScr.SPLASH);
    }

    /**
     * Loading-only canvas: game and resourceManager stay null, so it can only paint its STARTUP
     * view until JetSkiMIDlet replaces it with a canvas from the other constructor.
     */
    public JSCanvas(JetSkiMIDlet midlet) { //Shows the loading screen
        this.midlet = midlet;
        currentScreen = new MenuScr(this, MenuScr.STARTUP);
    }

    /* *****************************
     *            PAINT
     * *****************************/
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        currentScreen.paint(g);
    }

    /* **********************
     *    USER INTERACTION
     * **********************/
    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        currentScreen.keyPressed(keyCode, gameAction);
        // Runs after the screen's handler, so an error recorded during the key press switches the
        // display to the debug screen.
        midlet.checkErrors();
    }

    protected void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        currentScreen.keyReleased(keyCode, gameAction);
    }

    /* **********************
     *    GRAPHICS METHODS
     * **********************/
    public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int alpha) {
        int[] ptsx = {x, x, x + width, x + width};
        int[] ptsy = {y, y + height, y + height, y};
        // The alpha argument is used as the polygon's ARGB colour, so callers put alpha in the top
        // byte; fadeAlpha << 24 gives black at that opacity.
        DirectUtils.getDirectGraphics(g).fillPolygon(ptsx, 0, ptsy, 0, 4, alpha);
    }

    public static void drawShadowText(String text, int x, int y, int xshift, int yshift, int colorShadow, int colorText, int anchor, Graphics g) {
        // The shadow is drawn first so the text lands on top of it.
        g.setColor(colorShadow);
        g.drawString(text, x + xshift, y + yshift, anchor);
        g.setColor(colorText);
        g.drawString(text, x, y, anchor);
    }

    /**
     * width and height count copies, not pixels: a 32x32 image with width 6 and height 4 fills
     * 192x128 pixels from (startx, starty).
     */
    public static void drawBackground(Image img, int startx, int starty, int width, int height, Graphics g) {
        int widthImg = img.getWidth();
        int heightImg = img.getHeight();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                g.drawImage(img, startx + i * widthImg, starty + j * heightImg, Graphics.TOP + Graphics.LEFT);
            }
        }
    }

    public static void drawTilePattern(Image img, int startx, int starty, int width, byte[] image_pattern, Graphics g) {
        int id_tile;
        int row, column;
        //Tiles are 32x32, six per row in the tile image
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < image_pattern.length; j++) {
                id_tile = image_pattern[j];
                // id 25 gives column 1 and row 4 of the tile image.
                column = id_tile % 6;
                row = id_tile / 6;
                // Each cell is clipped to 32x32 and the whole tile image is shifted so the wanted
                // tile falls inside it: cell i 2, j 1 with id 14 gives column 2, row 2, clip at
                // (64, 32) and the image drawn at (0, -32).
                g.setClip(i * 32 - startx, j * 32 - starty, 32, 32);
                g.drawImage(img, i * 32 - startx - column * 32, j * 32 - starty - row * 32, Graphics.TOP + Graphics.LEFT);
            }
        }
        // Any clip the caller set before this call is lost.
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    static void drawSetting(boolean state, int x, int y, int color, Graphics g) {
        if (state) {
            drawShadowText(ResourceManager.STR_ON, x, y, 1, 1, 0, color, Graphics.TOP + Graphics.LEFT, g);
        } else {
            drawShadowText(ResourceManager.STR_OFF, x, y, 1, 1, 0, color, Graphics.TOP + Graphics.LEFT, g);
        }
    }

    public Game getGame() {
        return game;
    }

    public JetSkiMIDlet getMidlet() {
        return midlet;
    }

    public void selectScreen(int screenIndex) {
        switch (screenIndex) {
            case MENU_SCR:
                currentScreen = new MenuScr(this, MenuScr.MAINMENU);
                break;
            case PLAYGAME_SCR:
                // The shared Game is reset before it becomes the current screen; every other case
                // builds a new screen, so its state starts fresh.
                game.initialize();
                currentScreen = game;
                break;
            case HIGHSCORES_SCR:
                currentScreen = new HighScoresScr(this);
                break;
            case HELP_SCR:
                currentScreen = new HelpScr(this);
                break;
            case CREDITS_SCR:
                currentScreen = new MenuScr(this, MenuScr.CREDITS);
                break;
            case PLAYINTRO_SCR:
                currentScreen = new PlayIntroScr(this);
                break;
        }
        // Recorded even for an index no case matches, in which case currentScreen is left as it
        // was.
        screenId = screenIndex;
    }

    protected void hideNotify() {

        // Hiding the canvas during play opens the game's menu.
        pauseGame();
    }

    public void pauseGame() {
        // The cast holds because only the PLAYGAME_SCR branch of selectScreen both sets this
        // screenId and makes game the current screen.
        if (screenId == PLAYGAME_SCR) {
            ((Game) currentScreen).setMenu(true);
        }
    }
}
