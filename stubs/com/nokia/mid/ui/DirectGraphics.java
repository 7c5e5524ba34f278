/*
 * Stand-in for Nokia's UI API interface of this name, which no registry serves: alpha-blended
 * polygons and mirrored images, drawn by DirectUtils through MIDP 2.0. Only what the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
