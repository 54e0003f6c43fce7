package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame  extends Activity implements Runnable, View.OnTouchListener{

	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	public static int g_backButtonHandle;
	public static boolean g_inGameLoading;
	public static boolean g_isTransitionToMenu;
	public static int g_menuActiveHandle;
	public static int g_menuFrameHandle;
	public static boolean  g_menuHasArrows;
	public static int g_menuHelpDefaultItem;
	public static int g_menuOptionsDefaultItem;
	public static int  g_menuSubMenuFrame;
	public static int  g_menuSubMenuFrameSize;
	public static int g_modeChangeRequest;
	public static boolean 	g_modeFxEnabled;
	public static int  g_okButtonHandle;

	// event manager stuff
	public static int		p_em_confirmElement;
	public static boolean 	p_em_confirming;

	public static boolean p_gameDisplay;
	public static boolean p_inGame;
	public static short[] p_indexTable2;
	public static byte[] p_options;

	public static     int  p_tbBorderHeight;
	public static     int  p_tbBorderWidth;
	public static     int  p_tbBorderX;
	public static     int  p_tbBorderY;
	public static     int  p_tbFont;
	public static     int  p_tbTextX;
	public static     int  p_tbTextY;
	public static int   p_tb_lineCount;
	public static int   p_tb_scroll;

	public static  boolean   soundResumeMusicInNextUpdate;
	public static int timedelta;

	public static String[] p_allTexts = new String[175];
	public static short[] p_tb_lines  = new short[200];

	public static void emi_paint( int id )
	{
		g_modeFxEnabled = false;
		view_dimmerStartFrame();
		if ( id == 2 )
		{
			logicPaint( true );

		}
		else
		{
			viewPaintMenuBg( 0 );
			viewPaintXmasMenuTopBottom( id );

			if (( id == 0 ))
			{
				if ( p_em_confirming && p_em_confirmElement == 9 )
				{
					p_gfx_drawSubImage(12 , (dynamic_X_RES >> 1)   , ( p_tbBorderY >>1 )  ,48 ,  1 << 12 , 1 << 12 , 0 , 0 );
				}
				else
				{
					viewPaintMainMenuTop( id );
					viewPaintMainMenuBgItems();
					if ( p_em_confirming )
						viewPaintMainMenuAnims();
				}
			}
			else
			{
				viewPaintMainMenuTop( id );
				if      ( id == 1 ) 		viewPaintOptionsBgItems();
				else if ( id == 6 )     	scoresPaintBg();
				else if ( id == 7 )	calibrate_paint();
			}
		}

		if ( p_em_confirming )
		{
			int elementId = p_em_confirmElement;
		}
		if ( p_em_confirming )
			popupUpdate(timedelta > 100 ? 100 : timedelta );

		eg_paint();

		if ( id == 0 )
		{
			// With no confirm open the animations are painted here, over the elements; during a
			// confirm they were painted in the background branch above.
			if ( ! ( p_em_confirming && p_em_confirmElement != 9 )  )
			{
				if ( ! p_em_confirming )
					viewPaintMainMenuAnims();
			}
		}
		if ( id == 6 )
		{
			scoresPaintLoading();
			scoresPaintFg();
		}
		if (( em_getMenuType( id ) == 1 )  || ( em_getMenuType(id) == 4 ))
		{
			// text box menus: the scroll position is kept in 10 bit fixed point
			scoresPaintBg();
			scoresFillBox(p_tbBorderX , p_tbBorderY , p_tbBorderWidth , p_tbBorderHeight );
			// For example a scroll of 5120 starts drawing at line 5.
			tb_drawEx( p_tbFont , p_tbTextX , p_tbTextY , p_tb_scroll >> 10 );
			scoresBoxPaint(p_tbBorderX , p_tbBorderY , p_tbBorderWidth , p_tbBorderHeight );
			// The down arrow shows only while lines exist and the scroll is below the last line's
			// offset, shifted into the same 10 bit fixed point; the <= 0 test runs first so index
			// -1 is never read.
			em_paintScrollArrows(( p_tb_scroll > 0 ), !( ( p_tb_lineCount <= 0) ||
					       ( p_tb_scroll >= p_tb_lines[ p_tb_lineCount - 1 ] << 10 )));
		}
		// Mode changes are drawn only where the menu screen owns the display, the same condition
		// that ends the dimmer frame.
		if( ( g_modeChangeRequest != -1 ) && ( p_gameDisplay || !p_inGame ))
		{
			mode_paint();
		}

		if ( p_gameDisplay || !p_inGame )
			view_dimmerEndFrame();
	}

	public static void emi_gameAction( int elementID )
	{
		switch ( elementID )
		{
			case 1:
				g_inGameLoading = true;
				// 134217728 is 1 << 27.
				mode_request( 134217728 );
				break;
			case 12:
				mainBackToGame();
				break;
			case 13:
				g_isTransitionToMenu = true;
				mainBackToMenus();
				break;
			case 17:
				mainRestart();
				break;
			case 21:
				stateFullReset();
				break;
			case 22:
				openfeint_openDashboard();
				break;
			case 25:
				calibration_set();
				break;
			default:
				break;
		}
	}

	public static String emi_getTextBoxText( int text_id )
	{
		return "";
	}

	public static void game_showNotify()
	{
		soundResumeMusicInNextUpdate = true;
		scoresOpenfeintCheckAuthenticated();
	}

	public static void emi_optionNotify( int type_h )
	{
		if ( type_h == 0 )
		{
			if ( p_options[0] == 0 )
			{
				soundReset();
			}
			else if ( !p_inGame && !p_gameDisplay && !p_inGame )
			{
			}
		}
	}

	public static void menu_createGUI( int menuId )
	{
		// Every menu handle is reset first so none keeps a value from the previous menu.
		g_menuActiveHandle = -1;
		g_menuHasArrows = false;
		g_menuSubMenuFrame = -1;
		g_menuSubMenuFrameSize = 0;
		popupReset();
		eg_reset();
		int xs = 0;
		int ys = dynamic_Y_RES;
		g_menuFrameHandle = eg_addFrame( 1, 0, xs, 0, dynamic_X_RES, ys, true );
		if ( em_getMenuType( menuId ) != 0 && em_getMenuType( menuId ) != 5 )
		{
			if ( em_getMenuType( menuId ) == 1 || em_getMenuType( menuId ) == 4 )
			{
				int top = 124;
				// The text box fills what is left after the top and bottom bands; at 800 high the
				// height is 533, then 505 once moved 28 down.
				int height = dynamic_Y_RES - 113 - 113 - 41;
				top += 28;
				height -= 28;
				int left = 49;
				int right = dynamic_X_RES;
				p_tb_makeBordered( 3, em_getCurrentMenuText(), left, top, right - left, height, 2, 2, 8, true );
				p_tb_handleInput( -1, true );
			}
		}
		else
		{
			int numItems = em_getAmountOfVisibleElements( menuId );
			if ( menuId == 0 )
			{
				int xsize = 438;
				int y = 155;
				int ysize = dynamic_Y_RES - 45 - y;
				// item locations hold x in the high 16 bits and y in the low 16 bits
				int vtemp = menu_getItemLocation( 0, numItems - 1 );
				// The low 16 bits of an item location are sign-extended back to a signed y by
				// shifting left then right, so 0x00F0FFF8 gives y = -8; adding 56, the button
				// height, gives the bottom of the last item.
				int ytemp = ( vtemp << 16 >> 16 ) + 56;
				boolean scrollable;
				// && binds tighter than ||, so screens under 644 high scroll from four items up,
				// and any screen scrolls once the last item would pass the frame.
				if ( dynamic_Y_RES < 644 && numItems > 3 || ytemp > ysize )
				{
					scrollable = true;
				}
				else
				{
					scrollable = false;
				}
				if ( scrollable )
				{
					ysize -= 35;
				}
				else
				{
					// Shift binds looser than minus, so this is (ysize - ytemp) / 4: with ysize
					// 400 and ytemp 200 the frame moves down by 50.
					y += ysize - ytemp >> 2;
				}
				// (dynamic_X_RES - 438) / 2 centres the frame; 640 wide gives x = 101.
				int fr = eg_addFrame( 7427351, g_menuFrameHandle, dynamic_X_RES - xsize >> 1, y, xsize, ysize, true );
				g_menuSubMenuFrame = fr;
				for ( int i = 0; i < numItems; i++ )
				{
					int elId = em_getVisibleMenuElement( menuId, i );
					// p_indexTable2 holds four shorts per element from offset 7378; slot 0 is the
					// type, slot 1 the p_options index and slot 3 the text id.
					int txtId = p_indexTable2[elId * 4 + 3 + 7378];
					String s = p_allTexts[txtId];
					int w = utilMax( 155, gfx_stringWidth( 3, s ) + 42 );
					int h = 56;
					int id = 6;
					int v = menu_getItemLocation( elId, i );
					// The high 16 bits hold the item's centre x, so half the button width is
					// subtracted to get its left edge.
					int x = ( v >> 16 ) - ( w >> 1 );
					// Keeps the button inside the frame width.
					if ( x < 0 )
					{
						x = 0;
					}
					else if ( x + w > xsize )
					{
						x = xsize - w;
					}
					int yy = v << 16 >> 16;
					int handle = eg_addButton( id, fr, s, x, yy, w, h );
					eg_setUser( handle, 1, elId );
					eg_setUser( handle, 2, -1 );
					eg_bindKey( handle, 196628, 1 );
					eg_setAttribute( handle, 128, true );
					// Ends as the bottom of the last item.
					g_menuSubMenuFrameSize = yy + h;
				}
				if ( scrollable )
				{
					eg_util_setScrollBoundsAuto( fr, 0 );
					eg_setEvent( fr, 28672, true );
					g_menuHasArrows = true;
					// scroll arrow buttons above and below the frame
					int yb = eg_getElementScreenY( fr );
					int align = 144;
					// The first button uses align 144 (0x80 | 0x10): centred on its own width and
					// a full button height above the frame. The second uses 16 and sits at the
					// frame bottom. Each button is 1/16 of the screen; at 640 wide it is 40 wide
					// at x = 300.
					for ( int i = 0; i < 2; i++ )
					{
						int b = eg_addButton( i + 11, 0, "",
								( align & 0x10 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 >> 1 )
								: ( align & 0x40 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 ) : dynamic_X_RES >> 1,
								( align & 0x20 ) != 0 ? yb - ( dynamic_Y_RES >> 4 >> 1 )
								: ( align & 0x80 ) != 0 ? yb - ( dynamic_Y_RES >> 4 ) : yb, dynamic_X_RES >> 4,
								dynamic_Y_RES >> 4 );
						eg_disableAttrib( b, 128 );
						eg_setLayer( b, 2 );
						align = 16;
						yb += eg_getElementHeight( fr );
					}
				}
			}
			else
			{
				int xsize = 438;
				int ysize;
				if ( menuId == 2 )
				{
					ysize = ( dynamic_Y_RES >> 1 ) - 41;
				}
				else if ( menuId == 1 )
				{
					ysize = dynamic_Y_RES - 113;
				}
				else
				{
					ysize = dynamic_Y_RES - 113 - 56 - 33;
				}
				if ( menuId == 7 )
				{
					ysize = dynamic_Y_RES - 113;
				}
				int y;
				if ( menuId == 2 )
				{
					y = dynamic_Y_RES >> 1;
				}
				else
				{
					y = 113;
				}
				int fr = eg_addFrame( 7427351, g_menuFrameHandle, dynamic_X_RES - xsize >> 1, y, xsize, ysize, true );
				g_menuSubMenuFrame = fr;
				int interval;
				if ( menuId == 1 )
				{
					interval = 28;
				}
				else
				{
					interval = 28;
				}
				y = interval;
				// Screens under 622 high start the first item at the frame top to save room.
				if ( dynamic_Y_RES < 622 )
				{
					y = 0;
				}
				int i;
				for ( i = 0; i < numItems; i++ )
				{
					int elId = em_getVisibleMenuElement( menuId, i );
					int txtId = p_indexTable2[elId * 4 + 3 + 7378];
					String s = p_allTexts[txtId];
					int w = utilMax( 155, gfx_stringWidth( 3, s ) + 42 );
					int h = 56;
					int size = 79;
					boolean first = true;
					if ( menuId == 1 && g_menuOptionsDefaultItem != -1 || menuId == 4 && g_menuHelpDefaultItem != -1 )
					{
						first = false;
					}
					if ( p_indexTable2[elId * 4 + 7378] == 5 )
					{
						// slider element
						gfx_stringWidth( 3, s );
						// Slider rows are twice the font height, and that height is also their
						// spacing.
						h = gfx_getFontHeight( 3 ) << 1;
						size = h;
						if ( elId == 24 )
						{
							int ww = xsize - 28;
							int xx = 28 >> 1;
							int handle = eg_addButton( 9, fr, s, xx, y, ww, h );
							eg_setAttribute( handle, 128, false );
							int sliderHandle = eg_el_slider_add( 20, handle, 1, 110, p_options[9], 8, 9, false, 14,
									gfx_getFontHeight( 3 ), 382, gfx_getFontHeight( 3 ) );
							eg_setAttribute( sliderHandle, 128, true );
							eg_setUser( handle, 1, elId );
							eg_setUser( handle, 2, -1 );
							if ( first )
							{
								eg_setDefaultElement( handle );
							}
							// The text box starts 11 below the slider row (113 is the frame top)
							// and ends at two thirds of the screen height.
							int top = y + 113 + h + 11;
							int height = dynamic_Y_RES * 2 / 3 - top;
							int left = dynamic_X_RES - 438 >> 1;
							int right = dynamic_X_RES - left;
							p_tb_makeBordered( 3, p_allTexts[129], left, top, right - left, height, 2, 2, 8, true );
							p_tb_handleInput( -1, true );
						}
					}
					else
					{
						int id = 6;
						if ( p_indexTable2[elId * 4 + 7378] == 4 || p_indexTable2[elId * 4 + 7378] == 6 )
						{
							// option element with two choices
							String text = p_allTexts[11];
							if ( elId == 23 )
							{
								text = p_allTexts[54];
							}
							text = text.toUpperCase();
							String text2 = p_allTexts[10];
							if ( elId == 23 )
							{
								text2 = p_allTexts[131];
							}
							text2 = text2.toUpperCase();
							w = utilMax( w, gfx_stringWidth( 9, text ) + 14 + gfx_stringWidth( 9, text2 ) );
							if ( dynamic_Y_RES > 657 )
							{
								// Tall screens add up to 11 extra pixels; at 800 high (800 - 657)
								// / 11 is 13, capped to 11.
								size += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
							}
							h = size;
							id = 13;
						}
						int x = xsize - w >> 1;
						// Menu 1 positions items by visible index, so adding, hiding or reordering
						// its elements moves them.
						if ( menuId == 1 )
						{
							if ( i == 0 )
							{
								y += 28;
								x -= w >> 1;
							}
							else if ( i == 2 )
							{
								x -= ( xsize - w ) / 3;
							}
							else if ( i != 3 && i != 5 )
							{
								if ( i == 6 && numItems - 1 > 6 )
								{
									x += xsize - w >> 1;
								}
								else if ( i == 6 )
								{
									x -= ( xsize - w ) / 3;
									y -= 8;
								}
								else if ( i == 1 )
								{
									x += xsize - w >> 2;
									if ( !p_inGame || menuId != 1 )
									{
										y += 84;
									}
								}
								else if ( i == 7 )
								{
									x -= xsize - w >> 1;
								}
								else if ( i == 8 )
								{
									x -= xsize - w >> 1;
									y += 16;
								}
								else if ( i == 4 )
								{
									x -= ( xsize - w ) * 5 / 12;
									if ( !p_inGame || menuId != 1 )
									{
										y -= 19;
									}
								}
							}
							else
							{
								x += xsize - w >> 3;
								y += 39;
								if ( i == 5 )
								{
									y += 28;
								}
							}
						}
						else if ( i != 0 && i != 4 )
						{
							if ( i == 6 && numItems - 1 > 6 )
							{
								x += xsize - w >> 1;
							}
							else if ( i == 6 )
							{
								x -= xsize - w >> 1;
							}
							else if ( i != 1 && i != 5 )
							{
								if ( i == 7 )
								{
									x -= xsize - w >> 1;
								}
								else if ( i == 8 )
								{
									x -= xsize - w >> 1;
									y += 16;
								}
							}
							else
							{
								x += xsize - w >> 1;
								if ( !p_inGame || menuId != 1 )
								{
									y += 16;
								}
							}
						}
						else
						{
							x -= xsize - w >> 1;
						}
						// (xsize - w) / 2 minus itself is 0, so element 25 sits at the left edge
						// 84 above the frame bottom and is never the default.
						if ( elId == 25 )
						{
							x = xsize - w >> 1;
							x -= xsize - w >> 1;
							y = ysize - 84;
							first = false;
						}
						// x may go 7 left of the frame but keeps a 10 pixel margin on the right.
						x = utilClamp( x, -7, xsize - w - 10 );
						int handle = eg_addButton( id, fr, s, x, y, w, h );
						eg_setUser( handle, 1, elId );
						eg_setUser( handle, 2, -1 );
						eg_bindKey( handle, 196628, 1 );
						eg_setAttribute( handle, 128, true );
						if ( menuId == 2 && elId == 12 )
						{
							eg_bindKey( handle, 196631, 1 );
						}
						if ( first )
						{
							eg_setDefaultElement( handle );
						}
						if ( menuId == 1 && elId == g_menuOptionsDefaultItem || menuId != 4
								|| elId == g_menuHelpDefaultItem )
						{
						}
						if ( id == 13 )
						{
							// Two-choice options get a child button 14 over their lower half,
							// where the two choices are drawn.
							handle = eg_addButton( 14, handle, "", 0, h >> 1, w, h >> 1 );
							eg_setUser( handle, 1, elId );
						}
						if ( !p_inGame || menuId != 1 )
						{
							if ( menuId == 1 )
							{
								if ( i == 0 || i == 4 || i == 6 )
								{
									size = 0;
								}
								if ( i == 1 )
								{
									y -= 56;
								}
								if ( i == 5 || i == 7 )
								{
									y -= 16;
								}
								if ( i == 2 )
								{
									size = 16;
								}
							}
							else
							{
								if ( i == 0 || i == 4 || i == 6 )
								{
									size = 0;
								}
								if ( i == 1 || i == 5 || i == 7 )
								{
									y -= 16;
								}
							}
						}
					}
					int lastSize = size;
					y += size;
					// At 800 high each spaced row gets (800 - 657) / 7 = 20 more pixels.
					if ( i != 0 && i != 4 && i != 6 && dynamic_Y_RES > 657 )
					{
						y += ( dynamic_Y_RES - 657 ) / 7;
						if ( i == 1 || i == 5 )
						{
							y += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
						}
					}
					g_menuSubMenuFrameSize = y;
					// A row shorter than 79 still counts as a full 79 in the frame size, so the
					// last item keeps its full height below it.
					if ( lastSize < 79 )
					{
						g_menuSubMenuFrameSize += 79 - lastSize;
					}
				}
				// Menus 7, 1 and 2 never scroll; the others scroll only when their items run past
				// the frame height.
				if ( y > eg_getElementHeight( fr ) && menuId != 7 && menuId != 1 && menuId != 2 )
				{
					eg_util_setScrollBoundsAuto( fr, 0 );
					eg_setEvent( fr, 28672, true );
					g_menuHasArrows = true;
					// scroll arrow buttons above and below the frame
					int yb = eg_getElementScreenY( fr );
					int align = 144;
					for ( i = 0; i < 2; i++ )
					{
						int b = eg_addButton( i + 11, 0, "",
								( align & 0x10 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 >> 1 )
								: ( align & 0x40 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 ) : dynamic_X_RES >> 1,
								( align & 0x20 ) != 0 ? yb - ( dynamic_Y_RES >> 4 >> 1 )
								: ( align & 0x80 ) != 0 ? yb - ( dynamic_Y_RES >> 4 ) : yb, dynamic_X_RES >> 4,
								dynamic_Y_RES >> 4 );
						eg_disableAttrib( b, 128 );
						eg_setLayer( b, 2 );
						align = 16;
						yb += eg_getElementHeight( fr );
					}
				}
			}
			eg_util_setScrollBoundsAuto( g_menuFrameHandle, 0 );
		}
		if ( em_getBackKeyHint() != -1 && menuId != 2 )
		{
			String txt = p_allTexts[em_getBackKeyHint()];
			if ( menuId != 1 && menuId != 6 )
			{
				if ( menuId == 7 )
				{
					txt = p_allTexts[33];
				}
			}
			else
			{
				txt = p_allTexts[28];
			}
			int handle = menu_addSecondarySoftkey( txt, menu_getSoftkeyTextIcon( em_getBackKeyHint() ) );
			g_backButtonHandle = handle;
		}
		else
		{
			g_backButtonHandle = -1;
		}
		if ( em_getContinueKeyHint() != -1 && em_getMenuType( menuId ) != 1 && em_getMenuType( menuId ) == 4 )
		{
		}
		// Menus built here never set an OK button handle.
		g_okButtonHandle = -1;
	}

	public static int menu_addMainMenuButton( int parent, String txt, int img, int x, int y, int ofsX, int ofsY,
			int elId )
	{
		int w = t_gfx_getImageWidth( img );
		int h = t_gfx_getImageHeight( img );
		int handle = eg_addButton( 5, parent, txt, x - w / 2, y - h, w, h );
		eg_setUser( handle, 2, img );
		eg_setUser( handle, 3, ofsX );
		eg_setUser( handle, 4, ofsY );
		return handle;
	}

	public static void menu_paintMainMenuButton( int handle, int x, int y, int w, int h, boolean clip )
	{
		int state = eg_getElementState( handle );
		int elId = eg_getUser( handle, 1 );
		boolean slider;
		if ( p_indexTable2[elId * 4 + 7378] == 5 )
		{
			slider = true;
		}
		else
		{
			slider = false;
		}
		boolean option;
		if ( p_indexTable2[elId * 4 + 7378] != 4 && p_indexTable2[elId * 4 + 7378] != 6 )
		{
			option = false;
		}
		else
		{
			option = true;
		}
		boolean isButton;
		if ( !slider && !option )
		{
			isButton = true;
		}
		else
		{
			isButton = false;
		}
		String s = eg_getCaption( handle );
		if ( s != null && s.length() > 0 )
		{
			int font;
			if ( isButton )
			{
				font = 8;
			}
			else
			{
				font = 3;
			}
			s = s.toLowerCase();
			int sw = gfx_stringWidth( font, s );
			boolean isSelector;
			// State 2 is drawn as the selected look.
			if ( state == 2 )
			{
				isSelector = true;
			}
			else
			{
				isSelector = false;
			}
			if ( isButton )
			{
				if ( elId == 2 )
				{
					int imageId;
					if ( isSelector )
					{
						imageId = 1;
					}
					else
					{
						imageId = 0;
					}
					imageId += 442;
					// Element 2 is drawn as image 442, or 443 when selected, in place of a button
					// and caption.
					p_gfx_drawSubImage( imageId, ( w >> 1 ) + x, ( h >> 1 ) + y, 48, 4096, 4096, 0, 0 );
				}
				else
				{
					if ( isSelector )
					{
						font = 8;
					}
					viewDrawButton( x, y, w, h, isSelector );
					gfx_drawString( font, s, ( w - sw >> 1 ) + x, ( h - gfx_getFontHeight( 3 ) >> 1 ) + y, 0 );
				}
			}
			else
			{
				gfx_drawString( font, s, ( w >> 1 ) + x, y, 16 );
			}
			if ( option )
			{
				// both choices are drawn, the selected one in font 9
				int textY = y + ( gfx_getFontHeight( 3 ) - 8 );
				if ( dynamic_Y_RES > 657 )
				{
					textY += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
				}
				String text = p_allTexts[11];
				if ( elId == 23 )
				{
					text = p_allTexts[54];
				}
				text = text.toUpperCase();
				String text2 = p_allTexts[10];
				if ( elId == 23 )
				{
					text2 = p_allTexts[131];
				}
				text2 = text2.toUpperCase();
				// The pair is centred as one run: first choice, a 14 pixel gap, second choice.
				int leftX = x + ( w - ( gfx_stringWidth( 9, text ) + 14 + gfx_stringWidth( 9, text2 ) ) >> 1 );
				if ( p_options[p_indexTable2[elId * 4 + 1 + 7378]] == 0 )
				{
					font = 3;
				}
				else
				{
					font = 9;
				}
				gfx_drawString( font, text, leftX, textY, 0 );
				int rightX = leftX + ( gfx_stringWidth( 3, text ) + 14 );
				if ( p_options[p_indexTable2[elId * 4 + 1 + 7378]] != 1
						&& p_options[p_indexTable2[elId * 4 + 1 + 7378]] != 3 )
				{
					font = 9;
				}
				else
				{
					font = 3;
				}
				gfx_drawString( font, text2, rightX, textY, 0 );
			}
		}
	}

	public static int menu_addPrimarySoftkey( String txt, int img )
	{
		int w;
		int h;
		if ( img != -1 )
		{
			w = t_gfx_getImageWidth( img );
			h = t_gfx_getImageHeight( img );
		}
		else
		{
			w = utilMax( 155, gfx_stringWidth( 3, txt ) + 42 );
			h = 56;
		}
		// At 640 wide x = 10 + 49 = 59; the button sits 33 above the bottom edge.
		int x = ( dynamic_X_RES >> 6 ) + 16 + 33;
		int y = dynamic_Y_RES - 33 - h + 0;
		int handle = eg_addButton( 7, 0, txt.toLowerCase(), x, y, w, h );
		eg_setUser( handle, 1, img );
		eg_setAttribute( handle, 128, false );
		eg_bindKey( handle, 196628, 1 );
		eg_setLayer( handle, 7427351 );
		return handle;
	}
}
