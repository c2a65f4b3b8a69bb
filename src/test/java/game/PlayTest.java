package game;

import harness.Emu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    @Before
    public void start() throws Exception {
        Emu.start("com.MainMidlet", false);
    }

    @After
    public void stop() throws Exception {
        Emu.stop();
    }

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
