/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves: hands out the
 * DirectGraphics view of a MIDP Graphics. Only what the game uses.
 */
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                if (manipulation == FLIP_HORIZONTAL) {
                    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
                } else {
                    g.drawImage(img, x, y, anchor);
                }
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                // Scanline fill of the bounding box: each pixel row takes the spans between pairs
                // of edge crossings at its centre; the box is then drawn as an image with alpha,
                // which blends it by the colour's alpha byte.
                int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[xOffset + i]);
                    maxX = Math.max(maxX, xPoints[xOffset + i]);
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                int w = maxX - minX, h = maxY - minY;
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] argb = new int[w * h];
                int[] crossings = new int[nPoints];
                for (int y = minY; y < maxY; y++) {
                    int n = 0;
                    for (int i = 0; i < nPoints; i++) {
                        int j = (i + 1) % nPoints;
                        int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
                        int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
                        if ((y1 <= y) != (y2 <= y)) {
                            crossings[n++] = x1 + ((2 * y + 1 - 2 * y1) * (x2 - x1)) / (2 * (y2 - y1));
                        }
                    }
                    Arrays.sort(crossings, 0, n);
                    for (int k = 0; k + 1 < n; k += 2) {
                        int row = (y - minY) * w - minX;
                        Arrays.fill(argb, row + crossings[k], row + crossings[k + 1], argbColor);
                    }
                }
                g.drawImage(Image.createRGBImage(argb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
