/*
 * Runs the script scenarios; engineRules first writes a per-trigger file into the test classes
 * folder so that the Engine scenario can load it as a resource.
 */
package game;

import harness.Emu;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class ScriptTest extends Scenarios {
    @Test
    public void openingTriggerRunsAcrossTicks() throws Exception {
        Emu.run("com.ScriptJobs$Opening");
    }

    @Test
    public void tileTriggersSkipAndRefuse() throws Exception {
        Emu.run("com.ScriptJobs$Tiles");
    }

    @Test
    public void engineRules() throws Exception {
        // A per-trigger sequences file for trigger 0: one sequence, no conditions, message 7.
        File dir = new File(new File(ScriptTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "res/script");
        dir.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "te_0.bin")));
        // Shorts 1, 0, 1 and 0 give the sequence count, the condition count, the command count and
        // command number 0; the int 7 is the string index the message shows.
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(7);
        out.close();
        Emu.run("com.ScriptJobs$Engine");
    }
}
