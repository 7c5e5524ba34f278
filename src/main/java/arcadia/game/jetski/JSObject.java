package arcadia.game.jetski;

import arcadia.game.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Definition of the missing methods for the game's sprites
 * </p>
 */
public interface JSObject {

    /**
     * setXY and setMapXY take separate coordinates. The map ones are the absolute path position
     * that getXMap and getYMap return.
     */
    public void setXY(int x, int y);

    public void setMapXY(int x, int y);

    /**
     * @return the absolute xposition in the path
     */
    public int getXMap();

    /**
     * @return the absolute yposition in the path
     */
    public int getYMap();

    /** Get the type of the object */
    public int getType();

    public void initialize();

    public void update();

    int checkCollision(Sprite p);

    public void drawSprite(Graphics g);
}
