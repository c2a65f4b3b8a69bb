/*
 * Runs the paid shop scenario, restarts the MIDlet, then checks the purchase record survived.
 */
package game;

import harness.Emu;

import org.junit.Test;

/** Purchases with a paid answer, in a JVM of their own: the purchase record they leave would change the unpaid tests. */
public class PaidTest extends Scenarios {
    @Test
    public void paidPurchasesTakeEffectAndAreKept() throws Exception {
        Emu.run("com.ShopJobs$Paid");
        // Restart within this JVM: game statics start fresh, record stores are kept.
        Emu.start("com.MainMidlet", false);
        Emu.run("com.ShopJobs$Kept");
    }
}
