package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{

	public static class GuiElement
	{
		/** engine handle */
		int handle;
		/** parent engine handle */
		int parentHandle;
		/** handles of the children attached to this element */
		int[] childHandles;
		/** amount of children */
		int childHandles_size;
		/** application data. the first entry is the id given on creation */
		int[] user;
		int user_size;
		/** app data extension, used internally to store additional information */
		int[] priv;
		int priv_size;
		
		/** element type */
		int elType;
		
		/** optional caption */
		String caption;
		
		//-------------------//
		// element dimension //
		//-------------------//
		/** ordering layer among the siblings */
		int layer;
		/** pixel position and size of the element, relative to its parent */
		int x, y, w, h;
		
		
		/** time of the removal request; -1 if no removal was requested, -2 if requested without delay */
		int requestedRemoval;
		/** delay of the removal */
		int removalTime;
		
		//----------//
		// scrollXY //
		//----------//
		/** XY-direction scrolling and the related values */
		int[] scrollParams;
		/**	0	=	currentX (fixed point, <<6)
		 *  1	=	currentY (fixed point, <<6)
		 *  2	=	previousX (fixed point, <<6)
		 *  3	=	previousY (fixed point, <<6)
		 *  36	=	snap value remembered when entering state 3
		 */

		/** current state and the time it was entered */
		int state, stateTime;
		/** additional flags */
		int flags;
		
		/** private flags */
		int privFlags;
		/** mask of the events the element listens to */
		int listenEvents;
		/** last element event times */
		int[] eventTimeList;
		/** true once the element has been freed */
		boolean removed;
	}//GuiElement
	
	//--------------------------------------//
	// NEU-engine elementContainer managing //
	//--------------------------------------//
	public static GuiElement[] p_eg_elementContainer;

	/** maps element handles to container slots */
	public static int[] p_eg_containerIdLookUp;
	
	/** pool of elements not occupied and ready to be (re-)used */
	public static int[] p_eg_freeSlots;
	
	/** pool size of free elements */
	public static int p_eg_freeSlots_size;

	
	/** last used dtime variable */
	public static int p_eg_prevLogicDTime;
	
	/** amount of elements in use */
	public static int p_eg_elementAmount;
	
	/** parameters passed along with events */
	public static int[] p_eg_eventParams;
	
	/** physics tick counter, used to interpolate scroll positions */
	public static int p_eg_physicsCounter;
	
	public static int p_eg_controller, p_eg_keyElement;
	
	/** element that receives key focus first */
	public static int p_eg_defaultElement;
	
	/** screen resolution */
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	
	/** current game time */
	public static int smoothtime;
	
	public static void eg_riseElement(int handle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		if(el.parentHandle==-1)return;
		GuiElement parent = p_eg_elementContainer[p_eg_getContainerId(el.parentHandle)];
		int childNum=-1;
		for(int i=0; i<parent.childHandles_size; i++)
		{
			if(parent.childHandles[i]==el.handle)
			{
				childNum=i;
				break;
			}
		}
		int moveTo=-1;
		// This finds the insertion point: the first index whose previous sibling has a higher
		// layer. Example: sibling layers [2,0,0] with the element at index 2 and layer 0 gives
		// moveTo 1. The element then moves in front of equal and lower layers but stays behind
		// higher ones.
		for(int i=childNum; i>=0; i--)
		{
			if(i==0 || p_eg_elementContainer[
				p_eg_getContainerId(parent.childHandles[i-1])].layer>el.layer)
			{
				moveTo=i;
				break;
			}
		}
		for(int i=childNum; i>moveTo; i--)
		{
			parent.childHandles[i] = parent.childHandles[i-1];
		}
		parent.childHandles[moveTo] = el.handle;
		// The parent is raised among its own siblings too, up to the root, whose parentHandle is
		// -1.
		if(el.parentHandle!=-1)eg_riseElement(el.parentHandle);
	}
	
	
	/**
	  * returns the time elapsed since the element last received the given event
	  */
	public static int eg_getTimeEventOccurred(int handle, int eventId)
	{
		// eventId is a single-bit mask, and its lowest set bit selects the slot in eventTimeList.
		// Example: 0x400 gives slot 10. The value must be nonzero, because the loop only ends at a
		// set bit, and the bit must be below 24, the list length.
		int bitNum=0;
		while((eventId&1)==0)
		{
			bitNum++;
			eventId>>=1;
		}
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		return smoothtime-el.eventTimeList[bitNum];
	}
	
	/**
	  * allocates and initializes the scrolling parameters once
	  */
	public static void p_eg_initScrollParams(GuiElement el)
	{
		if(el.scrollParams==null)
		{
			// 32+5 entries, where index 36 holds the snap value. The array is allocated only once,
			// so repeated calls keep the existing values.
			el.scrollParams = new int[32+5];
			/* reset positions */
			el.scrollParams[0] = el.scrollParams[1] = 0;
			el.scrollParams[2] = el.scrollParams[3] = 0;
			el.scrollParams[4] = el.scrollParams[5] = 0;
			el.scrollParams[6] = el.scrollParams[7] = 0;
	 		el.scrollParams[9] =    el.scrollParams[11] =    Integer.MIN_VALUE;
			el.scrollParams[8] =    el.scrollParams[10] =    Integer.MAX_VALUE;
			el.scrollParams[29] = el.scrollParams[28] = Integer.MIN_VALUE;
			el.scrollParams[12] =       el.scrollParams[13] =       256<<2;
			el.scrollParams[32+0] =       el.scrollParams[32+1] =       0;
			el.scrollParams[14] =       el.scrollParams[15] =       256;
			el.scrollParams[16] = el.scrollParams[17] = 256;
			el.scrollParams[18] = 256;
			el.scrollParams[19] = el.scrollParams[20] = 256<<2;
			el.scrollParams[21] = 0;
			el.scrollParams[22] = el.scrollParams[23] = 256;
		}
	}
	
	
	/**
	 * appends child to the children of el and makes el its parent
	 */
	public static void p_eg_attachChild(GuiElement el, GuiElement child)
	{
		/* set the parent */
		child.parentHandle  = el.handle;

		// The array grows through p_vec_dbl when it is missing or full. The new child is appended
		// last, with no layer ordering.
		if(el.childHandles==null || el.childHandles_size>=el.childHandles.length)
			el.childHandles = p_vec_dbl(el.childHandles);
		el.childHandles[el.childHandles_size] = child.handle;
		el.childHandles_size++;
	}
	
	public static void p_eg_setStateRecursively(int handle, int state)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		p_eg_setElementState(handle, state);
		for(int i=0; i<el.childHandles_size; i++)
			p_eg_setStateRecursively(el.childHandles[i], state);
	}
	
	/**
	  * requests the removal of the element and all its children
	  */
	public static void eg_requestRemoval(int handle)
	{
		eg_requestRemoval(handle, -2);
	}
	/**
	  * same as eg_requestRemoval(handle), but with a removal delay
	  * counted from the time of the request. -2 requests no delay.
	  */
	public static void eg_requestRemoval(int handle, int delay)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		el.removalTime = delay;
		// With a delay, requestedRemoval stores the request time, so the delay is measured from
		// it. Without a delay, -2 marks an immediate removal.
		if(delay!=-2)el.requestedRemoval = smoothtime;
		else         el.requestedRemoval = -2;
		/* state 4: removed */
		p_eg_setStateRecursively(handle, 4);
	}
	
	/** enables or disables the element and its children. */
	public static void eg_setEnabled(int element, boolean enabled)
	{
		/* state 5: disabled, state 0: normal */
		if(!enabled)
			p_eg_setStateRecursively(element, 5);
		else
		{
			// Only an element that is itself disabled is re-enabled. Its children are then set to
			// 0 whatever their own state is, except removed ones, which stay in state 4.
			if(eg_getElementState(element)==5)
				p_eg_setStateRecursively(element, 0);	
		}
	}
		
	/**
	  * sets the removal delay of the element
	  */
	public static void eg_setRemovalTime(int elementHandle, int t)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
		el.removalTime = t;
	}
	
	/**
	  * adds a new element below parentHandle. without a parent it gets the root handle.
	  */
	public static GuiElement p_eg_addDummyElement(int id, int parentHandle)
	{
		return p_eg_addDummyElement(id, parentHandle, parentHandle==-1);	
	}
	
	public static GuiElement p_eg_addDummyElement(int id, int parentHandle, boolean forceRootHandle)
	{
		//take a free slot
		int slot = p_eg_freeSlots[p_eg_freeSlots_size-1];
		p_eg_freeSlots_size--;
		
		//reset the content
		GuiElement n = p_eg_elementContainer[slot];
		n.removed = false;
		
		if(forceRootHandle)n.handle=0;
		else               n.handle=p_eg_getNextHandle();
		// The lookup must be set before the parent attach below, because attaching resolves both
		// handles through p_eg_getContainerId.
		p_eg_setContainerIdLookUp(n.handle, slot);
		
		n.parentHandle  = parentHandle;
		
		/* reset user and private data */
		n.user = null;
		n.user_size=0;
		n.priv = null;
		n.priv_size = 0;
		/* user data */
		n.user = p_vec_dbl(n.user);
		n.user[n.user_size] = id;
		n.user_size++;
		
		n.elType = 0;
		n.caption  = null;

		n.layer = 0;

		n.h = n.w = 0;
		n.y  = n.x  = 0;
		n.removalTime = 0;
		n.flags       = 0x33f;
		n.listenEvents= 0xBF0C7F;
		n.requestedRemoval = -1;
		n.scrollParams = null;
		n.privFlags=0;
		n.childHandles = null;
		n.childHandles_size = 0;
		// last event times
		n.eventTimeList = new int[24];
		
		p_eg_elementAmount++;
		
		// -1 cannot equal 0, so the following state change always runs and its state-change event
		// reports an old state of -1.
		n.state     = -1;
		p_eg_setElementState(n.handle, 0);
		
		if(parentHandle!=-1)
			p_eg_attachChild(p_eg_elementContainer[p_eg_getContainerId(parentHandle)],
							 p_eg_elementContainer[p_eg_getContainerId(n.handle)]);
		p_eg_event(n.handle, 0x400);
		return n;
	}
	
	/**
	  * returns the handle of the child of -parentHandle- whose aligned position is
	  * nearest to (x, y), or -1 if there is none.
	  * alignFlags 0x10/0x40 move the reference point to the horizontal center/right edge,
	  * 0x20/0x80 to the vertical center/bottom edge.
	  */
	public static int p_eg_findNearestElement(int parentHandle, int x, int y, int alignFlags)
	{
		GuiElement e         = p_eg_elementContainer[p_eg_getContainerId(parentHandle)];
		// The parent must already have scrollParams. This uses the current scroll position, not
		// the interpolated one.
		int screenOfs_x    = e.scrollParams[0]>>6;
		int screenOfs_y    = e.scrollParams[1]>>6;
		// Squared distances are computed in long, because int would overflow for coordinates above
		// about 46000. A child is chosen only if its squared distance is below 0x7FFFFFFF, and on
		// ties the earliest child wins.
		long minLen      =  0x7FFFFFFF;
		int minLen_handle =   -1;
		for(int i=0; i<e.childHandles_size; i++)
		{
			GuiElement c = 
						   p_eg_elementContainer[p_eg_getContainerId(e.childHandles[i])];
			int ofsX, ofsY;
			ofsX = c.x+p_eg_getScrollOffsetX(c.handle, screenOfs_x);
			ofsY = c.y+p_eg_getScrollOffsetY(c.handle, screenOfs_y);
			//align positions
			if((alignFlags&0x0010)!=0)ofsX+=c.w>>1;
			if((alignFlags&0x0040)!=0)ofsX+=c.w;
			if((alignFlags&0x0020)!=0)ofsY+=c.h>>1;
			if((alignFlags&0x0080)!=0)ofsY+=c.h;
			
			long distX = ofsX-x;
			long distY = ofsY-y;
			long newLen  = distX*distX+distY*distY;
			if(newLen<minLen)
			{
				minLen=newLen;
				minLen_handle = c.handle;
			}
		}
		return minLen_handle;
	}
	
	/** triggers an element to change states. this will cause a 'state-change' signal */
	public static void p_eg_setElementState(int elHandle, int state)
	{
		if (elHandle == -1) return;
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		// State 4 is final: once an element is marked removed, no later call can change its state
		// again, so enabling or refocusing a removal-requested element has no effect.
		if (el.state==4)return;
		if (el.state==state) return;
		int oldState = el.state;
		
		/* removed? */
		if (state == 4)
		{
			p_eg_event(elHandle,0x800);
		}
		/* disabled or enabled again */
		if(state == 5)
		{
			p_eg_event(elHandle,0x80000);
		}
		else if(el.state==5)
		{
			p_eg_event(elHandle,0x40000);
		}
		//normal stuff
		if(state==3)
		{
			if(eg_getScrollParameter(el.handle,21)!=0){
				//remember the snap value
				el.scrollParams[32+4] = eg_getSnapValue(el.handle);
			}
		}
		else if(el.state!=3)
		{
			// el.state still holds the old state here, because the assignment comes after the
			// events. Transitions out of state 3 send no transition event, and 2 to 1 sends none
			// either.
			if(el.state==2)
			{
				if(state==1);
				else if(state==0)p_eg_event(elHandle, 0x20);
			}
			else if(el.state==0)
			{
				if(state==1)p_eg_event(elHandle, 0x4);
				else if(state==2)p_eg_event(elHandle, 0x10);
			}
			else if(el.state==1)
			{
				if(state==0)p_eg_event(elHandle, 0x8);
				else if(state==2)p_eg_event(elHandle, 0x10);
			}
		}
		
		//raise the focused element among its siblings
		if(state==2)
		{
			eg_riseElement(el.handle);
		}
		el.state=state;
		el.stateTime = smoothtime;
		
		/* notify - call function AFTER setting the new state */
		if(eg_elementExists(elHandle))//can be removed through any above call
		{
			p_eg_setEventParam(0,oldState);
			p_eg_setEventParam(1,	 state);
			p_eg_event(elHandle,0x100000);
		}
	}
	
	
	/** gets the time elapsed since the last state change of the element */
	public static int eg_getElementStateTime(int handle)
	{
		return smoothtime-p_eg_elementContainer[p_eg_getContainerId(handle)].stateTime;
	}
	
	/** returns the state of the element, -1 for no element. */
	public static int eg_getElementState(int elHandle)
	{
		return elHandle!=-1?p_eg_elementContainer[p_eg_getContainerId(elHandle)].state:-1;
	}
	
	/** gets the parent handle of the element.  */
	public static int eg_getParentHandle(int elHandle)
	{
		// A missing element reports 0, the root handle, as its parent, not -1.
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle;
	}
	/** gets the position within the parent.  */
	public static int eg_getElementLocalX(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].x;
	}
	public static int eg_getElementLocalY(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].y;
	}
	
	/** gets the dimensions of the element.  */
	public static int eg_getElementWidth(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].w;
	}
	public static int eg_getElementHeight(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].h;
	}
	public static void eg_setElementDimensions(int handle, int x, int y, int w, int h)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		el.x=x; el.y=y;
		el.w=w; el.h=h;
	}

	public static boolean p_eg_insideCallback;
	
	public static int p_egi_paramCallback(int elHandle, int param, int data0, int data1)
	{
		if(elHandle==-1)return -1;
		int[] paramCallbackData = {data0,data1};
		p_eg_insideCallback = true;
		data0 = p_egi_paramCallback(elHandle, param, paramCallbackData);
		p_eg_insideCallback = false;
		return data0;
	}
	
	public static int p_egi_paramCallback(int elHandle, int param, int[] data)
	{
		if(elHandle==-1)return -1;
		int data0 = p_eg_el_paramCallback(elHandle, param, data);
		//the element's own callback has priority; MIN_VALUE means it did not handle the request
		if(data0 != Integer.MIN_VALUE)return data0;
		p_eg_insideCallback = true;
		data0 = egi_paramCallback(elHandle, 
						  p_eg_elementContainer[p_eg_getContainerId(elHandle)].user, 
						  param, data);
		p_eg_insideCallback = false;
		return data0;
	}
	
	/** returns the scroll offset given by the element's callback,
	 *  or ofsData if the callback does not handle it */
	public static int p_eg_getScrollOffsetX(int elHandle, int ofsData)
	{
		GuiElement element = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		int redrawPos = (p_eg_physicsCounter<<6)/16;
		int ofsData2;
		p_eg_insideCallback = true;
		ofsData2 = p_egi_paramCallback(elHandle, 0,null);
		p_eg_insideCallback = false;
		// Param 0 asks for the x offset and param 1 for the y offset. When the callback returns
		// MIN_VALUE, the given ofsData is kept.
		ofsData = ofsData2!=Integer.MIN_VALUE ? ofsData2 : ofsData;
		return ofsData;
	}
	
	public static int p_eg_getScrollOffsetY(int elHandle, int ofsData)
	{
		GuiElement element = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		
		int redrawPos = (p_eg_physicsCounter<<6)/16;
		//allow callback to influence the position
		int ofsData2;
		p_eg_insideCallback = true;
		ofsData2 = p_egi_paramCallback(elHandle, 1,null);
		p_eg_insideCallback = false;
		ofsData = ofsData2!=Integer.MIN_VALUE ? ofsData2 : ofsData;
		return ofsData;
	}
	
	/** gets the linear interpolated x scroll position in fixed point. */
	public static int eg_getScrollXFP(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		// mul is physicsCounter*4, so a counter range of 0..16 maps to weights 0..64 between the
		// previous (index 2) and current (index 0) position. Example: current 640, previous 0 and
		// counter 8 give 320 in fixed point, or 5 pixels. The products are done in long so they
		// cannot overflow int.
		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[0]*mul+el.scrollParams[2]*(64-mul))>>6);
	}
	
	/** same as eg_getScrollXFP(handle) but in pixels. */
	public static int eg_getScrollX(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		// >>12 removes the weight scale (>>6) and the <<6 fixed point in one step.
		return (int)((el.scrollParams[0]*mul+el.scrollParams[2]*(64-mul))>>12);
	}
	
	/** gets the linear interpolated y scroll position in fixed point. */
	public static int eg_getScrollYFP(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[1]*mul+el.scrollParams[3]*(64-mul))>>6);
	}
	
	/** same as eg_getScrollYFP(handle) but in pixels. */
	public static int eg_getScrollY(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;
		
		long mul    = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[1]*mul+el.scrollParams[3]*(64-mul))>>12);
	}

	
	public static int eg_getElementScreenX(int elHandle)
	{
		return p_eg_getElementScreenX(elHandle, 0);
	}
	/**
	  * adds the screen offset of the element and its parents to x.
	  */
	public static int p_eg_getElementScreenX(int elHandle, int x)
	{
		if (elHandle != -1)
		{
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
			
			int parentScrollX = 0;
			// The parent's interpolated pixel scroll can be replaced by the child's own callback
			// (param 0). The recursion adds each ancestor's x until it reaches a parentHandle of
			// -1.
			if(el.parentHandle!=-1)parentScrollX = 
					(int)p_eg_getScrollOffsetX(el.handle,(int)eg_getScrollX(el.parentHandle));
			
			x = p_eg_getElementScreenX(el.parentHandle, el.x+x+parentScrollX);
		}
		return x;
	}
	public static int eg_getElementScreenY(int elHandle)
	{
		return p_eg_getElementScreenY(elHandle, 0);
	}
	public static int p_eg_getElementScreenY(int elHandle, int y)
	{
		if (elHandle != -1)
		{
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
			
			int parentScrollY = 0;
			if(el.parentHandle!=-1)parentScrollY = 
					(int)p_eg_getScrollOffsetY(el.handle,(int)eg_getScrollY(el.parentHandle));
			
			y = p_eg_getElementScreenY(el.parentHandle, el.y+y+parentScrollY);
		}
		return y;
	}
	
	public static int p_eg_screenToElementX(int elHandle, int x)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		// This subtracts the element's own scroll and that of every ancestor, using current rather
		// than interpolated positions and no callback offsets. The result is therefore in the
		// element's scrolled content coordinates.
		if(el.scrollParams!=null)x-=el.scrollParams[0]>>6;
		x-=el.x;
		if(el.parentHandle!=-1)x=p_eg_screenToElementX(el.parentHandle, x);		
		return x;
	}
	
	public static int p_eg_screenToElementY(int elHandle, int y)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if(el.scrollParams!=null)y-=el.scrollParams[1]>>6;
		y-=el.y;
		if(el.parentHandle!=-1)y=p_eg_screenToElementY(el.parentHandle, y);		
		return y;
	}
	
	public static void p_eg_createRootElement()
	{
		// A parent of -1 forces handle 0. Width and height follow the screen resolution.
		GuiElement root = p_eg_addDummyElement(0, -1);
		root.handle = 0;
		root.y		 = 0;
		root.x		 = 0;
		root.w = dynamic_X_RES;
		root.h = dynamic_Y_RES;
		eg_setAttribute(0, 0x400, true);
		eg_setCaption(0, "ROOT");
	}
	
	
	public static void p_eg_freeElement(GuiElement el)
	{
		if(el.childHandles!=null)
			el.childHandles=null;
		if(el.user!=null)
		{
			el.user = null;
			el.user_size=0;
		}
		if(el.priv!=null)
		{
			el.priv = null;
			el.priv_size=0;
		}
		
		if(el.eventTimeList!=null)
			el.eventTimeList=null;
		
		if(el.scrollParams!=null)
			el.scrollParams=null;
		if(el.caption!=null)
			el.caption=null;
		
		// mark the slot as free
		el.removed = true;
	}
	
	
	public static void p_eg_free()
	{
		p_eg_freeKeys();		
		// The container has a fixed size of 250 slots, which matches eg_reset.
		for(int i=0; i<250; i++)
		{
			p_eg_freeElement(p_eg_elementContainer[i]);
			p_eg_elementContainer[i]=null;
		}
		p_eg_elementContainer=null;
		p_eg_freeSlots = null;
		p_eg_eventParams = null;
		p_eg_containerIdLookUp=null;
	}
	
	/** sets the element that gains key focus first
	  */
	public static void eg_setDefaultElement(int handle)
	{
		p_eg_defaultElement = handle;
		// Key focus moves to the default element only under controller 1, and only when no key
		// element is set or the current one lacks flag 0x80.
		if(eg_getActiveController()==1
			&&   p_eg_defaultElement!=-1
			&&  (p_eg_keyElement==-1
			||   (p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)].flags&0x80)==0))
			p_eg_setKeyElement(p_eg_defaultElement);		
	}
	
	
	public static void eg_reset()
	{
		/* free elementContainer */
		for(int i=0; i<250; i++)
		{
			p_eg_freeElement(p_eg_elementContainer[i]);
		}
		/* mark all slots as free */
		p_eg_freeSlots_size=0;
		// Slots are pushed from 249 down to 0, so slot 0 ends on top. The root element created
		// below is therefore the first one popped and lands in slot 0.
		for(int i=250-1; i>=0; i--)
		{
			p_eg_freeSlots[p_eg_freeSlots_size] = i;
			p_eg_freeSlots_size++;
		}
		/* reset general information */
		p_eg_prevLogicDTime = 0;
		p_eg_elementAmount  = 0;
		// The lookup has to be cleared before p_eg_createRootElement, which writes a new entry for
		// handle 0.
		for(int i=0; i<250; i++)
			p_eg_containerIdLookUp[i]=-1;
		p_eg_physicsCounter=0;
		p_eg_createRootElement();
		p_eg_controller=1;
		eg_setDefaultElement(-1);
		p_eg_resetControllers();
		p_eg_resetKeyBinds();
		p_eg_defaultElement=-1;
		eg_setNaviHeuristics(0);
	}
	
	public static void eg_setCaption(int handle, String caption)
	{
		// Java string concatenation turns a null caption into the text "null", so caption is never
		// null after this call.
		p_eg_elementContainer[p_eg_getContainerId(handle)].caption = "" + caption;		
	}
	
	public static String eg_getCaption(int handle)
	{
		return p_eg_elementContainer[p_eg_getContainerId(handle)].caption;		
	}
	
	/** stores data at index n of the element's private data, growing it when needed */ 
	public static void p_eg_setPriv(int handle, int n, int data)
	{
		if(p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size<=n)
		{
			int j = p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size-n;
			
			// This appends n+1 zeros starting at the current priv_size, whatever that size is.
			// Example: size 2 and n 3 give size 6. Every new entry reads 0 until it is set.
			for(int i=0; i<=n; i++)
			{
				if(p_eg_elementContainer[p_eg_getContainerId(handle)].priv==null || p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size>=p_eg_elementContainer[p_eg_getContainerId(handle)].priv.length)
					p_eg_elementContainer[p_eg_getContainerId(handle)].priv=p_vec_dbl(p_eg_elementContainer[p_eg_getContainerId(handle)].priv);
				p_eg_elementContainer[p_eg_getContainerId(handle)].priv[p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size]=0;
				p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size++;
			}
		}
		p_eg_elementContainer[p_eg_getContainerId(handle)].priv[n]=data;
	}
	
	public static int p_eg_getPriv(int handle, int n)
	{
		// n must lie within priv_size, which means p_eg_setPriv must have reached n first.
		// Otherwise priv may be null or too short.
		return p_eg_elementContainer[p_eg_getContainerId(handle)].priv[n];
	}
	
}
