package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
	{

	public static int resultsTime;
	public static int resultsFrameHandle;
	public static boolean resultsShowInHiscores;

	public static int resultsTbBottom;

	public static int resultsNameX;
	public static int resultsNameY;
	public static int resultsTapY;
	public static int resultsNameHandle;

	public static int resultsY;
	public static int resultsY_fp;

	public static String[] p_allTexts = new String[175];
	public static int p_em_currentMenuTopic;

	public static void viewPaintHud(int scorevar)
		{
		int offset=0;
		p_gfx_drawSubImage(300, 0, 0, 0, 4096, 4096, 0, 0);

		// Holds only for widths of 454 px and more.
		if((MrGame.dynamic_X_RES<<9)/724>320)
			{
			MrGame.t_gfx_setClip(offset, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
			p_gfx_drawSubImage(300, 451, 0, 4, 4096, 4096, 0, 0);

			MrGame.t_gfx_setClip(0, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
			}

		if(MrGame.g_theme == 105 || MrGame.g_theme == 106)
			{}
		viewPaintScoreWithImages(scorevar, 21 >> offset);
		}

	public static void viewPaintScoreWithImages(int scorevar, int offset) // paints score with digit images
		{
		int color        = 0;
		int sub_image_id = 569;

		int y_image=45;
		int h =0;
		h=t_gfx_getImageHeight(sub_image_id+color);
		// Centers the digits in a 45 px band, e.g. height 31 gives 7.
		int y_padding = ((y_image-h)>>1);

		int	gui_offset_x = (offset);
		int	gui_offset_y = (y_padding);

		int a=scorevar;
		int v=1;

		// v becomes the place value of the leading digit
		while(a>9)
			{
			a/=10;
			v*=10;
			}

		a=scorevar;
		int b;

		// Digits come out most significant first, e.g. 305 gives 3, 0, 5; a score of 0 still draws
		// one 0.
		while(v>0)
			{
			b=a/v;
			a-=(b*v);	
			p_gfx_drawSubImage(sub_image_id+color+b,gui_offset_x,gui_offset_y,0,4096,4096, 0, 0);
			gui_offset_x+=t_gfx_getImageWidth(sub_image_id+color+b);
			v/=10;	
			}
		}

	public static int g_menuAnimTime;
	public static int g_menuDoodlerY;
	public static int g_menuDoodlerSpeed;
	public static int g_menuUfoX;
	public static int g_menuUfoY;
	public static int g_menuUfoOffsetX;
	public static int g_menuUfoOffsetY;
	public static int g_menuUfoRangeX;
	public static int g_menuUfoRangeY;
	public static int g_menuSubMenuFrame;
	public static short[] appSinCosTable;
	public static boolean p_inGame;
	public static int elfAnimTime;
	public static int elfAnimShockTime;
	public static boolean isElectricShock;

	public static void viewInitMainMenuAnims()
		{
		g_menuAnimTime = 0;

		viewInitMainMenuUfo();

		g_menuDoodlerY =   1073 * (1<<13);
		g_menuDoodlerSpeed =   -7044;
		}


	public static void viewInitMainMenuUfo()
		{
		g_menuUfoX = 360 * (1<<13);
		// Theme 108 places the UFO at 156+21 = 177 px and other themes at 172+21 = 193, in 13-bit
		// fixed point.
		g_menuUfoY = (((g_theme==108?111:122)*724>>9)+21)  * (1<<13);
		g_menuUfoRangeX = 0;
		g_menuUfoRangeY = 0;
		g_menuUfoOffsetX = 0;
		g_menuUfoOffsetY = 0;
		}


	public static void viewUpdateMainMenuAnims(int dt)
		{
		elfUpdate(dt);
		g_menuAnimTime += dt;

		// dt counts whole steps, and each step advances the UFO and the doodler once; elfUpdate
		// gets dt in one call.
		while (g_menuAnimTime >= 1)
			{
			viewUpdateMainMenuUfo();
			viewUpdateMainMenuDoodler();

			g_menuAnimTime -= 1;
			}
		}


	public static void viewUpdateMainMenuUfo()
		{
		// The 0x1FF mask keeps the index in 0..511 even after g_menuUfoRangeY goes negative; the
		// index moves once per 16 steps, and Y moves at twice that rate in reverse.
		int	ux = MrGame.appSinCosTable[((g_menuUfoRangeX >> 4) & 0x1FF)]*20;
		int	uy = MrGame.appSinCosTable[(((g_menuUfoRangeY << 1) >> 4) & 0x1FF)]*10;

		// Only the change from the last offset is added, so the position stays at base plus
		// current offset and does not drift.
		g_menuUfoX += ux - g_menuUfoOffsetX;
		g_menuUfoY +=  uy - g_menuUfoOffsetY;

		g_menuUfoOffsetX = ux;
		g_menuUfoOffsetY = uy;

		g_menuUfoRangeX += 1;
		g_menuUfoRangeY --;
		}


	public static void viewUpdateMainMenuDoodler()
		{
		// Gravity is 7 per step; speed is scaled by 724/512 into Y at 8192 per pixel.
		g_menuDoodlerSpeed += 7;  
		g_menuDoodlerY += g_menuDoodlerSpeed*724>>9;
		// bounce once the falling doodler reaches the platform
		if(g_menuDoodlerY>=4743168 && g_menuDoodlerSpeed>0)
			{
			// 4743168 and 4841472 are 579 and 591 px in 13-bit fixed point, and 579 matches the
			// platform drawn at offy+579; -3522 is half the launch speed of -7044. The speed>0
			// test keeps a rising doodler from bouncing again.
			g_menuDoodlerY =  4841472;
			g_menuDoodlerSpeed = -3522;
			soundPlaySfx(10, 1);

			}
		}


	public static void viewPaintMenuUfo(int mx, int y, int ux, boolean isf)
		{
		}

	public static void viewPaintMainMenuAnims()
		{
		int mx = (dynamic_X_RES-438) >> 1;

		viewPaintMenuUfo(mx,g_menuUfoY>>13,g_menuUfoX>>13,(rand()%3)!=0 ? true : false);

		if (g_menuSubMenuFrame != -1)
			{
			int m_men0y = dynamic_Y_RES-45-155;

			int		txt0y = 56;
			boolean	txt0yb;
			int de0=em_getAmountOfVisibleElements(0);
			int		txt0y2= menu_getItemLocation(0, de0-1);
			// The low 16 bits of the packed location, sign-extended, give the item Y. Scrolling is
			// on when the last item passes the space above the footer, or on screens under 644 px
			// with more than 3 items.
			if( (dynamic_Y_RES<644 && de0>3) || ((txt0y2<<16)>>16)+txt0y> m_men0y)
				txt0yb= true;
			else
				txt0yb= false;

			if(txt0yb)
				MrGame.t_gfx_setClip(0,eg_getElementScreenY(g_menuSubMenuFrame),MrGame.dynamic_X_RES,eg_getElementHeight(g_menuSubMenuFrame));

			// When scrolling, follow the frame's scroll; otherwise shift down by a quarter of the
			// spare height.
			int offy=txt0yb ? eg_getScrollY(g_menuSubMenuFrame) : (m_men0y-((txt0y2<<16)>>16)-txt0y)>>2;

			int spr=505;

			int spo=0;
			// While rising faster than -2899 the next frame is used, 7 px higher.
			spo=MrGame.g_menuDoodlerSpeed<-2899 ? -7: 0;
			spr+=MrGame.g_menuDoodlerSpeed<-2899 ? 1: 0;

			int col;
			if(p_inGame && (MrGame.g_theme == 0 || MrGame.g_theme == 102 || MrGame.g_theme == 108))
				col = 0;
			else if(p_inGame && MrGame.g_theme == 103)
				col = 4;
			else if(p_inGame && (MrGame.g_theme == 104 || MrGame.g_theme == 106))
				col = 2;
			else if(MrGame.g_theme == 107)
				col = 7;
			else
				col = 8;

			// Scaled by 724/512, e.g. col 8 gives 11+79 = 90 and col 0 gives 79.
			int offset = (col*724>>9)+79;

			p_gfx_drawSubImage(spr,mx+offset,offy+(MrGame.g_menuDoodlerY>>13)+spo,148,4096,4096,0,0);
			// Resets the clip so later drawing is not limited to the menu frame.
			MrGame.t_gfx_setClip(0,0,MrGame.dynamic_X_RES,MrGame.dynamic_Y_RES);



			}
		}


	public static void viewPaintMainMenuTop(int id)
		{
		if(id==0)
			{
			viewPaintLogo();
			}
		else
			{
			int mx = (dynamic_X_RES-438) >> 1;
			int text = 12;
			p_gfx_drawSubImage(text, 40-12+mx, 75, 32, 4096,4096,0,0);

			String str = p_allTexts[p_em_currentMenuTopic];
			str = str.toLowerCase();
			gfx_drawString(3,str,mx+7+161,141,192);
			}
		}


	public static void viewPaintLogo()
		{
		int text = 12;
		int	y = (dynamic_X_RES-438) >> 1;

		p_gfx_drawSubImage(text, 40+y, 103, 32, 4096,4096,0,0);
		}


	public static void viewPaintLoadingScreenItems(boolean isP)
		{
		int mx = (dynamic_X_RES-438) >> 1;
		int menu0y=155;
		int m_men0y = dynamic_Y_RES-45-menu0y;
		int txt0y = 56;
		boolean txt0yb;
		int de0=3;
		int txt0y2= menu_getItemLocation(0, de0-1);
		// de0 is fixed at 3, so only the item position can turn scrolling on.
		if( (dynamic_Y_RES<644 && de0>3) || ((txt0y2<<16)>>16)+txt0y> m_men0y)
			txt0yb= true;
		else
			txt0yb= false;	

		int offy=txt0yb ? 0 : (m_men0y-((txt0y2<<16)>>16)-txt0y)>>2;

		if(txt0yb)
			{
			int scrollBottom=m_men0y-35;
			}

		//top bar
		if(dynamic_X_RES>421)
			{
			// 31 px tiles fill between the 226 and 195 px caps; one extra tile overfills and rx
			// centers the overhang, e.g. X=480 gives 2 tiles and rx=-2.
			int loop=(dynamic_X_RES-226-195)/31;
			loop+=1;
			int rx=(dynamic_X_RES-226-195-(loop*31))>>1;

			p_gfx_drawSubImage(9,rx,0,0,4096,4096,0,0);
			rx+=226;
			while(loop>0)
				{
				p_gfx_drawSubImage(11,rx,0,0,4096,4096,0,0);
				rx+=31;
				loop--;
				}

			p_gfx_drawSubImage(10,rx,0,0,4096,4096,0,0);
			}
		else
			{
			p_gfx_drawSubImage(9,dynamic_X_RES>>1,0,64,4096,4096,0,0);
			p_gfx_drawSubImage(10,dynamic_X_RES>>1,0,0,4096,4096,0,0);
			}

		p_gfx_drawSubImage(13,mx+79,offy+579,16,4096,4096,0,0);

		p_gfx_drawSubImage(2, dynamic_X_RES, dynamic_Y_RES-58,192,4096,4096,0,0);

		p_gfx_drawSubImage(8,0,155,0,4096,4096,0,0);
		if(isP)
			{
			String str = p_allTexts[49];
			gfx_drawString(3,str,mx+194,offy+261,16);
			}
		}

	public static void viewPaintMainMenuBgItems()
		{
		if (g_menuSubMenuFrame == -1)
			{

			MrGame.t_gfx_setClip(0,0,MrGame.dynamic_X_RES,MrGame.dynamic_Y_RES);
			viewPaintLoadingScreenItems(false);
			return;
			}

		int mx = (dynamic_X_RES-438) >> 1;
		int menu0y=155;
		int m_men0y = dynamic_Y_RES-45-menu0y;
		int txt0y = 56;
		boolean txt0yb;
		int de0=em_getAmountOfVisibleElements(0);
		int txt0y2= menu_getItemLocation(0, de0-1);
		if( (dynamic_Y_RES<644 && de0>3) || ((txt0y2<<16)>>16)+txt0y> m_men0y)
			txt0yb= true;
		else
			txt0yb= false;	

		int offy=txt0yb ? eg_getScrollY(g_menuSubMenuFrame) : (m_men0y-((txt0y2<<16)>>16)-txt0y)>>2;

		p_gfx_drawSubImage(13,mx+79,offy+579,16,4096,4096,0,0);

		p_gfx_drawSubImage(2, dynamic_X_RES, dynamic_Y_RES-58,192,4096,4096,0,0);


		int FPS=30;
		int sprite=301;
		// Divided by 50 and taken mod 30, so frames 302-305 show during the first 4 of every 30
		// steps.
		int timer2=smoothtime/50;
		timer2%= FPS;

		// short animation during the first 4 of every 30 frames
		if(timer2<4)
			p_gfx_drawSubImage(sprite+1+timer2%4,dynamic_X_RES-89,(dynamic_Y_RES-58)-54-278,96,4096,4096,0,0);


		sprite=262;

		if(isElectricShock)
			{
			// Shock frames 266-272 advance every 50, and after 350 the base frame 262 shows.
			if(elfAnimShockTime<7*50)
				sprite=sprite+4+elfAnimShockTime/50;
			}
		else
			{
			if(elfAnimTime%700>400)
				{
				// Ping-pong over the last 300 of each 700: delta 0,1,2,3, then 4 maps to 2 and 5
				// to 1.
				int delta=(elfAnimTime%700-400)/50;
				if(delta>=4)
					delta=2*(4-1)-delta;
				sprite+=delta;
				}
			}
		p_gfx_drawSubImage(sprite,0,155,0,4096,4096,0,0);
		p_gfx_drawSubImage(287+146,107,169,0,4096,4096,0,0);
		}

	public static void viewPaintOptionsMenuBgItems()
		{
		p_gfx_drawSubImage(339 ,dynamic_X_RES,(dynamic_Y_RES*11/20) ,96,4096,4096,0,0);
		}

	public static void viewPaintXmasMenuTopBottom(int id)
		{

		if(id==1)
			viewPaintOptionsMenuBgItems();

		//top bar
		int borderId = 9;

		if (dynamic_X_RES>421)
			{
			int loop=(dynamic_X_RES-226-195);
			loop/=31;
			loop+=1;
			int rx=(dynamic_X_RES-226-195-(loop*31))>>1;

			p_gfx_drawSubImage(borderId,rx,0,0,4096,4096,0,0);
			rx+=226;
			while(loop>0)
				{
				p_gfx_drawSubImage(borderId+2,rx,0,0,4096,4096,0,0);
				rx+=31;
				loop--;
				}

			p_gfx_drawSubImage(borderId+1,rx,0,0,4096,4096,0,0);
			}
		else
			{
			p_gfx_drawSubImage(borderId,dynamic_X_RES>>1,0,64,4096,4096,0,0);
			p_gfx_drawSubImage(borderId+1,dynamic_X_RES>>1,0,0,4096,4096,0,0);
			}
		if (id!=1)
			{
			borderId = 438;

			int	offy=id==0?-9:16;
			if(dynamic_X_RES>445)
				{
				int bb=(231+214);

				int loop=(dynamic_X_RES-bb);
				loop/=6;
				loop+=1;
				int rx=(dynamic_X_RES-bb-(loop*6))>>1;

				p_gfx_drawSubImage(borderId,rx,dynamic_Y_RES,128,4096,4096,0,0);
				rx+=231;
				while(loop>0)
					{
					p_gfx_drawSubImage(borderId+2,rx,dynamic_Y_RES,128,4096,4096,0,0);
					rx+=6;
					loop--;
					}
				// Drawn before the right cap so the cap paints over it.
				p_gfx_drawSubImage(borderId+3,rx+21,dynamic_Y_RES+offy,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+1,rx,dynamic_Y_RES,128,4096,4096,0,0);

				}
			else
				{
				int bb=(231+214);

				int rx=dynamic_X_RES-bb;

				rx>>=1;
				p_gfx_drawSubImage(borderId,rx,dynamic_Y_RES,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+3,rx+231+21,dynamic_Y_RES+offy,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+1,rx+231,dynamic_Y_RES,128,4096,4096,0,0);
				}

			}


		}

	public static void viewPaintOptionsBgItems()
		{
		}

	public static void viewPaintAchievement()
		{
		}

	public static void viewDrawBorder()
		{
		}
	
	public static int smoothtime;

	public static void viewPaintBg(int anim_time)
	{
		int viewY = 0;

		egfx_push();
		if ( (((dynamic_X_RES << 9) / 724) > 320) )
		{
			// Screens 454 px and wider are scaled by X/452 in 16.16 about the bottom edge, and the
			// scroll time is scaled the same way so it keeps pace.
			egfx_scaleAbout( (dynamic_X_RES<<16) / 452, 0, dynamic_Y_RES);
			anim_time = dynamic_X_RES*anim_time/452;
			// 29622272 is 452<<16, so this is the first visible row in scaled space, e.g. X=480,
			// Y=800 gives 800-753-1 = 46; strips stop being drawn above it.
			viewY+=dynamic_Y_RES - (dynamic_Y_RES * (29622272/dynamic_X_RES )>>16) - 1;
		}

		int	 x = 0;

		int sprite;

		int bgH=1444;
		anim_time/=30;
		// One cycle is two 722 px strips (1444); tpy counts whole cycles, the first two show
		// strips 239-242 before 436/437, and after that only 436/437 repeat.
		int tpy=anim_time/bgH;

		int y=anim_time-tpy*bgH;
		y+=dynamic_Y_RES;

		if(tpy>1)
			{
			while(y>(viewY))
				{		
				p_gfx_drawSubImage(436,x,y,128,4096,4096,0,0);
				if(y-722>viewY)
					p_gfx_drawSubImage(437,x,y-722,128,4096,4096,0,0);
				y-=bgH;
				}
			}
		else
			{
			int b=tpy*2;
			while(y>(viewY))
				{
				if(b<4)
					sprite=239+b;
				else
					sprite=436+(b-4);
				p_gfx_drawSubImage(sprite,x,y,128,4096,4096,0,0);				
				y-=722;
				b++;
				}
			}
		// Pairs with egfx_push so the scale does not reach later drawing.
		egfx_pop();
	}
	
	public static int dynamic_X_RES, dynamic_Y_RES;

	public static void stateInit()
		{
		stats_allocate();
		}

	public static void stateFree()
		{
		stats_free();
		}

	public static void stateReset()
		{
		g_name = p_allTexts[44];
		g_tutorialTimes = 0;
		stats_reset();
		calibrate_reset();
		}

	/**
	 * stateReset runs before stateSave, so the defaults are what gets stored.
	 */
	public static void stateFullReset()
		{
		soundReset();
		stateReset();
		stateSave();
		achievement_reset();
		p_hs_resetAll();
		mrg_saveOptions();
		}

	public static int g_calibrationOffset;

	public static DataInputStream p_bd_dataStream;
	public static ByteArrayOutputStream p_be_byteStream;
	public static DataOutputStream p_be_dataStream;
	public static ByteArrayInputStream p_bd_byteStream;
	public static int g_tutorialTimes;
	public static int g_theme;
	public static String g_name;
	public static boolean logicIsRunning;
	public static int mStatsArray[];
	/**
	 * The read order must match stateSave: name, theme, tutorial count, stats, calibration, end
	 * marker. An exception, a wrong marker or a theme of 1 or more triggers a full reset, which
	 * also rewrites the save.
	 */
	public static void stateLoad()
		{
		stateReset();

		boolean successful = false;

		byte[] data = mrg_loadData("DoodleJumpX");

		if (data != null)
			{
			try
				{
				p_bd_byteStream = new ByteArrayInputStream(data);
				p_bd_dataStream = new DataInputStream(p_bd_byteStream);


				g_name = p_bd_dataStream.readUTF();
				g_theme = p_bd_dataStream.readInt();
				g_tutorialTimes = p_bd_dataStream.readInt();

				stats_read();

				g_calibrationOffset = p_bd_dataStream.readInt();
				
				
				int mkey=p_bd_dataStream.readInt();
				successful = (( mkey  == 181062826)?true:false);
				
				successful = successful  &&  ( g_theme < 1 );

				}
			catch(Exception e)
				{
				successful = false;

				}
			}

		if (!successful)
			{
			stateFullReset();
			}
		}

	/**
	 * Exceptions are swallowed and nothing is written; new fields go before the end marker, at the
	 * same position in stateLoad.
	 */
	public static void stateSave()
		{
		try
			{
			p_be_byteStream = new ByteArrayOutputStream();
			p_be_dataStream = new DataOutputStream(p_be_byteStream);


			p_be_dataStream.writeUTF(g_name);
			p_be_dataStream.writeInt(g_theme);
			p_be_dataStream.writeInt(g_tutorialTimes);

			stats_write();

			p_be_dataStream.writeInt(g_calibrationOffset);

			p_be_dataStream.writeInt( 181062826); // end marker checked by stateLoad

			byte[] myData = p_be_byteStream.toByteArray();

			p_be_byteStream = null;
			p_be_dataStream = null;

			mrg_saveData("DoodleJumpX", myData);


			}
		catch(Exception e)
			{}
		}

	public static boolean state_hasSaveGameData()
		{
		return false;
		}


	public static void resultsPreinit()
		{
		resultsSetY(0);
		}

	public static void resultsInit()
		{
		resultsTime = 0;

		resultsFrameHandle = -1;

		resultsShowInHiscores = true;

		resultsCheckHiScore();

		resultsTbBottom = 0;

		resultsNameX = 0;
		resultsNameY = 0;
		resultsTapY = -92 ;
		resultsNameHandle = -1;
		}


	public static void resultsCreateLayout()
		{
		resultsNameHandle = -1;
		resultsCreateGui();
		resultsMakeTb();
		}


	public static void resultsSetY(int y)
		{
		resultsY = y;

		resultsY_fp = resultsY<<13;
		}


	public static boolean resultsMoveY(int dy)
		{
		boolean active = false;
		// dy is scaled by 724/512 into 13-bit fixed point; resultsY is clamped at 0, and the
		// result is true only while it is above 0.
		resultsY_fp += dy*724>>9;

		resultsY = resultsY_fp >> 13;

		if (resultsY <= 0)
			resultsY = 0;
		else
			active = true;

		return active;
		}


	public static int resultsGetY()
		{
		return resultsY;
		}


	public static void resultsCheckHiScore()
		{			
		// Slot 1 keeps the best score; slot 2 gets this score and slot 3 is increased by it.
		if (logicGetScore()>MrGame.mStatsArray[1])
			{
			MrGame.mStatsArray [1]=logicGetScore();

			}	
		stats_set(2,logicGetScore());
		statsIncrease(3,logicGetScore());
		if (dopenfeint_isInHiscores(logicGetScore()))
			resultsShowInHiscores=false;
		}


	public static void resultsCreateGui()
		{
		eg_reset();

		int mx = (dynamic_X_RES-438) >> 1;

		int frmh = eg_addFrame(20480, 0, 0, resultsY, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES, true);

		String pStr=(String)p_allTexts[42];
		pStr=pStr.toLowerCase();

		// Width is the text plus padding, at least 155. With Y=800 the rows sit at 500 and 600,
		// and the third button at 564.
		int bw= utilMax(155,(gfx_stringWidth(3,pStr)+42));
		int bh=56;

		int sp_id = eg_addButton(20481,  frmh, pStr,(438-bw>>1)+mx, ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3)), bw, bh);
		eg_setAttribute(sp_id, 128, true);
		eg_setEnabled(sp_id, true);

		pStr=(String)p_allTexts[28];
		pStr=pStr.toLowerCase();

		bw= utilMax(155,(gfx_stringWidth(3,pStr)+28));
		sp_id = eg_addButton(20483,  frmh, pStr, mx+328-(bw>>1),  ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>2)),bw, bh);
		eg_setAttribute(sp_id, 128, true);
		eg_setEnabled(sp_id, true); 
		eg_bindKey(sp_id, 196631, 1);

		pStr=(String)p_allTexts[46];
		pStr=pStr.toLowerCase();

		bw= utilMax(155,(gfx_stringWidth(3,pStr)+28));
		sp_id = eg_addButton(20482,  frmh, pStr, mx+109-(bw>>1), ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3))+bh+8, bw, bh);
		eg_setAttribute(sp_id, 128, true);
		eg_setEnabled(sp_id, true); 

		sp_id = eg_addFrame(20736, frmh, 0, 0, 1, 1, true);
		eg_setLayer(sp_id, 10);

		resultsFrameHandle = frmh;
		}


	public static void resultsSetButtonPlacement(int x, int y)
		{
		//invalidate button if coordinate has changed
		resultsTapY = y;

		// Both x and y must differ from the stored position; the old name button is then removed
		// so resultsAddButton makes a new one.
		if (!logicIsRunning  && (x != resultsNameX && y != resultsNameY))
			{
			resultsNameX = x;
			resultsNameY = y;

			if (resultsNameHandle > 0  &&  eg_elementExists(resultsNameHandle))
				eg_requestRemoval(resultsNameHandle);

			resultsNameHandle = -1;
			}
		}


	public static void resultsAddButton()
		{

		// (0,0), as set by resultsInit, means no placement yet, so no button is made.
		if(( resultsNameHandle < 0 )&&(!((resultsNameX==0)&&(resultsNameY==0))))
			{
			resultsNameHandle = eg_addButton( 20484, resultsFrameHandle, "",  resultsNameX, resultsNameY, MrGame.dynamic_X_RES - resultsNameX, gfx_getFontHeight(3));
			}

		}

	public static int p_tbBorderY;
	public static int p_tbBorderHeight;

	public static void resultsMakeTb()
		{
		int ystatic =106 ;
		// Y=800 gives y=212 and height 500-50-212 = 238.
		int y=(dynamic_Y_RES*2/15)+ystatic+0;
		p_tb_makeBordered(3,  (String)p_allTexts[43], 0, y , MrGame.dynamic_X_RES  , (MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3)-(MrGame.dynamic_Y_RES>>4)-y, 0, 0 , 15, true);
		resultsTbBottom = p_tbBorderY+p_tbBorderHeight;
		}


	public static void resultsPlayAgain()
		{
		// Both exits record the score before leaving the results.
		highscore_add(logicGetScore());
		modePop();
		}


	public static void resultsBackToMenu()
		{
		highscore_add(logicGetScore());
		logicEnd();
		}
		
		
	public static void resultsChangeName()
		{
		g_name = mrp_textinput("",g_name, 26, 13);
		}

	}
