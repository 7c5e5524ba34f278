/*
 * Plays level 1 of the real game in the emulator. Tests mostly place the jet ski on map points
 * given in tile units, hold keys and paint frames until a game state is reached. They then check
 * the player's state, the fuel, the score or objects from the level's map. Shark and mine
 * behaviour is checked on started copies on an empty map, with hashCode overridden to fix the
 * copy's random choice. Results that must persist are read back after a restart from the new
 * MIDlet's ResourceManager.
 */
package arcadia.game.jetski;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 3 to 12, 14 and 15: the race on level 1's map, from the new-game choice to the scores. */
public class RaceTest extends MidletTest {

    /** Map point at the centre of a tile. */
    static int at(int tile) {
        // Centre of a tile along one axis, e.g. tile 16 gives 16 * TILESIZE + TILESIZE / 2.
        return tile * Game.TILESIZE + Game.TILESIZE / 2;
    }

    void placeOn(JSObject o) {
        AnimObject a = (AnimObject) o;
        // Puts the jet ski at the centre of the object's box, so contact cannot depend on an edge.
        placeAt(a.getXMap() + a.getWidth() / 2, a.getYMap() + a.getHeight() / 2);
    }

    /** Runs frames with the jet ski held at a map point, until the object's animation is shown. */
    void waitBeside(JSObject o, int anim, int x, int y) throws Exception {
        for (int i = 0; intField(o, "currentAnim") != anim; i++) {
            assertTrue("animation " + anim + " shown", i < 200);
            // The jet ski is moved back every frame because the race carries it forward, and the
            // object only switches animation while it stays near.
            placeAt(x, y);
            frame();
        }
    }

    /** Starts a copy of a map object at 100,100, on an empty map of its own. */
    static <T extends AnimObject> T started(T copy) {
        copy.setMapXY(100, 100);
        // An empty grid keeps the copy apart from the level's other objects.
        copy.initGridPosition(new JSObject[Game.WORLDROWS][Game.WORLDCOLUMNS], 3, 3);
        copy.initialize();
        return copy;
    }

    /** A started copy of the shark whose hash code picks its first wave: 0 up, 1 down. */
    static Shark hashed(Shark shark, final int hash) {
        return started(new Shark(shark) {
            public int hashCode() {
                return hash;
            }
        });
    }

    /** The jet ski wrecks; answers its map x. */
    int wrecked() {
        untilState(Game.RACESTOP);
        // Reaching RACESTOP alone would also fit an empty tank; the WRECK state tells the crash
        // apart.
        assertEquals(Player.WRECK, player().getState());
        return player().getXMap();
    }

    /** The jet ski wrecks, and the next round runs. */
    void wreckedAndBack() {
        wrecked();
        untilState(Game.RUNNING);
    }

    /** Catches the first two bonuses of the line (300 points), then wrecks the last life. */
    void gameOverWith300Points() throws Exception {
        race();
        // Boosting along the start line catches the bonuses in order, and the loop stops once they
        // are worth 300.
        hold(FIRE);
        while (player().getBonusPoint() < 300) {
            frame();
        }
        release(FIRE);
        // With one life left, steering left into the bank ends the game.
        player().lives = 1;
        hold(LEFT);
        untilState(Game.GAMEOVER);
        for (int i = 0; !(screen() instanceof HighScoresScr); i++) {
            assertTrue(i < 60);
            frame();
        }
    }

    @Test
    public void newGameOffersStartAndTrainingAndStartsLevelOne() throws Exception {
        PlayIntroScr intro = (PlayIntroScr) open(0);
        press(DOWN);
        // DOWN and UP switch the choice between Start and Training.
        assertEquals(1, intField(intro, "choice"));
        press(UP);
        assertEquals(0, intField(intro, "choice"));
        press(SOFTLEFT);
        assertEquals(MenuScr.MAINMENU, menuState());
        // The new-game item is still at the front, so the first FIRE opens it and the second one
        // starts the race.
        press(FIRE);
        press(FIRE);
        assertSame(game(), screen());
        assertEquals(1, intField(game(), "level"));
        assertEquals(Boolean.FALSE, field(game(), "training"));
        assertEquals(Game.OVERVIEW, game().state);
    }

    @Test
    public void raceScrollsGetsReadyThenRunsWithFuelFallingAndTheWindowFollowing() throws Exception {
        open(0);
        press(FIRE);
        frame();
        int top = game().getTileWorld().getWinY();
        frames(10);
        // During the overview the window scrolls SPEEDOV pixels per frame.
        assertEquals(top + 10 * Game.SPEEDOV, game().getTileWorld().getWinY());
        untilState(Game.START);
        untilState(Game.RUNNING);
        int fuel = fuel();
        int y = player().getYMap();
        frames(15);
        // Each running frame burns as much fuel as the frame time, e.g. 15 frames burn 15 times
        // getFrameTime().
        assertEquals(fuel - 15 * canvas.getFrameTime(), fuel());
        assertTrue(player().getYMap() < y);
        y = player().getYMap();
        frame();
        // The window trails the jet ski: PLAYERY pixels above it vertically, and 88 pixels to its
        // left horizontally.
        assertEquals(y - Game.PLAYERY, game().getTileWorld().getWinY());
        assertEquals(player().getXMap() - 88, game().getTileWorld().getWinX());
    }

    @Test
    public void everyMoveKeySteersBoostsJumpsOrDivesUntilReleased() throws Exception {
        race();
        int[][] keys = {
            {LEFT, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_STAR},
            {RIGHT, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_POUND},
            {FIRE, Canvas.KEY_NUM2, Canvas.KEY_NUM9},
            {UP, Canvas.KEY_NUM1, Canvas.KEY_NUM0},
            {DOWN, Canvas.KEY_NUM3, Canvas.KEY_NUM8}};
        int[] states = {Player.LEFT, Player.RIGHT, Player.BOOST, Player.JUMP, Player.DIVE};
        int[] dx = {-1, 1, 0, 0, 0};
        // The minimum climb per frame: 3 pixels for each move, 6 while boosting; dx is the
        // expected sign of the sideways move.
        int[] dy = {3, 3, 6, 3, 3};
        Player p = player();
        for (int k = 0; k < keys.length; k++) {
            for (int i = 0; i < keys[k].length; i++) {
                hold(keys[k][i]);
                assertEquals(states[k], p.getState());
                int x = p.getXMap(), y = p.getYMap();
                frame();
                assertEquals(dx[k], Integer.signum(p.getXMap() - x));
                assertTrue(y - p.getYMap() >= dy[k]);
                release(keys[k][i]);
                // Waits until the jet ski is straight again, so each key starts from the same
                // state.
                for (int f = 0; p.getState() != Player.STRAIGHT; f++) {
                    assertTrue(f < 60);
                    frame();
                }
            }
        }
        assertEquals(Game.RUNNING, game().state);
    }

    @Test
    public void solidTilesAndObstaclesWreck() throws Exception {
        race();
        hold(LEFT);
        // Holding left from the start wrecks on the bank within the first six tiles.
        assertTrue(wrecked() < 6 * Game.TILESIZE);
        untilState(Game.RUNNING);
        // Column 16 meets obstacles near rows 46 and 38; untilState RUNNING comes first so that
        // the start of the new round does not move the jet ski after it has been placed.
        placeAt(at(16), at(46) + 40);
        wreckedAndBack();
        placeAt(at(16), at(38) + 40);
        wrecked();
    }

    @Test
    public void jumpPassesOnlyLowObjectsAndDivePassesOnlyFloatingOnes() throws Exception {
        race();
        // The object near row 70 is jumped over, the one near row 62 wrecks a jump but lets a dive
        // pass, and the one near row 54 wrecks a dive.
        placeAt(at(16), at(70) + 60);
        hold(UP);
        frames(35);
        assertEquals(Game.RUNNING, game().state);
        // Being 24 pixels past the row shows the object was passed rather than the race stopped
        // short of it.
        assertTrue(player().getYMap() < at(70) - 24);
        release(UP);
        placeAt(at(16), at(62) + 60);
        hold(UP);
        wreckedAndBack();
        placeAt(at(16), at(62) + 50);
        hold(DOWN);
        frames(30);
        assertEquals(Game.RUNNING, game().state);
        assertTrue(player().getYMap() < at(62) - 24);
        placeAt(at(16), at(54) + 50);
        hold(DOWN);
        wrecked();
    }

    @Test
    public void aJumpOrDiveCutShortByAWreckLeavesTheNextOneWhole() throws Exception {
        race();
        int[] keys = {UP, DOWN};
        int[] states = {Player.JUMP, Player.DIVE};
        int[] rows = {62, 54};
        for (int k = 0; k < keys.length; k++) {
            hold(keys[k]);
            // Waits until the move is in its second half before crashing it, to cut it short
            // mid-way.
            while (!(player().jumpDown || player().diveUp)) {
                frame();
            }
            assertEquals(states[k], player().getState());
            placeAt(at(16), at(rows[k]));
            wreckedAndBack();
            release(keys[k]);
            hold(keys[k]);
            // The new move must last at least 20 frames, as a whole one does.
            frames(20);
            assertEquals(states[k], player().getState());
            release(keys[k]);
            while (player().getState() != Player.STRAIGHT) {
                frame();
            }
        }
    }

    @Test
    public void rampLaunchesWhenMetSquarelyAndWrecksOnItsEdge() throws Exception {
        race();
        // Held on the tile centre the jet ski meets the ramp at row 30 squarely and launches; 14
        // pixels to the left it hits the edge and wrecks.
        placeAt(at(16), at(30) + 60);
        for (int i = 0; player().getState() != Player.RAMPJUMP; i++) {
            assertTrue(i < 30);
            frame();
        }
        while (player().getState() != Player.STRAIGHT) {
            frame();
        }
        assertEquals(Game.RUNNING, game().state);
        placeAt(at(16) - 14, at(30) + 60);
        wrecked();
    }

    @Test
    public void mineBlowsUpAndWrecks() throws Exception {
        race();
        Mine mine = (Mine) find(Game.OBJ_MINE);
        placeOn(mine);
        // Contact stops the race on that frame; the blast is drawn from the next one, and the
        // debris shows 45 frames later.
        frame();
        assertEquals(Game.RACESTOP, game().state);
        frame();
        assertEquals(Mine.BLAST, intField(mine, "currentAnim"));
        frames(45);
        assertEquals(Mine.DEBRIS, intField(mine, "currentAnim"));
        assertEquals(Mine.DEBRIS, mine.getMode());
        Mine onItsSpot = started(new Mine(mine) {
            public int hashCode() {
                return 0;
            }
        });
        // With a hash of 0, two updates move the copy to the right of its start at x = 100.
        onItsSpot.update();
        onItsSpot.update();
        assertTrue(onItsSpot.getXMap() > 100);
    }

    @Test
    public void sharkZigzagsOctopusDivesAndEachWrecksOnContact() throws Exception {
        race();
        Shark shark = (Shark) find(Game.OBJ_SHARK);
        Foe octopus = (Foe) find(Game.OBJ_OCTOPUS);
        Shark up = hashed(shark, 0), down = hashed(shark, 1);
        int x = up.getXMap(), y = up.getYMap();
        // Updates the copy until its first path ends, after which it must face down-right and have
        // risen.
        while (up.currentPath == 0) {
            up.update();
        }
        assertEquals(Shark.DOWNRIGHT, intField(up, "currentAnim"));
        assertTrue(up.getYMap() < y);
        // The other copy is never updated, so it still holds the start point; the first copy has
        // risen less than 3 pixels by then.
        assertTrue(Math.abs(up.getYMap() - down.getYMap()) < 3);
        y = up.getYMap();
        while (up.currentPath == 3) {
            up.update();
        }
        assertEquals(Shark.UPRIGHT, intField(up, "currentAnim"));
        assertTrue(up.getYMap() > y);
        assertTrue(up.getXMap() > x);
        placeOn(shark);
        wreckedAndBack();
        // Held beside the octopus until it goes under, the jet ski can cross it without a wreck;
        // once it comes up facing right, contact wrecks.
        waitBeside(octopus, Foe.UNDERWATER, at(28), at(53));
        placeOn(octopus);
        frame();
        assertEquals(Game.RUNNING, game().state);
        waitBeside(octopus, Foe.RIGHT, at(28), at(53));
        placeOn(octopus);
        wrecked();
    }

    @Test
    public void bonusesOnTheLinePayOnceAndShowTheirCaughtImage() throws Exception {
        race();
        // The first bonus of the line lies at map row 72, column 20.
        Bonus first = (Bonus) game().getObjectsMap()[72][20];
        Player p = player();
        int fuel = fuel();
        int frames = 0;
        boolean speeded = false;
        hold(FIRE);
        // Boosting up to row 35 catches the line's bonuses: 100 + 200 + 500 + 1000 = 1800 points,
        // a life, a multiplier of 4 and 6000 fuel on top of the frames' burn.
        while (p.getYMap() > at(35)) {
            frame();
            frames++;
            speeded |= p.bonusSpeed;
        }
        assertTrue(first.isCaught());
        assertSame(ResourceManager.IMG_BNSP1C, field(first, "spriteImage"));
        assertEquals(100 + 200 + 500 + 1000, p.getBonusPoint());
        assertEquals(Player.LIVES + 1, p.getLives());
        assertEquals(4, p.getMultiplier());
        assertEquals(fuel - frames * canvas.getFrameTime() + 6000, fuel());
        // A speed bonus was active on at least one frame and has run out by row 35.
        assertTrue(speeded);
        assertFalse(p.bonusSpeed);
    }

    @Test
    public void wreckCostsALifeThenANewRoundOrGameOver() throws Exception {
        race();
        hold(LEFT);
        untilState(Game.RACESTOP);
        release(LEFT);
        assertEquals(Player.LIVES - 1, player().getLives());
        untilState(Game.START);
        // A new round puts the jet ski back at map point 640,2537.
        assertEquals(640, player().getXMap());
        assertEquals(2537, player().getYMap());
        untilState(Game.RUNNING);
        player().lives = 1;
        hold(LEFT);
        untilState(Game.RACESTOP);
        untilState(Game.GAMEOVER);
    }

    @Test
    public void emptyTankCostsALifeThenAFullTankOrGameOver() throws Exception {
        race();
        // Leaves exactly 100 fuel, which two frames burn through.
        game().increaseFuel(100 - fuel());
        frames(2);
        assertEquals(Game.ENDTIME, game().state);
        assertEquals(Player.LIVES - 1, player().getLives());
        untilState(Game.START);
        // The next round begins with a full tank of RACEFUEL.
        assertEquals(Game.RACEFUEL, fuel());
        untilState(Game.RUNNING);
        player().lives = 1;
        game().increaseFuel(100 - fuel());
        untilState(Game.ENDTIME);
        untilState(Game.GAMEOVER);
    }

    @Test
    public void finishScoresFuelTimesMultiplierPlusBonusesAndUnlocksTheNextLevel() throws Exception {
        race();
        hold(FIRE);
        untilState(Game.FINISH);
        assertTrue(player().getYMap() < at(6));
        untilState(Game.SCORES);
        // Integer arithmetic: the remaining fuel is multiplied by 4, then divided by 6, and the
        // 1800 points of the caught bonuses are added.
        assertEquals(fuel() * 4 / 6 + 1800, player().getScore());
        frames(20);
        press(SOFTRIGHT);
        untilState(Game.OVERVIEW);
        assertEquals(2, intField(game(), "level"));
        // Reaching level 2 is saved, so the restarted game reads it back as unlocked.
        assertEquals(Byte.valueOf((byte) 2), call(restart(), "getUnlockedLevel"));
    }

    @Test
    public void afterTheTenthLevelTheEndGameLeadsToTheHighScores() throws Exception {
        race();
        for (int level = 1; level <= Game.NUMLEVELS; level++) {
            assertEquals(level, intField(game(), "level"));
            untilState(Game.RUNNING);
            hold(FIRE);
            untilState(Game.SCORES);
            press(SOFTRIGHT);
            // A soft key and eight frames move on to the next level's overview, or after the tenth
            // level to the end game.
            frames(8);
        }
        assertEquals(Game.ENDGAME, game().state);
        press(SOFTRIGHT);
        frames(8);
        assertEquals(HighScoresScr.EDITING, intField(screen(), "state"));
    }

    @Test
    public void gameOverOpensNameEntryForATopScore() throws Exception {
        gameOverWith300Points();
        assertEquals(HighScoresScr.EDITING, intField(screen(), "state"));
    }

    @Test
    public void nameEntryWrapsLettersAndCursorAndTheTableIsKept() throws Exception {
        gameOverWith300Points();
        // The keys step letters both ways and move the cursor past both ends, giving the saved
        // name YBZZY.
        press(DOWN);
        press(UP);
        press(UP);
        press(RIGHT);
        press(DOWN);
        press(DOWN);
        press(LEFT);
        press(LEFT);
        press(UP);
        press(FIRE);
        press(SOFTRIGHT);
        assertEquals(HighScoresScr.RANKING, intField(screen(), "state"));
        Object resources = restart();
        assertArrayEquals(new String[] {"AAAAA", "BBBBB", "CCCCC", "DDDDD", "YBZZY", "EEEEE"},
                (String[]) call(resources, "getRankingNames"));
        // The new 300 goes below the existing 300, and the lower entry moves down to sixth place.
        assertArrayEquals(new int[] {1000, 500, 400, 300, 300, 200}, (int[]) call(resources, "getRankingScores"));
    }

    @Test
    public void trainingRacesAChosenUnlockedLevelAndKeepsABetterScore() throws Exception {
        // Unlocks level 2 first, so that the training level choice offers it.
        JetSkiMIDlet.getResourceManager().saveUnlockedLevel(2);
        open(0);
        press(DOWN);
        press(FIRE);
        press(LEFT);
        press(FIRE);
        assertEquals(2, intField(game(), "level"));
        untilState(Game.RUNNING);
        hold(FIRE);
        untilState(Game.SCORES);
        int score = player().getScore();
        // The training score for level 2 is kept at index 1.
        assertEquals(score, JetSkiMIDlet.getResourceManager().getTrnScores()[1]);
        press(SOFTRIGHT);
        frames(8);
        assertEquals(MenuScr.MAINMENU, menuState());
        assertEquals(score, ((int[]) call(restart(), "getTrnScores"))[1]);
    }

    @Test
    public void inGameMenuFreezesTheRaceSetsMusicAndSoundAndQuits() throws Exception {
        race();
        FXManager fx = JetSkiMIDlet.getFXManager();
        press(SOFTLEFT);
        int fuel = fuel();
        // While the in-game menu is open, frames burn no fuel.
        frames(5);
        assertEquals(fuel, fuel());
        press(DOWN);
        press(DOWN);
        // Ten presses take the music volume to 0 and switch the music off; one step up turns it
        // back on at 10.
        for (int i = 0; i < 10; i++) {
            press(LEFT);
        }
        assertEquals(0, fx.getMidiVolume());
        assertFalse(fx.isSettingOn(FXManager.MUSICSETTING));
        press(RIGHT);
        assertEquals(10, fx.getMidiVolume());
        press(DOWN);
        press(FIRE);
        assertFalse(fx.isSettingOn(FXManager.SOUNDSETTING));
        press(DOWN);
        // The next line resumes the race, so fuel burns again.
        press(FIRE);
        frames(5);
        assertTrue(fuel() < fuel);
        press(SOFTLEFT);
        press(DOWN);
        // Reopens the menu; its last line quits to the main menu and leaves the game IDLE.
        press(FIRE);
        assertEquals(MenuScr.MAINMENU, menuState());
        assertEquals(Game.IDLE, game().state);
        // With the music back on at 10 and the sound off, the restarted game reads the options
        // back as 1, 0.
        assertArrayEquals(new byte[] {1, 0}, (byte[]) call(restart(), "getOptions"));
    }
}
