package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

    public static short[] p_indexTable2;
    public static byte[] p_options;
    public static boolean g_gameStarted;
    public static MrGame p_mrgame;
    public static boolean p_gameDisplay;
    public static boolean p_inGame;
    public static int p_em_confirmElement;
    public static boolean p_em_confirming;

    public static int[] appModeStack;
    public static int appModeStackPtr;
    public static int appModeTime;
    public static int g_modeChangeRequest;
    public static int g_modeFadeInTimer;
    public static int g_modeFadeOutTimer;
    public static boolean g_skipModes;
    public static int p_tbFont;
    public static int p_tbTextX;
    public static int p_tbTextY;
    public static short[] p_tb_lines = new short[200];
    public static int p_tb_lineCount;
    public static int p_tb_scroll;
    public static int timedelta;
    public static Popup[] popupQueue;
    public static int popupQueueHead;
    public static int popupQueueTail;
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    public static short[] appSinCosTable;
    public static int popupScreenHandle;
    public static int popupButtonHandle1;
    public static int popupButtonHandle2;

    public static boolean g_menuHasArrows;
    public static int g_menuActiveHandle;
    public static int g_menuOptionsDefaultItem;
    public static int g_menuHelpDefaultItem;
    public static int g_menuSwipeTimer;
    public static boolean g_menuShowSwipe;

    public static int appResourcesInUse;
    public static GuiElement[] p_eg_elementContainer;

    public static class Popup {
        boolean bounce;
        int closeTime;
        int command1;
        int command2;
        int crop;
        boolean dimmer;
        int height;
        int message;
        int openTime;
        int param1;
        int param2;
        boolean sfx;
        int state;
        int time;
        int type;
        int width;
        int x;
        int y;
    }

    public static void popupPaint() {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        Popup obj = popupQueue[popupQueueHead];
        if (obj.dimmer) {
            viewPaintDimmer();
        }
        // Types 12 and 13 are at least 311 wide and start no further right than centre minus 155,
        // so the box always covers the screen centre.
        int x = obj.type == 12 || obj.type == 13 ? obj.x > (dynamic_X_RES >> 1) - 155
                ? (dynamic_X_RES >> 1) - 155
                : obj.x : obj.x;
        int y = obj.y;
        int width = obj.type == 12 || obj.type == 13 ? obj.width < 311 ? 311 : obj.width
                : obj.width;
        int height = obj.height;
        final int margin = 14;
        x -= margin;
        y -= margin;
        width += margin * 2;
        height += margin * 2;
        // The size is rounded up to a multiple of 12, e.g. 100 + 28 = 128 becomes 132.
        if (width % 12 != 0) width = 12 * (width / 12) + 12;
        if (height % 12 != 0) height = 12 * (height / 12) + 12;
        if (width <= 0 || height <= 0) return;

        int centerX = x + (width >> 1);
        int centerY = y + (height >> 1);
        // 1024 is 1.0 in 10-bit fixed point. Opening with time 150 of openTime 300 gives 512. The
        // shift by 6 turns it into 16.16 for egfx_scaleAbout.
        int scale = 1024;
        egfx_reset();

        if (obj.state == 1 && obj.openTime > 0) {
            scale = (obj.time << 10) / obj.openTime;
        } else if (obj.state == 3 && obj.closeTime > 0) {
            scale = (obj.closeTime - obj.time << 10) / obj.closeTime;
        }
        egfx_scaleAbout(scale << 6, centerX, centerY);

        // Alpha follows the open/close scale. At 1024 it is 256, capped to 255.
        gfx_setColorExt((((255 <= scale >> 2 ? 255 : scale >> 2) & 0xff) << 24) + 16777215, 18);
        // The wobble decays to nothing over the first 400 ms after opening. At time 0 the distance
        // is (25 * 724) >> 9 = 35. The table index is masked to 0..511. The Y index is offset by
        // 128, a quarter of that cycle, so the two axes move out of phase.
        if (obj.state == 2 && obj.bounce && obj.time < 400) {
            int distance = (400 - obj.time >> 4) * 724 >> 9;
            int offsetX = (((obj.time << 5) >> 4) & 511);
            offsetX = distance * appSinCosTable[offsetX] >> 13;
            int offsetY = (((obj.time << 5) >> 4) + 128 & 511);
            offsetY = distance * appSinCosTable[offsetY] >> 13;
            int scaleX = 65536 + (offsetX << 16) / width;
            int scaleY = 65536 + (offsetY << 16) / height;
            egfx_stretchAbout(scaleX, scaleY, centerX, centerY);
        }

        switch(obj.type) {
            default:
                viewPaintPaperBase(x, y, width, height);
                break;
            case 1:
                viewPaintDimmer();
                viewPaintPaperBase(x, y, width, height);
        }

        tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
        // p_tb_scroll is in 10-bit fixed point. The down arrow shows until it reaches the last
        // line offset shifted the same way.
        em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0 && p_tb_scroll < p_tb_lines[p_tb_lineCount - 1] << 10);
        egfx_reset();
        gfx_setColorExt(0, 0);
    }

    public static void popupAugmentLayout() {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        Popup obj = popupQueue[popupQueueHead];
        // Old elements are removed first, so calling this again does not leave duplicate frames or
        // buttons.
        if (popupButtonHandle1 > 0 && eg_elementExists(popupButtonHandle1)) eg_requestRemoval(popupButtonHandle1);
        if (popupButtonHandle2 > 0 && eg_elementExists(popupButtonHandle2)) eg_requestRemoval(popupButtonHandle2);
        if (popupScreenHandle > 0 && eg_elementExists(popupScreenHandle)) eg_requestRemoval(popupScreenHandle);

        if (obj.type != 1) {
            int i = 0;
            int handle = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size > 0 ?
                    p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[0] : -1;
            // Visits each child of container 0 once. The modulo keeps the final advance inside the
            // array.
            for(; i < p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size; handle =
                    p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[
                            (++i) % p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size]) {
                eg_setEnabled(handle, false);
            }
        }

        int width;
        int x, y;
        y = obj.type == 12 || obj.type == 13 ? obj.y + obj.height < obj.y + 98 ? obj.y + 98 : obj.y + obj.height : obj.y + obj.height;
        x = obj.type == 12 || obj.type == 13 ? obj.x > (dynamic_X_RES >> 1) - 155
                ? (dynamic_X_RES >> 1) - 155
                : obj.x : obj.x;
        width = obj.type == 12 || obj.type == 13 ? obj.width < 311 ? 311 : obj.width : obj.width;
        // The full-screen frame sits one layer below the buttons, which use Integer.MAX_VALUE.
        int handle = eg_addFrame(16384, 0, 0, 0, dynamic_X_RES, dynamic_Y_RES, true);
        eg_setLayer(handle, 2147483646);
        eg_setEnabled(handle, false);
        popupScreenHandle = handle;
        popupButtonHandle2 = popupButtonHandle1 = -1;
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        // Buttons exist only while the popup is fully open (state 2).
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        // Two buttons sit at one quarter and three quarters of the width. A lone button is centred
        // on the screen instead.
        int x1 = x + width * 3 / 4;
        x = x + width / 4;
        // Align bits: 16 centres horizontally, 64 right-aligns, 32 centres vertically, 128
        // bottom-aligns. 48 is 16|32.
        int align = obj.type == 12 || obj.type == 13 ? 48 : 16;
        if (obj.command1 != -1) {
            // Clamped so the 56-high button stays on screen.
            y = utilMin(y, dynamic_Y_RES - 56);
            if (obj.command2 == -1) {
                x = dynamic_X_RES >> 1;
                align = 16;
            }

            int w = t_gfx_getImageWidth(444) + t_gfx_getImageWidth(445) + t_gfx_getImageWidth(446);
            handle = eg_addButton(16640, 0, "", (align & 16) != 0 ? x - (w >> 1) : (align & 64) != 0 ? x - w : x,
                    (align & 32) != 0 ? y - 28 : (align & 128) != 0 ? y - 56 : y, w, 56);
            eg_setUser(handle, 1, 450);
            eg_setAttribute(handle, 128, false);
            eg_setEnabled(handle, true);
            eg_bindKey(handle, 196628, 1);
            eg_setLayer(handle, Integer.MAX_VALUE);
            eg_riseElement(handle);
            popupButtonHandle1 = handle;
        }

        align = obj.type == 12 || obj.type == 13 ? 48 : 16;
        if (obj.command2 != -1) {
            y = utilMin(y, dynamic_Y_RES - 56);
            if (obj.command1 == -1) {
                x1 = dynamic_X_RES >> 1;
                align = 16;
            }

            int w = t_gfx_getImageWidth(444) + t_gfx_getImageWidth(445) + t_gfx_getImageWidth(446);
            handle = eg_addButton(16896, 0, "", (align & 16) != 0 ? x1 - (w >> 1) : (align & 64) != 0 ? x1 - w : x1,
                    (align & 32) != 0 ? y - 28 : (align & 128) != 0 ? y - 56 : y, w, 56);
            eg_setUser(handle, 1, 451);
            eg_setAttribute(handle, 128, false);
            eg_setEnabled(handle, true);
            eg_bindKey(handle, 196621, 1);
            eg_bindKey(handle, 196631, 1);
            eg_setLayer(handle, Integer.MAX_VALUE);
            eg_riseElement(handle);
            popupButtonHandle2 = handle;
        }
    }

    public static void popupGuiPressed(int command) {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        Popup obj = popupQueue[popupQueueHead];
        // 16640 and 16896 are the ids given to the two buttons in popupAugmentLayout.
        if (command == 16640 && obj.command1 != -1) {
            popupHandleCommand(obj, modeGet(), obj.command1);
        } else if (command == 16896 && obj.command2 != -1) {
            popupHandleCommand(obj, modeGet(), obj.command2);
        }
    }

    public static void popupPaintGui(int element, int[] user, int x, int y, int width, int height) {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        int time = eg_getTimeEventOccurred(element, 1024);
        // Alpha is twice the elapsed value, capped at 255, so a value of 100 gives 200.
        gfx_setColorExt((((255 <= time << 1 ? 255 : time << 1) & 0xff) << 24) + 16777215, 18);
        int spriteId = eg_getUser(element, 1);
        if (spriteId != -1) {
            int state = eg_getElementState(element);
            viewDrawButton(x, y, width, height, state == 1 || state == 2);
            int centerX = (width >> 1) + x;
            int centerY = (height >> 1) + y;
            int anchor = 16 | 32;

            p_gfx_drawSubImage(spriteId, centerX, centerY, anchor, 1 << 12, 1 << 12, 0, 0);
        } else {
            int font = element != popupButtonHandle1 && element != popupButtonHandle2 ? 8 : 8;
            gfx_drawString(font, eg_getCaption(element), eg_getElementScreenX(element),
                    eg_getElementScreenY(element), 0);
        }
        gfx_setColorExt(0, 0);
    }

    public static void popupHandleCommand(Popup obj, int mode, int command) {
        // An open confirmation takes precedence over mode 4001 handling.
        if (p_em_confirming) {
            if (command == 1) {
                em_doAction(15, 1);
                if (p_em_confirmElement == 13) {
                    eg_reset();
                    menu_createGUI(2);
                }
            } else if (command == 2) {
                em_doAction(16, 1);
                if (!p_gameDisplay && p_inGame) {
                    eg_reset();
                    menu_createGUI(2);
                }
            }
            popupCloseNow();
        } else if (mode == 4001) {
            if (command == 1) {
                popupClose();
                modePop();
                mainRestart();
            } else if (command == 2) {
                popupCloseNow();
                logicEnd();
            }
        }
    }

    /**
     * Bit i selects resource set i. Sets already in use are skipped, so repeated calls allocate
     * nothing twice.
     */
    public static void appRequireResourceSetsBitmask(int bitmask) {
        int mask = 1;
        for (int i = 0; i <= 31; i++) {
            if ((bitmask & mask) != 0 && (appResourcesInUse & mask) == 0) {
                mainAllocateResources(i);
                appResourcesInUse |= mask;
            }
            mask <<= 1;
        }
    }

    /**
     * Only sets currently in use are released, and their bits are cleared so a later require
     * reallocates them.
     */
    public static void appReleaseResourceSetsBitmask(int bitmask) {
        int mask = 1;
        for (int i = 0; i <= 31; i++) {
            if ((bitmask & mask) != 0 && (appResourcesInUse & mask) != 0) {
                mainReleaseResources(i);
                appResourcesInUse &= ~mask;
            }
            mask <<= 1;
        }
    }

    public static void modeReset(int newMode) {
        modeChange(newMode, true);
    }

    /**
     * replaceAll empties the whole stack before the push. Otherwise only the top entry is
     * replaced.
     */
    public static void modeChange(int newMode, boolean replaceAll) {
        mode_request((replaceAll ? Integer.MIN_VALUE : 1073741824) | 536870912 | newMode);
    }

    public static void modePush(int newMode) {
        mode_request(536870912 | newMode);
    }

    public static void modePop() {
        mode_request(268435456);
    }

    /**
     * Returns -1 when the stack is empty.
     */
    public static int modeGet() {
        return appModeStackPtr <= 0 ? -1 : appModeStack[appModeStackPtr - 1];
    }

    /**
     * Rebuilds the stack as the single entry 4000 directly, bypassing mode_request and its fade.
     */
    public static void mode_startGame() {
        mainStartStory(false);
        appModeStackPtr = 0;
        appModeStack[appModeStackPtr++] = 4000;
        appModeTime = 0;
        appResetSoftkeys();
        mainModeInit(4000);
        mainModeStarted(4000);
    }

    /**
     * 0xa0000000 is bit 31 plus bit 29: empty the stack and push, applied without a fade. Any
     * pending request is applied first so it cannot override this one later.
     */
    public static void modeResetNow(int newModeIndex) {
        mode_flush();
        mode_change(0xa0000000 | newModeIndex);
    }

    public static void mode_clearRequest() {
        g_modeChangeRequest = -1;
        g_modeFadeInTimer = 0;
        g_modeFadeOutTimer = 0;
    }

    public static void mode_flush() {
        if (g_modeChangeRequest != -1) {
            int oldRequest = g_modeChangeRequest;
            mode_clearRequest();
            mode_change(oldRequest);
        }
    }

    /**
     * Two conditions are tested before mode_flush() clears the state. A request that arrives while
     * an earlier fade-out is running first applies the earlier request at once. It then keeps the
     * new request stored for a fade-in.
     */
    public static void mode_request(int request) {
        boolean fade = g_modeChangeRequest != -1 && g_modeFadeOutTimer > 0;
        boolean fadeOut = g_modeChangeRequest != -1 && g_modeFadeOutTimer > 0;
        mode_flush();
        // 201326592 covers bits 26 and 27, the exit-game and start-game flags. Such requests
        // always fade unless bit 25 (33554432) or g_skipModes suppresses it.
        if ((request & 201326592) != 0) {
            fade = true;
        } else {
            if ((request & 536870912) != 0 || (request & 268435456) != 0) {
                int oldIndex = modeGet();
                // A pop reads the entry below the top, so the stack must hold at least two modes
                // here.
                int newIndex = (request & 536870912) != 0 ? request & 16777215 : appModeStack[appModeStackPtr - 2];
                if (oldIndex == 4001 && newIndex == 4000) {
                    fade = true;
                }
            }
        }

        // A fade runs 300 ms out, then mode_update() applies the request, then 300 ms back in.
        // Otherwise the change is applied immediately.
        if (fade && !g_skipModes && (request & 33554432) == 0) {
            g_modeFadeOutTimer = 300;
        } else {
            mode_clearRequest();
            mode_change(request);
        }
        if (fade || fadeOut) {
            g_modeChangeRequest = request;
            g_modeFadeInTimer = 300;
        }
    }

    /**
     * Requests are ignored while in game without the game display. Exit and start are handled
     * before the stack edit. Bit 31 empties the stack, bit 30 drops the top, bit 29 pushes the low
     * 24 bits, and bit 28 pops.
     */
    public static void mode_change(int request) {
        if (request != -1 && (p_gameDisplay || !p_inGame)) {
            int newModeIndex = request & 16777215;
            if ((request & 67108864) != 0) {
                game_exit();
            } else if ((request & 134217728) != 0) {
                mode_startGame();
            }
            if ((request & Integer.MIN_VALUE) != 0) {
                appModeStackPtr = 0;
            } else if ((request & 1073741824) != 0) {
                appModeStackPtr--;
            }

            if ((request & 536870912) != 0) {
                appModeStack[appModeStackPtr++] = newModeIndex;
                appModeTime = 0;
                appResetSoftkeys();
                mainModeInit(newModeIndex);
                mainModeStarted(newModeIndex);
            } else if ((request & 268435456) != 0) {
                appModeStackPtr--;
                appModeTime = 0;
                appResetSoftkeys();
                mainModeInit(modeGet());
                mainModeReturned(modeGet());
            }
        }
    }

    /**
     * The request stays pending until the fade-in also ends, so callers testing
     * g_modeChangeRequest != -1 see a change in progress for the whole 600 ms.
     */
    public static void mode_update(int delta) {
        if (g_modeChangeRequest != -1) {
            if (g_modeFadeOutTimer > 0) {
                g_modeFadeOutTimer -= delta;
                if (g_modeFadeOutTimer <= 0) {
                    mode_change(g_modeChangeRequest);
                }
            } else if (g_modeFadeInTimer > 0) {
                g_modeFadeInTimer -= delta;
                if (g_modeFadeInTimer <= 0) {
                    mode_clearRequest();
                }
            }
        }
    }

    /**
     * The overlay alpha rises 0 to 255 during the fade-out and falls back during the fade-in. For
     * example, 150 ms left on the fade-out gives 127.
     */
    public static void mode_paint() {
        if (g_modeFadeOutTimer > 0) {
            viewPaintOverlay((300 - g_modeFadeOutTimer) * 255 / 300);
        } else if (g_modeFadeInTimer > 0) {
            viewPaintOverlay(g_modeFadeInTimer * 255 / 300);
        }
    }

    public static void emi_introStart() {
        eg_reset();
        gameInit();
        appRequireResourceSetsBitmask(8);
        p_mrgame.keyPressed(p_indexTable2[20] - 50);
    }

    public static void emi_introPaint() {
        g_update();
        mainModePaint(modeGet());
    }

    public static void emi_init() {
        gameInit();
        g_menuOptionsDefaultItem = -1;
        g_menuHelpDefaultItem = -1;
        g_menuActiveHandle = -1;
        g_menuHasArrows = false;
        g_menuShowSwipe = false;
        g_menuSwipeTimer = 0;
        viewInitMainMenuAnims();
        p_openfeint_init();
        if (p_options[8] == 1) {
            dopenfeint_login();
        }
    }

    public static void emi_free() {
    }

    public static void emi_event(int menuId, int event, int arg) {
        if (event == 0) {
            if (menuId == 0) {
                g_menuOptionsDefaultItem = -1;
                g_menuHelpDefaultItem = -1;
            }
            if (menuId == 0) {
                viewInitMainMenuAnims();
                p_indexTable2[7464] = 0;
                p_indexTable2[7392] = 0;
                p_indexTable2[7468] = 0;
                p_indexTable2[7472] = 0;
                p_indexTable2[7484] = 0;
            }
            if (menuId == 2) {
                popup_saveStackTop();
                sound_pauseLoopingSfx();
                sound_stopLoopingSfx(-1);
            }
            menu_createGUI(menuId);
            if (menuId == 6) {
                scores_reset();
            }
            if (menuId == 7) {
                calibrate_start();
            }
        } else {
            if (event == 1) {
                p_tb_handleInput(0, true);
                if (menuId == 7) {
                    calibrate_exit();
                }
                if (menuId == 1 || menuId == 6) {
                    mrg_saveOptions();
                }
            } else if (event == 2) {
                popupReset();
                int element = p_em_confirmElement;
                if (element == 9) {
                    eg_reset();
                } else {
                    eg_reset();
                    menu_createGUI(menuId);
                }
                // Message 13 is shown for confirm element 9 and 12 otherwise, with commands 1 and
                // 2 for the two buttons.
                popupAddMessage(element == 9 ? 13 : 12, 32769, 1, 2);
            } else if (event == 3) {
                int element = p_em_confirmElement;
                if (element == 9) {
                    eg_reset();
                } else if (!p_inGame) {
                    eg_reset();
                    menu_createGUI(menuId);
                }
            } else if (event == 4 && g_gameStarted) {
                eg_reset();
                popupReset();
                menu_createGUI(menuId);
            }
        }
    }

    public static void emi_keyPressed(int menuId, int key) {
    }

    public static void emi_keyReleased(int menuId, int key) {
    }

    public static void emi_logic(int menuId) {
        if (g_modeChangeRequest != -1 && (p_gameDisplay || !p_inGame)) {
            // Elapsed time is capped at 100 ms so one long frame cannot skip a fade. Menu logic
            // pauses while a mode change is pending.
            mode_update(100 > timedelta ? timedelta : 100);
        } else {
            soundCheckResumeMusic();
            if (menuId == 0) {
                viewUpdateMainMenuAnims(100 > timedelta ? timedelta : 100);
                if (g_menuShowSwipe) {
                    g_menuSwipeTimer += 100 > timedelta ? timedelta : 100;
                    // The swipe hint is hidden 5350 ms after it is shown.
                    if (g_menuSwipeTimer >= 5350) {
                        g_menuShowSwipe = false;
                        g_menuSwipeTimer = 0;
                    }
                }
            } else if (menuId == 6) {
                appModeTime += 100 > timedelta ? timedelta : 100;
                guiLogic();
                scoresUpdate();
            } else if (menuId == 7) {
                calibrate_update();
            }
            if (p_gameDisplay || !p_inGame) {
                view_dimmerUpdate(100 > timedelta ? timedelta : 100);
            }
            dopenfeint_checkLogin();
            // Option 8 is kept in step with the actual login state, so the login at startup
            // follows the last known state.
            byte loggedOption = p_options[8];
            if (loggedOption == 0 && openfeint_isLogged()) {
                p_options[8] = 1;
            } else if (loggedOption == 1 && !openfeint_isLogged()) {
                p_options[8] = 0;
            }
            if (menuId == 1) {
                dfb_check();
            }
        }
    }

}
