package game;

import harness.Emu;

import org.junit.After;
import org.junit.Test;

/** Record stores live as long as the JVM, so a second start is a restart of the program. */
public class ShopTest {
    @After
    public void stop() throws Exception {
        Emu.stop();
    }

    @Test
    public void saveThenLoadAfterRestart() throws Exception {
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Save");
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Load");
    }

    @Test
    public void purchasesRefusedUnpaid() throws Exception {
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Refused");
    }

    @Test
    public void level2GateStaysClosed() throws Exception {
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Gate");
    }
}
