package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	/*
        =============================================================================================================
        ==							     	       OBJECTS						                                ==
        =============================================================================================================
     */

    // attributes

    // every object takes 13 ints in gameObjects; positions are fixed point with 13 fraction bits
    public static int[] gameObjects;
    public static int gameObjectsSize;

    public static short[] scenarioIndexArray;
    public static byte[] scenarioMonsterArray;
    public static short[] scenarioArray;
    public static short[] underwaterIndexArray;
    public static short[] underwaterArray;

    public static int g_newMonsters;

    public static byte[] scenarioAvailableEasy;
    public static byte[] scenarioAvailableHard;
    public static int scenarioAddedObjects;
    public static int tutorialAddedObjects;
    public static int scenarioTheme;
    public static int g_tutorialTimes;
    public static int g_miniSceneBannerTime;
    public static int g_miniSceneSfxTime;
    public static int g_soccerTeam;
    public static boolean g_isMiniScene;
    public static boolean scenarioClassic;
    public static boolean scenarioPlayFadeSfx;
    public static int lastDragX;
    public static int lastDragY;

    public static short[] appSinCosTable;

    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

    public static int g_theme;
    public static int snowTime;
    public static int[] snowFlakes;

    public static byte[] p_options;
    public static int[] p_indexTable3;

    /**
     * Only fields 0 to 4 and 6 are written. Fields 5 and 7 to 12 keep whatever the slot held
     * before, and nothing checks that the array has room for the slot.
     */
    public static void objects_addNewPlatform(int type, int x, int y, int powerupOffset, int speed) {
        gameObjects[(gameObjectsSize * 13) + 0] = type;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 4] = powerupOffset;
        gameObjects[(gameObjectsSize * 13) + 6] = speed;
        gameObjectsSize++;
    }

    public static void objects_addTutorialPlatform(int id, int x, int y) {
        tutorialAddedObjects++;

        // Tutorial platforms carry type 2048 and their id in field 5.
        gameObjects[(gameObjectsSize * 13) + 0] = 2048;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 5] = id;
        gameObjectsSize++;
    }

    public static void objects_addNewScenarioObject(int scenarioId, int x, int y, int powerupOffset, int speed) {
        // Half the monster height in fixed point. Height 80 gives 40 << 13. An unknown id returns
        // -1, which shifts y by -8192, one unit.
        int monsterOffsetY = scenario_getMonsterHeight(scenarioId) >> 1 << 13;
        y -= monsterOffsetY;

        gameObjects[(gameObjectsSize * 13) + 8] = 0;
        gameObjects[(gameObjectsSize * 13) + 9] = 0;
        gameObjects[(gameObjectsSize * 13) + 10] = 0;
        gameObjects[(gameObjectsSize * 13) + 11] = 0;
        gameObjects[(gameObjectsSize * 13) + 0] = 32;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 4] = powerupOffset;
        gameObjects[(gameObjectsSize * 13) + 6] = speed;
        gameObjects[(gameObjectsSize * 13) + 7] = 0;
        gameObjects[(gameObjectsSize * 13) + 5] = scenarioId;

        // Id 5 has its own loop. Id 4 and mini scenes start none, and the rest use loop 14 on
        // channel 1.
        if (scenarioId == 5) {
            sound_startLoopingSfxC(21, 1);
        } else if (scenarioId != 4 && !g_isMiniScene) {
            sound_startLoopingSfxC(14, 1);
        }

        if (scenarioId == 26 || scenarioId == 30 || scenarioId == 33 || scenarioId == 24 || scenarioId == 25 || scenarioId == 27) {
            gameObjects[(gameObjectsSize * 13) + 11] = 981;
        } else if (scenarioId == 31 || scenarioId == 28) {
            gameObjects[(gameObjectsSize * 13) + 11] = 981;
            gameObjects[(gameObjectsSize * 13) + 8] = 490;
            // Moves 10 units left. For id 31 this comes on top of the 6 units scenario_setObject
            // already took off.
            gameObjects[(gameObjectsSize * 13) + 1] -= 10 << 13;
            if (scenarioId == 31) {
                gameObjects[(gameObjectsSize * 13) + 2] -= 5 << 13;
            }
        }
        gameObjectsSize++;
    }

    public static void objects_breakPlatform(int index, int type) {
        // The check uses the type passed in, so callers must pass the object's current word. This
        // makes a second call a no-op with no repeated sound.
        if ((type & 0x200000) != 0) {
            return;
        }
        gameObjects[(index * 13) + 0] |= 0x200000;
        gameObjects[(index * 13) + 3] = 0;

        soundPlaySfx(7, 1);
    }

    public static void objects_disappearPlatform(int index, int type) {
        if ((type & 0x400000) != 0) {
            return;
        }
        gameObjects[(index * 13) + 0] |= 0x400000;
        gameObjects[(index * 13) + 3] = 0;

        soundPlaySfx(22, 1);
    }

    public static void objects_destroyPlatform(int index) {
        int type = gameObjects[(index * 13) + 0];
        int sceneId = gameObjects[(index * 13) + 5];
        if ((type & 0x20) != 0) {
            if (sceneId == 5 || sceneId == 7 || sceneId == 8 || sceneId == 9 || sceneId == 10 || sceneId == 11
                    || sceneId == 22 || sceneId == 26 || sceneId >= 24 && sceneId <= 38 || sceneId >= 33) {
                g_newMonsters--;
                if (g_newMonsters <= 0) {
                    sound_stopLoopingSfx(1);
                }
            }
        }

        // Arguments are the ints from this object to the end of the used part, its start offset
        // and the 13-int stride. The count is then lowered by one.
        utilRemoveElements(gameObjects, (13 * gameObjectsSize) - (index * 13), (index * 13), 13);
        gameObjectsSize--;
    }

    public static int objects_getTopPlatformType() {
        // With no objects, type 4 and a position of -25 units act as the floor.
        if (gameObjectsSize == 0) {
            return 4;
        }

        return gameObjects[((gameObjectsSize - 1) * 13) + 0];
    }

    public static int objects_getTopPlatformPosition() {
        if (gameObjectsSize == 0) {
            return -(25 << 13);
        }

        return gameObjects[((gameObjectsSize - 1) * 13) + 2];
    }

    /**
     * Image 279 for index 33, one image per index after it.
     */
    public static int scenario_getFishyMonsterImg(int index) {
        return index + 279 - 33;
    }

    // returns the index of the draggable object under the touch point and marks it as dragged, or -1
    public static int objects_getDraggable(int px, int py) {
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            // A zero type ends the scan, so used objects must be packed with no zero-type slot
            // before the last one.
            if (type == 0) {
                return -1;
            }
            if ((type & 0x80) != 0) {
                // screen position of the object, packed as x in the high and y in the low 16 bits
                int scaledWidth = (dynamic_X_RES << 9) / 724;
                int viewWidth = scaledWidth < 320
                        ? utilMax(scaledWidth, utilMin(scaledWidth, 320))
                        : utilMin(scaledWidth, 320);
                // Screen x = centring margin + world x * 724 / 512. For dynamic_X_RES 480,
                // scaledWidth is 339, viewWidth is capped at 320 and drawn 452 px wide, so the
                // margin is (480 - 452) / 2 = 14.
                int PX = (dynamic_X_RES - (viewWidth * 724 >> 9) >> 1)
                        + ((gameObjects[(obj * 13) + 1] >> 13) * 724 >> 9) << 16 & 0xFFFF0000;
                // Screen y is flipped: dynamic_Y_RES minus the scaled world y. Both values are
                // packed into one int and unpacked below, with the low half sign-extended.
                PX |= dynamic_Y_RES - 678 + 678 - ((gameObjects[(obj * 13) + 2] >> 13) * 724 >> 9) & 0x0000FFFF;

                int posx = PX >> 16;
                int posy = PX << 16 >> 16;

                if (px > posx - 71 && px < posx + 71 && py > posy - 98 && py < posy) {
                    // The whole type word is replaced by the dragging flag 0x100, and
                    // objects_clearDragging puts back exactly 128, so any other bits of a
                    // draggable object are not kept.
                    gameObjects[(obj * 13) + 0] = 256;
                    lastDragX = px;
                    lastDragY = py;
                    return obj;
                }
            }
        }

        return -1;
    }

    public static int objects_getDragging(int px, int py) {
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            if (type == 0) {
                return -1;
            } else if ((type & 0x100) != 0) {
                return obj;
            }
        }
        return -1;
    }

    public static void objects_clearDragging() {
        lastDragX = -1;
        lastDragY = -1;
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            if (type == 0) {
                return;
            } else if ((type & 0x100) != 0) {
                gameObjects[(obj * 13) + 0] = 128;
            }
        }
    }

    public static boolean objects_isDraggable(int px, int py) {
        return objects_getDraggable(px, py) > -1;
    }

    public static void objects_drag(int px, int py) {
        int index = objects_getDragging(px, py);
        // -1 in lastDragX or lastDragY means no drag start has been recorded since
        // objects_clearDragging.
        if (index > -1 && lastDragX > -1 && lastDragY > -1) {
            int dx = px - lastDragX;
            int dy = py - lastDragY;
            // The screen delta is divided by the 724/512 scale before the shift, so a 1 px move
            // gives 0. lastDragX and lastDragY still advance, so that movement is not carried
            // over.
            gameObjects[(index * 13) + 1] += ((dx << 9) / 724 << 13);
            // Subtracted because screen y grows downward while world y grows upward.
            gameObjects[(index * 13) + 2] -= ((dy << 9) / 724 << 13);
            lastDragX = px;
            lastDragY = py;
        }
    }

    public static void scenario_preinit() {
        scenarioTheme = -1;
        scenarioClassic = false;
        g_isMiniScene = false;
        g_miniSceneSfxTime = 0;
    }

    public static void scenario_load() {
        scenarioIndexArray = p_getFile_short(1, 60, 132, null);
        scenarioMonsterArray = p_getFile_byte(1, 2442, 30, null);
        scenarioArray = p_getFile_short(1, 192, 2250, null);

        underwaterIndexArray = p_getFile_short(1, 3226, 64, null);
        underwaterArray = p_getFile_short(1, 2512, 714, null);
    }

    public static void scenario_init() {
        g_isMiniScene = false;
        g_miniSceneSfxTime = 0;
        scenarioPlayFadeSfx = false;

        // The tables are reloaded only on a theme change or when scenarioClassic is set. The flag
        // is cleared once they are loaded.
        if (scenarioTheme != g_theme || scenarioClassic) {
            scenario_uninit();
            // Maps the theme to a table row. 107 maps to 408, 108 maps to 428, and lower themes to
            // twice their value. Each file takes three ints from offset 144: row + 5 for easy, row
            // + 6 for hard.
            int theme = g_theme * 2;
            if (g_theme == 107) {
                theme = 408;
            } else if (g_theme > 107) {
                theme = (g_theme - 1) * 4;
            }

            scenarioAvailableEasy = p_getFile_byte(p_indexTable3[((theme + 5) * 3) + 0 + 144], p_indexTable3[((theme + 5) * 3) + 1 + 144], p_indexTable3[((theme + 5) * 3) + 2 + 144], null);
            scenarioAvailableHard = p_getFile_byte(p_indexTable3[((theme + 6) * 3) + 0 + 144], p_indexTable3[((theme + 6) * 3) + 1 + 144], p_indexTable3[((theme + 6) * 3) + 2 + 144], null);

            scenarioClassic = false;

            scenarioTheme = g_theme;
        }

        scenarioAddedObjects = 0;
        tutorialAddedObjects = 0;
        g_miniSceneBannerTime = 0;
    }

    public static void scenario_uninit() {
        // Nothing is loaded, so there is nothing to drop.
        if (scenarioTheme == -1) {
            return;
        }
        scenarioAvailableEasy = null;
        scenarioAvailableHard = null;
        scenarioTheme = -1;
    }

    public static void scenario_free() {
        scenarioIndexArray = null;
        scenarioArray = null;
        scenarioMonsterArray = null;
        underwaterIndexArray = null;
        underwaterArray = null;
        scenario_uninit();
    }

    public static void scenario_addEasy() {
        int index = scenario_calcEasy();
        scenario_addObjects(index);
    }

    public static void scenario_addHard() {
        int index = scenario_calcHard();
        scenario_addObjects(index);
    }

    public static void scenario_add(boolean tutorial) {
        if (tutorial) {
            scenario_addObjects(0);// the tutorial page
            g_tutorialTimes++;
        } else if (doodlerGetProgress() < 15000) {
            scenario_addEasy();
        } else {
            scenario_addHard();
        }
    }

    public static int scenario_calcNext() {
        int index;
        if (doodlerGetProgress() < 15000) {
            index = scenario_calcEasy();
        } else {
            index = scenario_calcHard();
        }
        // Mini scenes (77 to 108) and 121 add no monsters and other underwater pages add one.
        // Lower indexes read their count from scenarioMonsterArray, so they must lie within it.
        g_newMonsters = (index >= 77 && index < 109 || index == 121) ? 0 : (index >= 109 ? 1 : (int) scenarioMonsterArray[index]);
        return index;
    }

    public static int scenario_calcEasy() {
        // The available list must not be empty, or the modulo throws ArithmeticException.
        int index = (rand() % scenarioAvailableEasy.length);
        return (int) scenarioAvailableEasy[index];
    }

    public static int scenario_calcHard() {
        int index = (rand() % scenarioAvailableHard.length);
        return (int) scenarioAvailableHard[index];
    }

    public static void scenario_miniAddObjects(int index) {
    }

    public static void scenario_setObject(int id, int x, int y) {
        int powerupOffset = 0;
        int speed = 0;
        if (id == 0) {
            objects_addNewPlatform(1, x, y - 57344, powerupOffset, speed);
        } else if (id == 1) {
            int posy = y - 57344;
            // Speed rises with progress. At progress 30000 it adds 491 to a base of 245 to 461,
            // and 1228 is the cap.
            if (1228 <= rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000) {
                speed = 1228;
            } else {
                speed = rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000;
            }
            objects_addNewPlatform(8, x, posy, powerupOffset, speed);
        } else if (id == 2) {
            objects_addNewPlatform(4, x, y - 57344, powerupOffset, speed);
        } else if (id == 3) {
            objects_addNewPlatform(16, x, y - 57344, powerupOffset, speed);
        } else if (id == 6) {
            int type = 1 | 4096;
            int powerupSize = objects_getPowerupWidth(type);
            // The powerup lands at random across a 57-wide platform. For width 17 the offset is
            // rand() % 40 - 20, from -20 to 19 units. A powerup 57 or more wide makes this a
            // modulo by zero or a negative bound.
            powerupOffset = rand() % (57 - powerupSize) - (57 - powerupSize >> 1) << 13;
            objects_addNewPlatform(type, x, y - 106496, powerupOffset, speed);
        } else if (id >= 12 && id <= 15) {
            int posy = y - 57344;
            speed = 491;
            int type = 64;
            if (id != 13 && id != 15) {
                // Fields 10 and 11 are written into the slot at gameObjectsSize before
                // objects_addNewPlatform fills and claims that slot, which leaves them as set. Ids
                // 12 and 14 span posy up to posy + 200 or 130 units; 13 and 15 span downward and
                // get flag 0x100000.
                gameObjects[(gameObjectsSize * 13) + 11] = posy;
                gameObjects[(gameObjectsSize * 13) + 10] = ((id == 14 ? 130 : 200) << 13) + posy;
            } else {
                type |= 0x100000;
                gameObjects[(gameObjectsSize * 13) + 10] = posy;
                gameObjects[(gameObjectsSize * 13) + 11] = posy - ((id == 15 ? 130 : 200) << 13);
            }
            objects_addNewPlatform(type, x, posy, powerupOffset, speed);
        } else if (id == 23) {
            int type = 1 | 32768;
            int powerupSize = objects_getPowerupWidth(type);
            powerupOffset = rand() % (57 - powerupSize) - (57 - powerupSize >> 1) << 13;
            objects_addNewPlatform(type, x, y - 147456, powerupOffset, speed);
        } else if (id == 20) {
            objects_addTutorialPlatform(5, x, y);
        } else if (id == 21) {
            objects_addTutorialPlatform(4, x, y);
        } else if (id == 18) {
            objects_addNewPlatform(128, x, y - 286720, 0, 0);
        } else if (id == 19) {
            objects_addTutorialPlatform(6, x, y);
        } else if (id == 16) {
            objects_addNewPlatform(512, x, y - 57344, powerupOffset, speed);
        } else if (id == 17) {
            objects_addNewPlatform(1024, x, y - 57344, powerupOffset, speed);
        } else if (id == 32) {
            objects_addTutorialPlatform(7, x, y);
        } else {
            if (id == 9 || id == 37 || id == 26 || id == 30 || id == 31 || id == 24 || id == 25 || id == 27 || id == 28) {
                speed = 983;
            } else if (id == 22) {
                speed = 884;
            }
            // some scenario objects come with extra platforms
            if (id == 31) {
                // Id 31 brings two platforms 29 units to each side and 45 units below, and id 30
                // one platform 40 units below.
                objects_addNewPlatform(1, x - 237568, y - 368640, 0, 0);
                objects_addNewPlatform(1, 237568 + x, y - 368640, 0, 0);
                x -= 49152;
            } else if (id == 30) {
                objects_addNewPlatform(1, x, y - 327680, 0, 0);
            }
            scenarioAddedObjects++;
            objects_addNewScenarioObject(id, x, y, powerupOffset, speed);
        }
    }

    public static void scenario_addObjects(int index) {
        // Mini scenes add no objects here. They only count g_soccerTeam and start loop 35 on
        // channel 0.
        if (index >= 77 && index < 109) {
            g_soccerTeam++;
            scenario_miniAddObjects(index - 77);
            sound_startLoopingSfxC(35, 0);
            return;
        }

        boolean underwater = index >= 109;
        // entries are (id, x, y) triples
        int arrayIndex;
        int size;
        if (underwater) {
            // Index entries are (start, count) pairs counted in triples, hence the * 3.
            arrayIndex = underwaterIndexArray[((index - 109) * 2) + 0] * 3;
            size = underwaterIndexArray[((index - 109) * 2) + 1] * 3;
        } else {
            arrayIndex = scenarioIndexArray[(index * 2) + 0] * 3;
            size = scenarioIndexArray[(index * 2) + 1] * 3;
        }

        // New content starts 20 units above the current top object. With an empty list that top is
        // -25, so y0 is -5 units.
        int y0 = objects_getTopPlatformPosition() + 163840;
        if (index == 0) {
            // Four tutorial markers at fixed offsets from y0, from 60 to 440 units up.
            objects_addTutorialPlatform(0, 1843200, 3604480 + y0);
            objects_addTutorialPlatform(1, 1310720, 491520 + y0);
            objects_addTutorialPlatform(2, 983040, y0 + 1310720);
            objects_addTutorialPlatform(3, 1310720, 2457600 + y0);
        }

        for (int i = arrayIndex; i < arrayIndex + size; i += 3) {
            int id;
            int x;
            int y;
            if (underwater) {
                id = underwaterArray[i + 0];
                x = underwaterArray[i + 1] << 13;
                y = y0 + (underwaterArray[i + 2] << 13);
            } else {
                id = scenarioArray[i + 0];
                x = scenarioArray[i + 1] << 13;
                y = y0 + (scenarioArray[i + 2] << 13);
            }
            scenario_setObject(id, x, y);
        }
    }

    public static int scenario_getMonsterBoxHeight(int index) {
        // Index 4 uses half the sprite size and others two thirds, for example 54 to 36. Unknown
        // ids give 0 or -1.
        return index == 4 ? scenario_getMonsterHeight(index) >> 1 : scenario_getMonsterHeight(index) * 2 / 3;
    }

    public static int scenario_getMonsterBoxWidth(int index) {
        return index == 4 ? scenario_getMonsterWidth(index) >> 1 : scenario_getMonsterWidth(index) * 2 / 3;
    }

    public static int scenario_getMonsterHeight(int index) {
        // Ids 7, 9, 25 and 29 to 31 keep the default 50. Any id not listed returns -1.
        int height = 50;
        switch (index) {
            case 4:
                height = 80;
                break;
            case 5:
                height = g_theme == 108 ? 111 : 122;
                break;
            case 7:
            case 9:
            case 25:
            case 29:
            case 30:
            case 31:
                break;
            case 8:
                height = 36;
                break;
            case 10:
                height = 46;
                break;
            case 11:
                height = 61;
                break;
            case 22:
                height = 90;
                break;
            case 24:
                height = 54;
                break;
            case 26:
                height = 30;
                break;
            case 27:
                height = 54;
                break;
            case 28:
                height = 54;
                break;
            case 33:
                height = 55;
                break;
            case 34:
                height = 77;
                break;
            case 35:
                height = 34;
                break;
            case 36:
                height = 88;
                break;
            case 37:
                height = 60;
                break;
            case 38:
                height = 85;
                break;
            default:
                height = -1;
                break;
        }
        return height;
    }

    public static int scenario_getMonsterWidth(int index) {
        int width = 84;
        switch (index) {
            case 4:
                width = 80;
                break;
            case 5:
                width = 76;
                break;
            case 7:
                width = 55;
                break;
            case 8:
                width = 46;
                break;
            case 9:
                width = 37;
                break;
            case 10:
                width = 81;
                break;
            case 11:
            case 27:
                break;
            case 22:
                width = 66;
                break;
            case 24:
                width = 79;
                break;
            case 25:
                width = 81;
                break;
            case 26:
                width = 90;
                break;
            case 28:
                width = 85;
                break;
            case 29:
            case 30:
            case 31:
                width = 50;
                break;
            case 33:
                width = 78;
                break;
            case 34:
                width = 77;
                break;
            case 35:
                width = 44;
                break;
            case 36:
                width = 66;
                break;
            case 37:
                width = 36;
                break;
            case 38:
                width = 63;
                break;
            default:
                width = -1;
                break;
        }
        return width;
    }

    public static void scenario_paintBanner() {
    }

    public static void theme_preinit() {
        g_theme = 0;

        snow_preinit();
    }

    public static void theme_init() {
    }

    public static void theme_free() {
        snow_uninit();
    }

    public static int theme_getImage(int img) {
        int base = 482;
        int theme = g_theme;
        return img - base + base;
    }

    public static int theme_getImage2(int img) {
        return (img);
    }
    /*
    ==============================================================
    ==							SNOW					        ==
    ==============================================================
     */

    // each flake takes 4 ints in snowFlakes: x, y, speed, type
    public static void snow_preinit() {
        // 100 flakes of 4 ints.
        snowFlakes = new int[400];
        snow_reset();
    }

    public static void snow_uninit() {
        snowFlakes = null;
    }

    public static void snow_reset() {
        snowTime = 0;
        for (int i = 0; i < 100; i++) {
            // Positions are fixed point with 13 fraction bits. The resolution must be non-zero
            // before theme_preinit runs, or the modulo throws.
            snowFlakes[(i * 4) + 0] = rand() % (dynamic_X_RES << 13);
            snowFlakes[(i * 4) + 1] = rand() % (dynamic_Y_RES << 13);
            snowFlakes[(i * 4) + 2] = rand() % 8192 + 8192;// speed
            snowFlakes[(i * 4) + 3] = rand() % 4;// flake type
        }
    }

    public static void snow_update(int elapsedTime) {
        // With option 5 off, flakes are neither moved, offset nor drawn, and they keep their last
        // positions.
        if (p_options[5] == 0) {
            return;
        }

        if (elapsedTime > 0) {
            snowTime += elapsedTime;
            for (int i = 0; i < 100; i++) {
                // flakes below the screen start again above it
                if (snowFlakes[(i * 4) + 1] > ((dynamic_Y_RES + 14) << 13)) {
                    snowFlakes[(i * 4) + 1] = -114688;
                    snowFlakes[(i * 4) + 0] = rand() % (dynamic_X_RES << 13);
                    snowFlakes[(i * 4) + 2] = rand() % 8192 + 8192;// speed
                    snowFlakes[(i * 4) + 3] = rand() % 4;// flake type
                }

                // Speed is 8192 to 16383 in fixed point. Speed 8192 with elapsedTime 50 moves
                // 16384, which is 2 px.
                snowFlakes[(i * 4) + 1] += (snowFlakes[(i * 4) + 2] * elapsedTime) / 25;
            }
        }
    }

    public static void snow_offset(int y) {
        if (p_options[5] == 0) {
            return;
        }

        for (int i = 0; i < 100; i++) {
            // The shift is scaled by 724/512, the world-to-screen factor used for objects.
            snowFlakes[(i * 4) + 1] += ((y * 724) >> 9);
        }
    }

    public static void snow_paint() {
        if (p_options[5] == 0) {
            return;
        }

        int i, x, y, type;

        for (i = 0; i < 100; i++) {
            // flakes sway sideways along a sine wave
            x = (snowFlakes[(i * 4) + 0] + (dynamic_X_RES >> 5) * appSinCosTable[snowTime + i * 50 << 1 >> 4 & 0x1ff]) >> 13;
            y = snowFlakes[(i * 4) + 1] >> 13;

            int img = 276;
            type = snowFlakes[(i * 4) + 3];
            if (x <= -t_gfx_getImageWidth(img) >> 1 || x >= dynamic_X_RES + (t_gfx_getImageWidth(img) >> 1)
                    || y <= -t_gfx_getImageHeight(img) >> 1 || y >= dynamic_Y_RES + (t_gfx_getImageWidth(img) >> 1)) {
                continue;
            }

            egfx_push();
            int scale = 65536;
            if (type == 0) {
                // 16.16 scales: type 0 is 0.4, type 1 is 0.6 and type 3 is 0.8. Type 2 is drawn at
                // full size.
                scale = ((65536 * 4) / (10));
            } else if (type == 1) {
                scale = ((65536 * 6) / (10));
            } else if (type == 3) {
                scale = ((65536 * 8) / (10));
            }
            if (type != 2) {
                egfx_scaleAbout(scale, x, y);
            }
            p_gfx_drawSubImage(img, x, y, 48, 4096, 4096, 0, 0);
            egfx_pop();
        }
    }

    public static boolean achievement_isSet(int index) {
        return false;
    }

    public static void achievement_allocate() {

    }

    public static void achievement_free() {

    }

    public static void achievement_clear() {

    }

    public static void achievement_reset() {

    }

    public static void achievement_start() {

    }

    public static void achievement_load() {

    }

    public static void achievement_save() {

    }

    public static void achievement_clearStat(int achievement) {

    }

    public static void achievement_add(int achievement) {

    }
}
