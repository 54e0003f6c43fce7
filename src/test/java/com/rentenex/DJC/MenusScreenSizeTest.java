package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MenusScreenSizeTest {
    static void resize(int w, int h) {
        ((ShadowSurfaceView.FakeSurfaceHolder) MrGame.mSurfaceHolder).emitSurfaceChanged(PixelFormat.RGBX_8888, w, h);
    }

    @Test
    public void aNewSurfaceSizeRebuildsTheMenuForIt() {
        Start.launch();
        Start.idle(500);
        String screen = Start.look();
        for (int i = 0; i < 10; i++) { // back and forth, as the surface may change while the game thread paints
            resize(640, 960);
            // the menu frame is centred (x + 160/2) and moved down by a quarter of the new room (y + 160/4)
            Screen.await("the menu at 640x960",
                    s -> s.contains("button Play [257,306 155x56]") && s.contains("button exit [426,871 155x56]"));
            Start.idle(300);
            resize(480, 800);
            Screen.await(screen, screen::equals);
            Start.idle(300);
        }
        assertEquals(screen, Start.look());
    }
}
