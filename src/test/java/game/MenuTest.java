/*
 * Runs each menu scenario of com.MenuJobs, from the start prompt through options, the level grid
 * and the story to the empty save slots, in a MIDlet that Scenarios starts fresh before every
 * test.
 */
package game;

import harness.Emu;

import org.junit.Test;

public class MenuTest extends Scenarios {
    @Test
    public void startAndMusicPrompt() throws Exception {
        Emu.run("com.MenuJobs$Start");
    }

    @Test
    public void mainMenuStartsANewGame() throws Exception {
        Emu.run("com.MenuJobs$MainMenu");
    }

    @Test
    public void mainMenuItemsAndBack() throws Exception {
        Emu.run("com.MenuJobs$Items");
    }

    @Test
    public void optionsStepTheVolume() throws Exception {
        Emu.run("com.MenuJobs$Options");
    }

    @Test
    public void levelGridCursorAndHints() throws Exception {
        Emu.run("com.MenuJobs$LevelGrid");
    }

    @Test
    public void storyScrolls() throws Exception {
        Emu.run("com.MenuJobs$Story");
    }

    @Test
    public void saveSlotsEmpty() throws Exception {
        Emu.run("com.MenuJobs$NoSaves");
    }
}
