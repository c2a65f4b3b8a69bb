/*
 * Scenarios inside play. Each reaches state 6 with toPlay and then checks movement, walls,
 * strikes, the in-play menu, the shop or key gating through GameWorld and GameCanvas statics.
 */
package com;

import org.junit.Assert;

import d2.Camera;

/** Play in the game world. */
public class PlayJobs extends Play {
    /** A new game plays level 0 with the player at its start. */
    public static class Reach implements Runnable {
        public void run() {
            toPlay();
            Assert.assertEquals(0, GameWorld.stage);
            Assert.assertEquals(44, GameWorld.player.kind);
            // 6 * 16 + 8 = 104, the centre of tile column 6.
            Assert.assertEquals(6 * 16 + 8, GameWorld.player.posX);
        }
    }

    /** The player walks with the arrows and the digit keys, and solid tiles stop him. */
    public static class Move implements Runnable {
        public void run() {
            toPlay();
            int y = GameWorld.player.posY;
            // The digit key '8' moves the player toward larger y.
            hold('8', 5);
            Assert.assertTrue(GameWorld.player.posY > y);
            // After sixty ticks of LEFT the player is expected to be against a wall, with the tile
            // 16 px further left solid.
            hold(LEFT, 60);
            int x = GameWorld.player.posX;
            Assert.assertEquals(1, Camera.tileAt(x - 16, GameWorld.player.posY));
            hold(LEFT, 5);
            // More LEFT leaves x unchanged, and play goes on.
            Assert.assertEquals(x, GameWorld.player.posX);
            Assert.assertEquals(6, GameCanvas.currentState);
        }
    }

    /** Fire strikes an enemy just ahead until it falls. */
    public static class Attack implements Runnable {
        public void run() {
            toPlay();
            Creature enemy = GameWorld.spawn(36, 8, 16, 0);
            // The enemy is disabled, and a one-tick RIGHT points the player east before the first
            // strike.
            enemy.enabled = false;
            hold(RIGHT, 1);
            int health = enemy.health;
            press(FIRE);
            // Each strike removes exactly player.damage.
            Assert.assertEquals(health - GameWorld.player.damage, enemy.health);
            for (int i = 0; i < 20 && enemy.health > 0; i++) {
                // Strikes come every 8 ticks (6 idle plus the press's 2), at most 20 times.
                tick(6);
                press(FIRE);
            }
            // A dead enemy frees its slot and counts one kill.
            Assert.assertNull(GameWorld.actorAt(enemy.slot));
            Assert.assertEquals(1, GameWorld.killCount);
        }
    }

    /** The in-play menu: up and down over four items, back resumes the same world, item 3 quits to the main menu. */
    public static class Menu implements Runnable {
        public void run() {
            toPlay();
            GameWorld world = GameCanvas.gameScene;
            press(SOFT_LEFT);
            untilMenu(33, 20);
            // The in-play menu states run from 33 to 36, one per item. UP from 33 wraps to 36, and
            // two DOWNs go 36, 33, 34.
            press(UP);
            Assert.assertEquals(36, GameCanvas.menuScreen.getState());
            press(DOWN);
            press(DOWN);
            Assert.assertEquals(34, GameCanvas.menuScreen.getState());
            press(SOFT_RIGHT);
            untilState(6, 20);
            // Back resumes the same GameWorld object, not a new one.
            Assert.assertSame(world, GameCanvas.gameScene);
            press(SOFT_LEFT);
            untilMenu(33, 20);
            press(UP);
            // FIRE on item 3 (state 36) quits: state 3, no scene and no active game.
            press(FIRE);
            untilState(3, 20);
            Assert.assertNull(GameCanvas.gameScene);
            Assert.assertFalse(GameCanvas.hasActiveGame);
        }
    }

    /** The shop opens from play and its back key returns to the same world. */
    public static class Shop implements Runnable {
        public void run() {
            toPlay();
            GameWorld world = GameCanvas.gameScene;
            // SOFT_RIGHT in play opens state 9, and SOFT_RIGHT there returns to 6.
            press(SOFT_RIGHT);
            Assert.assertEquals(9, GameCanvas.currentState);
            press(SOFT_RIGHT);
            Assert.assertEquals(6, GameCanvas.currentState);
            Assert.assertSame(world, GameCanvas.gameScene);
            Assert.assertFalse(GameCanvas.waitingResume);
        }
    }

    /** While a script locks the controls, key presses during play are not taken. */
    public static class Gating implements Runnable {
        public void run() {
            toPlay();
            GameWorld.ctrlLocked = true;
            // A tick passes after each lock change before the key goes down.
            tick(1);
            canvas.keyPressed(DOWN);
            Assert.assertEquals(0, GameCanvas.keyState);
            GameWorld.ctrlLocked = false;
            tick(1);
            canvas.keyPressed(DOWN);
            // Once unlocked, DOWN sets keyState to 2, the same mask the Keys rule checks with
            // isHeld(2).
            Assert.assertEquals(2, GameCanvas.keyState);
        }
    }
}
