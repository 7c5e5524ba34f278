/*
 * Ramp obstacle whose collision test returns its type on overlap and records whether the sprite
 * lies between its inset side edges, which Player uses to choose a ramp jump over a wreck.
 */
package arcadia.game.jetski;

import arcadia.game.Sprite;

public class Ramp extends AnimObject implements JSObject
{
    static final byte NORMAL=0;
    protected boolean passThrough=false;

    public Ramp(int numAnim,int type)
    {
        super(numAnim,type);
    }

    public Ramp(Ramp o)
    {
        super(o);
        passThrough=o.passThrough;
    }

    public void initialize()
    {
        super.initialize();
        passThrough=false;
    }

    public int checkCollision(Sprite spr)
    {
        // at_x is true when the sprite straddles either inset side edge; passThrough needs
        // vertical overlap without straddling, so a ski partly over an edge wrecks.
        boolean at_x=spr.getX()<x+bBoxLeft&&spr.getX()+spr.getWidth()>x+bBoxLeft||
        spr.getX()<x+width-bBoxRight&&spr.getX()+spr.getWidth()>x+width-bBoxRight;
        boolean x_collided=spr.getX()+spr.getWidth()>x+bBoxLeft&&x+width-bBoxRight>spr.getX();
        boolean y_collided=spr.getY()+spr.getHeight()-bBoxUp>y&&y+height-bBoxDown>spr.getY();
        collided=x_collided&&y_collided;
        passThrough=!at_x&&y_collided;
        if(collided)
            return type;
        return 0;
    }

    public boolean isPassThrough()
    {
        return passThrough;
    }


}
