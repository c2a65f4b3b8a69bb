/*
 * Runs the com.PlayJobs scenarios (reaching level 0, movement, attacks, the in-play menu, the shop
 * and key gating), each in a MIDlet started fresh by Scenarios. The names are passed as strings so
 * that only the emulator's loader loads the scenario classes.
 */
package game;

import harness.Emu;

import org.junit.Test;

public class PlayTest extends Scenarios {
    @Test
    public void newGameReachesLevel0() throws Exception {
        Emu.run("com.PlayJobs$Reach");
    }

    @Test
    public void playerMovesAndIsStopped() throws Exception {
        Emu.run("com.PlayJobs$Move");
    }

    @Test
    public void fireStrikesAnEnemy() throws Exception {
        Emu.run("com.PlayJobs$Attack");
    }

    @Test
    public void inPlayMenuResumesAndQuits() throws Exception {
        Emu.run("com.PlayJobs$Menu");
    }

    @Test
    public void shopOpensFromPlayAndReturns() throws Exception {
        Emu.run("com.PlayJobs$Shop");
    }

    @Test
    public void keysGatedWhileLocked() throws Exception {
        Emu.run("com.PlayJobs$Gating");
    }
}
