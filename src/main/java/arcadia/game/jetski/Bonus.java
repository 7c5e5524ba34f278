/*
 * Collectable bonus: initialize shows its NORMAL animation and clears the caught flag, which
 * caught sets until the next initialize.
 */
package arcadia.game.jetski;

public class Bonus extends AnimObject implements JSObject{
	protected int xMap, yMap;
	// margine range rottura bonus
	protected final int BOUNDMARGIN=5;
	protected int type;
	static final byte NORMAL=0, CAUGHT=1;
	protected boolean caught=false;
	
	public Bonus(int numAnim, int type){
		super(numAnim,type);
	}
	
	public Bonus(Bonus bonus){
		super(bonus);
	}
	
	public void initialize(){
		// Unlike AnimObject.initialize, this neither clears collided nor randomizes the start
		// frame.
		selectAnimation(NORMAL);
		caught=false;
	}
	
	public void update(){
		updateAnimation();
	}
	
	public boolean isCaught(){
		return caught;
	}
	
	public void caught(){
		caught=true;
	}
	
	
	
}
