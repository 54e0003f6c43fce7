package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

/**
 * All doodler state is static, so every caller shares one doodler. doodlerSpeed must hold at least
 * two entries before any method here runs.
 */
public class MrGame extends Activity
    implements Runnable, View.OnTouchListener
{
	/**
	 * Index 0 is added to doodlerX and index 1 to doodlerY. Positions carry 13 fractional bits, so
	 * 1 << 13 is one whole unit.
	 */
	public static int doodlerSpeed[];
	public static int doodlerX = 0;
	public static int doodlerY = 0;
    public static int g_theme = 0;
    public static int dynamic_X_RES = 0, dynamic_Y_RES = 0;
    public static int g_miniSceneBannerTime = 0;
    public static int doodlerJumpDist = 0;
    public static int doodlerJumpFrames = 0;

    public static int doodlerDestX = 0;
    public static int doodlerDestY = 0;

    public static int doodlerShootTime = 0;
    public static int doodlerDieTime = 0;
    public static int doodlerDieType = 0; // 1 = black hole; 2 = UFO
    public static int doodlerJumpTime = 0;

    public static int doodlerPowerup = 0;
    public static int doodlerPowerupTime = 0;

    public static int doodlerDir = 0;

    public static boolean doodlerIsDead = false;
    public static int doodlerRotationAngle = 0;
    public static int doodlerRotationStep = 0;
    public static boolean doodlerEndScroll = false;
    public static boolean doodlerEndScroll2 = false;
    public static int doodlerEndScrollingOffset = 0;
    public static int doodlerEndScrollTime = 0;
    public static int doodlerEndScrollSpeed = 0;

    public static int doodlerShoeJumps = 0;
    public static int doodlerShoeTime = 0;

    public static boolean g_isMiniScene = false;
    public static boolean p_inGame;

    public static boolean doodlerHasShield = false;
    public static int doodlerShieldTime = 0;

	/**
	 * Scroll speed climbs by 8 per call and is clamped at 0, so a negative start decays to rest;
	 * -40 stops after 5 calls. While it is non-zero, results, objects and the overlay all shift by
	 * offset plus speed to stay aligned.
	 */
	public static void doodlerUpdateEndScene() {
		doodlerEndScrollTime++;

        int offset = doodlerSpeed[1];
        doodlerEndScrollSpeed += 8;
        if(doodlerEndScrollSpeed > 0)
        	doodlerEndScrollSpeed = 0;

        doodlerY += -doodlerEndScrollSpeed;
        if(doodlerEndScrollSpeed != 0)
        {
        	logicEndScene();
            resultsMoveY(offset + doodlerEndScrollSpeed);
            objects_move(-(offset + doodlerEndScrollSpeed));
            if(doodlerEndScrollSpeed < -900)
            	worldDecorationsMove(offset + doodlerEndScrollSpeed);
            viewOffsetGameOverlay(doodlerEndScrollSpeed + offset);
        } else
        if(doodlerY > -622592)
        {
            // Once the speed is 0 the offset grows by -59 per call and is added again, so the drop
            // accelerates (-59, -118, -177, ...) until doodlerY reaches -622592 (-76 << 13).
            doodlerEndScrollingOffset -= 59;
            doodlerY += doodlerEndScrollingOffset;
            resultsMoveY(doodlerEndScrollingOffset);
        } else
        {
            logicEndEndScene();
        }
    }

    public static void doodlerUpdate() {
        if(doodlerIsDead) {
            doodlerDieTime++;
        }

        // update powerups
        if(doodlerPowerup > 0) {
            doodlerPowerupTime++;

            // Timers count calls to this method: powerup 2 ends at 3333, 3 at 3000, 6 at 4916, 5
            // at 1150, and 4 after six shoe jumps.
            if(doodlerPowerup == 2 && doodlerPowerupTime >= 3333) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                // doodlerDir > 0 gives dir -1 and leaves the 0x00100000 flag clear for
                // objects_addAnim. Otherwise the flag is set and the offsets are mirrored.
                int dir = doodlerDir > 0 ? -1 : 1;
                // theme dependent width of the doodler sprite border
                int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                        : p_inGame && g_theme == 103 ? 4
                        : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                int spriteOffset;
                if(g_theme == 106) {
                    spriteOffset = themeOffset + 3;
                } else {
                    spriteOffset = themeOffset + 1;
                }
                // With the default themeOffset of 8, spriteOffset is 9, so x = doodlerX + ((9 - 4)
                // << 13) * dir, five units to the side.
                int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                int y = doodlerY + ((g_theme != 106 && g_theme != 104 ? g_theme == 102 ? 35 : g_theme == 108 ? 40 : 37
                        : 42) << 13);

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, -dir * 1474, doodlerSpeed[1] + 983, (dir > 0 ? 0x00100000 : 0x00000000) | 1);
            } else if(doodlerPowerup == 3 && doodlerPowerupTime >= 3000) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                int dir = doodlerDir > 0 ? -1 : 1;
                int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                        : p_inGame && g_theme == 103 ? 4
                        : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                int spriteOffset;
                if(g_theme == 107) {
                    spriteOffset = themeOffset + 22;
                } else if(g_theme == 103) {
                    spriteOffset = themeOffset + 23;
                } else {
                    spriteOffset = themeOffset + 22;
                }
                int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                int y = doodlerY - ((g_theme == 102 ? 27 : g_theme == 107 ? 28 : 26) << 13);

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, 0, doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 2);
            } else if(doodlerPowerup == 4) {
                doodlerShoeTime++;
                // Shoes are shed only once six jumps are counted and doodlerSpeed[1] is negative.
                if(doodlerShoeJumps >= 6 && doodlerSpeed[1] < 0) {
                    doodlerPowerup = 0;
                    doodlerPowerupTime = 0;

                    int dir = doodlerDir > 0 ? -1 : 1;
                    int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                            : p_inGame && g_theme == 103 ? 4
                            : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                    int spriteOffset;
                    if(g_theme != 107 && g_theme != 105) {
                        spriteOffset = themeOffset - 2;
                    } else {
                        spriteOffset = themeOffset - 1;
                    }
                    int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                    int y = doodlerY - 122880;

                    // packed screen position, not used further
                    int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                            ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                            : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                            & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                    achievement_award(0);

                    objects_addAnim(x, y, 0, doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 4);
                }
            } else if(doodlerPowerup == 5) {
                if(doodlerPowerupTime >= 1150) {
                    doodlerPowerup = 0;
                    doodlerPowerupTime = 0;
                } else {
                    // The step keeps 13 fractional bits, which are dropped before it is added to
                    // the angle. Time is incremented first, so the step rises on ticks 1–199 and
                    // falls on 501–899. After tick 899 it is 199 × 3278 − 399 × 2477 = −336001.
                    doodlerRotationAngle += (doodlerRotationStep >> 13);
                    if(doodlerPowerupTime > 500) {
                        if(doodlerPowerupTime < 900) {
                            doodlerRotationStep -= 2477;
                        }
                    } else {
                        if(doodlerPowerupTime < 200) {
                            doodlerRotationStep += 3278;
                        }
                    }
                }
            } else if(doodlerPowerup == 6 && doodlerPowerupTime >= 4916) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                int dir = doodlerDir > 0 ? -1 : 1;
                int x = doodlerX;
                int y = doodlerY;

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, doodlerSpeed[0], doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 8);
            }
        }

        if(doodlerHasShield) {
            doodlerShieldTime++;
            if(doodlerShieldTime >= 10000) {
                doodlerHasShield = false;
                doodlerShieldTime = 0;
            }
        }

        // A black-hole death waits 333 ticks and a UFO death waits 950 before the second end
        // scene. Until then doodlerX and doodlerY are not changed here. doodlerDie keeps the old
        // doodlerDieType, and with 0 a dead doodler keeps moving.
        if(doodlerIsDead && doodlerDieType == 1 && doodlerDieTime >= 333) {
            doodlerEndScene2();
        } else if(doodlerIsDead && doodlerDieType == 2 && doodlerDieTime >= 950) {
            doodlerEndScene2();
        } else if((doodlerIsDead && doodlerDieType == 2) || (doodlerIsDead && doodlerDieType == 1)) {
            // no movement while being pulled away
        } else {
            doodlerUpdateVelocityY();
            doodlerSetDirection();

            // Horizontal speeds of -1, 0 or 1 are ignored.
            if(utilAbs(doodlerSpeed[0]) > 1) {
                doodlerX += doodlerSpeed[0];
            }
            doodlerY += doodlerSpeed[1];
        }


        // now we have to move the animated objects
        objects_animUpdate();

        // Jump counters grow only while rising. They reset on the first tick that is not rising
        // after a rise.
        if(doodlerSpeed[1] > 0) {
	        doodlerJumpDist += doodlerSpeed[1];
            doodlerJumpFrames++;
            doodlerJumpTime++;
        }
        if(doodlerJumpDist > 0 && doodlerSpeed[1] <= 0) {
            doodlerJumpDist = 0;
            doodlerJumpFrames = 0;
            doodlerJumpTime = 0;
        }

        // wrap around the horizontal screen edges
        if(doodlerX > ((((dynamic_X_RES << 9) / 724) + 320) >> 1) << 13) {
            doodlerX -= ((dynamic_X_RES << 9) / 724) << 13;
        }
        if(doodlerX < ((320 - (dynamic_X_RES << 9) / 724)) >> 1 << 13) {
            doodlerX += ((dynamic_X_RES << 9) / 724) << 13;
        }

        if(doodlerEndScroll) {
            doodlerUpdateEndScene();
        }

        if(doodlerEndScroll2) {
            doodlerUpdateEndScene2();
        }
	}

    public static void doodlerDetectCollision() {
        if(doodlerIsDead) {
            // A dead doodler only checks for falling below -294912 (-36 << 13); all other
            // collisions are skipped.
            if(doodlerY < -294912) {
                doodlerEndScene();
            }

            return;
        }

        // Powerups are checked first, and a hit ends the check for this tick.
        if(doodlerDetectPowerupCollision()) {
            return;
        }

        // Platforms are tested only when not rising, so the doodler passes through them on the way
        // up.
        if(doodlerSpeed[1] <= 0) {
            // 229376 is 28 << 13, on the same fixed-point scale as doodlerX.
            int obj = objects_collide(doodlerX, 229376, doodlerY);
            if(obj >= 0) {
                // The jump passes the collide result minus 73728 (9 << 13).
                doodlerJump(obj - 73728);
            } else if(doodlerY < -294912) {
                doodlerEndScene();
                statsIncrease(17, 1);
            }
        } else {
            // While rising, a jetpack, a shield or a rocket skips monster collision.
            if(doodler_hasJetpack() || doodlerHasShield || doodler_hasRocket()) {
                return;
            }

            objects_collideMonster(doodlerX, 229376, doodlerY, 376832, doodlerPowerup == 2);
        }
    }

    // BLACK HOLE - END OF GAME ANIM
    public static void doodler_dieToBlackHole(int destX, int destY) {
        // Zeroing speed and die time starts the 333-tick countdown in doodlerUpdate from this
        // call.
        doodlerIsDead = true;
        doodlerShootTime = 0;
        doodlerDieTime = 0;
        doodlerDieType = 1;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;
        doodlerDestX = destX;
        doodlerDestY = destY;

        sound_stopLoopingSfx(-1);
    }

    /**
     * Only the target changes; death state and timers stay as they are.
     */
    public static void doodler_setUfoDest(int destX, int destY) {
        doodlerDestX = destX;
        doodlerDestY = destY;
    }

    // UFO - END OF GAME ANIM
    public static void doodler_dieToUfo(int destX, int destY) {
        doodlerIsDead = true;
        doodlerShootTime = 0;
        doodlerDieTime = 0;
        doodlerDieType = 2;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;
        doodlerDestX = destX;
        doodlerDestY = destY;

        sound_stopLoopingSfx(-1);
    }

    // SURVIVE UFO THREAT - DROP DOODLER
    public static void doodler_ufoSurvive() {
        // Speeds are zeroed so the doodler restarts from rest when physics resumes.
        doodlerIsDead = false;
        doodlerDieTime = 0;
        doodlerDieType = 0;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;

        achievement_award(12);
    }

    // DIE - END OF GAME ANIM
    public static void doodlerDie() {
        doodlerIsDead = true;
        doodlerDieTime = 0;
        doodlerShootTime = 0;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;

        // Leaving a mini scene sets a 500-tick banner. Looping sound stops either way.
        if(g_isMiniScene) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;

            sound_stopLoopingSfx(-1);
        } else {
            sound_stopLoopingSfx(-1);
        }
    }

    /**
     * Any result other than -1 counts as a hit and ends collision checks, but only non-negative
     * results make the doodler jump.
     */
    public static boolean doodlerDetectPowerupCollision() {
        int powerup = objects_collidePowerup(doodlerX, 229376, doodlerY, 376832);
        if(powerup >= 0) {
            doodlerJump(powerup);
        }

        return powerup != -1;
    }

    public static void doodler_paintDarkOverlay(boolean running) {
    }

}
