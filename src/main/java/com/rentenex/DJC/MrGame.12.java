package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
	
	public static int p_pointer_x;
	public static int p_pointer_y;
	
	public static GuiElement[] p_eg_elementContainer;	
		
	public static int p_eg_pointerPrevX;
	public static int p_eg_pointerPrevY;
	public static int p_eg_pointerStateTime;   // time of the last pointer state change
	public static int p_eg_pointerXOnStateChange; // pointer position when the state was transitioned
	public static int p_eg_pointerYOnStateChange;
	public static int p_eg_pointerVX;
	public static int p_eg_pointerVY;
	public static int p_eg_pointerState;
	public static int p_eg_pointerDraggingHoriz;
	public static int p_eg_pointerDraggingVert;
	public static int p_eg_pointerPrevHoverElement;
	public static int smoothtime;

	public static int eg_bbox_x_min;
	public static int eg_bbox_x_max;
	public static int eg_bbox_y_min;
	public static int eg_bbox_y_max;

	public static int p_eg_tracedElement;

	public static class GuiKeyBind {
		int action;
		int bindTime;
		int handle;
		int key;
	}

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
	
	/**
	 * Initializes the pointer state variables to resemble that of a released pointer. No event is generated.
	 */
	public static void p_eg_resetPointer()
	{
		p_eg_pointerState = 1; // released, not active
		p_eg_pointerPrevHoverElement = -1;
		p_eg_pointerVY = p_eg_pointerVX = 0;
		
		p_eg_pointerDraggingHoriz = p_eg_pointerDraggingVert = -1;
	}

	/**
	 * Initializes the GUI pointer; the internal pointer state transitions to 1 (released).
	 */
	public static void p_eg_initPointer()
	{
		// Unlike p_eg_resetPointer, this goes through p_eg_setPointerState, so a pressed or
		// dragging pointer fires its release events.
		p_eg_setPointerState(1);
		p_eg_pointerPrevHoverElement = -1;
		p_eg_pointerVY = p_eg_pointerVX = 0;
		
		p_eg_pointerDraggingHoriz = p_eg_pointerDraggingVert = -1;
	}

	/**
	 * Sets the pointer state and generates certain events like CLICKED and DRAGFINISH
	 * @param state new state
	 */
	public static void p_eg_setPointerState(int state)
	{
		if(state != p_eg_pointerState)
		{
			// On press, the element under the pointer enters state 2. Leaving state 2 for anything
			// but dragging (3) fires event 64 only if that element is still in state 2. The offset
			// from the element's corner goes in params 2 and 3.
			if(state==2)
				p_eg_setElementState(p_eg_getPointerHoverElement(),2);

			if(p_eg_pointerState == 2)
			{
				int el = p_eg_getPointerHoverElement();
				if(state != 3 && eg_getElementState(el)==2)
				{
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(el));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(el));
					p_eg_event(el,64);
				}
			}

			// Ending a drag clears the forces, resets the dragged element to state 0 and fires 256
			// for horizontal or 8192 for vertical drags. The handles are cleared so nothing fires
			// twice.
			if(p_eg_pointerState == 3)  // dragging
			{
				if(p_eg_pointerDraggingHoriz != -1)
				{
					p_eg_setForcePosition(p_eg_pointerDraggingHoriz,0,0);
					p_eg_attachForceTo(p_eg_pointerDraggingHoriz,0,0);
					p_eg_setElementState(p_eg_pointerDraggingHoriz,0);
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(p_eg_pointerDraggingHoriz));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(p_eg_pointerDraggingHoriz));
					p_eg_event(p_eg_pointerDraggingHoriz,256);
					p_eg_pointerDraggingHoriz = -1;
				}
				if(p_eg_pointerDraggingVert != -1)
				{
					p_eg_setForcePosition(p_eg_pointerDraggingVert,0,0);
					p_eg_attachForceTo(p_eg_pointerDraggingVert,0,0);
					p_eg_setElementState(p_eg_pointerDraggingVert,0);
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(p_eg_pointerDraggingVert));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(p_eg_pointerDraggingVert));
					p_eg_event(p_eg_pointerDraggingVert,8192);
					p_eg_pointerDraggingVert = -1;
				}
			}
	
			
			// Recorded only on a real state change. Setting the same state again is a no-op and
			// fires nothing.
			p_eg_pointerPrevX = p_eg_pointerXOnStateChange = p_eg_getPointerX();
			p_eg_pointerPrevY = p_eg_pointerYOnStateChange = p_eg_getPointerY();
			p_eg_pointerStateTime = smoothtime;
			p_eg_pointerState = state;
	
		}
	}

	/**
	 * Returns the element handle of the topmost element that the pointer is hovering
	 * @return the handle
	 */
	public static int p_eg_getPointerHoverElement()
	{
		return p_eg_getElementAt(p_eg_getPointerX(),p_eg_getPointerY());
	}

	/**
	 * Returns the pointer X-Position. Note that 0,0 is the top-left screen position.
	 * @return the pointer X-Position
	 */
	public static int p_eg_getPointerX()
	{
		return p_pointer_x;
	}



	/**
	 * Returns the pointer Y-Position. Note that 0,0 is the top-left screen position.
	 * @return the pointer Y-Position
	 */
	public static int p_eg_getPointerY()
	{
		return p_pointer_y;
	}


	/**
	 * Signals the engine that the pointer was pressed and fires a MOUSEDOWN event on the element under it.
	 * @return true if the element under the pointer is not the root element
	 */
	public static boolean p_eg_pointerPressed()
	{
		p_eg_pointerPrevX = p_eg_getPointerX();
		p_eg_pointerPrevY = p_eg_getPointerY();
		p_eg_pointerVY = p_eg_pointerVX = 0;
		int el = p_eg_getElementAt(p_eg_getPointerX(), p_eg_getPointerY());
		p_eg_setEventParam(0,350);
		// The event fires before the state changes, so handlers still see the previous pointer
		// state. Handle 0 is the root, hence the return value.
		p_eg_event(el,1);
		p_eg_setPointerState(2);
		return (el != 0);
	}

	/**
	 * Signals the engine that the pointer has been released and fires a MOUSEUP event on the element under it.
	 * @return true if the element under the pointer is not the root element
	 */
	public static boolean p_eg_pointerReleased()
	{
		int el = p_eg_getElementAt(p_eg_getPointerX(), p_eg_getPointerY());
		p_eg_setEventParam(0,350);
		p_eg_event(el,2);
		p_eg_setPointerState(1);
		return (el != 0);
	}

	public static final int NAVI_WEIGHT = 0;
	public static final int DISTANCE = 1; 
	
	public static int p_eg_naviHeuristics;
	
	public static void eg_setNaviHeuristics(int naviHeur)
	{
		p_eg_naviHeuristics = naviHeur;
	}

	public static int p_eg_keyElement;

	public static void p_eg_initKeys()
	{
		// Cleared first so setKeyElement does not try to unhover a stale handle.
		p_eg_keyElement = -1;
		p_eg_setKeyElement(0);
	}

	/**
	 * Creates the key-binding structures.
	 */
	public static void p_eg_allocKeys()
	{
		p_eg_initKeyBinds();
	}

	public static void p_eg_freeKeys()
	{
		p_eg_freeKeyBinds();
	}

	public static void p_eg_setKeyElement(int el)
	{
		// The old element is unhovered before the new one is hovered. Only enabled elements with
		// flag 0x80 get hover, but any handle, including -1 for none, becomes the key element.
		if(eg_elementExists(p_eg_keyElement) && p_eg_keyElement != -1) p_eg_unhoverElement(p_eg_keyElement);
		if(el!=-1)
		{
			GuiElement elr = p_eg_elementContainer[p_eg_getContainerId(el)];
			if((elr.flags & 0x80)!=0 && !p_eg_isElementDisabled(el))
				p_eg_hoverElement(el);
		}
		p_eg_keyElement = el;
		if(p_eg_keyElement != -1) p_eg_ensureElementVisibility(p_eg_keyElement);
	}
	
	/**
	 * Retrieves the navigation target for specified element and specified direction.
	 * @param handle element handle
	 * @param dx x-direction in fixed-point notation
	 * @param dy y-direction in fixed point notation
	 * @return the handle of the selected element
	 */

	public static int eg_navigate(int handle,int dx,int dy,boolean wrap)
	{
		return eg_navigate(handle,dx,dy,wrap,0);
	}
	public static int eg_navigate(int handle,int dx,int dy,boolean wrap,int attribMask)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		int px = el.w>>1;
		int py = el.h>>1;
		int pEl = handle;
		int nEl = -1;

		if(p_eg_naviHeuristics == NAVI_WEIGHT)
		{
	
			// Walks up the parents until a match is found or the root (parentHandle -1) is passed.
			// The origin is translated into each parent's coordinates after its trace.
			while(nEl == -1 && pEl!=-1)
			{
				nEl = p_eg_naviTrace(pEl,px,py,dx,dy,attribMask,p_eg_naviHeuristics);
				// if no element found, move the origin into the parent's coordinates
				px+=p_eg_elementContainer[p_eg_getContainerId(pEl)].x; py+=p_eg_elementContainer[p_eg_getContainerId(pEl)].y;
	
				pEl = p_eg_elementContainer[p_eg_getContainerId(pEl)].parentHandle;
			}
		}else
			nEl = p_eg_naviTrace(pEl,px,py,dx,dy,attribMask,p_eg_naviHeuristics);

		if(wrap && nEl==-1)
		{
			GuiElement root = p_eg_elementContainer[p_eg_getContainerId(0)]; // main container
			int tx, ty, wx, wy; // wrapped up (final) position
			
			tx = -dx; ty = -dy;
			wx = px; wy = py;
			if(p_eg_naviHeuristics == NAVI_WEIGHT)
			{
				// tx is -dx, so the wrap restarts from the root edge opposite to the move
				// direction.
				if(tx < 0) wx = root.x;
				if(tx > 0) wx = root.x + root.w;
				if(ty < 0) wy = root.y;
				if(ty > 0) wy = root.y + root.h;
	
				// Solves the line through (px,py) along (dx,dy) for the other coordinate. For
				// px=10, py=20, dx=64, dy=0, wy stays ((wx-10)*0 + 20*64)/64 = 20, so a horizontal
				// wrap keeps its row.
				if(dy!=0) wx = ((wy-py)*dx + px*dy)/dy;
				if(dx!=0) wy = ((wx-px)*dy + py*dx)/dx;
				
				nEl = p_eg_naviTrace(0,wx,wy,dx,dy,attribMask,p_eg_naviHeuristics);
			}else
			{
				// Puts the origin far beyond the opposite side, so every element passes the
				// direction test and the nearest one to that side is chosen.
				if(dy<0) wy = 6400000;
				if(dy>0) wy = -6400000;
				if(dx<0) wx = 6400000;
				if(dx>0) wx = -6400000;

				nEl = p_eg_naviTrace(0,wx,wy,dx,dy,attribMask,p_eg_naviHeuristics);
			}
		}
		return nEl;
	}
	
	/**
	 * Resolves the passed directional indicators (which need to be -1/0/1) into the proper key element and
	 * refocuses it. Elements may redirect the move through p_egi_paramCallback.
	 * @param dx direction key x
	 * @param dy direction key y
	 */
	public static void p_eg_moveKeyElement(int dx,int dy)
	{
		int g,newNavi;
		if(p_eg_keyElement != -1)
		{
			// Scales the -1/0/1 input to 64ths over its length, so a unit step becomes 64.
			int m = eg_sqrt(dx*dx + dy*dy);
			dx = (dx<<6) / m;  // 1-> 1/(sqrt(2)) = 0.7071..
			dy = (dy<<6) / m;
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)];
			p_eg_setEventParam(0,dx);
			p_eg_setEventParam(1,dy);
			p_eg_event(el.handle,2097152);

			// Integer.MIN_VALUE from the callback means the element did not redirect the move.
			// Only then is geometric navigation used, limited to elements with flag 0x80.
			if((g=p_egi_paramCallback(p_eg_keyElement,2,dx,dy))!=java.lang.Integer.MIN_VALUE)
			{
				if(g!=p_eg_keyElement) p_eg_setKeyElement(g);
			}else
			{
				newNavi = eg_navigate(p_eg_keyElement,dx,dy,true,128); // only navigate to hoverable elements (flag 0x80)
				if(newNavi != -1) p_eg_setKeyElement(newNavi);
			}
		}
	}

	public static void p_eg_ensureElementVisibility(int handle)
	{
		int scrX0,scrY0;
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		GuiElement parent;
		if(el.parentHandle == -1) return;
		parent = p_eg_elementContainer[p_eg_getContainerId(el.parentHandle)];
		if(parent.scrollParams == null) return;
		// Scroll parameters are kept in 1/64 units.
		scrX0 = p_eg_getScrollOffsetX(el.handle, parent.scrollParams[0]>>6);
		scrY0 = p_eg_getScrollOffsetY(el.handle, parent.scrollParams[1]>>6);
	
		// Integer.MIN_VALUE is passed for the axis that is not being adjusted.
		if(el.x + scrX0 < 0) eg_scrollTo(el.parentHandle,-el.x,Integer.MIN_VALUE);
		else if(el.x + el.w + scrX0 > parent.w) eg_scrollTo(el.parentHandle,parent.w - el.w - el.x,Integer.MIN_VALUE);
	
		if(el.y + scrY0 < 0) eg_scrollTo(el.parentHandle,Integer.MIN_VALUE,-el.y);
		else if(el.y + el.h + scrY0 > parent.h) eg_scrollTo(el.parentHandle,Integer.MIN_VALUE,parent.h - el.h - el.y);
	
		// Recursion reveals nested scroll containers. It stops at the root or at the first parent
		// without scrollParams.
		p_eg_ensureElementVisibility(el.parentHandle);
	}

	/**
	 * Checks for an invalidated key element and falls back to the root element if that is the case.
	 */
	public static void p_eg_keyPhysics()
	{
		if( !eg_elementExists( p_eg_keyElement ) )
		{
			// Assigned directly, so no hover or visibility handling runs for the fallback.
			p_eg_keyElement = 0;
		}

	}

	public static void p_eg_keypad_event(int elementHandle, int eventId)
	{
		switch(eventId)
		{
			case 131072: // element destructed: drop its key binds
			{
				for(int l = 0; l < p_eg_bindAmount; l++)
				{
					if(p_eg_keyBinds[l].handle == elementHandle)
					{
						p_eg_removeKeybind(l);
						// Removal shifts later binds down into slot l, so l must be visited again.
						l--;
					}
				}
			}break;
		}
	}


	public static final int KEY_NOTHING = 0;   // key event was not used
	public static final int KEY_SELCHANGE = 1; // key event has changed selection (is now used already)
	public static final int KEY_RETURN = 2; // key event has returned with a value for a listener
	public static final int KEY_MOVE = 3;

	/**
	 * Processes keypad keys: bound keys trigger their actions, otherwise arrow keys move the key element
	 * and the enter key clicks it.
	 * @param keyCode key code
	 * @return one of KEY_NOTHING, KEY_SELCHANGE, KEY_RETURN, KEY_MOVE
	 */
	public static int p_eg_keyEvent(int keyCode, boolean sticky1, boolean sticky2)
	{
		boolean eventPerformed = false,selchange=false;
		int n,oldKeyElement,el;
		int ret = KEY_NOTHING;

		if(sticky1)
		{
			eventPerformed = false;
			// Calls with increasing n until -1, so every matching bind fires once. The last one
			// decides between KEY_RETURN and KEY_MOVE via flag 0x400.
			n = 0;
			do
			{
				el = p_eg_bindKeyPressed(keyCode,n);
				if(el != -1)
				{
					eventPerformed = true;
					if((eg_elementExists(el) && (p_eg_elementContainer[p_eg_getContainerId(el)].flags&0x400)==0))
						ret = KEY_RETURN;
					else
						ret = KEY_MOVE;
					
				}
				n++;
			} while(el != -1);
			// With sticky2 set, arrow and select keys are not processed even when no bind matched.
			if(eventPerformed || sticky2)
				return ret;

			if(!eventPerformed)
			{
				oldKeyElement = p_eg_keyElement;
				{
					if(mrg_isKey(keyCode,131074))
					{
						p_eg_moveKeyElement(0,1);
						selchange = true;
						eventPerformed = true;
					} else if(mrg_isKey(keyCode,131072))
					{
						p_eg_moveKeyElement(0,-1);
						selchange = true;
						eventPerformed = true;
					} else if(mrg_isKey(keyCode,131076))
					{
						p_eg_moveKeyElement(-1,0);
						selchange = true;
						eventPerformed = true;
					}else if(mrg_isKey(keyCode,131078))
					{
						p_eg_moveKeyElement(1,0);
						selchange = true;
						eventPerformed = true;
					}
					else if(mrg_isKey(keyCode,196616))
					{
						// Fires the same event id as a pointer click on the key element.
						p_eg_event(p_eg_keyElement,64);
						eventPerformed = true;
					}
					// Moving between two elements that both have flag 0x400 reports KEY_MOVE; any
					// other change reports KEY_SELCHANGE.
					if(selchange && oldKeyElement != p_eg_keyElement)
						if((p_eg_elementContainer[p_eg_getContainerId(oldKeyElement)].flags&0x400)!=0 &&
							(p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)].flags&0x400)!=0)
							{ 
								ret = KEY_MOVE;
								eventPerformed = true;
							}
							else
								ret =  KEY_SELCHANGE;
				}
			}
		}
		return ret;
	}

	/**
	 * Traces for an element to navigate to, using the given heuristics.
	 * @param handle container handle
	 * @param ox Origin point x
	 * @param oy Origin point y
	 * @param dx direction x
	 * @param dy direction y
	 * @return the handle of the traced element, or -1 if none was found
	 */
	public static int p_eg_naviTrace(int handle,int ox,int oy,int dx,int dy,int attribMask,int naviHeuristics)
	{
		p_eg_tracedElement = -1;
		switch(naviHeuristics)
		{
			case NAVI_WEIGHT:
				p_eg_naviTraceDistAngle(handle, ox, oy, dx, dy, attribMask, Integer.MIN_VALUE);
				break;
			case DISTANCE:
				p_eg_naviTraceSimple(handle, ox, oy, dx, dy, attribMask);
				break;
			default:
				break;
		}
		return p_eg_tracedElement;
	}

	/**
	 * Checks for the element whose screen center is nearest along the main axis of the direction.
	 * @return the distance to the chosen element
	 */
	public static int p_eg_naviTraceSimple(int handle,int ox,int oy,int dx,int dy,int attribMask)
	{
		int sx,sy;
		int bestdist = java.lang.Integer.MAX_VALUE;
		int bestel = -1;
		boolean horiz;
		int containerIndex;
		int elhandle = handle;
		sx = eg_getElementScreenX(elhandle);
		sy = eg_getElementScreenY(elhandle);
		sx += ox;
		sy += oy;

		// Equal |dx| and |dy| count as vertical. The strict < keeps the first of equally distant
		// elements.
		if((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
			horiz = true;
		else
			horiz = false;

		containerIndex = 0;
		elhandle = p_eg_elementContainer[0].handle;
		// Scans all 250 container slots. The modulo keeps the read after the last slot at index 0
		// instead of past the array.
		while(containerIndex < 250)
		{
			if(!p_eg_elementContainer[containerIndex].removed && elhandle != handle && ((p_eg_elementContainer[p_eg_getContainerId(elhandle)].flags&attribMask)==attribMask))
			{
				if(horiz)
				{
					int sx0 = eg_getElementScreenX(elhandle) + (eg_getElementWidth(elhandle)>>1);
					if((dx <= 0 || sx0 > sx) && (dx >= 0 || sx0 < sx)
							&& ((sx - sx0 < 0 ? -(sx - sx0) :(sx - sx0)) < bestdist))
					{
						bestdist = sx - sx0 < 0 ? -(sx - sx0) :(sx - sx0);
						bestel = elhandle;
					}
				} else
				{
					int sy0 = eg_getElementScreenY(elhandle) + (eg_getElementHeight(elhandle)>>1);
					if((dy <= 0 || sy0 > sy) && (dy >= 0 || sy0 < sy)
							&& ((sy - sy0 < 0 ? -(sy - sy0) : (sy - sy0)) < bestdist))
					{
						bestdist = sy - sy0 < 0 ? -(sy - sy0) : (sy - sy0);
						bestel = elhandle;
					}
				}
			}
			containerIndex++;
			elhandle = p_eg_elementContainer[containerIndex % 250].handle;
		}
		p_eg_tracedElement = bestel;
		return bestdist;
	}

	/**
	 * Recursive callback. Traces the current container for elements to navigate to. Uses angle and distance heuristic
	 * @return the best score found so far
	 */
	public static int p_eg_naviTraceDistAngle(int handle,int ox,int oy,int dx,int dy,int attribMask,int best)
	{	
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];

		if(el.scrollParams !=null)
		{
			p_eg_getScrollOffsetX(handle,el.scrollParams[0]>>6);
			p_eg_getScrollOffsetY(handle,el.scrollParams[1]>>6);
		}

		for(int l=0; l<el.childHandles_size; l++)
		{
			int tx, ty, x0, y0, x1, y1, xp, yp;
			GuiElement child = p_eg_elementContainer[p_eg_getContainerId(el.childHandles[l])];	
			if(child.handle == p_eg_keyElement || p_eg_isElementDisabled(child.handle)) continue;
			x0 = child.x;
			y0 = child.y;
			x1 = x0 + child.w;
			y1 = y0 + child.h;
			xp = x0 + (child.w>>1);
			yp = y0 + (child.h>>1);
			// Children that lack the mask bits are searched as containers. The origin is moved
			// into the child's coordinates and shifted by its bounding-box edge on the entry side.
			if((child.flags&attribMask)!=attribMask)
			{
				// eg_bbox_* are shared globals, so they are read before the recursive call
				// overwrites them.
				eg_computeBoundingBox(child.handle);
				tx = 0;
				ty = 0;
				if((dy < 0 ? -dy : dy) > (dx < 0 ? -dx : dx))
				{
					if(dy > 0)
					{
						ty = eg_bbox_y_min;
					}else
						ty = eg_bbox_y_max;
				}else
				{
					if(dx > 0)
					{
						tx = eg_bbox_x_min;
					}else
						tx = eg_bbox_x_max;
				}
				best = p_eg_naviTraceDistAngle(child.handle,ox-x0+tx,oy-y0+ty,dx,dy,attribMask,best);

			}else 
			{
				
				int cox = ox - xp;
				int coy = oy - yp;
				// A child whose centre equals the origin is skipped, which also keeps mSqr from
				// being zero.
				if(cox!=0 || coy!=0)
				{ // origin lies outside the element center
					x0 -= xp;
					x1 -= xp;
					y0 -= yp;
					y1 -= yp;
					
					// Classifies which side of the child the origin lies on by testing it against
					// the child's two diagonals; the child is a candidate only if the move
					// direction points into it from that side.
					boolean top = x1*coy < y0*cox;
					boolean bottom = x1*coy < (-y0)*cox;
					if(top && bottom ? dy > 0 : (!top && !bottom ? dy < 0 : (top && !bottom ? dx > 0 : dx < 0)))
					{
						int dirX = -cox;
						int dirY = -coy;
						int mSqr = dirX*dirX + dirY*dirY;
						if(mSqr !=0){
							int dot = dirX*dx + dirY*dy;
							// Score is the projection onto the direction divided by the squared
							// distance, in 1/64 units, so nearer and better-aligned children win.
							// Moving right (dx=64, dy=0) to a centre 10 px away gives (640<<6)/100
							// = 409; at 20 px it gives (1280<<6)/400 = 204.
							int p = (dot<<6)/mSqr; // position on direction line
								// Negative scores are behind the origin and are never chosen; best
								// starts at Integer.MIN_VALUE, so the first child in front is
								// always taken.
								if(p>=0)
								if(p>best){
									best=p;
									p_eg_tracedElement=child.handle;
								}
							
						}
					}
				}
			}
		}
		return best;
	}
	

	private static final int MAX_KEYBINDS = 25;
	
	public static GuiKeyBind[] p_eg_keyBinds;
	public static int p_eg_bindAmount;
	
	public static void p_eg_initKeyBinds()
	{
		p_eg_keyBinds = new GuiKeyBind[MAX_KEYBINDS];
		for(int l=0;l<MAX_KEYBINDS;l++)
		{
			p_eg_keyBinds[l] = new GuiKeyBind();
		}
		p_eg_resetKeyBinds();
	}

	public static void p_eg_freeKeyBinds()
	{
		for(int l=0;l<MAX_KEYBINDS;l++)
			p_eg_keyBinds[l] = null;
		p_eg_keyBinds = null;
	}

	public static void p_eg_resetKeyBinds()
	{
		p_eg_bindAmount = 0;
	}

	public static void p_eg_copyBind(int to,int from)
	{
		p_eg_keyBinds[to].key = p_eg_keyBinds[from].key;
		p_eg_keyBinds[to].handle = p_eg_keyBinds[from].handle;
		p_eg_keyBinds[to].action = p_eg_keyBinds[from].action;
		p_eg_keyBinds[to].bindTime = p_eg_keyBinds[from].bindTime;
	}
	/**
	 * bindId must be below p_eg_bindAmount. The last old slot keeps stale data but lies outside
	 * the active range.
	 */
	public static void p_eg_removeKeybind(int bindId)
	{
		p_eg_bindAmount--;
		for(int l=bindId;l<p_eg_bindAmount;l++)
		{
			p_eg_copyBind(l,l+1);
		}
	}

	public static void eg_bindKey(int elementHandle, int keyCode, int action)
	{
		// There is no capacity check, so at most MAX_KEYBINDS (25) binds may exist. Binds cannot
		// be added after p_eg_freeKeyBinds until p_eg_initKeyBinds runs again.
		p_eg_keyBinds[p_eg_bindAmount].key = keyCode;
		p_eg_keyBinds[p_eg_bindAmount].handle = elementHandle;
		p_eg_keyBinds[p_eg_bindAmount].action = action;
		// A bind only fires once smoothtime has moved past this value, so it cannot trigger in the
		// tick it was created.
		p_eg_keyBinds[p_eg_bindAmount].bindTime = smoothtime;
		p_eg_bindAmount++;
	}
	
	/**
	 * Fires only the N-th matching bind and returns its handle, or -1 when fewer than N+1 match.
	 */
	public static int p_eg_bindKeyPressed(int keyCode,int N)
	{
		int ret = -1;
		int n = 0;
		for(int l=0;l<p_eg_bindAmount;l++)
		{
			if(mrg_isKey(keyCode,p_eg_keyBinds[l].key) && eg_elementExists(p_eg_keyBinds[l].handle) && smoothtime > p_eg_keyBinds[l].bindTime)
			{
				if(n==N)
				{
					eg_doAction(p_eg_keyBinds[l].handle, p_eg_keyBinds[l].action);
					ret = p_eg_keyBinds[l].handle;
				}
				n++;
			}
		}
		return ret;
	}

	
	//event-handlers
	public static void p_eg_el_event(int elementHandle,int eventId)
	{
		GuiElement el =p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
		switch(el.elType)
		{
			case 1: p_eg_el_slider_event(elementHandle,eventId); break;
			case 2: p_eg_el_caption_event(elementHandle,eventId); break;
			case 3: p_eg_el_checkbox_event(elementHandle,eventId); break;
			default: break;
		}
	}
	
	public static void p_eg_el_logic(int handle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		switch(el.elType)
		{
			case 1: p_eg_el_slider_logic(handle); break;
			case 2: p_eg_el_caption_logic(handle); break;
			case 3: p_eg_el_checkbox_logic(handle); break;
			default: break;
		}
	}
	
}
