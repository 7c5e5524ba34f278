package arcadia.game.jetski;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import arcadia.game.AnimSprite;

/** Rules the jobs rest on that their own tests don't reach. */
public class RulesTest extends MidletTest {

    @Test
    public void collisionBoxesShrinkByTheirMarginsAndRampsPassOnlyWhenMetSquarely() {
        AnimSprite ski = new AnimSprite(1, 0, 0);
        ski.setAnimation(Image.createImage(24, 32), 1, 0);
        AnimObject rock = new AnimObject(1, Game.OBJ_ROCKMEDIUM);
        rock.setAnimation(Image.createImage(32, 32), 1, 0);
        rock.setBoundingBox(8, 8, 9, 5);
        rock.setXY(100, 100);
        ski.setXY(85, 100);
        assertEquals(Game.OBJ_ROCKMEDIUM, rock.checkCollision(ski));
        ski.setXY(84, 100);
        assertEquals(0, rock.checkCollision(ski));
        ski.setXY(100, 126);
        assertEquals(Game.OBJ_ROCKMEDIUM, rock.checkCollision(ski));
        ski.setXY(100, 127);
        assertEquals(0, rock.checkCollision(ski));
        Ramp ramp = new Ramp(1, Game.OBJ_RAMP);
        ramp.setAnimation(Image.createImage(56, 32), 1, 0);
        ramp.setBoundingBox(11, 8, 11, 6);
        ramp.setXY(100, 100);
        ski.setXY(111, 100);
        assertEquals(Game.OBJ_RAMP, ramp.checkCollision(ski));
        assertTrue(ramp.isPassThought());
        ski.setXY(110, 100);
        assertEquals(Game.OBJ_RAMP, ramp.checkCollision(ski));
        assertFalse(ramp.isPassThought());
    }

    @Test
    public void scoreTyingTheLastPlaceStaysOutOfTheTable() throws Exception {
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
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        assertEquals(Byte.valueOf((byte) 1), call(restart(), "getUnlockedLevel"));
        assertEquals(5, RecordStore.openRecordStore("jetski", false).getNumRecords());
    }

    @Test
    public void helpDemoAnswersKeysAfterAGameLostOnTheBank() throws Exception {
        race();
        player().lives = 1;
        hold(LEFT);
        untilState(Game.GAMEOVER);
        release(LEFT);
        canvas.selectScreen(JSCanvas.HELP_SCR);
        press(SOFTRIGHT);
        press(SOFTRIGHT);
        frames(3);
        hold(RIGHT);
        assertEquals(Player.RIGHT, player().getState());
    }
}
