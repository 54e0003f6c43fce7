package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{

    public static int smoothtime; // used as a timer
    public static int timedelta;

    // ================= PHYSICS STEPPING
    public static int p_eg_controller;
    public static int p_eg_prevLogicDTime;

    /**
     * In scrollParams, positions and forces are fixed point with 6 fractional bits, and bounds are
     * whole pixels.
     */
    public static class GuiElement {
                int handle;// handle of this element
                int elType;// element type, 0 for plain elements painted through egi_paint
                int parentHandle;// handle of parent element, -1 for no parent
                int childHandles[];// list of child elements
                int childHandles_size;

                int x, y, w, h;// x, y, width, height
                int user_size;
                int user[]; // just a user space variable, can be used to store data asociated with this window, such as window width.
                String caption;// caption of the element
                int listenEvents;// flags for events that should be listened to
                int[] eventTimeList;
                int[] scrollParams;
                int priv_size;
                int priv[];


                int layer;// layer that this element exists on

                boolean removed;// whether this GuiElement has been removed, and Handle is still being kept for sanity checks
                int state;
                int stateTime;
                /**
                 * A value of -1 means no removal is pending and -2 means remove on the next check.
                 */
                int requestedRemoval;// smoothtime when removal was requested, -1 for none, -2 for immediately
                int removalTime;// when to remove (smoothtime after requestedRemoval)

                int privFlags;
                int flags;
        }
    public static GuiElement p_eg_elementContainer[];

    public static int p_eg_physicsCounter;


    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

    // current clip rectangle
    public static int p_clipx0;
    public static int p_clipx1;
    public static int p_clipy0;
    public static int p_clipy1;

    // ================= ELEMENT BOUNDING BOX
    public static int eg_bbox_x_min;
    public static int eg_bbox_y_min;
    public static int eg_bbox_x_max;
    public static int eg_bbox_y_max;

    public static boolean p_eg_insideCallback;

    public static void eg_setUser(int handle,int n,int data)
         {
                         int vc = 0;

                         // check if we request bigger map
                         if (p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size <= n)
                         {
                                 // calculate how much elements to push
                                 vc = p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size - n;
                                 // push elements
                                 for (int i = 0; i <= n; i++)
                                 {
                                         // call vec to increase our vector when really needed
                                         if (p_eg_elementContainer[p_eg_getContainerId(handle)].user ==null||p_eg_elementContainer[p_eg_getContainerId(handle)].user_size >= p_eg_elementContainer[p_eg_getContainerId(handle)].user.length)
                                                 {
                                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user = p_vec_dbl(p_eg_elementContainer[p_eg_getContainerId(handle)].user);
                                                }
                                         // set in neutral value
                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user[p_eg_elementContainer[p_eg_getContainerId(handle)].user_size]= 0;
                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user_size++;
                                 }
                         }

                         // set new value
                         p_eg_elementContainer[p_eg_getContainerId(handle)].user[n]= data;

    }

    public static int eg_getUser(int handle,int n)
          {
                         // Returns 0 when no user storage exists or n is past the filled size, the
                         // same value eg_setUser puts in the slots it adds.
                         if ((p_eg_elementContainer[p_eg_getContainerId(handle)].user == null) || (p_eg_elementContainer[p_eg_getContainerId(handle)].user_size <= n))
                         return 0;
                 else
                         return p_eg_elementContainer[p_eg_getContainerId(handle)].user[n];

    }

    public static void p_eg_paint(GuiElement el)
          {

                         int ox, oy, ow, oh;

                                 // Without flag 1, neither this element nor any of its children is
                                 // painted.
                                 if ((el.flags & 1) != 0)
                                 {

                                         // store current clip
                                         ox=p_clipx0;
                                         oy=p_clipy0;
                                         ow=(p_clipx1-p_clipx0);
                                         oh=(p_clipy1-p_clipy0);

                                         int elX=eg_getElementScreenX(el.handle);
                                         int elY=eg_getElementScreenY(el.handle);

                                         // do some graphic for el element window

                                         if ((el.flags & 0x40) != 0)
                                         {

                                                      // Pass 0 runs before the children and pass 1 after
                                                      // them. Elements with elType 0 go through egi_paint,
                                                      // the others through p_eg_el_paint.
                                                      if (el.elType!= 0)
                                                      p_eg_el_paint(el.handle, 0, elX, elY, el.w, el.h);
                                                      else
                                                 {
                                                         // The flag is true only while egi_paint runs, so
                                                         // code it calls can tell it is inside a paint
                                                         // callback.
                                                         p_eg_insideCallback = true;
                                                         egi_paint(el.handle, el.user, 0, elX,elY,el.w,el.h);
                                                         p_eg_insideCallback= false;
                                                 }
                                         }// end do some graphic frame
                                         // Children are clipped to this element's rectangle plus
                                         // one pixel on the right and bottom.
                                         eg_intersectClip(elX,elY,el.w+1,el.h+1);
                                         // do frame.draw children
                                          for (int idx = el.childHandles_size-1; idx >= 0; idx--)
                                         {
                                                 p_eg_paint(p_eg_elementContainer[p_eg_getChildContainerId(el,idx)]);
                                        }

                                         // The clip is restored before pass 1, so that pass draws
                                         // over the children without the element's own clip.
                                         t_gfx_setClip(ox, oy, ow, oh); // restore previous clip
                                           if ((el.flags & 0x40) != 0)
                                         {

                                                      if (el.elType!= 0)
                                                      p_eg_el_paint(el.handle, 1, elX, elY, el.w, el.h);
                                                      else
                                                 {
                                                         p_eg_insideCallback = true;
                                                         egi_paint(el.handle, el.user, 1, elX,elY,el.w,el.h);
                                                         p_eg_insideCallback= false;
                                                 }
                                         }// end do some graphic frame

                                 }

    }


    // ================= ELEMENT WRAPPERS/UTIL FNs ===============



    /** Moves the element by dx, dy with respect to its current position. */
    public static void eg_moveElement(int elHandle, int dx, int dy)
    {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
        el.x+= dx;
        el.y+= dy;
    }


    // Removes the first element whose requested removal time has passed (or that asked for immediate removal).
    public static void p_eg_removeRequested()
    {
        // Only the first 250 slots are scanned. The break means at most one element is removed per
        // call, and others wait for later logic ticks.
        for (int nh=0; nh < 250;nh ++)
        {
                GuiElement el= p_eg_elementContainer[nh];
                if(el.removed == false)
                if(el.requestedRemoval!=-1)
                if ( ((smoothtime- el.requestedRemoval) >= el.removalTime) ||
                    (el.requestedRemoval == -2))
                {
                        p_eg_removeElement(el.handle, false);
                       break;
                }
        }

    }







    // Recursively checks the children first, then fires the scroll finished event on this element
    // if it was scrolling and has stopped.
    public static void p_eg_checkScrollStop(GuiElement el)
    {
            // Children are checked before their parent. The modulo keeps the look-ahead index in
            // range on the final increment, when idx equals childHandles_size.
            for (int idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size>0)?p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles[0]:-1; idx < p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size; idx++, child = p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles[idx % p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size])
            {
                    p_eg_checkScrollStop(p_eg_elementContainer[p_eg_getContainerId(child)]);
            }

            if (el.scrollParams ==null)
                 return ;
            if (el.handle < 0)
                 return;

            boolean currentlyScrolling = false;
            boolean scrollingX;
            boolean scrollingY;
                    // A speed under 32 (half a pixel in fixed point) counts as stopped, unless the
                    // element is in state 3, which always counts as scrolling.
                    if ((eg_getCurrentScrollVelocityX(el.handle) <0?-eg_getCurrentScrollVelocityX(el.handle):eg_getCurrentScrollVelocityX(el.handle)) < 32
                    && eg_getElementState(el.handle)!= 3)
                            scrollingX = false;
                    else
                            scrollingX = true;
                    if ((eg_getCurrentScrollVelocityY(el.handle) <0?-eg_getCurrentScrollVelocityY(el.handle):eg_getCurrentScrollVelocityY(el.handle)) < 32
                            && eg_getElementState(el.handle)!= 3)
                            scrollingY = false;
                    else
                            scrollingY = true;
            currentlyScrolling = scrollingX || scrollingY;

            // Bit 1 of privFlags holds last step's scrolling state, so the stop event fires once,
            // on the step where scrolling ends.
            boolean previouslyScrolling = ((el.privFlags & 1)!= 0);
            if (!currentlyScrolling && previouslyScrolling)
            {
                    p_eg_event(el.handle,8388608);
            }
            el.privFlags &= ~1;
            if (currentlyScrolling)
                    el.privFlags|= 1;
    }

    public static void p_eg_logic(GuiElement el)
    {
            // Removed elements are skipped along with their whole subtree.
            if (el.removed)
                    return;
            // Elements with a negative handle skip their own logic but still process their
            // children.
            if (el.handle >= 0)
                    p_eg_el_logic(el.handle);

            for (int idx = 0; idx < el.childHandles_size; idx++)
            {
                    int containerId = p_eg_getChildContainerId(el,idx);
                    if (containerId >= 0)
                            p_eg_logic(p_eg_elementContainer[containerId]);
            }

    }
    public static void eg_computeBoundingBox(int element)
    {
        // With no children, min stays above max, which marks an empty box. Child x and y are
        // relative to the parent.
        eg_bbox_x_min = Integer.MAX_VALUE; // huge values.
            eg_bbox_y_min = Integer.MAX_VALUE;
            eg_bbox_x_max = Integer.MIN_VALUE;
            eg_bbox_y_max = Integer.MIN_VALUE;

            GuiElement el = p_eg_elementContainer[ p_eg_getContainerId(element)];
            for (int idx = 0; idx < el.childHandles_size; idx++)
                    {
                            GuiElement child = p_eg_elementContainer[p_eg_getContainerId(el.childHandles[idx])];
                            if (eg_bbox_x_min > child.x)
                                    eg_bbox_x_min = child.x;
                            if (eg_bbox_y_min > child.y)
                                    eg_bbox_y_min = child.y;
                            if (eg_bbox_x_max < (child.x + child.w))
                                    eg_bbox_x_max = child.x + child.w;
                            if (eg_bbox_y_max < (child.y + child.h))
                                    eg_bbox_y_max = child.y + child.h;
                    }


    }

    public static void eg_paint(int handle)
    {
        p_eg_paint(p_eg_elementContainer[p_eg_getContainerId(handle)]);
    }
    public static void eg_paint()
    {
        p_eg_paint( p_eg_elementContainer[0]);
    }

     public static int eg_addFrame(int id, int parentHandle, int x, int y, int w, int h,boolean paint)
     {
            GuiElement el=p_eg_addDummyElement(id,parentHandle);
             el.x=  x;
             el.y=  y;
             el.w=  w;
             el.h=  h;
             // Flag 0x40 enables the element's own paint calls. Without it only the children are
             // painted.
             if(paint)
             el.flags|=0x40;
             return el.handle;
    }


    public static void p_eg_hoverElement(int elHandle)
            {
                    p_eg_setElementState(elHandle, 1);
                    // Hovering promotes only ancestors in state 0, so a pressed or disabled
                    // ancestor keeps its state.
                    for (int iEl = p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle; iEl != -1; iEl = p_eg_elementContainer[p_eg_getContainerId(iEl)].parentHandle)
                    if (eg_getElementState(iEl)== 0)
                    {
                            p_eg_setElementState(iEl, 1);
                    }
            }

    public static void p_eg_unhoverElement(int elHandle)
            {
                    if (!p_eg_isElementDisabled(elHandle))
                            p_eg_setElementState(elHandle, 0);
                    // Unhovering resets every ancestor to 0 except disabled ones, whatever state
                    // they held.
                    for (int iEl = p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle; iEl != -1; iEl = p_eg_elementContainer[p_eg_getContainerId(iEl)].parentHandle)
                            if (!p_eg_isElementDisabled(iEl))
                            p_eg_setElementState(iEl, 0);
            }


      public static int eg_addButton(int id, int parent, String txt, int x, int y, int w, int h)
            {
                    int ret = eg_addFrame(id, parent, x, y, w, h,true);
                    eg_setCaption(ret, txt);
                    eg_enableAttrib(ret,128);
                    eg_enableAttrib(ret,2048);
                    eg_enableAttrib(ret,4096);
                    return ret;
            }




    public static boolean p_eg_isElementDisabled(int el) {
                    int state = eg_getElementState(el);
                    // States 4 and 5 are disabled. Disabled elements and their whole subtree are
                    // never returned by hit testing.
                    return (state == 5 || state == 4);
            }


    public static int p_eg_getElementAt(GuiElement el, int x, int y)
            {
                    int elX = eg_getElementScreenX(el.handle);
                    int elY = eg_getElementScreenY(el.handle);
                    int elW = el.w;
                    int elH = el.h;
                    if ((el.flags& 0x1000) !=0)
                    {
                            if (el.state == 2)
                            {
                                    // For flag 0x1000 in state 2, the hit area grows on every side
                                    // by (X_RES + Y_RES) / 20. At 800x480 that is 64 px per side,
                                    // so the width grows by 128.
                                    elX -= (dynamic_X_RES + dynamic_Y_RES)/20;
                                    elY -= (dynamic_X_RES + dynamic_Y_RES)/20;
                                    elW += ((dynamic_X_RES + dynamic_Y_RES)/20)*2;
                                    elH += ((dynamic_X_RES + dynamic_Y_RES)/20)*2;
                            }
                    }
                    // The hit test is half open: x == elX + elW is outside.
                    if (x >= elX && y >= elY && x < (elX + elW) && y < (elY + elH))
                            if (!p_eg_isElementDisabled(el.handle))
                            {
                                            // Index 0 is painted last and is therefore topmost, so
                                            // the first child that reports a hit wins.
                                            for (int idx = 0; idx < el.childHandles_size; idx++) // check each child from topmost down
                                            {
                                                    int containerId = p_eg_getChildContainerId(el,idx);
                                                    if (containerId >= 0)
                                                    {
                                                            int ret = p_eg_getElementAt(p_eg_elementContainer[containerId], x, y);
                                                            if (ret != -1)
                                                            return ret;
                                                    }
                                            }
                                            return el.handle;

                            }
                    return -1;
            }

    public static void eg_setScrollBounds(int handle,int min_x,int min_y,int max_x,int max_y)
    {
            GuiElement el = p_eg_elementContainer[ p_eg_getContainerId(handle)];
            p_eg_initScrollParams(el);
            // Scroll bounds are stored in pixels, not fixed point: slots 8 and 9 are the X max and
            // min, and slots 10 and 11 the Y max and min.
            el.scrollParams[8] = max_x;
            el.scrollParams[10] = max_y;
            el.scrollParams[9] = min_x;
            el.scrollParams[11] = min_y;
    }





    public static boolean eg_elementExists(int handle)
            {
                    // A slot can hold a different element later, so the stored handle must match
                    // exactly.
                    return (p_eg_getContainerId(handle) != -1) && (p_eg_elementContainer[p_eg_getContainerId(handle)].handle == handle);
            }




    public static void p_eg_attachForceTo(int handle, int scrx, int scry)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
                    if (scrx != -1)
                    {
                            // Flags 0x10 and 0x20 allow movement along X and Y. On a blocked axis
                            // the attach point copies the force position, which leaves no pull
                            // along that axis. An argument of -1 leaves that axis unchanged.
                            if ((el.flags & 0x10) != 0)
                                    el.scrollParams[4] = p_eg_screenToElementX(handle, scrx) << 6;
                            else
                                    el.scrollParams[4] = el.scrollParams[6];
                    }
                    if (scry != -1)
                    {
                            if ((el.flags & 0x20) != 0)
                                    el.scrollParams[5] = p_eg_screenToElementY(handle, scry) << 6;
                            else
                                    el.scrollParams[5] = el.scrollParams[7];
                    }
            }

    public static void p_eg_setForcePosition(int handle, int scrx, int scry)
    {
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            if (scrx != -1)
            {
                    // This mirrors p_eg_attachForceTo, but writes slots 6 and 7 from the screen
                    // point and copies slots 4 and 5 on a blocked axis.
                    if ((el.flags & 0x10) != 0)
                            el.scrollParams[6] = p_eg_screenToElementX(handle, scrx) << 6;
                    else
                            el.scrollParams[6] = el.scrollParams[4];
            }
            if (scry != -1)
            {
                    if ((el.flags & 0x20) != 0)
                            el.scrollParams[7] = p_eg_screenToElementY(handle, scry) << 6;
                    else
                            el.scrollParams[7] = el.scrollParams[5];
            }
    }



    public static int p_eg_getElementAt(int x, int y)
            {
                    return p_eg_getElementAt(p_eg_elementContainer[0], x, y);
            }


    public static int eg_getActiveController()
            {
                    return p_eg_controller;
            }

    public static  void p_eg_logic()
    {
            // controller logic runs before the fixed-step physics
            p_eg_controllerLogic();



            int currDTime = timedelta;
            int dt = p_eg_prevLogicDTime;
            p_eg_physicsCounter += timedelta;
            // Physics runs in fixed steps of 16 time units, and the remainder carries over to the
            // next call. For example, with the counter at 0 and timedelta 40, two steps run and 8
            // is left for the next frame.
            while (p_eg_physicsCounter >= 16) {
                    p_eg_controllerPhysics();
                    p_eg_physicsStep(p_eg_elementContainer[0]);
                    p_eg_checkScrollStop(p_eg_elementContainer[0]);
                    p_eg_physicsCounter -= 16;
            }


            // Element logic and removals run after all physics steps for this frame.
            p_eg_logic(p_eg_elementContainer[0]);
            p_eg_removeRequested();
            p_eg_prevLogicDTime = currDTime;
    }

    public static void eg_setScrollParameter(int handle, int paramId, int paramValue)
    {
            // 0x8000 marks a value given in pixels, stored in fixed point
            if ((paramId & 0x8000) != 0)
            {
                    paramId &= ~0x8000;
                    // The 0x8000 bit is stripped so it never reaches the array index. The value is
                    // scaled by 64, so 10 px is stored as 640.
                    paramValue <<= 6;
            }
            p_eg_initScrollParams(p_eg_elementContainer[p_eg_getContainerId(handle)]);
            p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId] = paramValue;
    }

    public static int eg_getScrollParameter(int handle, int paramId)
            {
                    p_eg_initScrollParams(p_eg_elementContainer[p_eg_getContainerId(handle)]);
                    if((paramId & 0x8000)!=0)
                            return p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId & ~0x8000] >> 6;
                    else
                            return p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId];
            }

    public static int p_eg_computeBoundForceY(GuiElement el, int scr_y)
    {
            int forceY = 0;
            if (el.scrollParams!= null)
            {
                    int scr_y_min = el.scrollParams[11];
                    int scr_y_max = el.scrollParams[10];
                    // Positions are fixed point with 6 fractional bits, while bounds are in
                    // pixels. Integer.MIN_VALUE and Integer.MAX_VALUE mean no bound, and the
                    // sentinel test is needed because MIN_VALUE << 6 gives 0 and MAX_VALUE << 6
                    // gives -64. The force is the fixed-point distance back inside the bound. For
                    // example, with a minimum of 0 and scr_y of -128, forceY is 128, which is 2
                    // px.
                    if (scr_y < (scr_y_min << 6) && scr_y_min != Integer.MIN_VALUE)
                            forceY = (scr_y_min << 6) - scr_y;
                    if (scr_y > (scr_y_max << 6) && scr_y_max != Integer.MAX_VALUE )
                            forceY = (scr_y_max << 6) - scr_y;
            }
            return forceY;
    }
    public static int p_eg_computeBoundForceX(GuiElement el, int scr_x)
            {
                    int forceX = 0;
                    if (el.scrollParams!= null)
                    {
                            int scr_x_min = el.scrollParams[9];
                            int scr_x_max = el.scrollParams[8];
                            // This mirrors the Y version: the bounds are pixels, the sentinels
                            // mean unbounded, and the result is a fixed-point push back inside the
                            // bound.
                            if (scr_x < (scr_x_min << 6) && scr_x_min != Integer.MIN_VALUE)
                                    forceX = (scr_x_min << 6) - scr_x;
                            if (scr_x > (scr_x_max << 6)&& scr_x_max != Integer.MAX_VALUE )
                                    forceX = (scr_x_max << 6) - scr_x;
                    }
                    return forceX;
            }



    // returns whether childCandidate is a direct child of element
    public static boolean eg_isChildOf(int element, int childCandidate)
            {
                    boolean found = false;
                    for (int idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size>0)?p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[0]:-1; idx < p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size; idx++, child = p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[idx % p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size])
                    {
                            if (child == childCandidate)
                            {
                                    found = true;
                                    break;
                            }
                    }
                    return found;
            }


    //==================== SCROLLING APIs
    public static void eg_scrollToImmediatelyFP(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            // Adding 32 before the shift rounds to the nearest pixel before
                            // comparing with the pixel bounds. For example, 95 gives 1 and 96
                            // gives 2. A clamped value is replaced by the bound in fixed point.
                            if ((scrX + 32) >> 6 < el.scrollParams[9])
                                    scrX = el.scrollParams[9] << 6;
                            if ((scrX + 32) >> 6 > el.scrollParams[8])
                                    scrX = el.scrollParams[8] << 6;
                            // Both the current position and slot 2 are set so the jump happens
                            // with no motion. Setting slot 28 to MIN_VALUE drops any pending
                            // target set by eg_scrollTo.
                            el.scrollParams[2] = el.scrollParams[0] = scrX;
                            // MIN_VALUE marks no pending X target.
                            el.scrollParams[28] = Integer.MIN_VALUE;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if ((scrY + 32) >> 6 < el.scrollParams[11])
                                    scrY = el.scrollParams[11] << 6;
                            if ((scrY + 32) >> 6 > el.scrollParams[10])
                                    scrY = el.scrollParams[10] << 6;
                            el.scrollParams[3] = el.scrollParams[1] = scrY;
                            el.scrollParams[29] = Integer.MIN_VALUE;
                    }
            }

    /**
     * Same as eg_scrollToImmediatelyFP, but scrX and scrY are in pixels and are shifted into fixed
     * point after clamping. Integer.MIN_VALUE leaves that axis unchanged.
     */
    public static void eg_scrollToImmediately(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            if (scrX < el.scrollParams[9])
                                    scrX = el.scrollParams[9];
                            if (scrX > el.scrollParams[8])
                                    scrX = el.scrollParams[8];
                            el.scrollParams[2] = el.scrollParams[0] = scrX << 6;
                            el.scrollParams[28] = Integer.MIN_VALUE;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if (scrY < el.scrollParams[11])
                                    scrY = el.scrollParams[11];
                            if (scrY > el.scrollParams[10])
                                    scrY = el.scrollParams[10];
                            el.scrollParams[3] = el.scrollParams[1] = scrY << 6;
                            el.scrollParams[29] = Integer.MIN_VALUE;
                    }
            }

    /**
     * Only records a clamped target position in fixed point (slots 28 and 29). Movement toward it
     * is left to the physics steps. Integer.MIN_VALUE leaves that axis unchanged.
     */
    public static void eg_scrollTo(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            if (scrX < el.scrollParams[9])
                                    scrX = el.scrollParams[9];
                            if (scrX > el.scrollParams[8])
                                    scrX = el.scrollParams[8];
                            el.scrollParams[28] = scrX << 6;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if (scrY < el.scrollParams[11])
                                    scrY = el.scrollParams[11];
                            if (scrY > el.scrollParams[10])
                                    scrY = el.scrollParams[10];
                            el.scrollParams[29] = scrY << 6;
                    }
            }



    public static int eg_getSnapValue(int handle)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
                    int snapel = el.scrollParams[27];
                    // Only values 2 and 3 scale by the snap interval; value 1 returns slot 27
                    // unscaled, and anything else returns 0.
                    switch (el.scrollParams[21]) // the direction along which we got snapped.
                    {
                    case 1:
                            // no interpretation
                            break;
                    case 2:
                    case 3:
                            int snapInterval = el.scrollParams[24];
                            // This is fixed-point division by the interval. For example, with slot
                            // 27 at 250 and slot 24 at 6400, the result is 250 * 64 / 6400 = 2.
                            snapel = (snapel << 6) / snapInterval;
                            break;
                    default: // no snap happened
                            snapel =0;
                            break;

                    }
                    return snapel;

            }


    public static int p_eg_getScrollXFromSnapValue(int handle, int value)
    {
            int result = -1;
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            int snapValue = el.scrollParams[27];
            // The interval is kept in fixed point, so it is shifted down to pixels before
            // multiplying. The result is -1 when slot 21 is neither 2 nor 3.
            int snapInterval = el.scrollParams[24] >> 6;
            switch (el.scrollParams[21])
            {
                    case 2:
                            result = value * snapInterval;
                            break;
                    case 3:
                            result = el.scrollParams[0];
                            break;
            }

            return result;
    }
    public static int p_eg_getScrollYFromSnapValue(int handle, int value)
    {
            int result = -1;
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            int snapValue = el.scrollParams[27];
            int snapInterval =  el.scrollParams[24] >> 6;
            switch (el.scrollParams[21])
            {
                    case 2:
                            result = el.scrollParams[0];
                            break;

                    case 3:
                            result = value * snapInterval;
                            break;

            }

            return result;
    }

    public static int p_eg_getGlobalX(int element, int localX)
            {
                    if(element != -1)
                    {
                            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                            int scrX = 0;
                            if (el.scrollParams != null)
                                    scrX = el.scrollParams[0] >> 6;
                           // This recurses up through the parents, adding each element's x until
                           // parentHandle is -1.
                           return p_eg_getGlobalX(p_eg_elementContainer[p_eg_getContainerId(element)].parentHandle,el.x + localX);
                    }
                    return localX;
            }

    public static int p_eg_getGlobalY(int element, int localY)
            {
                    if(element != -1)
                    {
                            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                            int scrY = 0;
                            if (el.scrollParams != null)
                                    scrY = el.scrollParams[1] >> 6;
                            // The position is summed up through the parents until parentHandle is
                            // -1, adding each element's y and its scroll offset in pixels.
                            return p_eg_getGlobalY(p_eg_elementContainer[p_eg_getContainerId(element)].parentHandle,localY + el.y + scrY);
                    }
                    return localY;
            }

}
