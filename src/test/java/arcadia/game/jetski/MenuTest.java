/*
 * Walks the splash and each main-menu screen by sending keys to the canvas and painting frames,
 * then checks the screen's private state or a pixel of the drawn image. The splash test repaints
 * from a fresh splash so the fade is seen from its first frame. The option test saves settings,
 * restarts the MIDlet and reads them back from the new ResourceManager. Menu items are reached
 * with open(), which spins the carousel seven frames per step before opening the front item.
 */
package arcadia.game.jetski;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 2, 13, 16, 17 and 18: the splash and the main menu's screens. */
public class MenuTest extends MidletTest {

    /**
     * The logo's colour, looked for at point 88,104 on screen.
     */
    static final int LOGO = 0xfa8c28;

    @Test
    public void splashFadesTheLogoInAndOutThenShowsTheMenu() throws Exception {
        assertEquals(MenuScr.SPLASH, menuState());
        // The splash starts the welcome sound.
        assertEquals(FXManager.WELCOME, intField(JetSkiMIDlet.getFXManager(), "currentSoundId"));
        // The same splash from its first frame, as the frame loop ran a little before the test
        canvas.currentScreen = new MenuScr(canvas, MenuScr.SPLASH);
        frame();
        // On the splash's first frame the logo has not yet faded in.
        assertNotEquals(LOGO, pixel(88, 104));
        boolean shown = false, fadedOut = false;
        // Stops as soon as the splash moves on; 60 frames are allowed, and the logo must appear
        // and then disappear before that.
        for (int i = 0; menuState() == MenuScr.SPLASH; i++) {
            assertTrue(i < 60);
            frame();
            shown |= pixel(88, 104) == LOGO;
            fadedOut |= shown && pixel(88, 104) != LOGO;
        }
        assertTrue(shown && fadedOut);
        assertEquals(MenuScr.MAINMENU, menuState());
    }

    @Test
    public void softkeySkipsTheSplash() throws Exception {
        // The soft key skips straight to the main menu, with no frame painted in between.
        press(SOFTLEFT);
        assertEquals(MenuScr.MAINMENU, menuState());
    }

    @Test
    public void carouselSpinsToNeighboursAndOpensTheFrontItem() throws Exception {
        MenuScr menu = menu();
        // Stepping left from the first item wraps round to item 5; two right steps then pass item
        // 0 to item 1.
        press(LEFT);
        frames(7);
        assertEquals(5, intField(menu, "selected"));
        press(RIGHT);
        frames(7);
        press(RIGHT);
        frames(7);
        assertEquals(1, intField(menu, "selected"));
        // The right soft key opens the front item, help, just as FIRE does.
        press(SOFTRIGHT);
        assertTrue(screen() instanceof HelpScr);
    }

    @Test
    public void highScoresSlideInAndGoBack() throws Exception {
        HighScoresScr scores = (HighScoresScr) open(2);
        frames(40);
        for (int i = 0; i < HighScoresScr.RANKINGSIZE; i++) {
            // After 40 frames each ranking row has slid in and rests at x = 8.
            assertEquals(8, scores.ranksX[i]);
        }
        press(FIRE);
        assertEquals(MenuScr.MAINMENU, menuState());
    }

    @Test
    public void optionsChangeVolumeAndSoundAndKeepThemAfterARestart() throws Exception {
        open(3);
        assertEquals(MenuScr.OPTIONS, menuState());
        FXManager fx = JetSkiMIDlet.getFXManager();
        press(LEFT);
        // Each left press lowers the music volume by 10, so ten presses from 100 reach 0, which
        // also switches the music off.
        assertEquals(90, fx.getMidiVolume());
        for (int i = 0; i < 9; i++) {
            press(LEFT);
        }
        assertEquals(0, fx.getMidiVolume());
        assertFalse(fx.isSettingOn(FXManager.MUSICSETTING));
        press(RIGHT);
        // One step up from 0 switches the music back on.
        assertEquals(10, fx.getMidiVolume());
        assertTrue(fx.isSettingOn(FXManager.MUSICSETTING));
        // Brings the volume back to 0, then moves down to the sound line, where FIRE switches the
        // sound off.
        press(LEFT);
        press(DOWN);
        press(FIRE);
        assertFalse(fx.isSettingOn(FXManager.SOUNDSETTING));
        frame();
        press(SOFTRIGHT);
        assertEquals(MenuScr.MAINMENU, menuState());
        // After the restart both stored option bytes read 0, matching the settings left on leaving
        // the options screen.
        assertArrayEquals(new byte[] {0, 0}, (byte[]) call(restart(), "getOptions"));
    }

    @Test
    public void helpPagesScrollAnimateAndDemoTheControls() throws Exception {
        HelpScr help = (HelpScr) open(1);
        hold(DOWN);
        frames(3);
        release(DOWN);
        // The text moves only while DOWN is held; three frames bring it to -39.
        assertEquals(-39, intField(help, "textScroll"));
        press(SOFTRIGHT);
        assertEquals(1, intField(help, "page"));
        // The seventh bonus on the page is the speed bonus, whose animation index must change
        // within two frames.
        Bonus speed = ((Bonus[]) field(help, "bonuses"))[6];
        Object before = field(speed, "index");
        frames(2);
        assertNotEquals(before, field(speed, "index"));
        press(SOFTRIGHT);
        Player demo = player();
        hold(LEFT);
        // The demo jet ski turns as soon as the key goes down and straightens on release, without
        // waiting for a frame.
        assertEquals(Player.LEFT, demo.getState());
        frame();
        release(LEFT);
        assertEquals(Player.STRAIGHT, demo.getState());
        press(SOFTLEFT);
        assertEquals(MenuScr.MAINMENU, menuState());
    }

    @Test
    public void creditsCycleThenGoBack() throws Exception {
        open(4);
        assertEquals(MenuScr.CREDITS, menuState());
        frames(45);
        // After 45 frames the credits have moved on to their second text.
        assertEquals(1, intField(screen(), "creditstr"));
        press(FIRE);
        assertEquals(MenuScr.MAINMENU, menuState());
    }
}
