/*
 * Runs the com.Rules scenarios: key masks, text wrapping, angles, sprites, stats, minion states,
 * collision, layers and purchase counts. Each runs in a freshly started MIDlet, and naming them as
 * strings keeps this class away from game classes, which the parent loader would give without
 * instrumentation.
 */
package game;

import harness.Emu;

import org.junit.Test;

public class RulesTest extends Scenarios {
    @Test
    public void keyMasksAndEdges() throws Exception {
        Emu.run("com.Rules$Keys");
    }

    @Test
    public void textWrapAndPages() throws Exception {
        Emu.run("com.Rules$Text");
    }

    @Test
    public void quarterAngles() throws Exception {
        Emu.run("com.Rules$Angles");
    }

    @Test
    public void spriteRectsAndAnimationEnds() throws Exception {
        Emu.run("com.Rules$Sprites");
    }

    @Test
    public void statsByKindAndStage() throws Exception {
        Emu.run("com.Rules$Stats");
    }

    @Test
    public void minionStatesAndPaths() throws Exception {
        Emu.run("com.Rules$Minds");
    }

    @Test
    public void collisionSnapAndKnockback() throws Exception {
        Emu.run("com.Rules$Collision");
    }

    @Test
    public void layerQueries() throws Exception {
        Emu.run("com.Rules$Layers");
    }

    @Test
    public void purchaseCountsGateAndWeaponTier() throws Exception {
        Emu.run("com.Rules$Purchases");
    }
}
