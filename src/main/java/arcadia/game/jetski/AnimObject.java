/*
 * Animated game object with a world position kept in 8-bit fixed point, a collision box whose
 * sides can be pulled in, and a slot in a shared grid of objects. initGridPosition must run before
 * updatePosition, which moves the object between grid cells as its map position changes.
 */
package arcadia.game.jetski;

import arcadia.game.AnimSprite;
import arcadia.game.Sprite;

public class AnimObject extends AnimSprite implements JSObject{
	
	protected int startX, startY;
	protected int xMap, yMap;
	protected int bBoxLeft=7, bBoxRight=7, bBoxUp=7, bBoxDown=7;
	protected boolean collided=false;
	protected int type;
	protected JSObject[][] objectsMap;
	protected int mapRow, mapColumn;
	
	public AnimObject(int numAnim, int type){
		super(numAnim,0,0);
		this.type=type;
	}
	
	public AnimObject(AnimObject animObject){
		super(animObject);
		xMap=animObject.xMap;
		yMap=animObject.yMap;
		bBoxLeft=animObject.bBoxLeft;
		bBoxRight=animObject.bBoxRight;
		bBoxUp=animObject.bBoxUp;
		bBoxDown=animObject.bBoxDown;
		type=animObject.type;
		collided=animObject.collided;
	}
	
	public void initialize(){
		collided=false;
		selectAnimation(0);
		randomize();
	}
	
	public void initGridPosition(JSObject[][] objectsMap, int mapRow, int mapColumn){
		this.objectsMap=objectsMap;
		this.mapRow=mapRow;
		this.mapColumn=mapColumn;
	}
	
	public void setMapXY(int xMap, int yMap){
		// Stored in fixed point: map x 10 becomes 2560, and getXMap shifts it back to 10; the
		// start point uses the same scale.
		this.xMap=xMap<<8;
		this.yMap=yMap<<8;
		startX=this.xMap;
		startY=this.yMap;
	}
	
	public int getXMap(){
		return xMap>>8;
	}
	
	public int getYMap(){
		return yMap>>8;
	}
	
	public int getType(){
		return type;
	}
	
	public void setBoundingBox(int left, int right, int up, int down){
		bBoxLeft=left;
		bBoxRight=right;
		bBoxUp=up;
		bBoxDown=down;
	}
	
	public void update(){
		updateAnimation();
	}
	
	public int checkCollision(Sprite sprite){
		// Overlap test with each side pulled in by its margin; a hit returns this object's type, a
		// miss returns 0.
		collided=((sprite.getX()+sprite.getWidth()-bBoxLeft > x) && (x+width-bBoxRight > sprite.getX()) && (sprite.getY()+sprite.getHeight()-bBoxUp > y) && (y+height-bBoxDown > sprite.getY()));
		if (collided){
			return type;
		}
		return 0;
	}
	
	public void updatePosition(){
		// Grid cells span 32 map units, so map x 100 gives column 3.
		int newX=getXMap()>>5;
		int newY=getYMap()>>5;
		if (newX!=mapColumn || newY!=mapRow){
			objectsMap[mapRow][mapColumn]=null;
			objectsMap[newY][newX]=this;
			mapRow=newY;
			mapColumn=newX;
		}
	}

}
