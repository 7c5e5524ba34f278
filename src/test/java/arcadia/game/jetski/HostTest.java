/*
 * Checks what the game does when the host acts on it: a quit, a pause and resume, the canvas being
 * hidden, missing resources and a failed load. The tests drive the MIDlet with key presses and
 * host calls. They then read private state by reflection, such as the animator thread, the record
 * store field, the player's state and the current Displayable. Waits poll in 10 ms steps, for up
 * to 300 steps, because these reactions happen on the emulator's threads rather than in frames the
 * test paints.
 */
package arcadia.game.jetski;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Jobs 19, 20 and 21: what the host sees of quit, pause and resume, and errors. */
public class HostTest extends MidletTest {

    @Test
    public void quitStopsLoopSoundAndStoreAndTellsTheHost() throws Exception {
        menu();
        // One step left from the first item brings item 5 to the front, which FIRE then opens to
        // quit.
        press(LEFT);
        frames(7);
        FXManager fx = JetSkiMIDlet.getFXManager();
        fx.play(FXManager.PLAY);
        // Starts the frame loop and the music first, so the quit has both to stop.
        canvas.start();
        press(FIRE);
        // Told to stop; the thread itself may stay in the host's serviceRepaints, whose
        // dispatcher the quit cancels.
        assertNull(loop());
        assertNotEquals(javax.microedition.media.Player.STARTED,
                ((javax.microedition.media.Player) field(fx, "midiPlayer")).getState());
        // ResourceManager holds the record store in a static field, read by reflection; null means
        // the store was closed.
        Field store = ResourceManager.class.getDeclaredField("recordStore");
        store.setAccessible(true);
        assertNull(store.get(null));
        // After the quit the emulator no longer answers this MIDlet as the current one.
        assertNotSame(midlet, host("midlet"));
    }

    @Test
    public void resumeAfterPauseKeepsTheScreenMoving() throws Exception {
        MenuScr menu = menu();
        canvas.start();
        host("pause");
        // Pausing must drop the loop thread; the resume below has to start a new one.
        assertNull(loop());
        host("resume");
        assertSame(canvas, current());
        press(RIGHT);
        // The test paints no frames itself, so the carousel reaching item 1 shows that the resumed
        // loop is painting.
        for (int wait = 0; !Integer.valueOf(1).equals(field(menu, "selected")); wait++) {
            assertTrue("the carousel spins", wait < 300);
            Thread.sleep(10);
        }
        // Stops the restarted loop again, the same way the test began, before the runner destroys
        // the MIDlet.
        take(midlet);
    }

    @Test
    public void hidingTheCanvasDuringARaceOpensTheInGameMenu() throws Exception {
        race();
        // Showing any other Displayable hides the game canvas, as an incoming call would.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        for (int wait = 0; !Boolean.TRUE.equals(field(game(), "menuOpen")); wait++) {
            assertTrue("the in-game menu opens", wait < 300);
            Thread.sleep(10);
        }
    }

    @Test
    public void noMusicOrNoStoreLeavesTheGameRunningWithoutThem() throws Exception {
        // The MIDI tune is missing while the sound manager is built.
        File tune = new File("target/classes/jetski.mid"), away = new File("target/classes/jetski.mid.away");
        // Renaming the tune in target/classes takes it off the MIDlet's classpath; the check makes
        // sure the rename worked, and the finally block restores it even if the constructor
        // throws.
        assertTrue(tune.renameTo(away));
        FXManager fx;
        try {
            fx = new FXManager(FXManager.DEFAULTSETTINGS);
        } finally {
            away.renameTo(tune);
        }
        // Playing, changing the volume and shutting down must all work without the tune; the
        // volume then reads 0.
        fx.play(FXManager.PLAY);
        fx.play(FXManager.JUMP);
        fx.changeMidiVolume(-10);
        assertEquals(0, fx.getMidiVolume());
        fx.shutDown();
        // The store can be neither opened nor rebuilt: the restarted game keeps its defaults.
        JetSkiMIDlet.getResourceManager().saveUnlockedLevel(7);
        host("full");
        Object manager = restart();
        assertEquals(Byte.valueOf((byte) 1), call(manager, "getUnlockedLevel"));
        call(manager, "saveSettings");
        manager.getClass().getMethod("saveUnlockedLevel", int.class).invoke(manager, 2);
    }

    @Test
    public void failedLoadShowsOnTheNextKeyAndBackStartsTheGameAgain() throws Exception {
        menu();
        // The failed load answers null at once; the error is only shown on the next key.
        assertNull(ResourceManager.loadImage("/missing.png"));
        press(FIRE);
        for (int wait = 0; !(current() instanceof DebugScreen); wait++) {
            assertTrue("the debug screen is shown", wait < 300);
            Thread.sleep(10);
        }
        DebugScreen debug = (DebugScreen) current();
        assertEquals("Unable to load image /missing.png\n", ((StringItem) debug.get(0)).getText());
        JSCanvas old = canvas;
        // The Back command is sent straight to the screen's listener, and take() then waits for
        // the new game canvas the restart shows.
        debug.commandAction(new Command("Back", Command.BACK, 1), debug);
        take(midlet);
        assertNotSame(old, canvas);
        assertEquals(MenuScr.SPLASH, menuState());
    }
}
