/*
 * Checks the engine's building blocks on their own, outside a race, by drawing into the test's
 * off-screen image and reading single pixels back. A four-frame colour strip lets each drawn frame
 * be identified by the colour at one point. The sprite helpers apply update-then-draw steps and
 * record the frame index seen after each one. Separate tests measure the canvas loop's rate,
 * GameScreen's per-paint sprite updates, the animation modes and fps ratio, and a TileWorld window
 * over a small coloured map.
 */
package arcadia.game.jetski;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import arcadia.game.AnimSprite;
import arcadia.game.GameScreen;
import arcadia.game.TileWorld;

/** Job 22: the engine's frame loop, screens, strip animations and tile window. */
public class EngineTest extends MidletTest {

    /**
     * One colour per animation frame; shown() matches a drawn pixel against these to tell the
     * frame index.
     */
    static final int[] COLOURS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};

    /** Four 4 px frames side by side, frame k in COLOURS[k]. */
    static Image strip() {
        // The strip is 16 pixels wide and 4 high; i % 16 is the column and dividing by 4 gives the
        // frame, e.g. i = 21 is column 5, so frame 1.
        int[] argb = new int[16 * 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xff000000 | COLOURS[i % 16 / 4];
        }
        return Image.createRGBImage(argb, 16, 4, false);
    }

    static AnimSprite sprite(int mode, int fpsRatio) {
        AnimSprite s = new AnimSprite(1, 0, 0);
        s.setAnimation(strip(), 4, 0);
        s.setMode(mode);
        s.selectAnimation(0);
        s.setFpsRatio(fpsRatio);
        return s;
    }

    /** The frame the sprite draws. */
    int shown(AnimSprite s) {
        // Drawing at the origin puts the frame over pixels 0 to 3 each way; the probe at 1,1 lies
        // inside it, and each draw overwrites the last one.
        s.setXY(0, 0);
        s.drawSprite(g);
        for (int k = 0; k < COLOURS.length; k++) {
            if (pixel(1, 1) == COLOURS[k]) {
                return k;
            }
        }
        throw new AssertionError("no frame drawn");
    }

    int[] play(AnimSprite s, int ticks) {
        int[] seen = new int[ticks];
        for (int i = 0; i < ticks; i++) {
            // Updating before drawing makes seen[i] the frame after i + 1 updates, so the first
            // entry is already one step past the starting frame.
            s.updateAnimation();
            seen[i] = shown(s);
        }
        return seen;
    }

    @Test
    public void canvasLoopPaintsAtItsFps() throws Exception {
        // At 50 fps a frame lasts 20 ms, about 25 frames in 500 ms; the bounds allow a slow start
        // and scheduler delay yet fail a loop that never paints or runs far too fast.
        canvas.setFps(50);
        canvas.start();
        Thread.sleep(500);
        canvas.stop();
        int frames = intField(canvas, "frame");
        assertTrue("frames in 500 ms at 50 fps: " + frames, frames > 5 && frames <= 30);
    }

    @Test
    public void gameScreenAdvancesItsRegisteredSpritesOncePerPaint() {
        AnimSprite s = sprite(AnimSprite.FORWARD_LOOP, 1);
        GameScreen screen = new GameScreen() {
            // An empty refreshFrame leaves only the paint's own work, so any change in the sprite
            // comes from the screen advancing its registered sprites.
            protected void refreshFrame(Graphics g) {
            }
        };
        screen.addAnimSprite(s);
        screen.paint(g);
        screen.paint(g);
        // Two paints move the sprite from frame 0 to 2; shown() only draws, so it adds no step,
        // and after removal a third paint leaves the frame at 2.
        assertEquals(2, shown(s));
        screen.removeAnimSprite(s);
        screen.paint(g);
        assertEquals(2, shown(s));
    }

    @Test
    public void animSpritePlaysItsFourModes() {
        // The backward modes begin on the last frame, so their first update shows 2; the once
        // modes then stay on their last frame and report the end.
        assertArrayEquals(new int[] {1, 2, 3, 0, 1}, play(sprite(AnimSprite.FORWARD_LOOP, 1), 5));
        AnimSprite once = sprite(AnimSprite.FORWARD_ONCE, 1);
        assertArrayEquals(new int[] {1, 2, 3, 3, 3}, play(once, 5));
        assertTrue(once.isEnd());
        assertArrayEquals(new int[] {2, 1, 0, 3, 2}, play(sprite(AnimSprite.BACKWARD_LOOP, 1), 5));
        AnimSprite back = sprite(AnimSprite.BACKWARD_ONCE, 1);
        assertArrayEquals(new int[] {2, 1, 0, 0, 0}, play(back, 5));
        assertTrue(back.isEnd());
    }

    @Test
    public void fpsRatioStepsEveryNthTickAndDelaysTheEnd() {
        AnimSprite s = sprite(AnimSprite.FORWARD_ONCE, 3);
        // With a ratio of 3 the frame changes on every third update: updates 1 and 2 stay on 0,
        // update 3 shows 1, and updates 9 to 11 show the last frame.
        assertArrayEquals(new int[] {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3}, play(s, 11));
        assertFalse(s.isEnd());
        // The end is only reported on the twelfth update, one counted step after the last frame
        // was reached.
        play(s, 1);
        assertTrue(s.isEnd());
    }

    @Test
    public void tileWorldDrawsAndScrollsItsWindowAndTellsItsEdges() {
        int[] argb = new int[16 * 16];
        for (int i = 0; i < argb.length; i++) {
            // Splits the 16 by 16 tile image into four 8 by 8 tiles in reading order: pixel row /
            // 8 * 2 plus column / 8, e.g. i = 147 is row 9, column 3, giving tile 2.
            argb[i] = 0xff000000 | COLOURS[i / 16 / 8 * 2 + i % 16 / 8];
        }
        byte[][] map = new byte[5][6];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 6; c++) {
                // Each map cell holds (row + column) % 4, so a tile's colour can be predicted
                // anywhere, e.g. row 1, column 1 is tile 2.
                map[r][c] = (byte) ((r + c) % 4);
            }
        }
        TileWorld world = new TileWorld(map, Image.createRGBImage(argb, 16, 16, false), 2, 2, 0, 10, 16, 16);
        world.setWinXY(0, 0);
        world.drawTiles(g);
        // The probes are read at screen y 11 and lower, inside the area drawn from y 10; with the
        // window at 0,0, pixel 9,19 falls on map row 1, column 1, tile 2.
        assertEquals(COLOURS[0], pixel(1, 11));
        assertEquals(COLOURS[1], pixel(9, 11));
        assertEquals(COLOURS[2], pixel(9, 19));
        assertTrue(world.isBoundLeft() && world.isBoundUp());
        // The window ends at 12,4: pixel 5,15 lies on map point 17,9, which is row 1, column 2,
        // tile 3, and no edge is touched.
        world.moveWin(12, 4);
        world.drawTiles(g);
        assertEquals(COLOURS[1], pixel(1, 11));
        assertEquals(COLOURS[2], pixel(5, 11));
        assertEquals(COLOURS[3], pixel(5, 15));
        assertFalse(world.isBoundLeft() || world.isBoundUp() || world.isBoundRight() || world.isBoundDown());
        // The map is 6 by 8 = 48 pixels wide and 5 by 8 = 40 high, so a 16 pixel window at 32,24
        // meets the right and bottom edges; pixel 15,25 is map point 47,39, tile (4 + 5) % 4 = 1.
        world.setWinXY(32, 24);
        world.drawTiles(g);
        assertEquals(COLOURS[1], pixel(15, 25));
        assertTrue(world.isBoundRight() && world.isBoundDown());
        // A window far past the map must still draw without failing; getTileIndex(4, 5) reads map
        // row 4, column 5, which holds 1.
        world.setWinXY(100, 100);
        world.drawTiles(g);
        assertEquals(1, world.getTileIndex(4, 5));
    }
}
