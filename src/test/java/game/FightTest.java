/*
 * Runs each fight scenario of com.FightJobs in a MIDlet that Scenarios starts before and stops
 * after every test. Scenarios are named as strings because this class must not load game classes
 * itself.
 */
package game;

import harness.Emu;

import org.junit.Test;

public class FightTest extends Scenarios {
    @Test
    public void wavesComeAndFight() throws Exception {
        Emu.run("com.FightJobs$Waves");
    }

    @Test
    public void winningLevel0LeadsToLevel1() throws Exception {
        Emu.run("com.FightJobs$WinLevel0");
    }

    @Test
    public void fallWithoutReviveLosesTheLevel() throws Exception {
        Emu.run("com.FightJobs$Fall");
    }

    @Test
    public void lastLevelRunsTheEnding() throws Exception {
        Emu.run("com.FightJobs$Ending");
    }

    @Test
    public void heroesRestAndRespawn() throws Exception {
        Emu.run("com.FightJobs$Heroes");
    }
}
