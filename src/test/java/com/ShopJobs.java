/*
 * Scenarios for saving, loading, the in-play shop and purchases, run by ShopTest and PaidTest,
 * some in pairs around a restart. Save and Load share the in-memory record store: Save marks the
 * player with damage 77 and writes slot 1, and Load after a restart expects that 77 back. Refused
 * and Gate refuse each billing prompt, while Paid sets Dialog.reply to 1 first so every request is
 * accepted. Kept then checks after a restart that the ownership flags were stored.
 */
package com;

import org.junit.Assert;

/** Saves, the shop and purchases. */
public class ShopJobs extends Play {
    /** Level detail choice 0 saves the run to slot 1. */
    public static class Save implements Runnable {
        public void run() {
            toDetail();
            // An unusual damage value marks this run, so Load can tell the restored player from a
            // fresh one.
            GameWorld.player.damage = 77;
            press(FIRE);
            untilMenu(30, 10);
            Assert.assertEquals(1, GameCanvas.slotMode);
            // DOWN moves from slot 0 to slot 1, so the save lands in slot 1; slotMode goes from 1
            // to 2 once it is written.
            press(DOWN);
            press(FIRE);
            Assert.assertEquals(2, GameCanvas.slotMode);
            // saveMessages is indexed by slotMode, and entry 2 is the text shown after a save.
            Assert.assertEquals("游戏存储完毕", GameCanvas.saveMessages[GameCanvas.slotMode]);
            Assert.assertTrue(GameCanvas.slotHasSave[1]);
            untilMenu(24, 30);
        }
    }

    /** After a restart, item 1 lists the saved slot and loads it into a fresh run on the map at that level. */
    public static class Load implements Runnable {
        public void run() {
            toMainMenu();
            choose(1);
            untilMenu(30, 20);
            // Slot 0 still empty shows Save wrote only the slot it chose.
            Assert.assertFalse(GameCanvas.slotHasSave[0]);
            Assert.assertTrue(GameCanvas.slotHasSave[1]);
            Assert.assertEquals(1, GameCanvas.saveLevels[1][0]);
            press(DOWN);
            press(FIRE);
            untilMenu(24, 20);
            Assert.assertTrue(GameCanvas.hasActiveGame);
            Assert.assertEquals(1, GameCanvas.levelIndex);
            // Damage 77 can only have come from the slot Save wrote, since a fresh run starts
            // without it.
            Assert.assertEquals(77, GameWorld.player.damage);
            Assert.assertEquals(0, GameCanvas.mapScreen.getState());
            // From the map, RIGHT and two FIREs enter the level; state 6 with stage 1 and a living
            // player shows the loaded run can be played.
            press(RIGHT);
            press(FIRE);
            press(FIRE);
            untilState(6, 300);
            Assert.assertEquals(1, GameWorld.stage);
            Assert.assertTrue(GameWorld.player.health > 0);
        }
    }

    /** Each shop item's offer is refused while billing is unpaid, and back returns to play. */
    public static class Refused implements Runnable {
        public void run() {
            toPlay();
            press(SOFT_RIGHT);
            // shopCursor follows the loop index because each pass ends with one DOWN; items 0, 1
            // and 2 pass 2, 3 and 4 to refuse.
            for (int item = 0; item < 3; item++) {
                Assert.assertEquals(item, GameCanvas.shopCursor);
                press(SOFT_LEFT);
                refuse(2 + item);
                // After each refusal the canvas stays in state 9, so the next DOWN still moves the
                // shop cursor.
                Assert.assertEquals(9, GameCanvas.currentState);
                press(DOWN);
            }
            Assert.assertFalse(GameCanvas.ownedA || GameCanvas.ownedB || GameCanvas.ownedC);
            press(SOFT_RIGHT);
            Assert.assertEquals(6, GameCanvas.currentState);
        }
    }

    /** Level 2 stays closed behind the "open all levels" offer while billing is unpaid. */
    public static class Gate implements Runnable {
        public void run() {
            toDetail();
            // levelIndex is set directly, so the gate is reached without winning levels 0 and 1.
            GameCanvas.levelIndex = 2;
            press(RIGHT);
            press(FIRE);
            press(FIRE);
            Assert.assertEquals(3, GameCanvas.dialogArg);
            refuse(0);
            Assert.assertEquals(3, GameCanvas.currentState);
            // The refusal leaves ownedBits[0] unset, and the next FIRE goes to state 11 instead of
            // into the level.
            Assert.assertFalse(GameCanvas.ownedBits[0]);
            press(FIRE);
            Assert.assertEquals(11, GameCanvas.currentState);
        }
    }

    /** With a paid answer the gate's three requests run in one go and open level 2; the shield and the track take effect. */
    public static class Paid implements Runnable {
        public void run() {
            // Set before anything else, so every billing request this run makes gets the paid
            // answer.
            Dialog.reply = 1;
            toDetail();
            GameCanvas.levelIndex = 2;
            press(RIGHT);
            press(FIRE);
            press(FIRE);
            press(SOFT_LEFT);
            // Three ticks let the requests finish; dialogPhase 2 with all three ownedBits set
            // shows they ran without further input.
            tick(3);
            Assert.assertEquals(2, GameCanvas.dialogPhase);
            Assert.assertTrue(GameCanvas.ownedBits[0] && GameCanvas.ownedBits[1] && GameCanvas.ownedBits[2]);
            press(FIRE);
            press(FIRE);
            untilState(6, 300);
            Assert.assertEquals(2, GameWorld.stage);
            // SOFT_RIGHT opens the shop and two SOFT_LEFTs buy item 0, whose shield shows as
            // health 999999999.
            press(SOFT_RIGHT);
            press(SOFT_LEFT);
            press(SOFT_LEFT);
            tick(3);
            Assert.assertTrue(GameCanvas.ownedA);
            Assert.assertEquals(999999999, GameWorld.player.health);
            press(FIRE);
            press(DOWN);
            // The tier is read before buying, so the check holds for whatever tier the run already
            // had.
            int tier = GameWorld.weaponTier;
            press(SOFT_LEFT);
            press(SOFT_LEFT);
            tick(3);
            Assert.assertTrue(GameCanvas.ownedB);
            Assert.assertEquals(tier + 1, GameWorld.weaponTier);
        }
    }

    /** The purchase record outlives a restart. */
    public static class Kept implements Runnable {
        public void run() {
            toMainMenu();
            // ownedC stays false because item C was never bought in the shop, while ownedBits[2]
            // survives from the gate's purchase.
            Assert.assertTrue(GameCanvas.ownedA && GameCanvas.ownedB && !GameCanvas.ownedC);
            Assert.assertTrue(GameCanvas.ownedBits[2]);
        }
    }
}
