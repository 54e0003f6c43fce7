package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

//==================================================================================================
//	CLASS
//==================================================================================================


public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	// ==================================================================================================
	// SCREEN, INPUT AND GUI STATE
	// ==================================================================================================

	public static int					dynamic_X_RES;
	public static int					dynamic_Y_RES;
	public static int					elfAnimShockTime;
	public static int					g_menuActiveHandle;
	public static boolean				g_menuHasArrows;
	public static int					g_menuHelpDefaultItem;
	public static int					g_menuOptionsDefaultItem;
	public static int					g_menuSubMenuFrame;
	public static int					g_menuSubMenuFrameSize;
	public static int					g_scoresOverlayHandle;
	public static boolean				guiHackTabRiseElement;
	public static boolean				isElectricShock;
	public static int					p_clipx0;
	public static int					p_clipx1;
	public static int					p_clipy0;
	public static int					p_clipy1;
	public static GuiElement[]			p_eg_elementContainer;
	public static boolean				p_gameDisplay;
	public static boolean				p_game_menuInited;
	public static boolean				p_inGame;
	public static short[]				p_indexTable2;
	public static byte[]				p_options;
	public static int					p_pointer_x;
	public static int					p_pointer_y;
	public static int					p_tbBorderHeight;
	public static int					p_tbBorderWidth;
	public static int					p_tbBorderX;
	public static int					p_tbBorderY;
	public static int					p_tb_lineCount;
	public static int					p_tb_scroll;
	public static short[]				p_tb_lines							= new short[200];

	// ==================================================================================================
	// TEXT SYSTEM
	// ==================================================================================================

	public static String[]				p_allTexts							= new String[175];

	// ==================================================================================================
	// MENU SYSTEM
	// ==================================================================================================

	public static int[]					p_em_menuStack						= new int[6 - 1];											// menu id (es) history
	public static int[]					p_em_pointerStack					= new int[6 - 1];											// pointer (id/handle) history
	public static int					p_em_stackPos;
	public static int					p_em_confirmElement;

	public static void guiLogic() {
		// Set by pressing a scores tab. The overlay is raised on the next logic call, and the flag
		// is then cleared so it is raised only once.
		if (guiHackTabRiseElement) {
			eg_riseElement(g_scoresOverlayHandle);
			guiHackTabRiseElement = false;
		}
	}

	public static void guiEventSnapped(int handle, int id) {
	};

	@SuppressWarnings("ConstantConditions")
	public static void guiEventPushed(int handle, int id) {
		if (id >= 29952 && id <= 29954) {
			guiHackTabRiseElement = true;
		}

		int menuType = 0;
		if (p_game_menuInited && p_em_stackPos >= 0)
			menuType = p_em_menuStack[p_em_stackPos];

		// touching the elf area on the main menu gives an electric shock
		if(menuType==0 && (p_pointer_x)<120 && (p_pointer_y)>212 && (p_pointer_y)<339 && !isElectricShock) {
			// isElectricShock blocks a new shock while one is running. The shock animation time
			// restarts at 0.
			isElectricShock = true;
			soundPlaySfx(46, 1);
			setVibra(300);
			elfAnimShockTime = 0;
		}
	};

	@SuppressWarnings("ConstantConditions")
    public static void guiEventPressed(int handle, int id) {
		int state, menuType;

		int curMode = modeGet();

		switch (id) {
	
		case 5:
			state = eg_getElementState(handle);
			if (state == 1 || state == 2 || handle == g_menuActiveHandle) {
				final int elId = eg_getUser(handle, 1);
				em_selectItem(elId);
			}
			break;

		case 6:
		case 13:
			// button shared in some menus
			final int elId = eg_getUser(handle, 1); // real item id
			state = eg_getElementState(handle);
			if (state == 1 || state == 2) {

				// HACK for options + help
				menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];
				// Remembers the pressed item as the default item for menu type 1 or 4.
				if (menuType == 1) {
					g_menuOptionsDefaultItem = elId;
				} else if (menuType == 4) {
					g_menuHelpDefaultItem = elId;
				}
				// ---

				if (id != 13 || eg_getActiveController() != 2) {
					// HACK for scores menu
					if (elId == 20) {
						scores_init();
					}
					// ---

					em_selectItem(elId); // SEL FIRE
				}
			}
			break;

		case 14:
			int x = eg_getElementScreenX(handle);
			int w = eg_getElementWidth(handle);
			
			final int elIdEg = eg_getUser(handle, 1); // real item id
			// The toggle is split at its middle: a press left of it switches off, right of it
			// switches on. Example: x 100 and w 200 split at 200, and a press exactly at 200 does
			// nothing. The option byte is found through p_indexTable2 at elIdEg*4 + 1 + 7378, e.g.
			// item 22 gives 7467.
			if (p_pointer_x < x + (w >> 1)
					&& p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] == 1) {
				if (elIdEg == 22) {
					openfeint_logout();
				} else if (elIdEg == 26) {
					p_facebook_logout();
				} else {
					p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] = 0;
				}

			} else if (p_pointer_x > x + (w >> 1)) {
				if (elIdEg == 22) {
					openfeint_openDashboard();
					if(!openfeint_isAuthenticated()) {
						openfeint_achievements_load();
						p_openfeint_leaderboards_load();
					}
				} else if (elIdEg == 26 && p_options[p_indexTable2[elIdEg
								* 4 + 1
								+ 7378]] == 0) {
					p_facebook_login();
				} else if (p_options[p_indexTable2[elIdEg
						* 4 + 1
						+ 7378]] == 0) {
					p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] = 1;
				}
				
				if(elIdEg==23)
					em_pushMenu(7);
			}
			break;
	
		case 8:
			// key back: special behaviour fore the game
			if (p_inGame) {
				if (!p_gameDisplay && p_inGame) { // show overlays when we are
													// in game only
					menuType = 0;
					if (p_game_menuInited && p_em_stackPos >= 0)
						menuType = p_em_menuStack[p_em_stackPos];
					if (menuType == 2) {
						mainBackToGame();
					} else
						em_back();
				} else {
					mainModeSoftkey(modeGet(), 1);
				}
			} else {
				em_back();
			}
			break;

		case 7:
			// hack for game screen
			if (p_inGame
					&& (p_gameDisplay || p_inGame == false)) {
				mainModeSoftkey(modeGet(), 0);
			} else {
				// hack for main menu
				menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];

				if (menuType == 0
						&& g_menuActiveHandle > -1) {
					// act as key selected
					guiEventPressed(g_menuActiveHandle,
							5);

				} else { // regular menus
					final int elId1 = p_em_pointerStack[p_em_stackPos];
					if (elId1 > -1
							&& eg_getActiveController() == 2) {
						em_selectItem(elId1); // SEL FIRE
					}
				}
			}
			break;

		case 10:
			if (eg_getElementState(eg_getParentHandle(handle)) == 1
					|| eg_getElementState(eg_getParentHandle(handle)) == 2) {
				int value = eg_el_slider_getValue(handle);
				int newValue = value;

				// Each key press moves the slider by 1. The slider is written only when the value
				// changed.
				if (mrg_isKey(eg_getEventParam(0), 131076))
					newValue--;
				if (mrg_isKey(eg_getEventParam(0), 131078))
					newValue++;

				if (value != newValue)
					eg_el_slider_setValue(handle, newValue);
			}

			break;
		
		case 11: 			// pointer
			menuType = 0;
			if (p_game_menuInited && p_em_stackPos >= 0)
				menuType = p_em_menuStack[p_em_stackPos];
			if (menuType == 0) {
				// The main menu scrolls by 148 px per press; other menus by a full screen height.
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame),
						eg_getScrollY(g_menuSubMenuFrame) + 148);
			} else {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame), dynamic_Y_RES);
			}
			break;

		case 12: 			// pointer
			menuType = 0;
			if (p_game_menuInited && p_em_stackPos >= 0)
				menuType = p_em_menuStack[p_em_stackPos];
			if (menuType == 0) {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame),
						eg_getScrollY(g_menuSubMenuFrame) - 148);
			} else {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame), -dynamic_Y_RES);
			}
			break;
		
		case 16640:
		case 16896:
			popupGuiPressed(id);
			break;
			
		case 29697:
		case 29698:
		case 29699:
			scoresPressButton(id);
			break;
			
		case 29952:
		case 29953:
		case 29954:
			scoresPressTab(id);
			break;
		}
		if(p_gameDisplay||p_inGame==false){
			switch(curMode){
			case 4001:
				switch(id){
				case 20483:
					resultsBackToMenu();
					break;
				case 20481:
					resultsPlayAgain();
					break;
				case 20484:
					resultsChangeName();
					break;
				case 20482:{
						dfb_publishScore(logicGetScore());
					}
					break;
				}
				break;
			}
		}
	}
	
	@SuppressWarnings("ConstantConditions")
    public static boolean guiIsPointerOnArrow()
	{
		// The arrows are right-aligned to the text box. The up arrow lies directly above it and
		// the down arrow 11 px below its bottom. The ranges are half-open and only count for
		// controller 2.
		int arrow_width	= 61;
		int arrow_height	= 41;
		
		int arrow_x = p_tbBorderX + p_tbBorderWidth - arrow_width;
		int arrow_y_up = p_tbBorderY - (arrow_height);
		int arrow_y_down = p_tbBorderY + p_tbBorderHeight + 11;
		
		return eg_getActiveController() == 2 &&
				((((p_pointer_x >= arrow_x) && (p_pointer_x < arrow_x + arrow_width)) &&
				 	((p_pointer_y >= arrow_y_up) && (p_pointer_y < arrow_y_up + arrow_height))) 
					||
					(((p_pointer_x >= arrow_x) && (p_pointer_x < arrow_x + arrow_width)) &&
				 	((p_pointer_y >= arrow_y_down) && (p_pointer_y < arrow_y_down + arrow_height)))

				 );
	}
	
	@SuppressWarnings("ConstantConditions")
    public static boolean egi_paint(int handle, int[] user, int type, int x, int y, int w, int h) {
		if (type == 0) {
			// paint item types
			int userID = user[0];

			// menu buttons
			if (userID == 5) {
				menu_paintMainMenuButton(handle, x, y, w, h, true);
			}
			if (userID == 6
					|| userID == 13) {
				// make sure we don't overpaint any other elements (especially container inherits clip)
				int oldClipX = p_clipx0;
				int oldClipY = p_clipy0;
				int oldClipW = p_clipx1 - p_clipx0;
				int oldClipH = p_clipy1 - p_clipy0;
				// Without arrows the button may paint down to the bottom of the screen instead of
				// the inherited container clip. The old clip is put back after painting.
				if(!g_menuHasArrows)
					t_gfx_setClip(oldClipX, oldClipY, oldClipW, dynamic_Y_RES - oldClipY);
				
				menu_paintMainMenuButton(handle, x, y, w, h, false);
				
				// return to old clip
				t_gfx_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
			}
			// softkeys, hidden while a popup with commands is shown
			if ((userID == 7 || userID == 8)
					&& ( 
							( popupQueueHead == popupQueueTail || ((popupQueue[popupQueueHead].command1 < 0) && (popupQueue[popupQueueHead].command2 < 0)) )
					)
				){
				menu_paintSoftkey(handle, x, y, w, h);
				}

			if (userID == 9) {
				menu_paintMainMenuButton(handle, x, y, w, h, false);
			}

			if(userID == 10 || userID == 20) {
				paintSlider(x, y, w, h, eg_el_getData(handle, 0)+x);
			}

			if (userID == 1) {
				int menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];
				if (em_getMenuType(menuType) == 1) {

				} else if (em_getMenuType(menuType) == 4) {

				}
			}

			// popup
			if (userID == 16640 || userID == 16896) {
				popupPaintGui(handle, user, x, y, w, h);
			}
			if (userID == 16384) {
				if(eg_getElementState(handle)!=4) {
					
					popupPaint();
				}
			}

			// scroll arrows of the submenu frame
			if (userID == 11) {
				int nFramePixels = eg_getScrollY(g_menuSubMenuFrame);
				
				if(nFramePixels < -1)
					p_gfx_drawSubImage(455, x + (w >> 1), y + h + 0, 146,
                        4096, 4096, 0, 0);
			}
			else if(userID == 12) {
				int nFramePixels					= eg_getScrollY(g_menuSubMenuFrame);
				if(nFramePixels > eg_getElementHeight(g_menuSubMenuFrame) - g_menuSubMenuFrameSize)
					p_gfx_drawSubImage(455, x + (w >> 1), y + 0, 16,
                        4096, 4096, 0, 0);
			}

			if (userID == 24576) {
				gfx_setColorExt(0, 0);
				t_gfx_fillRect(x, y, w, h);
			}
			
			if (userID >= 29952 && userID <= 29954)
				scoresPaintTab(handle, userID, x, y, w, h);
			
			if (userID == 28672)
				scoresPaintFrame(x, y, w, h);
			
			// userID % 256 is the offset within its block of 256. Example: 29000 gives 72.
			if (userID >= 28928 && userID < 29696) {
				scoresPaintSliderItemBase(userID%256, x, y, w, h);
				scoresPaintSliderItem(userID, x, y, w, h);
			}
			
			if (userID >= 29697 && userID <= 29699)
				scoresPaintSliderButton(userID, handle, x, y, w, h);
			
			if (userID == 29696)
				scoresPaintSliderButtonDividers(x, y, w);

			if (userID == 28674) {
				scoresPaintTb();
				scoresPaintBox(x);
			}

			if(p_gameDisplay || p_inGame==false){
				switch(modeGet()){
				case 4001:
					if(userID == 20483||
						userID == 20481||
						userID == 20482)
						resultsPaintButton(handle,userID,x,y,w,h);
					else if(userID == 20480)
						resultsPaint(y);
					else if(userID == 20736)
						resultsPaintOverlay(y);
					break;
				}
			}
		}
		// Always reports the element as painted.
		return true;
	}

	public static int egi_paramCallback(int handle, int[] user, int nParamId, int[] result) {
		// Returns Integer.MIN_VALUE for every parameter.
		return Integer.MIN_VALUE;
	}

	// ==================================================================================================
	// POPUP SYSTEM
	// ==================================================================================================

	public static Popup[]		popupQueue;

	public static int			popupQueueHead, popupQueueTail, popupQueueLast;

	public static int			popup_maxSize, popup_stack, popup_saveSize;

	public static boolean		popup_resizeRequest;

	public static class Popup {
		int		type;
		int		message;
		int		command1;
		int		command2;

		int		param1, param2;

		int		x, y, width, height;
		int		crop;

		int		state;
		int		time, openTime, closeTime;

		boolean		bounce, sfx, dimmer;
	}

	/**
	 * Six slots, matching popup_maxSize set in popupInit.
	 */
	public static void popupAllocate(){
		popupQueue = new Popup[6];
		for(int i=0;i<6;i++)
			popupQueue[i]=new Popup();
		popupInit();
	}
	public static void popupFree(){
		for(int i=0;i<6;i++)
			popupQueue[i]=null;
		popupQueue=null;
	}
		
	public static int popupButtonHandle1, popupButtonHandle2, popupScreenHandle;

	/**
	 * The ring wraps at popup_maxSize, not at the array length. Example: popup_maxSize 6, head 4,
	 * tail 1 gives -3 + 6 = 3 popups. head == tail means empty.
	 */
	public static int popupQueueSize() {
		int len = (popupQueueTail - popupQueueHead);
		if (len < 0)
			len += popup_maxSize;
		return len;
	}

	public static void popupInit() {
		popupReset();

		popup_maxSize = 6;
		popup_stack = 0;
		popup_resizeRequest = false;
		popup_saveSize = 0;
	}

	public static void popupReset() {
		popupCloseNow();
		
		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;

		// -1 marks "no element"; popupClear removes only handles > 0.
		popupButtonHandle1 = popupButtonHandle2 = popupScreenHandle = -1;
		p_tb_handleInput(0, true);
	}

	/**
	 * Saves the queued popups into the top slots of popupQueue and shrinks popup_maxSize by one
	 * per popup, so the ring keeps working in the lower slots. Example: two popups at slots 0 and
	 * 1 with popup_maxSize 6 go to slots 5 and 4, leaving popup_maxSize 4 and popup_saveSize 2.
	 * One bit is pushed onto popup_stack per call: 1 if something was saved, 0 if the queue was
	 * empty.
	 */
	public static void popup_saveStackTop() {
		// (re)initialize stack, saving current one
		int op = (popupQueueHead == popupQueueTail ? 0 : 1);

		popup_saveSize = 0;
		if (op != 0) {
			// save defined range
			while (popupQueueSize() > 0) {
				popup_maxSize--;
				popup_copy(popupQueueHead, popup_maxSize);
				popupQueueHead++;
				popup_saveSize++;
			}
		}
		popup_stack = (popup_stack << 1) | op;

		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;
	}

	/**
	 * Pops the bit pushed by the matching popup_saveStackTop and, if it is 1, copies the saved
	 * popups back from the top slots in reverse order. From the example above, slot 4 returns to 1
	 * and slot 5 to 0, so the old head is again at 0 and popup_maxSize is back to 6.
	 */
	public static void popup_restoreStackTop() {
		// restore stack top
		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;

		int op = popup_stack & 1;
		popup_stack >>= 1;

		if (op != 0) {
			// restore defined range
			while (popup_saveSize > 0) {
				int idx = --popup_saveSize;

				popup_copy(popup_maxSize++, idx);

				popupQueueLast = popupQueueTail++;
			}
			// popup will be resized on next update
			popup_resizeRequest = true;
		}
	}

	// copies the popup at idx0 into idx1
	public static void popup_copy(int idx0, int idx1) {
		if (idx1 == idx0)
			return;

		// src0 is the target slot (idx1) and src1 the source (idx0). Every Popup field is copied,
		// so a new field must be added here as well.
		Popup src0 = popupQueue[idx1];
		Popup src1 = popupQueue[idx0];

		src0.type = src1.type;

		src0.message = src1.message;
		src0.command1 = src1.command1;
		src0.command2 = src1.command2;
		src0.param1 = src1.param1;
		src0.param2 = src1.param2;

		src0.x = src1.x;
		src0.y = src1.y;
		src0.width = src1.width;
		src0.height = src1.height;
		src0.crop = src1.crop;

		src0.state = src1.state;
		src0.time = src1.time;
		src0.openTime = src1.openTime;
		src0.closeTime = src1.closeTime;
		src0.bounce = src1.bounce;
		src0.sfx = src1.sfx;
		src0.dimmer = src1.dimmer;

	}

	public static void popupAddMessage(int type, int message, int command1, int command2) {
		int preSize = popupQueueSize();

		// add
		popupQueueLast = popupQueueTail;
		Popup obj = popupQueue[popupQueueTail];
		popupQueueTail = (popupQueueTail + 1) % popup_maxSize;

		// set
		obj.type = type;

		obj.message = message;
		obj.command1 = command1;
		obj.command2 = command2;
		obj.param1 = 0;
		obj.param2 = 0;

		obj.crop = 15;

		obj.state = 0;
		obj.time = 0;
		obj.openTime = 150;
		obj.closeTime = 150;
		if (type == 1) {
			obj.openTime = 0;
			obj.closeTime = 0;
		}
		// Type 1 has zero open and close times, so it has no bounce and no sound. Only type 12
		// dims.
		obj.bounce = obj.openTime > 0;
		obj.sfx = obj.openTime > 0 || obj.closeTime > 0;
		obj.dimmer = (type == 12 ? true : false);

		// start at once if the queue was empty
		if (preSize == 0) {
			popupUpdate(0);
		}
	}

	/**
	 * State machine of the head popup: 0 moves on at once, 1 (opening) after openTime, 3 (closing)
	 * after closeTime. State 2 stays until popupClose or popupSkip moves it on. Time accumulates
	 * here and is reset to 0 on every state change.
	 */
	public static void popupUpdate(int time) {
		if (popupQueueHead == popupQueueTail) {
			return;
		}

		Popup obj = popupQueue[popupQueueHead];

		obj.time += time;
		if (obj.state == 0 || (obj.state == 1 && obj.time >= obj.openTime)
			|| (obj.state == 3 && obj.time >= obj.closeTime)) {
			int state = obj.state;
			popupChangeState(state + 1);
		}
		// A resize requested by popup_restoreStackTop waits for a real tick (time > 0), not for
		// the popupUpdate(0) calls made when adding or removing.
		if (time > 0 && popup_resizeRequest) {
			popup_resizeRequest = false;
			popupResize();
		}
	}

	public static void popupChangeState(int state) {
		if (popupQueueHead == popupQueueTail) {
			return;
		}

		Popup obj = popupQueue[popupQueueHead];

		obj.state = state;
		obj.time = 0;

		if (state == 4) {
			// Reaching state 4 removes the head. The update with time 0 then moves the next popup,
			// if any, from state 0 to 1 right away.
			popupQueueHead = (popupQueueHead + 1) % popup_maxSize;

			// Clear
			popupClear();

			// process next
			popupUpdate(0);
		}

		else {
			popupResize();

			// sfx
			if (obj.sfx && state == 1 && obj.openTime > 0) {
				soundPlaySfx(5, 1);
			}
			if (obj.sfx && state == 3 && obj.closeTime > 0) {
				soundPlaySfx(4, 1);
			}
		}
	}

	public static void popupClear() {
		
		p_tb_handleInput(0, true);

		if (popupButtonHandle1 > 0 && eg_elementExists(popupButtonHandle1)) {
			eg_requestRemoval(popupButtonHandle1);
		}
		if (popupButtonHandle2 > 0 && eg_elementExists(popupButtonHandle2)) {
			eg_requestRemoval(popupButtonHandle2);
		}
		if (popupScreenHandle > 0 && eg_elementExists(popupScreenHandle)) {
			eg_requestRemoval(popupScreenHandle);
		}
		
		// re-enable all children of the root container
		int p_cnt_316 = 0;
		int h;
		if (p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size > 0)
			h = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[0];
		else h = -1;
		// The index wraps with modulo, so the last pass reads childHandles[0] instead of reading
		// past childHandles_size. That handle is never used, because the loop ends first.
		while(p_cnt_316<p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size) {
			eg_setEnabled(h,true);
			h = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[(++p_cnt_316)%p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size];
		}

		popupButtonHandle1 = popupButtonHandle2 = popupScreenHandle = -1;
	}

	public static void popupClose() {
		if (popupQueueHead != popupQueueTail) {
			Popup obj = popupQueue[popupQueueHead];

			// A popup that is already closing or being removed is not restarted.
			if (obj.state < 3) {
				popupChangeState(3);
			}
		}
	}

	public static void popupCloseNow() {
		if (popupQueueHead != popupQueueTail) {
			popupChangeState(4);
		}
	}

	/**
	 * Removes popups from the head at once until at most maxLength remain.
	 */
	public static void popupTruncateQueue(int maxLength) {
		while (popupQueueSize() > maxLength) {
			popupCloseNow();
		}
	}

	public static void popupSkip() {
		if (popupQueueHead != popupQueueTail) {
			// A popup in state 0 is not skipped. Skipping in state 3 removes it.
			if (popupQueue[popupQueueHead].state > 0) {
				// jump to next state
				popupChangeState(popupQueue[popupQueueHead].state + 1);
			}
		}
	}

	public static void popupResize() {
		if (popupQueueHead == popupQueueTail || (popupQueueHead == popupQueueTail)
				|| popupQueue[popupQueueHead].state <= 0) {
			return;
		}
		// get data
		Popup obj = popupQueue[popupQueueHead];
		int stringID = obj.message;
		String str = "";

		// A message id with bit 0x8000 set is not an index into p_allTexts. It gets its text only
		// from the switch below, otherwise it stays empty.
		if ((stringID & 0x8000) == 0)
			str = p_allTexts[obj.message];

		// margins around the text box
		int left = dynamic_X_RES >> 4;
		int right = left;
		int top = dynamic_Y_RES >> 3;
		int bottom = Math.max(dynamic_Y_RES >> 3, 56);

		int crop = obj.crop;

		switch (obj.message) {
		// 32769 has bit 0x8000 set. It builds the confirm text from text 4, with the name of
		// p_em_confirmElement as parameter 1.
		case 32769:
			
			str = p_allTexts[4];
			str = txt_stringParam(str, p_allTexts[p_indexTable2[p_em_confirmElement
					* 4 + 3 + 7378]], 1);

			break;
		}

		// resize/position properly
        int type = obj.type;

		for (int bgItem = 0; bgItem < 2; ++bgItem) {

            int arrowHeight = 0;

			// second try leaves room above and below for the scroll arrows
			for (int doubleCheck = 0; doubleCheck < 2; ++doubleCheck) {

				// The first pass lays out the text without arrows. If it does not fit, the second
				// pass reserves 41 px above and below for the scroll arrows, the same height as in
				// guiIsPointerOnArrow.
				arrowHeight = (doubleCheck == 0 ? 0 : 41);

				p_tb_makeBordered(8, str, left, top + arrowHeight,
						dynamic_X_RES - left - right,
						dynamic_Y_RES - top - bottom - (arrowHeight << 1), 0, 0,
						crop, true);

				// The text fits when it has no lines or the scroll already reaches the last line
				// (line value shifted left by 10).
				if (p_tb_lineCount <= 0
						|| p_tb_scroll >= p_tb_lines[p_tb_lineCount - 1] << 10) {
					break;
				}

			}

			// bg
			obj.x = p_tbBorderX;
			obj.y = p_tbBorderY - arrowHeight;
			obj.width = p_tbBorderWidth;
			obj.height = p_tbBorderHeight + (arrowHeight << 1);

			int boxBottom = obj.y + obj.height;
		}

		// expand key area (well, touch area)
		p_tb_handleInput(-1, true);
				
		// fire after resize
		popupAugmentLayout();
	}}
