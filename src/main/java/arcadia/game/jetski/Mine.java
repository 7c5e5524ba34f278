package arcadia.game.jetski;

/**
 * <p>
 * A floating mine that moves back and forth between two spots on its path
 * and blows up when hit.
 * </p>
 */
public class Mine extends AnimObject implements JSObject {

    //Possible modes
    static final byte NORMAL = 0;
    static final byte BLAST = 1; //Exploding sprite
    static final byte DEBRIS = 2; //Debris left after explosion

    protected int nextSpot;
    protected int stepX; //Horizontal step, scaled by the speed factor
    protected int xVersus;
    protected static final byte STEPX = 1;
    //Spots reachable by mine
    protected static final int PATHSIZEX = 90112; //Length of the path, in subpixels
    /**
     * Spots are offsets from startX, so the mine moves between startX and startX + PATHSIZEX.
     */
    protected static int[] spots = {0, PATHSIZEX};

    /** Constructor */
    public Mine( int numAnim, int type ) {
        
        super(numAnim, type);
        stepX = STEPX * Game.getSpeedFactor();
    }

    /** Copy constructor */
    public Mine(Mine original) {
        super(original);
        stepX = original.stepX;
    }

    /** Initialization and start of animation */
    public void initialize() {
        super.initialize();
        selectAnimation(NORMAL);
        setMode(NORMAL);

        // hashCode serves as a per-mine seed for the start spot and position. abs keeps the modulo
        // non-negative.
        int abs = Math.abs(hashCode());
        nextSpot = abs % spots.length; // choose one previously defined position
        xMap = startX + (abs%PATHSIZEX);
        // xVersus is the sign of the distance to the target spot, +1 or -1. For example, startX 0,
        // xMap 1000 and target 90112 give +1. A mine starting on its spot takes +1, and update
        // then turns it to the next spot.
        xVersus = (startX+spots[nextSpot] < xMap) ? -1 : 1;
        stepX = STEPX * Game.getSpeedFactor() * xVersus;
    }

    public void update() {
        if (collided){
            // A hit moves the mine to its blast, and the end of the blast to the debris.
            if (currentAnim == NORMAL){ //MINE!
                stepX = 0;
                setMode(BLAST);
                selectAnimation(BLAST);
            } else if (currentAnim == BLAST){ //BLAST!
                if (isEnd()) {
                    setMode(DEBRIS);
                    selectAnimation(DEBRIS);
                }
            }
        } else if ( ((xMap - (spots[nextSpot]+startX) ) * xVersus) < 0 ){
            // Moves only while short of the target spot in the direction of travel; the product
            // turns non-negative on reaching it.
            xMap += stepX;
            updatePosition();
        } else {
            // At the spot the target switches and the direction is recomputed, with no movement
            // this frame.
            nextSpot = ((nextSpot+1)%spots.length);
            xVersus = (startX+spots[nextSpot]-xMap) / Math.abs(startX+spots[nextSpot]-xMap);
            stepX = STEPX * Game.getSpeedFactor() * xVersus;
        }
        updateAnimation();
    }
}
