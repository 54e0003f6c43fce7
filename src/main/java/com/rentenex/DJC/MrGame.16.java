package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static int p_eg_keyElement;
    public static int p_eg_defaultElement;
    public static int smoothtime;
    public static boolean p_eg_insideCallback;
    public static int p_eg_controller;
    public static int p_eg_pointerPrevHoverElement;
    public static boolean p_eg_initialized;
    public static int[] p_eg_eventParams;
    public static GuiElement[] p_eg_elementContainer;
    public static int eg_bbox_x_min;
    public static int eg_bbox_x_max;
    public static int eg_bbox_y_min;
    public static int eg_bbox_y_max;

    public static class GuiElement {

        int handle;
        int flags;
        int privFlags;
        int layer;
        int[] user;
        int elType;
        int stateTime;
        int state;
        int x;
        int y;
        int w;
        int h;
        int[] eventTimeList;
        int listenEvents;
        int[] childHandles;
        int childHandles_size;
        String caption;
        int parentHandle;
        int[] scrollParams;
        int[] priv;
        int priv_size;
        int removalTime;
        int requestedRemoval;
        int user_size;
        boolean removed;
    }        

    public static int p_eg_getSnapValueForCurrentScrollPosition(GuiElement el) {
        // Mode 1 yields the nearest element from p_eg_findNearestElement. Modes 2/3 round the raw
        // scroll position to a multiple of [24], since snapXD/snapYD stay 0. Other modes give
        // MIN_VALUE.
        int snap_mode = el.scrollParams[21];
        int scr_x = el.scrollParams[0];
        int scr_y = el.scrollParams[1];
        int snapXD = 0;
        int snapYD = 0;
        int snap_interval = el.scrollParams[24];
        int currentSnapping = Integer.MIN_VALUE;
        if (snap_mode == 1) {
            snapXD = el.scrollParams[25];
            snapYD = el.scrollParams[26];
            int alignment = el.scrollParams[24];
            currentSnapping = p_eg_findNearestElement(
                el.handle,
                snapXD,
                snapYD,
                alignment
            );
        }
        else if (snap_mode == 2) {
            currentSnapping = eg_nearestDivisible(snapXD + scr_x, snap_interval);
        } else if (snap_mode == 3) {
            currentSnapping = eg_nearestDivisible(snapYD + scr_y, snap_interval);
        }
        return currentSnapping;
    }

    public static void p_eg_physicsStep(GuiElement el) {
        int ox = 0, oy = 0;
        int fx0, fx1, fx2 = 0, fx3 = 0, fy0, fy1, fy2 = 0, fy3 = 0;
        if (el.scrollParams != null) {
            int dragStrengthX,
                dragStrengthY,
                borderRigidityX,
                borderRigidityY,
                frictionX,
                frictionY,
                borderFrictionFactor,
                speed_max_x,
                speed_max_y,
                snapXD, snapYD,
                snapStrengthX,
                snapStrengthY,
                currentSnapping;
            int scr_x = el.scrollParams[0];
            int scr_y = el.scrollParams[1];
            int scr_fx1 = el.scrollParams[6];
            int scr_fy1 = el.scrollParams[7];
            int scr_fx0 = el.scrollParams[4];
            int scr_fy0 = el.scrollParams[5];
            int scr_x_min = el.scrollParams[9],
                scr_x_max = el.scrollParams[8],
                scr_y_min = el.scrollParams[11],
                scr_y_max = el.scrollParams[10];
            ox = el.scrollParams[2];
            oy = el.scrollParams[3];
            int scr_x_dest = el.scrollParams[28];
            int scr_y_dest = el.scrollParams[29];
            dragStrengthX = el.scrollParams[12];
            dragStrengthY = el.scrollParams[13];
            borderRigidityX = el.scrollParams[14];
            borderRigidityY = el.scrollParams[15];
            frictionX = el.scrollParams[16];
            frictionY = el.scrollParams[17];
            borderFrictionFactor = el.scrollParams[18];
            speed_max_x = el.scrollParams[19];
            speed_max_y = el.scrollParams[20];
            snapXD = el.scrollParams[25];
            snapYD = el.scrollParams[26];
            snapStrengthX = el.scrollParams[22];
            snapStrengthY = el.scrollParams[23];
            currentSnapping = el.scrollParams[27];
            // Scroll positions are fixed point, 64 units per pixel. [30]/[31] hold the pixel
            // scroll position taken at events 128 and 4096. Bounds [8] to [11], snap anchors
            // [25]/[26] and offsets [32]/[33] are in pixels.
            int click_x = el.scrollParams[30] << 6;
            int click_y = el.scrollParams[31] << 6;

            boolean verticalBoundEnabled, horizontalBoundEnabled;
            verticalBoundEnabled = (el.flags & 0x200) != 0;
            horizontalBoundEnabled = (el.flags & 0x100) != 0;

            int scr_x_orig = scr_x, scr_y_orig = scr_y;
            fx0 = scr_fx1 - scr_fx0;
            fy0 = scr_fy1 - scr_fy0;
            fx1 = p_eg_computeBoundForceX(el, scr_x);
            fy1 = p_eg_computeBoundForceY(el, scr_y);
            if (!verticalBoundEnabled) fy1 = 0;
            if (!horizontalBoundEnabled) fx1 = 0;
            int a_x = scr_x - ox;
            int a_y = scr_y - oy;
            long fx_1 = borderRigidityX * fx1,
                fx_2 = dragStrengthX * fx0,
                fx_34 = 0;
            long fy_1 = borderRigidityY * fy1,
                fy_2 = dragStrengthY * fy0,
                fy_34 = 0;

            int snap_mode = el.scrollParams[21];
            boolean snappingActivated = (snap_mode != 0);

            if (snappingActivated) {
                long dx = 0, dy = 0;
                int exOffX = 0;
                int exOffY = 0;
                // nvx is the velocity after one more friction step. The distance below is nvx
                // squared over twice the friction, signed like the velocity. Example: a_x 640 and
                // frictionX 64 give nvx 576 and dx 2592, about 40 pixels. frictionX and frictionY
                // divide here, so snapping needs them nonzero.
                long nvx = a_x - (long) (a_x == 0 ? 0 : (a_x < 0 ? -1 : 1)) * frictionX;
                long nvy = a_y - (long) (a_y == 0 ? 0 : (a_y < 0 ? -1 : 1)) * frictionY;
                // distance still travelled until friction stops the scrolling
                dx = ((nvx * nvx / frictionX) * (a_x == 0 ? 0 : (a_x < 0 ? -1 : 1))) >> 1;
                dy = ((nvy * nvy / frictionY) * (a_y == 0 ? 0 : (a_y < 0 ? -1 : 1))) >> 1;
                // The offset from [32]/[33] is chosen by the direction moved since the press, so
                // the nearest snap point is looked up that many pixels further along that
                // direction.
                if (scr_x - click_x > 0) {
                    exOffX = -el.scrollParams[32] << 6;
                }
                if (scr_x - click_x < 0) {
                    exOffX = el.scrollParams[32] << 6;
                }
                if (scr_y - click_y > 0) {
                    exOffY = -el.scrollParams[33] << 6;
                }
                if (scr_y - click_y < 0) {
                    exOffY = el.scrollParams[33] << 6;
                }
                if (snap_mode == 1) {
                    int scrollingToX = (snapXD << 6) - (int) dx;
                    int scrollingToY = (snapYD << 6) - (int) dy;
                    int align = el.scrollParams[24];
                    int snapDest = p_eg_findNearestElement(
                        el.handle,
                        (scrollingToX + exOffX) >> 6,
                        (scrollingToY + exOffY) >> 6,
                        align
                    );
                    int currentSnapGuess = p_eg_findNearestElement(
                        el.handle,
                        (exOffX >> 6) + snapXD,
                        (exOffY >> 6) + snapYD,
                        align
                    );
                    // Pulls only when the element nearest the projected stop and the one nearest
                    // the current anchor are the same. A new target fires event 65536 with its
                    // handle as param 0, whatever the state.
                    if (snapDest != -1 && currentSnapGuess != -1 && snapDest == currentSnapGuess) {
                        GuiElement snapEl = p_eg_elementContainer[p_eg_getContainerId(snapDest)];
                        if (currentSnapping != snapDest) {
                            p_eg_setEventParam(0, snapDest);
                            el.scrollParams[27] = snapDest;
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snapDest;
                        }
                        if (el.state == 0 || el.state == 1) {
                            // This is the element's scrolled position. 0x10/0x40 add half or all
                            // of the width, and 0x20/0x80 add half or all of the height. Minus
                            // binds tighter than the shift, so the difference is scaled to fixed
                            // point.
                            int elX = snapEl.x + (scr_x >> 6),
                                elY = snapEl.y + (scr_y >> 6);
                            if ((align & 0x10) != 0) elX += snapEl.w >> 1;
                            if ((align & 0x40) != 0) elX += snapEl.w;
                            if ((align & 0x20) != 0) elY += snapEl.h >> 1;
                            if ((align & 0x80) != 0) elY += snapEl.h;
                            fx2 = snapXD - elX << 6;
                            fy2 = snapYD - elY << 6;
                        }
                    }
                }
                if (snap_mode == 2 || snap_mode == 3) {
                    // [24] is the snap interval here but holds the alignment flags in mode 1.
                    int snapInterval = el.scrollParams[24];
                    if (snap_mode == 2) {
                        // Mode 2 drops the projected travel and snaps to the slot nearest the
                        // current position. Mode 3 keeps dy.
                        dx = 0;
                        int snap4x = eg_nearestDivisible(scr_x - exOffX + (int) dx, snapInterval);
                        int xForSnap = eg_nearestDivisible(scr_x - exOffX, snapInterval);
                        if (snap4x >> 6 < scr_x_min) snap4x = scr_x_min << 6;
                        if (xForSnap >> 6 < scr_x_min) xForSnap = scr_x_min << 6;
                        if (snap4x >> 6 > scr_x_max) snap4x = scr_x_max << 6;
                        if (xForSnap >> 6 > scr_x_max) xForSnap = scr_x_max << 6;
                        // Mode 2 stores a rounded pixel position and reports a rounded index.
                        // Example: interval 6400 and snap4x 12800 give index (3200+12800)/6400 = 2
                        // and position (12800+32)>>6 = 200. Mode 3 truncates both.
                        if (currentSnapping != snap4x + (1 << 5) >> 6) {
                            p_eg_setEventParam(0, (snapInterval / 2 + snap4x) / snapInterval);
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snap4x + (1 << 5) >> 6;
                        }
                        // Pulls only when the projected and current slots agree and the state is 0
                        // or 1.
                        if (snap4x == xForSnap && (el.state == 0 || el.state == 1)) {
                            fx2 = snap4x - scr_x;
                        }
                    }
                    if (snap_mode == 3) {
                        int snap4y = eg_nearestDivisible(scr_y - exOffY + (int) dy, snapInterval);
                        int yForSnap = eg_nearestDivisible(scr_y - exOffY, snapInterval);
                        if (snap4y >> 6 < scr_y_min) snap4y = scr_y_min << 6;
                        if (yForSnap >> 6 < scr_y_min) yForSnap = scr_y_min << 6;
                        if (snap4y >> 6 > scr_y_max) snap4y = scr_y_max << 6;
                        if (yForSnap >> 6 > scr_y_max) yForSnap = scr_y_max << 6;

                        if (currentSnapping != snap4y >> 6) {
                            p_eg_setEventParam(0, snap4y / snapInterval);
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snap4y >> 6;
                        }
                        if (snap4y == yForSnap && (el.state == 0 || el.state == 1)) {
                            fy2 = snap4y - scr_y;
                        }
                    }
                }
            }
            
            if (scr_x_dest != Integer.MIN_VALUE) {
                fx3 = scr_x_dest - scr_x;
                // The destination is dropped once fx3 is 0 to 63, under a pixel. Values -1 to -64
                // shift to -1 and keep it. MIN_VALUE in [28]/[29] means no destination.
                if (fx3 >> 6 == 0) {
                    el.scrollParams[28] = Integer.MIN_VALUE;
                }
            }
            if (scr_y_dest != Integer.MIN_VALUE) {
                fy3 = scr_y_dest - scr_y;
                if (fy3 >> 6 == 0) {
                    el.scrollParams[29] = Integer.MIN_VALUE;
                }
            }
            // An active destination overrides the snap pull. Both are weighted by snapStrength.
            if (fx3 != 0) fx2 = 0;
            if (fy3 != 0) fy2 = 0;
            fx_34 = (long) (fx3 * snapStrengthX) + (fx2 * snapStrengthX);
            fy_34 = (long) (fy3 * snapStrengthY) + (fy2 * snapStrengthY);
            int ax = (int) (fx_2 + fx_1 + fx_34 >> 6);
            int ay = (int) (fy_2 + fy_1 + fy_34 >> 6);
            // The cap is speed_max times 35 fixed-point units per step. It limits acceleration
            // here and velocity again after friction and the overshoot check.
            int maxVX = speed_max_x * 35;
            int maxVY = speed_max_y * 35;
            if (ax < -maxVX) ax = -maxVX;
            else if (ax > maxVX) ax = maxVX;
            if (ay < -maxVY) ay = -maxVY;
            else if (ay > maxVY) ay = maxVY;
            // Velocity is the current position minus the position at the start of the previous
            // step.
            int vx = (scr_x - ox) + ax;
            int vy = (scr_y - oy) + ay;
            int svx = frictionX, svy = frictionY;
            // Friction is multiplied while a border or drag force acts.
            if (fx1 != 0 || fx0 != 0) svx *= borderFrictionFactor;
            if (fy1 != 0 || fy0 != 0) svy *= borderFrictionFactor;
            svx *= -(vx == 0 ? 0 : (vx < 0 ? -1 : 1));
            svy *= -(vy == 0 ? 0 : (vy < 0 ? -1 : 1));
            // Friction may bring the velocity to zero but never reverse it.
            if ((svx < 0 ? -svx : svx) > (vx < 0 ? -vx : vx)) {
                svx = -vx;
            }
            if ((svy < 0 ? -svy : svy) > (vy < 0 ? -vy : vy)) {
                svy = -vy;
            }
            vx += svx;
            vy += svy;

            // The summed spring pull divided by the summed strengths of the springs now acting
            // gives the offset to the point where they balance. With dragStrengthY zero and no
            // border, snap or destination force acting, the divisor is zero and the long division
            // throws.
            int edy = (int) ((fy_1 + fy_2 + fy_34) / ((fy1 != 0 ? borderRigidityY : 0) + dragStrengthY + (fy3 != 0 ? snapStrengthY : 0) + (fy2 != 0 ? snapStrengthY : 0))); // distance to the equilibrium point
            if (ay != 0) {
                // If this step (vy plus half of ay) heads toward the balance point and would pass
                // it, ay and vy are scaled by |edy|/step and then halved, so the step covers half
                // the remaining distance. Example: edy 640, ay 256, vy 1152 give a step of 1280,
                // which becomes vy 288 plus 32, so 320.
                if ((((ay >> 1) + vy) == 0 ? 0 : ((ay >> 1) + vy) < 0 ? -1 : 1) == ((edy == 0 ? 0 : (edy < 0 ? -1 : 1)))
                && (edy < 0 ? -edy : edy) < ((ay >> 1) + vy < 0 ? -((ay >> 1) + vy) : (ay >> 1) + vy)) {
                    int speedY;
                    if ((ay >> 1) + vy < 0) speedY = -((ay >> 1) + vy); else speedY = vy + (ay >> 1);
                    if (speedY > 0) {
                        ay = (int) (((long) (int) ((long) (edy < 0 ? -edy : edy) * ay >> 6) << 6) / speedY) >> 1;
                        vy = (int) (((long) (int) ((long) (edy < 0 ? -edy : edy) * vy >> 6) << 6) / speedY) >> 1;
                    }
                }
            }
            int edx = (int) ((fx_1 + fx_2 + fx_34) / ((fx1 != 0 ? borderRigidityX : 0) + dragStrengthX + (fx3 != 0 ? snapStrengthX : 0) + (fx2 != 0 ? snapStrengthX : 0))); // distance to the equilibrium point
            if (ax != 0) {
                if ((((ax >> 1) + vx) == 0 ? 0 : ((ax >> 1) + vx) < 0 ? -1 : 1) == ((edx == 0 ? 0 : (edx < 0 ? -1 : 1)))
                && (edx < 0 ? -edx : edx) < ((ax >> 1) + vx < 0 ? -((ax >> 1) + vx) : (ax >> 1) + vx)) {
                    int speedX;
                    if ((ax >> 1) + vx < 0) speedX = -((ax >> 1) + vx); else speedX = vx + (ax >> 1);
                    if (speedX > 0) {
                        ax = (int) (((long) (int) ((long) (edx < 0 ? -edx : edx) * ax >> 6) << 6) / speedX) >> 1;
                        vx = (int) (((long) (int) ((long) (edx < 0 ? -edx : edx) * vx >> 6) << 6) / speedX) >> 1;
                    }
                }
            }

            if (vx < -maxVX) vx = -maxVX;
            else if (vx > maxVX) vx = maxVX;
            if (vy < -maxVY) vy = -maxVY;
            else if (vy > maxVY) vy = maxVY;

            // The displacement is v plus a/2. [34]/[35] keep it for
            // eg_getCurrentScrollVelocityX/Y.
            int dx = vx + (ax >> 1);
            int dy = vy + (ay >> 1);
            el.scrollParams[34] = dx;
            el.scrollParams[35] = dy;
            scr_x = (scr_x + dx);
            scr_y = (scr_y + dy);

            // The start-of-step position becomes the previous position, so the next velocity
            // equals this displacement.
            ox = scr_x_orig;
            oy = scr_y_orig;
            el.scrollParams[2] = ox;
            el.scrollParams[3] = oy;
            el.scrollParams[6] = scr_fx1;
            el.scrollParams[7] = scr_fy1;
            el.scrollParams[0] = scr_x;
            el.scrollParams[1] = scr_y;
            el.scrollParams[27] = currentSnapping;
        }

        // Children are stepped after the parent, even when this element has no scroll params.
        for (int i = 0; i < el.childHandles_size; i++) {
            int id = el.childHandles[i];
            p_eg_physicsStep(p_eg_elementContainer[p_eg_getContainerId(id)]);
        }
    }

    public static int eg_getCurrentScrollVelocityX(int el) {
        GuiElement handleEl = p_eg_elementContainer[p_eg_getContainerId(el)];
        return handleEl.scrollParams[34];
    }

    public static int eg_getCurrentScrollVelocityY(int el) {
        GuiElement handleEl = p_eg_elementContainer[p_eg_getContainerId(el)];
        return handleEl.scrollParams[35];
    }

    public static int eg_getAmountOfChildElements(int element) {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
        // A null child array counts as 0 whatever the stored size.
        return el.childHandles == null ? 0 : el.childHandles_size;
    }

    public static void p_eg_setController(int ctrlId) {
        int oldController;
        // Reselecting the current controller changes nothing. p_eg_resetControllers sets 0 first
        // so that selecting 1 still sets the focus.
        if (ctrlId == p_eg_controller) return;
        oldController = p_eg_controller;
        p_eg_controller = ctrlId;
        // Leaving pointer control unhovers the last hovered element. Entering key control focuses
        // the default element, or handle 0. Leaving it clears the focus with -1.
        if (oldController == 2 && p_eg_pointerPrevHoverElement != -1) {
            if (eg_elementExists(p_eg_pointerPrevHoverElement)) {
                p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
            }
        }
        if (ctrlId == 1) {
            if (p_eg_defaultElement != -1) {
                p_eg_setKeyElement(p_eg_defaultElement);
            } else {
                p_eg_setKeyElement(0);
            }
        }
        if (oldController == 1) {
            p_eg_setKeyElement(-1);
        }
    }

    public static void p_eg_controllerPhysics() {
        if (p_eg_controller == 2) p_eg_pointerPhysics();
        else if (p_eg_controller == 1) p_eg_keyPhysics();
    }

    public static void p_eg_controllerLogic() {
        if (p_eg_controller == 2) p_eg_pointerLogic();
    }

    public static void p_eg_resetControllers() {
        p_eg_controller = 0;
        p_eg_resetPointer();
        p_eg_initKeys();
        p_eg_setController(1);
    }

    /**
     * Climbs the parents until an element listens to every bit of the mask. Returns -1 past the
     * root.
     */
    public static int p_eg_getElementListeningEvents(int elementHandle, int eventMask) {
        if (elementHandle == -1) return -1;
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
        return
            (el.listenEvents & eventMask) == eventMask ? el.handle :
            p_eg_getElementListeningEvents(el.parentHandle, eventMask); 
    }

    public static int p_eg_getElementListeningEventsAt(int eventMask, int x, int y) {
        int handle = p_eg_getElementAt(x, y);
        return p_eg_getElementListeningEvents(handle, eventMask);
    }

    public static void p_eg_setEventParam(int paramId, int value) {
        p_eg_eventParams[paramId] = value;
    }

    public static boolean eg_isScrollable(int elementId) {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementId)];
        return el.scrollParams != null;
    }

    public static int eg_getEventParam(int paramId) {
        return p_eg_eventParams[paramId];
    }

    public static boolean eg_doAction(int element, int action) {
        GuiElement el;
        el = p_eg_elementContainer[p_eg_getContainerId(element)];
        if (p_eg_isElementDisabled(element)) return false;
        switch (action) {
            case 0:
                if (eg_getActiveController() == 1) {
                    p_eg_setKeyElement(element);
                }
                break;
            case 1:
                // Action 1 fires event 64 at the element's centre. Disabled elements give false,
                // and other actions give true.
                p_eg_setEventParam(2, eg_getElementWidth(element) >> 1);
                p_eg_setEventParam(3, eg_getElementHeight(element) >> 1);
                p_eg_event(element, 64);
                break;
        }
        return true;
    }

    public static void p_eg_event(int elementHandle, int eventId) {
        int i, ev, ev_orig;
        GuiElement el;
        if (!p_eg_initialized || elementHandle == -1) return;
        el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
        // Bubbles up when the element listens to none of the event's bits, which is an any-bit
        // test unlike p_eg_getElementListeningEvents. It stops at handle -1.
        if ((el.listenEvents & eventId) == 0) {
            p_eg_event(el.parentHandle, eventId);
            return;
        }
        ev_orig = eventId;
        ev = ev_orig;
        // Stamps smoothtime for each of the low 24 bits that is set.
        for (i = 0; i < 24; i++) {
            if ((ev & 1) == 1) el.eventTimeList[i] = smoothtime;
            ev >>= 1;
        }
        // Records the press scroll position for the direction test in p_eg_physicsStep. An element
        // receiving 128 or 4096 needs scrollParams.
        if (eventId == 128) {
            el.scrollParams[30] = eg_getScrollX(elementHandle);
        }
        if (eventId == 4096) {
            el.scrollParams[31] = eg_getScrollY(elementHandle);
        }
        if (eventId == 4 || eventId == 16) {
            if ((el.flags & 0x800) != 0) {
                eg_riseElement(el.handle);
            }
        }
        p_eg_keypad_event(elementHandle, eventId);
        if (el.elType != 0) p_eg_el_event(elementHandle, eventId);
        p_eg_insideCallback = true;
        egi_event(elementHandle, el.user, eventId);
        p_eg_insideCallback = false;
    }

    public static boolean p_eg_keyPressed(int keyCode) {
        boolean retVal;
        // Key 350 is handled as a pointer press.
        if (mrg_isKey(keyCode, 350)) {
            p_eg_setController(2);
            retVal = p_eg_pointerPressed();
            p_eg_removeRequested();
        } else {
            retVal = p_eg_processKeyEvent(keyCode, true);
        }
        return retVal;
    }

    public static boolean p_eg_keyReleased(int keyCode) {
        boolean retVal;
        if (mrg_isKey(keyCode, 350)) {
            p_eg_setController(2);
            retVal = p_eg_pointerReleased();
            p_eg_removeRequested();
        } else {
            retVal = p_eg_processKeyEvent(keyCode, false);
        }
        return retVal;
    }

    public static boolean p_eg_processKeyEvent(int keyCode, boolean down) {
        // Captured before the event, since handlers may move the focus or remove the element. Its
        // existence is checked below.
        int origKeyElement = p_eg_keyElement;
        int key_event_ret = 0;
        boolean preventsKeyDefault;
        int oldController;
        oldController = eg_getActiveController();
        p_eg_setController(1);
        p_eg_setEventParam(0, keyCode);
        p_eg_event(p_eg_keyElement, down ? 1 : 2);
        // The first key after another controller only switches to key control.
        if (oldController == 1) {
            key_event_ret = p_eg_keyEvent(keyCode, down, false);
        }
        preventsKeyDefault = false;
        if (
                origKeyElement != -1 &&
                eg_elementExists(origKeyElement)
        ) {
            if ((p_eg_elementContainer[p_eg_getContainerId(origKeyElement)].flags & 0x400) != 0) {
                preventsKeyDefault = true;
            } else {
                preventsKeyDefault = false;
            }
        }
        p_eg_removeRequested();
        // True unless p_eg_keyEvent returned 3 or the element focused before had 0x400. A result
        // of 1 always gives true.
        return !(key_event_ret == 3 || preventsKeyDefault) || key_event_ret == 1;
    }

    /**
     * Example: width 100, bounding box x 0 to 300 and margin 10 give offX1 -200, passed as -210,
     * and offX0 0, passed as 10. Content that fits gets only the margin either way.
     */
    public static void eg_util_setScrollBoundsAuto(int element, int margin) {
        eg_computeBoundingBox(element);
        int h = eg_getElementHeight(element);
        int w = eg_getElementWidth(element);
        int offY0 = - eg_bbox_y_min;
        int offY1 = h - eg_bbox_y_max;
        int offX0 = - eg_bbox_x_min;
        int offX1 = w - eg_bbox_x_max;
        eg_setScrollBounds(
            element,
            offX1 < 0 ? offX1 - margin : - margin,
            offY1 < 0 ? offY1 - margin : - margin,
            offX0 > 0 ? offX0 + margin : margin,
            offY0 > 0 ? offY0 + margin : margin
        );
    }
}
