package arcadia.game.jetski;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Function;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

import arcadia.game.NokiaGameCanvas;

/**
 * Base of the tests, which EmulatorRunner loads through the MIDlet's class loader. The frame loop
 * is stopped, so that no test waits on the clock: frame() paints the canvas once, as the loop
 * does; keys go to the canvas as the host sends them.
 */
@RunWith(EmulatorRunner.class)
public abstract class MidletTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFTLEFT = -6, SOFTRIGHT = -7;

    private Function<String, Object> host;
    JetSkiMIDlet midlet;
    JSCanvas canvas;
    final Image screen = Image.createImage(JSCanvas.WIDTH, JSCanvas.HEIGHT);
    final Graphics g = screen.getGraphics();

    public void attach(Function<String, Object> host) throws Exception {
        this.host = host;
        take(host.apply("midlet"));
    }

    /** Takes the MIDlet's game canvas once the host shows it, and stops its loop. */
    void take(Object running) throws Exception {
        midlet = (JetSkiMIDlet) running;
        for (int wait = 0; !(current() instanceof JSCanvas && ((JSCanvas) current()).getGame() != null); wait++) {
            assertTrue("the game canvas is shown", wait < 500);
            Thread.sleep(10);
        }
        canvas = (JSCanvas) current();
        Thread loop = loop();
        canvas.stop();
        if (loop != null) {
            loop.join();
        }
    }

    Object current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    Thread loop() throws Exception {
        return (Thread) field(canvas, "animator");
    }

    /**
     * The host's call: "pause", "resume", "restart" or "full" (no store opens from then on);
     * answers the MIDlet it runs then.
     */
    Object host(String call) {
        return host.apply(call);
    }

    /** Restarts the MIDlet on the same record store and answers the new one's ResourceManager. */
    Object restart() throws Exception {
        Object other = host("restart");
        Method manager = other.getClass().getDeclaredMethod("getResourceManager");
        manager.setAccessible(true);
        return manager.invoke(null);
    }

    static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    void frame() {
        canvas.paint(g);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    void hold(int key) {
        canvas.keyPressed(key);
    }

    void release(int key) {
        canvas.keyReleased(key);
    }

    void press(int key) {
        hold(key);
        release(key);
    }

    Object screen() {
        return canvas.currentScreen;
    }

    Game game() {
        return canvas.getGame();
    }

    Player player() {
        return game().getPlayer();
    }

    int fuel() throws Exception {
        return ((Integer) field(game(), "fuel")).intValue();
    }

    static int intField(Object target, String name) throws Exception {
        return ((Number) field(target, name)).intValue();
    }

    int menuState() throws Exception {
        return intField(screen(), "state");
    }

    /** Skips the splash to the main menu. */
    MenuScr menu() {
        press(FIRE);
        frame();
        return (MenuScr) screen();
    }

    /** Spins the main menu on to the item and opens it. */
    Object open(int item) {
        menu();
        for (int i = 0; i < item; i++) {
            press(RIGHT);
            frames(7);
        }
        press(FIRE);
        frame();
        return screen();
    }

    /** New game, Start: level 1 until the jet ski runs. */
    Game race() throws Exception {
        open(0);
        press(FIRE);
        untilState(Game.RUNNING);
        return game();
    }

    void untilState(int state) {
        for (int i = 0; game().state != state; i++) {
            assertTrue("game state " + state + " reached, now " + game().state, i < 600);
            frame();
        }
    }

    /** The first object of the type on the level's map. */
    JSObject find(int type) {
        for (int y = 0; y < Game.WORLDROWS; y++) {
            for (int x = 0; x < Game.WORLDCOLUMNS; x++) {
                JSObject o = game().getObjectsMap()[y][x];
                if (o != null && o.getType() == type) {
                    return o;
                }
            }
        }
        throw new AssertionError("no object " + type);
    }

    /** Moves the jet ski to a map point, as if it had steered there. */
    void placeAt(int x, int y) {
        player().setMapXY(x, y);
    }
}
