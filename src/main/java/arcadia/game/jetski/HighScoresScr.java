/*
 * Shows the six-entry ranking with rows sliding in from the right, and after a finished game whose
 * score beats the last entry, inserts the player's score and lets them spell a five-letter name.
 * The constructor reads the ranking arrays from the resource manager, decides the state and, when
 * editing, inserts the entry right away. keyPressed edits the name in nameChars, then writes it
 * into scoreNames and calls saveRanking. refreshFrame runs each frame and also advances the
 * slide-in offsets and the cursor blink.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Screen showing the best obtained scores so far and a hi-score editing interface. */
public class HighScoresScr extends GameScreen {
    private JSCanvas canvas;
    private ResourceManager resourceManager;
    private Game game;
    
    // states and constants
    private int state=RANKING;
    /**
     * In EDITING, editRank names the row whose name is being typed; RANKING only shows the list.
     */
    static final byte RANKING=0,EDITING=1;
    
    // ranking info
    public static final byte RANKINGSIZE=6;
    /**
     * Six scores in descending order, one for each RANKINGSIZE row.
     */
    public static final int[] RANKINGSCORES={1000,500,400,300,200,100};
    public static final String[] RANKINGNAMES={"AAAAA","BBBBB","CCCCC","DDDDD",
        "EEEEE", "FFFFF"};
    public static final int TRNHISCORE=5000;
    // animation
    private final int scrollStep=12;
    /**
     * Per-row x offsets, 48 apart, that shrink by 12 each frame while they are at least 12; 176
     * takes 14 frames and 416 takes 34, and every row ends at 8.
     */
    int[] ranksX={176,224,272,320,368,416};
    
    // hi-scores management
    private String[] scoreNames;
    private int[] scores;
    /**
     * editRank is the 1-based row of the inserted score, or 0 when no score was inserted.
     */
    private int editRank,playerScore;
           
    // positioning constants
    private final int rankingNumberX=27,rankingNumberY=10,
        titleX=88,titleY=35,rowSpacing=18,firstRowY=60,nameX=38,scoreX=158,
        rowPadding=18;
           
    // name-editing info
    private final static int ALPHABET_SIZE = 26;
    /**
     * The initial name that goes into the new entry and is then edited letter by letter.
     */
    private char[] nameChars={'Z','Z','Z','Z','Z'};
    private int editIndex;
    /**
     * Byte counter for the cursor blink; adding 16 wraps it from 112 to -128, so its absolute
     * value rises and falls between 0 and 128.
     */
    private byte cursorPhase;
        
    private Image iconScores, helpLabels;
    
    /** Creates a new instance of HighScoresScr */
    public HighScoresScr(JSCanvas canvas) {
        this.canvas = canvas;
        resourceManager = JetSkiMIDlet.getResourceManager();
        game = canvas.getGame();
        
        iconScores = ResourceManager.IMG_ICNHISCORES;
        helpLabels = ResourceManager.IMG_HELPLABELS;
        
        scores = resourceManager.getRankingScores();
        scoreNames = resourceManager.getRankingNames();
        playerScore = game.getPlayer().getScore();
        // computes the ranking and the editRank position for a new top score
        if ((game.getState() == Game.GAMEOVER)||(game.getState() == Game.ENDGAME))
            if (isTopScore(playerScore)) {
                // Reached only for GAMEOVER or ENDGAME; otherwise state keeps its RANKING initial
                // value.
                computeRanking();
                state = EDITING;
            }
            else
                state = RANKING;
    }
    
    public boolean isTopScore(int score) {
        // The comparison is strict, so tying the last entry does not qualify.
        return (score>scores[HighScoresScr.RANKINGSIZE-1]);                
    }
    
    public void computeRanking() {
        int r=0;
        // Finds the first row whose score is strictly below the player's, so a tie goes after the
        // existing equal score; with the default scores and 450, the loop stops at r=2 and
        // editRank becomes 3. The break stops r at RANKINGSIZE before scores[r] can read past the
        // end.
        while (scores[r]>=playerScore) {
            r++;
            if (r>=RANKINGSIZE) {
                break;
            }                
        }
        if (r<RANKINGSIZE) {
            // Shifts lower entries down one place and drops the last one.
            for (int s=RANKINGSIZE-1;s>r;s--) {
                scores[s]=scores[s-1];
                scoreNames[s]=scoreNames[s-1];
            }
            scores[r] = playerScore;
            // A placeholder name built from nameChars, which is replaced when the name is
            // confirmed.
            scoreNames[r] = new String(nameChars);
            editRank = r+1;
        }
    }
    
    // RENDERING METHODS
    public void refreshFrame(Graphics g) { 
        // background
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES, 0, 0, 6, JSCanvas.BGPATTERN4, g);
        
        // header
        g.drawImage(iconScores, titleX, titleY, Graphics.TOP|Graphics.HCENTER);
        g.setClip(rankingNumberX, rankingNumberY, helpLabels.getWidth(), helpLabels.getHeight()/JSCanvas.LABELSNUM);
        g.drawImage(helpLabels, rankingNumberX, rankingNumberY-3*helpLabels.getHeight()/JSCanvas.LABELSNUM, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        
        // list of high scores
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
        g.setColor(0xFFFFFF);
        for (int s=0;s<RANKINGSIZE;s++) {
            // Rank 1 sits at y=78.
            int scoreY = firstRowY+(s+1)*rowSpacing;
            drawRankNumber(s+1, scoreY, g);
            if ((state == EDITING) && (editRank == s+1)) {
                // name editing
                paintNameEditing(g,scoreY);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                JSCanvas.drawShadowText(String.valueOf(playerScore), scoreX+ranksX[s], scoreY,
                    2,	1, 0x404040, 0xFF0000,
                    Graphics.TOP|Graphics.RIGHT, g);            
            }
            else {
                // sp runs from 0 at rank 1 to 256 at rank 6, which blends the colour from 0xFF8000
                // to 0xFFFF00; the >>> reads the 32-bit sum as unsigned, since the products can
                // set the sign bit.
                int sp=(s<<8)/5;
                int rankColor = ((0xFFFF00*sp+(256-sp)*0xFF8000)>>>8);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                JSCanvas.drawShadowText(scoreNames[s], nameX+ranksX[s], scoreY,
                    2, 1, 0x404040, rankColor,
                    Graphics.TOP|Graphics.LEFT, g);
                JSCanvas.drawShadowText(String.valueOf(scores[s]), scoreX+ranksX[s], scoreY,
                    2, 1, 0x404040, rankColor,
                    Graphics.TOP|Graphics.RIGHT, g);
            }
            // Slides the row left for the next frame.
            if (ranksX[s]>=scrollStep)
                   ranksX[s] -= scrollStep;    
        }
        
        // softkeys
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        JSCanvas.drawShadowText(ResourceManager.STR_CMDOK,175,207,
            1, 1, 0x000000, 0xFFBC33, Graphics.BASELINE|Graphics.RIGHT, g);
    }   
    
    public void paintNameEditing(Graphics g,int y) {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        // Every character advances by the width of 'A', so letters sit in fixed slots whatever
        // they are.
        int fx = f.charWidth('A');
        
        g.setFont(f);
             
        for (int c=0;c<nameChars.length;c++) {
            if (c == editIndex) {
                cursorPhase+= 16;
                // Green and blue both go from 64 to 192 and back, so the current letter pulses
                // between red and pale pink while the other letters stay red.
                int phase = Math.abs(cursorPhase)+64;
                g.setColor((0xFF<<16)+(phase<<8)+phase);                
            }
            else
                g.setColor(0xFF0000);
            // The x position follows the editing row's slide-in offset.
            g.drawChar(nameChars[c], nameX+ranksX[editRank-1]+fx*c, y, Graphics.TOP|Graphics.LEFT);
        } 
    }
    
    public void drawRankNumber(int rank,int y,Graphics g) {
        // number background
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));        
        g.setColor(0xFFFF00);
        // A 14-pixel yellow square behind the rank digit.
        g.fillRect(rankingNumberX-11, y-2, 14, 14);

        // number digit
        g.setColor(0x000000);
        g.drawString(String.valueOf(rank), rankingNumberX-4, y, Graphics.TOP|Graphics.HCENTER);
    }

    public void keyPressed(int keyCode, int gameAction) {
        // handling all different states
        if (state == EDITING) {
            // Cursor moves wrap around the five letters, so LEFT at index 0 goes to index 4.
            if ((gameAction == Canvas.RIGHT) || (gameAction==Canvas.FIRE)) {
                editIndex = (editIndex+1) % nameChars.length;
                JetSkiMIDlet.getFXManager().play(FXManager.HISCORE);
            }                
            else if (gameAction == Canvas.LEFT) {
                editIndex = (editIndex-1+nameChars.length) % nameChars.length;
                JetSkiMIDlet.getFXManager().play(FXManager.HISCORE);
            }
            else if (keyCode == JSCanvas.KEY_SCRRIGHT) {
                // The right softkey commits: the name is stored, the ranking is saved, the game is
                // set idle, and the screen returns to plain ranking, so the next softkey or FIRE
                // leaves for the menu.
                scoreNames[editRank-1] = new String(nameChars);
                resourceManager.saveRanking();
                JetSkiMIDlet.getFXManager().play(FXManager.HISCOREOK);
                canvas.getGame().idle();
                state = RANKING;
            }
            else if (gameAction == Canvas.DOWN) {
                // DOWN steps the letter forward with wraparound, so 'Z' at index 25 becomes 0,
                // which is 'A'; UP steps back, so 'A' becomes 'Z'.
                int charIdx = (nameChars[editIndex]-'A'+1) % ALPHABET_SIZE;
                nameChars[editIndex] = (char) ('A'+charIdx);
            }
            else if (gameAction == Canvas.UP) {
                int charIdx = (nameChars[editIndex]-'A'-1+ALPHABET_SIZE) % ALPHABET_SIZE;
                nameChars[editIndex] = (char) ('A'+charIdx);
            }
        }
        else {
            // In ranking state, either softkey or FIRE returns to the menu.
            if ((keyCode == JSCanvas.KEY_SCRRIGHT) || (keyCode == JSCanvas.KEY_SCRLEFT) || (gameAction == Canvas.FIRE))
                canvas.selectScreen(JSCanvas.MENU_SCR);        
        }
    }
}
