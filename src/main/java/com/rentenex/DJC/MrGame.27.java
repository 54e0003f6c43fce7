package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame  extends Activity implements Runnable, View.OnTouchListener 
{
    //! angle table for movement updates
    public static short[] appSinCosTable;

    //! display size
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    //! text box position
    public static int p_tbTextX;
    public static int p_tbTextY;
    public static int p_tb_scroll;
    public static int p_tbFont;
    public static boolean g_isMiniScene;
    public static int g_miniSceneBannerTime;
    public static int g_theme;
    public static byte[] p_options;
    public static float p_tf_Xx, p_tf_Xy, p_tf_Yx, p_tf_Yy, p_tf_X1, p_tf_Y1;
    public static String g_name;
    public static int resultsY;
    public static int resultsTapY;
    public static int resultsFrameHandle = 0;
    public static boolean g_calibration;
    public static boolean logicStarted;
    public static boolean logicIsRunning;

    public static void resultsPaintName(int x, int y) {
        final String s = g_name;
        final int offset = 2;
        gfx_setColorExt(0xff000000, 0x12);
        egfx_push();
        egfx_scaleAbout(0x14000, x, y + offset + gfx_getFontHeight(5) * 2 / 3);
        gfx_drawString(0x5, s, x, y + offset, 0);
        egfx_pop();
        // Resets the colour so later text is not drawn with this one.
        gfx_setColorExt(0, 0);
    }

    public static void resultsUpdate(int elapsed) {
        logicUpdate(elapsed);
        // The frame is re-placed at resultsY each update only while its handle is positive and the
        // element still exists.
        if (resultsFrameHandle > 0 && eg_elementExists(resultsFrameHandle)) {
            eg_setElementDimensions(resultsFrameHandle, eg_getElementLocalX(resultsFrameHandle), resultsY, eg_getElementWidth(resultsFrameHandle), eg_getElementHeight(resultsFrameHandle));
            resultsAddButton();
        }
    }

    public static void resultsPaintWorld() {
        // The live world is painted only while logic is both started and running; otherwise only
        // the decorations are.
        if (logicIsRunning && logicStarted) {
            worldPaint();
        }
        else {
            worldDecorationsPaint();
        }
    }

    public static void resultsPaint(int y) {
        t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
        // wrap the background offset into the repeating 722 pixel pattern
        int bgY = y;
        // Example: y 1017 becomes 295, then -427, so the background is never drawn with a positive
        // offset.
        while (bgY > 0) {
            bgY -= 722;
        }
        viewPaintGameBg(bgY);
        resultsPaintWorld();
        p_gfx_drawSubImage(460, dynamic_X_RES >> 1, y + dynamic_Y_RES * 2 / 15, 16, 4096, 4096, 0, 0);
        if (g_theme == 0) {
            viewPaintMenuBottom(y);
        }
    }

    public static void resultsPaintOverlay(int y) {
        t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
        tb_setBorderedLocation(0, y + dynamic_Y_RES * 2 / 15 + 106 + 0);
        tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
        final int left = dynamic_X_RES - 438 >> 1;
        p_gfx_drawSubImage(464, dynamic_X_RES >> 1, resultsTapY + 42, 0, 4096, 4096, 0, 0);
        viewPaintGameOverlay(false);
        viewPaintHud(logicGetScore());
        viewDrawBorder();
    }

    public static void resultsPaintButton(int handle, int id, final int x, final int y, final int w, final int h) {
        viewDrawButton(x, y, w, h, eg_getElementState(handle) == 2);
        String caption = eg_getCaption(handle);
        int font = 8;
        gfx_drawString(font, caption, (w - gfx_stringWidth(font, caption) >> 1) + x, y + 5, 0);
        // This button draws an extra image at its lower right corner. The clip is reset first so
        // the image is not cut to the button.
        if (id == 20482) {
            t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
            p_gfx_drawSubImage(480, x + w, y + h, 96, 4096, 4096, 0, 0);
        }
    }

    public static void doodlerPreinit() {
        doodlerSpeed = new int[2];
        doodlerBullets = new int[50];
    }

    public static void doodlerFree() {
        doodlerSpeed = null;
        doodlerBullets = null;
    }

    /**
     * doodlerPreinit must have run first; both arrays are filled here, and doodlerFree leaves them
     * null.
     */
    public static void doodlerReset() {
        doodlerX = 1310720;
        doodlerY = 0;
        doodlerFrame = 0;
        doodlerDir = 0;
        doodlerDirDest = 0;
        doodlerProgress = 0;
        doodlerProgressPlus_fp = 0;
        doodlerJumpDist = 0;
        doodlerJumpFrames = 0;
        doodlerJumpTime = 0;
        doodlerPowerup = 0;
        doodlerPowerupSpeed = 0;
        doodlerPowerupDoSpeedDecrease = false;
        doodlerIsDead = false;
        doodlerEndScroll = false;
        doodlerEndScroll2 = false;
        doodlerEndScrollSpeed = 0;
        doodlerEndScrollingOffset = 0;
        doodlerEndScrollTime = 0;
        doodlerDieType = 0;
        doodlerDieTime = 0;
        doodlerDestX = 0;
        doodlerDestY = 0;
        doodlerShootTime = 0;
        doodlerShootAngle = 0;
        doodlerBulletsSize = 0;
        utilFillIntArray(doodlerSpeed, 0);
        utilFillIntArray(doodlerBullets, 0);
        doodlerJumps = 0;
        doodlerShoeJumps = 0;
        doodlerHasShield = false;
        doodlerShieldTime = 0;
        doodlerEndScrollX = 0;
        doodlerEndScrollY = 0;
        doodlerJumpForce = 4423;
        doodlerRotationAngle = 0;
        doodlerRotationStep = 0;
        doodlerSpringShoesOffset = 12;
        // This comes after doodlerJumpForce and doodlerPowerup are set, because the jump reads
        // both. With powerup 0 it does not touch the shoe fields.
        doodlerJump(0);
        doodlerBulletBubbleTime = 0;
        doodlerShoeTime = 0;
    }

    public static void doodlerSetPowerup(final int powerup, final int rx, final int ry) {
        // A second powerup is ignored while one is active.
        if (doodlerPowerup > 0) {
            return;
        }
        doodlerPowerup = powerup;
        doodlerPowerupTime = 0;
        if (powerup == 2)
        {
            soundPlaySfx(15, 1);
            doodlerPowerupSpeed = 983;
            // The powerup speed is adopted at once only if it is not slower than the current
            // upward speed. Otherwise doodlerUpdateVelocityY lets the current speed decay until
            // they meet. Rocket starts at 0, so it takes over only once the speed is zero or
            // below.
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            doodlerShootTime = 0;
        }
        else if (powerup == 3) // Jetpack
        {
            soundPlaySfx(9, 1);
            doodlerPowerupSpeed = 4423;
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            statsIncrease(15, 1);
            doodlerShootTime = 0;
        }
        else if (powerup == 4) // Spring shoes
        {
            doodlerShoeJumps = 0;
            doodlerShoeTime = 0;
            doodlerSpringShoesOffset = 12;
        }
        else if (powerup == 6) // Rocket
        {
            soundPlaySfx(28, 1);
            doodlerPowerupSpeed = 0;
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            statsIncrease(0x10, 1);
            doodlerShootTime = 0;
        }
        else if (powerup == 5) {
            doodlerRotationAngle = 0;
            doodlerRotationStep = 0x40 << 12;
            doodlerShootTime = 0;
        }
    }

    public static void doodlerSetShield() {
        doodlerHasShield = true;
        doodlerShieldTime = 0;
    }

    /**
     * Replays the vertical speed schedule of the active powerup, one step per unit of time, from
     * the current time and speed, and returns the y where the speed stops being positive. It only
     * reads the globals. If the speed starts at zero or below, it returns doodlerY unchanged.
     * Speed changes only for powerups 2, 3 and 6, so with any other powerup and a positive speed
     * the loop does not end.
     */
    public static int doodler_calcPowerupLanding() {
        int y = MrGame.doodlerY;
        int time = MrGame.doodlerPowerupTime;
        int speed = MrGame.doodlerSpeed[1];
        while (speed > 0) {
            time++;
            if (doodlerPowerup == 2) {
                if (time < 1333) {
                    speed += 2;
                }
                else if (time >= 3333) {
                    speed -= 7;
                }
                else if (time >= 2833) {
                    speed -= 2;
                }
            }
            else if (doodlerPowerup == 3) {
                if (time < 1000) {
                    speed += 5;
                }
                else if (time >= 3000) {
                    speed -= 7;
                }
                else if (time >= 2000) {
                    speed -= 3;
                }
            }
            else if (doodlerPowerup == 6) {
                if (time < 333) {
                    speed += 5;
                }
                else if (time < 1583) {
                    speed += 10;
                }
                else if (time >= 4916) {
                    speed -= 7;
                }
                else if (time >= 3066) {
                    speed -= 4;
                }
            }
            y += speed;
        }
        return y;
    }

    public static int doodlerX;
    public static int doodlerY;
    public static int doodlerFrame;
    public static int doodlerDestX;
    public static int doodlerDestY;
    public static int doodlerProgress;
    public static int doodlerProgressPlus_fp;
    public static int doodlerJumpTime;
    public static int doodlerPowerup;
    public static int doodlerPowerupSpeed;
    public static int doodlerEndScrollSpeed;
    public static int doodlerEndScrollingOffset;
    public static int doodlerEndScrollTime;
    public static int doodlerPowerupTime;
    public static int doodlerDieTime;
    public static int doodlerShootTime;
    public static int doodlerShootAngle;
    public static int doodlerBulletsSize;
    public static int[] doodlerSpeed;
    public static int doodlerShoeJumps;
    public static int doodlerJumps;
    public static int doodlerBulletBubbleTime;
    public static int doodlerShieldTime;
    public static int[] doodlerBullets;
    public static int doodlerDir;
    public static int doodlerJumpDist;
    public static int doodlerDirDest;
    public static int doodlerJumpFrames;
    public static int doodlerDieType;
    public static int doodlerSpringShoesOffset;
    public static int doodlerShoeTime;
    public static boolean doodlerPowerupDoSpeedDecrease;
    public static boolean doodlerIsDead;
    public static boolean doodlerHasShield;
    public static boolean doodlerEndScroll;
    public static boolean doodlerEndScroll2;
    public static int doodlerRotationAngle;
    public static int doodlerRotationStep;
    public static int doodlerEndScrollX;
    public static int doodlerEndScrollY;
    public static int doodlerJumpForce;

    public static void doodlerSetJumpForce(final boolean spring) {
        if (spring) {
            doodlerJumpForce = 7372;
        }
        else {
            doodlerJumpForce = 4423;
        }
        // Calibration overrides the spring force.
        if (MrGame.g_calibration) {
            doodlerJumpForce = 3972;
        }
    }

    public static void doodlerUpdateProgress(final int y) {
        if (doodlerIsDead || doodlerEndScroll) {
            return;
        }
        // Progress is counted in whole units of 1 << 13; the remainder carries into the next call.
        // Example: plus_fp 5000 and y 4000 give 9000 >> 13 = 1, leaving 808. The arithmetic shift
        // floors negative sums, so the remainder stays within 0..8191.
        final int progress = MrGame.doodlerProgressPlus_fp + y >> 13;
        MrGame.doodlerProgress += progress;
        MrGame.doodlerProgressPlus_fp = MrGame.doodlerProgressPlus_fp + y - (progress << 13);
    }

    public static void doodlerUpdateVelocityX(final int vx) {
        if (doodlerIsDead) {
            return;
        }
        if (utilSignZero(vx) != utilSignZero(MrGame.doodlerSpeed[0])) {
            MrGame.doodlerDirDest = 0;
        }
        MrGame.doodlerSpeed[0] = vx;
    }

    public static void doodlerSetDirection() {
        final int dir = utilSignZero(MrGame.doodlerSpeed[0]);
        MrGame.doodlerDirDest += MrGame.doodlerSpeed[0];
        // Facing changes only after more than 6 << 12 = 24576 of horizontal speed has built up in
        // one direction. doodlerUpdateVelocityX clears the sum when the sign of the speed flips.
        // Powerup 5 freezes facing.
        if (dir != 0 && MrGame.doodlerPowerup != 5 && utilAbs(MrGame.doodlerDirDest) > 6 << 12) {
            MrGame.doodlerDir = dir;
        }
    }

    /**
     * Applies gravity of 7 per update, or the powerup's speed schedule, and limits downward speed
     * to -4423.
     */
    public static void doodlerUpdateVelocityY() {
        if (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) {
            MrGame.doodlerSpeed[1] -= 7;
        }
        else if (MrGame.doodlerPowerupDoSpeedDecrease && MrGame.doodlerPowerupSpeed >= MrGame.doodlerSpeed[1]) {
            MrGame.doodlerSpeed[1] = MrGame.doodlerPowerupSpeed;
            MrGame.doodlerPowerupDoSpeedDecrease = false;
        }
        else if (MrGame.doodlerPowerupDoSpeedDecrease) {
            MrGame.doodlerSpeed[1] -= 7;
            if (MrGame.doodlerPowerup == 2) {
                MrGame.doodlerPowerupSpeed += 2;
            }
            else if (MrGame.doodlerPowerup == 3) {
                MrGame.doodlerPowerupSpeed += 5;
            }
            else if (MrGame.doodlerPowerup == 6) {
                MrGame.doodlerPowerupSpeed += 5;
            }
        }
        else if (MrGame.doodlerPowerup == 2) {
            if (MrGame.doodlerPowerupTime < 1333) {
                MrGame.doodlerSpeed[1] += 2;
            }
            else if (MrGame.doodlerPowerupTime >= 2833) {
                MrGame.doodlerSpeed[1] -= 2;
            }
        }
        else if (MrGame.doodlerPowerup == 3) {
            if (MrGame.doodlerPowerupTime < 1000) {
                MrGame.doodlerSpeed[1] += 5;
            }
            else if (MrGame.doodlerPowerupTime >= 2000) {
                MrGame.doodlerSpeed[1] -= 3;
            }
        }
        else if (MrGame.doodlerPowerup == 6) {
            if (MrGame.doodlerPowerupTime < 333) {
                MrGame.doodlerSpeed[1] += 5;
            }
            else if (MrGame.doodlerPowerupTime < 1583) {
                MrGame.doodlerSpeed[1] += 10;
            }
            else if (MrGame.doodlerPowerupTime >= 3066) {
                MrGame.doodlerSpeed[1] -= 4;
            }
        }
        if (MrGame.doodlerSpeed[1] < -4423) {
            MrGame.doodlerSpeed[1] = -4423;
        }
    }

    public static void doodlerBulletsUpdate() {
        if (MrGame.doodlerShootTime > 0) {
            --MrGame.doodlerShootTime;
        }
        // Each bullet takes 5 ints: x, y, angle, start speed, accumulated drop. With 50 ints there
        // is room for 10 bullets, the limit doodlerShoot enforces.
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            int x = MrGame.doodlerBullets[i * 5 + 0];
            int y = MrGame.doodlerBullets[i * 5 + 1];
            int vel = 8847;
            // In these themes bullets start with their own speed and slow by 19 each update. In
            // other themes the drop stays 0 and the speed stays 8847.
            if (MrGame.g_theme == 0 || MrGame.g_theme == 103 || MrGame.g_theme == 105 || MrGame.g_theme == 108) {
                vel = MrGame.doodlerBullets[i * 5 + 3];
                final int[] doodlerBullets = MrGame.doodlerBullets;
                final int index = i * 5 + 4;
                doodlerBullets[index] += 19;
            }
            // Without aiming, a bullet moves straight up by speed minus drop. With aiming, the
            // speed is split so that the x and y parts together keep the magnitude vel.
            if (MrGame.p_options[4] != 1) {
                y += vel - MrGame.doodlerBullets[i * 5 + 4];
            }
            else {
                // Together the two shifts index the table by angle >> 7, so an angle of ±8192
                // gives ±64. The 0x1FF mask wraps negative indices into 0..511.
                final int angle = MrGame.doodlerBullets[i * 5 + 2] >> 3;
                int xSpeed = MrGame.fpMul(vel, MrGame.appSinCosTable[angle >> 4 & 0x1FF]);
                int ySpeed = MrGame.fpSqrt(fpSquare(vel) - fpSquare(xSpeed));
                ySpeed -= MrGame.doodlerBullets[i * 5 + 4];
                x += xSpeed;
                y += ySpeed;
            }
            // A bullet stays while inside x 0..320 << 13 and y 0..max(scaled screen height, 640)
            // << 13. Example: a height of 800 scales to 800 * 512 / 724 = 565, so the limit is 640
            // << 13.
            if (y <= utilMax((MrGame.dynamic_Y_RES << 9) / 724, 640) << 13 && x >= 0 && x <= 2621440 && y >= 0) {
                if (MrGame.objects_checkShoot(x, y)) {
                    // Decrementing i revisits this slot, which now holds the next bullet.
                    doodler_removeBullet(i);
                    --i;
                }
                else {
                    MrGame.doodlerBullets[i * 5 + 1] = y;
                    MrGame.doodlerBullets[i * 5 + 0] = x;
                }
            }
            else {
                doodler_removeBullet(i);
                --i;
                // Stats 7 and 8 are cleared only when a bullet leaves the bounds, not when it
                // hits.
                achievement_clearStat(7);
                achievement_clearStat(8);
            }
        }
    }

    public static void doodlerMoveBullets(final int y) {
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            final int[] doodlerBullets = MrGame.doodlerBullets;
            final int index = i * 5 + 1;
            doodlerBullets[index] -= y;
        }
    }

    public static void doodlerPaintBullets() {
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            final int x = MrGame.doodlerBullets[i * 5 + 0];
            final int y = MrGame.doodlerBullets[i * 5 + 1];
            final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
            // screen position packed as (x << 16) | (y & 0xffff)
            final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                    & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;
            final int screenX = pos >> 16;
            // Shifting left and back sign-extends the low 16 bits, so y values above the screen
            // top stay negative.
            final int screenY = pos << 16 >> 16;
            egfx_push();
            if (MrGame.g_theme == 104) {
                egfx_rotateAbout(MrGame.doodlerShootAngle, screenX, screenY);
            }
            if (MrGame.g_theme == 106) {
                egfx_scaleAbout(0x14000, screenX, screenY);
            }
            p_gfx_drawSubImage(theme_getImage(510), screenX, screenY, 48, 4096, 4096, 0, 0);
            egfx_pop();
        }
    }

    public static void doodler_removeBullet(final int index) {
        // Removing shifts the later bullets down by one slot, so the count must drop afterwards.
        utilRemoveElements(MrGame.doodlerBullets, MrGame.doodlerBulletsSize * 5 - index * 5, index * 5, 5);
        --MrGame.doodlerBulletsSize;
    }

    public static void doodlerShoot(final int x, final int y) {
        // Shooting is only possible with no powerup or with spring shoes, and not when dead.
        if (doodlerIsDead || (MrGame.doodlerPowerup != 0 && MrGame.doodlerPowerup != 4)) {
            return;
        }
        if (MrGame.doodlerBulletsSize >= 10) {
            return;
        }
        int angle = 0;
        if (MrGame.p_options[4] == 1) {
            final int dx = x - (MrGame.dynamic_X_RES >> 1);
            // The aim angle scales so that the screen edges give ±8192. Example: width 480, tap x
            // 360 gives (120 << 13) / 240 = 4096.
            angle = (dx << 13) / (MrGame.dynamic_X_RES >> 1);
        }
        MrGame.doodlerShootAngle = angle;
        MrGame.doodlerShootTime = 333;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 0] = doodlerShootStartX(angle);
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 1] = doodlerShootStartY(angle);
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 2] = angle;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 4] = 0;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = 0;
        if (MrGame.g_theme == 0 || MrGame.g_theme == 103 || MrGame.g_theme == 105 || MrGame.g_theme == 108) {
            // The start speed is twice the average of the upward speed and 3932 when the doodler
            // rises faster than 3932. Otherwise it is twice 3932.
            MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = 4423 - 491;
            if (MrGame.doodlerSpeed[1] > 4423 - 491) {
                MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = MrGame.doodlerSpeed[1] + 4423 - 491 >> 1;
            }
            final int[] doodlerBullets = MrGame.doodlerBullets;
            final int index = MrGame.doodlerBulletsSize * 5 + 3;
            doodlerBullets[index] <<= 1;
            if (MrGame.rand() % 2 == 0) {
                soundPlaySfx(23, 1);
            }
            else {
                soundPlaySfx(24, 1);
            }
        }
        else if (MrGame.g_theme == 106) {
            if (MrGame.rand() % 2 == 0) {
                soundPlaySfx(37, 1);
            }
            else {
                soundPlaySfx(38, 1);
            }
        }
        else if (MrGame.rand() % 2 == 0) {
            soundPlaySfx(16, 1);
        }
        else {
            soundPlaySfx(17, 1);
        }
        ++MrGame.doodlerBulletsSize;
    }

    public static int doodlerShootStartX(final int angle) {
        final int startX = MrGame.doodlerX;
        final int pivotY = MrGame.doodlerY + 385024;
        egfx_push();
        // The factor is 1 / 65536. The muzzle point 303104 above doodlerY is rotated about a pivot
        // 385024 above it. push and pop keep the rotation from leaking into later drawing.
        p_egfx_coord_rotateAbout_f(1.5258789E-5f * angle, (float) MrGame.doodlerX, (float) pivotY);
        final int x = (int)(MrGame.doodlerX * MrGame.p_tf_Xx + (MrGame.doodlerY + 303104) * MrGame.p_tf_Xy + MrGame.p_tf_X1);
        egfx_pop();
        return x;
    }

    public static int doodlerShootStartY(final int angle) {
        int y = MrGame.doodlerY + 385024;
        egfx_push();
        p_egfx_coord_rotateAbout_f(1.5258789E-5f * angle, (float) MrGame.doodlerX, (float) y);
        y = (int)(MrGame.doodlerX * MrGame.p_tf_Yx + (MrGame.doodlerY + 303104) * MrGame.p_tf_Yy + MrGame.p_tf_Y1);
        egfx_pop();
        return y;
    }

    public static void doodlerJump(final int doodlerY) {
        MrGame.doodlerY = doodlerY;
        MrGame.doodlerSpeed[1] = MrGame.doodlerJumpForce;
        ++MrGame.doodlerFrame;
        MrGame.doodlerJumpTime = 0;
        if (MrGame.doodlerPowerup == 4) {
            MrGame.doodlerSpringShoesOffset = 0;
            // Spring shoes always jump at 7372, whatever doodlerJumpForce holds.
            MrGame.doodlerSpeed[1] = 7372;
            ++MrGame.doodlerShoeJumps;
            MrGame.doodlerShoeTime = 0;
        }
        ++MrGame.doodlerJumps;
    }

    public static boolean doodler_hasJetpack() {
        return MrGame.doodlerPowerup == 3;
    }

    public static boolean doodler_hasRocket() {
        return MrGame.doodlerPowerup == 6;
    }

    public static int doodlerGetProgress() {
        return MrGame.doodlerProgress;
    }

    public static boolean doodlerIsEndScene() {
        return MrGame.doodlerEndScroll;
    }

    public static void doodlerEndScene() {
        if (g_isMiniScene) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;
            sound_stopLoopingSfx(-1);
        }
        // The end sound plays only on the first call. The flag is set afterwards on every call.
        if (!MrGame.doodlerEndScroll) {
            sound_stopLoopingSfx(-1);
            soundPlaySfx(8, 1);
        }
        MrGame.doodlerEndScroll = true;
        final int doodlerSpeed = MrGame.doodlerSpeed[1];
        MrGame.doodlerSpeed[1] = -983;
        MrGame.doodlerEndScrollSpeed = -8847;
        MrGame.doodlerY -= MrGame.doodlerEndScrollSpeed;
        MrGame.doodlerEndScrollingOffset = 0;
        final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
        final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((MrGame.doodlerX >> 13) * 724 >> 9) << 16
                & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((MrGame.doodlerY >> 13) * 724 >> 9) & 0xffff;
        final int doodlerEndScrollX = pos >> 16;
        // The stored end position sits 21 pixels above the screen point of the doodler.
        final int doodlerEndScrollY = (pos << 16 >> 16) - 21;
        MrGame.doodlerEndScrollX = doodlerEndScrollX;
        MrGame.doodlerEndScrollY = doodlerEndScrollY;
        // Objects move by the sum of the end scroll speed and the speed before the end.
        // Decorations and the overlay get the opposite sign.
        MrGame.objects_move(-(MrGame.doodlerEndScrollSpeed + doodlerSpeed));
        MrGame.worldDecorationsMove(MrGame.doodlerEndScrollSpeed + doodlerSpeed);
        MrGame.viewOffsetGameOverlay(MrGame.doodlerEndScrollSpeed + doodlerSpeed);
    }

    public static void doodlerEndScene2() {
        // This runs once; later calls do nothing until doodlerEndScroll2 is cleared by
        // doodlerReset.
        if (!MrGame.doodlerEndScroll2) {
            MrGame.doodlerEndScroll2 = true;
            final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
            final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((MrGame.doodlerX >> 13) * 724 >> 9) << 16
                    & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((MrGame.doodlerY >> 13) * 724 >> 9) & 0xffff;
            final int doodlerEndScrollX = pos >> 16;
            final int doodlerEndScrollY = (pos << 16 >> 16) - 21;
            MrGame.doodlerEndScrollX = doodlerEndScrollX;
            MrGame.doodlerEndScrollY = doodlerEndScrollY;
            MrGame.logicEndScene();
            resultsSetY(1017);
        }
    }

    /**
     * Slides objects and the results panel by fixed steps while resultsGetY is positive. After
     * that, logicEndEndScene is called on every call.
     */
    public static void doodlerUpdateEndScene2() {
        ++MrGame.doodlerEndScrollTime;
        if (resultsGetY() > 0) {
            MrGame.objects_move(6250);
            resultsMoveY(-7500);
            return;
        }
        MrGame.logicEndEndScene();
    }
}
