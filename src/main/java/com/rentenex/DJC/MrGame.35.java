package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	public static int				p_tbFont;
	public static int				p_tbTextX;
	public static int				p_tbTextY;
	public static int				p_tb_scroll;
	public static int[]				hs_data_int;
	public static String			hs_data_string[];
	
	public static int				dynamic_Y_RES;
	public static boolean			p_game_menuInited;
	public static int[]				p_em_menuStack							= new int[5];
	public static int				p_em_stackPos;														// stack position
	
	public static int				p_clipx0, p_clipy0;
	public static int				p_clipx1, p_clipy1;

	public static DataInputStream p_bd_dataStream;
	public static DataOutputStream p_be_dataStream;
	public static int[] mStatsArray;

	public static int g_menuFrameHandle;

	public static int scoresState;
	public static boolean scoresRequest;
	public static boolean scoresAuthenticate;
	public static boolean scoresIsAuthenticating;
	public static int scoresType;
	public static int scoresAuthenticateType;
	public static boolean scoresNoThanks;
	
	public static int dynamic_X_RES;
	public static boolean g_inGameLoading;
	public static int g_lastLoadingTime;
	public static int g_blackLoadingTimer;

	public static boolean p_mainGroupsLoaded;

	public static boolean g_scoresError;

	public static int smoothtime;

	public static int scoresMainFrame;
	public static int scoresSlider;
	public static int g_scoresOverlayHandle;
	public static boolean guiHackTabRiseElement;

	
	public static String p_allTexts[]								= new String[175];

	public static int appModeTime;
	
	public static void achievement_award(int prize_id )
	{

	}
	public static String achievement_getText()
	{
		return "";
	}
	public static void achievement_checkAll()
	{
	}
	
	public static void stats_allocate()
	{
		mStatsArray = new int[20];
	}

	public static void stats_free()
	{
		mStatsArray = null;
	}

	public static void stats_clear()
	{
		utilFillIntArray( mStatsArray, 0);
	}

	public static void stats_reset()
	{
		stats_clear();
	}

	public static void stats_read()
	{
		int counter = 0;
		// Clearing first means a read that fails partway leaves the remaining stats at zero.
		// Exceptions are swallowed.
		stats_clear();
		
		try
		{
			for (counter = 0; counter < 20; counter++)
			{
				mStatsArray[counter] = p_bd_dataStream.readInt();
			}
		} catch (Exception e)
		{
			return;
		}
	}

	public static void stats_write()
	{
		int counter = 0;
		
		// A write failure stops at the first failing stat and is not reported.
		try
		{
			for (counter = 0; counter < 20; counter++)
			{
				p_be_dataStream.writeInt(mStatsArray[counter]);
			}
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * increases a stat
	 * 
	 * @param	stat		stat ID
	 * @param	increase	value to increase stat by
	 */
	public static void statsIncrease( int stat, int increase)
	{
		mStatsArray[stat] += increase;
	}

	public static void stats_set( int stat, int set)
	{
		mStatsArray[stat] = set;
	}

	/**
	 * When larger is true this keeps the maximum of the stored value and val; otherwise it keeps
	 * the minimum.
	 */
	public static void stats_condSet( int stat, int val, boolean larger)
	{

		if (larger)
		{
			if (val > mStatsArray[stat])
			{
				mStatsArray[stat] = val;
			}
		}
		else
		{
			if (val < mStatsArray[stat])
			{
				mStatsArray[stat] = val;
			}
		}
	}

	public static void stats_set_average_jumps()
	{
		// Integer average of stat 11 per stat 0. The value is left unchanged while stat 0 is zero,
		// which avoids dividing by zero.
		if (mStatsArray[0] > 0)
		{
			mStatsArray[14] = mStatsArray[11]
					/ mStatsArray[0];
		}
	}
	public static String stats_get_stat( int stat)
	{

		if ((stat == 4)
			|| (stat == 5)
			|| (stat == 6))
		{
			return formatTime(mStatsArray[stat]);
		}

		// Stat 3 is shown as a per-stat-0 average, and as 0 when stat 0 is zero.
		if (stat == 3)
		{
			if (mStatsArray[0] > 0)
			{
				return formatScore(mStatsArray[3]/mStatsArray[0]);
			}
			else
			{
				return formatScore(0);
			}
		}
		return formatScore(mStatsArray[stat]);
	}


	public static void scores_init()
	{
		scoresState = 0;
		scoresType = 0;
		g_scoresError = false;
		scoresAuthenticateType = 0;
		scoresRequest = false;
		scoresIsAuthenticating = false;
		scoresNoThanks = false;
		// An automatic authentication refresh is only pending when the service is available but
		// not yet authenticated.
		scoresAuthenticate = !openfeint_isAuthenticated()
				&& openfeint_isAvailable();
	}

	public static void scores_initAchievements()
	{
		scoresState = 2;
		scoresType = 0;
		scoresRequest = false;
	}

	public static void scores_reset()
	{
		scores_createGui();
	}

	public static void scores_createGui()
	{
		int w,x,y;
		int numElements;
		// Centres the 438-wide menu. For example, X_RES 800 gives x = 181 and w = 800 - 181 - 56 =
		// 563, so each of the three tabs is (563 - 21) / 3 = 180 wide.
		x = (dynamic_X_RES - 438) >> 1;
		w = dynamic_X_RES - x - 56;
		
		//Main Frame
		scoresMainFrame = eg_addFrame(28672, g_menuFrameHandle, x
				+ 56, 166, w, dynamic_Y_RES - 113 - 113 - 42, true);

		eg_addButton(29952, scoresMainFrame, p_allTexts[59], 14, dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);
		eg_addButton(29953, scoresMainFrame, p_allTexts[61], 14+((w-14-7) / 3), dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);
		eg_addButton(29954, scoresMainFrame, p_allTexts[60], 14+(((w-14-7) *2) / 3), dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);

		scoresSlider = eg_addFrame(28673, scoresMainFrame, 0, 0, w, dynamic_Y_RES - 113 - 113 - 42 - 84, false);


		numElements = 0;
		if (scoresType == 0)
		{
			numElements++;
		}
		if (scoresState == 0)
		{
			if (scoresType == 0)
			{
				numElements += 10;
			}
			else if (!scoresRequest && !scoresAuthenticate && !scoresIsAuthenticating && openfeint_isAvailable())
			{
				// Reserves at least 10 rows even when the leaderboard is shorter.
				// scores_paintScoreItem skips the rows past its size.
				numElements += utilMax(10, dopenfeint_getLeaderboardSize());
			}
			
		}
		else if (scoresState == 1)
		{
			numElements += 25;
		}
		else if (scoresState == 2)
		{
			numElements += 13;
		}

		y = 0;
		if (numElements * 68 > dynamic_Y_RES - 113 - 113 - 42 - 84)
		{
			eg_enableEvent(scoresSlider, 28672);
			// The lower bound is the visible height minus the content height, which is negative.
			// Scrolling is only enabled when rows times 68 exceed the visible height.
			eg_setScrollBounds(scoresSlider, 0, dynamic_Y_RES - 113 - 113 - 42 - 84 - (numElements * 68), 0, 0);
			eg_setScrollParameter(scoresSlider, 17, 32);
			eg_setScrollParameter(scoresSlider, 13, 2048);
		}

		for (int i = 0; i < numElements; i++)
		{

			if (i == 0 && scoresType == 0)
			{
				int frame = eg_addFrame(29696, scoresSlider, 0, y, w, 68, true);
				int _w = (w >> 1) - 1;

				int _x = 0;
				eg_addButton(29697, frame, p_allTexts[55], _x, y, _w, 68);
				_x += _w + 1;
				eg_addButton(29698, frame, p_allTexts[56], _x, y, _w, 68);
			}
			else
			{
				// item ids: scores from 28928, stats from 29184, achievements from 29440
				int elementID = 28928 + (scoresState * 256) + i;
				// With the local tab, row 0 is the scores/stats toggle frame, so ids are shifted
				// down by one so the first real item still decodes to offset 0. Each state owns a
				// block of 256 ids, and scoresPaintSliderItem splits them back apart at 29184 and
				// 29440.
				if (scoresType == 0)
				{
					elementID--;
				}

				eg_addButton(elementID, scoresSlider, "", 0, y, w,
						68);
			}

			y += 68;
		}
	
		
		int overlay = eg_addFrame(28674, scoresSlider, 0, 0, 0, 0, true);
		eg_setLayer(overlay, 100);
		g_scoresOverlayHandle = overlay;
		
		guiHackTabRiseElement = true;
	}

	public static void scoresPaintSliderButtonDividers(int x, int y, int w)
	{
		p_gfx_drawSubImage( 470, x + (w >>1), y, 64, 4096, 4096, 0, 0);
	}
	public static void scoresPaintSliderItemBase(int id, int x, int y, int w, int h)
	{
		int i;

		// Rows lying wholly outside the slider's visible area are not drawn.
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}
		// Alternates between two backgrounds by id parity, tiled out to the right screen edge.
		if (id % 2 == 0)
		{
			i = 465;
		}
		else
		{
			i = 466;
		}

		for (; x < dynamic_X_RES; x += t_gfx_getImageWidth(i))
		{
			p_gfx_drawSubImage( i, x, y, 0, 4096, 4096, 0, 0);
		}
	}
	public static void scoresPaintTab(int eID, int id, int x, int y, int w, int h)
	{
		boolean active;
		String s;
		int i;
		int font;

		s = eg_getCaption( eID);
		active = false;
		// A tab is drawn highlighted when it is the current type or its element state is 1 or 2.
		if (id - 29952 == scoresType || eg_getElementState( eID) == 1 || eg_getElementState(eID) == 2)
		{
			active = true;
		}

		i = 472;
		if (active)
		{
			i++;
		}

		font = 3;
		if (active)
		{
			font = 9;
		}

		gfx_fillAreaWithImage( i, x, y, w, 59);
		gfx_drawString( font, s, x + ((w - gfx_stringWidth(font, s)) >> 1), y + 9, 0);
	}

	public static void scoresPaintSliderItem(int id, int x, int y, int w, int h)
	{
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}

		if (id >= 29440)
		{
			scores_paintAchievementItem(id - 29440, x, y, h);
		}
		else
		if (id >= 29184)
		{
			
			scores_paintStatItem(id - 29184, x, y, w);
		}
		else
		{
			scores_paintScoreItem(id - 28928, x, y, w);
		}
	}


	public static void scoresUpdate()
	{
		boolean update;

		update = false;
		if (scoresRequest && dopenfeint_requestIsReady())
		{
			update = true;
			scoresRequest = false;
		}
		if (scoresAuthenticate && openfeint_isAuthenticated())
		{
			scoresAuthenticate = false;
			update = true;
		}
		if (scoresIsAuthenticating && openfeint_isAuthenticated())
		{
			update = true;
			scoresIsAuthenticating = false;
			// Once a tab-triggered authentication succeeds, the leaderboard for the tab that
			// triggered it is requested.
			scoresRequest = dopenfeint_requestLeaderboard(scoresAuthenticateType == 1);
			scoresAuthenticateType = 0;
		}
		if (update)
		{
			dopenfeint_getScores();
			// The scores frame is added under g_menuFrameHandle, so the menu is rebuilt before the
			// scores GUI. The menu id is the top of the menu stack, or 0 when there is none.
			menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
			scores_createGui();
		}
	}

	public static void scoresOpenfeintCheckAuthenticated()
	{
		int w, x;
		// Authentication ended without success: the user is marked as having declined, and a
		// message box is shown over the list.
		if (scoresIsAuthenticating && openfeint_isAuthenticated() == false)
		{
			scoresIsAuthenticating = false;
			scoresNoThanks = true;
			menu_createGUI(((p_game_menuInited) && (p_em_stackPos >= 0)) ? (p_em_menuStack[p_em_stackPos]) : 0);
			scores_createGui();

			x = (dynamic_X_RES - 438) >> 1;
			w = dynamic_X_RES - x - 56;

			p_tb_makeBordered(3, p_allTexts[125], x + 56, 166, w,
					dynamic_Y_RES - 113 - 113 - 42 - 84, 2, 2, 15, true);
			p_tb_handleInput(-1, true);
		}
		else
		{
			if (openfeint_isAuthenticated())
			{
				scoresNoThanks = false;
			}
		}
	}

	public static void scoresPaintLoading()
	{
		int x,y;
		int rot;
		if (scoresRequest || scoresIsAuthenticating)
		{
			x = eg_getElementScreenX(scoresSlider) + (eg_getElementWidth(scoresSlider) >> 1);
			y = eg_getElementScreenY(scoresSlider) + (eg_getElementHeight(scoresSlider) >> 1);

			egfx_push();

			// The spinner angle repeats every 2048 units of smoothtime.
			rot = smoothtime % 2048;
			rot <<= 5;
			egfx_rotateAbout(rot, x, y);

			p_gfx_drawSubImage(479, x, y, 48, 4096, 4096, 0, 0);
			egfx_pop();

		}
	}

	public static void scoresPressTab(int eID)
	{
		int id = eID;
		int x, w;
		// Tab ids 29952 to 29954 map to scoresType 0 to 2, where 0 is the local table and 1 and 2
		// are the online boards.
		id -= 29952;

		// While a leaderboard request is pending, only the local tab can be selected.
		if (scoresRequest && id != 0)
		{
			return;
		}
		if (id != scoresType)
		{
			if (scoresState == 0)
			{
				if (id != 0)
				{
					if (!openfeint_isAuthenticated() || !openfeint_isAvailable())
					{
						if (openfeint_isAvailable())
						{
							openfeint_reauthenticate();
							scoresIsAuthenticating = true;
							scoresAuthenticateType = id;
						}
						else
						{
							x = (dynamic_X_RES - 438) >> 1;
							w = dynamic_X_RES - x - 56;

							p_tb_makeBordered(3, p_allTexts[124], x + 56, 166, w,
									dynamic_Y_RES - 113 - 113 - 42 - 84, 2, 2, 15, true);
							p_tb_handleInput(-1, true);
						}
					}
					else
					{
						scoresRequest = dopenfeint_requestLeaderboard(id == 1);
					}
				}
			}
		}
		if (id == 0)
		{
			scoresNoThanks = false;
		}
		scoresType = id;
		scoresState = 0;

		menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
		scores_createGui();
	}
	public static void scoresPressButton(int eID)
	{
		// The toggle buttons 29697 and 29698 map directly to scoresState 0 (scores) and 1 (stats).
		int id = eID - 29697;
		scoresState = id;
		if (scoresState == 2)
		{
			dopenfeint_checkAchievements();
		}
		menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
		scores_createGui();
	}
	public static void scoresPaintSliderButton(int id, int eID, int x, int y, int w, int h)
	{
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}

		boolean active;
		int i;
		int font;
		int xx;

		active = false;
		if ((id - 29697) == scoresState || eg_getElementState( eID) == 1 || eg_getElementState(eID) == 2)
		{
			active = true;
		}

		i = 468;
		if (active)
		{
			i++;
		}

		font = 9;
		if (active)
		{
			font = 3;
		}

		for (xx = x; xx < x + w; xx += t_gfx_getImageWidth(i))
		{
			// The last tile is cropped to the width that remains inside the button.
			if (xx > x + w - t_gfx_getImageWidth(i))
			{
				p_gfx_drawSubImage( i, xx, y, 0, t_gfx_getImageWidth(i) - (xx - (x + w - t_gfx_getImageWidth(i))), t_gfx_getImageHeight(i), 0, 0);
			}
			else
			{
				p_gfx_drawSubImage( i, xx, y, 0, 4096, 4096, 0, 0);
			}
		}

		gfx_drawString( font, eg_getCaption(eID), (w >> 1) + x, y + ((h - gfx_getFontHeight(3)) >> 1), 16);
	}

	public static void scores_paintAchievementItem(int id, int x, int y, int h)
	{
	}

	/**
	 * Draws a string, scrolling it sideways when it is wider than the space left on screen.
	 */
	public static void scores_paintTicker(int font, String s, int x, int y)
	{
		int time;
		int len;
		int point;
		int len_time;
		int clipx;
		int clipy;
		int cliplenx;
		int clipleny;

		len = gfx_stringWidth(font, s);
		clipx = p_clipx0;
		clipy = p_clipy0;
		cliplenx = p_clipx1 - p_clipx0;
		clipleny = p_clipy1 - p_clipy0;
		t_gfx_setClip(x, clipy, dynamic_X_RES - x, clipleny);
		if (len < dynamic_X_RES - x)
		{
			gfx_drawString(font, s, x, y, 0);
		}
		else
		{
			// The text holds still for 3000 ms of each 7000 ms cycle, then scrolls left by point =
			// width + X_RES/16 over 4000 ms. A second copy is drawn point pixels to the right so
			// the text wraps around. For example, width 500 on an 800-wide screen gives point 550,
			// and at time 5000 the text is shifted 2000 * 550 / 4000 = 275 pixels left.
			len_time = 7000;
			time = appModeTime % len_time;
			point = 0;
			// hold still for 3 seconds, then scroll for 4
			if (time >= 3000)
			{
				time -= 3000;
				point = len + (dynamic_X_RES >> 4);
				x -= (time % (4000)) * point / (4000);
			}

			gfx_drawString(font, s, x, y, 0);
			if (point > 0)
			{
				x += point;
				if (x < dynamic_X_RES)
				{
					gfx_drawString(font, s, x, y, 0);
				}

			}
		}
		// Restores the caller's clip, which was saved before it was narrowed.
		t_gfx_setClip(clipx, clipy, cliplenx, clipleny);
	}


	public static void scores_paintScoreItem(int id, int x, int y, int w)
	{
		String s;
		int v;

		s = p_allTexts[118];

		if ((scoresType == 1) || (scoresType == 2))
		{
			if (id >= dopenfeint_getLeaderboardSize())
			{
				return;
			}
			s = txt_stringParam(s, "" + dopenfeint_getRank(id), 1);
			s = txt_stringParam(s, dopenfeint_getName(id), 2);
			v = dopenfeint_getScore(id);
		}
		else
		{
			// Local table: entries 0 to 9 hold scores and entries 10 to 19 hold the value shown in
			// the rank field. A zero score marks an empty row, which is skipped.
			v = hs_data_int[id];
			if (v == 0)
			{
				return;
			}
			s = txt_stringParam(s, "" + hs_data_int[id + 10], 1);
			s = txt_stringParam(s, hs_data_string[id], 2);
		}

		gfx_setColorExt( 0xff000000, 18);
		gfx_drawString( 5, s, x + 11, y + 0, 0);

		gfx_drawString( 5, formatScore(v), x + w - 11, y + 0, 64);
		gfx_setColorExt( 0x00000000, 0);
	}

	public static void scores_paintStatItem(int v, int x, int y, int w)
	{
		String s;

		if ((v != 7) && (v != 12) && (v != 17) && (v != 20))
		{
			if (v == 21)
			{

				gfx_setColorExt( 0xff5a1200, 18);
				gfx_drawString( 5, p_allTexts[117], x + 11, y + 0, 0);
				gfx_setColorExt( 0x00000000, 0);

			}
			else
			{

				// Rows 7, 12, 17 and 20 are blank spacers and 21 is a heading, so later rows are
				// shifted down to index the stat table. The checks run from highest to lowest on
				// the already reduced value. For example, row 13 becomes 11, and row 24 becomes
				// 19, which is the last slot of the 20-entry stats array.
				if (v > 21) v--;
				if (v > 20) v--;
				if (v > 17) v--;
				if (v > 12) v--;
				if (v > 7) v--;

				// normal
				s = p_allTexts[97 + v];

				

				gfx_setColorExt( 0xff000000, 18);
				gfx_drawString( 5, s, x + 22, y + 0, 0);

				gfx_setColorExt( 0xff7f7f7f, 18);
				gfx_drawString( 5, stats_get_stat(v), x + w - 11, y + 0, 64);
				gfx_setColorExt( 0x00000000, 0);

			}
		}


	}

	public static void scoresPaintFrame(int x, int y, int w, int h)
	{
		scoresFillBox(x, y, w, h- 84);
	}

	public static void scoresFillBox(int x, int y, int w, int h)
	{
		gfx_setColorExt( 0x00405058, 0);
		t_gfx_fillRect(x, y, w, h);
	}

	public static void scoresPaintBg()
	{
	}
	public static void scoresPaintFg()
	{
		int x, y;
		
		x = (dynamic_X_RES - 438) >> 1;
		
		x += 56;
		x -= 14;
		
		y = dynamic_Y_RES - 113;
		
		p_gfx_drawSubImage( 13, x , y, 16, 4096, 4096, 0, 0);
		y -= 21;
		p_gfx_drawSubImage( 435, x, y, 144, 4096, 4096, 0, 0);

	}
	public static void scoresBoxPaint(int x, int y, int w, int h)
	{
		int imgid;
		int t_w, t_h;
		int ww2;
		int hh2, hh3;
		int hh;

		x -= 25;
		y -= 25;
		h += 50;
		imgid = 467;
		t_w = t_gfx_getImageWidth(imgid); 
		t_h = t_gfx_getImageHeight(imgid);

		ww2 = t_w / 2;

		hh2 = t_h / 3;
		hh3 = t_h - (hh2 * 2);

		w += 25;
		w -= ww2;
		hh = h - (hh2 + hh3);

		// When the box is narrower or shorter than the border image, the size is clamped to zero
		// and the box is recentred by half the shortfall.
		if (w < 0)
		{
			x += w >> 1;
			w = 0;
		}
		if (hh < 0)
		{
			y += hh >> 1;
			hh = 0;
			h = hh2 + hh3;
		}
		
		// Top left corner
		p_gfx_drawSubImage( imgid, x, y, 0, ww2, hh2, 0, 0);

		// Bottom left corner
		p_gfx_drawSubImage( imgid, x, y + h - hh3, 0, ww2, hh3, 0, t_h - hh3);

		// Top edge
		fillAreaWithSubImage(imgid, x + ww2, y, w, hh2, ww2, hh2, ww2, 0);
			
		// Left side
		fillAreaWithSubImage(imgid, x, y + hh2, ww2, hh, ww2, hh2, 0, hh2);
			
		// Bottom edge
		fillAreaWithSubImage(imgid, x + ww2, y + h - hh3, w, hh3, ww2, hh3, ww2, t_h - hh3);
	}
	public static void scoresPaintTb()
	{
		t_gfx_setClip(0,0,dynamic_X_RES, dynamic_Y_RES);
		// The text box is shown only on an online tab while the service is unavailable, or after
		// the user declined authentication. p_tb_scroll holds a scaled value, and shifting right
		// by 10 converts it to pixels.
		if (openfeint_isAvailable() == false && (scoresType != 0))
		{
			tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		}
		else if (scoresIsAuthenticating == false && scoresNoThanks)
		{
			tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		}
	}
	public static void scoresPaintBox(int x)
	{
	
		int w, y, h;
		int i;
		int column;
		
		w = dynamic_X_RES - x;
		
		t_gfx_setClip(0, 0, x + w, dynamic_Y_RES);
		y = 166;
		h = dynamic_Y_RES - 113 - 113 - 42 - 84;
		
		
		scoresBoxPaint(x, y, w, h);

		i = x + 14;
		w -= 21;

		// Four divider marks are spaced (w - 21) / 3 apart, matching the tab widths.
		for (column = 0; column < 4; column++)
		{
			p_gfx_drawSubImage( 471, i, y + h, 16, 4096, 4096, 0, 0);
			i += w / 3;
		}
	}
	
	public static void game_loadingCallback(int total, int cur)
	{
		/*-----------------------------------------------
		 * Force a paint every 200 ms to keep anim going
		 * ---------------------------------------------*/
		
		if (g_lastLoadingTime > smoothtime)
		{
			g_lastLoadingTime = smoothtime - 1000;
		}
		if (smoothtime - g_lastLoadingTime > 200)
		{
			mrg_forcePaintNow();
			g_lastLoadingTime = smoothtime;
		}	
	}
	
	public static void game_forcedPaint()
	{

		int i, x, y, rot;
		
		if (g_inGameLoading)
		{
			/*-----------------------------------------------
			 * In-game loading, just paint black
			 * until blacktimer reaches 1 sec,
			 * then start showing the loading anim
			 * ---------------------------------------------*/

			gfx_setColorExt( 0x00000000, 0);
			t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
			// On the first forced paint the timer starts at 200, which matches the paint interval.
			// After that it grows by the real elapsed time.
			g_blackLoadingTimer += (g_blackLoadingTimer <= 0) ? (200) : (smoothtime - g_lastLoadingTime);
			if (g_blackLoadingTimer >= 1000)
			{
				egfx_push();

				rot = smoothtime % 2048;
				rot <<= 5;
				egfx_rotateAbout( rot, dynamic_X_RES >> 1, dynamic_Y_RES >> 1);
				
				p_gfx_drawSubImage( 479, dynamic_X_RES >> 1, dynamic_Y_RES >> 1, 48, 4096, 4096, 0, 0);
				egfx_pop();
			}
		
		}
		else
		{
		
		/*-----------------------------------------------
		 * Paint Main Menu
		 * ---------------------------------------------*/
		int paint_counter = smoothtime >> 3;
		viewPaintMenuBg( 0);
		
		/*-----------------------------------------------
		 * If loaded, paint logo & loading screen items
		 * ---------------------------------------------*/
		if (p_mainGroupsLoaded)
		{
			viewPaintLogo();
			viewPaintLoadingScreenItems(true);
			int menuWidth;
			
			menuWidth = (dynamic_X_RES - 438) >> 1;
			
			p_gfx_drawSubImage( 14, menuWidth + 21, dynamic_Y_RES - 7, 128, 4096, 4096, 0, 0);
			p_gfx_drawSubImage( 15, menuWidth + 438 - 21, dynamic_Y_RES - 8, 192, 4096, 4096, 0, 0);

		}
		/*-----------------------------------------------
		 * Paint loading squares
		 * ---------------------------------------------*/
		else
		{
		gfx_setColorExt( 0x00ffffff, 0);
		int iter = 3;

		for (i = 0; i < iter; i++)
		{
			// Draws three 6x23 bars, 12 pixels apart, sweeping across the middle half of the
			// screen and wrapping at its end.
			x = ((paint_counter + i * 12) % (dynamic_X_RES >> 1)) + ((dynamic_X_RES >> 1) >> 1);
			y = (dynamic_Y_RES >> 1) - 12;
			t_gfx_fillRect(x, y, 6, 23);
		}
		
		}
		}
	}
	public static int game_hs_defaultscore(int arg0, int arg1)
	{
		return 0;
	}

	public static int game_hs_defaultextra(int arg0, int arg1)
	{
		return 0;
	}

	public static String game_hs_defaultname(int arg0, int arg1)
	{
		return "";
	}

	public static void highscore_preinit()
	{
		hs_load(0);
	}

	public static void highscore_free()
	{
		hs_unload();
	}

}
