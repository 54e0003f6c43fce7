/*
 * Seeds a full table of 10 scores, whose last entry is 1, and stats with best 1 and total 1000. It
 * then climbs to a score above 10 and falls. The results line, the stats, and a table where the
 * new score replaces the last row with Ann as its name must all follow.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameOverTest {
    @Test
    public void aFallShowsTheResultsAndTheScoreEntersTheTableAndStats() throws IOException {
        SaveFiles.writeState("Ann", 0, 181062826, 0, 1, 0, 1000); // best 1, total 1000
        // The last entry is 1, so a score above 10 beats it.
        int[] table = {9000000, 8000000, 7000000, 6000000, 5000000, 4000000, 3000000, 2000000, 1000000, 1};
        SaveFiles.writeScores(table, "P0", "P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9");

        Start.launch();
        Screen.startRun();
        Screen.await("a score above 10", s -> { Screen.climb(); return MrGame.logicScore > 10; }); // unsteered, it can bounce on one platform for good
        String results = Screen.toResults();
        int score = MrGame.logicScore;
        assertTrue(results, results.startsWith("results: score " + MrGame.formatScore(score) + ", best "));
        // Stats 1 and 2 both become the score, since the old best of 1 is lower, and stat 3 adds
        // it to the total of 1000.
        assertArrayEquals(new int[] {score, score, 1000 + score}, new int[] {MrGame.mStatsArray[1], MrGame.mStatsArray[2], MrGame.mStatsArray[3]});
        Screen.tap("play again");
        // Play again must start from score 0 and raise stat 0 to 2.
        Screen.await("a new run", s -> s.startsWith("run: score 0\n") && MrGame.mStatsArray[0] == 2);
        DataInputStream in = new DataInputStream(Files.newInputStream(SaveFiles.file("4200").toPath()));
        table[9] = score;
        for (int i = 0; i < 10; i++) assertEquals(table[i], in.readInt());
        // Skips the remaining 40 of the 50 score ints to reach the names.
        in.skipBytes(40 * 4);
        for (int i = 0; i < 9; i++) assertEquals("P" + i, in.readUTF());
        // The new score's row keeps the state's name, Ann, in the last place.
        assertEquals("Ann", in.readUTF());

        // Falls again so the results screen, and its menu button, can be reached.
        Screen.toResults();
        Screen.tap("menu");
        Screen.shows("menu 0: Main menu\nbutton Play [");
    }
}
