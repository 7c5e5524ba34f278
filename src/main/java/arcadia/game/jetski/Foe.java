package arcadia.game.jetski;

import arcadia.game.Sprite;

/** Implements behavior for opponent vehicles.
 */
public class Foe extends AnimObject implements JSObject {
    // STATIC DATA
    /** The possible path types*/
    static final byte LEFT=0,RIGHT=1,UNDERWATER=2;
    
    /** The overall horizontal path of foe. */
    protected static byte[] steps={2,1, 1,1, 2,1, 1,1, 2,-1, 0,-1, 2,-1, 0,-1};
    /** The horizontal displacement along a path so far. */
    protected int pathX;
    /** Index of the current (animation, direction) pair in steps. */
    protected int currentPath;
    /** The horizontal movement speed. */
    protected int stepX;
    
    protected static final byte STEPX=2;
    protected static final short PATHSIZEX = 16*1536;
    
    public Foe(int numAnim, int type) {
        super(numAnim,type);
        stepX = STEPX * Game.getSpeedFactor();
    }
    
    public Foe(Foe original) {
        super(original);
        stepX = original.stepX;
    }
    
    // HIGH-LEVEL METHODS
    public void initialize() {
        super.initialize();
        stepX = STEPX * Game.getSpeedFactor();
        pathX = 0;
        // Picks an even index into steps from the object's hash, so foes start at different points
        // of the loop. The 8 pairs give indices 0 to 14.
        currentPath = (Math.abs(hashCode()))%(steps.length/2)*2;
        selectAnimation(steps[currentPath]);
        // Places the foe where it would be had it started at pair 0 from startX. Each pair moves
        // PATHSIZEX, four right then four left. For currentPath 10: 6*24576/2 = 3*PATHSIZEX.
        int xTravelled = PATHSIZEX*((steps.length/2) -
                Math.abs((steps.length/2)-currentPath));
        xMap = startX+xTravelled/2;
    }
    
    public void update() {
        // Once collided, stepX stays 0 until initialize resets it.
        if(collided)
            stepX = 0;
        else if(pathX<PATHSIZEX && (currentAnim==UNDERWATER || !isEnd())) {
            pathX += stepX;
            xMap +=  stepX*steps[currentPath+1];
            updatePosition();
        }
        else {
            // The frame that switches pairs does not move the foe.
            currentPath = (currentPath+2)%steps.length;
            byte state=steps[currentPath];

            if(state!=UNDERWATER)
                setMode(FORWARD_ONCE);
            else
                setMode(FORWARD_LOOP);
            selectAnimation(state);
            pathX = 0;
        }
        updateAnimation();
    }
    
    public int checkCollision(Sprite sprite) {
        // Underwater foes never collide.
        if (steps[currentPath]==UNDERWATER)
            return 0;
        return super.checkCollision(sprite);
    }
    
}
