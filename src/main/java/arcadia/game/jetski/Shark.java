package arcadia.game.jetski;

/**
 * Moves in a zigzag of waves. Each group of three in steps holds the animation direction and the x
 * and y signs; the first six groups head right, the last six head back left.
 */
public class Shark extends AnimObject implements JSObject
{

    // Directions
    static final byte UPRIGHT = 0;
    static final byte UPLEFT = 1;
    static final byte DOWNLEFT = 2;
    static final byte DOWNRIGHT = 3;
    // Paths
    protected static byte[] steps = {
        UPRIGHT, 1, -1, DOWNRIGHT, 1, 1,
        UPRIGHT, 1, -1, DOWNRIGHT, 1, 1,
        UPRIGHT, 1, -1, DOWNRIGHT, 1, 1,
        UPLEFT, -1, -1, DOWNLEFT, -1, 1,
        UPLEFT, -1, -1, DOWNLEFT, -1, 1,
        UPLEFT, -1, -1, DOWNLEFT, -1, 1
    };
    protected int pathX; // Distance covered on the current wave
    protected int currentPath; // Current wave of the motion
    protected int stepX;
    protected int stepY;
    /**
     * Distance along x each wave covers before switching to the next group.
     */
    protected final static int PATHSIZEX = 15360;
    protected final static int STEPX = 3;
    protected final static int STEPY = 1;

    /* Create a new Shark */
    public Shark(int numAnim, int type)
    {
        super(numAnim, type);
        // Speeds scale with the game speed factor, e.g. factor 2 gives 6 units in x and 2 in y per
        // update.
        stepX = STEPX * Game.getSpeedFactor();
        stepY = STEPY * Game.getSpeedFactor();
    }

    /* Clone an existing Shark */
    public Shark(Shark shark)
    {
        super(shark);
        stepX = shark.stepX;
        stepY = shark.stepY;
    }

    /* Initialize the animation */
    public void initialize()
    {
        super.initialize();
        // Initialize movement
        stepX = STEPX * Game.getSpeedFactor();
        stepY = STEPY * Game.getSpeedFactor();
        // currentPath is a group start, a multiple of 3 below 36, taken from the hash code so
        // sharks differ.
        pathX = 0;
        // Choose a different path for every shark
        currentPath = Math.abs(hashCode()) % (steps.length / 3) * 3;
        // Choose the first animation
        selectAnimation(steps[currentPath]);
        // Calculate the exact position on path
        xMap = (startX + (PATHSIZEX * (steps.length / 2 - Math.abs(steps.length / 2 - currentPath)) / 3));
        // The x offset places the shark as if it had already run currentPath / 3 waves:
        // currentPath 9 gives 15360 * 9 / 3 = 46080, 18 gives the farthest point 92160, and later
        // groups come back toward startX.
        // A downward wave (odd group start) begins at the top of the band, one wave's rise above
        // startY: PATHSIZEX * STEPY / STEPX.
        yMap = (startY - (PATHSIZEX * STEPY / STEPX * (currentPath % 2)));
    }

    /* Update a step */
    public void update()
    {
        // Collision checking
        if (collided) {
            // A collided shark stops for good; only initialize restores its steps.
            stepY = 0;
            stepX = 0;
        } else if (pathX < PATHSIZEX) {
            pathX += stepX;
            // Increment position
            xMap += (stepX * steps[currentPath + 1]);
            yMap += (stepY * steps[currentPath + 2]);
            updatePosition();
        } else { // Change wave
            // Switching waves takes a whole update with no movement; after group 11 it wraps to
            // group 0.
            currentPath = (currentPath + 3) % steps.length;
            selectAnimation(steps[currentPath]);
            pathX = 0;
        }
        // Update animation
        updateAnimation();
    }
}
