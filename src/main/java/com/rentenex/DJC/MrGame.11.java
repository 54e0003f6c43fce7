package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
  public static int dynamic_X_RES;
  public static int dynamic_Y_RES;
  public static int timedelta;
  public static int p_em_stackPos;
  public static int p_em_currentMenuTopic;
  public static int p_em_currentMenuPointer;
  public static int p_em_cursorY;
  public static boolean p_em_introMode;
  public static boolean p_em_confirming;
  public static int[] p_em_menuStack = new int[5];
  public static int p_em_currentMenuType;
  public static int p_em_currentMenuLength;
  public static int p_em_currentMenuScroll;
  public static int[] p_em_currentMenuElements = new int[10];
  public static boolean p_lb_fillScreen;
  public static boolean p_inGame;
  public static int p_bgColor;
  public static boolean p_game_menuInited;
  public static boolean p_mainGroupsLoaded;
  public static boolean p_em_softkeysPaintedInThisFrame;
  public static String[] p_allTexts = new String[175];
  public static int p_clipx0;
  public static int p_clipy0;
  public static int p_clipx1;
  public static int p_clipy1;
  public static byte[] p_options;
  public static int p_pointer_x;
  public static int p_pointer_y;
  public static int p_eg_currentHandle;
  public static int[] p_eg_containerIdLookUp;
  public static int p_eg_pointerState;
  public static int p_eg_pointerDraggingHoriz;
  public static int p_eg_pointerDraggingVert;
  public static int p_eg_pointerPrevX; // position of the pointer in the
                                       // previous frame
  public static int p_eg_pointerPrevY;
  public static int p_eg_pointerPrevHoverElement;
  public static int p_eg_pointerXOnStateChange; // position of the pointer when
                                                // entered the current state.
  public static int p_eg_pointerYOnStateChange;
  public static int p_eg_pointerVX; // velocity of the pointer (exponential
                                    // moving average of a couple of frames)
  public static int p_eg_pointerVY;
  public static short[] p_indexTable2;

  public static int em_getElementPosition(int menuid, int elementid) {
    {
      // Per menu, entry 7370+menuid gives a record offset. Relative to 7326, the record holds the
      // slot count at +2 and the element ids from +3. Returns -1 if the id is absent.
      int menuindex = p_indexTable2[menuid+7370];
      for (int i = 0; i < p_indexTable2[menuindex+2+7326]; i++) {
        if (p_indexTable2[menuindex+3+i+7326] == elementid)
          return i;
      }
    }
    return -1;
  }

  public static int em_getElementAmount(int menuid) {
    return p_indexTable2[p_indexTable2[menuid+7370]+2+7326];
  }

  public static int em_getElementIdAtPos(int menuid, int pos) {
    int mid = p_indexTable2[menuid+7370];
    return p_indexTable2[mid+pos+3+7326];
  }

  public static void em_insertElementToPosition(int menuid, int elementid,
                                         int pos) {
    int menuindex = p_indexTable2[menuid+7370];
    // The stored length is never changed, so whatever sits in the last slot is dropped. pos must
    // be 0 or more.
    for (int i = p_indexTable2[menuindex+2+7326] - 1; i > pos; --i) {
      p_indexTable2[menuindex+i+3+7326] = p_indexTable2[menuindex+i+2+7326];
    }
    p_indexTable2[menuindex+pos+3+7326] = (short)elementid;

  }

  public static void em_insertElement(int menuid, int elementid, int element) {
    em_insertElementToPosition(menuid, elementid,
                               em_getElementPosition(menuid, element));
  }

  public static void em_addElement(int menuid, int elementid, int element) {
    int pos = em_getElementPosition(menuid, element);
    {
      int menuindex = p_indexTable2[menuid+7370];
      em_insertElement(menuid, elementid, p_indexTable2[menuindex+4+pos+7326]);
    }
  }

  public static void em_replaceElement(int menuId, int newId, int oldId) {
    int pos = em_getElementPosition(menuId, oldId);
    p_indexTable2[p_indexTable2[menuId+7370]+3+pos+7326] = (short)newId;
  }

  public static void em_removeElement(int menuid, int elementid) {
    int pos = em_getElementPosition(menuid, elementid);
    int menuindex = p_indexTable2[menuid+7370];
    int menulen = p_indexTable2[menuindex+2+7326];
    for (int i = pos; i < menulen - 1; ++i) {
      p_indexTable2[menuindex+i+3+7326] = p_indexTable2[menuindex+i+4+7326];
    }

    // The length stays the same. The freed last slot is marked -1, so the length counts slots, not
    // live elements. elementid must be present in the menu.
    p_indexTable2[menuindex+menulen+2+7326] = -1;
  }

  public static int em_getCurrentMenuElementHeight() {
    int menuelementheight = 0;
    if (p_em_currentMenuType == 0) {
      menuelementheight += MrGame.gfx_getFontHeight(3);
    }
    return menuelementheight;
  }

  public static int em_getCurrentMenuHeight() {
    int h = 0;
    if (p_em_currentMenuType == 0) {
      int menuelementheight = MrGame.gfx_getFontHeight(3);
      // The cap is the space between the topic and the softkeys. With dynamic_Y_RES 480 that is
      // 480-48-15-45 = 372.
      h = p_em_currentMenuLength * menuelementheight;
      // limit to the space between the topic and the softkeys bar
      if (h > MrGame.dynamic_Y_RES - 48 - (MrGame.dynamic_Y_RES>>5) -
          ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5)))
        h = MrGame.dynamic_Y_RES - 48 - (MrGame.dynamic_Y_RES>>5) -
            ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5));
    }
    return h;
  }

  public static int em_getCurrentMenuWidth() {
    int menuWidth = 0;
    if (p_em_currentMenuType == 0) {
      // em_getSelectWidth reads the current pointer, so the pointer is moved temporarily and
      // restored afterwards.
      int oldPointer = p_em_currentMenuPointer;
      for (int i = 0; i < p_em_currentMenuLength; ++i) {
        p_em_currentMenuPointer = i;
        int w = em_getSelectWidth(3);
        if (w > menuWidth)
          menuWidth = w;
      }
      p_em_currentMenuPointer = oldPointer;
    }
    return menuWidth;
  }

  public static int em_getSelectWidth(int font) {
    int elId = p_em_currentMenuElements[p_em_currentMenuPointer]*4;
    // Element records are 4 shorts from 7378: type, option index, then the text index at +3.
    int optIdx = p_indexTable2[elId+1+7378];
      StringBuffer sb = new StringBuffer();
      sb.append(p_allTexts[p_indexTable2[elId+3+7378]]);
      // element type 4 is an on/off option
      if (p_indexTable2[elId+7378] == 4) {
        sb.append(" : ");
        sb.append(p_options[optIdx] != 0 ?
            p_allTexts[10] :
              p_allTexts[11]);
        return gfx_stringWidth(font, sb.toString());
      } else {
        return gfx_stringWidth(font, sb.toString());
      }
  }

  public static boolean p_em_isPointerOnArrow(int n) {
    boolean al = false, ar = false, au = false, ad = false;
    if (p_pointer_y > MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5))
    {
      if(p_pointer_x > (MrGame.dynamic_X_RES >>1)-(gfx_getFontHeight(3) >> 1) &&
         p_pointer_x < (MrGame.dynamic_X_RES >>1)+(gfx_getFontHeight(3) >> 1))
      {
          if (p_pointer_y < MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5)+(gfx_getFontHeight(3) >> 1))
            au = true;
         if (p_pointer_y > MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5)+(gfx_getFontHeight(3) >> 1))
            ad = true;
      }
    }
    // Only the up and down zones are tested, so n 0 and 1 always return false. A pointer exactly
    // on the midline counts as neither.
    return n == 0 && al || n == 1 && ar
           || n == 2 && au || n == 3 && ad;
  }

  public static void p_em_updateCursorY() {
    if (p_em_currentMenuType == 0) {

      int menuelementheight = MrGame.gfx_getFontHeight(3);
      // The offset is the list top below the topic, plus the visible row. With Y 480, font height
      // 20, pointer 5 and scroll 2: 45+3*20 = 105. -1 means no cursor is drawn.
      p_em_cursorY =  ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5)) +
                     (p_em_currentMenuPointer - p_em_currentMenuScroll) * menuelementheight;
    } else {
      p_em_cursorY = -1;
    }
    if (p_em_confirming)
    p_em_cursorY = -1;
  }
  public static int em_getContinueKeyHint() {
    return em_getContinueKeyHint(-1);
  }

  public static int em_getContinueKeyHint(int selectedMenuElemntId) {
    // Hints are indexes into p_allTexts, and -1 means no label is drawn.
    if (!p_mainGroupsLoaded)
      return -1;
    if (p_em_introMode)
      return -1;
    if (p_em_confirming)
      return 2;
    else {
      return 5;
    }
  }

  public static int em_getBackKeyHint() {
    return em_getBackKeyHint(-1);
  }

  public static int em_getBackKeyHint(int selectedMenuElement) {
    if (!p_mainGroupsLoaded)
      return -1;
    if (p_em_confirming)
      return 3;
    if (p_em_stackPos > 0) {
      return 6;
    }
    return p_inGame ? 9 :
        8;
  }

  public static void em_paintScrollArrows(boolean up, boolean down) {
    if (!p_lb_fillScreen)
      emi_paintScrollArrows(up, down);
  }

  public static void em_paintSoftkeys(int select_text_index, int back_text_index) {
    if (!p_lb_fillScreen) {
      p_em_softkeysPaintedInThisFrame = true;
      p_bgColor = 0x000000;
      boolean lsk = false, rsk = false;
        if (p_pointer_y > MrGame.dynamic_Y_RES - 48-(MrGame.dynamic_Y_RES>>5)
                && p_pointer_y < MrGame.dynamic_Y_RES) {
              // A band of twice the font height around the centre highlights neither softkey.
              if (p_pointer_x < (MrGame.dynamic_X_RES >> 1)-gfx_getFontHeight(3))
                lsk = true;
              else if (p_pointer_x > (MrGame.dynamic_X_RES >> 1)+gfx_getFontHeight(3))
                rsk = true;
            }

        gfx_setColorExt(0x00FFFFFF, 0);
        if (lsk)
          gfx_setColorExt(0x00436099, 0);
        if (select_text_index != -1)
          gfx_drawString(8,
                         p_allTexts[select_text_index], (MrGame.dynamic_X_RES >> 6),
                         MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5) ,0);

        gfx_setColorExt(0x00FFFFFF, 0);
        if (rsk)
          gfx_setColorExt(0x00436099, 0);
        if (back_text_index != -1)
          gfx_drawString(8, p_allTexts[back_text_index],
                         MrGame.dynamic_X_RES - (MrGame.dynamic_X_RES >> 6),
                         MrGame.dynamic_Y_RES - 48-(MrGame.dynamic_Y_RES>>5),64);
    }
  }

  public static void em_drawTopic() {
    p_bgColor = 0x000000;
    gfx_setColorExt(0x00FFFFFF, 0);
    gfx_drawString(8,
                   p_allTexts[p_em_currentMenuTopic], MrGame.dynamic_X_RES >>
                         1, MrGame.dynamic_Y_RES >> 4,
                   16);
  }

  public static void menu_paint() {
    p_em_softkeysPaintedInThisFrame = false;
    t_gfx_setClip(0, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
    if (p_em_confirming) {
      // Before the game menu is set up, or with a negative stack position, menu 0 is painted.
      emi_paint(p_game_menuInited && p_em_stackPos>=0 ? p_em_menuStack[p_em_stackPos] : 0);
    } else if (p_em_introMode) {
      emi_introPaint();
    } else {
      emi_paint(p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0);
    }
  }

  // Newton iteration; the result is in 8-bit fixed point
  public static int sqrt(int input) {
    int x = input;
    int newx;
    int tolerance = 256;
    for (;;) {

      if (x == 0)
        x = 1;
      // One Newton step toward sqrt(input*256). If input is 8.8 fixed point, the result is too:
      // 4<<8 = 1024 converges to 512, which is 2.0. Forcing x to 1 avoids division by zero, so
      // input 0 returns 0. input<<8 overflows once input reaches 2^23.
      newx = ((input << 8) / x) + x;
      newx = newx >> 1;
      if (x - newx < tolerance && newx - x < tolerance) {
        return newx;
      }
      x = newx;
    }
  }

  public static boolean p_queue_contains(int[] q, int begin, int end, int value) {
    
    // A circular range from begin up to end, not including end, that wraps at q.length. begin ==
    // end means an empty queue.
    for(int l = begin; l != end; ++l, l %= q.length)
      if(q[l] == value)
        return true;
    
    return false;    
  }
  
  public static int[] p_vec_dbl(int[] a) {
    
    int[] tmp;
    if(a != null) {
      // Null yields a fresh array of 8. An empty array stays at length 0.
      tmp = new int[a.length<<1];
      for(int l = 0; l < a.length; ++l)
        tmp[l] = a[l];
    }
    else tmp = new int[8];
    return tmp;
  }
  
  /**
   * Rounds val to the nearest multiple of divisor, with ties going up: 6 with divisor 4 gives 8,
   * and -3 gives -4. The negative branch keeps mod in 0..divisor-1. divisor must be positive.
   */
  public static int eg_nearestDivisible(int val, int divisor) {
  
    int mod = val >= 0 ? (val % divisor) : val-(((val+1)/divisor)-1)*divisor;
    return ((mod<<1) < divisor) ? val-mod : val-mod+divisor;
  }
  
  /**
   * Eased interpolation from a (t = 0) to b (t = t0), clamped between a and b.
   * A negative t returns a, a t past t0 returns b.
   **/

  public static int eg_perp(int a, int b, int t, int t0) {
    if(t < 0);
    else if(t > t0) a = b;
    else {
      // The weight is t0*u*(2-u) with u = t/t0, an ease-out curve. For a=0, b=100, t=5, t0=10:
      // (512-128)*5>>8 = 7, giving 70 rather than 75 because of truncation. t0 must be nonzero
      // here, and t == t0 gives exactly b.
      int nerp = (
                  a * (t0 - (((512 - (t << 8) / t0) * t) >> 8)) + b * (((512 - (t << 8) / t0) * t) >> 8)
                 ) / t0;
      if(nerp < (a < b ?  a : b))
        nerp = (a < b ?  a : b);
      
      if(nerp > (a > b ?  a : b))
        nerp = (a > b ?  a : b);

      a = nerp;
    }
    
    return a;

  }
  
  /**
   * Moves one entry to index 0, keeping the order of the rest.
   */
  public static void p_eg_arrayMoveFront(int[] array, int from) {
    
    int val = array[from];
    for(int l = from; l > 0; --l)
      array[l] = array[l-1];
    array[0] = val;
  }
  
  public static void eg_intersectClip(int x, int y, int w, int h) {
   
    int ox0 = p_clipx0;
    int oy0 = p_clipy0;
    // The p_clip fields hold corners, while t_gfx_setClip takes a position and a size.
    int ox1 = ox0+(p_clipx1-p_clipx0);
    int oy1 = oy0+(p_clipy1-p_clipy0);
    
    int x0 = x;
    int y0 = y;
    int x1 = x+w;
    int y1 = y+h;
    
    if(x0 < ox0) x0 = ox0;
    if(x1 > ox1) x1 = ox1;
    if(y0 < oy0) y0 = oy0;
    if(y1 > oy1) y1 = oy1;
    
    t_gfx_setClip(x0, y0, x1-x0, y1-y0);
    
  }
  
  public static int eg_sqrt(int value) {
    
    int ret = 0;
    int s = 0;
   
    // Each step divides value by 4 and later doubles the result, which keeps t*t small at the cost
    // of low bits. 100000 becomes 25000 with s = 1, giving 158<<1 = 316. A negative value returns
    // 0.
    while(value >= 0x8000) {
      value >>= 2;
  ++s;
    }  
    
    for(int i = 15; i >= 0; --i) {
      int t = ret|(1 << i);
      if(t*t <= value)
        ret |= t;
    }
   
    return ret << s;
  }
  
  public static String p_eg_bitString(int t) {

    String ret = "";
    boolean addOr = false;
    
    // Lists set bit positions, for example 11 gives "0|1|3" and 0 gives an empty string. The fixed
    // 32 steps keep the sign shift from looping.
    for(int l = 0; l < 32; ++l) {
      if((t&0x01) == 1) {
        if(addOr) ret += "|";
        ret += l;
        addOr = true;
      }
      t >>= 1;
    }
    
    return ret;
    
  }

  // ALLOCATION & HANDLE -ID LOOKUP /////
  
  public static int p_eg_getContainerIdLookUp(int handle) {
    
    int lookupSlot;
    // Handles from 250 up fold into slots 1..249: 250 gives 250%249+1 = 2, and 498 gives 0+1 = 1.
    // Only handle 0 reaches slot 0, and the table needs at least 250 entries.
    lookupSlot = handle >= 250 ? (handle%(250-1))+1 : handle;
    return p_eg_containerIdLookUp[lookupSlot];
   
  }
  
  public static void p_eg_setContainerIdLookUp(int handle, int slot) {
    int lookupSlot;
    lookupSlot = handle >= 250 ? (handle%(250-1))+1 : handle;
    p_eg_containerIdLookUp[lookupSlot] = slot;
  }

  public static int p_eg_getContainerId(int handle) {
    // Any negative handle maps to -1 without a lookup.
    return (handle < 0 || handle == -1) ? -1 : p_eg_getContainerIdLookUp(handle);
  }
  
  /**
   * Handles above 249 share lookup slots, so a new handle is only handed out once its slot reads
   * -1. The loop ends only when it finds a free slot.
   */
  public static int p_eg_getNextHandle() {
    
    int iters = 0;
    do {
      ++p_eg_currentHandle;
      ++iters;
    } while(p_eg_getContainerIdLookUp(p_eg_currentHandle) != -1);
    return p_eg_currentHandle; 
  }
  
  /////////////////////////////////////////////////////////////
  

  
  ///// POINTER LOGIC ///////////////////////
  
  public static void p_eg_computePointerVelocity() {
    
    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    
    // The sample is the delta scaled by 1000/timedelta. delta*1000<<10 overflows int once |delta|
    // exceeds about 2097.
    int pointerVXSample = timedelta > 0 ? (((pointerDX*1000)<<10)/timedelta)>>10 : 0;
    int pointerVYSample = timedelta > 0 ? (((pointerDY*1000)<<10)/timedelta)>>10 : 0;
    
    int f = 0x00010000;
    
    // The smoothing weight is timedelta/50 in 16.16, capped at 1.0. timedelta 25 blends half the
    // new sample with half the old velocity, and 50 or more drops the old value. With timedelta 0
    // both the sample and the weight are 0, so the velocity stays unchanged.
    int factor = (timedelta<<16)/50;
    
    if(factor > f) factor = f;
    int cfactor = f-factor;

    p_eg_pointerVX = ((factor*pointerVXSample)>>16) + ((p_eg_pointerVX*cfactor)>>16);
    p_eg_pointerVY = ((factor*pointerVYSample)>>16) + ((p_eg_pointerVY*cfactor)>>16);
  
  }
  
  public static void p_eg_pointerPhysics() {
    
    switch(p_eg_pointerState) {
    case 3:
      if(p_eg_pointerDraggingHoriz != -1) p_eg_setForcePosition(p_eg_pointerDraggingHoriz, p_eg_getPointerX(), -1);
      if(p_eg_pointerDraggingVert != -1) p_eg_setForcePosition(p_eg_pointerDraggingVert, -1, p_eg_getPointerY());
      break;
    }
    
  }
  
  public static void p_eg_pointerCheckDrags() {

    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    
    // A drag starts only after the pointer moves more than 10 from where the state was entered.
    // Once dragging, any movement counts.
    boolean h = p_eg_pointerDraggingHoriz != -1 ? pointerDX != 0 :
      ((p_eg_getPointerX()-p_eg_pointerXOnStateChange < 0
          ? -(p_eg_getPointerX()-p_eg_pointerXOnStateChange)
          : p_eg_getPointerX()-p_eg_pointerXOnStateChange) > 10);
    boolean v = p_eg_pointerDraggingVert != -1 ? pointerDY != 0 :
      ((p_eg_getPointerY()-p_eg_pointerYOnStateChange < 0
          ? -(p_eg_getPointerY()-p_eg_pointerYOnStateChange)
          : p_eg_getPointerY()-p_eg_pointerYOnStateChange) > 10);
     
    if(h) {
      // 896 covers events 512, 256 and 128, and 28672 covers 16384, 8192 and 4096. Hit-testing
      // uses the previous position, where the movement began.
      int handle = p_eg_getElementListeningEventsAt(896,
                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
      if(p_eg_pointerDraggingHoriz == -1 && handle != -1
          && eg_getElementState(handle) != 5) {
        p_eg_setPointerState(3);
        p_eg_pointerDraggingHoriz = handle;
        p_eg_setElementState(p_eg_pointerDraggingHoriz, 3);
        // The force is attached at the old position, then moved to the current one, so the element
        // follows the pointer from the grab point.
        p_eg_attachForceTo(p_eg_pointerDraggingHoriz, p_eg_pointerPrevX, -1);
        p_eg_setEventParam(0, pointerDX);
        p_eg_setEventParam(2, p_eg_getPointerX()-eg_getElementScreenX(p_eg_pointerDraggingHoriz));
        p_eg_setEventParam(3, p_eg_getPointerY()-eg_getElementScreenY(p_eg_pointerDraggingHoriz));
        p_eg_event(p_eg_pointerDraggingHoriz, 512);
        p_eg_setForcePosition(p_eg_pointerDraggingHoriz, p_eg_getPointerX(), -1);
        p_eg_event(p_eg_pointerDraggingHoriz, 128);
      }  
    
      p_eg_setEventParam(0, pointerDX);
      p_eg_event(p_eg_pointerDraggingHoriz, 512);

    }
    
    if(v) {
      int handle = p_eg_getElementListeningEventsAt(28672,
                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
      if(p_eg_pointerDraggingVert == -1 && handle != -1
         && eg_getElementState(handle) != 5) {
        p_eg_setPointerState(3);
        p_eg_pointerDraggingVert = p_eg_getElementListeningEventsAt(28672,
                                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
        p_eg_setElementState(p_eg_pointerDraggingVert, 3);
        
        // The element that was found may be gone after the state change. In that case no drag is
        // kept.
        if(!eg_elementExists(p_eg_pointerDraggingVert)) p_eg_pointerDraggingVert = -1;
        else {
        
          p_eg_attachForceTo(p_eg_pointerDraggingVert, -1, p_eg_pointerPrevY);
          p_eg_setEventParam(1, pointerDY);
          p_eg_setEventParam(2, p_eg_getPointerX()-eg_getElementScreenX(p_eg_pointerDraggingVert));
          p_eg_setEventParam(3, p_eg_getPointerY()-eg_getElementScreenY(p_eg_pointerDraggingVert));
          p_eg_event(p_eg_pointerDraggingVert, 16384);
          p_eg_setForcePosition(p_eg_pointerDraggingVert, -1, p_eg_getPointerY());
          p_eg_event(p_eg_pointerDraggingVert, 4096);
        }
      }
      
     p_eg_setEventParam(1, pointerDY);
     p_eg_event(p_eg_pointerDraggingVert, 16384);
      
    }

  }

  public static void p_eg_pointerLogic() {
    
    int hoverHandle = p_eg_getPointerHoverElement();
    
    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    // This must run before the previous position is overwritten at the end of this method.
    p_eg_computePointerVelocity();

    if(!p_eg_handleExists(p_eg_pointerPrevHoverElement))
      p_eg_pointerPrevHoverElement = -1;

    if(hoverHandle == -1 && p_eg_pointerPrevHoverElement != -1) {
      p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
      p_eg_pointerPrevHoverElement = -1;
    }
    
    switch(p_eg_pointerState) {
    case 3:
      p_eg_getElementListeningEventsAt(29568, p_eg_getPointerX(), p_eg_getPointerY());
      p_eg_pointerCheckDrags();
      // falls through to the hover handling

    case 1:
      if(p_eg_pointerPrevHoverElement != hoverHandle && p_eg_pointerPrevHoverElement != -1 && eg_getElementState(p_eg_pointerPrevHoverElement) != 3) {
        p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
      }
      
      // Only live elements are stored as the previous hover element.
      if(eg_elementExists(hoverHandle)) {
        if(eg_getElementState(hoverHandle) != 1 && 
           eg_getElementState(hoverHandle) != 3) {
          p_eg_hoverElement(hoverHandle);
        }
      }
      else
         hoverHandle = -1;
      break;
      
    case 2:
      if(hoverHandle != p_eg_pointerPrevHoverElement) {
        // Leaving the pressed element resets it to state 0.
        p_eg_setElementState(p_eg_pointerPrevHoverElement, 0);
      }
      p_eg_pointerCheckDrags();
      break;
      
   }
         
   p_eg_pointerPrevX = p_eg_getPointerX();
   p_eg_pointerPrevY = p_eg_getPointerY();
   p_eg_pointerPrevHoverElement = hoverHandle;
   
  }
}
