/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves: a Canvas that takes
 * the whole screen, done with MIDP 2.0's full-screen mode. Only what the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
