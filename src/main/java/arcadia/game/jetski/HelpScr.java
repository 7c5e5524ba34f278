/*
 * Shows a three-page help screen that the canvas drives by calling refreshFrame each frame and
 * forwarding key events to it. The page index picks the painter: scrolling help text, a list of
 * animated bonus sprites with captions, or a controls diagram with a live player sprite. Up and
 * down key flags are set in keyPressed, cleared in keyReleased and read by the first two painters,
 * which scroll one step per frame while a flag is held. The player gets updates and key events
 * only while the controls page is showing.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Help screen with general information about game mechanics, bonuses and controls. */
public class HelpScr extends GameScreen {
    private JSCanvas canvas;
    private Player player;
    private ResourceManager resourceManager;
    
    /**
     * Held-key flags; the painters read them after drawing, so each frame with a key held moves
     * the content by one scrollStep, and the change shows on the next frame.
     */
    boolean keyUp,keyDown;
    private Image iconHelp,controls,helpLabels;
    private static String[] helpText = ResourceManager.STR_HELPTEXT,
        helpBonus = ResourceManager.STR_HELPBONUS;
    
    // help pages
    private final int pageFirst=0,pageSecond=1,pageThird=2;
    private final int pageCount=3;
    private int page=pageFirst;
    
    // positioning
    private Bonus[] bonuses;
    /**
     * Label, text window and scroll geometry in pixels; the text window runs from textTop to
     * textTop+textHeight, that is from 50 to 183.
     */
    private final int iconX=18, iconY=10, labelX=78, labelY=10,
        textTop=50,textHeight=133,bonusSpacing=40, scrollStep=13, lineHeight=14;
    /**
     * bonusScroll starts at scrollStep, which is also its upper bound, so the first bonus sits 13
     * pixels below textTop; textScroll runs from 0 down into negative values.
     */
    private int bonusScroll=scrollStep, textScroll=0;
    
    /** Creates a new instance of HelpScr */
    public HelpScr(JSCanvas canvas) {
        this.canvas = canvas;
        iconHelp = ResourceManager.IMG_ICNHELP;
        controls = ResourceManager.IMG_CONTROLS;
        helpLabels = ResourceManager.IMG_HELPLABELS;
        
        player = canvas.getGame().getPlayer();
        // The shared game player is reset and placed centred on x=88 at the top of the text
        // window, so the controls page starts it from a known state.
        player.reset();
        player.setXY(88-player.getWidth()/2, textTop);
        
        initBonuses();
    }

    private void initBonuses() {
        JetSkiMIDlet.getResourceManager();
        
        Bonus bonus1 = new Bonus(2, Game.OBJ_BONUSP1);
        bonus1.setAnimation(ResourceManager.IMG_BNSP1, 2, Bonus.NORMAL);
        bonus1.selectAnimation(Bonus.NORMAL);
        bonus1.setFpsRatio(10);
        bonus1.randomize();
        
        Bonus bonus2 = new Bonus(2, Game.OBJ_BONUSP2);
        bonus2.setAnimation(ResourceManager.IMG_BNSP2, 2, Bonus.NORMAL);
        bonus2.selectAnimation(Bonus.NORMAL);
        bonus2.setFpsRatio(10);
        
        Bonus bonus3 = new Bonus(2, Game.OBJ_BONUSP3);
        bonus3.setAnimation(ResourceManager.IMG_BNSP3, 2, Bonus.NORMAL);
        bonus3.selectAnimation(Bonus.NORMAL);
        bonus3.setFpsRatio(10);
        
        Bonus bonus4 = new Bonus(2, Game.OBJ_BONUSP4);
        bonus4.setAnimation(ResourceManager.IMG_BNSP4, 2, Bonus.NORMAL);
        bonus4.selectAnimation(Bonus.NORMAL);
        bonus4.setFpsRatio(10);
        
        Bonus bonus5 = new Bonus(2, Game.OBJ_BONUSTIME);
        bonus5.setAnimation(ResourceManager.IMG_BNSFUEL, 2, Bonus.NORMAL);
        bonus5.selectAnimation(Bonus.NORMAL);
        bonus5.setFpsRatio(10);
        
        Bonus bonus6 = new Bonus(2, Game.OBJ_BONUSLIFE);
        bonus6.setAnimation(ResourceManager.IMG_BNSLIFE, 2, Bonus.NORMAL);
        bonus6.selectAnimation(Bonus.NORMAL);
        bonus6.setFpsRatio(10);
        
        Bonus bonus7 = new Bonus(2, Game.OBJ_BONUSSPEED);
        bonus7.setAnimation(ResourceManager.IMG_BNSSPEED, 3, Bonus.NORMAL);
        bonus7.selectAnimation(Bonus.NORMAL);
        bonus7.setFpsRatio(2);
        
        Bonus bonus8 = new Bonus(2, Game.OBJ_BONUSMULTI1);
        bonus8.setAnimation(ResourceManager.IMG_BNSMULTI, 2, Bonus.NORMAL);
        bonus8.selectAnimation(Bonus.NORMAL);
        bonus8.setFpsRatio(10);
        
        // The array order must match helpBonus, because paintHelp2 captions bonuses[b] with
        // helpBonus[b].
        bonuses = new Bonus[] {
            bonus1,bonus2,bonus3,bonus4,
            bonus5,bonus6,bonus7,bonus8
        };

        for (int b = 0; b<bonuses.length;b++)
            bonuses[b].randomize();
        // Sprites hold absolute positions, so they are placed once here from the initial
        // bonusScroll and again after each scroll step.
        positionBonuses();
    }

    // RENDERING METHODS
    public void refreshFrame(Graphics g) { 
        // background
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES, 0, 0, 6, JSCanvas.BGPATTERN3, g);
        if (page == pageFirst)
            paintHelp1(g);
        else if (page == pageSecond)
            paintHelp2(g);
        else if (page == pageThird) {
            // The player advances its animation and movement only on the controls page, and before
            // it is drawn, so it stays frozen while the other pages show.
            player.updateAnimation();
            player.updateDiving();
            player.updateJumping();
            player.updateSkiing();
            paintHelp3(g);
        }         
        
        // softkeys
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The right softkey label goes with the page turn in keyPressed, and the left one goes
        // with the return to the menu.
        JSCanvas.drawShadowText(ResourceManager.STR_CMDNEXT,175,207,
            1, 1, 0x000000, 0xFFBC33, Graphics.BASELINE|Graphics.RIGHT, g);
        JSCanvas.drawShadowText(ResourceManager.STR_CMDMENU,1,207,
            1, 1, 0x000000, 0xFFFF00, Graphics.BASELINE|Graphics.LEFT, g);
    }

    public void paintHelp1(Graphics g) {
        // icon and header
        g.drawImage(iconHelp, iconX, iconY, Graphics.TOP|Graphics.LEFT);        
        // The label image is a vertical stack of LABELSNUM strips; the clip shows one strip and
        // the image is shifted up by page strips, so on page 1 it is drawn at labelY minus one
        // strip height.
        g.setClip(labelX, labelY, helpLabels.getWidth(), helpLabels.getHeight()/JSCanvas.LABELSNUM);   
        g.drawImage(helpLabels, labelX, labelY-page*helpLabels.getHeight()/JSCanvas.LABELSNUM, Graphics.TOP|Graphics.LEFT);
        
        // arrows
        g.setClip(88, 35,
            ResourceManager.IMG_ARROWS.getWidth()/2,
            ResourceManager.IMG_ARROWS.getHeight());
        // The arrow image holds two halves and the clip is half its width starting at x=88, so
        // drawing at 88 minus half the width shows the right half above the text, and drawing at
        // 88 below the text shows the left half.
        g.drawImage(ResourceManager.IMG_ARROWS,
            88-ResourceManager.IMG_ARROWS.getWidth()/2,
            35, Graphics.TOP|Graphics.LEFT);
        
        g.setClip(88, 195,
            ResourceManager.IMG_ARROWS.getWidth()/2,
            ResourceManager.IMG_ARROWS.getHeight());
        g.drawImage(ResourceManager.IMG_ARROWS,
            88,
            195, Graphics.TOP|Graphics.LEFT);
        
        // text
        g.setClip(0, textTop, JSCanvas.WIDTH, textHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // Line l is drawn at textTop+textScroll+14*l, and the clip hides lines outside the window.
        for (int l=0;l<helpText.length;l++)
            JSCanvas.drawShadowText(helpText[l], 10, textTop+textScroll+lineHeight*l, 2, 1, 
                0x000000, 0xFFFFFF,	Graphics.TOP|Graphics.LEFT, g);
        
        // Restores the full clip before any later drawing, including the softkeys in refreshFrame.
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
                
        if (keyUp) {
            // textScroll only takes multiples of -13, so stepping up stops exactly at 0.
            if (textScroll<0)
                textScroll+=scrollStep;
        }
        else if (keyDown) {
            // Scrolling down stops once the text bottom reaches the window bottom; for 20 lines
            // the bound is -(280-133)=-147, and since -143 is still above it, one more step ends
            // at -156.
            if (textScroll>-(lineHeight*helpText.length-textHeight))
                textScroll-=scrollStep;
        }
    }
    
    public void paintHelp2(Graphics g) {
        // icon and header
        g.drawImage(iconHelp, iconX, iconY, Graphics.TOP|Graphics.LEFT);        
        g.setClip(labelX, labelY, helpLabels.getWidth(), helpLabels.getHeight()/JSCanvas.LABELSNUM);   
        g.drawImage(helpLabels, labelX, labelY-page*helpLabels.getHeight()/JSCanvas.LABELSNUM, Graphics.TOP|Graphics.LEFT);
        
        // arrows
        g.setClip(88, 35,
            ResourceManager.IMG_ARROWS.getWidth()/2,
            ResourceManager.IMG_ARROWS.getHeight());
        g.drawImage(ResourceManager.IMG_ARROWS,
            88-ResourceManager.IMG_ARROWS.getWidth()/2,
            35, Graphics.TOP|Graphics.LEFT);
        g.setClip(88, 195,
            ResourceManager.IMG_ARROWS.getWidth()/2,
            ResourceManager.IMG_ARROWS.getHeight());
        g.drawImage(ResourceManager.IMG_ARROWS,
            88,
            195, Graphics.TOP|Graphics.LEFT);                
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        
        // text
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setClip(0, textTop, JSCanvas.WIDTH, textHeight);
                
        // helpBonus needs at least as many entries as bonuses.
        for (int b=0;b<bonuses.length;b++) {
            bonuses[b].updateAnimation();
            bonuses[b].drawSprite(g);
            // The caption is drawn at x=70, 4 pixels above the row centre that positionBonuses
            // uses for the sprite.
            JSCanvas.drawShadowText(helpBonus[b], 70, textTop+bonusScroll+bonusSpacing*b-4, 2, 1, 
                0x000000, 0xFFFFFF, Graphics.TOP|Graphics.LEFT, g);
        }
        
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
                
        if (keyUp) {
            // Each step re-places the sprites, because their positions are not derived from
            // bonusScroll at draw time.
            if (bonusScroll<scrollStep) {
                bonusScroll+=scrollStep;
                positionBonuses();
            }
        }
        else if (keyDown) {
            // With eight bonuses the bound is -(320-133-13)=-174; counting down from 13 in steps
            // of 13, -169 is still above it, so scrolling ends at -182.
            if (bonusScroll>-(bonusSpacing*bonuses.length-textHeight-scrollStep)) {
                bonusScroll-=scrollStep;
                positionBonuses();
            }
        }
    }
    
     public void paintHelp3(Graphics g) {
        // icon and header
        g.drawImage(iconHelp, iconX, iconY, Graphics.TOP|Graphics.LEFT);        
        g.setClip(labelX, labelY, helpLabels.getWidth(), helpLabels.getHeight()/JSCanvas.LABELSNUM);   
        g.drawImage(helpLabels, labelX, labelY-page*helpLabels.getHeight()/JSCanvas.LABELSNUM, Graphics.TOP|Graphics.LEFT);

        // definitions
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        // The controls image is centred at (88,104), and the captions below are placed around that
        // centre.
        g.drawImage(controls,88,104,Graphics.VCENTER|Graphics.HCENTER);
        
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        JSCanvas.drawShadowText(ResourceManager.STR_CONTROL1,
                88, 94,
                2, 1, 0x000000, 0xFFBC33, Graphics.TOP|Graphics.HCENTER, g);
        // Key number labels are drawn as literal strings beside or under each localized action
        // name.
        JSCanvas.drawShadowText("2,9",
                88, 108,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
            
        JSCanvas.drawShadowText(ResourceManager.STR_CONTROL2,
                70, 49,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        JSCanvas.drawShadowText("1,0",
                106, 49,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        
        JSCanvas.drawShadowText(ResourceManager.STR_CONTROL3,
                71, 149,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        JSCanvas.drawShadowText("3,8",
                105, 149,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        
        JSCanvas.drawShadowText(ResourceManager.STR_CONTROL4,
                28, 93,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        JSCanvas.drawShadowText("4,5,*",
                28, 108,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        
        JSCanvas.drawShadowText(ResourceManager.STR_CONTROL5,
                148, 93,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        JSCanvas.drawShadowText("6,7,#",
                148, 108,
                2, 1, 0x000000, 0xFFFFFF, Graphics.TOP|Graphics.HCENTER, g);
        
        // The player is drawn last so it sits on top of the diagram.
        player.drawSprite(g);
     }

    /**
     * The left softkey leaves for the menu, and the UP and DOWN flags are set only when no page
     * turn happened.
     */
    public void keyPressed(int keyCode, int gameAction) {      
        // FIRE turns the page like the right softkey, except on the controls page, where it goes to
        // the player.
        if(keyCode == JSCanvas.KEY_SCRLEFT)
            canvas.selectScreen(JSCanvas.MENU_SCR);
        else if ((keyCode == JSCanvas.KEY_SCRRIGHT) || ((page!=pageThird) && (gameAction == Canvas.FIRE))) {
            // The page turn wraps from the third page back to the first.
            page = (page+1)%pageCount;            
        }
        else if (gameAction == Canvas.UP)
            keyUp = true;
        else if (gameAction == Canvas.DOWN)
            keyDown = true;        
        
        // The page is tested after any page turn, so the key that moves to the controls page is
        // also forwarded to the player.
        if (page == pageThird)
            player.keyPressed(keyCode, gameAction);                
    }

    /**
     * The flags are cleared on any page, so a key released after a page turn does not leave
     * scrolling running.
     */
    public void keyReleased(int keyCode, int gameAction) {
        if (gameAction == Canvas.UP)
            keyUp= false;
        else if (gameAction == Canvas.DOWN)
            keyDown = false;        
        
        if (page == pageThird)
            player.keyReleased(keyCode, gameAction);                
    }
    
    private void positionBonuses() {
        // Each sprite is centred on x=30 and on y=textTop+bonusScroll+40*b; at the start bonus 0
        // centres at 63 and bonus 7 at 343, outside the window until it is scrolled up.
        for (int b=0; b<bonuses.length;b++)
            bonuses[b].setXY(30-bonuses[b].getWidth()/2,
                textTop+bonusScroll+b*bonusSpacing-bonuses[b].getHeight()/2);
    }
 }
