package game;

import harness.Emu;

import org.junit.After;
import org.junit.Test;

/** Purchases with a paid answer, in a JVM of their own: the purchase record they leave would change the unpaid tests. */
public class PaidTest {
    @After
    public void stop() throws Exception {
        Emu.stop();
    }

    @Test
    public void paidPurchasesTakeEffectAndAreKept() throws Exception {
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Paid");
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Kept");
    }
}
