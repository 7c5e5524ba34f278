/*
 * Player-controlled jet ski driven by a state machine: update() first scans nearby objects and
 * crash tiles into collisionType and collisionObject, then runs the skiing, jumping or diving step
 * for the current state, which reacts to that hit and moves the map position, and finally advances
 * the animation. Key presses act only from STRAIGHT; keyReleased and the end of jump or dive
 * animations bring the state back. setState is where each state gets its animation, playback mode,
 * frame ratio and sound. catchBonus and computeScore build the score in tempScore.
 */
package arcadia.game.jetski;

import arcadia.game.AnimSprite;
import arcadia.game.TileWorld;

import javax.microedition.lcdui.Canvas;

public class Player extends AnimSprite
{
    private Game game;
    private TileWorld tileWorld;
    private FXManager fxManager;
    int state=STRAIGHT;
    static final byte STRAIGHT=0;
    static final byte RIGHT=1;
    static final byte LEFT=2;
    static final byte BOOST=3;
    static final byte JUMP=4;
    static final byte RAMPJUMP=5;
    static final byte DIVE=6;
    static final byte WRECK=7;
    protected int speedY;
    protected int speedX;
    /**
     * Map position of the sprite's centre in fixed point with 8 fractional bits; setMapXY shifts
     * in and getXMap/getYMap shift out.
     */
    protected int xCenterMap,yCenterMap;
    // Position du Player par rapport à la map
    static final int SPEEDX=4;
    static final int SPEEDY=2;
    protected int boostSpeed;
    private static final int BONUS_SPEED_X=6;
    private static final int BONUS_SPEED_Y=4;
    static final int LIVES=3;
    private static final int BONUS_SPEED_TIME=2000;
    // en ms
    protected int lives=LIVES;
    protected int score;
    protected int tempScore;
    protected int bonusPoints;
    protected int multiplier=1;
    protected int bonusSpeedTimer;
    private static final int JUMP_TIME=3000;
    // en ms
    protected int timerDive;
    boolean diveUp=false;
    boolean jumpDown=false;
    boolean bonusSpeed=false;
    static final int WINSIZE=3;
    protected JSObject[][] objectsMap;
    private int collisionType;
    private JSObject collisionObject;
    // Seulement le premier objet sur lequel on a collisionné
    protected final int TILEBOUNDLEFT=8;
    protected final int TILEBOUNDRIGHT=8;
    protected final int TILEBOUNDUP=16;
    protected final int TILEBOUNDDOWN=7;

    public Player(Game game,int numAnim,int x,int y)
    {
        super(numAnim,x,y);
        this.game=game;
        tileWorld=game.getTileWorld();
        objectsMap=game.getObjectsMap();
        fxManager=JetSkiMIDlet.getFXManager();
        speedY=SPEEDX*Game.getSpeedFactor();
        speedX=SPEEDY*Game.getSpeedFactor();
    }

    public void initialize()
    {
        bonusPoints=0;
        tempScore=0;
        score=0;
        lives=LIVES;
        reset();
    }

    public void initLevelData()
    {
        tileWorld=game.getTileWorld();
        objectsMap=game.getObjectsMap();
        bonusPoints=0;
        multiplier=1;
    }

    public void reset()
    {
        speedY=0;
        speedX=0;
        boostSpeed=SPEEDX;
        multiplier=1;
        // A hit left from the last race would wreck the help screen's demo, which never checks
        // collisions.
        collisionType=0;
        // Likewise a jump or dive cut short by a wreck would start the next one in its second half.
        jumpDown=false;
        diveUp=false;
        setState(STRAIGHT);
        // The sprite stays centred at screen point (88,185); progress comes from moving the map
        // position.
        setXY(88-getWidth()/2,185-getHeight()/2);
        setMapXY(640,2537);
    }

    ////////////////////////////////////// UPDATE /\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    void update()
    {
        checkCollision();
        // States 0 to 3 (STRAIGHT, RIGHT, LEFT, BOOST) ski; WRECK gets no movement step, only its
        // animation.
        if(state<=BOOST)
            updateSkiing();
        else if(state==JUMP||state==RAMPJUMP)
            updateJumping();
        else if(state==DIVE)
            updateDiving();
        updateAnimation();
    }

    void updateSkiing()
    {
        if(collisionType>=Game.OBJ_BONUSP1&&collisionType<=Game.OBJ_BONUSMULTI3)
        {
            Bonus collisionBonus=(Bonus)collisionObject;
            // A bonus can overlap the player for several frames; the caught flag makes it pay out
            // once.
            if(!collisionBonus.isCaught())
            {
                catchBonus(collisionBonus,collisionType);
                collisionBonus.caught();
            }
        }
        else if(collisionType==Game.OBJ_RAMP)
        {
            if(((Ramp)collisionObject).isPassThrough())
            {
                // Passing through during a LEFT or RIGHT turn neither jumps nor wrecks; the ramp
                // jump zeroes sideways speed until landing restores it.
                if(state==STRAIGHT||state==BOOST)
                {
                    setSpeedXY(0,SPEEDY);
                    setState(RAMPJUMP);
                    fxManager.play(FXManager.JUMP);
                }
            }
            else
                wreck();
        }
        else if(collisionType!=0)
        {
            // Any other hit, including the 17 from tileCollision, wrecks the player.
            if(collisionType==Game.OBJ_MINE)
                fxManager.play(FXManager.EXPLOSION);
            wreck();
        }
        if(state==STRAIGHT||state==BOOST)
        {
            // Decreasing y moves up the map.
            yCenterMap-=speedY;
            if(bonusSpeed)
            {
                // The bonus timer only runs while going straight or boosting; after 2000 ms of
                // accumulated update time it restores normal speeds, or boost speeds if the boost
                // is still held.
                if(bonusSpeedTimer<BONUS_SPEED_TIME)
                    bonusSpeedTimer+=game.getUpdateTime();
                else
                {
                    boostSpeed=SPEEDX;
                    bonusSpeed=false;
                    if(state==BOOST)
                        setSpeedXY(SPEEDX,boostSpeed);
                    else
                        setSpeedXY(SPEEDX,SPEEDY);
                }
            }

        }
        else
        {
            yCenterMap-=speedY;
            if(state==RIGHT)
            {
                xCenterMap+=speedX;
            }
            else if(state==LEFT)
            {
                xCenterMap-=speedX;
            }
        }
    }

    /**
     * Shared by JUMP and RAMPJUMP. The rise lasts until timerDive passes 3000 ms, then the
     * animation plays backward once and the state returns to STRAIGHT when that animation ends.
     */
    void updateJumping()
    {
        // After a wreck the rest of this step still runs, but wreck has set speed to zero and
        // state to WRECK, so nothing moves and later updates skip this method.
        if(collisionType!=0)
        {
            wreck();
        }
        yCenterMap-=speedY;
        if(!jumpDown)
        {
            timerDive+=game.getUpdateTime();
            if(timerDive>JUMP_TIME)
            {
                setMode(BACKWARD_ONCE);
                jumpDown=true;
                timerDive=0;
            }
        }
        else if(isEnd())
        {
            // Restores the sideways speed that a ramp jump had set to 0.
            setSpeedXY(SPEEDX,SPEEDY);
            setState(STRAIGHT);
            jumpDown=false;
        }
    }

    /**
     * The animation plays forward to its end, then backward to its start, then the state returns
     * to STRAIGHT.
     */
    void updateDiving()
    {
        if(collisionType!=0)
        {
            wreck();
        }
        yCenterMap-=speedY;
        if(!diveUp)
        {
            if(isEnd())
            {
                setMode(BACKWARD_ONCE);
                diveUp=true;
            }
        }
        else if(isEnd())
        {
            setState(STRAIGHT);
            diveUp=false;
        }
    }

    int checkCollision()
    {
        // Shifting by 13 removes the 8 fractional bits and divides by the 32-pixel tile size: map
        // point (640,2537) gives cell (20,79). The window runs from two cells before to one cell
        // after on each axis, a 4 by 4 block clamped to the world.
        int x0=xCenterMap>>13;
        int y0=yCenterMap>>13;
        int ixBegin=Math.max(x0-2,0);
        int iyBegin=Math.max(y0-2,0);
        int ixEnd=Math.min(x0+2,Game.WORLDCOLUMNS);
        int iyEnd=Math.min(y0+2,Game.WORLDROWS);
        collisionObject=null;
        collisionType=0;
        for(int y=iyBegin;y<iyEnd;y++)
        {
            for(int x=ixBegin;x<ixEnd;x++)
            {
                JSObject obj=objectsMap[y][x];
                if(obj!=null)
                {
                    // Later objects are ignored after a hit; collisionObject is overwritten on
                    // each test while no hit exists, so when collisionType is non-zero it is the
                    // object that produced it.
                    if(collisionType==0)
                    {
                        if(state<=BOOST) // Normal
                        {
                            collisionObject=obj;
                            collisionType=obj.checkCollision(this);
                        }
                        else if(state==JUMP) // Jump
                        {
                            // In a jump only types from OBJ_BUOY to OBJ_ROCKMEDIUM can hit, in a
                            // dive only OBJ_STAKE to OBJ_SHARK; ramp jumps and wrecks test no
                            // objects.
                            int objType=obj.getType();
                            if(objType>=Game.OBJ_BUOY&&objType<=Game.OBJ_ROCKMEDIUM)
                            {
                                collisionObject=obj;
                                collisionType=obj.checkCollision(this);
                            }
                        }
                        else if(state==DIVE) // Dive
                        {
                            int objType=obj.getType();
                            if(objType>=Game.OBJ_STAKE&&objType<=Game.OBJ_SHARK)
                            {
                                collisionObject=obj;
                                collisionType=obj.checkCollision(this);
                            }
                        }
                    }
                }
                // Crash tiles are tested in every state except RAMPJUMP, in row-major order, until
                // the first hit.
                if(collisionType==0&&state!=RAMPJUMP)
                    collisionType=tileCollision(y,x);
                // Y en premier
            }
        }
        return collisionType;
    }

    public int tileCollision(int ty,int tx)
    {
        // verifie la collision de cette tuile
        int m_x=getXMap()-width/2;
        int m_y=getYMap()-getHeight()/2;
        int t_x=tx<<5;
        int t_y=ty<<5;
        // Tile indexes below TILESNUMCRASH crash. Example: width 48, player map left 600, tile
        // column 20 spanning 640 to 671: right edge less 8 is 640, not past 640, so no hit; at 601
        // it hits.
        if(tileWorld.getTileIndex(ty,tx)<Game.TILESNUMCRASH)
        {
            if(m_x+width-TILEBOUNDLEFT>t_x&&t_x+32-TILEBOUNDRIGHT>m_x&&
            m_y+getHeight()-TILEBOUNDUP>t_y&&t_y+32-TILEBOUNDDOWN>m_y)
            return 17;
        }

        return 0;
    }

    ////////////////////////////// CommandAction /\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    public void keyPressed(int keyCode,int keyAction)
    {
        // Only STRAIGHT accepts a new action, so a turn or boost must be released before another;
        // each action answers several key codes.
        if(state==STRAIGHT)
        {
            if(keyCode==-3||keyCode==Canvas.KEY_NUM4||keyCode==Canvas.KEY_NUM5||keyCode==Canvas.KEY_STAR)
            {
                setState(LEFT);
            }
            else if(keyCode==-4||keyCode==Canvas.KEY_NUM6||keyCode==Canvas.KEY_NUM7||keyCode==Canvas.KEY_POUND)
            {
                setState(RIGHT);
            }
            else if(keyAction==Canvas.FIRE||keyCode==Canvas.KEY_NUM2||keyCode==Canvas.KEY_NUM9)
            {
                // Boosting drops sideways speed and sets forward speed from boostSpeed, which
                // catchBonus raises during a speed bonus.
                setSpeedXY(0,boostSpeed);
                setState(BOOST);
            }
            else if(keyAction==Canvas.UP||keyCode==Canvas.KEY_NUM1||keyCode==Canvas.KEY_NUM0)
            {
                setState(JUMP);
            }
            else if(keyAction==Canvas.DOWN||keyCode==Canvas.KEY_NUM3||keyCode==Canvas.KEY_NUM8)
            {
                setState(DIVE);
            }
        }
    }

    public void keyReleased(int keyCode,int keyAction)
    {
        if(state==BOOST)
            setSpeedXY(SPEEDX,SPEEDY);
        else if(state==JUMP)
        {
            // Releasing during a jump starts the descent early; updateJumping lands when the
            // backward animation ends.
            setMode(BACKWARD_ONCE);
            jumpDown=true;
        }
        // Jumps, dives, ramp jumps and wrecks end on their own; turns and boost end on release.
        if(!(state==JUMP||state==DIVE||state==WRECK||state==RAMPJUMP))
        {
            setState(STRAIGHT);
        }
    }

    void setState(int newState)
    {
        // LEFT, RIGHT and BOOST fall through every branch and keep the current mode and frame
        // ratio.
        if(newState==JUMP)
        {
            fxManager.play(FXManager.JUMP);
            setMode(FORWARD_ONCE);
            setFpsRatio(2);
            timerDive=0;
        }
        else if(newState==DIVE)
        {
            fxManager.play(FXManager.DIVE);
            setMode(FORWARD_ONCE);
            setFpsRatio(3);
        }
        else if(newState==STRAIGHT)
        {
            setMode(FORWARD_LOOP);
            setFpsRatio(3);
        }
        else if(newState==RAMPJUMP)
        {
            setMode(FORWARD_ONCE);
            setFpsRatio(6);
        }
        else if(newState==WRECK)
        {
            fxManager.stopSound();
            fxManager.play(FXManager.WRECK);
            setMode(FORWARD_ONCE);
            setFpsRatio(4);
        }
        // The animation index equals the state number; the screen position is recomputed after the
        // switch.
        selectAnimation(newState);
        setXY(88-getWidth()/2,185-getHeight()/2);
        state=newState;
    }

    int getState()
    {
        return state;
    }

    void setMapXY(int x,int y)
    {
        xCenterMap=x<<8;
        yCenterMap=y<<8;
    }

    int getXMap()
    {
        return xCenterMap>>8;
    }

    int getYMap()
    {
        return yCenterMap>>8;
    }

    int getScore()
    {
        return score;
    }

    int getTempScore()
    {
        return tempScore;
    }

    int getBonusPoint()
    {
        return bonusPoints;
    }

    int getMultiplier()
    {
        return multiplier;
    }

    int getLives()
    {
        return lives;
    }

    void setSpeedXY(int newX,int newY)
    {
        speedX=newX*Game.getSpeedFactor();
        speedY=newY*Game.getSpeedFactor();
    }

    boolean isCollidable()
    {
        return state<=BOOST;
    }

    boolean isDive()
    {
        return state==DIVE;
    }

    void catchBonus(Bonus bonus,int type)
    {
        if(type==Game.OBJ_BONUSP1)
        {
            bonusPoints+=100;
            tempScore+=100;
            fxManager.play(FXManager.BNSPOINT);
        }
        else if(type==Game.OBJ_BONUSP2)
        {
            bonusPoints+=200;
            tempScore+=200;
            fxManager.play(FXManager.BNSPOINT);
        }
        else if(type==Game.OBJ_BONUSP3)
        {
            bonusPoints+=500;
            tempScore+=500;
            fxManager.play(FXManager.BNSPOINT);
        }
        else if(type==Game.OBJ_BONUSP4)
        {
            bonusPoints+=1000;
            tempScore+=1000;
            fxManager.play(FXManager.BNSPOINT);
        }
        else if(type==Game.OBJ_BONUSTIME)
        {
            game.increaseFuel(6000);
            fxManager.play(FXManager.BNSFUEL);
        }
        else if(type==Game.OBJ_BONUSLIFE)
        {
            lives++;
            fxManager.play(FXManager.BNSLIFE);
        }
        else if(type==Game.OBJ_BONUSSPEED)
        {
            setSpeedXY(BONUS_SPEED_X,BONUS_SPEED_Y);
            // Turns the fixed-point speed back to whole units and adds 2: if getSpeedFactor()
            // returned 256, speedY is 1024 and boostSpeed becomes 6.
            boostSpeed=(speedY>>8)+2;
            bonusSpeed=true;
            bonusSpeedTimer=0;
            fxManager.play(FXManager.BNSSPEED);
        }
        else if(type==Game.OBJ_BONUSMULTI1)
        {
            // Multiplier bonuses replace the multiplier rather than add to it; reset and
            // initLevelData put it back to 1.
            multiplier=2;
            fxManager.play(FXManager.BNSMULTI);
        }
        else if(type==Game.OBJ_BONUSMULTI2)
        {
            multiplier=3;
            fxManager.play(FXManager.BNSMULTI);
        }
        else if(type==Game.OBJ_BONUSMULTI3)
        {
            multiplier=4;
            fxManager.play(FXManager.BNSMULTI);
        }
        bonus.selectAnimation(Bonus.CAUGHT);
    }

    void wreck()
    {
        // A wreck costs a life and stops the race; endGas also costs a life but only straightens
        // the ski, without raceStop.
        lives--;
        setSpeedXY(0,0);
        setState(WRECK);
        game.raceStop();
    }

    void endGas()
    {
        lives--;
        setSpeedXY(0,0);
        setState(STRAIGHT);
    }

    void computeScore(int increment)
    {
        // Multiplies before dividing by 6: increment 60, multiplier 2, tempScore 100 gives
        // 20+100=120, which becomes the new tempScore, so calls accumulate; a product below 6 adds
        // nothing.
        score=increment*multiplier/6+tempScore;
        tempScore=score;
    }
}
