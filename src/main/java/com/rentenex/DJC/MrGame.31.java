package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

/**
 * Game state lives in static arrays. Positions are scaled by 8192 (value << 13), so 320 << 13 is
 * the right screen edge and 1.0 unit is 8192.
 */
public class MrGame extends Activity
                    implements Runnable, View.OnTouchListener {

    public static short appSinCosTable[];

    /**
     * Each object takes 13 ints. Slot 0 holds flags, 1 is x, 2 is y, 3 is a frame counter, 5 is
     * the scenario id and 6 is the speed. Slots 8 to 12 change meaning with the type: angles, last
     * offsets, range bounds or bounce state.
     */
    public static int[] gameObjects;
    public static int gameObjectsSize;

    /**
     * Each animation takes 6 ints: flags, x, y, x speed, y speed and age. A zero flags entry ends
     * the list.
     */
    public static int[] animObjects;
    public static int animSize;

    public static int nextScenarioDistance;
    public static boolean visibleShield;

    public static boolean isScenarioAhead;
    public static boolean g_isMiniScene;
    public static int     g_miniSceneBannerTime;

    public static int g_newMonsters;
    public static int g_theme;           // current screen theme
    public static int g_soccerTeam;
    public static boolean g_calibration; // calibration mode
    public static boolean objectsRocketToUse;
    public static int objectsJetPacksToUse;
    public static int nextPropellerHeight;
    public static int nextJetPackHeight;
    public static int dynamic_Y_RES;

    public static int lastDragX;
    public static int lastDragY;

    public static void objects_reset()
    {
        utilFillIntArray(gameObjects, 0);
        utilFillIntArray(animObjects, 0);
        gameObjectsSize = 0;
        g_newMonsters = 0;
        animSize = 0;
        g_soccerTeam = -1;
        isScenarioAhead = false;
        visibleShield = false;

        // Example: with dynamic_Y_RES 1000, 512000 / 724 gives 707, which is above the 640 floor.
        // 707 + 469 is 1176 units, shifted into the 8192 scale.
        nextScenarioDistance = ((utilMax((dynamic_Y_RES<<9) / 724, 640)) + 469) << 13;
        objectsJetPacksToUse = g_theme == 105 ? 0 : 3;
        objectsRocketToUse = true;
        nextPropellerHeight = 1000 + (rand() % 9000);
        // The propeller height is 1000 to 9999 when rand() is non-negative. So the modulus is at
        // least 2001 and never zero.
        nextJetPackHeight = nextPropellerHeight + (rand() % (12000 - nextPropellerHeight));
        // A jetpack closer than 2000 above the propeller is pushed 2000 higher. An equal height is
        // left as it is.
        if (nextJetPackHeight > nextPropellerHeight && nextJetPackHeight < nextPropellerHeight + 2000) nextJetPackHeight += 2000;

        if (g_calibration) { // create always the same platforms
            int x = 65536 << 2;

            for (int i = 0; i < 5; i++) {
                // This gives five fixed platforms at x = 32, 96, 160, 224 and 288 units, with y
                // alternating between 70 and 75 units.
                objects_addNewPlatform(0x1, 131072 * 4 * i + x, (70 + (i % 2 == 1 ? (5) : 0)) << 13, 0, 0);
            }
        }
        else {
            // Platforms are generated until the top one reaches at least 640 units, or more on
            // taller screens.
            while (objects_getTopPlatformPosition() < (((utilMax((dynamic_Y_RES<<9) / 724, 640)) << 13))) {
                objects_generatePlatform(true, false, true);
            }
        }

        lastDragX = -1;
        lastDragY = -1;
    }

    /** true when no object with the 0x20 flag is left */
    public static boolean objects_isMiniEnd()
    {
        boolean noSceneObjectsLeft = true;
        int id;
        for (int i = 0; i < gameObjectsSize; i++) {
            id = i * 13;
            if ((gameObjects[id] & 0x20) != 0) {
                noSceneObjectsLeft = false;
                break;
            }
        }
        return noSceneObjectsLeft;
    }

    /** per-frame update of platforms, monsters and the other game objects */
    public static void objects_update()
    {
        for (int i = 0; i < gameObjectsSize; i++) {
            int id = i * 13;
            int type = gameObjects[id];

            if ((type & 0x8) != 0) { // moving left or right platforms
                int x = gameObjects[id + 1];
                // 0x100000 flags movement in the negative direction
                int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                x += gameObjects[id + 6] * dir;

                // The bounds are 28.5 and 291.5 units, symmetric around the screen centre of 160.
                // A platform past a bound is clamped to it and its direction bit flips.
                if (x < 233472) {
                    x += (233472 - x);
                    type ^= 0x100000;
                } else if (x > 2387968) {
                    x -= (x - 2387968);
                    type ^= 0x100000;
                }

                gameObjects[id] = type;
                gameObjects[id + 1] = x;
            }
            // The 0x200000 check comes first, so the object keeps rising after 0x400000 is set at
            // frame 50. It is destroyed at frame 883.
            if ((type & 0x200000) != 0) { // rising object, removed after a while
                gameObjects[id + 3]++;
                // up movement
                gameObjects[id + 2] -= 1720;
                if (gameObjects[id + 3] >= 50) {
                    type |= 0x400000;
                    gameObjects[id] = type;
                    if (gameObjects[id + 3] >= 883) {
                        objects_destroyPlatform(i);
                    }
                }
            } else if ((type & 0x400000) != 0) { // broken object recently
                gameObjects[id + 3]++;
                if (gameObjects[id + 3] >= 167) {
                    objects_destroyPlatform(i); // remove object
                }
            } else if ((type & 0x40) != 0) { // moving from up to down and from down to up
                int y = gameObjects[id + 2];
                int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                y += gameObjects[id + 6] * dir;

                final int rangeMax = gameObjects[id + 10];
                final int rangeMin = gameObjects[id + 11];

                // For vertical movers, slots 10 and 11 are the y bounds, not angles.
                if (y > rangeMax) {
                    y = rangeMax;
                    type ^= 0x100000;
                } else if (y < rangeMin) {
                    y = rangeMin;
                    type ^= 0x100000;
                }

                gameObjects[id] = type;
                gameObjects[id + 2] = y;
            } else if ((type & 0x200) == 0 && (type & 0x400) == 0) {
                if ((type & 0x80) != 0) {
                    gameObjects[id + 3]++;
                } else if ((type & 0x20000) != 0 && (type & 0x800000) != 0) {
                    gameObjects[id + 3]++;
                } else if ((type & 0x20) != 0) {  // scenario monsters
                    int scenarioId = gameObjects[id + 5];

                    gameObjects[id + 3]++;

                    if (scenarioId == 7 ||
                            scenarioId == 8 ||
                            scenarioId == 10 ||
                            scenarioId == 11 ||
                            scenarioId == 29 ||
                            scenarioId == 34 ||
                            scenarioId == 36 ||
                            scenarioId == 35) {     // circling monsters
                        int rotX = gameObjects[id + 10];
                        int rotY = gameObjects[id + 11];
                        int lastX = gameObjects[id + 8];
                        int lastY =  gameObjects[id + 9];
                        // The table has 512 entries and each index step is 16 angle units. Only
                        // the change from the last offset in slots 8 and 9 is added, so the base
                        // path is kept without drift. Example: x advances 19 per frame, giving a
                        // cycle of about 431 frames.
                        int x = appSinCosTable[(rotX >> 4) & 511] * 10;
                        int y = appSinCosTable[(rotY >> 4) & 511] * 5;

                        gameObjects[id + 1] += x - lastX;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 8] = x;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 10] += 19;
                        gameObjects[id + 11] += 3;

                    } else if (scenarioId == 9 || scenarioId == 37) { // walk across the screen while bobbing
                        int rotY = gameObjects[id + 11];
                        int lastY =  gameObjects[id + 9];

                        int y = appSinCosTable[(rotY >> 4) & 511] * 10;

                        int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                        int x = gameObjects[id + 1];
                        x += (gameObjects[id + 6] * dir);
                        // This is half the monster width in the 8192 scale, which keeps the whole
                        // sprite on screen.
                        if (x < (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                            x += (((scenario_getMonsterWidth(scenarioId) << 13 >> 1)) - x);
                            type ^= 0x100000;
                        } else if (x > (320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                            x -= (x - ((320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)));
                            type ^= 0x100000;
                        }

                        gameObjects[id] = type;
                        gameObjects[id + 1] = x;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 11] += 11;

                    } else if (scenarioId == 22) {
                        // only moves while below the limit height
                        if (gameObjects[id + 2] < utilMin(480, utilMax((dynamic_Y_RES << 9) / 724, 480)) << 13) {
                            int rotX = gameObjects[id + 10];
                            int lastX = gameObjects[id + 8];
                            int offsetX = appSinCosTable[(rotX >> 4) & 511] * 5;
                            gameObjects[id + 2] += gameObjects[id + 6];

                            int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                            int x = gameObjects[id + 1];
                            // The horizontal step is fixed at 983, about 0.12 units per frame.
                            // Slot 6 is used for the vertical step instead.
                            x += dir * 983;
                            if (x < (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                                x += ((scenario_getMonsterWidth(scenarioId) << 13 >> 1) - x);
                                type ^= 0x100000;
                            } else if (x > (320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                                x -= (x - ((320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1))); // avoid slow drift away
                                type ^= 0x100000;
                            }
                            gameObjects[id] = type;
                            gameObjects[id + 1] = x;
                            gameObjects[id + 1] += offsetX - lastX;
                            gameObjects[id + 8] = offsetX;
                            gameObjects[id + 10] += 10;
                        }
                        // Slot 12 counts down and stops at zero.
                        if (gameObjects[id + 12] > 0) {
                            gameObjects[id + 12]--;
                        }

                    } else if (scenarioId == 26 || scenarioId == 30 || scenarioId == 31 || scenarioId == 24 ||
                                scenarioId == 25 || scenarioId == 27 || scenarioId == 33 || scenarioId == 38 ||
                                scenarioId == 28) { // bouncing monsters
                        // Slot 11 is the vertical speed and slot 9 is the height above ground.
                        // Gravity is 3 per frame, with a floor of -1471.
                        int speedY = gameObjects[id + 11];
                        int height = gameObjects[id + 9];
                        speedY -= 3;
                        if (speedY < -1471) {
                            speedY = -1471;
                        }
                        height += speedY;
                        gameObjects[id + 1] += gameObjects[id + 8];
                        gameObjects[id + 2] += speedY;
                        if (height <= 0) { // hit the ground: bounce and turn around
                            // The height is negative here, so subtracting it puts y back at ground
                            // level before the bounce speed of 981 is set.
                            gameObjects[id + 2] -= height;
                            height = 0;
                            speedY = 981;
                            gameObjects[id + 8] *= -1;
                        }
                        gameObjects[id + 11] = speedY;
                        gameObjects[id + 9] = height;
                        if (gameObjects[id + 12] > 0) {
                            gameObjects[id + 12]--;
                        }

                    } else if (scenarioId == 5) {
                        int rotX = gameObjects[id + 10];
                        int rotY = gameObjects[id + 11];
                        int lastX = gameObjects[id + 8];
                        int lastY = gameObjects[id + 9];
                        int x = appSinCosTable[(rotX >> 4) & 511] * 20;
                        // Doubling the y angle makes the vertical sway twice as fast as the
                        // horizontal one. Amplitudes are 20 and 10.
                        int y = appSinCosTable[(rotY << 1 >> 4) & 511] * 10;
                        gameObjects[id + 1] += x - lastX;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 8] = x;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 10]++;
                        gameObjects[id + 11]++;
                        // UFO
                        if ((type & 0x800000) != 0) {
                            x = gameObjects[id + 1];
                            y = gameObjects[id + 2];

                            doodler_setUfoDest(x, ((g_theme == 108 ? 77 : 90) << 13) + y);
                        }
                    }
                }
            } else if ((type & 0x800000) != 0) { // counting down, then removed with a sound
                // This branch is reached only by objects flagged 0x200 or 0x400, because the
                // branch at 146 takes objects with neither flag.
                gameObjects[id + 3]--;
                if (gameObjects[id + 3] <= 0) {
                    if (rand() % 2 == 0) {
                        soundPlaySfx(39, 1);
                    } else {
                        soundPlaySfx(40, 1);
                    }
                    objects_destroyPlatform(i);
                }
            } else { // start the countdown once below the given height
                int y = gameObjects[id + 2];
                // The thresholds are 150 units for 0x200 and 490 units for 0x400. The timer is set
                // to 1000 frames, or to 1000 to 2999 frames.
                if ((type & 0x200) != 0 && y < 1228800) {
                    type |= 0x800000;
                    gameObjects[id + 3] = 1000;
                } else if ((type & 0x400) != 0 && y < 4014080) {
                    type |= 0x800000;
                    gameObjects[id + 3] = rand() % 2000 + 1000;
                }
                gameObjects[id] = type;
            }
        }

        // This runs after all objects have moved, so the banner starts on the frame the last 0x20
        // object goes.
        if (g_isMiniScene && objects_isMiniEnd()) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;
            sound_stopLoopingSfx(-1);
        }
    }

    public static void objects_animUpdate()
    {
        for (int i = 0; i < animSize; i++) {
            int id = animObjects[i * 6];
            // Entries after a zero flags entry are not updated, even if animSize counts them.
            if (id == 0) { // list ended
                break;
            }

            animObjects[5 + i * 6]++; // animation running time

            // Only the lowest set bit among 1, 2, 4 and 8 selects the motion.
            if ((id & 1) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                // The x speed moves by 1 toward zero each frame. At zero it alternates between -1
                // and 0. This type has no fall-speed cap.
                animObjects[3 + i * 6] -= dir * 1;
                animObjects[4 + i * 6] -= 14;

                animObjects[1 + i * 6] += animObjects[3 + i * 6];
                animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 2) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                animObjects[4 + i * 6] -= 14;

                if (animObjects[4 + i * 6] < -2457) animObjects[4 + i * 6] = -2457; // limit

                animObjects[1 + i * 6] += animObjects[3 + i * 6];
                animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 4) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                animObjects[4 + i * 6] -= 14;

                if (animObjects[4 + i * 6] < -2457) animObjects[4 + i * 6] = -2457; // limit

                 animObjects[1 + i * 6] += animObjects[3 + i * 6];
                 animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 8) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                // This type falls with a lighter gravity of 8 and a deeper cap of -4096.
                animObjects[4 + i * 6] -= 8;

                 if (animObjects[4 + i * 6] < -4096) animObjects[4 + i * 6] = -4096; // limit

                 animObjects[1 + i * 6] += animObjects[3 + i * 6];
                 animObjects[2 + i * 6] += animObjects[4 + i * 6];
            }
        }
    }

}
