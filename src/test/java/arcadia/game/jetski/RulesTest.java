/*
 * Pins down game rules through the MIDlet that MidletTest runs: collision margins and ramp
 * pass-through, level loading from short reads, a tied high score, rebuilding a record store with
 * the wrong count, and the help demo after a lost game.
 */
package arcadia.game.jetski;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Rules the jobs rest on that their own tests don't reach. */
public class RulesTest extends MidletTest {

    @Test
    public void collisionBoxesShrinkByTheirMarginsAndRampsPassOnlyWhenMetSquarely() {
        game().initLevel(1);
        AnimObject rock = (AnimObject) find(Game.OBJ_ROCKMEDIUM);
        Ramp ramp = (Ramp) find(Game.OBJ_RAMP);
        Player ski = player();
        rock.setXY(100, 100);
        ski.setXY(85, 100);
        // With the rock at x 100, contact reaches 15 pixels to its left: 85 hits, 84 misses.
        assertEquals(Game.OBJ_ROCKMEDIUM, rock.checkCollision(ski));
        ski.setXY(84, 100);
        assertEquals(0, rock.checkCollision(ski));
        ski.setXY(100, 126);
        // Downward the reach is 26 pixels: y 126 hits, 127 misses.
        assertEquals(Game.OBJ_ROCKMEDIUM, rock.checkCollision(ski));
        ski.setXY(100, 127);
        assertEquals(0, rock.checkCollision(ski));
        ramp.setXY(100, 100);
        // An offset of 11 hits the ramp and lets the ski pass through; at 10 it still hits but
        // does not pass.
        ski.setXY(111, 100);
        assertEquals(Game.OBJ_RAMP, ramp.checkCollision(ski));
        assertTrue(ramp.isPassThrough());
        ski.setXY(110, 100);
        assertEquals(Game.OBJ_RAMP, ramp.checkCollision(ski));
        assertFalse(ramp.isPassThrough());
    }

    @Test
    public void levelObjectsLoadFromAStreamThatHandsThemOverInParts() throws Exception {
        Field manager = Game.class.getDeclaredField("resourceManager");
        manager.setAccessible(true);
        manager.set(game(), new ResourceManager() {
            public InputStream loadStream(String name, int id) {
                // Each read hands over at most 512 bytes, so the shark is found only if loading
                // gathers its data over several reads.
                return new FilterInputStream(super.loadStream(name, id)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 512));
                    }
                };
            }
        });
        game().initLevel(1);
        find(Game.OBJ_SHARK);
    }

    @Test
    public void scoreTyingTheLastPlaceStaysOutOfTheTable() throws Exception {
        // A score equal to the last ranking score must leave the screen in RANKING, so a tie earns
        // no place.
        player().tempScore = HighScoresScr.RANKINGSCORES[HighScoresScr.RANKINGSIZE - 1];
        player().computeScore(0);
        game().state = Game.GAMEOVER;
        canvas.selectScreen(JSCanvas.HIGHSCORES_SCR);
        assertEquals(HighScoresScr.RANKING, intField(screen(), "state"));
    }

    @Test
    public void storeWithTheWrongRecordCountIsRebuiltWithDefaults() throws Exception {
        JetSkiMIDlet.getResourceManager().saveUnlockedLevel(7);
        ResourceManager.closeRecordStore();
        RecordStore store = RecordStore.openRecordStore("jetski", false);
        // One record more than the store should hold: on restart the level saved earlier is lost,
        // reading 1, and the store is rebuilt with five records.
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        assertEquals(Byte.valueOf((byte) 1), call(restart(), "getUnlockedLevel"));
        assertEquals(5, RecordStore.openRecordStore("jetski", false).getNumRecords());
    }

    @Test
    public void helpDemoAnswersKeysAfterAGameLostOnTheBank() throws Exception {
        race();
        player().lives = 1;
        // Steering left with one life runs the ski onto the bank until the game is over.
        hold(LEFT);
        untilState(Game.GAMEOVER);
        release(LEFT);
        canvas.selectScreen(JSCanvas.HELP_SCR);
        // Two right soft keys lead into the demo; three frames on, holding right must still turn
        // the ski.
        press(SOFTRIGHT);
        press(SOFTRIGHT);
        frames(3);
        hold(RIGHT);
        assertEquals(Player.RIGHT, player().getState());
    }
}
