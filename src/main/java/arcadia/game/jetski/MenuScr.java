/*
 * Runs the splash, main menu, credits, loading and options views as one screen whose state picks
 * what refreshFrame draws each frame. The paint methods also advance the animation: splash and
 * credits add canvas.getFrameTime() to elapsed and derive fadeAlpha for a black overlay, while the
 * main menu spins icons along an ellipse computed with the fixed-point orbitCoordinate. keyPressed
 * changes state or spin direction, and activateItem either switches to OPTIONS in place or asks
 * the canvas for another screen. Option edits go straight to FXManager and are saved at once.
 */
package arcadia.game.jetski;

import arcadia.game.GameScreen;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScr extends GameScreen {

    private JSCanvas canvas;
    private FXManager fxManager;

    /** Possible states of the screen */
    private int state;
    static final byte SPLASH = 0;
    static final byte MAINMENU = 1;
    static final byte CREDITS = 2;
    static final byte STARTUP = 3;
    static final byte OPTIONS = 4;

    /** Elapsed time in the current fade cycle */
    private int elapsed = 0;

    //For fadein/out stuff
    private int fadeAlpha = 255;

    //MENU STUFF
    /** Labels for current menu state */
    private static final String[] menuLabels = ResourceManager.STR_MAINMENU;
    /** Currently selected item and number of items */
    private int selected;
    /**
     * Count used to wrap selected; it comes from menuLabels, while menuIcons, ICON_ANGLES and
     * activateItem each cover six items.
     */
    private int items;
    /** Brightness pulse of the arrows */
    private byte pulse;
    /** Current images */
    private Image adLogo;
    private Image jsLogo;
    private Image menuWaves;
    private Image[] menuIcons;

    /** Main menu drawing parameters */
    //Cartesian position relative to screencenter
    private static final int ICON_SIZE = 40;
    /**
     * With six labels this is 60, so ICON_ANGLES places the icons at 270, 330 and so on up to 570
     * degrees, and a spin of one step moves each icon into its neighbour's place.
     */
    private static final int ANGLE_STEP = 360 / menuLabels.length;
    /**
     * Orbit centre and radii in pixels; angle 270 lands near (88, 173), the front centre below the
     * orbit, where slot 0 and so the selected icon is drawn.
     */
    private static final int CENTER_X = 88;
    private static final int CENTER_Y = 143;
    private static final int RADIUS_X = 60;
    private static final int RADIUS_Y = 30;
    private static final int[] ICON_ANGLES = {
        270,
        270 + ANGLE_STEP,
        270 + ANGLE_STEP * 2,
        270 + ANGLE_STEP * 3,
        270 + ANGLE_STEP * 4,
        270 + ANGLE_STEP * 5
    };


    /** The possible spin states */
    private static final int DIR_NONE = 0;
    private static final int DIR_LEFT = 1;
    private static final int DIR_RIGHT = 2;
    /** Spin of menu items : past ANGLE_STEP the next item is selected */
    private int dir;
    /**
     * Degrees added to spinAngle per frame when a spin begins; it halves as the icons near the
     * next slot, and paintMenu also uses it as the pulse increment.
     */
    private static final int SPIN_STEP_START = 16;
    private int spinAngle;
    private int spinStep = SPIN_STEP_START;

    /** Splashcreen stuff */
    static final int SPL_TIME = 3000;
    static final int SPL_FADEIN = 500;
    /**
     * Splash timeline: fade in until 500, fully visible until 2500, fade out until 3000, in the
     * units getFrameTime returns.
     */
    static final int SPL_FADEOUT = SPL_TIME - SPL_FADEIN;

    /** Creditscreen stuff */
    private static final String[][] credits = ResourceManager.STR_CREDITS;
    /**
     * Index into credits of the group being shown.
     */
    private int creditstr;  
    static final int CRD_SPACINGY = 14;
    static final int CRD_CENTERY = 160;
    static final int CRD_TIME = 2700;
    static final int CRD_FADEIN = 600;
    /**
     * Per group: fade in until 600, visible until 2100, fade out until 2700, then the next group.
     */
    static final int CRD_FADEOUT = CRD_TIME - CRD_FADEIN;

    /** Options stuff */
    private static final String[] optionLabels = ResourceManager.STR_OPTIONS;
    /**
     * Row 0 is music volume and row 1 the sound toggle; keyPressedOnOptions treats any row other
     * than 0 as the sound toggle.
     */
    private int selectedOption;
    static final int OPTIONSX = 30;
    static final int OPTIONSY = 120;

    /** Constructor and basic initialization type depending */
    public MenuScr(JSCanvas c, int type) {
        canvas = c;
        state = type;
        // On the loading canvas this runs before JetSkiMIDlet creates the FXManager, so it is null
        // for STARTUP, which never uses it.
        fxManager = JetSkiMIDlet.getFXManager();

        // STARTUP reads none of these images; it only paints text.
        if (type != STARTUP) {
            selected = 0;
            items = menuLabels.length;
            /* Resources */
            adLogo = ResourceManager.IMG_ADLOGO;
            jsLogo = ResourceManager.IMG_JSLOGO;
            menuWaves = ResourceManager.IMG_MENUWAVES;
            menuIcons = new Image[]{ResourceManager.IMG_ICNNEWGAME, ResourceManager.IMG_ICNHELP,
                        ResourceManager.IMG_ICNHISCORES, ResourceManager.IMG_ICNOPTIONS, ResourceManager.IMG_ICNCREDITS, ResourceManager.IMG_ICNQUIT};
            if (type == SPLASH) {
                // Only the splash plays the welcome sound; a MAINMENU screen built by selectScreen
                // stays silent.
                fxManager.play(FXManager.WELCOME);
            }
        }
    }

    /** *************************
     *      DRAWING METHODS
     * *************************/
    public void refreshFrame(Graphics g) {
        // Any state not matched here, which leaves OPTIONS, is painted as options.
        if (state == MAINMENU) {
            paintMenu(g);
        } else if (state == SPLASH) {
            paintSplash(g);
        } else if (state == CREDITS) {
            paintCredits(g);
        } else if (state == STARTUP) {
            paintStartup(g);
        } else {
            paintOptions(g);
        }
    }

    public void paintSplash(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        g.drawImage(adLogo, JSCanvas.WIDTH / 2, JSCanvas.HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Black overlay over the logo only; fadeAlpha starts at 255, so the first frame shows the
        // logo fully covered.
        JSCanvas.fillAlphaRect(g, JSCanvas.WIDTH / 2 - adLogo.getWidth() / 2, JSCanvas.HEIGHT / 2 - adLogo.getHeight() / 2,
                adLogo.getWidth(), adLogo.getHeight(), fadeAlpha << 24);

        //Switch to menu after SPL_TIME
        fadeAlpha = elapsed * 255 / SPL_FADEIN;
        // Sets the overlay for the next frame from elapsed: at 250 it is 255 - 127 = 128, half
        // covered; at 2750 it is 250 * 255 / 500 = 127 while fading out.
        if (elapsed < SPL_FADEIN) {
            fadeAlpha = 255 - elapsed * 255 / SPL_FADEIN;
        //Now only opaque
        } else if (elapsed < SPL_FADEOUT) {
            fadeAlpha = 0;
        } else if (elapsed < SPL_TIME) {
            fadeAlpha = (elapsed - SPL_FADEOUT) * 255 / SPL_FADEIN;
        } else if (elapsed >= SPL_TIME) {
            // The main menu is drawn from the next frame on; elapsed is not reset.
            state = MAINMENU;
        }
        elapsed += canvas.getFrameTime();
    }

    public void paintMenu(Graphics g) {
        // Menu background
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES, 0, 0, 6, JSCanvas.BGPATTERN1, g);
        //render logo
        g.drawImage(jsLogo, JSCanvas.WIDTH / 2, 50, Graphics.HCENTER | Graphics.VCENTER);
        //Stylistic waves under the menu
        dg.drawImage(menuWaves, JSCanvas.WIDTH / 2, 180, Graphics.VCENTER | Graphics.RIGHT, 0);
        // A horizontally flipped copy anchored by its left edge at the centre mirrors the first,
        // which ends there.
        dg.drawImage(menuWaves, JSCanvas.WIDTH / 2, 180, Graphics.VCENTER | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        //render icons
        for (int i = 0; i < menuIcons.length; i++) {
            // Slot i shows icon selected + i, wrapping: with selected 4, slots 0 to 5 show icons
            // 4, 5, 0, 1, 2, 3, so slot 0 at angle 270 always carries the selection.
            int pos = (selected + i) % menuIcons.length;
            Image img = menuIcons[pos];
            int tot_angle = ICON_ANGLES[i] + spinAngle;
            // orbitCoordinate is 8.8 fixed point, so the product is shifted right by 8: at cosine
            // 256 the x is 87 + 60 = 147.
            int posx = CENTER_X - 1 + (RADIUS_X * orbitCoordinate(tot_angle) >> 8);
            // -cos(90 - a) equals -sin(a), so angles between 180 and 360 fall below the centre: at
            // 270 the y is 143 + 30 = 173.
            int posy = CENTER_Y + (RADIUS_Y * (-orbitCoordinate(90 - tot_angle)) >> 8);
            g.drawImage(img, posx, posy, Graphics.HCENTER | Graphics.VCENTER);
        }
        //Draw item currently selected
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x000000);
        // Drawn in black 2 pixels right and down, then in white on top, as a shadow.
        g.drawString(menuLabels[selected], CENTER_X + 2, JSCanvas.HEIGHT - 1, Graphics.HCENTER | Graphics.BASELINE);
        g.setColor(0xffffff);
        g.drawString(menuLabels[selected], CENTER_X, JSCanvas.HEIGHT - 3, Graphics.HCENTER | Graphics.BASELINE);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        // pulse is a byte, so after 112 the next step wraps to -128; its absolute value climbs to
        // 128 and falls back over 16 frames, swinging brightness between 64 and 192 on a full red
        // base.
        pulse += SPIN_STEP_START;
        int brightness = 64 + Math.abs(pulse);
        g.setColor(0xff << 16 | brightness << 8 | brightness);
        g.drawChar('<', 33, JSCanvas.HEIGHT - 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawChar('<', 34, JSCanvas.HEIGHT - 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawChar('>', CENTER_X * 2 - 32 - 1, JSCanvas.HEIGHT - 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawChar('>', CENTER_X * 2 - 32 - 2, JSCanvas.HEIGHT - 2, Graphics.HCENTER | Graphics.BASELINE);
        
        //Spin the items
        if (Math.abs(spinAngle) <= ANGLE_STEP) {
            if (dir == DIR_RIGHT) {
                spinAngle += spinStep;
            } else if (dir == DIR_LEFT) {
                spinAngle -= spinStep;
            }
            if ((ANGLE_STEP - Math.abs(spinAngle)) < spinStep) {
                spinStep /= 2;
            }
        } else {
            // A negative spin selects the next item and a positive one the previous; adding items
            // before % keeps the index non-negative. The angle then returns to 0 because the slot
            // order has shifted by one.
            if (spinAngle < 0) {
                selected = (selected + 1) % items;
            } else {
                selected = ((selected - 1) + items) % items;
            }
            spinAngle = 0;
            spinStep = SPIN_STEP_START;
            dir = DIR_NONE;
        }
    }

    public void paintCredits(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        g.drawImage(adLogo, JSCanvas.WIDTH / 2, 69, Graphics.HCENTER | Graphics.VCENTER);
        String[] currentcreds = credits[creditstr];
        // Centres the group on CRD_CENTERY: three lines give 160 - 21 = 139, with lines at 139,
        // 153 and 167.
        int starty = CRD_CENTERY - currentcreds.length * CRD_SPACINGY / 2;
        for (int i = 0; i < currentcreds.length; i++) {
            // The first character of each entry is a style marker, 'H' for cyan plain or 'N' for
            // white bold, and is not drawn; any other marker keeps the previous style. Each entry
            // needs at least one character for charAt.
            if (currentcreds[i].charAt(0) == 'H') {
                g.setColor(0x00ffff);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            } else if (currentcreds[i].charAt(0) == 'N') {
                g.setColor(0xffffff);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            g.drawSubstring(currentcreds[i], 1, currentcreds[i].length() - 1, JSCanvas.WIDTH / 2, starty + i * CRD_SPACINGY, Graphics.HCENTER | Graphics.TOP);
        }
        // The fade overlay covers the text block only, not the logo above it.
        JSCanvas.fillAlphaRect(g, 0, starty, JSCanvas.WIDTH, currentcreds.length * CRD_SPACINGY, fadeAlpha << 24);

        //Next credit string after CRD_TIME
        fadeAlpha = elapsed * 255 / CRD_FADEIN;
        // Same curve as the splash, but the fade-out also takes elapsed equal to CRD_TIME,
        // reaching 255 just before the switch.
        if (elapsed < CRD_FADEIN) {
            fadeAlpha = 255 - elapsed * 255 / CRD_FADEIN;
        //Now only opaque
        } else if (elapsed < CRD_FADEOUT) {
            fadeAlpha = 0;
        } else if (elapsed <= CRD_TIME) {
            fadeAlpha = (elapsed - CRD_FADEOUT) * 255 / CRD_FADEIN;
        }
        elapsed += canvas.getFrameTime();
        // Past CRD_TIME the timer restarts and the next group is shown, wrapping to the first.
        if (elapsed > CRD_TIME) {
            elapsed = 0;
            creditstr = (creditstr + 1) % credits.length;
        }
    }

    public void paintStartup(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffff00);
        g.drawString(ResourceManager.STR_LOADING, JSCanvas.WIDTH / 2, JSCanvas.HEIGHT / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    public void paintOptions(Graphics g) {
        //Draw background
        JSCanvas.drawTilePattern(ResourceManager.IMG_TILES, 0, 0, 6, JSCanvas.BGPATTERN1, g);
        //render logo
        g.drawImage(jsLogo, JSCanvas.WIDTH / 2, 50, Graphics.HCENTER | Graphics.VCENTER);
        //render options
        g.drawImage(ResourceManager.IMG_ICNOPTIONS, 20, 119, Graphics.TOP | Graphics.LEFT);

        Image HelpLabelsImg = ResourceManager.IMG_HELPLABELS;
        // The image stacks LABELSNUM labels vertically; the clip shows one label's height and the
        // image is shifted up by state label heights, so OPTIONS (4) shows the fifth. For a
        // 100-pixel image, labels are 20 high and the image is drawn at y = 120 - 80 = 40.
        g.setClip(OPTIONSX + 25, OPTIONSY, HelpLabelsImg.getWidth(), HelpLabelsImg.getHeight() / JSCanvas.LABELSNUM);
        g.drawImage(HelpLabelsImg, OPTIONSX + 25, OPTIONSY - state * HelpLabelsImg.getHeight() / JSCanvas.LABELSNUM, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, JSCanvas.WIDTH, JSCanvas.HEIGHT);

        g.setColor(0xffffff);
        g.drawLine(OPTIONSX - 15, OPTIONSY + 29, JSCanvas.WIDTH - 15, OPTIONSY + 29);
        for (int i = 0; i < optionLabels.length; i++) {
            int color;
            if (selectedOption == i) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                color = 0xffff00;
            } else {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                color = 0xffffff;
            }
            JSCanvas.drawShadowText(optionLabels[i], OPTIONSX + 20, OPTIONSY + 36 + 17 * i, 1, 1, 0x000000, color, Graphics.TOP + Graphics.LEFT, g);
            // Volume is shown as its number, or STR_OFF when it is 0.
            if (i == 0) { //Music volume
                int volume = fxManager.getMidiVolume();
                if (volume != 0) {
                    JSCanvas.drawShadowText("" + volume, OPTIONSX + 80, OPTIONSY + 36 + 17 * i, 1, 1, 0x000000, color, Graphics.TOP + Graphics.LEFT, g);
                } else JSCanvas.drawShadowText(ResourceManager.STR_OFF, OPTIONSX + 80, OPTIONSY + 36 + 17 * i, 1, 1, 0x000000, color, Graphics.TOP + Graphics.LEFT, g);
            } else if (i == 1) { //set sound on/off
                JSCanvas.drawSetting(fxManager.isSettingOn(FXManager.SOUNDSETTING), OPTIONSX + 80, OPTIONSY + 36 + 17 * i, color, g);
            }
        }
        //Draw back/ok
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        JSCanvas.drawShadowText(ResourceManager.STR_CMDOK, JSCanvas.WIDTH - 1, JSCanvas.HEIGHT - 1, 1, 1, 0x000000, 0xffbc33,
                Graphics.BASELINE + Graphics.RIGHT, g);
    }

    /**
     * <p>
     * Cosine of an angle given in degrees, as 8.8 fixed point,
     * approximated with the first terms of its Taylor series.
     * </p>
     */
    private int orbitCoordinate(int fi) {
        // The angle is folded into [-90, 90], where the three-term series stays close: abs uses
        // cos(-a) = cos(a), and a half turn flips the sign. For 180, fi becomes 270, then 90 with
        // sign -1, then 0, giving -256; for 270 it reaches -90 and returns 5, near zero.
        int sign = 1;
        //Add 90 degrees (symmetry)
        fi = Math.abs(fi);
        fi += 90;
        fi = fi % (360); //modulus to 360
        if (fi > 180 && fi <= 360) { //3rd/4th quadrants
            sign = -1;      //then again 1st/2nd
            fi -= 180;
        }
        fi -= 90; //fi is now in the range [-90, 90]
        //Angle in radians, 8.8 fixed point (804 = pi * 256)
        int radians = fi * 804 / 180;
        // Two 8.8 values multiply to 16 fraction bits, so the shift by 8 brings the result back to
        // 8.8: at -90 degrees radians is -402 and squared is 631.
        int squared = radians * radians >> 8;
        //cos(x) = 1 - x^2/2 + x^4/24, rounded to 8 bits decimal part
        return (256 - (squared / 2) + ((squared * squared) / 24 >> 8)) * sign;
    }

    /** ************************
     * USER INTERACTION METHODS
     * ************************/
    public void keyPressed(int keyCode, int gameAction) {
        // LEFT sets DIR_RIGHT, which grows spinAngle and then steps the selection back; RIGHT does
        // the opposite. A press mid-spin only changes the direction of the spin under way.
        if (state == MAINMENU) {
            if (gameAction == Canvas.FIRE
                    || keyCode == JSCanvas.KEY_SCRLEFT
                    || keyCode == JSCanvas.KEY_SCRRIGHT) {
                // FIRE or either soft key opens the item at the front.
                activateItem(selected);
            } else if (gameAction == Canvas.LEFT) {
                dir = DIR_RIGHT;
            } else if (gameAction == Canvas.RIGHT) {
                dir = DIR_LEFT;
            }
        }
        else if (state == SPLASH || state == CREDITS) {
            if (gameAction == Canvas.FIRE || keyCode == JSCanvas.KEY_SCRLEFT || keyCode == JSCanvas.KEY_SCRRIGHT) {
                // Splash and credits can be skipped; STARTUP ignores keys.
                state = MenuScr.MAINMENU;
            }
        } else if (state == OPTIONS) {
            keyPressedOnOptions(keyCode, gameAction);
        }
    }

    public void keyPressedOnOptions(int keyCode, int gameAction) {
        // FIRE, LEFT and RIGHT edit the current row and the settings are saved at once; on row 0,
        // FIRE saves without changing the volume.
        if (gameAction == Canvas.FIRE || gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
            if (selectedOption == 0) {
                if (gameAction == Canvas.LEFT) {
                    fxManager.changeMidiVolume(-10);
                } else if (gameAction == Canvas.RIGHT) {
                    fxManager.changeMidiVolume(10);
                }
                JetSkiMIDlet.getResourceManager().saveSettings();
            } else {
                fxManager.invertSetting(FXManager.SOUNDSETTING);
                JetSkiMIDlet.getResourceManager().saveSettings();
            }
        } else if (keyCode == JSCanvas.KEY_SCRRIGHT) {
            // Only KEY_SCRRIGHT leaves options, returning to the main menu of this same screen
            // with selected kept.
            state = MAINMENU;
        } else if (gameAction == Canvas.DOWN) {
            selectedOption = (selectedOption + 1) % optionLabels.length;
        } else if (gameAction == Canvas.UP) {
            // Adding the length before % keeps the row non-negative, so UP from row 0 goes to the
            // last row.
            selectedOption = (selectedOption - 1 + optionLabels.length) % optionLabels.length;
        }
    }

    /** Activate the indicated menu item */
    private void activateItem(int whichItem) {

        // Cases follow the order of menuIcons. Options stays inside this screen, Quit ends the
        // MIDlet, and every other item replaces this screen through selectScreen.
        switch (whichItem) {
            case 0: //Start Game
                canvas.selectScreen(JSCanvas.PLAYINTRO_SCR);
                break;
            case 1: //Help
                canvas.selectScreen(JSCanvas.HELP_SCR);
                break;
            case 2: //Show high scores
                canvas.selectScreen(JSCanvas.HIGHSCORES_SCR);
                break;
            case 3: //Options
                state = OPTIONS;
                break;
            case 4: //Credits
                canvas.selectScreen(JSCanvas.CREDITS_SCR);
                break;
            case 5: //Quit
                canvas.getMidlet().quit();
                break;
        }
    }
}
