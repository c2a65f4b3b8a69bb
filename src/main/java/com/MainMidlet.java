/*
 * Starts the game once, showing the canvas and running its loop on a new thread, and lets the loop
 * end the MIDlet.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the canvas, shows it and runs its game loop on a thread of its own. The loop
 * ends the MIDlet through exit().
 */
public final class MainMidlet extends MIDlet {
    public static MainMidlet instance;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause, and this guard keeps a single canvas and loop thread.
        if (canvas != null) {
            return;
        }
        instance = this;
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the loop flag lets the game thread finish.
        GameCanvas.running = false;
    }

    public static void exit() {
        instance.notifyDestroyed();
    }
}
