/*
 * Menu screen shown before a race, with two views chosen by state: a choice between a normal race
 * and training, then, for training, a pick among unlocked levels. refreshFrame and keyPressed both
 * switch on the same state, so painting and input always follow the same view. choice, levelIndex
 * and pulse persist between frames and key presses. Firing on either view sets up the game through
 * canvas.getGame() and switches to the play screen.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayIntroScr extends GameScreen
{
    private JSCanvas canvas;
    private ResourceManager resourceManager;
    int state=PLAYINTRO;
    static final byte PLAYINTRO=0;
    static final byte CHOOSELEVEL=1;
    private Image startImage;
    private Image trainingImage;
    /**
     * Byte advanced by 32 each frame, so it wraps through 0, 32, 64, 96, -128, -96, -64, -32 and
     * repeats every eight frames.
     */
    private byte pulse;
    private static final int CHOICE_WIDTH=130;
    private static final int CHOICE_HEIGHT=70;
    private int choice;
    private int levelIndex;
    /**
     * Vertical centres of the race and training images; choice indexes this array.
     */
    static final int[] CHOICESY={69,156};
    public PlayIntroScr(JSCanvas jsCanvas)
    {
        canvas=jsCanvas;
        trainingImage=ResourceManager.IMG_TRAINING;
        startImage=ResourceManager.IMG_START;
    }

    public void refreshFrame(Graphics g)
    {
        switch(state)
        {
            case PLAYINTRO:
            paintPlayIntro(g);
            break;
            case CHOOSELEVEL:
            paintChooseLevel(g);
            break;
        }
    }

    public void paintPlayIntro(Graphics g)
    {
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES,0,0,6,JSCanvas.BGPATTERN2,g);
        g.drawImage(startImage,88,CHOICESY[0],Graphics.VCENTER|Graphics.HCENTER);
        g.drawImage(trainingImage,88,CHOICESY[1],Graphics.VCENTER|Graphics.HCENTER);
        pulse+=32;
        // Red stays 0xff while green and blue both get 127 plus the absolute pulse, 127 to 255:
        // pulse 0 gives 0xff7f7f and pulse -128 gives 0xffffff.
        g.setColor((0xff<<16)+((127+Math.abs(pulse))<<8)+127+Math.abs(pulse));
        // The box spans x 23 to 153, centred on x 88 like the images, and reaches 35 pixels above
        // and below the chosen image's centre.
        g.drawRect(23,CHOICESY[choice]-CHOICE_HEIGHT/2,CHOICE_WIDTH,CHOICE_HEIGHT);
        JSCanvas.drawShadowText(ResourceManager.STR_CMDMENU,1,207,1,1,
        0,0xffff00,Graphics.BASELINE|Graphics.LEFT,g);
    }

    public void paintChooseLevel(Graphics g)
    {
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES,0,0,6,JSCanvas.BGPATTERN5,g);
        g.drawImage(trainingImage,88,69,Graphics.VCENTER|Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
        JSCanvas.drawShadowText(ResourceManager.STR_TRNLEVEL1,88,124,1,1,
        0,0xffa0ff,Graphics.TOP|Graphics.HCENTER,g);
        JSCanvas.drawShadowText(ResourceManager.STR_TRNLEVEL2,88,144,1,1,
        0,0xffa0ff,Graphics.TOP|Graphics.HCENTER,g);
        JSCanvas.drawShadowText(ResourceManager.STR_LEVEL+(levelIndex+1),88,168,2,1,
        0,0xffff00,Graphics.TOP|Graphics.HCENTER,g);

        pulse+=32;
        g.setColor((0xff<<16)+((127+Math.abs(pulse))<<8)+127+Math.abs(pulse));
        // Each arrow is drawn twice, one pixel apart, to thicken it.
        g.drawChar('<',88-60,168,Graphics.TOP|Graphics.HCENTER);
        g.drawChar('<',88-59,168,Graphics.TOP|Graphics.HCENTER);
        g.drawChar('>',88+60,168,Graphics.TOP|Graphics.HCENTER);
        g.drawChar('>',88+59,168,Graphics.TOP|Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        JSCanvas.drawShadowText(ResourceManager.STR_CMDMENU,1,207,1,1,
        0,0xffff00,Graphics.BASELINE|Graphics.LEFT,g);
    }

    public void keyPressed(int keyCode,int keyAction)
    {
        switch(state)
        {
            case PLAYINTRO:
            if(keyAction==Canvas.DOWN)
            {
                // The up branch adds the length before the modulo so 0 wraps to 1 instead of -1.
                choice=(choice+1)%CHOICESY.length;
            }
            else if(keyAction==Canvas.UP)
            {
                choice=(choice-1+CHOICESY.length)%CHOICESY.length;
            }
            else if(keyCode==JSCanvas.KEY_SCRLEFT)
            {
                canvas.selectScreen(JSCanvas.MENU_SCR);
            }
            else if(keyAction==Canvas.FIRE)
            {
                // Entry 1 only opens the level picker; the game is not touched until a level is
                // fired.
                if(choice==0)
                {
                    canvas.getGame().initLevel(1);
                    canvas.getGame().setTraining(false);
                    canvas.selectScreen(JSCanvas.PLAYGAME_SCR);
                }
                else
                    state=CHOOSELEVEL;
            }
            break;
            case CHOOSELEVEL:
            // getUnlockedLevel() must return at least 1, since zero makes the modulos below throw
            // ArithmeticException.
            int unlocked=JetSkiMIDlet.getResourceManager().getUnlockedLevel();
            if(keyAction==Canvas.RIGHT)
            {
                levelIndex=(levelIndex+1)%unlocked;
            }
            else if(keyAction==Canvas.LEFT)
            {
                levelIndex=(levelIndex-1+unlocked)%unlocked;
            }
            else if(keyCode==JSCanvas.KEY_SCRLEFT)
            {
                canvas.selectScreen(JSCanvas.MENU_SCR);
            }
            else if(keyAction==Canvas.FIRE)
            {
                // levelIndex is zero-based, so it is passed plus one, matching the number shown by
                // paintChooseLevel.
                canvas.getGame().initLevel(levelIndex+1);
                canvas.getGame().setTraining(true);
                canvas.selectScreen(JSCanvas.PLAYGAME_SCR);
            }
            break;
        }
    }
}
