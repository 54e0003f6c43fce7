package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

    /**
     * One slot of the fixed element pool. The arrays are paired with _size counters that give the
     * used entries, and priv holds type-specific data.
     */
    public static class GuiElement {
        String caption;
        int[] childHandles;
        int childHandles_size;
        int elType;
        int[] eventTimeList;
        int flags;
        int h;
        int handle;
        int layer;
        int listenEvents;
        int parentHandle;
        int[] priv;
        int privFlags;
        int priv_size;
        int removalTime;
        boolean removed;
        int requestedRemoval;
        int[] scrollParams;
        int state;
        int stateTime;
        int[] user;
        int user_size;
        int w;
        int x;
        int y;
    }

    public static boolean p_eg_initialized;
    public static GuiElement[] p_eg_elementContainer;
    public static int p_eg_elementAmount;
    public static int p_eg_currentHandle;
    public static int[] p_eg_containerIdLookUp;
    public static int[] p_eg_freeSlots;
    public static int p_eg_freeSlots_size;
    public static int[] p_eg_eventParams;
    public static boolean p_eg_insideCallback;
    public static int p_eg_keyElement;
    public static byte[] p_options;

    public static void p_eg_el_paint(int el, int layer, int x, int y, int w, int h) {
        // A custom egi_paint hook takes precedence; the built-in painters run only when it returns
        // false.
        if (!egi_paint(el, p_eg_elementContainer[p_eg_getContainerId(el)].user, layer, x, y, w, h)) {
            GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
            switch (e.elType) {
                case 1:
                    p_eg_el_slider_paint(el, layer, x, y, w, h);
                    return;
                case 2:
                    p_eg_el_caption_paint(el, layer, x, y, w, h);
                    return;
                case 3:
                    p_eg_el_checkbox_paint(el, layer, x, y, w, h);
                    return;
                default:
                    return;
            }
        }
    }

    public static int eg_el_getData(int el, int elData) {
        int size = 0;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        switch (e.elType) {
            case 1:
                size = p_eg_el_slider_getData(el, elData);
                break;
            case 2:
                size = p_eg_el_caption_getData(el, elData);
                break;
            case 3:
                size = p_eg_el_checkbox_getData(el, elData);
                break;
        }
        return size;
    }

    public static int p_eg_el_paramCallback(int el, int param, int[] coords) {
        // Integer.MIN_VALUE is the "no element" result for element types without a handler.
        int b = Integer.MIN_VALUE;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        switch (e.elType) {
            case 1:
                return p_eg_el_slider_paramCallback(el, param, coords);
            case 2:
                return p_eg_el_caption_paramCallback(el, param, coords);
            case 3:
                return p_eg_el_checkbox_paramCallback(el, param, coords);
            default:
                return b;
        }
    }

    public static int p_eg_el_slider_getData(int el, int elData) {
        int i = 0;
        switch (elData) {
            case 0:
                boolean b;
                // Priv slot 4 picks the axis. Data 0 is the scroll position clamped to [0, w] or
                // [0, h], and a negative scroll gives 0.
                if (p_eg_getPriv(el, 4) != 0) {
                    b = true;
                } else {
                    b = false;
                }
                if (!b) {
                    if (eg_getScrollX(el) >= 0) {
                        if (eg_getScrollX(el) > p_eg_elementContainer[p_eg_getContainerId(el)].w) {
                            i = p_eg_elementContainer[p_eg_getContainerId(el)].w;
                            break;
                        }
                        i = eg_getScrollX(el);
                        break;
                    }
                    break;
                } else if (eg_getScrollY(el) >= 0) {
                    if (eg_getScrollY(el) > p_eg_elementContainer[p_eg_getContainerId(el)].h) {
                        i = p_eg_elementContainer[p_eg_getContainerId(el)].h;
                        break;
                    }
                    i = eg_getScrollY(el);
                    break;
                } else {
                    break;
                }
            case 1:
                i = eg_el_slider_getValue(el);
                break;
        }
        return i;
    }

    public static int eg_el_slider_add(int desiredElement, int parent, int min_val, int max_val, int def_val, int option, boolean vertical, int x, int y, int w, int h) {
        return eg_el_slider_add(desiredElement, parent, min_val, max_val, def_val, 1, option, vertical, x, y, w, h);
    }

    public static int eg_el_slider_add(int desiredElement, int parent, int min_val, int max_val, int def_val, int step_val, int option, boolean vertical, int x, int y, int w, int h) {
        int el = eg_addFrame(desiredElement, parent, x, y, w, h, true);
        // The type codes 1, 2 and 3 must match the dispatch switches in paint, getData and
        // paramCallback.
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 1;
        // priv slots: 0 option index, 1 min, 2 max, 3 current value, 4 vertical flag, 5 step
        p_eg_setPriv(el, 0, option);
        p_eg_setPriv(el, 1, min_val);
        p_eg_setPriv(el, 2, max_val);
        p_eg_setPriv(el, 3, def_val);
        p_eg_setPriv(el, 4, vertical ? 1 : 0);
        p_eg_setPriv(el, 5, step_val);
        int values = (max_val - min_val) + 1;
        if (!vertical) {
            eg_setScrollParameter(el, 21, 2);
            // Snap resolution is the pixel width of one value step, in 1/64 pixel units. With
            // w=100, min 0 and max 10 there are 11 values and 6400/10 = 640 per step. max_val
            // equal to min_val makes values-1 zero, and this integer division throws
            // ArithmeticException.
            eg_setScrollParameter(el, 24, (w << 6) / (values - 1));
            eg_setEvent(el, 896, true);
            eg_setScrollBounds(el, 0, 0, w, 0);
        } else {
            eg_setScrollParameter(el, 21, 3);
            eg_setScrollParameter(el, 24, (h << 6) / (values - 1));
            eg_setEvent(el, 28672, true);
            eg_setScrollBounds(el, 0, 0, 0, h);
        }
        eg_setEvent(el, 4194304, true);
        if (option != -1) {
            // When the slider is bound to an option, the stored option value positions the scroll.
            // Priv slot 3 keeps def_val until the next update reads the scroll and fires the
            // change event.
            eg_el_slider_setValue(el, p_options[option]);
        }
        return el;
    }

    public static void p_eg_el_slider_paint(int el, int layer, int x, int y, int w, int h) {
        gfx_setColorExt(11184810, 0);
        t_gfx_fillRect(x, y, w, h);
        gfx_setColorExt(16777215, 0);
        // The second fill spans the scroll position, so the track fills up to the current value.
        t_gfx_fillRect(x, y, eg_el_getData(el, 0), h);
    }

    /**
     * This returns the stored value, which can lag the scroll position until
     * p_eg_el_slider_updateValue runs.
     */
    public static int eg_el_slider_getValue(int el) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        return p_eg_getPriv(el, 3);
    }

    public static int p_eg_el_slider_getValueFromScroll(int el) {
        int sv;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        int min = p_eg_getPriv(el, 1);
        int max = p_eg_getPriv(el, 2);
        int snapRes = e.scrollParams[24];
        boolean b = p_eg_getPriv(el, 4) != 0;
        if (b) {
            // Adding half a step before dividing rounds to the nearest step rather than down. With
            // snapRes 640 and a scroll of 1000 fixed-point, (320+1000)/640 = 2.
            sv = ((snapRes >> 1) + eg_getScrollYFP(el)) / snapRes;
        } else {
            sv = ((snapRes >> 1) + eg_getScrollXFP(el)) / snapRes;
        }
        // A negative step count clamps to min and a count past the range clamps to max, so the
        // result always lies in [min, max].
        if (sv + min < min) {
            sv = min;
        } else if (sv + min > max) {
            sv = max;
        } else {
            sv += min;
        }
        return sv;
    }

    public static void p_eg_el_slider_updateValue(int el) {
        int oldValue = p_eg_getPriv(el, 3);
        int nValue = p_eg_el_slider_getValueFromScroll(el);
        // The change event fires only when the value actually changed, so repeated updates with no
        // movement are silent.
        if (oldValue != nValue) {
            p_eg_setPriv(el, 3, nValue);
            // The previous value goes into event parameter 0 before the change event is raised.
            p_eg_setEventParam(0, oldValue);
            p_eg_event(el, 4194304);
        }
    }

    public static void p_eg_el_slider_logic(int el) {
        p_eg_el_slider_updateValue(el);
    }

    public static void p_eg_el_slider_event(int el, int event) {
        int elState = eg_getElementState(el);
        if (event == 4194304) {
            int optId = p_eg_getPriv(el, 0);
            // The value is cast to byte before it is stored as an option, so slider values outside
            // -128..127 wrap.
            byte val = (byte) eg_el_slider_getValue(el);
            if (optId >= 0) {
                p_options[optId] = val;
                emi_optionNotify(optId);
            }
        }
        // Event 65536 updates the value except in element state 3; events 256 and 8192 always
        // update it.
        if (event == 65536) {
            if (elState != 3) {
                p_eg_el_slider_updateValue(el);
            }
        } else if (event == 256 || event == 8192) {
            p_eg_el_slider_updateValue(el);
        }
        // A swipe counts only along the slider's dominant axis and moves one step from the value
        // read off the scroll. Upward (negative dy) increases a vertical slider and rightward
        // increases a horizontal one.
        if (event == 2097152) {
            int dx = eg_getEventParam(0);
            int dy = eg_getEventParam(1);
            boolean vertical = p_eg_getPriv(el, 4) != 0;
            boolean deltaPos = false;
            boolean deltaNeg = false;
            if (vertical) {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dx < (dy < 0 ? -dy : dy)) {
                    if (dy < 0) {
                        deltaPos = true;
                    }
                    if (dy > 0) {
                        deltaNeg = true;
                    }
                }
            } else {
                int absDx = dx < 0 ? -dx : dx;
                if (dy < 0) {
                    dy = -dy;
                }
                if (absDx > dy) {
                    if (dx > 0) {
                        deltaPos = true;
                    }
                    if (dx < 0) {
                        deltaNeg = true;
                    }
                }
            }
            int sel_interval = p_eg_getPriv(el, 5);
            if (deltaPos) {
                eg_el_slider_setValue(el, p_eg_el_slider_getValueFromScroll(el) + sel_interval);
            }
            if (deltaNeg) {
                eg_el_slider_setValue(el, p_eg_el_slider_getValueFromScroll(el) - sel_interval);
            }
        }
        if (event == 64) {
            int min = p_eg_getPriv(el, 1);
            int max = p_eg_getPriv(el, 2);
            int w = eg_getElementWidth(el);
            int h = eg_getElementHeight(el);
            int values = (max - min) + 1;
            boolean vertical = p_eg_getPriv(el, 4) != 0;
            // Taps set the value only when the active controller is 2.
            if (eg_getActiveController() == 2) {
                int gx = p_eg_getGlobalX(el, 0);
                int gy = p_eg_getGlobalY(el, 0);
                int dx = p_eg_getPointerX() - gx;
                int dy = p_eg_getPointerY() - gy;
                // A tap maps its offset along the track to values*offset/size + min, minus a
                // half-step term. With w=100, 11 values and dx=50 this gives 5 + min; (11+1)/100
                // is 0, so the term only counts when the track is shorter than the value count.
                eg_el_slider_setValue(el, vertical ? ((((values * dy) / h) + min) - (((values + 1) / h) >> 1)) : ((((values * dx) / w) + min) - (((values + 1) / w) >> 1)));
            }
        }
    }

    public static void eg_el_slider_setValue(int el, int value) {
        int min = p_eg_getPriv(el, 1);
        int max = p_eg_getPriv(el, 2);
        int eval = value - min;
        eg_getElementWidth(el);
        eg_getElementHeight(el);
        int range = max - min;
        boolean vertical = p_eg_getPriv(el, 4) != 0;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        int snapRes = e.scrollParams[24];
        // This is the inverse of getValueFromScroll: (value-min)*snapRes>>6 turns a value back
        // into pixels, and the other axis keeps its current scroll. Value 3, min 0 and snapRes 640
        // give 1920>>6 = 30. The value is not clamped here; the clamp happens when the scroll is
        // read back.
        int scrollX = vertical ? eg_getScrollX(el) : (eval * snapRes) >> 6;
        int scrollY = vertical ? (eval * snapRes) >> 6 : eg_getScrollY(el);
        eg_scrollToImmediately(el, scrollX, scrollY);
    }

    public static int p_eg_el_slider_paramCallback(int el, int param, int[] coords) {
        int dx;
        boolean vertical = p_eg_getPriv(el, 4) != 0;
        // The element claims a drag only when it runs mostly along its own axis. Equal dx and dy
        // are not claimed, and anything unclaimed returns Integer.MIN_VALUE.
        if (param == 2) {
            dx = coords[0];
            int dy = coords[1];
            if (vertical) {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (dx < dy) {
                    return el;
                }
            } else {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (dx > dy) {
                    return el;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public static int eg_el_checkbox_add(int desiredElement, int parent, int option, int x, int y, int w, int h) {
        int el = eg_addFrame(desiredElement, parent, x, y, w, h, true);
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 3;
        boolean value = false;
        p_eg_setPriv(el, 0, option);
        // A negative option leaves the checkbox unchecked and unbound. Priv slot 1 holds 0 or 1.
        if (option >= 0) {
            if (p_options[option] != 0) {
                value = true;
            } else {
                value = false;
            }
        }
        p_eg_setPriv(el, 1, value ? 1 : 0);
        return el;
    }

    public static void p_eg_el_checkbox_logic(int el) {
        int opt = p_eg_getPriv(el, 0);
        // Each logic pass re-reads the bound option, so outside changes to p_options show up in
        // the checkbox.
        if (opt != -1) {
            eg_el_checkbox_setValue(el, p_options[opt] != 0);
        }
    }

    public static int p_eg_el_checkbox_getData(int el, int elData) {
        return 0;
    }

    public static boolean eg_el_checkbox_getValue(int el) {
        if (p_eg_getPriv(el, 1) != 0) {
            return true;
        }
        return false;
    }

    public static void eg_el_checkbox_setValue(int el, boolean value) {
        int ivalue;
        if (value) {
            ivalue = 1;
        } else {
            ivalue = 0;
        }
        int oval = p_eg_getPriv(el, 1);
        // Priv slot 1 is updated before the event fires, so listeners read the new state. The
        // option write, notify and save follow only on a real change.
        if (ivalue != oval) {
            p_eg_setPriv(el, 1, ivalue);
            p_eg_event(el, 4194304);
            int nOption = p_eg_getPriv(el, 0);
            if (nOption >= 0) {
                p_options[nOption] = (byte) ivalue;
                // Switching option 1 on also triggers setVibra(100).
                if (nOption == 1 && ivalue > 0) {
                    setVibra(100);
                }
                emi_optionNotify(nOption);
                mrg_saveOptions();
            }
        }
    }

    public static void eg_el_checkbox_toggle(int el) {
        eg_el_checkbox_setValue(el, !eg_el_checkbox_getValue(el));
    }

    public static int p_eg_el_checkbox_paramCallback(int el, int param, int[] coords) {
        return Integer.MIN_VALUE;
    }

    public static void p_eg_el_checkbox_paint(int el, int layer, int x, int y, int w, int h) {
        gfx_setColorExt(0, 0);
        t_gfx_fillRect(x, y, w, h);
        gfx_setColorExt(16777215, 0);
        t_gfx_drawRect(x, y, w, h);
        if (eg_el_checkbox_getValue(el)) {
            t_gfx_drawLine(x, y, x + w, y + h);
            t_gfx_drawLine(x + w, y, x, y + h);
        }
    }

    public static void p_eg_el_checkbox_event(int el, int event) {
        if (event == 64) {
            eg_el_checkbox_setValue(el, !eg_el_checkbox_getValue(el));
        }
    }

    public static int eg_el_caption_add(int parent, int font, String caption, int x, int y, int align) {
        int w = gfx_stringWidth(font, caption);
        int h = gfx_getFontHeight(font);
        // Flag 0x40 makes x the right edge and 0x10 centres horizontally; 0x80 makes y the bottom
        // and 0x20 centres vertically. With w=60 and x=100, 0x10 gives x=70, and 0x40 wins over
        // 0x10.
        if ((align & 0x40) != 0) {
            x -= w;
        } else if ((align & 0x10) != 0) {
            x -= w >> 1;
        }
        if ((align & 0x80) != 0) {
            y -= h;
        } else if ((align & 0x20) != 0) {
            y -= h >> 1;
        }
        int el = eg_addFrame(Integer.MIN_VALUE, parent, x, y, w, h, true);
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 2;
        eg_setCaption(el, caption);
        p_eg_setPriv(el, 0, font);
        return el;
    }

    public static void p_eg_el_caption_paint(int el, int layer, int x, int y, int w, int h) {
        // Captions draw only on layer 0.
        if (layer == 0) {
            gfx_drawString(p_eg_getPriv(el, 0), eg_getCaption(el), x, y, 0);
        }
    }

    public static int p_eg_el_caption_getData(int el, int elData) {
        return 0;
    }

    public static void p_eg_el_caption_logic(int el) {
    }

    public static void p_eg_el_caption_event(int el, int event) {
    }

    public static int p_eg_el_caption_paramCallback(int el, int param, int[] coords) {
        return Integer.MIN_VALUE;
    }

    public static void eg_setAttribute(int el, int attrib, boolean flag) {
        if (flag) {
            eg_enableAttrib(el, attrib);
        } else {
            eg_disableAttrib(el, attrib);
        }
    }

    public static void eg_enableAttrib(int el, int attrib) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.flags |= attrib;
    }

    public static void eg_disableAttrib(int el, int attrib) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.flags &= ~attrib;
    }

    public static void eg_setEvent(int el, int event, boolean value) {
        if (value) {
            eg_enableEvent(el, event);
        } else {
            eg_disableEvent(el, event);
        }
    }

    public static void eg_disableEvent(int el, int ecode) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.listenEvents &= ~ecode;
    }

    public static void eg_enableEvent(int el, int ecode) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        // Mask 29568 covers both the horizontal 896 and vertical 28672 event bits, so enabling any
        // of them initialises the scroll parameters first. Event 4194304 falls outside it.
        if ((29568 & ecode) != 0) {
            p_eg_initScrollParams(e);
        }
        e.listenEvents |= ecode;
    }

    public static void eg_removeElement(int el) {
        p_eg_removeElement(el, false);
    }

    public static void eg_requestChildrenRemoval(int el, int delay) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            // This walks all 250 pool slots instead of the element's childHandles, because each
            // removal shifts entries out of the parent's childHandles. Slots marked removed are
            // skipped.
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_requestRemoval(handle, delay);
            }
            // The modulo lets the last pass read slot 0 again instead of running past the array.
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static void eg_requestChildrenRemoval(int el) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_requestRemoval(handle);
            }
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static void eg_removeChildren(int el) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_removeElement(handle);
            }
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static int eg_getElementType(int el) {
        return p_eg_elementContainer[p_eg_getContainerId(el)].elType;
    }

    public static void p_eg_removeElement(int el, boolean partOfRecursiveRemoval) {
        // The removal event fires first, while the element and its children are still registered
        // and can be queried.
        p_eg_event(el, 131072);
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        for (int i = 0; i < e.childHandles_size; i++) {
            // Children are removed with the recursive flag, so none of them edits this element's
            // childHandles while the loop reads it. The whole subtree is freed.
            p_eg_removeElement(e.childHandles[i], true);
        }
        if (p_eg_keyElement == el) {
            // hand key focus to the nearest ancestor flagged 0x80, or to none
            int nKeyElement = p_eg_keyElement;
            // Key focus moves up the parent chain to the first ancestor with flag 128, or to 0
            // when none is found; handle 0 ends the walk.
            if (nKeyElement != 0) {
                do {
                    nKeyElement = p_eg_elementContainer[p_eg_getContainerId(nKeyElement)].parentHandle;
                } while (nKeyElement != 0 && (p_eg_elementContainer[p_eg_getContainerId(nKeyElement)].flags & 128) == 0);
            }
            p_eg_setKeyElement(nKeyElement);
        }
        GuiElement p = p_eg_elementContainer[p_eg_getContainerId(e.parentHandle)];
        if (!(e.parentHandle == -1 || partOfRecursiveRemoval)) {
            for (int j = 0; j < p.childHandles_size; j++) {
                if (p.childHandles[j] == el) {
                    for (int k = j; k < p.childHandles_size - 1; k++) {
                        p.childHandles[k] = p.childHandles[k + 1];
                    }
                    p.childHandles_size--;
                    break;
                }
            }
        }
        // The slot id is pushed onto the free stack before the lookup entry is cleared, because
        // p_eg_getContainerId needs that mapping.
        p_eg_freeSlots[p_eg_freeSlots_size] = p_eg_getContainerId(el);
        p_eg_freeSlots_size++;
        p_eg_setContainerIdLookUp(el, -1);
        p_eg_freeElement(e);
        p_eg_elementAmount--;
    }

    public static boolean p_eg_handleExists(int handle) {
        return p_eg_getContainerId(handle) != -1;
    }

    public static int p_eg_getChildContainerId(GuiElement e, int idx) {
        return p_eg_getContainerId(e.childHandles[idx]);
    }

    public static void p_eg_preinit() {
        p_eg_initialized = false;
    }

    public static void p_eg_init() {
        int i;
        p_eg_insideCallback = false;
        p_eg_initialized = true;
        // The pool is fixed at 250 preallocated elements. A lookup entry of -1 means no slot, and
        // handles start at 1 because 0 is used as "none".
        p_eg_elementContainer = new GuiElement[250];
        for (i = 0; i < 250; i++) {
            p_eg_elementContainer[i] = new GuiElement();
        }
        p_eg_containerIdLookUp = new int[250];
        for (i = 0; i < 250; i++) {
            p_eg_containerIdLookUp[i] = -1;
        }
        p_eg_freeSlots = new int[250];
        p_eg_freeSlots_size = 0;
        p_eg_eventParams = new int[4];
        p_eg_allocKeys();
        p_eg_currentHandle = 1;
        p_eg_initPointer();
        eg_reset();
    }

    public static void eg_setLayer(int handle, int layer) {
        boolean notify;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(handle)];
        // The element is raised only when its layer increases.
        if (layer > e.layer) {
            notify = true;
        } else {
            notify = false;
        }
        e.layer = layer;
        if (notify) {
            eg_riseElement(handle);
        }
    }
}
