/*
 * Base for game screens: each paint advances every registered sprite one animation step, then lets
 * the subclass draw through refreshFrame; key handlers default to nothing.
 */
package arcadia.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen{

	Vector animSprites=new Vector();
	
	public final void paint(Graphics g){
		updateAnimSprites();
		refreshFrame(g);
	}
	
	protected abstract void refreshFrame(Graphics g);
	
	public void keyPressed(int keyCode, int gameAction){
	}
	
	public void keyReleased(int keyCode, int gameAction){
	}
	
	private final void updateAnimSprites(){
		if (animSprites!=null)
			for (int i=0;i<animSprites.size();i++)
				((AnimSprite)animSprites.elementAt(i)).updateAnimation();
	}
	
	/**
	 * Each element added must be an AnimSprite, since updateAnimSprites casts every one.
	 */
	public final void addAnimSprite(Sprite sprite){
		animSprites.addElement(sprite);
	}
	
	public final void removeAnimSprite(Sprite sprite){
		animSprites.removeElement(sprite);
	}
	
}
