package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

    public static boolean objectsRocketToUse;
    public static int objectsJetPacksToUse;
    public static int nextJetPackHeight;
    public static int nextPropellerHeight;

    // ANIMS: 6 ints per anim (type, x, y, speed x, speed y, frame)
    public static int[] animObjects;
    public static int animSize;

    // 13 ints per object: type flags, x, y, ..., powerup offset (4), monster id (5)
    public static int[] gameObjects;
    public static int gameObjectsSize;

    public static int[] doodlerSpeed;
    public static int doodlerPowerup;
    public static int doodlerSpringShoesOffset;
    public static int doodlerDieType;
    public static int g_theme;
    public static boolean doodlerHasShield;
    public static boolean isScenarioAhead;
    public static int g_newMonsters;

    public static boolean doodlerIsDead;

    public static boolean visibleShield;

    // Positions are fixed point with 13 fractional bits
    public static int objects_collide(int x_ship, int wi, int columny) {

            for (int i = gameObjectsSize - 1; i >= 0; i--) {

                    int ox = gameObjects[i * 13 + 1];
                    int oy = gameObjects[i * 13 + 2];
                    int t = gameObjects[i * 13 + 0];
                    int dx = gameObjects[i * 13 + 4];

                    if ((t & 0x20) != 0) {

                            // Monsters are tested only against their hit box, centred vertically
                            // inside the full sprite height. For example, height 40 and box height
                            // 30 move the box top up by 5 units.
                            int monsterId = gameObjects[i * 13 + 5];
                            int h = scenario_getMonsterHeight(monsterId) << 13;
                            int bh = scenario_getMonsterBoxHeight(monsterId) << 13;
                            oy += (h - bh) >> 1;

                            int bw = scenario_getMonsterBoxWidth(monsterId) << 13;

                            if (columny <= oy + bh && columny >= oy) {
                                    if ((wi >> 1) + x_ship >= ox - (bw >> 1) &&
                                                    x_ship - (wi >> 1) <= ox + (bw >> 1)) {
                                            // The black hole does not return, so the scan goes on
                                            // to the remaining objects after the doodler is pulled
                                            // in.
                                            if (monsterId == 4) {
                                                    objects_blackHoleSuck(i);
                                            } else {

                                                    // The UFO beam covers only the lower part of the
                                                    // box, up to 44 units (theme 108) or 34 units below
                                                    // its top. Above that the UFO can be stomped like
                                                    // any other monster.
                                                    if (monsterId == 5 && columny <= (oy + bh - ((g_theme == 108 ? 44 : 34) << 13))) {
                                                            objects_ufoBeamSuck(i);
                                                    } else {
                                                            // Only the first stomp counts, because
                                                            // objects_monsterJump sets a flag that makes later
                                                            // calls return false. A stomped monster stays in
                                                            // place but no longer bounces the doodler.
                                                            if (objects_monsterJump(i, t)) {
                                                                    soundPlaySfx(11, 1);
                                                                    achievement_clearStat(1);
                                                                    achievement_clearStat(2);

                                                                    if (monsterId == 5)
                                                                            statsIncrease(10, 1);
                                                                    else
                                                                            statsIncrease(8, 1);

                                                                    return columny + h;
                                                            }
                                                    }
                                            }

                                    }
                            }


                    } else {

                            // Spring (0x1000): the vertical window runs from 10 units below to 25
                            // units above the object y. The horizontal window is ±9 units around
                            // the spring, which sits at ox plus its offset in slot 4. The bounce
                            // returns oy + 41 units.
                            if ((t & 0x1000) != 0 &&
                                            columny <= oy + 204800 &&
                                            columny >= oy - 81920 &&
                                            (wi >> 1) + x_ship >= ox + dx - 73728 &&
                                            x_ship - (wi >> 1) <= ox + dx + 73728) {
                                    gameObjects[i * 13 + 0] |= 0x800000;

                                    soundPlaySfx(18, 1);

                                    doodlerSetJumpForce(true);

                                    achievement_add(1);
                                    achievement_add(2);

                                    return oy + 335872;

                            }

                            // The 0x80/0x100 window lies above the normal landing strip, from 25
                            // to 40 units. Hitting it turns the object into a plain type 1 and
                            // lifts it 25 units.
                            if (((t & 0x80) != 0 || (t & 0x100) != 0) &&
                                            columny <= oy + 327680 &&
                                            columny >= oy + 204800 &&
                                            (wi >> 1) + x_ship >= ox - 233472 &&
                                            x_ship - (wi >> 1) <= ox + 233472) {

                                    soundPlaySfx(10, 1);

                                    gameObjects[i * 13 + 0] = 1;
                                    gameObjects[i * 13 + 2] += 204800;
                                    doodlerSetJumpForce(false);

                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    return oy + 327680;
                            }

                            // Trampoline-like powerup 0x20000: the window runs from 16 units below
                            // to 31 above, ±14 units around the offset. Slot 3 is zeroed and the
                            // doodler gets powerup 5.
                            if ((t & 0x20000) != 0 &&
                                            columny <= oy + 253952 &&
                                            columny >= oy - 131072 &&
                                            (wi >> 1) + x_ship >= ox + dx - 114688 &&
                                            x_ship - (wi >> 1) <= ox + dx + 114688) {
                                    gameObjects[i * 13 + 0] |= 0x800000;
                                    gameObjects[i * 13 + 3] = 0;

                                    soundPlaySfx(29, 1);

                                    doodlerSetPowerup(5, x_ship, columny);
                                    doodlerSetJumpForce(true);

                                    // achievements
                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    return oy + 253952;
                            }

                            // This is the plain landing strip: 15 units tall, starting at oy,
                            // ±28.5 units wide. Jump force and stats are reset before any powerup
                            // check, even when a powerup then takes over.
                            if (columny <= oy + 122880 &&
                                            columny >= oy &&
                                            (wi >> 1) + x_ship >= ox - 233472 &&
                                            x_ship - (wi >> 1) <= ox + 233472) {
                                    doodlerSetJumpForce(false);

                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    if ((t & 0x1000) != 0 ||
                                                    (t & 0x20000) != 0 ||
                                                    (t & 0x2000) != 0 ||
                                                    (t & 0x4000) != 0 ||
                                                    (t & 0x8000) != 0 ||
                                                    (t & 0x40000) != 0 ||
                                                    (t & 0x10000) != 0) {

                                            // The powerup is hit only if the doodler also overlaps
                                            // its own width around ox + dx. Otherwise control
                                            // falls through to the plain-platform handling below.
                                            // Springs and 0x20000 reach this test but match no
                                            // branch here.
                                            int w = objects_getPowerupWidth(t) << 13;

                                            if (((wi >> 1) + x_ship >= ox + dx - (w >> 1) &&
                                                            x_ship - (wi >> 1) <= ox + dx + (w >> 1))) {


                                                    if ((t & 0x2000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(2, x_ship, columny);

                                                            achievement_add(9);
                                                            // Returns -1, so there is no bounce; the propeller
                                                            // now drives the flight.
                                                            return -1;
                                                    } else if ((t & 0x4000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(3, x_ship, columny);

                                                            // Keeps the jetpack budget in step with
                                                            // objects_generatePlatform, which stops placing
                                                            // jetpacks at zero.
                                                            objectsJetPacksToUse--;
                                                            achievement_add(10);

                                                            return -1;
                                                    } else if ((t & 0x40000) != 0) {

                                                            // The rocket needs the inner half of its width, ±w/4
                                                            // around its centre. A graze outside that lands on
                                                            // the platform instead.
                                                            if ((wi >> 1) + x_ship >= ox + dx - (w >> 2) &&
                                                                            x_ship - (wi >> 1) <= ox + dx + (w >> 2)) {
                                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                                    // The rocket starts from its own centre and the
                                                                    // platform top, not from the doodler position.
                                                                    doodlerSetPowerup(6, ox + dx, oy + 122880);
                                                                    objectsJetPacksToUse--;

                                                                    return -1;
                                                            }

                                                    } else if ((t & 0x8000) != 0) {


                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(4, x_ship, columny);

                                                            soundPlaySfx(30, 1);

                                                            // Unlike the flying powerups, spring shoes and the
                                                            // shield still bounce off the platform top.
                                                            return oy + 122880;

                                                    } else if ((t & 0x10000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;

                                                            doodlerSetShield();
                                                            // Clears the "shield on screen" flag so
                                                            // objects_generatePlatform may place another shield.
                                                            visibleShield = false;

                                                            return oy + 122880;
                                                    }
                                            }
                                    } else if ((t & 0x80) != 0 || (t & 0x100) != 0) {
                                            // Landing on the plain strip of a 0x80/0x100 object
                                            // converts it the same way as the upper window does.
                                            gameObjects[i * 13 + 0] = 1;
                                            gameObjects[i * 13 + 2] += 204800;
                                    }

                                    // Breaking platforms (0x4) and 0x800 objects never return a
                                    // landing. The doodler falls through, and the scan goes on to
                                    // lower objects.
                                    if ((t & 0x4) != 0) {
                                            objects_breakPlatform(i, t);
                                    } else if ((t & 0x800) == 0) {
                                            if ((t & 0x10) != 0) {
                                                    objects_disappearPlatform(i, t);
                                            } else if (doodlerPowerup == 4) {
                                                    soundPlaySfx(30, 1);
                                            } else
                                                    soundPlaySfx(10, 1);

                                            return oy + 122880;
                                    }

                            } else if ((t & 0x4) == 0 && doodlerPowerup == 4) {


                                    if (columny <= oy + 122880 + 98304 &&
                                                    columny >= oy &&
                                                    (wi >> 1) + x_ship >= ox - 233472 &&
                                                    x_ship - (wi >> 1) <= ox + 233472) {


                                            doodlerSpringShoesOffset = -((oy + 122880 - columny) >> 13);
                                            doodlerSpeed[1] = -3276;
                                    }
                            }
                    }
            }

            return -1;
    }

    /**
     * Hit test for a shot point. Only the first monster, in array order, that contains the point
     * takes the hit. The black hole (4) cannot be hit.
     */
    public static boolean objects_checkShoot(int x_ship, int y_ship) {

            for (int i = 0; i < gameObjectsSize; i++) {
                    int t = gameObjects[i * 13 + 0];

                    if ((t & 0x20) != 0) {

                            int monsterId = gameObjects[i * 13 + 5];
                            if (monsterId != 4) {

                                    int h = scenario_getMonsterHeight(monsterId) << 13;
                                    int w = scenario_getMonsterWidth(monsterId) << 13;

                                    int ox = gameObjects[i * 13 + 1];
                                    int oy = gameObjects[i * 13 + 2];

                                    // The UFO's upper 77 units (theme 108) or 90 units are
                                    // excluded, so its beam part cannot be shot.
                                    if (monsterId == 5) {

                                            oy += (g_theme == 108 ? 77 : 90) << 13;
                                            h -= (g_theme == 108 ? 77 : 90) << 13;
                                    }

                                    if (y_ship <= oy + h && y_ship >= oy &&
                                                    x_ship >= ox - (w >> 1) &&
                                                    x_ship <= ox + (w >> 1)) {

                                            // Hit counters live in the type bits 0x1000000 to
                                            // 0x8000000; each shot sets the next free bit.
                                            // Monsters 22/26 die on the fifth hit, 25/27 on the
                                            // third, and 11/38 on the second. Everything else dies
                                            // on the first.
                                            if (monsterId != 11 && monsterId != 38) {
                                                    if (monsterId == 22 || monsterId == 26) {
                                                            // takes five hits
                                                            if ((t & 0x1000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x1000000;
                                                            } else if ((t & 0x2000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x2000000;
                                                            } else if ((t & 0x4000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x4000000;
                                                            } else if ((t & 0x8000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x8000000;
                                                            } else {
                                                                    objects_destroyPlatform(i);
                                                                    achievement_add(7);
                                                                    achievement_add(8);
                                                            }

                                                            // Slot 12 is set to 67 on every hit of a multi-hit
                                                            // monster, including the killing one.
                                                            gameObjects[i * 13 + 12] = 67;
                                                    } else if (monsterId == 25 || monsterId == 27) {
                                                            // takes three hits
                                                            if ((t & 0x1000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x1000000;
                                                            } else if ((t & 0x2000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x2000000;
                                                            } else {
                                                                    // The three-hit monsters die here without the kill
                                                                    // achievements the others award.
                                                                    objects_destroyPlatform(i);
                                                            }

                                                            gameObjects[i * 13 + 12] = 67;
                                                    } else {
                                                            objects_destroyPlatform(i);
                                                            achievement_add(7);
                                                            achievement_add(8);
                                                    }
                                            } else {
                                                    if ((t & 0x1000000) == 0) {
                                                            gameObjects[i * 13 + 0] |= 0x1000000;

                                                            if (monsterId == 38)
                                                                    gameObjects[i * 13 + 12] = 67;
                                                    } else {
                                                            objects_destroyPlatform(i);
                                                            achievement_add(7);
                                                            achievement_add(8);
                                                    }
                                            }

                                            if (monsterId == 5) {
                                                    // Shooting the UFO while it is carrying the doodler
                                                    // away (die type 2) reverses that death.
                                                    if (doodlerIsDead && doodlerDieType == 2)
                                                            doodler_ufoSurvive();

                                                    soundPlaySfx(20, 1);
                                                    statsIncrease(9, 1);
                                            } else {
                                                    if (monsterId >= 29 && monsterId <= 32)
                                                            soundPlaySfx(34, 1);
                                                    else if (g_theme == 108)
                                                            soundPlaySfx(36, 1);
                                                    else if (g_theme == 0 || g_theme == 103 || g_theme == 105 || g_theme == 108)
                                                            soundPlaySfx(25, 1);
                                                    else
                                                            soundPlaySfx(13, 1);

                                                    statsIncrease(7, 1);
                                            }


                                            return true;
                                    }

                            }
                    }
            }

            return false;
    }

    /**
     * Marks a monster as stomped (0x200000) and zeroes slot 3. Returns true only on the first call
     * for that object, so sound, stats and achievements fire once.
     */
    public static boolean objects_monsterJump(int i, int t) {
            boolean monsterJumped = false;
            if ((t & 0x200000) == 0) {
                    gameObjects[i * 13 + 0] |= 0x200000;
                    gameObjects[i * 13 + 3] = 0;

                    monsterJumped = true;

                    achievement_add(3);
                    achievement_add(4);
            }

            return monsterJumped;
    }

    /**
     * Box-overlap test of a rectangle against monster hit boxes. It handles only the first
     * overlapping monster and then returns. With internal set, the rectangle destroys the monster;
     * otherwise the doodler dies. A black hole is ignored when internal is set, but it still ends
     * the scan.
     */
    public static void objects_collideMonster(int x_ship, int _w, int y_ship, int _h, boolean internal) {

            for (int i = 0; i < gameObjectsSize; i++) {

                    int t = gameObjects[i * 13 + 0];

                    if ((t & 0x20) != 0) {
                            int monsterId = gameObjects[i * 13 + 5];
                            int h = scenario_getMonsterHeight(monsterId) << 13;
                            int bh = scenario_getMonsterBoxHeight(monsterId) << 13;
                            int bw = scenario_getMonsterBoxWidth(monsterId) << 13;
                            int x = gameObjects[i * 13 + 1];
                            int y = gameObjects[i * 13 + 2];
                            y += (h - bh) >> 1;
                            // Internal hits skip the UFO's top 77/90 units, matching
                            // objects_checkShoot.
                            if (internal && monsterId == 5) {
                                    y += (g_theme == 108 ? 77 : 90) << 13;
                                    bh -= (g_theme == 108 ? 77 : 90) << 13;
                            }

                            if (y_ship <= y + bh && y_ship + _h >= y &&
                                            (_w >> 1) + x_ship >= x - (bw >> 1) && x_ship - (_w >> 1) <= x + (bw >> 1)) {

                                    if (monsterId == 4) {
                                            if (!internal)
                                                    objects_blackHoleSuck(i);

                                            return;
                                    } else if (monsterId == 5) {
                                            if (internal) {
                                                    objects_destroyPlatform(i);
                                                    soundPlaySfx(20, 1);
                                            } else {
                                                    objects_ufoBeamSuck(i);
                                            }
                                            return;
                                    }


                                    if (internal) {
                                            objects_destroyPlatform(i);

                                            if (monsterId >= 29 && monsterId <= 32)
                                                    soundPlaySfx(34, 1);
                                            else if (g_theme == 108)
                                                    soundPlaySfx(36, 1);
                                            else if (g_theme == 0 || g_theme == 103 || g_theme == 105 || g_theme == 108)
                                                    soundPlaySfx(25, 1);
                                            else
                                                    soundPlaySfx(13, 1);
                                    } else {
                                            if (monsterId >= 29 && monsterId <= 31)
                                                    soundPlaySfx(33, 1);
                                            else
                                                    soundPlaySfx(12, 1);

                                            doodlerDie();
                                            setVibra(300);
                                            statsIncrease(18, 1);
                                    }

                                    return;
                            }
                    }
            }
    }

    /**
     * Picks up a powerup by body overlap while the doodler has no active powerup (doodlerPowerup
     * <= 0). Returns -2 when a flying powerup starts, else -1.
     */
    public static int objects_collidePowerup(int x_ship, int _w, int y_ship, int _h) {

            for (int i = 0; i < gameObjectsSize; i++) {
                    int t = gameObjects[i * 13 + 0];

                    if (((t & 0x1000) == 0x1000 ||
                                    (t & 0x20000) == 0x20000 ||
                                    (t & 0x2000) == 0x2000 ||
                                    (t & 0x4000) == 0x4000 ||
                                    (t & 0x8000) == 0x8000 ||
                                    (t & 0x40000) == 0x40000 ||
                                    (t & 0x10000) == 0x10000)) {

                            // 1. No using powerups
                            if (doodlerPowerup <= 0) {
                                    int dx = gameObjects[i * 13 + 1];
                                    // Powerups sit on the platform top, 15 units above the
                                    // platform y.
                                    int dy = gameObjects[i * 13 + 2] + 122880;

                                    int w = objects_getPowerupWidth(t) << 13;
                                    int h = objects_getPowerupHeight(t) << 13;
                                    int hw = gameObjects[i * 13 + 4];

                                    // 1. Crossing rectangles
                                    if (y_ship <= dy + h &&
                                                    y_ship + _h >= dy &&
                                                    (_w >> 1) + x_ship >= dx + hw - (w >> 1) &&
                                                    x_ship - (_w >> 1) <= dx + hw + (w >> 1)) {

                                            // 1.1 Propeller picked up
                                            if ((t & 0x2000) == 0x2000) {
                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                    doodlerSetPowerup(2, x_ship, y_ship);

                                                    achievement_add(9);

                                                    return -2;
                                                    // 1.2 shield picked up
                                            } else if ((t & 0x10000) != 0) {
                                                    gameObjects[i * 13 + 0] |= 0x800000;

                                                    doodlerSetShield();

                                                    visibleShield = false;

                                            } else if (y_ship <= dy + h && y_ship >= dy) {

                                                    // 1.3 Jetpack picked up
                                                    if ((t & 0x4000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(3, x_ship, y_ship);

                                                            objectsJetPacksToUse--;

                                                            achievement_add(10);
                                                            return -2;
                                                    } else if ((t & 0x40000) != 0) {
                                                            // 1.4 Rocket picked up
                                                            if ((_w >> 1) + x_ship >= dx + hw - (w >> 2) &&
                                                                            x_ship - (_w >> 1) <= dx + hw + (w >> 2) &&
                                                                            y_ship <= dy + h * 2 / 3 && y_ship + _h >= dy + h / 3) {
                                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                                    // The rocket launches from its centre, one more
                                                                    // 15-unit step above dy.
                                                                    doodlerSetPowerup(6, dx + hw, dy + 122880);
                                                                    objectsJetPacksToUse--;
                                                                    return -2;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }

            return -1;
    }

    public static void objects_blackHoleSuck(int i) {
            int x = gameObjects[i * 13 + 1];
            // The suck point is the black hole's vertical centre. The height is halved before the
            // shift, so an odd height such as 45 gives 22 units.
            int y = gameObjects[i * 13 + 2] + (scenario_getMonsterHeight(4) >> 1 << 13);

            doodler_dieToBlackHole(x, y);

            soundPlaySfx(6, 1);
    }

    public static void objects_ufoBeamSuck(int i) {
            int x = gameObjects[i * 13 + 1];
            // Beam origin is 77 units (theme 108) or 90 units above the UFO's y, the same cut used
            // for shooting.
            int y = gameObjects[i * 13 + 2] + ((g_theme == 108 ? 77 : 90) << 13);

            gameObjects[i * 13 + 0] |= 0x800000;

            doodler_dieToUfo(x, y);

            soundPlaySfx(19, 1);

            statsIncrease(19, 1);
    }

    /**
     * Appends one 6-int record and does no capacity check. Callers must keep animSize * 6 + 5
     * inside animObjects.
     */
    public static void objects_addAnim(int x, int y, int sx, int sy, int type) {
            animObjects[animSize * 6 + 0] = type;
            animObjects[animSize * 6 + 3] = sx;
            animObjects[animSize * 6 + 4] = sy;
            animObjects[animSize * 6 + 1] = x;
            animObjects[animSize * 6 + 2] = y;
            animObjects[animSize * 6 + 5] = 0;
            animSize++;
    }

    public static boolean isPowerupNearLanding(int y) {
            boolean nearLanding = false;
            // Only flying powerups count; spring shoes (4) and powerup 5 never do. The window runs
            // from 320 units below the computed landing to 40 units above it.
            if (doodlerPowerup > 0 && doodlerPowerup != 4 && doodlerPowerup != 5) {
                    int landing = doodler_calcPowerupLanding();
                    if (y < landing + 327680 && y > landing - 2621440)
                            nearLanding = true;
            }
            return nearLanding;
    }

    public static void objects_generatePlatform(boolean noSprings, boolean possibleShield, boolean onlyGreen) {

            // x is 28 to 290 whole units, shifted to fixed point.
            int x = (rand() % 263 + 28) << 13;
            int y = 0;
            int type = 1;
            int movingSpeed = 0;

            int topPlatformType = objects_getTopPlatformType();
            int powerup = -1;

            boolean nearLanding = isPowerupNearLanding(objects_getTopPlatformPosition());

            // The maximum gap grows with score. For example, score 1500 gives rand() % 11 + 25, so
            // 25 to 35 units, with an overall cap of 90.
            int yDelta = rand() % ((logicGetScore() + 150) / 150) + 25;
            if (yDelta > 90)
                    yDelta = 90;


            if (nearLanding) {
                    // Near a powerup landing, gaps are halved but kept at least 25 units, so the
                    // doodler finds a platform where the flight ends.
                    yDelta = utilMax(yDelta >> 1, 25);
            } else if ((topPlatformType & 0x4) != 0) {
                    // Above a breaking platform the gap is capped at 50 units. Breaking platforms
                    // are never stacked two in a row (see below).
                    if (yDelta > 50)
                            yDelta = 50;
            }

            y = (yDelta << 13) + objects_getTopPlatformPosition();

            if (!onlyGreen) {
                    if ((topPlatformType & 0x4) == 0 && rand() % 5 == 0 && !nearLanding)
                            type |= 0x4;

                    if (doodlerGetProgress() > 5500) {
                            // Moving platforms appear after progress 5500, with a chance of
                            // progress / 400 percent. For example, progress 8000 gives 20 percent.
                            if (rand() % 100 < (doodlerGetProgress() / 400)) {
                                    type |= 0x8;

                                    // The moving speed grows with progress and is capped at 1228
                                    // (about 0.15 units per tick).
                                    if (1228 <= rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000) {
                                            movingSpeed = 1228;
                                    } else {
                                            movingSpeed = rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000;
                                    }
                            }
                    }
            }

            // Extra distance above a platform that carries a powerup
            if (!nearLanding && ((topPlatformType & 0x1000) == 0x1000 ||
                            (topPlatformType & 0x20000) == 0x20000 ||
                            (topPlatformType & 0x2000) == 0x2000 ||
                            (topPlatformType & 0x4000) == 0x4000 ||
                            (topPlatformType & 0x8000) == 0x8000 ||
                            (topPlatformType & 0x40000) == 0x40000 ||
                            (topPlatformType & 0x10000) == 0x10000)) {

                    // A shield platform gets no extra room. Other powerup platforms get 15 units
                    // plus a gap of 30 to 70. The propeller adds 10 and the rocket 30 before the
                    // cap.
                    if (!nearLanding && (topPlatformType & 0x10000) == 0) {
                            y += 122880;

                            int h = rand() % ((doodlerGetProgress() + 50) / 50) + 30;

                            if ((topPlatformType & 0x2000) == 0x2000) {
                                    h += 10;
                            }

                            if ((topPlatformType & 0x40000) == 0x40000) {
                                    h += 30;
                            }

                            if (h > 70)
                                    h = 70;

                            y += h << 13;
                    }
            }

            // Powerups are placed only on non-breaking platforms and never near a powerup landing.
            if (!onlyGreen && (type & 0x4) == 0 && !nearLanding) {

                    // select what power up to add
                    if (objectsJetPacksToUse > 0 && nextJetPackHeight < doodlerGetProgress()) {
                            powerup = 0x4000;

                            // A rocket replaces the jetpack with a chance of 1 in the remaining
                            // jetpack count. The count is above zero here, so the modulo is
                            // defined.
                            if (objectsRocketToUse && rand() % objectsJetPacksToUse == 0) {
                                    objectsRocketToUse = false;
                                    powerup = 0x40000;
                            }


                            // The next jetpack height moves 10000 plus a random part that grows
                            // with the current height. If it lands within 2000 above the propeller
                            // height, it is pushed 2000 further.
                            nextJetPackHeight += 10000 + rand() % (nextJetPackHeight + 20000);
                            if (nextJetPackHeight > nextPropellerHeight && nextJetPackHeight < nextPropellerHeight + 2000)
                                    nextJetPackHeight += 2000;

                    } else if (g_theme != 0 &&
                                    g_theme != 103 &&
                                    g_theme != 105 &&
                                    nextPropellerHeight < doodlerGetProgress()) {

                            powerup = 0x2000;
                            nextPropellerHeight += 10000 + rand() % (nextPropellerHeight + 20000);

                            // Propeller heights are kept 3800 clear of the next jetpack height in
                            // the same way.
                            if (nextPropellerHeight > nextJetPackHeight && nextPropellerHeight < nextJetPackHeight + 3800)
                                    nextPropellerHeight += 3800;

                    } else if (!noSprings && rand() % 100 > 90) {
                            powerup = 0x1000;

                            if (rand() % 5 == 0) {
                                    // The 0x20000 variant is used only when neither a jetpack nor
                                    // a propeller is due within the next 800 of progress.
                                    if (nextPropellerHeight > doodlerGetProgress() + 800 && (nextJetPackHeight > (doodlerGetProgress() + 800)))
                                            powerup = 0x20000;
                            }
                    } else {

                            if (possibleShield && g_theme != 0 && g_theme != 103 && g_theme != 104 && g_theme != 106
                                            && g_theme != 108 && g_theme != 105 && isScenarioAhead) {
                                    if (g_newMonsters > 0 && doodlerGetProgress() > 3000) {

                                            // Only one shield at a time: none while the doodler
                                            // holds one, flies a propeller, or one is already on
                                            // screen.
                                            if (!doodlerHasShield && doodlerPowerup != 2 && !visibleShield) {

                                                    // The shield chance falls with progress, from 70
                                                    // percent down to a floor of 10. For example,
                                                    // progress 9990 gives 40.
                                                    int probability =
                                                                    70 - (doodlerGetProgress() / 333);

                                                    if (probability < 10)
                                                            probability = 10;

                                                    if (rand() % 100 < probability) {
                                                            powerup = 0x10000;

                                                            visibleShield = true;
                                                    }
                                            }
                                    }
                            }
                    }
            }

            if (powerup > -1) {
                    int dx = 0;

                    type |= powerup;

                    int w = objects_getPowerupWidth(type);

                    if (powerup == 0x40000) {
                            dx = 0;
                    } else if (powerup == 0x10000) {
                            dx = 1;
                    } else if (powerup != 0x20000) {
                            // The random horizontal offset keeps the item on the platform. `50 - w
                            // >> 1` groups as (50 - w) >> 1. For a jetpack (w = 24), the offset is
                            // rand() % 26 - 13 + 2, so -11 to 14 units. Widths reaching this line
                            // are below 50.
                            dx = rand() % (50 - w) - (50 - w >> 1) + 2;
                    }

                    dx <<= 13;

                    objects_addNewPlatform(type, x, y, dx, movingSpeed);

            } else {
                    objects_addNewPlatform(type, x, y, 0, movingSpeed);
            }
    }

    /**
     * Width in whole units. Flags are tested in this order, and the first match wins. Returns 0
     * for a type without a powerup flag.
     */
    public static int objects_getPowerupWidth(int type) {
            if ((type & 0x1000) != 0)
                    return 18;
            if ((type & 0x4000) != 0)
                    return 24;
            if ((type & 0x2000) != 0)
                    return 32;
            if ((type & 0x8000) != 0)
                    return 27;
            if ((type & 0x20000) != 0)
                    return 28;
            if ((type & 0x10000) != 0)
                    return 36;
            if ((type & 0x40000) != 0)
                    return 72;
            return 0;
    }

    /**
     * Height in whole units, with the same flag order and the same 0 fallback as
     * objects_getPowerupWidth.
     */
    public static int objects_getPowerupHeight(int type) {
            if ((type & 0x1000) != 0)
                    return 10;
            if ((type & 0x4000) != 0)
                    return 36;
            if ((type & 0x2000) != 0)
                    return 25;
            if ((type & 0x8000) != 0)
                    return 21;
            if ((type & 0x20000) != 0)
                    return 16;
            if ((type & 0x10000) != 0)
                    return 35;
            if ((type & 0x40000) != 0)
                    return 105;
            return 0;
    }

}
