package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

// Drawing of game objects and animated objects, and the per-frame movement of objects that
// scrolls them down and spawns new platforms.
public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static int[] gameObjects;
    public static int gameObjectsSize;
    public static int[] animObjects;
    public static int animSize;
    public static boolean g_calibration;
    public static int nextScenarioDistance;
    public static boolean isScenarioAhead;
    public static int doodlerPowerup;
    public static boolean visibleShield;
    public static int dynamic_X_RES,dynamic_Y_RES;
    public static int g_theme;

    /**
     * Draws every game object, then every animated object, converting 13-bit fixed-point world
     * positions to screen pixels. A slot whose flags are 0 ends the list.
     */
    public static void objects_paint() {
        final int MIN_UPP_WIDTH = 320;
        // World units are scaled to pixels by 724/512 (about 1.414), and this width in world units
        // is capped at 320. For example, dynamic_X_RES 480 gives 339, capped to 320; that maps
        // back to 452 pixels, so offset_x is (480 - 452) >> 1 = 14.
        int adjusted_x_res = (dynamic_X_RES << 9) / 724;
        adjusted_x_res = adjusted_x_res < MIN_UPP_WIDTH ? utilMax(adjusted_x_res, utilMin(adjusted_x_res, MIN_UPP_WIDTH)) : utilMin(adjusted_x_res, MIN_UPP_WIDTH);
        // horizontal margin that centres the play area on the screen
        int offset_x = (dynamic_X_RES - ((adjusted_x_res * 724) >> 9)) >> 1;
        for (int i = 0; i < gameObjectsSize; i++) {
            int flags = gameObjects[i * 13 + 0];
            // This is a return, not a break, so a zero-flag slot also skips the whole
            // animated-object loop below.
            if (flags == 0) return;
            // screen x in the high 16 bits, screen y in the low 16 bits
            int pos = ((( offset_x + ((( (gameObjects[i*13+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((gameObjects[i*13+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
            // The arithmetic shifts sign-extend both halves, so y can come back negative. Screen y
            // must fit in a signed 16-bit value or x is corrupted.
            int x = (pos >> 16), y = ((pos << 16) >> 16);
            egfx_push();
            // sub-pixel remainder of the scaled position
            double suboffsety = (gameObjects[i*13+2] / 8192.0 * 724 / 512) - (((gameObjects[i*13+2] / (1<<13)) * 724) >> 9);
            // This float difference moves the drawing by the fraction lost to integer scaling, so
            // slow scrolling stays smooth.
            double suboffsetx = (gameObjects[i*13+1] / 8192.0 * 724 / 512) - (((gameObjects[i*13+1] / (1<<13)) * 724) >> 9);
            p_egfx_coord_move_f((float)suboffsetx, -(float)suboffsety);
            int alitrans = 144;
            // Only objects with a positive screen y are drawn; the push and pop around this stay
            // balanced either way.
            if (y > 0) {
                // Flag 0x20 marks an object whose image is chosen by the type in slot 5. Types
                // that match no case leave img at -1 and draw nothing.
                if ((flags & 0x20) != 0) {
                    int img = -1;
                    switch (gameObjects[i * 13 + 5]) {
                        case 4:
                            img = theme_getImage(563);
                            break;
                        case 5:
                            if (g_theme == 102 || g_theme == 107) {
                                // Picked again each frame, so this image flickers between two
                                // frames, one third of the time 564.
                                if (rand() % 3 == 0) img = theme_getImage(564);
                                else img = theme_getImage(565);
                            } else {
                                // The second image is drawn two frames in three, and 564 is then
                                // raised 108 pixels ((77 * 724) >> 9), or 127 pixels ((90 * 724)
                                // >> 9) outside theme 108.
                                if (rand() % 3 != 0) p_gfx_drawSubImage(theme_getImage(565), x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                                img = theme_getImage(564);
                                if (g_theme == 108) {
                                    y -= (((69 + 8) * 724) >> 9);
                                } else {
                                    y -= (((69 + 8 + 13) * 724) >> 9);
                                }
                            }
                            break;
                        case 9:
                            img = theme_getImage(537);
                            // Flag 0x100000 adds bit 4 to the 128 | 16 draw mode for this type and
                            // for type 37.
                            if ((flags & 0x100000) == 0x100000) alitrans |= 4;
                            break;
                        case 7:
                            img = theme_getImage(538);
                            break;
                        case 8:
                            img = theme_getImage(539);
                            break;
                        case 10:
                            {
                                // Slot 3 cycles through five frames: 137 % 250 / 50 = frame 2.
                                int ang_map = gameObjects[i*13+3] % 250;
                                ang_map /= 50;
                                img = theme_getImage(540);
                                img += ang_map;
                            }
                            break;
                        case 11:
                            img = theme_getImage(545);
                            if ((flags & 0x1000000) == 0x1000000) {
                                // Ten frames over a 500 cycle, but only while flag 0x1000000 is
                                // set.
                                int ang_map = gameObjects[i*13+3] % 500;
                                ang_map /= 50;
                                img += ang_map;
                            }
                            break;
                        case 22:
                            {
                                int map[] = {0,1,2,3,4,5};
                                int ang_map = gameObjects[i*13+3] % 250;
                                ang_map /= 50;
                                img = theme_getImage(555);
                                // A positive slot 12 holds the sixth frame, which the 250 cycle
                                // alone never reaches.
                                if (gameObjects[i*13+12] > 0) ang_map = map.length-1;
                                img += map[ang_map];
                            }
                            break;
                        case 24:
                            img = 284;
                            break;
                        case 25:
                            img = 285;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 26:
                            img = theme_getImage(561);
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 27:
                            img = 287;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 28:
                            img = 566;
                            break;
                        case 38:
                            img = 567;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) {
                                img += 1;
                            }
                            break;
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                            img = scenario_getFishyMonsterImg(gameObjects[i*13+5]);
                            break;
                        case 37:
                            img = scenario_getFishyMonsterImg(gameObjects[i*13+5]);
                            if ((flags & 0x100000) == 0x100000) alitrans |= 4;
                            break;
                    }
                    if (img > -1)
                    p_gfx_drawSubImage(img, x, y, alitrans, 1 << 12, 1 << 12, 0, 0);
                } else {
                    int img = theme_getImage(486);
                    int subimg = -1;
                    // Only the first matching flag sets the platform image, in this order: 4,
                    // 0x10, 8, 0x40, then 0x200 or 0x400.
                    if ((flags & 4) != 0) {
                        img = theme_getImage(487);
                    } else if ((flags & 0x10) != 0) {
                        img = theme_getImage(488);
                    } else if ((flags & 8) != 0) {
                        img = theme_getImage(489);
                    } else if ((flags & 0x40) != 0) {
                        img = theme_getImage(490);
                    } else if ((flags & 0x200) != 0 ||
                    ((flags & 0x400) != 0)) {
                        img = theme_getImage(497);
                        if ((flags & 0x800000) != 0) {
                            int MAX = 164;
                            int MIN = 99;
                            int val = gameObjects[i * 13 + 3];
                            // With flag 0x800000, values 100 to 999 give frames 0 to 4 from 1000 -
                            // val capped at 164 (900 gives frame 3). Values 0 to 99 give frames 5
                            // to 8 (0 gives 5 + 99 / 33 = 8). Values of 1000 and above keep the
                            // base frame.
                            if (val < 1000 && val > MIN) {
                                val = 1000 - val;
                                val = val >= MAX? MAX : val;
                                img += val / 33;
                            } else if (val <= MIN) {
                                val = MIN - val;
                                val = val <= 0? 0 : val;
                                img += 5 + val / 33;
                            }
                        }
                        alitrans = 16;
                        y -= 21;
                    }


                    if ((flags & 0x200000) != 0) {
                        int imgl = theme_getImage(491);
                        int imgr = theme_getImage(494);
                        int val = gameObjects[i * 13 + 3];
                        val *= 3;
                        val /= 50;
                        // Side frame from slot 3, capped at 2: 10 gives 0, 17 gives 1, 34 or more
                        // gives 2.
                        val = utilMin(2,val);
                        imgl += val;
                        imgr += val;

                        // Past 833, alpha falls from 255 to 0 over the next 50: 858 gives 128 and
                        // 883 or more gives 0.
                        if (gameObjects[i*13+3] > 5 * 1000 / 6) {
                            val = gameObjects[i * 13 + 3] - 5 * 1000 / 6;
                            val = (255 - (255 * val) / 50);
                            val = val <= 0? 0 : val;
                            gfx_setColorExt(0xFFFFFF | ((val & 0xFF) << 24),18);
                        }

                        egfx_push();
                        // Both sides are placed by half the size of img, not of imgl or imgr.
                        p_gfx_drawSubImage(imgl, x-(t_gfx_getImageWidth(img)>>1), y-(t_gfx_getImageHeight(img)>>1), 0, 1 << 12, 1 << 12, 0, 0);
                        if (g_theme != 108) p_gfx_drawSubImage(imgr, x+(t_gfx_getImageWidth(img)>>1), y-(t_gfx_getImageHeight(img)>>1), 64, 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();

                        // Resets the colour so the tint does not carry over to later draws; keep
                        // this after any tinted draw.
                        gfx_setColorExt(0,0);
                    } else if ((flags & 0x400000) != 0) {
                        int val = gameObjects[i * 13 + 3];
                        // Alpha falls linearly to 0 at 167: slot 3 = 83 gives 255 - 126 = 129.
                        val = (255 - (255 * val) / (167));
                        val = val <= 0? 0 : val;
                        gfx_setColorExt(0xFFFFFF | ((val & 0xFF) << 24),18);
                        egfx_push();
                        p_gfx_drawSubImage(img, x, y, alitrans&(~0)|((0 & (0)) << 30), 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();

                        gfx_setColorExt(0,0);
                    } else {
                        egfx_push();
                        p_gfx_drawSubImage(img, x, y, alitrans&(~0)|((0 & (0)) << 30), 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();
                    }
                    // Raises y by the platform's height so the item below sits on top of it.
                    y -= (t_gfx_getImageHeight(img));

                    // Only the first matching item flag draws. For most items, flag 0x800000 hides
                    // the item (subimg -1).
                    if ((flags & 0x1000) != 0) {
                        subimg = 474;
                        if ((flags & 0x800000) == 0x800000) ++subimg;

                        y += 2;
                    } else if ((flags & 0x4000) != 0) {
                        subimg = theme_getImage(515);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x2000) != 0) {
                        subimg = theme_getImage(511);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                        else y += 2;
                    } else if ((flags & 0x8000) != 0) {
                        subimg = theme_getImage(525);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x20000) != 0) {
                        subimg = theme_getImage(535);
                        if ((flags & 0x800000) == 0x800000) {
                            // With flag 0x800000, below 50 uses the previous frame, 68 to 132 the
                            // next frame, and otherwise the base frame.
                            if (gameObjects[i*13+3] < 50) --subimg;
                            else if (gameObjects[i*13+3] > 67 &&
                                    gameObjects[i*13+3] < 133) {
                                ++subimg;
                            }
                        }
                        y += 2;
                    } else if ((flags & 0x10000) != 0) {
                        subimg = theme_getImage(530);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x40000) != 0) {
                        subimg = 289;
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    }

                    if (subimg > -1) if (y > 0) {
                        // Slot 4 shifts the item horizontally, in the same fixed point and scale
                        // as the position. It is added only once the platform has been drawn.
                        x += ((gameObjects[i*13+4] * 724) >> 9) >> 13;
                        p_gfx_drawSubImage(subimg, x,
                                y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    }
                }
            }
            egfx_pop();
        }

        for (int i = 0; i < animSize; i++) {
            int flags = animObjects[i*6+0];
            // A zero-flag slot ends the animated list.
            if (flags == 0) return;

            // The first of flags 1, 2, 8, 4 picks the image and the divisor that turns slot 5 into
            // a rotation. Flag 0x100000 reverses the sign.
            if ((flags & 1) != 0) {
                int img = theme_getImage(511);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int v = animObjects[i*6+5];
                if ((flags & 0x100000) != 0) v = -v;

                // Slot 5 must stay within about ±32767, or the shift by 16 overflows.
                v = ((v << 16) / (2000));
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(v,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 2) != 0) {
                int img = theme_getImage(524);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int v = animObjects[i*6+5];

                v = ((v << 16) / (3000));
                if ((flags & 0x100000) == 0) v = -v;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(v,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16 | ((flags & 0x100000) == 0? 4 : 0), 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 8) != 0) {
                int img = 0x121;

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int v = animObjects[i*6+5];
                v = ((v << 16) / (20000));
                if ((flags & 0x100000) == 0) v = -v;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(v,x,y);
                    p_gfx_drawSubImage(img, x,
                            y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 4) != 0) {
                int img = theme_getImage(525);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int v = animObjects[i*6+5];

                v = ((v << 16) / (3000));
                if ((flags & 0x100000) == 0) v = -v;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(v,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            }
        }
    }

    /**
     * Scrolls every object by offsety and removes objects that fell below the view. Unless
     * calibrating, it then adds platforms until one lies above the view, and finally drops
     * animated objects that fell too far.
     */
    public static void objects_move(int offsety) {
        for (int i = 0; i < gameObjectsSize; i++) {
            gameObjects[i*13+2]+=offsety;

            int flags = gameObjects[i*13+0];
            if ((flags & 0x40) != 0) {
                // Objects with flag 0x40 keep two more y values in slots 10 and 11. They must move
                // with the object or they would drift apart from it.
                gameObjects[i*13+10] += offsety;
                gameObjects[i*13+11] += offsety;
            }
        }

        // Objects are taken as ordered by rising y. The scan stops at the first one still above
        // the bottom edge.
        for (int i = 0; i < gameObjectsSize; i++) {
            int flags = gameObjects[i*13+0];
            int y = gameObjects[i*13+2];
            int scenario = gameObjects[i*13+5];
            // Plain platforms go once they are 30 * 4096 below the bottom, which is 15 world
            // units.
            if ((flags & 0x20) == 0 &&
                (flags & 0x800) == 0 &&
                    y < (-30 * (1<<12))) {
                if ((flags & 0x4000) != 0 &&
                    ((flags & 0x800000) == 0)) {
                    achievement_add(11);
                } else if ((flags & 0x10000) != 0 &&
                    ((flags & 0x800000) == 0)) {
                    visibleShield = false;
                }
                objects_destroyPlatform(i);
            } else if ((flags & 0x20) != 0 && y < -(scenario_getMonsterHeight(gameObjects[i*13+5])<<1<<12)) {
                // Types 5, 7 to 11, 22 and 24 and up count for achievements 5 and 6, but not when
                // flag 0x200000 is set.
                if ((scenario == 5 ||
                scenario == 7 ||
                scenario == 8 ||
                scenario == 9 ||
                scenario == 10 ||
                scenario == 11 ||
                        scenario == 22 ||
                scenario == 26 ||
                        (scenario >= 24 &&
                                scenario <= 38) ||
                        scenario >= 33) &&
                        (flags & 0x200000) == 0) {
                    achievement_add(5);
                    achievement_add(6);
                }
                if ((flags & 0x4000) != 0) {
                    achievement_add(11);
                }

                objects_destroyPlatform(i);
            }
            else if (scenario == 7 && y < -(127<<13)) {
               // Type 7 stays until it is 127 units below the bottom.
               objects_destroyPlatform(i);
            }
           else if (scenario != 7 && (flags & 0x800) != 0 &&
                    y < -(30<<13)) {
                // Other objects with flag 0x800 go once they are 30 units below the bottom.
                objects_destroyPlatform(i);
            } else if (y > 0) break;
        }
        boolean noScenario = true;

        // No platforms are generated while g_calibration is set.
        noScenario = (!g_calibration) && noScenario;
        if (noScenario) {
            // keep generating platforms until one lies above the visible area
                while (objects_getTopPlatformPosition()<
                        (utilMax((dynamic_Y_RES << 9) / 724, 640) << 13)) {
                    // A scenario is armed with a 1 in 18 chance per new platform. In theme 105 the
                    // chance is 1 in 32, or 1 in 22 once progress passes 15000.
                    int chance = 18;
                    if (g_theme == 105) {
                        chance = 32;
                        if (doodlerGetProgress() > 15000) chance = 22;
                    }
                    // Powerups 2, 3 and 6 both block arming and hold back an armed scenario. Plain
                    // platforms keep coming meanwhile, and the distance keeps shrinking.
                    if (doodlerGetProgress() > 2531 && rand() % chance == 0 && (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) && !isScenarioAhead) {
                        isScenarioAhead = true;
                        // The scenario starts 469 units beyond the view height. With dynamic_Y_RES
                        // 800, that is (640 + 469) << 13, since the height is at least 640.
                        nextScenarioDistance = (utilMax((dynamic_Y_RES << 9) / 724, 640) + 469) << 13;
                    }
                    boolean shouldGen = isScenarioAhead && nextScenarioDistance <= 90 && (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) ? true : false;
                    if (shouldGen) {

                        // The next scenario is chosen before its platform is generated, and its
                        // objects are added after it.
                        int scenario = scenario_calcNext();
                        objects_generatePlatform(isScenarioAhead, true, false);
                        scenario_addObjects(scenario);
                        isScenarioAhead = false;

                    } else {
                        // The distance shrinks by the height each plain platform adds to the top.
                        // The loop depends on each generation raising the top, or it never ends.
                        int pos = objects_getTopPlatformPosition();
                        objects_generatePlatform(isScenarioAhead, false, false);
                        int pos2 = objects_getTopPlatformPosition();
                        int difference = pos2 - pos;
                        nextScenarioDistance -= difference;
                    }
                }
        }

        for (int i = 0; i < animSize; i++) {
            animObjects[i*6+2]+=offsety;
        }
        int shift = 0;
        // Only the leading run of animated objects more than 50 units below the bottom is counted,
        // since they are taken as ordered by y.
        for (int i = 0; i < animSize; i++) {
            int y = animObjects[i*6+2];
            if (y < -(50<<13)) ++shift;
            else break;
        }
        if (shift > 0) {
            // Shifts the remaining animObjects entries down by shift * 6 ints, 6 per entry, so the
            // array stays packed from index 0.
            utilRemoveElements(animObjects,animSize*6,0,shift*6);
            animSize -= shift;
        }
    }
}
