package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.khronos.opengles.GL10;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
    public static MrGame p_mrgame;
    public static GL10 p_gl10;
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    public static boolean p_mainGroupsLoaded;
    public static int p_cal_timezoneTemp;
    public static boolean p_em_introMode;
    public static boolean p_em_confirming;
    public static boolean p_initializingState = false;
    public static boolean p_inputtingText = false;
    public static boolean activityInited = false;
    public static boolean p_processHideNotifyNextFrame;

    public static int p_tb_inputHandleFlags;
    public static int p_tb_scroll;
    public static int p_tb_timeLeft;
    public static int p_tb_changeTime;
    public static String p_tb_text;

    public static int p_tbBorderX;
    public static int p_tbBorderY;
    public static int p_tbBorderWidth;
    public static int p_tbBorderHeight;
    public static int p_tbTextX;
    public static int p_tbTextY;

    public static int p_tbBackupId;
    public static int p_tbBackupFont;
    public static String p_tbBackupString;
    public static int p_tbBackupWidth;
    public static int p_tbBackupHeight;
    public static boolean p_tbBackupEmulateOld;
    public static int p_tbBackupBorderX;
    public static int p_tbBackupBorderY;
    public static int p_tbBackupBorderWidth;
    public static int p_tbBackupBorderHeight;
    public static int p_tbBackupTextX;
    public static int p_tbBackupTextY;
    public static int p_tbBackupHandleFlags;

    /**
     * Only sets flags. The work runs in safe_hideNotify from the loop in run, on the thread
     * running that loop.
     */
    public void hideNotify()
    {
	    p_processHideNotifyNextFrame = true;
	    p_paused = true;
    }
    
    public static void safe_hideNotify()
    {
    	if (p_em_introMode && p_em_confirming == false && p_initializingState == false)
    	{
    		p_mrgame.keyPressed(p_indexTable2[20] - 50);
    	}
    	repaintAll = true;
    	sfx_stopAll();
    	
    	if (p_gameDisplay && p_initializingState == false && p_inputtingText == false)
    	{
    		mrg_requestIngameMenu();
    	}
    }
    
	public static boolean p_processShowNotifyNextFrame;
    public static boolean p_paused;
    
    /**
     * Only sets flags. The work runs in safe_showNotify from the loop in run.
     */
    public void showNotify()
    {
	    p_processShowNotifyNextFrame = true;
	    p_paused = false;
    }
    
    public static void safe_showNotify()
    {
    	if (p_initializingState == false)
    	{
    		game_showNotify();
    	}
    	
    	mrg_resetKeys();
    	repaintAll = true;
    	repaintScreen = true;
    	
    	if (p_em_introMode && p_em_confirming == false && p_initializingState == false)
    	{
    		p_mrgame.keyPressed(p_indexTable2[20] - 50);
    	}
    }
    
    public static Thread p_thread;
    
    public static CharArraySeq[] p_charseq_pool = new CharArraySeq[16];
    
    public static class CharArraySeq implements CharSequence
    {
    	public char[] arr;
    	public int start;
    	public int len;
    	
    	public int length()
    	{
    		return len;
    	}
    	
    	public char charAt(int i)
    	{
    		return arr[start + i];
    	}
    	
    	/**
    	 * The bounds are relative to this view and go through the pool as well: wrapping (arr, 3,
    	 * 5) and then calling subSequence(1, 3) gives start 4 and len 2.
    	 */
    	public CharSequence subSequence(int xstart, int xend)
    	{
    		return charseq_wrapArray(arr, start + xstart, xend - xstart);
    	}
    	
    	public String toString()
    	{
    		return new String(arr, start, len);
    	}
    }
    
    /**
     * Returns a pooled view of arr without copying it, so later changes to arr show through. A
     * pool slot counts as free only while its arr is null; if all 16 slots are in use, slot 0 is
     * dropped, the rest shift down and a new object goes into slot 15, so an older sequence is
     * never handed out twice.
     */
    public static CharSequence charseq_wrapArray(char[] arr, int start, int len)
    {
    	CharArraySeq cs = null;
    	
    	if (p_charseq_pool[0] == null)
    	{
    		for (int i = 0; i < 16; i++)
    		{
    			p_charseq_pool[i] = new CharArraySeq();
    		}
    	}
    	
    	// Takes the last free slot found, not the first.
    	for (int i = 0; i < 16; i++)
    	{
    		if (p_charseq_pool[i].arr == null)
    		{
    			cs = p_charseq_pool[i];
    		}
    	}
    	
    	if (cs == null)
    	{
    		for (int i = 0; i < 15; i++)
    		{
    			p_charseq_pool[i] = p_charseq_pool[i + 1];
    		}
    		p_charseq_pool[15] = cs = new CharArraySeq();
    	}
    	
    	cs.arr = arr;
		cs.start = start;
		cs.len = len;
    	return cs;
    }
    
    public static int gfx_charArrayWidth(int font, char[] arr, int off, int len)
    {
    	CharSequence seq = charseq_wrapArray(arr, off, len);
    	int r = gfx_stringWidth(font, seq);
    	// give the pooled sequence back
    	p_cs_clean_from_pool(seq);
    	return r;
    }
    
    public static String[] p_allTexts = new String[175];

    public static boolean mainTextLoaded;
    public static int hs_currentTable;
    
    public static long p_lastloadtime;
    public static boolean repaintAll;
    public static boolean repaintScreen;
    
    public static void mrg_loading(int prc, int size)
    {
    	// Progress is passed on at most once every 50 ms, and only after the main texts are
    	// loaded. A negative difference, from the clock moving back, also lets it through.
    	long timediff = System.currentTimeMillis() - p_lastloadtime;
		if (
				
				(timediff < 0 || timediff >= 50L) 
				
				&& mainTextLoaded
			)
		{
			mrp_doTime();
    	    game_loadingCallback(prc, size);
			repaintAll = true;
			p_lastloadtime = System.currentTimeMillis();
		}
    }
    
    public static boolean p_lb_fillScreen;
    
    public static void mrg_drawLoadingBox()
    {
		p_lb_fillScreen = true;
		mrg_forcePaintNow();
    }
    
    public static boolean p_paintFinished;
    public static boolean p_sizeChangedBeforeMainGroupsLoaded;
    
    public static boolean p_newKeyEvent = false;
    public static int[] p_keyBuffer = new int[20];
    public static boolean[] p_keyTypeBuffer = new boolean[20];
    public static int p_keyCounter = 0;
    public static boolean[] p_keys = new boolean[450];
    
	public static int p_pointer_x, p_pointer_y;
	public static int p_pointer_lastPress_x, p_pointer_lastPress_y;
	public static int p_pointer_drag_x, p_pointer_drag_y;
	public static boolean p_pointer_dragged;
	public static boolean p_pointer_moved;
	public static boolean p_pointer_moved2 = false;
	
	public void pointerMoved(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}
	
	public void pointerDragged(int x, int y)
	{
		p_pointer_dragged = true;
		// The drag is measured from the last press and is positive when the pointer moves left or
		// up: pressing at x 100 and dragging to 80 gives 20.
		p_pointer_drag_x = p_pointer_lastPress_x - x;
		p_pointer_drag_y = (int)(p_pointer_lastPress_y - y);
		p_pointer_x = x;
		p_pointer_y = (int)y;
		p_pointer_moved2 = true;
	}
	
	public void pointerPressed(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = (int)y;
		p_pointer_lastPress_x = p_pointer_x;
		p_pointer_lastPress_y = (int)p_pointer_y;
		p_pointer_moved2 = true;
		p_pointer_drag_y = p_pointer_drag_x = 0;
		
		if (p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
		{
			// A press inside the screen is queued as raw key 300, which is stored as index 350.
			keyPressed(300);
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = (int)y;
		p_pointer_moved2 = true;
		p_pointer_dragged = false;
		p_pointer_drag_y = p_pointer_drag_x = 0;
		
		if (p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
		{
			keyReleased(300);
		}
	}
	
    public static void mrg_resetKeys()
    {
    	int i;
        p_keyCounter = 0;

        for (i=0;i<(300 + 150);i++) p_keys[i] = false;
        // With -1 coordinates, both softkey tests below report false.
        p_pointer_x = p_pointer_y = p_pointer_lastPress_x = p_pointer_lastPress_y = -1;
    }
	
    public static boolean p_doPaint = false;
    public static GL10 p_activeGraphics;
    public static boolean p_forcedPaint;
    public static byte[] p_options;
    public static boolean p_inGame;
    public static boolean p_gameDisplay;
    
    public static byte[] p_getFile_byte(int group, int filepos, int filesize, byte[] bytetable)
	{
		// The caller's buffer is reused only if it is large enough. Read errors are swallowed and
		// the buffer is returned as it is.
		if (bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		try
		{
			p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("b" + group, filepos) : null;
			bi_getBytes(p_data_istream, bytetable, 0, filesize);
			p_data_istream = p_bi_free(p_data_istream);
			
		} 
		
		catch (Exception e)
		{
		}
		return bytetable;
	}
    
    public static int[] p_getFile_int(int group, int filepos, int filesize, int[] inttable)
    {
    	if (inttable == null || inttable.length < (filesize >> 2)) inttable = new int[(filesize >> 2)];
    	byte[] bytetable = p_getFile_byte(group, filepos, filesize, null);
    	
    	// The data is big-endian and filesize must be a multiple of 4: bytes 00 00 01 02 give 258.
    	for(int i = 0; i < filesize; i += 4)
    	{
    		inttable[(i >> 2)] = ((bytetable[i+0] & 0xFF) << 24) + ((bytetable[i+1] & 0xFF) << 16) + ((bytetable[i+2] & 0xFF) << 8) + ((bytetable[i+3] & 0xFF) << 0);
    	}
    	
    	return inttable;
    }
    
    public static short[] p_getFile_short(int group, int filepos, int filesize, short[] shorttable)
    {
    	if (shorttable == null || shorttable.length < filesize >> 1) shorttable = new short[filesize >> 1];
    	byte[] bytetable = p_getFile_byte(group, filepos, filesize, null);
    	
    	// The result is signed: bytes FF FE give -2. filesize must be even.
    	for(int i = 0; i < filesize; i += 2)
    	{
    		shorttable[(i >> 1)] = (short) ( ((bytetable[i+0] & 0xFF) << 8) + ((bytetable[i+1] & 0xFF) << 0));
    	}
    	
    	return shorttable;
    }

    public static byte[] p_getvideoFile_byte(int group, int filepos, int filesize, byte[] bytetable)
	{
		if (bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		
		try
		{
			p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("v" + group, filepos) : null;
			bi_getBytes(p_data_istream, bytetable, 0, filesize);
			p_data_istream = p_bi_free(p_data_istream);
			
		} 
		
		catch (Exception e)
		{
			
		}
		return bytetable;
	}
    

    public static void setVibra(int ms)
    {

    	// Vibration is on only when option 1 is nonzero.
    	if (MrGame.p_options[1] != 0) AndroidVibrate(ms);
    }
    

	public static void txt_unloadGroup(int aTextGroup)
	{
		int i;
		// A group covers the half-open range between two consecutive entries of p_indexTable2.
		for (i = p_indexTable2[aTextGroup + 2136]; i < p_indexTable2[aTextGroup + 1 + 2136]; i++) p_allTexts[i] = null;
	}

		
	public static void txt_loadGroup(int aTextGroup)
	{
		// A group is read only when its first string is null. If a read fails, the exception is
		// swallowed and the strings read so far stay in place.
		if (p_allTexts[p_indexTable2[aTextGroup + 2136]] == null)
		{
			try
			{

				int i;

				p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("l", p_indexTable3[aTextGroup + 0]) : null;

				for (i = p_indexTable2[aTextGroup + 2136]; i < p_indexTable2[aTextGroup + 1 + 2136]; i++)
				{
					p_allTexts[i] = bi_getString(p_data_istream);
				}
				p_data_istream = p_bi_free(p_data_istream);

			} catch (Exception e)
			{
				
			} 

			
		}
	}
    
	/**
	 * Replaces only the first "%" + aIndex. For example, "Score %1" with "42" gives "Score 42".
	 */
	public static String txt_stringParam(String s, String aParam, int aIndex)
	{
		String tmp = "%" + aIndex;
		String stp = aParam;
		int pos = s.indexOf(tmp);
		if (pos != -1)
		{
			String reply = s.substring(0, pos)+ stp + s.substring(pos + tmp.length(), s.length());

			s = reply;
		} 
		return s;
	}
	
	public static String txt_stringParam(String s,String[] aParams)
	{
		// Parameters are numbered from 1.
		for (int i = 0; i < aParams.length; i++)
		{
			s = txt_stringParam(s, aParams[i],i+1);
		}
		return s;

	}
    
	public static boolean mrg_isKey(int aKeyCode)
	{
		boolean reply = false;

		// The packed form holds a count in the high 16 bits and a start index into p_indexTable2
		// in the low 16 bits. (3 << 16) | 100 tests entries 100 to 102 and is true if any of them
		// is held. Listed codes of 450 or more are skipped.
		if (aKeyCode >= (1 << 16) )
		{
			int length = ( ( aKeyCode & ( (1 << 16) -1 ) ) );
			
			for (int i = 0; i < (aKeyCode >> 16) ; i++)
			{
				int keyCode = p_indexTable2[(length  )+i];

				if (keyCode < ((300 + 150))  )
				{
					reply = p_keys[keyCode];
					if (reply) break;
				}

			}
		} else if ( aKeyCode < ((300 + 150)) ) reply = p_keys[aKeyCode];
		return reply;
	}
	
	public static int p_acceleration_x;
	public static int p_acceleration_y;
	public static int p_acceleration_z;
    
    public static void mrg_startAccelerationSensor()
    {
    	p_mrgame.registerAccelerometer();
    }
    
    public static void mrg_stopAccelerationSensor()
    {
    	p_mrgame.freeAccelerometer();
    	p_acceleration_x = p_acceleration_y = p_acceleration_z = 0;
    }


    public void keyPressed(int keyCode)
    {
        // Only raw codes from -50 to 399 are accepted. Adding 50 gives an index from 0 to 449 into
        // p_keys.
        if ( ( (keyCode < (-50))) || (keyCode + 50) >= 450) return;
        
        p_newKeyEvent = true;
        // Once 19 events are queued, the queue and every held key are cleared before this event is
        // stored. So at most 19 events are queued, and a flood of input drops what came before.
        if (p_keyCounter >= 19)
        {
            mrg_resetKeys();
        }
        keyCode+= 50;
        
        p_keyBuffer[p_keyCounter] = keyCode;
        p_keyTypeBuffer[p_keyCounter] = true;
        p_keyCounter++;

    }

    public void keyReleased(int keyCode)
    {
        if ( ( (keyCode < (-50))) || (keyCode + 50) >= 450) return;
        
        p_newKeyEvent = true;
        if (p_keyCounter >= 19)
        {
            mrg_resetKeys();
        }
        keyCode+= 50;
        
        p_keyBuffer[p_keyCounter] = keyCode;
        p_keyTypeBuffer[p_keyCounter] = false;
        p_keyCounter++;

    }

    
    public static void p_runKeyEvents()
    {
    	int keyCode, l;
    	// p_pointer_moved is true for exactly one logic frame after any pointer event.
    	if (p_pointer_moved2)
    	{
    		p_pointer_moved2 = false;
    		p_pointer_moved = true;
    	}
    	else
    	{
    		p_pointer_moved = false;
    	}
    	for (l = 0; l < p_keyCounter; l++)
    	{
    		keyCode = p_keyBuffer[l];

    		// A press marks the key as held and is offered to the text box, then to
    		// p_eg_keyPressed, then to the menu or the game. Each stage that returns true stops
    		// the chain.
    		if (p_keyTypeBuffer[l])
    		{
    			p_keys[keyCode] = true;
    			
    			if (p_tb_inputHandleFlags == 0 || (p_tb_inputHandleFlags != 0 && p_tb_keyPressed(keyCode) == false))
    	       	{
    	       		if (p_eg_keyPressed(keyCode) == false)
    	       		{
    	       			if (p_gameDisplay == false)
    	       			{
    	       				menu_keyPressed( keyCode );
    	       			}
    	       			else
    	       			{
    	       				game_keyPressed( keyCode );
    	       			}
    	       		}
    	       	}
    		}
    		else
    		{
    			// A release is dispatched only if the key is still held, so repeated releases and
    			// releases after a reset are ignored.
    			if (p_keys[keyCode])
    			{
    				p_keys[keyCode] = false;
    				
    				if (p_eg_keyReleased(keyCode) == false)
    	       		{
    					if (p_gameDisplay == false)
    		       		{
    						menu_keyReleased  (keyCode);
    		       		}
    		       		else
    		       		{
    		       			game_keyReleased  (keyCode);
    		       		}
    	       		}
    			}
    		}
    	}
    	p_keyCounter = 0;
    }
    
    public static boolean mrg_isKey(int keyCode, int aGameKeyCode)
    {
        boolean reply = false;

		// The same packed form, compared against a single event code instead of held state.
		if (aGameKeyCode >= (1 << 16) )
		{
			for (int i = 0; i < (aGameKeyCode >> 16) ; i++)
			{
				if (p_indexTable2[( (aGameKeyCode & ( (1 << 16) -1 ) ) )+i] == keyCode) return true;
			}
		} else if (keyCode == aGameKeyCode) reply = true;
		return reply;
    }
    
    // maps digit and letter key codes to their lower-case ASCII character, -1 otherwise
    public static int p_mrg_keyAlphanumeric(int keyCode)
    {
        int a;
        
        // Codes here carry the +50 queue offset: 57 becomes '0' and 79 becomes 'a'.
        if ( (a = (keyCode - 50) - 7) >= 0  &&  a <= (57 - 48)) a += 48;
        else if ( (a = (keyCode - 50) - 29) >= 0  &&  a <= (90 - 65)) a += 97;
        else a = -1;

        return a;

    }

    public static boolean mrg_isPointerOnSoftkey1()
    {
        return 
        (p_pointer_y > dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5)) && p_pointer_x < (dynamic_X_RES >> 1) - (gfx_getFontHeight(3) << 1 ); 
                     
    }
    
    public static boolean mrg_isPointerOnSoftkey2()
    {
        return 
        (p_pointer_y > dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5)) && p_pointer_x > (dynamic_X_RES >> 1) + (gfx_getFontHeight(3) << 1);
                     
    }
    
    
    public void p_repaintScreen()
    {
    	p_paintFinished = false;
    	p_doPaint = true;
    	
    	if (mrp_beginPaint() == false) return;
    	
		GL10 gl = p_gl10;
    	paint(gl);
    	
    	mrp_endPaint();
    	
    	p_gl_requestSwapBuffers();
    }
    
    public void paint(GL10 gl)
    {
    	// Draws only when p_repaintScreen has armed p_doPaint.
    	if (p_doPaint)
    	{
    		p_doPaint = false;
    		p_activeGraphics = gl;
    		p_realPaint();
    		p_paintFinished = true;
    	}
    }

    public static void mrg_forcePaintNow()
    {
    	// Skipped while the previous paint has not reached paint(), so paints never nest.
    	if (p_paintFinished)
		{
    		repaintScreen = false;
    		p_forcedPaint = true;
    		p_mrgame.p_repaintScreen();
    		p_forcedPaint = false;
    		repaintAll = true;
		}
    }
    
    //indexTable
    public static short[] p_indexTable2;
    public static int p_indexTable3[];

    public static void p_loadMain() {
    	if (!mainTextLoaded)
		{
			p_sfx_preinit();
			mrp_initTime();
			p_loadOptions();
			
			sfx_loadGroup(0);
			mrp_egfx_init();
        
			p_cal_timezoneTemp = -1;
			p_eg_init();
			menu_preinit();
			game_preinit();
			txt_loadGroup(0);
			mainTextLoaded = true;
						
			t_gfx_loadGroup(0);
			p_mainGroupsLoaded = true;
			
			if (p_sizeChangedBeforeMainGroupsLoaded) 
			{
				p_mrgame.sizeChanged(dynamic_X_RES, dynamic_Y_RES);
				p_sizeChangedBeforeMainGroupsLoaded = false;
			}
		}
	
    }
    
    public void run()
    {
    	
	    p_processHideNotifyNextFrame = false;
	    p_processShowNotifyNextFrame = false;
    	mainTextLoaded = false;
    	hs_currentTable = -1;
    	p_paintFinished = true;
    	p_tb_inputHandleFlags = 0;
    	p_tb_initSmoothScroll(0, 0);
    	p_tb_scroll = 0;
    	p_tb_timeLeft = 0;
    	p_tb_changeTime = 0;
    	p_tb_text = null;
    	p_loadIndexTables();
    	
		gl_init();
		
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll = true;
				
		p_loadMain();
		
		// Set again after p_loadMain so that loading leaves none of these changed.
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll = true;
		p_lb_fillScreen = false;
		p_paused = false;
		activityInited = true;
        
		menu_start();
		
        mrg_resetKeys();
        
		// p_thread is cleared by p_exitMrgame, so it is checked again after every stage that can
		// take time, to stop the loop promptly.
		while (p_thread != null)
		{
		    if (p_processHideNotifyNextFrame)
		    {
			p_processHideNotifyNextFrame = false;
			safe_hideNotify();
		    }
		    
			mrp_refresh();
						
		    if (p_processShowNotifyNextFrame)
		    {
			p_processShowNotifyNextFrame = false;
			safe_showNotify();
		    }
			mrp_doTime();
			p_runKeyEvents();
			if(p_thread == null)
			{
				break;
			}
			if(p_tb_inputHandleFlags != 0)
				{
					p_tb_inputHandlerLogic();
				}
					
				p_eg_logic();

			if (p_facebook_logic())
			{
				if(p_gameDisplay == true)
				{
					// When game logic returns false, the game is unloaded and the menu starts
					// again.
					if(game_logic() != true)
					{
						// safe_hideNotify and safe_showNotify check this flag while the state is
						// switching.
						p_initializingState = true;
						if (p_thread == null)
						{
							return;
						}
						game_unload();
						mrg_resetTime();
						
						p_inGame = false;
						p_gameDisplay = false;
						repaintAll = true;
						repaintScreen = false;

						menu_start();

						mrg_resetKeys();
						p_initializingState = false;
						
					}
				}
				else
				{
					// When menu logic returns false, control moves to the game: a new game starts,
					// or a running one resumes with its backed-up text box restored.
					if(menu_logic() != true)
					{
						p_initializingState = true;
						if (p_thread == null)
						{
							return;
						}
						repaintScreen = false;
						repaintAll = true;
						
						p_gameDisplay = true;
						if (p_inGame == false )
						{
							menu_unload();
							mrg_resetTime();
							
							p_inGame = true;
							game_start();
							
						}
						else
						{
							if (p_tbBackupString != null)
							{
					        	p_tb2_make(p_tbBackupId, p_tbBackupFont, p_tbBackupString, p_tbBackupWidth, p_tbBackupHeight, false, p_tbBackupEmulateOld);
					        	p_tbBorderX = p_tbBackupBorderX;
					        	p_tbBorderY = p_tbBackupBorderY;
					        	p_tbBorderWidth = p_tbBackupBorderWidth;
					        	p_tbBorderHeight = p_tbBackupBorderHeight;
					        	p_tbTextX = p_tbBackupTextX;
					        	p_tbTextY = p_tbBackupTextY;
					        	p_tb_inputHandleFlags = p_tbBackupHandleFlags;
							}
						}
						mrg_resetKeys();
						p_initializingState = false;
					}
				}
			}
			if(p_thread == null)
			{
				break;
			}
				p_tb_updateSmoothScroll();
	        
		    if (repaintScreen  )
			{
			MrGame.p_mrgame.p_repaintScreen();
				repaintScreen = false;
			}
		    else
		    {	
		    	if(p_thread == null)
		    	{
		    		break;
		    	}
		    	try
		    	{
		    	// The loop yields when no repaint is requested.
		    	Thread.yield();
		    	}
		    	catch(Exception e)
		    	{
		    		
		    	}

		    }
		}

    }

    public static void p_exitMrgame()
    {
    	// Clearing p_thread ends the loop in run at its next check.
    	p_thread = null;

		sfx_stopAll();
		
		mrg_saveOptions();


    }

    public static void mrg_exitApp()
    {

	gl_free();

	// tell drawing thread to shutdown
	p_mrgame.p_exitMrgame();

	p_mrgame.android_exitApp();
	
    }

    public static ByteInput data_createFileInput(String fname, int lseekpos)
    {
    	if (p_cachedInput!=null)
    	{
    		if(fname.equals(p_cachedInput.fname))
    		{
    			// The cached input is reused only for the same file when the requested offset is
    			// not before the start of its buffer (filepos - limit). It is then taken out of
    			// the cache. With filepos 8192 and limit 4096, a request for 5000 gives pos 904.
    			if(p_cachedInput.filepos - p_cachedInput.limit<=lseekpos)
    			{
    				DataByteInput r=p_cachedInput;
    				p_cachedInput=null;
    				r.pos=0;
    				r.pos+=lseekpos-(r.filepos - r.limit);
    				return r;
    			}
    		}
    		// Any other request closes the cached stream before opening a new one.
    		try{p_cachedInput.dis.close();}catch(Exception e){}
    		p_cachedInput.dis=null;
    		p_cachedInput=null;
    	}
    	DataByteInput r = new DataByteInput();
        r.buf = new byte [4096];
        r.pos = 0;
        r.limit = 0;
        r.fname = fname;
        r.filepos = 0;
    	InputStream is=p_mrgame.getClass().getResourceAsStream("/assets/data/" + fname);
		r.dis = is;
		// Returns null when the asset does not exist.
		if (is==null) return null;
		// The seek is only recorded in pos; nothing is read here.
		r.pos+=lseekpos;
		return r;
    }
	
    public static void data_readFile(String fname, int lseekpos, int size, byte[] dest) throws IOException
	{
    	p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput(fname, lseekpos) : null;
        bi_getBytes(p_data_istream, dest, lseekpos, size);
    	p_data_istream=p_bi_free(p_data_istream);
    	mrg_loading(4, 0);
	}
    
    public static ByteInput byte_array_createInput(byte[] data)
    {
    	ByteInput sdis = new ByteInput();

		sdis.buf = data;
		sdis.pos = 0;
		sdis.flags = 0;
		sdis.limit = data.length;
		
		return sdis;
    }
    
    public static class ByteInput
    {
        byte buf[];
        int pos;
        int limit;
        int flags;
        void fillbuf(int offs) {}
        ByteInput close(){return this;}
    }
		public static DataByteInput p_cachedInput;
		public static ByteInput p_data_istream;
}
