/*
 * Runs each menu screen the way a user would, using Play's key helpers, and checks GameCanvas and
 * GameMedia statics after each press. Screens are recognised by menuScreen's animation state.
 * State 4 is the main menu, and 30, 15, 12, 18 and 18 are the screens of items 1 to 5.
 */
package com;

import org.junit.Assert;

import util.GameMedia;

/** The start and the menu screens, each job as a user runs it. */
public class MenuJobs extends Play {
    /** The splash and the load lead to the music prompt: left soft key turns music on at 66, right soft key off. */
    public static class Start implements Runnable {
        public void run() {
            boot();
            untilState(2, 400);
            Assert.assertEquals(0, GameCanvas.introStep);
            press(SOFT_LEFT);
            Assert.assertTrue(GameMedia.soundEnabled);
            // Volume is 33 times the option index: index 2 gives 66 here, 1 gives 33 and 3 gives
            // 99 in Options.
            Assert.assertEquals(66, GameMedia.volume);
            Assert.assertEquals(2, GameCanvas.optionIndex[0]);
            // The '7' key leaves state 2 for state 3.
            press('7');
            Assert.assertEquals(3, GameCanvas.currentState);
            // Another track replaces the menu's; preparing a track closes the one held, and a name that is not MIDI gets none.
            javax.microedition.media.Player menuTrack = GameMedia.currentPlayer;
            GameMedia.playSound("1.mid", -1);
            // playSound replaces currentPlayer with a new player.
            Assert.assertNotSame(menuTrack, GameMedia.currentPlayer);
            javax.microedition.media.Player held = GameMedia.currentPlayer;
            GameMedia.prepareSound("0.dot", -1);
            Assert.assertEquals(javax.microedition.media.Player.CLOSED, held.getState());
            // This step passes as long as the call returns without an exception.
            GameMedia.prepareSound("0.png", -1);
            // The same prompt answered no: the right soft key's mask on the prompt's input handler.
            GameCanvas.introStep = 0;
            GameCanvas.keyPressedMask = GameCanvas.keyToMask(-SOFT_RIGHT);
            GameCanvas.updateLogoInput();
            Assert.assertFalse(GameMedia.soundEnabled);
            Assert.assertEquals(0, GameCanvas.optionIndex[0]);
        }
    }

    /** Up and down wrap over the seven items; item 0 runs the intro text, the load and play. */
    public static class MainMenu implements Runnable {
        public void run() {
            toMainMenu();
            // UP from item 0 wraps to item 6, the last of seven.
            press(UP);
            Assert.assertEquals(6, GameCanvas.selectIndex);
            Assert.assertEquals(10, GameCanvas.menuScreen.getState());
            press(DOWN);
            Assert.assertEquals(0, GameCanvas.selectIndex);
            press(FIRE);
            untilState(5, 20);
            // The intro text (state 5) runs on its own for up to 2000 ticks before the load (state
            // 4) begins.
            untilState(4, 2000);
            untilState(6, 200);
            Assert.assertEquals(0, GameWorld.stage);
            tick(20);
            // Play must still be in state 6 after twenty more ticks.
            Assert.assertEquals(6, GameCanvas.currentState);
        }
    }

    /** Item 6 ends the program; items 1 to 5 open their screens, and back returns to the menu. */
    public static class Items implements Runnable {
        public void run() {
            toMainMenu();
            // Pairs of a main menu item and the menu state its screen shows.
            int[][] items = {{1, 30}, {2, 15}, {3, 12}, {4, 18}, {5, 18}};
            for (int i = 0; i < items.length; i++) {
                choose(items[i][0]);
                untilMenu(items[i][1], 20);
                press(SOFT_RIGHT);
                untilMenu(4, 40);
            }
            choose(6);
            tick(10);
            // Item 6 stops the game loop, so running becomes false.
            Assert.assertFalse(GameCanvas.running);
        }
    }

    /** Options: left, right and fire step the volume through its four values with wrap. */
    public static class Options implements Runnable {
        public void run() {
            toMainMenu();
            choose(2);
            untilMenu(15, 20);
            // From sound off (index 0), RIGHT steps to index 1.
            press(RIGHT);
            Assert.assertEquals(1, GameCanvas.optionIndex[0]);
            Assert.assertEquals(33, GameMedia.volume);
            // Two FIREs step from 1 to 3, the top value. The next RIGHT wraps to 0, and LEFT from
            // 0 wraps back to 3, which is volume 99.
            press(FIRE);
            press(FIRE);
            Assert.assertEquals("大", GameCanvas.optionValues[0][GameCanvas.optionIndex[0]]);
            press(RIGHT);
            Assert.assertEquals(0, GameCanvas.optionIndex[0]);
            press(LEFT);
            Assert.assertEquals(99, GameMedia.volume);
        }
    }

    /** Arms grid: the cursor moves and wraps, and the cell's hint text follows it. */
    public static class LevelGrid implements Runnable {
        public void run() {
            toMainMenu();
            choose(3);
            untilMenu(12, 20);
            // The asserted moves fit nine cells. UP and DOWN step by three and LEFT and RIGHT by
            // one, all wrapping, so 0 - 3 + 9 = 6 and 8 + 1 - 9 = 0.
            Assert.assertEquals(0, GameCanvas.armsCursor);
            press(UP);
            Assert.assertEquals(6, GameCanvas.armsCursor);
            press(LEFT);
            Assert.assertEquals(5, GameCanvas.armsCursor);
            press(DOWN);
            Assert.assertEquals(8, GameCanvas.armsCursor);
            press(RIGHT);
            Assert.assertEquals(0, GameCanvas.armsCursor);
            press(RIGHT);
            // Cell 1 is now selected, and the page's first line begins the same way as that cell's
            // hint.
            Assert.assertEquals(GameCanvas.hintLines[1].substring(0, 2), GameCanvas.pageLines[0].substring(0, 2));
        }
    }

    /** Story and credits: down scrolls until the last line shows, up scrolls back. */
    public static class Story implements Runnable {
        public void run() {
            toMainMenu();
            choose(4);
            untilMenu(18, 20);
            Assert.assertFalse(GameCanvas.textAtEnd);
            int pages = 0;
            // At most 200 presses are made.
            while (!GameCanvas.textAtEnd && pages++ < 200) {
                press(DOWN);
            }
            Assert.assertTrue(GameCanvas.textAtEnd);
            int end = GameCanvas.scrollPos;
            press(DOWN);
            // At the end DOWN no longer scrolls, while UP moves back one line.
            Assert.assertEquals(end, GameCanvas.scrollPos);
            press(UP);
            Assert.assertEquals(end - 1, GameCanvas.scrollPos);
        }
    }

    /** With no saves, both save slots are empty. */
    public static class NoSaves implements Runnable {
        public void run() {
            toMainMenu();
            choose(1);
            untilMenu(30, 20);
            Assert.assertFalse(GameCanvas.slotHasSave[0]);
            Assert.assertFalse(GameCanvas.slotHasSave[1]);
            Assert.assertEquals(0, GameCanvas.slotMode);
            // FIRE on an empty slot stays on the slot screen.
            press(FIRE);
            Assert.assertEquals(30, GameCanvas.menuScreen.getState());
        }
    }
}
