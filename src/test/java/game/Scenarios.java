/*
 * Gives every test a newly constructed MIDlet without startApp, so nothing ticks unless the
 * scenario drives it, and destroys it afterwards.
 */
package game;

import harness.Emu;

import org.junit.After;
import org.junit.Before;

/** Each test starts the MIDlet in MicroEmulator without a window and runs its scenario there. */
public abstract class Scenarios {
    @Before
    public void start() throws Exception {
        Emu.start("com.MainMidlet", false);
    }

    @After
    public void stop() throws Exception {
        Emu.stop();
    }
}
