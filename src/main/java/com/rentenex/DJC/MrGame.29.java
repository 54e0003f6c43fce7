package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{

public static int doodlerDestX;
public static int doodlerDestY;
public static int doodlerDieTime;
public static int doodlerDieType;
public static int doodlerDir;

/* ============================================================================ */
//                                    DOODLER
/* ============================================================================ */

public static boolean doodlerHasShield;
public static boolean doodlerIsDead;
public static int doodlerPowerup;
public static int doodlerPowerupTime;
public static int doodlerRotationAngle;
public static int doodlerShieldTime;
public static int doodlerShoeTime;
public static int doodlerShootAngle;
public static int doodlerShootTime;
public static int doodlerSpeed[];
public static int doodlerSpringShoesOffset;
/**
 * Doodler coordinates carry 13 fractional bits, so they are turned into whole units with >>13 or
 * /8192 before scaling.
 */
public static int doodlerX;
public static int doodlerY;
public static boolean dopenfeint_loaded;
public static int dynamic_X_RES;
public static int dynamic_Y_RES;
public static boolean g_calibration;

/* ============================================================================ */
//                                    GAME CONTROLS
/* ============================================================================ */

public static int g_theme;
public static int logicControlTime;
public static int logicControlsDestVelocity;
public static int logicControlsVelocity;
public static int logicDuration;
public static boolean logicIsEndScene;
public static boolean logicIsRunning;
public static int logicScore;
public static boolean logicStarted;
public static int logicTime;
public static boolean p_inGame;

/* ============================================================================ */
//                                    DOODLER - PAINT
/* ============================================================================ */

public static void doodlerPaint()
{
	if(!logicIsRunning)
		return;
	/* Mirror flag for the draw calls, set while the doodler looks right */
	int mask = (doodlerDir>0) ? 4 : 0;
	int img = theme_getImage(505);
	/* Dying: the sprite moves towards its destination while it shrinks */
	if(((doodlerIsDead && doodlerDieType == 1) || (doodlerIsDead && doodlerDieType==2)  ))
	{
		// Type 1 shrinks in 333 time units. Type 2 shrinks in 950 horizontally but 1215
		// vertically, so it squashes sideways first.
		int timePaint = ((doodlerIsDead && doodlerDieType == 1) ? 333 : 950);
		/* Screen positions, packed as (x << 16) | (y & 0xFFFF) */
		int pos = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerY >> 13) * 724 >> 9)) & 0xFFFF;
		int posDest = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerDestX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerDestY >> 13) * 724 >> 9)) & 0xFFFF;
		
		int posLX = lerp((pos>>16), (posDest>>16), doodlerDieTime, timePaint);
		// Shifting left then right by 16 sign-extends the packed y, so negative y values survive
		// the round trip.
		int posLY = lerp((pos << 16 >> 16), (posDest << 16 >> 16), doodlerDieTime, timePaint);		

		int timePaintY = ((doodlerIsDead && doodlerDieType == 1) ? timePaint : 1215);
		// This is a per-theme sideways sprite offset, flipped by facing. For example, the fallback
		// of 8 becomes 8*724>>9 = 11 pixels.
		if(mask > 0)
			posLX += (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		else
			posLX -= (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		
		// The scale factors run from 65536 (full size) down to 0 across each duration.
		int alphaNew = lerp(65536, 0, doodlerDieTime , timePaint);
		int factorNewX = alphaNew;
		alphaNew = lerp(65536, 0, doodlerDieTime, timePaintY);
	
		egfx_push();
		egfx_stretchAbout(factorNewX, alphaNew,posLX,posLY);
		p_gfx_drawSubImage(img,posLX,posLY, 0x90 | mask, 4096, 4096,0,0);
		egfx_pop();
	}
	else
	{
		int extraOffsetY = 0;
		int offsetJetPack = g_theme == 102 ? 27 : (g_theme == 107  ? 28 : 26);
		int img2 = 0;
		// This is the gun height above the feet: 40*724>>9 = 56 pixels, or 53 for themes 103 and
		// 107.
		int offset = (((g_theme==107 || g_theme==103) ? 38 : 40)* 724)>>9;
		// At or above this vertical speed the second body frame is used, and the gun, jetpack and
		// body anchors are adjusted to match it.
		if(doodlerSpeed[1] >= 2899)
		{
			img2 = 1;			
			offset = ((((g_theme==107 || g_theme==103) ? 38 : 40) + (g_theme==103 ? 5 : 0))* 724)>>9;
			offsetJetPack -= 4;
			extraOffsetY = -7;
		}
		if(g_theme == 102)
		{
			offset +=0;
		}	
		/* Screen position, packed as (x << 16) | (y & 0xFFFF) */
		int pos = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerY >> 13) * 724 >> 9)) & 0xFFFF;
		int posLX = (pos>>16);
		int posLY = (pos << 16 >> 16);
		
		egfx_push();
		/* position back to pixel, but keep the fractional part of the coordinates for the smooth pixel for sub pixel movement */
		double suboffsety =((((double) doodlerY) / 8192.0) * 724.0)/512.0;
		double suboffsetx =((((double) doodlerX) / 8192.0) * 724.0)/512.0;
		suboffsety -= ((doodlerY/8192)* 724)>>9;
		suboffsetx -= ((doodlerX/8192)* 724)>>9;
		p_egfx_coord_move_f((float) suboffsetx, (float) -suboffsety);
		
		if(doodlerShootTime > 0)
			img = theme_getImage(507);
		img += img2;		
		/* The sideways sprite offset only applies while not shooting */
		if(doodlerShootTime <= 0)
		{
			if(mask > 0)
				posLX += (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
			else
				posLX -= (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		}
		// This nested push keeps the powerup-5 rotation on the body sprite only.
		egfx_push();
		/* Rotating doodler image */
		 if( doodlerPowerup == 5 && doodlerPowerupTime < 1150)
		{
			int angle = doodlerRotationAngle * doodlerDir;
			// The rotation pivots half the image height above posLY.
			egfx_rotateAbout(angle, posLX, posLY-(t_gfx_getImageHeight(img)>>1));
		} 
		/* Powerup 6 paints its own body further down */
		if(doodlerPowerup != 6)
			p_gfx_drawSubImage(img,posLX,posLY + extraOffsetY, 0x90 | mask, 4096, 4096,0,0);
		egfx_pop();

		if(doodlerShootTime > 0)
		{
			egfx_push();
			egfx_rotateAbout(doodlerShootAngle, posLX, (posLY-offset+14) ); 
			
			p_gfx_drawSubImage(theme_getImage(509),posLX,posLY-offset, 0x90, 4096, 4096,0,0);
			egfx_pop();
		}		
		/* Doodle Powerups */
		if(doodlerPowerup > 0)
		{
			if(doodlerPowerup == 2)
			{		
				img = theme_getImage(511);
				if(mask > 0) 
				{	
					posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==106 ? 3 : 1)) * 724)>>9;
				}
				else
				{
					posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==106 ? 3 : 1)) * 724)>>9;
				}
				extraOffsetY = ((((g_theme==106 || g_theme==104) ? 42 : (g_theme==102 ? 35 : (g_theme==108 ? 40 : 37))) + ((img2 != 0 && g_theme==108) ? 2 : 0)) * 724)>>9;  

				img2 = 1;
				// Frames 1 to 3 advance every 50 time units. From 3325 on, frame 0 is shown.
				img2 += (doodlerPowerupTime/50) % 3;
				if( doodlerPowerupTime >= 3325 )
					img2 = 0;
				// Only this overlay is drawn with the mirror flag inverted.
				mask = mask == 4 ? 0 : 4;
				p_gfx_drawSubImage(img+img2,posLX,posLY-extraOffsetY, 0x90 | mask, 4096, 4096,0,0);
			}
			else if(doodlerPowerup == 3)
			{
				img = theme_getImage(515);
				if(mask > 0) 
				{	
					posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==107 ? 22 :  g_theme==103 ? 23 : 22)) * 724)>>9;
				}
				else
				{
					posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==107 ? 22 :  g_theme==103 ? 23 : 22)) * 724)>>9;
				}
				img2 = 1;
				// Frames 1-3 play before 500, frames 4-6 play until 2834, and then 7 to 9 play
				// once, holding on 9.
				if( doodlerPowerupTime < 500 )
					img2 += ((doodlerPowerupTime/50) % 3);
				else if( doodlerPowerupTime < 2834 )
					img2 += ((doodlerPowerupTime/50) % 3) + 3;
				else 
					img2 += Math.min (2, ((doodlerPowerupTime - 2834 )/50)) + 6;

				if( g_theme != 108)
					p_gfx_drawSubImage(img+img2,posLX,(offsetJetPack* 724>>9)+posLY, 0x90 | mask, 4096, 4096,0,0);
			}
			else if(doodlerPowerup == 4)
			{
				img = theme_getImage(525);
				if(doodlerShootTime <= 0)
				{
					if(mask > 0) 
					{	
						posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + ((g_theme==107 || g_theme==105) ? -1 : -2)) * 724)>>9;
					}
					else
					{
						posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + ((g_theme==107 || g_theme==105) ? -1 : -2)) * 724)>>9;
					}
				}
				// img2 still holds the body frame (0 or 1) here, so this must come before img2 is
				// reused for the shoe frame.
				extraOffsetY = (img2 == 0) ? -22 : -16;
				if(doodlerSpringShoesOffset > 0)
				{
					// For example, an offset of 4 gives frame 3, and any offset of 8 or more gives
					// frame 2.
					img2 = utilClamp(4-doodlerSpringShoesOffset/4, 2, 3);
				}
				else	
				{
					// The shoe animation steps every 17 time units. Steps past 6 map to frame 0.
					img2 = (doodlerShoeTime/17);
					img2 = doodler_shoesGetFrame(img2);				
				}
				
				p_gfx_drawSubImage(img+img2,posLX,(posLY - extraOffsetY), 0x90 | mask,4096, 4096,0,0);
			}
			else if(doodlerPowerup == 6)
			{	
				img = 290;
				img2 = 1;	
				if( doodlerPowerupTime < 333 )
					img2 += ((doodlerPowerupTime/50) % 3);
				else if( doodlerPowerupTime < 3066 )
					img2 += ((doodlerPowerupTime/50) % 3) + 3;
				else 
					img2 += ((doodlerPowerupTime/50) % 3) + 6;
				// The base image is drawn with flags 0x90 and the animated frame on top of it with
				// 0x10.
				p_gfx_drawSubImage(img,posLX,(posLY), 0x90 | mask, 4096, 4096,0,0);
				p_gfx_drawSubImage(img+img2,posLX,(posLY), 0x10 | mask, 4096, 4096,0,0);				
			}			
		}
		
		/* Shield powerup */
		if(doodlerHasShield)
		{
			img = 531;
			img2 = ((doodlerShieldTime/50) %3);
			// From 8000 on, about one frame in three is skipped at random, so the shield flickers.
			if(doodlerShieldTime >= 8000 && rand()%3==0)
				;
			else
				p_gfx_drawSubImage(img+img2,pos>>16,posLY - 29, 0x30, 4096, 4096,0,0);
		}
		
		/* Death animation */
		if(doodlerIsDead && doodlerDieType == 0)
		{
			// Die type 0 keeps the normal body and adds this 3-frame overlay above it.
			img = 457;
			img2 = ((doodlerDieTime/50) %3);
			int baseX = pos >> 16;
			p_gfx_drawSubImage(img+img2,pos>>16,
					posLY - 46, 0x90, 4096, 4096,0,0);
		}
		egfx_pop();
	}
}

/* ============================================================================ */
//                                    DOODLER - SHOES
/* ============================================================================ */

public static int doodler_shoesGetFrame(int frameNo)
{
	// This maps a shoe time step to a sprite frame: 0→4, 1 and 4→2, 3 and 5→1, and anything
	// else→0.
	switch(frameNo)
	{
		case 0:	
			return 4;
		case 1:
		case 4:
			return 2;
		case 3:
		case 5:
			return 1;
		case 2:
		case 6:
		default:
			break;
	}
	return 0;
}

/* ============================================================================ */
//                                    GAME - LOGIC
/* ============================================================================ */
public static void logicPreinit()
{
	logicScore = 0;
	logicTime = 0;
	// doodlerPaint draws nothing while logicIsRunning is false.
	logicIsRunning = true;
	logicStarted = false;
	
	g_calibration = false;		
}

public static void logicLoad()
{
	
}

public static void logicFree()
{
	worldFree();
	worldUninit();
}

/**
 * This resets score, controls, doodler, objects and view for a new run before the world is loaded
 * and reset.
 */
public static void logicStart()
{
	System.gc();
	
	/* Game Status */
	logicScore = 0;
	logicTime = 0;

	/* Controls */
	logicControlsDestVelocity = 0;							
	logicControlsVelocity = 0;					
	logicControlTime = 0;
	
	/* Doodler */
	doodlerReset();
	
	/* Objects */
	objects_reset();
	
	/* Running */
	logicIsRunning = true;
	logicStarted = false;
	logicIsEndScene = false;
	
	/* Achievements */
	achievement_start();

	/* Stats */
	statsIncrease(0, 1);
	
	logicDuration = 0;
	viewReset();
	viewInitGameOverlay();
	
	scenario_init();
	/* Starts acceleration sensor */
	mrg_startAccelerationSensor();
	
	/* Reset Openfeint load status */
	dopenfeint_loaded = false;

	/* World */
	worldLoad();
	worldReset();
	
	dfb_clear();
}

public static void logicInit()
{
	
}

}
