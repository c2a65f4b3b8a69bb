/*
 * Runs the game without its own loop. boot builds GameCanvas the way MainMidlet does, tick does
 * the loop's work one step at a time, and press and hold send keys through keyPressed and
 * keyReleased. The until helpers tick toward a game state or menu state and fail with an assertion
 * when the limit runs out. The to helpers chain these into routes from a fresh boot to the main
 * menu, to play, to a chosen level or to a level's detail screen. Every route begins with boot, so
 * each scenario starts from a new canvas.
 */
package com;

import harness.Emu;

import javax.microedition.lcdui.Display;

import org.junit.Assert;

/**
 * Drives GameCanvas as MainMidlet builds it, one game tick (update, then paint) at a time, with
 * keys given through its key handler. Scenarios run inside the MIDlet's class loader (Emu.run).
 */
public class Play {
    /**
     * Canvas key codes as scenarios pass them; digit keys are passed as characters such as '8'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static GameCanvas canvas;

    /** A fresh canvas from the MIDlet, current on the display, in its start state. */
    public static GameCanvas boot() {
        MainMidlet midlet = (MainMidlet) Emu.midlet();
        // The static instance is set by hand before the canvas is built.
        MainMidlet.instance = midlet;
        canvas = new GameCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(canvas);
        Emu.sync();
        Emu.call(canvas, "initialize");
        return canvas;
    }

    /** n game ticks as run() makes them: the frame count, update, then paint. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.frameTick++;
            Emu.call(canvas, "update");
            Emu.screen();
        }
    }

    /** The key goes down for one tick, then up. */
    public static void press(int key) {
        // A press costs two ticks: one with the key down and one after release.
        canvas.keyPressed(key);
        tick(1);
        canvas.keyReleased(key);
        tick(1);
    }

    /** Ticks until the game state is state, failing after max ticks. */
    public static void untilState(int state, int max) {
        for (int i = 0; i < max && GameCanvas.currentState != state; i++) {
            tick(1);
            // The loader thread runs the state hooks at its own pace (the synthesizer starts
            // slowly); it gets 30 seconds.
            long end = System.currentTimeMillis() + 30000;
            // During state 4 this wait repeats on each tick while loadingProgress is 192 or more
            // and loadReady is still false. Each wait gives up after 30 seconds, even if loading
            // has not finished.
            while (GameCanvas.currentState == 4 && GameCanvas.loadingProgress >= 192 && !GameCanvas.loadReady
                    && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
        Assert.assertEquals("game state", state, GameCanvas.currentState);
    }

    /** Ticks until the menu screen shows menu state, failing after max ticks. */
    public static void untilMenu(int state, int max) {
        // menuScreen may be null just after a state change, so the loop keeps ticking until it
        // exists.
        for (int i = 0; i < max && (GameCanvas.menuScreen == null || GameCanvas.menuScreen.getState() != state); i++) {
            tick(1);
        }
        Assert.assertEquals("menu state", state, GameCanvas.menuScreen.getState());
    }

    /** From the start through the splash, the load and the music prompt (sound off) to the main menu. */
    public static void toMainMenu() {
        boot();
        untilState(2, 400);
        // SOFT_RIGHT answers the music prompt with sound off, then FIRE leaves state 2.
        press(SOFT_RIGHT);
        press(FIRE);
        untilState(3, 5);
        untilMenu(4, 100);
    }

    /** A new game from the main menu, the intro skipped, into play once the tutorial's opening script lets go of the keys. */
    public static void toPlay() {
        toMainMenu();
        choose(0);
        untilState(5, 20);
        // SOFT_RIGHT skips the intro text (state 5).
        press(SOFT_RIGHT);
        untilState(6, 300);
        // Play starts with the tutorial script holding the keys; this allows up to 300 ticks for
        // it to release them.
        for (int i = 0; i < 300 && (GameWorld.ctrlLocked || !GameWorld.acceptKeys); i++) {
            tick(1);
        }
        Assert.assertTrue(GameWorld.acceptKeys && !GameWorld.ctrlLocked);
    }

    /** Plays level index level of a new run straight from the main menu. */
    public static void toLevel(int level) {
        toMainMenu();
        // The reset comes first so the level starts from new-run data. State 4 then loads the
        // level and hands over to nextState 6.
        GameCanvas.resetGameData();
        GameCanvas.levelIndex = level;
        GameCanvas.nextState = 6;
        GameCanvas.setState(4, true);
        untilState(6, 300);
    }

    /**
     * Wins level 0 as a user does: walks east, striking whatever stops the way, to the enemy base
     * (its health lowered to three blows) and strikes it until it falls; then goes on through the
     * results count and the map to the level detail of level 1.
     */
    public static void toDetail() {
        toPlay();
        // Three strikes of the player's damage bring the base down.
        GameWorld.findActorByType(26).health = GameWorld.player.damage * 3;
        for (int i = 0; i < 1000 && GameCanvas.currentState == 6; i++) {
            int x = GameWorld.player.posX;
            hold(RIGHT, 1);
            // If the player did not move during a RIGHT tick, something blocks the way. The player
            // then strikes and waits up to 20 ticks while its state is 8 or higher.
            if (GameWorld.player.posX == x) {
                press(FIRE);
                for (int j = 0; j < 20 && GameCanvas.currentState == 6 && GameWorld.player.getState() >= 8; j++) {
                    tick(1);
                }
            }
        }
        // Winning leaves play for state 3 with menu state 21, the results count. That count gets
        // up to 400 ticks before FIRE leads on to menu 24.
        Assert.assertEquals(3, GameCanvas.currentState);
        untilMenu(21, 5);
        for (int i = 0; i < 400 && !GameCanvas.resultsCounted; i++) {
            tick(1);
        }
        Assert.assertTrue(GameCanvas.resultsCounted);
        press(FIRE);
        untilMenu(24, 10);
    }

    /** The request dialog of the kind is open: its request is sent, refused (unpaid), and the failure closed. */
    public static void refuse(int kind) {
        Assert.assertEquals(11, GameCanvas.currentState);
        Assert.assertEquals(kind, GameCanvas.dialogKind);
        press(SOFT_LEFT);
        Assert.assertEquals(3, GameCanvas.dialogPhase);
        press(FIRE);
    }

    /** The key stays down for n ticks. */
    public static void hold(int key, int n) {
        canvas.keyPressed(key);
        tick(n);
        canvas.keyReleased(key);
        tick(1);
    }

    /** Moves the main menu to item and confirms it. */
    public static void choose(int item) {
        // There is no limit here; this relies on DOWN wrapping through every item, as MainMenu
        // shows it does.
        while (GameCanvas.selectIndex != item) {
            press(DOWN);
        }
        press(FIRE);
    }
}
