/*
 * Finishes a run, taps the name on the results screen, and types a longer name. The name is cut to
 * 13 characters and saved as the first field of the state file.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayNameEntryTest {
    @Test
    public void tappingTheNameOpensTheTextInputAndTheTypedNameIsKeptAndSaved() throws IOException {
        Start.launch();
        Screen.startRun();
        Screen.toResults();
        // Before any entry the name is the default "Player".
        assertEquals("Player", MrGame.g_name);
        Screen.tap("#20484"); // the name in the results
        // The input opens prefilled with the current name and text 26 beside it.
        Screen.await("the text input", s -> s.endsWith("\ntext input:  [Player] " + MrGame.p_allTexts[26] + "\n"));
        // 14 characters are typed, one more than the limit.
        assertTrue(Start.type("Fourteen chars"));
        String screen = Start.look();
        // Typing finishes the input, which removes it from the screen.
        assertFalse(screen, screen.contains("text input"));
        assertEquals("Fourteen char", MrGame.g_name); // at most 13
        Screen.tap("menu");
        Screen.shows("menu 0: Main menu\n");
        // Going back to the menu has saved the cut name, the first UTF field of the state file.
        assertEquals("Fourteen char", new DataInputStream(Files.newInputStream(SaveFiles.file(SaveFiles.stateName()).toPath())).readUTF());
    }
}
