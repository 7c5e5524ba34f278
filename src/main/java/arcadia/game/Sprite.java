package arcadia.game;

/**
 * Base of the engine's sprites: the screen position of the top-left corner and the size of one
 * frame. Subclasses set the fields directly.
 */
public class Sprite{
   
   protected int x,y;
   protected int width,height;
   
   public void setXY(int x, int y){
      this.x=x;
      this.y=y;
   }
   
   public int getX(){
      return x;
   }
   
   public int getY(){
      return y;
   }
   
   public int getWidth(){
      return width;
   }
   
   public int getHeight(){
      return height;
   }
}
