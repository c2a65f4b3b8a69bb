/*
 * Save and load share one test with a restart between them, because only record stores outlive a
 * start; the unpaid refusal and gate scenarios each run in a fresh MIDlet.
 */
package game;

import harness.Emu;

import org.junit.Test;

/** Record stores live as long as the JVM, so a second start is a restart of the program. */
public class ShopTest extends Scenarios {
    @Test
    public void saveThenLoadAfterRestart() throws Exception {
        Emu.run("com.ShopJobs$Save");
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Load");
    }

    @Test
    public void purchasesRefusedUnpaid() throws Exception {
        Emu.run("com.ShopJobs$Refused");
    }

    @Test
    public void level2GateStaysClosed() throws Exception {
        Emu.run("com.ShopJobs$Gate");
    }
}
