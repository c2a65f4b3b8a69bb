/*
 * Checks the pieces the scenarios rely on: key masks, text wrapping and paging, angles, the Actor
 * frame format, and Creature's stats, behaviour, collision, layer queries and purchase state. Most
 * set up a world with toMainMenu or toLevel and then call the game's static methods directly,
 * without key input, so each rule can be checked against exact numbers.
 */
package com;

import org.junit.Assert;

import d2.Actor;
import d2.Camera;
import util.GraphicsHelper;

/** The rules the jobs rest on: keys, text, the sprite engine, and Creature's rules in the world. */
public class Rules extends Play {
    /** Key masks by absolute code, and pressed only on the tick the key went down. */
    public static class Keys implements Runnable {
        public void run() {
            toMainMenu();
            Assert.assertEquals(16, GameCanvas.keyToMask(Math.abs(FIRE)));
            // Together they give 32784: 16 from code 5 and 32768 more from '5'.
            Assert.assertEquals(32784, GameCanvas.keyToMask(5) | GameCanvas.keyToMask('5'));
            // A code with no key mapped gives 0.
            Assert.assertEquals(0, GameCanvas.keyToMask(99));
            canvas.keyPressed(DOWN);
            tick(1);
            // 262146 is 262144 + 2, so it includes DOWN's bit 2.
            Assert.assertTrue(GameCanvas.isPressed(262146));
            tick(1);
            Assert.assertFalse(GameCanvas.isPressed(262146));
            Assert.assertTrue(GameCanvas.isHeld(2));
            // The key has been down for 5 ticks in all (1 + 1 + 3), enough for isHeldLongEnough(2,
            // 5).
            tick(3);
            Assert.assertTrue(GameCanvas.isHeldLongEnough(2, 5));
            canvas.keyReleased(DOWN);
            tick(1);
            // Release resets the hold counter.
            Assert.assertEquals(0, GameCanvas.keyHoldTicks);
        }
    }

    /** Wrapped lines fit the width and never start with punctuation; a page reports the text's end. */
    public static class Text implements Runnable {
        public void run() {
            toMainMenu();
            String text = "第一行的文字，很长很长很长很长很长很长很长很长很长很长。第二句";
            // Width 100 is in pixels of FontMetrics.font, and the text is long enough to need more
            // than two lines.
            String[] lines = GraphicsHelper.wrapText(text, 100, true);
            Assert.assertTrue(lines.length > 2);
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                Assert.assertTrue(util.FontMetrics.font.stringWidth(lines[i]) <= 100);
                // No line may begin with the full-width comma or full stop.
                Assert.assertFalse(lines[i].startsWith("，") || lines[i].startsWith("。"));
                all.append(lines[i]);
            }
            // Wrapping keeps the text's order, so the first line is the start of the text.
            Assert.assertTrue(text.startsWith(lines[0]));
            // drawTextPage draws into currentGraphics, here an offscreen 240 by 320 image.
            GraphicsHelper.currentGraphics = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
            // Lines per page fit a 40 px area at lineHeight plus 2 each; if lineHeight were 12
            // that would be 40 / 14 = 2.
            int perPage = 40 / (util.FontMetrics.lineHeight + 2);
            Assert.assertFalse(GraphicsHelper.drawTextPage(lines, 0, 0, 40, 2, 0, 0));
            // A page starting at lines.length - perPage shows the last line, so the call reports
            // the end.
            Assert.assertTrue(GraphicsHelper.drawTextPage(lines, 0, 0, 40, 2, lines.length - perPage, 0));
        }
    }

    /** Directions along an axis give exact quarter angles. */
    public static class Angles implements Runnable {
        public void run() {
            // With a zero second argument, a positive first argument gives 90 and a negative one
            // gives 270 rather than -90, so results stay non-negative.
            Assert.assertEquals(90, util.Trig.atan2Degrees(5, 0));
            Assert.assertEquals(270, util.Trig.atan2Degrees(-5, 0));
        }
    }

    /** Rectangles are placed at the actor's position; a one-shot animation stays ended, a loop ends on each wrap. */
    public static class Sprites implements Runnable {
        public void run() {
            toMainMenu();
            Actor menu = new Actor(GameCanvas.spriteBank, 3, false);
            menu.open(12, 120, 160, false);
            // Frame 0 of animation 12 in set 3 has nine rectangles of type 4.
            Assert.assertEquals(9, menu.readRects(Actor.buttonRects, 4));
            int x = Actor.buttonRects[0];
            menu.moveTo(130, 160);
            menu.readRects(Actor.buttonRects, 4);
            // Rectangles follow posX: moving 10 px right shifts each of them by 10.
            Assert.assertEquals(x + 10, Actor.buttonRects[0]);
            // fetchRect reads any animation and frame without changing the actor's own.
            Assert.assertEquals(1, menu.fetchRect(Actor.buttonRects, 6, 12, 0));
            Actor splash = new Actor(GameCanvas.spriteBank, 1, false);
            splash.open(0, 120, 160, false);
            int ticks = 1;
            // ticks counts calls, so it stops at the call that first returned true; a one-shot
            // animation then keeps returning true.
            while (!splash.update(false)) {
                ticks++;
            }
            Assert.assertTrue(ticks > 1);
            Assert.assertTrue(splash.update(false));
            Actor glow = new Actor(GameCanvas.spriteBank, 6, false);
            glow.open(1, 0, 0, true);
            int wraps = 0;
            for (int i = 0; i < 60; i++) {
                if (glow.update(true)) {
                    wraps++;
                }
            }
            // 60 updates with 10 wraps means the glow's loop lasts 6 ticks.
            Assert.assertEquals(60 / 6, wraps);
        }
    }

    /** initStats by kind and stage: the player's table, dormant towers, tower boosts by stage, minions counted. */
    public static class Stats implements Runnable {
        public void run() {
            toLevel(1);
            // The table index 1 used below matches stage 1 from toLevel(1).
            Assert.assertEquals(GameWorld.playerStats[0][0], GameWorld.player.maxHealth);
            Creature tower = GameWorld.spawn(10, 30, 30, 0);
            // Towers of kind 10 appear dormant, with health 0 and state 0, while maxHealth already
            // holds the stage value.
            Assert.assertEquals(0, tower.health);
            Assert.assertEquals(GameWorld.abilityTable[5][1][0], tower.maxHealth);
            Assert.assertEquals(3 * GameWorld.allyTowerDamage, tower.damage);
            Assert.assertEquals(0, tower.getState());
            int d = GameWorld.abilityTable[8][1][1];
            // At stage 1, kind 19 gets 7 tenths of the table damage added, counted in whole tens:
            // d = 25 gives 25 / 10 * 7 = 14, so 39.
            Assert.assertEquals(d + d / 10 * 7, GameWorld.spawn(19, 31, 30, 0).damage);
            GameWorld.stage = 7;
            d = GameWorld.abilityTable[8][7][1];
            // Stage 7 with kind 20 adds 15 tenths in the same way.
            Assert.assertEquals(d + d / 10 * 15, GameWorld.spawn(20, 32, 30, 0).damage);
            int minions = GameWorld.minionCount;
            GameWorld.stage = 0;
            // The last argument 1 picks row 1 of lastWaypoints, and the minion aims for the
            // waypoint after that row's first entry.
            Creature minion = GameWorld.spawn(36, 33, 30, 1);
            Assert.assertEquals(minions + 1, GameWorld.minionCount);
            Assert.assertEquals(GameWorld.abilityTable[0][0][0], minion.health);
            Assert.assertEquals(GameWorld.lastWaypoints[1][0] + 1, minion.waypoint);
        }
    }

    /** A minion chases a player who comes near, returns to its path when he leaves, and walks round a wall to a point. */
    public static class Minds implements Runnable {
        public void run() {
            toLevel(1);
            Creature minion = GameWorld.spawn(36, 57, 16, 0);
            GameWorld.player.moveTo(minion.posX + 40, minion.posY);
            minion.think();
            // With the player 40 px away the minion is in state 1; at 400 px away it is in state
            // 2.
            Assert.assertEquals(1, minion.state);
            GameWorld.player.moveTo(minion.posX - 400, minion.posY);
            minion.think();
            Assert.assertEquals(2, minion.state);
            // Clears an open area of rows 20 to 30 and columns 20 to 34, with a wall in column 27
            // from row 22 to 28. Row 25 is blocked, so the walker must go round by rows 20 to 21
            // or 29 to 30.
            for (int r = 20; r <= 30; r++) {
                for (int c = 20; c <= 34; c++) {
                    Camera.map[r][c] = c == 27 && r >= 22 && r <= 28 ? 1 : 0;
                }
            }
            Creature walker = GameWorld.spawn(36, 24, 25, 0);
            // 30 * 16 + 8 = 488, the centre of column 30; reaching 480 counts as arrived.
            int goal = 30 * 16 + 8;
            for (int i = 0; i < 300 && walker.posX < goal - 8; i++) {
                walker.tryMove(goal, 25 * 16 + 8);
            }
            Assert.assertTrue(walker.posX >= goal - 8);
            // A bomber (37) touching its target blasts the area once and is spent.
            Creature bomber = GameWorld.spawn(37, 40, 16, 0);
            GameWorld.player.moveTo(bomber.posX + 12, bomber.posY);
            // updateRects writes the moved player's rectangles into the layer, so the bomber sees
            // the contact.
            GameWorld.player.updateRects(GameWorld.player.slot);
            bomber.target = GameWorld.player;
            int health = GameWorld.player.health;
            bomber.attackOrMove(GameWorld.player.posX, GameWorld.player.posY, 2);
            // The blast's damage is the bomber's maxHealth minus the player's armor.
            Assert.assertEquals(health - (bomber.maxHealth - GameWorld.player.armor), GameWorld.player.health);
            Assert.assertNull(GameWorld.actorAt(bomber.slot));
            // Its blast is a contact effect: it throws the player back and ends with its animation.
            Creature blast = GameWorld.findActorByType(43);
            int x = GameWorld.player.posX;
            blast.act();
            // The player stands east of the blast, so the push raises x.
            Assert.assertTrue(GameWorld.player.posX > x);
            for (int i = 0; i < 10 && GameWorld.actorAt(blast.slot) != null; i++) {
                blast.act();
            }
            Assert.assertNull(GameWorld.actorAt(blast.slot));
            // A blast touching the player and a heavy unit throws the player back and still hits the unit.
            Creature heavy = GameWorld.spawn(22, 45, 16, 0);
            // The blast is placed 12 px east of the heavy unit and the player 12 px east of the
            // blast, so it touches both.
            blast = GameWorld.effect(43, heavy.posX + 12, heavy.posY, 0);
            GameWorld.player.moveTo(blast.posX + 12, blast.posY);
            GameWorld.player.updateRects(GameWorld.player.slot);
            health = heavy.health;
            blast.act();
            Assert.assertEquals(health - 30, heavy.health);
        }
    }

    /** Walking into a wall snaps the box to the 8-pixel grid; a pinned player takes no knockback. */
    public static class Collision implements Runnable {
        public void run() {
            toLevel(1);
            Creature p = GameWorld.player;
            // 16 + 13 = 29 px, which is in column 1; 16 * 16 + 8 puts the player at the centre of
            // row 16.
            p.moveTo(16 + 13, 16 * 16 + 8);
            p.updateRects(p.slot);
            hold(LEFT, 6);
            p.readRects(Creature.box, 1);
            // The box's left edge has been snapped to a multiple of 8 and is not inside a solid
            // tile.
            Assert.assertEquals(0, Creature.box[0] % 8);
            Assert.assertTrue(Camera.tileAt(Creature.box[0], p.posY) != 1);
            int health = p.health;
            int x = p.posX;
            p.pinned = 1;
            // With pinned set, knockback changes neither health nor position.
            p.knockback(3, false, 8, 1, 50);
            Assert.assertEquals(health, p.health);
            Assert.assertEquals(x, p.posX);
            p.pinned = 0;
            p.knockback(3, false, 8, 1, 50);
            // Unpinned, the same call moves the player 8 px east and costs health.
            Assert.assertEquals(x + 8, p.posX);
            Assert.assertTrue(p.health < health);
            // An actor in layer 1 stops him as a wall does.
            Creature block = GameWorld.spawn(36, 5, 16, 0);
            block.enabled = false;
            hold(RIGHT, 20);
            // The assertion measures both boxes as 8 px on either side of the position, so the
            // player's right edge stops at or before the block's left edge.
            Assert.assertTrue(p.posX + 8 <= block.posX - 8);
        }
    }

    /** Layer queries: special kinds only when asked for, the own slot left out, nothing found gives null. */
    public static class Layers implements Runnable {
        public void run() {
            toLevel(1);
            Creature tower = GameWorld.spawn(19, 30, 30, 0);
            // A layer entry holds the kind at index 0 and the rectangle at indexes 1 to 4.
            GameWorld.layers[0][tower.slot][0] = (short) tower.kind;
            short[] r = GameWorld.layers[0][tower.slot];
            int[] towers = {19};
            // Kind 19 counts as a blocker only when the last argument is true.
            Assert.assertEquals(-1, Creature.findBlockerFromList(44, towers, 0, r[1], r[2], r[3], r[4], false));
            Assert.assertEquals(tower.slot, Creature.findBlockerFromList(44, towers, 0, r[1], r[2], r[3], r[4], true));
            // Searching with the tower's own slot over its own rectangle finds nothing.
            Assert.assertEquals(-1, Creature.findOverlapping(tower.slot, 0, r[1], r[2], r[3], r[4]));
            // An empty result is null, not an empty array.
            Assert.assertNull(Creature.collectOverlapping(-1, 0, 2, 2, 4, 4));
            Assert.assertSame(tower, GameWorld.findActorIn(19, r[1] + 1, r[2] + 1, 2, 2));
        }
    }

    /** Requests asked per item less those done; the gate's three steps; the weapon tier rebuilt from purchases. */
    public static class Purchases implements Runnable {
        public void run() {
            toMainMenu();
            // A purchase record with one shield request done: seven flags, the score, four counts.
            java.io.ByteArrayOutputStream record = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(record);
            try {
                out.write(new byte[7]);
                out.writeInt(0);
                out.writeInt(1);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("CZZZ_sms", true);
                store.addRecord(record.toByteArray(), 0, record.size());
                store.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // loadShopData reads the record just added.
            GameCanvas.loadShopData();
            // Dialog kind 2 asks for 1 request, and kind 4 asks for 2.
            GameCanvas.showDialog(2, 2, "04", "00");
            Assert.assertEquals(1, GameCanvas.dialogArg);
            GameCanvas.showDialog(4, 2, "04", "02");
            Assert.assertEquals(2, GameCanvas.dialogArg);
            GameCanvas.setState(3, true);
            boolean[][] owned = {{false, false, false}, {true, false, false}, {true, true, false}};
            // The gate's requests equal 3 minus the parts owned: none owned asks 3, one asks 2 and
            // two ask 1. Mask 32 is the key passed to updateLevelText.
            for (int i = 0; i < owned.length; i++) {
                GameCanvas.ownedBits = owned[i];
                GameCanvas.selectedLevelNum = 2;
                GameCanvas.keyPressedMask = 32;
                GameCanvas.updateLevelText();
                Assert.assertEquals(3 - i, GameCanvas.dialogArg);
                GameCanvas.setState(3, true);
            }
            GameCanvas.ownedBits = new boolean[]{true, true, true};
            GameCanvas.levelTextOpen = true;
            GameCanvas.updateLevelText();
            // With all three owned, the open level text just closes.
            Assert.assertFalse(GameCanvas.levelTextOpen);
            GameCanvas.ownedB = true;
            GameCanvas.pendingUpgrades = 1;
            GameCanvas.setState(0, true);
            // Going through state 0 to state 3 applies the pending upgrade, giving weaponTier 2.
            GameCanvas.setState(3, true);
            Assert.assertEquals(2, GameWorld.weaponTier);
            GameCanvas.ownedC = true;
            GameCanvas.saveLevels[0][0] = 5;
            GameCanvas.saveLevels[0][8] = 1;
            GameCanvas.resetGameData();
            // With ownedC set, loading slot 0 raises the tier to 3.
            GameCanvas.loadSlot(0);
            Assert.assertEquals(3, GameWorld.weaponTier);
        }
    }
}
