package arcadia.game.jetski;

/**
 * Obstacle class. An animated object the player can collide with.
 */
public class Obstacle extends AnimObject implements JSObject {

    /**
     * The only mode. Nothing is added beyond the constructors, so the JSObject methods come from
     * AnimObject.
     */
    static final byte NORMAL = 0;

    /** Constructor */
    public Obstacle( int numAnim, int type ) {
        
        super(numAnim, type);

    }

    /** Copy constructor */
    public Obstacle(Obstacle original) {
        super(original);
    }
}
