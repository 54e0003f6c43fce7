package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayNameEntryTest {
    @Test
    public void tappingTheNameOpensTheTextInputAndTheTypedNameIsKeptAndSaved() throws IOException {
        PlayKit.startRun();
        PlayKit.fall();
        assertEquals("Player", MrGame.g_name);
        PlayKit.tap("#20484"); // the name in the results
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().endsWith("\ntext input:  [Player] " + MrGame.p_allTexts[26] + "\n"), 5000));
        assertTrue(Start.type("Fourteen chars"));
        assertFalse(PlayKit.look(), PlayKit.look().contains("text input"));
        assertEquals("Fourteen char", MrGame.g_name); // at most 13
        PlayKit.tap("menu");
        assertTrue(Start.idleUntil(() -> PlayKit.look().startsWith("menu 0: Main menu\n"), 10000));
        File state = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DoodleJumpX");
        assertEquals("Fourteen char", new DataInputStream(Files.newInputStream(state.toPath())).readUTF());
    }
}
