package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusScreenSizeTest {
    @Test
    public void aNewSurfaceSizeRebuildsTheMenuForIt() {
        Start.launch();
        Start.idle(500);
        String screen = Start.look();
        for (int i = 0; i < 10; i++) { // back and forth, as the surface may change while the game thread paints
            Start.command("size 640 960");
            // the menu frame is centred (x + 160/2) and moved down by a quarter of the new room (y + 160/4)
            Screen.await("the menu at 640x960",
                    s -> s.contains("button Play [257,305 155x56]") && s.contains("button exit [426,871 155x56]"));
            Start.idle(300);
            Start.command("size 480 800");
            Screen.await(screen, screen::equals);
            Start.idle(300);
        }
        assertEquals(screen, Start.look());
    }
}
