/*
 * Runs one jet-ski race level as a state machine. refreshFrame calls the current state's update
 * method unless the in-game menu has frozen play, then draws that state and, if the menu is open,
 * the menu on top. initLevel builds a level from two per-level byte maps of 40 by 80 cells: one
 * holds tiles, the other holds object codes that become copies of prototype sprites. Each frame
 * the window follows the player, and updateObjects updates and lists only the objects near it for
 * drawing. Fuel drains by stepTime each running frame, and timed states compare timer with fixed
 * delays to chain START, RUNNING, FINISH and SCORES and the wreck, out-of-gas and game-over paths.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;
import arcadia.game.Sprite;
import arcadia.game.TileWorld;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all per-level state. The constructor only prepares the player's animations, so initLevel
 * must run before initialize, because startOverview walks objectsMap.
 */
public class Game extends GameScreen {
    private JSCanvas canvas;
    private ResourceManager resourceManager;
    private FXManager fxManager;
    /**
     * True while the in-game menu is open. refreshFrame then skips update but keeps drawing, so
     * timer and fuel stand still.
     */
    private boolean frozen = false;
    private boolean menuOpen = false;

    /**
     * Set by the skip key in the closing states. drawScores and slideLabel then slide their
     * content out to the left instead of in.
     */
    private boolean skipping = false;
    private boolean unusedFlag = false;

    private TileWorld tileWorld;

    /**
     * Column radius, in tiles, around the player's column within which updateObjects visits
     * objects.
     */
    static final int   TILESNUMCRASH =  14;
    static final int   TILESCOLUMNS    = 6;
    static final int   TILEROWS = 5;

    static final int   WORLDROWS  =  80;      
    static final int   WORLDCOLUMNS    = 40;
    /**
     * TILEBITS and TILESIZE must agree, since 1 << 5 is 32. Shifting right by TILEBITS turns map
     * pixels into cells, and multiplying by TILESIZE turns cells back into pixels.
     */
    static final int   TILEBITS = 5;

    static final int TILESIZE = 32;

    /**
     * World size in pixels: 40 << 5 = 1280 wide and 80 << 5 = 2560 high.
     */
    static final int   WORLDWIDTH = WORLDCOLUMNS << TILEBITS;
    static final int   WORLDHEIGHT = WORLDROWS << TILEBITS;

    /**
     * Serves as the per-frame scroll step of the level overview and as the divisor that turns fuel
     * into shown and scored units, e.g. 60000 / 6 = 10000.
     */
    static final int   SPEEDOV    = 6;

    /**
     * Top-left of the visible window in world pixels. An object's screen position is its map
     * position minus these, plus BARHEIGHT vertically.
     */
    private int   winX,
                 winY; 

    /**
     * The status bar takes the top 40 pixels and the play area the 168 below it. Clips and label
     * heights are built from these two values.
     */
    static final int   BARHEIGHT =  40;
    static final int   PLAYHEIGHT =  168;

    /**
     * Row within the window at which updateWindow keeps the player: 168 - 23 = 145 pixels below
     * the window top.
     */
    static final int   PLAYERY    = PLAYHEIGHT - 23;

    static final int   MENUCOLUMNS     = 8;
    static final int   MENUROWS   =  5;

    /**
     * Index into the in-game menu strings. Rows 2 and 3 are the music volume and the sound toggle.
     */
    private int   menuSelection;
    static final byte   CHOICEMUSIC    = 2;
    static final byte   CHOICESOUND    = 3;

    private Image unusedImage;
    private Image alphaGridImage;

    /**
     * Horizontal position of the current sliding label, recomputed by setLabelPosition or
     * slideLabel before each draw.
     */
    int labelX = 0;
    /**
     * Wraps as a byte every 16 calls of drawBlinkText, which makes that text pulse.
     */
    private byte textOffset;

    private Player player;

    /**
     * Holds one of the byte constants below. update and drawState dispatch on it, and neither has
     * a branch for IDLE or TESTING, so those states update and draw nothing.
     */
    int state = 0;

    static final byte   IDLE    = 0;
    static final byte   START    = 1;
    static final byte   RUNNING    = 2;
    static final byte   FINISH    = 3;
    static final byte   SCORES    = 4;
    static final byte   RACESTOP    = 5;
    static final byte   ENDTIME = 6;// fuel finished
    static final byte   GAMEOVER    = 7;
    static final byte   ENDGAME    = 8;
    static final byte 	OVERVIEW = 9;
    static final byte   TESTING = 127;
   
    /**
     * STEPUNIT = 1 << 8 = 256 is one whole unit in fixed point with 8 fractional bits.
     */
    public static final byte   FP_SHIFT    = 8;
    public static final int STEPUNIT = 1 << FP_SHIFT;


    /**
     * Durations use the same units as frameTime, because timer and fuel change by it each frame.
     * For example, a full tank of 60000 lasts 1200 running frames at a frameTime of 50.
     */
    static final int   RACEFUEL = 60 * 1000;
    private static final int   FUEL_WARN = 12 * 1000;
 
    private static final int   RESPAWN_DELAY = 4 * 1000;
    private static final int   START_DELAY = 25 * 100;
    private static final int   FINISH_DELAY= 28 * 100;
    private static final int   OUTGAS_DELAY= 3 * 1000;
    private static final int   GAMEOVER_DELAY= 3 * 1000;
    private static final int   TRANSITION_TIME= 400;
    /**
     * Static so that getSpeedFactor can read it. Each constructor overwrites it from the canvas.
     */
    private static int frameTime = 0;
    private int   stepTime;
    private int   fuel = RACEFUEL;
    private int   timer;

    /**
     * The race is won once the window top rises above this world y, so a course runs from large y
     * toward 0.
     */
    static final int   FINISHLINEY   = 32;
    public static final byte   NUMLEVELS = 10;
    /**
     * Counts from 1: training scores are indexed by level - 1, and drawScores stops loading
     * further levels once level reaches NUMLEVELS.
     */
    private int   level;
    private int unusedInt;

    //settings:
    private boolean training = false;

    /**
     * One code per map cell in the object file. 0 is an empty cell, and a code with no case in
     * loadObjects also leaves its cell empty.
     */
    static final byte   OBJ_NONE    = 0;

    static final byte   OBJ_BONUSP1    = 1;
    static final byte   OBJ_BONUSP2    = 2;
    static final byte   OBJ_BONUSP3    = 3;
    static final byte   OBJ_BONUSP4    = 4;
    static final byte   OBJ_BONUSTIME    = 5;
    static final byte   OBJ_BONUSLIFE    = 6;
    static final byte   OBJ_BONUSSPEED    = 7;
    static final byte   OBJ_BONUSINV    = 8;
    static final byte   OBJ_BONUSMULTI1  = 9;
    static final byte   OBJ_BONUSMULTI2    = 10;
    static final byte   OBJ_BONUSMULTI3    = 11;
    static final byte   OBJ_MINE    = 13;
    static final byte   OBJ_BUOYSMALL  = 14;
    static final byte   OBJ_BUOY  = 15;
    static final byte    OBJ_STAKE    = 16;
    static final byte   OBJ_ROCKMEDIUM    = 17;
    static final byte   OBJ_ROCKSMALL    = 18;
    static final byte   OBJ_RAMP  = 19;
    static final byte   OBJ_OCTOPUS    = 20;
    static final byte   OBJ_SHARK = 21;

    // margin above the window from which objects are still updated
    private static final int  VIEW_TOP    = 48;
    private static final int   unusedConst = 48;

    /**
     * Cell range scanned by the last updateObjects call; lastRow and lastColumn are exclusive.
     */
    private int firstColumn,
                            lastColumn,
                            firstRow,
                            lastRow;

    /**
     * Indexed [row][column], with null marking an empty cell. Mines, octopuses and sharks receive
     * this array and their own cell through initGridPosition.
     */
    JSObject[][] objectsMap;

    private int visibleCount;

/**
 * Filled by updateObjects in row-major order, which is also the order drawObjects paints them.
 * Only the first visibleCount entries belong to the current frame.
 */
private JSObject visibleObjects[];       

private boolean unusedFlagA;
private boolean unusedFlagB;
private boolean unusedFlagC;
private boolean unusedFlagD;
private int unusedShortA = 12;
private int unusedShortB = 12; 
private long unusedLong; 

    /**
     * Each animation strip is registered with its frame count, and JUMP and RAMPJUMP share one
     * image. The player starts on STRAIGHT.
     */
    public Game(JSCanvas jsCanvas)
    {
        canvas = jsCanvas;
        resourceManager = JetSkiMIDlet.getResourceManager();
        fxManager = JetSkiMIDlet.getFXManager();
        frameTime = jsCanvas.getFrameTime();
        stepTime = frameTime;
        alphaGridImage = ResourceManager.IMG_ALPHAGRID;
        player = new Player(this, 8, 0, 0);
        player.setAnimation(ResourceManager.IMG_PLYRSTRAIGHT, 2, Player.STRAIGHT);
        player.setAnimation(ResourceManager.IMG_PLYRBOOST, 2, Player.BOOST);
        player.setAnimation(ResourceManager.IMG_PLYRLEFT, 2, Player.LEFT);
        player.setAnimation(ResourceManager.IMG_PLYRRIGHT, 2, Player.RIGHT);
        player.setAnimation(ResourceManager.IMG_PLYRJUMP, 4, Player.JUMP);
        player.setAnimation(ResourceManager.IMG_PLYRJUMP, 4, Player.RAMPJUMP);
        player.setAnimation(ResourceManager.IMG_PLYRWRECK, 5, Player.WRECK);
        player.setAnimation(ResourceManager.IMG_PLYRDIVE, 5, Player.DIVE);
        player.selectAnimation(Player.STRAIGHT);
        player.setFpsRatio(4);
    }

    /**
     * Resets fuel and timer for a new game and starts the level overview. The level must already
     * be loaded by initLevel.
     */
    public void initialize()
    {
        timer = 0;
        fuel = RACEFUEL;
        player.initialize();
        startOverview();
        updateObjects();
    }

    /**
     * Dropping the old world, map and list before the first System.gc lets their memory be
     * reclaimed before the new arrays are allocated. The tile world draws into the rectangle below
     * the bar, and objectsMap must exist before loadObjects fills it.
     */
    public void initLevel(int levelNumber)
    {
        level = levelNumber;
        tileWorld = null;
        objectsMap = null;
        visibleObjects = null;
        player.initLevelData();
        System.gc();
        byte[][] map = loadTiles();
        tileWorld = new TileWorld(map, ResourceManager.IMG_TILES, TILESCOLUMNS, TILEROWS, 0, BARHEIGHT, JSCanvas.WIDTH, PLAYHEIGHT);
        tileWorld.setWinXY(0, 0);
        objectsMap = new JSObject[WORLDROWS][WORLDCOLUMNS];
        loadObjects();
        player.initLevelData();
        fuel = RACEFUEL;
        System.gc();
    }

    /**
     * Calls initialize on every placed object in the whole map, not only on the visible ones.
     */
    public void initAllObject()
    {
        for (int z = 0; z < WORLDROWS; z++) {
            for (int n = 0; n < WORLDCOLUMNS; n++) {
                JSObject obj = objectsMap[z][n];
                if (obj != null) {
                    obj.initialize();
                }
            }
        }
    }

    /**
     * Reads 80 × 40 = 3200 bytes row by row, one byte per cell. InputStream.read returns -1 at the
     * end of the stream, which the cast stores as byte -1. On an IOException, the cells not yet
     * read stay 0 and the array is still returned.
     */
    private byte[][] loadTiles()
    {
        byte[][] tilesArray = new byte[WORLDROWS][WORLDCOLUMNS];

        InputStream input = resourceManager.loadStream("map.dat", level);
        try
        {
            for (int y = 0; y < WORLDROWS; y++) {
              for (int x = 0; x < WORLDCOLUMNS; x++) {
                  tilesArray[y][x] = (byte) input.read();
              }
            }
            input.close();
        }
        catch (IOException e) {
            DebugScreen.log("Unable to load tiles map");
        }
        return tilesArray;
    }

    /**
     * Each object kind is configured once as a prototype with its animation strips, frame-rate
     * ratio and bounding box. Every map cell holding that code then gets its own copy, made by the
     * kind's copy constructor.
     */
    private void loadObjects()
    {
        int numBytes = WORLDROWS * WORLDCOLUMNS;
        byte[] data = new byte[numBytes];
        InputStream input = resourceManager.loadStream("objectsmap.dat", level);

        try {
            // A single InputStream.read may return fewer bytes than asked for, so reading goes on
            // until the map is full or the stream ends.
            int read = 0, n;
            while (read < numBytes && (n = input.read(data, read, numBytes - read)) > 0) {
                read += n;
            }
            input.close();
        }
        catch (Exception e) {DebugScreen.log("Unable to load objects map");}

        Obstacle rockMedium = new Obstacle(1, OBJ_ROCKMEDIUM);
        rockMedium.setAnimation(ResourceManager.IMG_ROCKMID, 1, Obstacle.NORMAL);
        rockMedium.setBoundingBox(8, 8, 9, 5);
        Obstacle rockSmall = new Obstacle(1, OBJ_ROCKSMALL);
        rockSmall.setAnimation(ResourceManager.IMG_ROCKSMALL, 1, Obstacle.NORMAL);
        rockSmall.setBoundingBox(6, 7, 9, 1);
    
        Obstacle buoy = new Obstacle(1, OBJ_BUOY);
        buoy.setAnimation(ResourceManager.IMG_BUOY, 2, Obstacle.NORMAL);
        buoy.selectAnimation(Obstacle.NORMAL);
        buoy.setFpsRatio(10);
        buoy.setBoundingBox(9, 11, 27, 5);

        Obstacle buoySmall = new Obstacle(1, OBJ_BUOYSMALL);
        buoySmall.setAnimation(ResourceManager.IMG_BUOYSMALL, 2, Obstacle.NORMAL);
        buoySmall.selectAnimation(Obstacle.NORMAL);
        buoySmall.setFpsRatio(16);
        buoySmall.setBoundingBox(7, 6, 12, 4);

        Obstacle stake = new Obstacle(1, OBJ_STAKE);
        stake.setAnimation(ResourceManager.IMG_STAKE, 2, Obstacle.NORMAL);
        stake.selectAnimation(Obstacle.NORMAL);
        stake.setFpsRatio(10);
        stake.setBoundingBox(13, 15, 20, 7);

        Ramp ramp = new Ramp(1, OBJ_RAMP);
        ramp.setAnimation(ResourceManager.IMG_RAMP, 2, Ramp.NORMAL);
        ramp.selectAnimation(Ramp.NORMAL);
        ramp.setFpsRatio(10);
        ramp.setBoundingBox(11, 8, 11, 6);
        
        Mine mine = new Mine(3, OBJ_MINE);
        mine.setAnimation(ResourceManager.IMG_MINE, 2, Mine.NORMAL);                  
        mine.setAnimation(ResourceManager.IMG_MINEBLAST, 4, Mine.BLAST);
        mine.setAnimation(ResourceManager.IMG_MINEDEBRIS, 2, Mine.DEBRIS);
        mine.selectAnimation(Mine.NORMAL);
        mine.setFpsRatio(10);
        mine.setBoundingBox(7, 10, 12, 6);
                       
        Shark shark = new Shark(4, OBJ_SHARK);
        shark.setAnimation(ResourceManager.IMG_SHARKUR, 2, Shark.UPRIGHT);
        shark.setAnimation(ResourceManager.IMG_SHARKUL, 2, Shark.UPLEFT);
        shark.setAnimation(ResourceManager.IMG_SHARKDR, 2, Shark.DOWNRIGHT);
        shark.setAnimation(ResourceManager.IMG_SHARKDL, 2, Shark.DOWNLEFT);
        shark.selectAnimation(Shark.UPRIGHT);
        shark.setFpsRatio(4);
        shark.setBoundingBox(7, 7, 11, 7);

        Foe foe = new Foe(3, OBJ_OCTOPUS);
        foe.setAnimation(ResourceManager.IMG_OCTLEFT, 5, Foe.LEFT);
        foe.setAnimation(ResourceManager.IMG_OCTRIGHT, 5, Foe.RIGHT);
        foe.setAnimation(ResourceManager.IMG_OCTWATER, 2, Foe.UNDERWATER);
        foe.selectAnimation(Foe.UNDERWATER);
        foe.setFpsRatio(4);
        foe.setBoundingBox(7, 7, 17, 3);

        Bonus bonusP1 = new Bonus(2, OBJ_BONUSP1);
        bonusP1.setAnimation(ResourceManager.IMG_BNSP1, 2, Bonus.NORMAL);
        bonusP1.setAnimation(ResourceManager.IMG_BNSP1C, 1, Bonus.CAUGHT);
        bonusP1.selectAnimation(Bonus.NORMAL);
        bonusP1.setFpsRatio(10);

        Bonus bonusP2 = new Bonus(2, OBJ_BONUSP2);
        bonusP2.setAnimation(ResourceManager.IMG_BNSP2, 2, Bonus.NORMAL);
        bonusP2.setAnimation(ResourceManager.IMG_BNSP2C, 1, Bonus.CAUGHT);
        bonusP2.selectAnimation(Bonus.NORMAL);
        bonusP2.setFpsRatio(10);

        Bonus bonusP3 = new Bonus(2, OBJ_BONUSP3);
        bonusP3.setAnimation(ResourceManager.IMG_BNSP3, 2, Bonus.NORMAL);
        bonusP3.setAnimation(ResourceManager.IMG_BNSP3C, 1, Bonus.CAUGHT);
        bonusP3.selectAnimation(Bonus.NORMAL);
        bonusP3.setFpsRatio(10);

        Bonus bonusP4 = new Bonus(2, OBJ_BONUSP4);
        bonusP4.setAnimation(ResourceManager.IMG_BNSP4, 2, Bonus.NORMAL);
        bonusP4.setAnimation(ResourceManager.IMG_BNSP4C, 1, Bonus.CAUGHT);
        bonusP4.selectAnimation(Bonus.NORMAL);
        bonusP4.setFpsRatio(10);

        Bonus bonusFuel = new Bonus(2, OBJ_BONUSTIME);
        bonusFuel.setAnimation(ResourceManager.IMG_BNSFUEL, 2, Bonus.NORMAL);
        bonusFuel.setAnimation(ResourceManager.IMG_BNSFUELC, 1, Bonus.CAUGHT);
        bonusFuel.selectAnimation(Bonus.NORMAL);
        bonusFuel.setFpsRatio(10);

        Bonus bonusLife = new Bonus(2, OBJ_BONUSLIFE);
        bonusLife.setAnimation(ResourceManager.IMG_BNSLIFE, 2, Bonus.NORMAL);
        bonusLife.setAnimation(ResourceManager.IMG_BNSLIFEC, 1, Bonus.CAUGHT);
        bonusLife.selectAnimation(Bonus.NORMAL);
        bonusLife.setFpsRatio(10);

        Bonus bonusSpeed = new Bonus(2, OBJ_BONUSSPEED);
        bonusSpeed.setAnimation(ResourceManager.IMG_BNSSPEED, 3, Bonus.NORMAL);
        bonusSpeed.setAnimation(ResourceManager.IMG_BNSSPEEDC, 1, Bonus.CAUGHT);
        bonusSpeed.selectAnimation(Bonus.NORMAL);
        bonusSpeed.setFpsRatio(2);

        Bonus bonusMulti1 = new Bonus(2, OBJ_BONUSMULTI1);
        bonusMulti1.setAnimation(ResourceManager.IMG_BNSMULTI, 2, Bonus.NORMAL);
        bonusMulti1.setAnimation(ResourceManager.IMG_BNSMULTIC1, 1, Bonus.CAUGHT);
        bonusMulti1.selectAnimation(Bonus.NORMAL);
        bonusMulti1.setFpsRatio(10);

        Bonus bonusMulti2 = new Bonus(2, OBJ_BONUSMULTI2);
        bonusMulti2.setAnimation(ResourceManager.IMG_BNSMULTI, 2, Bonus.NORMAL);
        bonusMulti2.setAnimation(ResourceManager.IMG_BNSMULTIC2, 1, Bonus.CAUGHT);
        bonusMulti2.selectAnimation(Bonus.NORMAL);
        bonusMulti2.setFpsRatio(10);

        Bonus bonusMulti3 = new Bonus(2, OBJ_BONUSMULTI3);
        bonusMulti3.setAnimation(ResourceManager.IMG_BNSMULTI, 2, Bonus.NORMAL);
        bonusMulti3.setAnimation(ResourceManager.IMG_BNSMULTIC3, 1, Bonus.CAUGHT);
        bonusMulti3.selectAnimation(Bonus.NORMAL);
        bonusMulti3.setFpsRatio(10);

        byte code;
        int index = 0;
        int numElements = 0;
        for (int y = 0; y < WORLDROWS; y++)
        {
            for (int x = 0; x < WORLDCOLUMNS; x++)
            {
                // index is the offset of row y in the row-major file, so data[index + x] is the
                // code of cell (y, x).
                code = data[index + x];
                if (code != OBJ_NONE)
                {
                    JSObject obj = null;
                    switch (code)
                    {
                        case OBJ_BONUSP1: obj = new Bonus(bonusP1); break;
                        case OBJ_BONUSP2: obj = new Bonus(bonusP2); break;
                        case OBJ_BONUSP3: obj = new Bonus(bonusP3); break;
                        case OBJ_BONUSP4: obj = new Bonus(bonusP4); break;
                        case OBJ_BONUSTIME: obj = new Bonus(bonusFuel); break;
                        case OBJ_BONUSLIFE: obj = new Bonus(bonusLife); break;
                        case OBJ_BONUSSPEED: obj = new Bonus(bonusSpeed); break;
                        case OBJ_BONUSMULTI1: obj = new Bonus(bonusMulti1); break;
                        case OBJ_BONUSMULTI2: obj = new Bonus(bonusMulti2); break;
                        case OBJ_BONUSMULTI3: obj = new Bonus(bonusMulti3); break;
                        // Mines, octopuses and sharks get the map and their cell here, before that
                        // cell is filled below.
                        case OBJ_MINE: obj = new Mine(mine); ((Mine)obj).initGridPosition(objectsMap, y, x); break;
                        case OBJ_BUOYSMALL: obj = new Obstacle(buoySmall); break;
                        case OBJ_BUOY: obj = new Obstacle(buoy); break;
                        case OBJ_STAKE: obj = new Obstacle(stake); break;
                        case OBJ_ROCKMEDIUM: obj = new Obstacle(rockMedium); break;
                        case OBJ_ROCKSMALL: obj = new Obstacle(rockSmall); break;
                        case OBJ_RAMP: obj = new Ramp(ramp); break;
                        case OBJ_OCTOPUS: obj = new Foe(foe); ((Foe)obj).initGridPosition(objectsMap, y, x); break;
                        case OBJ_SHARK: obj = new Shark(shark); ((Shark)obj).initGridPosition(objectsMap, y, x); break;
                    }
                    if (obj != null)
                    {

                        // Centres the sprite in its 32-pixel cell: at column 3, a sprite 20 pixels
                        // wide gets x = 96 + 16 - 10 = 102.
                        int width = ((Sprite)obj).getWidth();
                        int height = ((Sprite)obj).getHeight();
                        obj.setMapXY(x * TILESIZE + TILESIZE / 2 - width / 2, y * TILESIZE + TILESIZE / 2 - height / 2);

                        objectsMap[y][x] = obj;
                    }
                    // Counts every nonzero code, including those that create no object, so
                    // visibleObjects has at least one slot per object placed here.
                    numElements++;
                }
            }
            // Advances by one row in the flat data array.
            index += WORLDCOLUMNS;
        }
        visibleObjects = new JSObject[numElements];
    }

    /**
     * ENDGAME has no branch here; drawEndGame advances its timer instead.
     */
    public void update()
    {
            if(state == RUNNING) updatePlaying();
            else if(state == RACESTOP) updateRespawn();
            else if(state == ENDTIME) updateEndTime();
            else if(state == START) updateStart();
            else if(state == GAMEOVER) updateGameOver();
            else if(state == FINISH) updateFinish();
            else if(state == SCORES) updateScores();
            else if(state == OVERVIEW) updateScroll();
    }

    /**
     * The out-of-fuel check comes before the finish check, so a frame that both empties the tank
     * and crosses the line ends as out of gas. The race stops once fewer than stepTime units
     * remain: with stepTime 50, fuel 90 drops to 40 and ends it.
     */
    private void updatePlaying()
    {
        updateWindow();
        updateObjects();
        player.update();
        fuel -= stepTime;
        if(fuel < stepTime) startOutOfGas();
        else
        if(winY < FINISHLINEY) startFinish();
    }

    /**
     * Runs during RACESTOP. timer counts up from 0 here, because startRace zeroed it and RUNNING
     * never advances it. After 4000 the game ends if no lives are left; otherwise fuel is raised
     * to at least 12000 and a new round starts.
     */
    private void updateRespawn()
    {
        updateWindow();
        updateObjects();
        player.update();
        timer += frameTime;
        if(timer > RESPAWN_DELAY)
        {
            if(player.getLives() <= 0)
            {
                startGameOver();
            }
            else
            {
                if(fuel < FUEL_WARN) fuel = FUEL_WARN;
                startRound();
            }
        }
    }

    /**
     * After the 3000 out-of-gas pause, a player with lives left gets a full 60000 tank and a new
     * round.
     */
    private void updateEndTime()
    {
        updateWindow();
        updateObjects();
        player.update();
        timer += frameTime;
        if(timer > OUTGAS_DELAY)
        {
            if(player.getLives() <= 0)
            {
                startGameOver();
            }
            else
            {
                fuel = RACEFUEL;
                startRound();
            }
        }
    }

    /**
     * During the overview the window moves 6 pixels toward larger y each frame, with the player
     * sprite pinned at x 88 - width / 2, until winY passes 2386. Starting from 2048 this takes 57
     * steps (2048 + 57 × 6 = 2390), and the following call starts the round. winX stays where
     * startOverview put it.
     */
    private void updateScroll()
    { 
        if(winY > 2386)
        {
            startRound();
        }
        else
        {
            player.setXY(88 - player.getWidth() /2, player.getYMap() + player.getHeight() /2  - winY);
            winY += SPEEDOV;
            tileWorld.setWinXY(winX, winY);
            updateObjects();
        }
    }

    /**
     * Holds the get-ready state until timer passes 2500, then startRace gives the player its
     * speed.
     */
    private void updateStart()
    {
        updateWindow();
        updateObjects();
        player.update();
        timer += frameTime;
        if(timer > START_DELAY) startRace();
    }

    /**
     * The player is no longer updated in this state. After 3000 the screen changes to the main
     * menu in training and to the high scores otherwise.
     */
    private void updateGameOver()
    {
        updateWindow();     
        updateObjects();
        timer += frameTime;

        if(timer > GAMEOVER_DELAY)
        {
            if(training) canvas.selectScreen(JSCanvas.MENU_SCR);
            else canvas.selectScreen(JSCanvas.HIGHSCORES_SCR);
        }
    }

    /**
     * Keeps the scene moving for 2800 before the score panel. A skip key press resets timer here,
     * which restarts this wait.
     */
    private void updateFinish()
    {
        updateWindow();
        updateObjects();
        player.update();
        timer += frameTime;
        if(timer > FINISH_DELAY) startScores();
    }

    /**
     * Only the clock moves here. drawScores reads timer to run the panel's slide-in and, after a
     * skip, its slide-out and the move to the next screen.
     */
    private void updateScores()
    {     
        updateObjects();
        timer += frameTime;
    }

    /**
     * Places the window so the player sits 88 pixels from its left edge and 145 below its top. For
     * example, a player at map (600, 1200) gives a window at (512, 1055).
     */
    private void updateWindow()
    {
        winX = player.getXMap() - 88;                                                                   
        winY = player.getYMap() - PLAYERY;
        tileWorld.setWinXY(winX, winY);
    }
 
    /**
     * Objects outside the scanned cells are neither updated nor drawn. Example: a player at x 600
     * is in column 18, so columns 4 to 30 are scanned. A winY of 1000 gives rows from (1000 - 48)
     * >> 5 = 29 up to ((1000 + 168) >> 5) + 1 = 37, exclusive.
     */
    private void updateObjects()
    {      
        int xc = player.getXMap() >> TILEBITS;
        firstColumn = Math.max(0, xc - TILESNUMCRASH);
        // Column xc + 13 is the exclusive bound, capped at the map width.
        lastColumn = Math.min(xc + (TILESNUMCRASH - 1), WORLDCOLUMNS);
        // Rows start VIEW_TOP pixels above the window, so objects just above it keep updating.
        // Near the world top the range starts at row 0.
        if(winY < VIEW_TOP) firstRow = 0;
        else firstRow = (winY - VIEW_TOP) >> TILEBITS;

        // Within one tile of the world bottom the range runs to the last row. Otherwise the
        // formula gives at most 80, so y always stays inside the map array.
        if((winY + PLAYHEIGHT + TILESIZE) > WORLDHEIGHT) lastRow = WORLDROWS;
        else lastRow = ((winY + PLAYHEIGHT) >> TILEBITS) + 1;
 
        visibleCount = 0;
        for(int y = firstRow; y < lastRow; y++)
        {
            for(int x = firstColumn; x < lastColumn; x++)
            {
                JSObject obj = objectsMap[y][x];
                if(obj != null)
                {
                    obj.update();
                    // Converts map coordinates to screen coordinates below the bar, using this
                    // frame's window.
                    obj.setXY(obj.getXMap() - winX, obj.getYMap() - winY + BARHEIGHT);
                    visibleObjects[visibleCount] = obj;
                    visibleCount++;
                }
            }
        }
    }
 
    /**
     * The frame is drawn after this tick's update. The menu is painted last, over the whole scene.
     */
    public void refreshFrame(Graphics g)
    {
        if(!frozen) update();               
        drawState(g);                       
        if(menuOpen) drawMenu(g);
    }

    private void drawState(Graphics g)
    {
        if(state == RUNNING) drawPlaying(g);
        else if(state == RACESTOP) drawWreck(g);
        else if(state == ENDTIME) drawOutOfGas(g);
        else if(state == START) drawStart(g);
        else if(state == GAMEOVER) drawGameOver(g);
        else if(state == FINISH) drawFinish(g);
        else if(state == SCORES) drawScores(g);
        else if(state == ENDGAME) drawEndGame(g);
        else if(state == OVERVIEW) drawOverview(g);
    }

    /**
     * Shows the level number over the scrolling map, 88 pixels from the left and halfway down the
     * play area.
     */
    private void drawOverview(Graphics g)
    {    
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);
        player.drawSprite(g);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_OVRLEVEL+level, 88, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xffa247, Graphics.BASELINE | Graphics.HCENTER, g);
        drawMenuLabel(g);
    }

    /**
     * The get-ready label slides over the full START_DELAY.
     */
    private void drawStart(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);
        player.drawSprite(g);

        setLabelPosition(timer, START_DELAY);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_GETREADY, labelX, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xffff00, Graphics.BASELINE | Graphics.HCENTER, g);
        drawMenuLabel(g);
    }

    /**
     * The player sprite is not drawn in this state.
     */
    private void drawOutOfGas(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        setLabelPosition(timer, OUTGAS_DELAY);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_OUTGAS, labelX, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xff00, Graphics.BASELINE | Graphics.HCENTER, g);
        drawMenuLabel(g);
    }

    private void drawGameOver(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        setLabelPosition(timer, GAMEOVER_DELAY);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_GAMEOVER, labelX, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xff0000, Graphics.BASELINE | Graphics.HCENTER, g);
        drawMenuLabel(g);
    }

    private void drawFinish(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        setLabelPosition(timer, FINISH_DELAY);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_ENDLEVEL, labelX, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xff9797, Graphics.BASELINE | Graphics.HCENTER, g);

        drawMenuLabel(g);
    }

    /**
     * The panel slides in row by row. During the first 400, the fuel row (x3) moves from 176
     * pixels right of its place to x1 + 10. The points row (x4) follows in the next 400 and the
     * total row (x2) in the third 400. For example, at timer 200 the fuel row is still 88 pixels
     * short of its place. After a skip, the whole panel moves left by 176 × timer / 400.
     */
    private void drawScores(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        byte columns = 9;
        byte rows = 5;
        // Centres a grid 9 cells wide on x 88.
        int x1 =  88 - ((columns * alphaGridImage.getWidth()) /2);
        int y1 =  BARHEIGHT + PLAYHEIGHT /2  - ((6 * alphaGridImage.getHeight()) /2);

        int x2 =  x1;
        int x3 =  x1;
        int x4 =  x1;
        int y2 =  90;
        
        if(skipping)// slide out to the left
        {
            // When the slide-out ends, a training run clears training and returns to the menu.
            // Otherwise the next level loads, or the end screen starts after the last level. The
            // return skips drawing the panel for this frame.
            if(timer >= TRANSITION_TIME)
            {
                if(training)
                {
                    training = false;
                    canvas.selectScreen(JSCanvas.MENU_SCR);
                }
                else
                {
                    if(level < NUMLEVELS)
                    {
                        loadNextLevel();
                    }
                    else
                    {
                        startEndGame();
                    }
                }
                return;
            }
            x1 -= 176 * timer / TRANSITION_TIME;
            x2 = x4 = x3 = x1 + 10;
        }
        else
        if(timer < TRANSITION_TIME)
        {
            x3 = x1 + 10 + (176  -  (176 * timer / TRANSITION_TIME));
            x4 = 176;
            x2 = 176;
        }
        else
        if(timer < 2*TRANSITION_TIME)
        {
            x3 = x1 + 10;
            x4 = x1 + 10 + (176  -  (176 * (timer-TRANSITION_TIME) / TRANSITION_TIME));
            x2 = 176;
        }
        else
        if(timer < 3*TRANSITION_TIME)
        {
            x3 = x4 = x1 + 10;
            x2 = x1 + 10 + (176  -  (176 * (timer-2*TRANSITION_TIME) / TRANSITION_TIME));
        }
        else
        x4 = x3 = x2 = x1 + 10;

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if(training) drawTrainingScore(g);
        JSCanvas.drawBackground(alphaGridImage, x1, y2, columns, rows, g);  
        JSCanvas.drawShadowText(ResourceManager.STR_SCOREFUEL+player.getMultiplier(), x3, y2 + 10, 1, 1, 0, 0xffff00, Graphics.TOP | Graphics.LEFT, g);
        JSCanvas.drawShadowText(ResourceManager.STR_SCOREPTS, x4, y2 + 30, 1, 1, 0, 0xffff00, Graphics.TOP | Graphics.LEFT, g);

        // Fuel is converted as on the bar, then multiplied: 30000 fuel with multiplier 2 gives
        // 30000 / 6 × 2 = 10000.
        int fuelScore = fuel / SPEEDOV * player.getMultiplier();
        JSCanvas.drawShadowText("" + fuelScore, x3 + 125, y2 + 10, 1, 1, 0, 0xa0ffa0, Graphics.TOP | Graphics.RIGHT, g);
        JSCanvas.drawShadowText("" + player.getBonusPoint(), x4 + 125, y2 + 30, 1, 1, 0, 0xa0ffa0, Graphics.TOP | Graphics.RIGHT, g);

        JSCanvas.drawShadowText("" + (fuelScore + player.getBonusPoint()), x2 + 125, y2 + 62, 1, 1, 0, 0x70ff70, Graphics.TOP | Graphics.RIGHT, g);

        g.setColor(0xffffff);
        g.drawLine(x1 + 5, y2 + 51, x1 + 135, y2 + 51);
        g.drawLine(x1 + 5, y2 + 52, x1 + 135, y2 + 52);

        JSCanvas.drawShadowText(ResourceManager.STR_SCORELEVEL, x2, y2 + 62, 1, 1, 0, 0xffbc33, Graphics.TOP | Graphics.LEFT, g);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawBlinkText(ResourceManager.STR_CMDNEXT, 175, BARHEIGHT + PLAYHEIGHT - 1, Graphics.BASELINE | Graphics.RIGHT, g);
        drawMenuLabel(g);
    }

    /**
     * ENDGAME has no update branch, so this method advances timer itself, after slideLabel has
     * read it. When slideLabel reports the slide-out is complete, the high scores screen is
     * selected.
     */
    private void drawEndGame(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        if(slideLabel(timer, TRANSITION_TIME)) canvas.selectScreen(JSCanvas.HIGHSCORES_SCR);
        
        g.drawImage(ResourceManager.IMG_ENDGAME, labelX, 96, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_ENDGAME1, labelX, 153, 1, 1, 0, 0xffa0ff, Graphics.BASELINE | Graphics.HCENTER, g);
        JSCanvas.drawShadowText(ResourceManager.STR_ENDGAME2, labelX, 179, 1, 1, 0, 0xff00, Graphics.BASELINE | Graphics.HCENTER, g);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawBlinkText(ResourceManager.STR_CMDNEXT, 175, BARHEIGHT + PLAYHEIGHT - 1, Graphics.BASELINE | Graphics.RIGHT, g);
        drawMenuLabel(g);
        timer += frameTime;
    }

    /**
     * While the player dives, it is drawn before the objects so that they cover it. The clip is
     * reset to the bar and play area first.
     */
    private void drawPlaying(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawBar(g);
        if(player.isDive())
        {
            g.setClip(0, 0, JSCanvas.WIDTH, BARHEIGHT + PLAYHEIGHT);
            player.drawSprite(g);     
            drawObjects(g);
        }
        else
        {
            drawObjects(g);
            player.drawSprite(g);
        }
        drawMenuLabel(g);
    }

    /**
     * The wreck label appears after a third of the respawn delay (4000 × 1 / 3 = 1333) and slides
     * over the remaining 2666.
     */
    private void drawWreck(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);
        player.drawSprite(g);

        if(timer > RESPAWN_DELAY * 1 / 3)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0xff8000);
            // This timer window is one frameTime wide, so the wreck sound starts on at most one
            // frame instead of on every frame past the threshold.
            if(timer > RESPAWN_DELAY * 1 / 3  &&  timer < RESPAWN_DELAY * 1 / 3 + frameTime) fxManager.play(FXManager.YOUWRECK);
            setLabelPosition(timer - RESPAWN_DELAY * 1 / 3, RESPAWN_DELAY * 2 / 3);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            JSCanvas.drawShadowText(ResourceManager.STR_WRECK, labelX, BARHEIGHT + PLAYHEIGHT /2 , 1, 1, 0, 0xffff00, Graphics.BASELINE | Graphics.HCENTER, g);
        }
        drawMenuLabel(g);
    }

    /**
     * Items sit 17 pixels apart, starting 10 pixels below the grid top. The music row shows the
     * volume number, or STR_OFF when the volume is 0, and the sound row shows its on/off setting.
     */
    private void drawMenu(Graphics g)
    {
        tileWorld.drawTiles(g);
        drawObjects(g);
        drawBar(g);

        int x = 88 - ((MENUCOLUMNS * alphaGridImage.getWidth()) /2);
        int y = (BARHEIGHT + PLAYHEIGHT /2 ) - ((MENUROWS * alphaGridImage.getHeight()) /2);

        JSCanvas.drawBackground(alphaGridImage, x, y, MENUCOLUMNS, MENUROWS, g);

        int color;
        int itemHeight = 17;
        int offset = 10;
        for(int n = 0; n < ResourceManager.STR_INGAMEMENU.length; n++)
        {
            if(menuSelection == n)
            {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                color = 0xffff00;
            }
            else
            {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                color = 0xffffff;
            }

            JSCanvas.drawShadowText(ResourceManager.STR_INGAMEMENU[n], x + 20, y + offset + (itemHeight  *  n), 1, 1, 0, color, Graphics.TOP | Graphics.LEFT, g);

            if(n == CHOICEMUSIC)
            {
                int volume = fxManager.getMidiVolume();
                if(volume != 0) JSCanvas.drawShadowText(String.valueOf(volume), x + 80, y + offset + (itemHeight  *  n), 1, 1, 0, color, Graphics.TOP | Graphics.LEFT, g);
                else JSCanvas.drawShadowText(ResourceManager.STR_OFF, x + 80, y + offset + (itemHeight  *  n), 1, 1, 0, color, Graphics.TOP | Graphics.LEFT, g);

            }
            else
            if(n == CHOICESOUND)
            {
                JSCanvas.drawSetting(fxManager.isSettingOn(FXManager.SOUNDSETTING), x + 80, y + offset + (itemHeight  *  n), color, g);
            }
        }
    }

    /**
     * Static, and called at the end of every state's draw method, so the menu hint always sits at
     * the bottom-left of the play area.
     */
    static void drawMenuLabel(Graphics g)
    {
        g.setColor(0xffff00);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(ResourceManager.STR_CMDMENU, 1, BARHEIGHT + PLAYHEIGHT - 1, Graphics.BASELINE | Graphics.LEFT);
    }


    /**
     * textOffset steps by 16 and wraps as a byte, so its absolute value runs from 0 up to 128 and
     * back over 16 calls. c2 therefore swings between 127 and 255. The colour keeps red at full
     * and sets green and blue to c2, moving between 0xff7f7f and white.
     */
    private void drawBlinkText(String text, int x, int y, int anchor, Graphics g)
    {
        textOffset += 16;
        int c2 = 127 + Math.abs(textOffset);
        g.setColor(0xff0000 + (c2 << 8) +  c2);
        g.drawString(text, x, y, anchor);
    } 

    /**
     * Reads the stored best for this level through the level - 1 index.
     */
    private void drawTrainingScore(Graphics g)
    {
        int[] scores = resourceManager.getTrnScores();

        JSCanvas.drawShadowText(ResourceManager.STR_TRNHISCORE, 88, 53, 1, 1, 0, 0xff00, Graphics.TOP | Graphics.HCENTER, g);
        JSCanvas.drawShadowText(String.valueOf(scores[level - 1]), 88, 68, 1, 1, 0, 0xffffff, Graphics.TOP | Graphics.HCENTER, g);
    }

    /**
     * Fuel is shown divided by 6, so 60000 shows as 10000, and the number turns red once fuel is
     * at or below 12000.
     */
    private void drawBar(Graphics g)
    {
        g.drawImage(ResourceManager.IMG_GAMEBAR, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x005c9c);
        g.drawString(player.getTempScore() + "", 51, 35, Graphics.BASELINE | Graphics.RIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xc0ffc0);
        g.drawString(level + "", 108, 9, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xffffc0);
        g.drawString(player.getLives() + "", 106, 36, Graphics.BASELINE | Graphics.RIGHT);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if(fuel > FUEL_WARN) g.setColor(0x007200);
        else g.setColor(0xff0000);
        g.drawString(String.valueOf(fuel / SPEEDOV), 174, 35, Graphics.BASELINE | Graphics.RIGHT);
    }

    /**
     * Clips sprites to the play area so objects partly above it don't paint over the bar. The clip
     * is then widened again to the bar and play area for whatever is drawn next.
     */
    private void drawObjects(Graphics g)
    {
        g.setClip(0, BARHEIGHT , JSCanvas.WIDTH, PLAYHEIGHT);
        for(int n = 0; n < visibleCount; n++) visibleObjects[n].drawSprite(g);
        g.setClip(0, 0 , JSCanvas.WIDTH, BARHEIGHT + PLAYHEIGHT);
    }

    /**
     * Over each fifth of the duration the label slides in, rests, then slides out. With duration
     * 2500 the fifth is 500: elapsed 0 gives 264, 250 gives 176, 500 to 1999 gives 88, and 2250
     * gives 88 - 176 × 250 / 500 = 0.
     */
    private void setLabelPosition(int elapsed, int duration)
    {
        if(elapsed < duration / 5) labelX = 88 + (176 - 176 * elapsed / (duration / 5));
        else
        if(elapsed < duration * 4 / 5) labelX = 88;
        else labelX = 88 - 176 * (elapsed - duration * 4 / 5) / (duration / 5);
    }

    /**
     * Before a skip, the label slides in from 176 pixels right during the first TRANSITION_TIME
     * and then rests at 88. After a skip, it moves left by 176 × elapsed / duration and returns
     * true once elapsed reaches duration, so the caller can leave the screen.
     */
    private boolean slideLabel(int elapsed, int duration)
    {
        if(skipping)
        {
            if(elapsed >= duration) return(true);
            labelX = 88 - ((176 * elapsed / duration));
        }
        else
        if(elapsed < TRANSITION_TIME) labelX = 88 + (176 - (176 * elapsed / duration));
        else labelX = 88;
        return(false);
    }

    public int getUpdateTime()
    {
        return frameTime;
    }

    /**
     * Opening the menu also freezes updates, and closing it resumes them.
     */
    public void setMenu(boolean open)
    {
        menuOpen = open;
        frozen = menuOpen;
    }

    public Player getPlayer()
    {
        return player;
    }

    public JSObject[][] getObjectsMap()
    {
        return objectsMap;
    }

    /**
     * Has no upper bound, so fuel can rise above RACEFUEL.
     */
    public void increaseFuel(int amount)
    {
        fuel += amount;
    }

    public int getState()
    {
        return state;
    }

    public TileWorld getTileWorld()
    {
        return tileWorld;
    }

    /**
     * Scales 6400 per 1000 time units by the frame time: a frameTime of 50 gives 320.
     */
    public static int getSpeedFactor()
    {
        return 6400 * frameTime / 1000;
    }

    public void setTraining(boolean enabled)
    {
        training = enabled;
    }

    /**
     * With the menu closed, a menu key opens it, and while running the same key still goes to the
     * player. The skip key in ENDGAME, FINISH or SCORES sets skipping and zeroes timer.
     * startScores clears skipping again, so in FINISH the key only restarts the wait.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        if(menuOpen) keyPressedOnMenu(keyCode, gameAction);
        else
        {
            if((keyCode == JSCanvas.KEY_SCRLEFT || keyCode == JSCanvas.KEY_CANC || keyCode == JSCanvas.KEY_PENCIL) && !menuOpen) setMenu(true);

            if(state == RUNNING) player.keyPressed(keyCode, gameAction);
            else
            if((state == ENDGAME || state == FINISH || state == SCORES) && keyCode == JSCanvas.KEY_SCRRIGHT)
            {
                timer = 0;
                skipping = true;
            }
        }
    }

    /**
     * Key releases reach the player whenever the state is RUNNING, including while the menu is
     * open.
     */
    public void keyReleased(int keyCode, int gameAction)
    {
        if(state == RUNNING) player.keyReleased(keyCode, gameAction);
    }

    public void keyPressedOnMenu(int keyCode, int gameAction)
    {
        // Adding the length before the modulo keeps the selection non-negative, so UP from 0 wraps
        // to the last item.
        if(gameAction == Canvas.DOWN) menuSelection = (menuSelection + 1) % (ResourceManager.STR_INGAMEMENU.length);
        else if(gameAction == Canvas.UP) menuSelection = (menuSelection - 1 + ResourceManager.STR_INGAMEMENU.length) % ResourceManager.STR_INGAMEMENU.length;
        else if(keyCode == JSCanvas.KEY_SCRLEFT || keyCode == JSCanvas.KEY_CANC || keyCode == JSCanvas.KEY_PENCIL) setMenu(false);
        else if(gameAction == Canvas.FIRE || keyCode == JSCanvas.KEY_SCRRIGHT) runMenuItem(menuSelection);
        // Any key handled while the music row is selected saves the settings, including the UP or
        // DOWN press that just moved onto that row. While running with a volume above 0, it also
        // asks for the play music again.
        if(menuSelection == CHOICEMUSIC)
        {
            if(gameAction == Canvas.LEFT) fxManager.changeMidiVolume(-10);
            else if(gameAction == Canvas.RIGHT) fxManager.changeMidiVolume(10);
            if(state == RUNNING && fxManager.getMidiVolume() > 0) fxManager.play(FXManager.PLAY);
            resourceManager.saveSettings();
        }
    }

    /**
     * Item 0 resumes play. Item 1 sets state to IDLE, where nothing updates or draws, before
     * switching to the main menu. The sound item toggles and saves its setting; the music row has
     * no case and changes only with LEFT and RIGHT.
     */
    private void runMenuItem(int item)
    {
        switch(item)
        {
            case 0:
                setMenu(false);//CONTINUE
                break;
            case 1:
                idle();//EXIT
                fxManager.stopSound();
                canvas.selectScreen(JSCanvas.MENU_SCR);
                break;
            case CHOICESOUND:
                fxManager.invertSetting(FXManager.SOUNDSETTING);
                resourceManager.saveSettings();
                break;
        }
    }

    private void onTick()
    {}

    private void onTestKey(int keyCode, int gameAction)
    {}

    public void keyReleasedOnTesting(int keyCode, int gameAction)
    {}

    private void drawTesting(Graphics g)
    {
    }

    private void resetTesting()
    {}

    /**
     * Resets every object and the player, sets the window to (552, 2048) and fills the visible
     * list, so the first overview frame already has objects to draw.
     */
    private void startOverview()
    {
        initAllObject();
        winX = 552;
        winY = 2048;
        player.reset();
        updateObjects();
        player.update();
        fxManager.play(FXManager.OVERVIEW);
        state = OVERVIEW;
    }

    /**
     * The window and object list follow the freshly reset player, then every object is
     * re-initialised. timer restarts the 2500 wait of START.
     */
    private void startRound()
    {
        player.reset();
        updateWindow();
        updateObjects();
        player.update();
        initAllObject();
        fxManager.play(FXManager.GETREADY);
        timer = 0;
        state = START;
    }

    private void startRace()
    {
        player.setSpeedXY(Player.SPEEDX, Player.SPEEDY);
        timer = 0;
        fxManager.play(FXManager.PLAY);
        state = RUNNING;
    }

    /**
     * Fuel is set to 0, so the bar shows 0 during the out-of-gas pause.
     */
    private void startOutOfGas()
    {
        player.endGas();
        timer = 0;
        fuel = 0;
        fxManager.stopSound();
        fxManager.play(FXManager.OUTOFGAS);
        state = ENDTIME;
    }

    /**
     * Computes the score with no fuel, whereas startScores passes the remaining fuel.
     */
    private void startGameOver()
    {
        player.setSpeedXY(0, 0);
        player.setState(Player.STRAIGHT);
        player.computeScore(0);
        timer = 0;
        fxManager.play(FXManager.GAMEOVER);
        state = GAMEOVER;  
    }

    /**
     * Enters RACESTOP without resetting timer. When called during RUNNING, timer is still 0 from
     * startRace, which updateRespawn relies on.
     */
    public void raceStop()
    {
        player.setSpeedXY(0, 0);
        state = RACESTOP;
    }

    private void startFinish()
    {
        player.setSpeedXY(0, 0);
        player.setState(Player.STRAIGHT);
        timer = 0;
        skipping = false;
        fxManager.stopSound();
        fxManager.play(FXManager.LEVELOK);
        state = FINISH;
    }

    /**
     * The final score includes the remaining fuel. In training, a score above the stored best for
     * this level replaces it and is saved at once.
     */
    private void startScores()
    {
        player.computeScore(fuel);
        if(training)
        {
            int[] scores = resourceManager.getTrnScores();
            int score = player.getScore();

            if(score > scores[level - 1])
            {
                scores[level - 1] = score;
                resourceManager.saveTrnHiScores();
            }
        }

        timer = 0;
        skipping = false;
        state = SCORES;
    }

    /**
     * timer and skipping restart so that slideLabel slides the end screen in from the right.
     */
    private void startEndGame()
    {
        timer = 0;
        skipping = false;
        fxManager.play(FXManager.ENDGAME);
        state = ENDGAME;
    }

    /**
     * Closes the menu and parks the state machine in IDLE.
     */
    void idle()
    {
        setMenu(false);
        state = IDLE;
    }

    /**
     * Unlocks the next level only when the current one is the furthest unlocked and not the last:
     * at level 3 with 3 unlocked, 4 is saved. The next level is then loaded and its overview
     * started.
     */
    void loadNextLevel()
    {
        if(level >= resourceManager.getUnlockedLevel() && level < NUMLEVELS) resourceManager.saveUnlockedLevel(level + 1);
        initLevel(level + 1);
        startOverview();
    }

}
