package arcadia.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite whose image is a horizontal strip of equal-width frames; only the frame at index is
 * drawn, by clipping the strip to one frame.
 */
public class AnimSprite extends Sprite{
   
   private int[] numImages;
   private Image[] animationSet;
   // contiene l' immagine dell' animazione corrente
   private Image spriteImage;
   private int fpsRatio=1;
   private int frames;
   protected int currentAnim;
   // segnala il frame di animazione corrente
   private int index;
   // modalità animazione
   private byte mode=FORWARD_LOOP;
   // costanti modalità animazione
   public static final byte
                             FORWARD_LOOP=0,
                             FORWARD_ONCE=1,
                             BACKWARD_LOOP=2,
                             BACKWARD_ONCE=3;    
                             
   public AnimSprite(int numAnim,int x, int y){
      this.x=x;
      this.y=y;
      numImages=new int[numAnim];
      animationSet=new Image[numAnim];
   }
   
   /**
    * Copy shares the numImages and animationSet arrays with the source, so setAnimation on either
    * changes both; index and frames start at 0.
    */
   public AnimSprite(AnimSprite animSprite){
   	x=animSprite.x;
   	y=animSprite.y;
   	spriteImage=animSprite.spriteImage;
   	width=animSprite.width;
   	height=animSprite.height;
   	numImages=animSprite.numImages;
   	animationSet=animSprite.animationSet;
   	currentAnim=animSprite.currentAnim;
   	fpsRatio=animSprite.fpsRatio;
   	mode=animSprite.mode;
   }
   
   public final void setFpsRatio(int fpsRatio){
      /*
       questo metodo setta la frequenza di aggiornamento del frame di animazione.
       E' necessario in quanto è possibile che il ciclo di gioco possa andare a frequenza troppo alta,
       oppure che sia necessario rallentare l' animazioni rispetto al ciclo di gioco.
       Se fpsRatio=1 l' animazione sarà aggiornata a ogni ciclo, se =2 un ciclo si e uno no, se =3 un ciclo su 3 ecc..
       */
      frames=0;
      this.fpsRatio=fpsRatio;
   }
   
   /**
    * step is 1 only on the tick where frames % fpsRatio equals fpsRatio-1, else 0; with fpsRatio
    * 3, ticks 0,1,2 give 0,0,1.
    */
   public final void updateAnimation(){
      /*
       questo metodo aggiorna il frame di animazione.
       Questo metodo deve essere chiamato a ogni ciclo di gioco
       */
      int step=((frames++ % fpsRatio)+1)/fpsRatio;
      if (mode==FORWARD_LOOP)
         index=(index+step) % numImages[currentAnim];  
      else if (mode==FORWARD_ONCE){
         // ONCE modes stop on the last (or first) frame and stay there instead of wrapping.
         if (index < numImages[currentAnim]-1)
            index+=step;
      }
      else if (mode==BACKWARD_LOOP){
         int n=numImages[currentAnim];
         // Adding n before % keeps index non-negative, because Java's % keeps the dividend's sign:
         // index 0, step 1, n 4 gives 3.
         index=(index-step+n) % n; 
      }
      else if (mode==BACKWARD_ONCE){
         if (index > 0)
            index-=step;
      }
   }
   
   /**
    * A value matching none of the mode constants makes updateAnimation leave index unchanged.
    */
   public final void setMode(int mode){
      this.mode=(byte)mode;
   }
   
   public final int getMode(){
      return mode;
   }
   
   public final boolean isEnd(){
      // Also needs fpsRatio*numImages ticks since the last reset, so the last frame has been shown
      // a full period; 5 frames at ratio 2 need 10 ticks.
      if (mode==FORWARD_ONCE)
         return (index>=numImages[currentAnim]-1 && frames>=fpsRatio*numImages[currentAnim]);
      if (mode==BACKWARD_ONCE)
         return (index<=0 && frames>=fpsRatio*numImages[currentAnim]);
      else return false;   
   }
   
   /**
    * A 120 px strip with 4 frames gives 30 px frames.
    */
   public final void setAnimation(Image image, int frameCount, int animIndex){
      /*
       questo metodo carica gli strip animati nei rispettivi array.
       */
      numImages[animIndex]=frameCount;
      animationSet[animIndex]=image;
      width=image.getWidth()/frameCount;
      height=image.getHeight();
   }
   
   public final void selectAnimation(int animIndex){
      /*
       seleziona e setta l' animazione da usare
       */
      if (animationSet!=null){
         currentAnim=animIndex;
         spriteImage=animationSet[animIndex];
         //settiamo altezza e larghezza
         width=spriteImage.getWidth()/numImages[animIndex];
         height=spriteImage.getHeight();
         // Backward modes start on the last frame, so setMode must come before selectAnimation for
         // the start frame to match.
         if (mode==FORWARD_LOOP || mode==FORWARD_ONCE)
            index=0;
         else index=numImages[animIndex]-1;
         frames=0;
      }
   }
   
   public void drawSprite(Graphics g){
      /*
       Questo metodo disegna il frame corrente sul canvas
       */
      int cx=g.getClipX();
      int cy=g.getClipY();
      int cw=g.getClipWidth();
      int ch=g.getClipHeight();
      g.clipRect(x,y,width,height);
      // Shifts the strip left by index frame widths so the current frame lands at x.
      g.drawImage(spriteImage,x-(index)*width,y,Graphics.TOP|Graphics.LEFT);
      g.setClip(cx,cy,cw,ch);
   }
   
   public void randomize(){
   	/*
   	 * randomizza la partenza del frame
   	 */
   	frames=Math.abs(this.hashCode())%fpsRatio;
   }
}
