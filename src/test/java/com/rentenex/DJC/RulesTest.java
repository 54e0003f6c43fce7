package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules that the jobs rest on, run on MrGame's own code. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void decodeadpcmDecodesLowNibbleFirst() {
        int[] out = new int[4];
        // 0x07: +11 at step index 0 (index to 8), then 0 at step 16: +2 (index to 7)
        // 0x80: 0 at step 14: +1 (index 6), then 8 at step 13: -1 (index 5)
        int state = MrGame.decodeadpcm(new byte[] {0x07, (byte) 0x80}, 0, out, 0, 2, 0);
        assertArrayEquals(new int[] {11 << 8, 13 << 8, 14 << 8, 13 << 8}, out);
        assertEquals((5 << 24) | 13, state);
    }

    @Test
    public void stringParamsReplaceTheirPlaceholders() {
        assertEquals("Rank 3: Ann", MrGame.txt_stringParam("Rank %1: %2", new String[] {"3", "Ann"}));
        assertEquals("no %3", MrGame.txt_stringParam("no %3", "x", 1));
    }

    @Test
    public void thousandSeparatorGroupsFromTheRight() {
        assertEquals("1,234,567", MrGame.txt_addThousandSeparator_s(1234567, ","));
        assertEquals("123.456", MrGame.txt_addThousandSeparator_s(123456, "."));
        assertEquals("12", MrGame.txt_addThousandSeparator_s(12, ","));
    }
}
