package arcadia.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class NokiaGameCanvas extends FullCanvas implements Runnable{
   /*
    Questa classe è simile alla GameCanvas ma si basa sulla FullCanvas Nokia
    */
    
    public static final byte STANDARDFPS=25;
    protected int fps=STANDARDFPS;
    protected int frameTime;
    protected volatile Thread animator;
    protected int frame;
    protected int width, height;
    
    public NokiaGameCanvas(){
        super();
        width=getWidth();
        height=getHeight();
    }
    
    public synchronized final void start(){
        /*
        Inizia il ciclo di gioco
         */
        frame=0;
        // Integer milliseconds per frame: 25 fps gives 40.
        frameTime=1000/fps;
        animator=new Thread(this);
        animator.start();
    }
    
    public synchronized final void stop(){
        /*
        Mette in pausa il ciclo di gioco.
        Impostazione Thread=null e' sufficiente ad interrompere il ciclo
        */
        animator=null;
    }
    
    public final void run(){
        /*
        Incrementa il contatore frame e richiama il metodo paint. Agisce come
        vero e proprio motore di gioco
        */
        try{
            // The loop ends once stop() or a later start() replaces animator; volatile makes that
            // change visible to this thread.
            while (Thread.currentThread()==animator){
                long now=System.currentTimeMillis();
                repaint(0,0,width,height);
                serviceRepaints();
                long realFrameTime=System.currentTimeMillis()-now;
                // Sleeps only the rest of the frame budget: 40 ms budget, 15 ms frame, 25 ms wait.
                // Slow frames are not waited.
                if (realFrameTime < frameTime)
                    synchronized (this){
                        wait(frameTime-realFrameTime);
                    }
                frame++;
            }
        }
        catch (InterruptedException e){}
    }
    
    public void paint(Graphics g){
    	
    }
    
    public final int getFps(){
        return fps;
    }
    
    public synchronized void setFps(int fps){
        // Non-positive values are ignored, so frameTime never divides by zero.
        if (fps>0){
            this.fps=fps;
            frameTime=1000/fps;
        }
    }
    
    public int getFrameTime(){
        return frameTime;
    }
}
