/*
 * Combat and level-end scenarios. Each is a Runnable that drives the game from boot through Play's
 * helpers and then checks GameWorld and GameCanvas statics. The kinds used here are 36 minions, 26
 * the enemy base whose fall wins a level, 40 heroes and 45 their wrecks.
 */
package com;

import org.junit.Assert;

/** Creatures, combat and the end of a level. */
public class FightJobs extends Play {
    /** The first live actor of a kind. */
    static Creature find(int kind) {
        return GameWorld.findActorByType(kind);
    }

    /** Minion waves come along the path and fight the player. */
    public static class Waves implements Runnable {
        public void run() {
            toPlay();
            // Damage is reduced by armor (see Rules.Minds), so a large negative armor makes any
            // hit lower health.
            GameWorld.player.armor = -1000;
            int health = GameWorld.player.health;
            Creature minion = null;
            // Waits up to 400 ticks for the first wave to appear.
            for (int i = 0; i < 400 && minion == null; i++) {
                tick(1);
                minion = find(36);
            }
            Assert.assertNotNull(minion);
            int x = minion.posX;
            tick(20);
            // Minions move toward smaller x along their path.
            Assert.assertTrue(minion.posX < x);
            for (int i = 0; i < 600 && GameWorld.player.health == health; i++) {
                tick(1);
            }
            Assert.assertTrue(GameWorld.player.health < health);
        }
    }

    /** Winning level 0: the results count, the map and the detail; starting level 1 from there plays it. */
    public static class WinLevel0 implements Runnable {
        public void run() {
            toDetail();
            Assert.assertTrue(GameWorld.bestScore > 0);
            // The level's best score is the sixth results value.
            Assert.assertEquals(GameWorld.bestScore, GameWorld.statValues[5]);
            Assert.assertEquals(0, GameCanvas.mapScreen.getState());
            press(RIGHT);
            Assert.assertEquals(25, GameCanvas.menuScreen.getState());
            press(FIRE);
            // The first FIRE on the detail screen opens the level text. The second starts the load
            // (state 4), which then leads to play (state 6).
            Assert.assertTrue(GameCanvas.levelTextOpen);
            press(FIRE);
            untilState(4, 10);
            untilState(6, 300);
            Assert.assertEquals(1, GameWorld.stage);
        }
    }

    /** The player's fall opens the revive offer; unpaid, it fails and the level is lost. */
    public static class Fall implements Runnable {
        public void run() {
            toPlay();
            // Damage of 1 << 20 (1048576) is far more than any health, so one call kills.
            GameWorld.damagePlayer(0, 1, false, 1 << 20);
            Assert.assertTrue(GameWorld.dead);
            Assert.assertEquals(9, GameCanvas.currentState);
            // One tick moves from the fallen state 9 to the request dialog, state 11, which refuse
            // expects.
            tick(1);
            refuse(5);
            Assert.assertEquals(9, GameCanvas.currentState);
            press(SOFT_RIGHT);
            tick(2);
            Assert.assertEquals(3, GameCanvas.currentState);
            Assert.assertNull(GameCanvas.gameScene);
            Assert.assertFalse(GameCanvas.hasActiveGame);
        }
    }

    /** Winning the last level runs the ending text, then the main menu. */
    public static class Ending implements Runnable {
        public void run() {
            toLevel(GameWorld.LAST_LEVEL);
            Assert.assertEquals(GameWorld.LAST_LEVEL, GameWorld.stage);
            tick(30);
            // Killing the base on the last level switches straight to state 10. The ending text
            // then has up to 3000 ticks to reach state 3.
            GameWorld.hitActor(find(26), 1 << 20);
            Assert.assertEquals(10, GameCanvas.currentState);
            untilState(3, 3000);
            untilMenu(4, 100);
        }
    }

    /** Heroes fight on later levels, fall, rest and come back at their home. */
    public static class Heroes implements Runnable {
        public void run() {
            toLevel(2);
            tick(200);
            Creature hero = find(40);
            Assert.assertNotNull(hero);
            Assert.assertTrue(GameWorld.hitActor(hero, 1 << 20));
            // A fallen hero rests instead of being removed, and find skips it while it rests.
            Assert.assertTrue(hero.resting);
            Assert.assertNull(find(40));
            // The fallen hero leaves a wreck that blinks out after its lifetime.
            Creature wreck = find(45);
            Assert.assertEquals(1, GameWorld.spawnCount);
            tick(90);
            // Over its last 20 ticks it is hidden on 3 of every 7 frames.
            boolean blinked = false;
            for (int i = 0; i < 7; i++) {
                tick(1);
                blinked |= !wreck.active;
            }
            Assert.assertTrue(blinked);
            // In total, 90 + 7 + 5 = 102 ticks pass from the fall until the wreck is gone.
            tick(5);
            Assert.assertNull(find(45));
            Assert.assertEquals(0, GameWorld.spawnCount);
            for (int i = 0; i < 200 && hero.resting; i++) {
                tick(1);
            }
            Assert.assertFalse(hero.resting);
            // The revived hero stands at homeX again, and its layer 0 entry shows kind 40 once
            // more.
            Assert.assertEquals(hero.homeX, hero.posX);
            Assert.assertEquals(40, GameWorld.layers[0][hero.slot][0]);
        }
    }
}
