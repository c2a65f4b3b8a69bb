/*
 * Scenarios that run the script engine inside the emulated game. Opening and Tiles drive the game
 * through the Play helpers and check messages, control locks and which triggers start. Engine
 * builds clauses, parameter lists and sequences from byte streams made by data and checks how
 * ScriptManager reads and runs them against a GameWorld. All three read and write the game's
 * static state (GameWorld fields, ScriptManager.strings), so messages are compared against the
 * loaded string table rather than literal text. Engine's last step needs the te_0.bin file that
 * ScriptTest writes before running it.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Assert;

import script.Clause;
import script.ScriptManager;
import script.Sequence;
import script.Trigger;

/** Trigger scripts in play and the engine's rules. */
public class ScriptJobs extends Play {
    /** Level 0's start event runs the opening trigger: locked controls and messages across ticks, waiting while one shows. */
    public static class Opening implements Runnable {
        public void run() {
            toMainMenu();
            choose(0);
            untilState(5, 20);
            press(SOFT_RIGHT);
            untilState(6, 300);
            // By the time state 6 is reached, the opening trigger has already locked the controls
            // and put up string 0.
            Assert.assertTrue(GameWorld.ctrlLocked);
            Assert.assertEquals(ScriptManager.strings[0], GameWorld.message);
            // Twenty ticks in, string 0 still shows; after 30 more (50 in all) the trigger has
            // moved on to string 1.
            tick(20);
            Assert.assertEquals(ScriptManager.strings[0], GameWorld.message);
            tick(30);
            Assert.assertEquals(ScriptManager.strings[1], GameWorld.message);
            // Bounded wait of at most 200 single ticks, so a lock that never lifts fails the
            // assertion below instead of hanging the test.
            for (int i = 0; i < 200 && GameWorld.ctrlLocked; i++) {
                tick(1);
            }
            Assert.assertFalse(GameWorld.ctrlLocked);
            Assert.assertEquals(ScriptManager.strings[3], GameWorld.message);
        }
    }

    /** Special tiles start their triggers: a sequence whose condition fails is skipped, a trigger whose conditions fail does not start. */
    public static class Tiles implements Runnable {
        public void run() {
            toPlay();
            tick(45);
            // 10 * 16 + 8 = 168 and 19 * 16 + 8 = 312: eight pixels into the 16-pixel cell at
            // column 10, row 19, so that three ticks of DOWN reach the special tile.
            GameWorld.player.moveTo(10 * 16 + 8, 19 * 16 + 8);
            hold(DOWN, 3);
            Assert.assertEquals(106, GameWorld.lastTile);
            Assert.assertEquals(ScriptManager.strings[5], GameWorld.message);
            // Forty ticks later the trigger's next message, string 6, has replaced string 5.
            tick(40);
            Assert.assertEquals(ScriptManager.strings[6], GameWorld.message);
            tick(41);
            // Event 1 with value 107 starts nothing, and the scene is still ready afterwards, so
            // the refused trigger left no half-run state behind.
            Assert.assertFalse(GameWorld.startTriggers(1, 107));
            Assert.assertTrue(GameCanvas.gameScene.isReady());
            // Value 105 on the same event does start, showing string 2 at once and adding an actor
            // of type 36.
            Assert.assertTrue(GameWorld.startTriggers(1, 105));
            Assert.assertEquals(ScriptManager.strings[2], GameWorld.message);
            Assert.assertNotNull(GameWorld.findActorByType(36));
        }
    }

    /** Bytes laid out by layout: s a short, i an int, u the string. */
    static DataInputStream data(String layout, int[] v, String utf) {
        // Each character of layout consumes v at the same index, so v must be at least as long as
        // layout. A 'u' ignores its slot in v and writes utf with writeUTF's two-byte length
        // prefix. Example: "sii" with {0, 7, 99} gives 2 + 4 + 4 = 10 bytes.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            for (int i = 0; i < layout.length(); i++) {
                if (layout.charAt(i) == 's') {
                    d.writeShort(v[i]);
                } else if (layout.charAt(i) == 'i') {
                    d.writeInt(v[i]);
                } else {
                    d.writeUTF(utf);
                }
            }
        } catch (IOException e) {
            // Writing to a byte array stream does not throw in practice; the checked exception
            // becomes an assertion error so callers need no throws clause.
            throw new AssertionError(e);
        }
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /**
     * Builds the single-element value list that ScriptManager.start takes for an event's values.
     */
    static Vector one(int value) {
        Vector v = new Vector();
        v.addElement(new Integer(value));
        return v;
    }

    /** The engine's rules, with the world as the target and the shipped script's formats. */
    public static class Engine implements Runnable {
        public void run() {
            try {
                // Checked exceptions from check are wrapped so run fits Runnable and the failure
                // still reaches the test through Emu.run.
                check();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        void check() throws Exception {
            toMainMenu();
            // A fresh world becomes the target, and load must succeed before any clause, parameter
            // or trigger lookup below.
            GameWorld world = new GameWorld();
            Assert.assertTrue(ScriptManager.load());
            ScriptManager.setTarget(world);
            // The clause type picks the format group: command 4 (type 2) reads four ints, event 0 (type 0) one.
            Clause command = new Clause((byte) 2);
            // The short is the command number; each int the format reads becomes one element of
            // values, so four ints give size 4.
            command.load(data("siiii", new int[]{4, 36, 1, 2, 0}, null));
            Assert.assertEquals(4, command.values.size());
            Clause event = new Clause((byte) 0);
            // Two ints are written but event 0's format reads one, so values has size 1: the
            // format decides the count, and the trailing 99 stays unread.
            event.load(data("sii", new int[]{0, 7, 99}, null));
            Assert.assertEquals(1, event.values.size());
            // Parameter types: 1 reads a string, an unknown type reads nothing.
            Vector values = new Vector();
            // The v array only fills the slot for 'u', which data never reads. Format {9, 1} is
            // read in order: 9 takes no bytes, and 1 takes the UTF string.
            ScriptManager.readParams(values, data("u", new int[1], "文字"), new byte[]{9, 1});
            Assert.assertEquals(1, values.size());
            Assert.assertEquals("文字", values.elementAt(0));
            // Triggers match on the event and its values.
            Assert.assertFalse(ScriptManager.start(1, one(104)));
            Assert.assertFalse(ScriptManager.start(0, new Vector()));
            Assert.assertTrue(ScriptManager.start(1, one(105)));
            Assert.assertEquals(ScriptManager.strings[2], GameWorld.message);
            // A sequence stops after the command that made the world busy and resumes with the next.
            Sequence seq = new Sequence();
            // The values pair up with the asserts below: command 0 with 4 shows string 4, command
            // 3 with 5 sets a 5-tick wait, and command 1 with 1 locks the controls.
            seq.load(data("sssisisi", new int[]{0, 3, 0, 4, 3, 5, 1, 1}, null));
            // Zeroing messageTicks clears the busy state left by the message string 2 showed, so
            // run executes the next command instead of waiting.
            GameWorld.messageTicks = 0;
            // run returns false while commands remain after the one that made the world busy.
            Assert.assertFalse(seq.run(world));
            Assert.assertEquals(ScriptManager.strings[4], GameWorld.message);
            // waitTicks still 0 shows the second command has not run yet.
            Assert.assertEquals(0, GameWorld.waitTicks);
            GameWorld.messageTicks = 0;
            Assert.assertFalse(seq.run(world));
            Assert.assertEquals(5, GameWorld.waitTicks);
            Assert.assertFalse(GameWorld.ctrlLocked);
            // Ending the 5-tick wait by hand lets the last command run, and run returns true
            // because the sequence is finished.
            GameWorld.waitTicks = 0;
            Assert.assertTrue(seq.run(world));
            Assert.assertTrue(GameWorld.ctrlLocked);
            // Unload drops the formats and the triggers and numbers triggers from 0 again.
            ScriptManager.unload();
            // Checked right after unload, before the load below fills the formats again.
            Assert.assertNull(ScriptManager.formats0);
            Assert.assertEquals(0, Trigger.nextId);
            // Per-trigger files: te_0.bin (written by the test) replaces trigger 0's part of te_all.bin.
            ScriptManager.load();
            ScriptManager.fromResources = true;
            GameWorld.messageTicks = 0;
            Assert.assertTrue(ScriptManager.start(0, one(0)));
            // String 7 can only come from te_0.bin's single unconditional sequence, which tells it
            // apart from trigger 0's sequences in te_all.bin.
            Assert.assertEquals(ScriptManager.strings[7], GameWorld.message);
        }
    }
}
