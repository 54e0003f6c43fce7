package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity 
    implements Runnable, View.OnTouchListener
{
    public static int[]     animObjects;
    public static int       doodlerJumps;
    public static int       doodlerY;
    public static boolean   dopenfeint_loaded;
    public static int       dynamic_X_RES;
    public static int       dynamic_Y_RES;
    public static boolean   g_calibration;
    public static int       g_calibrationOffset;
    public static boolean   g_isMiniScene;
    public static boolean   g_isTransitionToMenu;
    public static int       g_miniSceneBannerTime;
    public static int       g_miniSceneSfxTime;
    public static int       g_theme;
    public static int[]     gameObjects;
    public static int       gametime;
    public static int       lastLoaded;
    public static int       logicControlTime;
    public static int       logicControlsDestVelocity;
    public static int       logicControlsVelocity;
    public static int       logicDuration;
    public static boolean   logicIsEndScene;
    public static boolean   logicIsRunning;
    public static int       logicScore;
    public static boolean   logicStarted;
    public static int       logicTime;
    public static int       p_acceleration_x;
    public static byte[]    p_options;
    public static int[]     tmpXmasImages;
    public static int[]     tmpXmasOffset;
    public static int       worldDecoOffset;
    public static int[]     worldDecos;
    public static int[]     worldInitialDecos;
    public static int[]     worldXmasBg;
    public static int[]     worldXmasImages;
    public static int[]     worldXmasInitialBg;

    public static void
    logicUpdate( int elapsedTime ) {
        int     acceleration, tmpAcceleration, tmpCalibration;

        // This is called on every update for as long as dopenfeint_loaded stays false.
        if ( !dopenfeint_loaded ) {
            dopenfeint_getScores();
        }

        if ( !logicStarted ) {
            // Nothing moves until 500 time units have passed. The overshoot is kept, so 520
            // accumulated leaves logicTime at 20 for the first running update.
            logicTime = logicTime + elapsedTime;
            if ( logicTime >= 500 ) {
                logicStarted = true;
                logicTime = logicTime - 500;
            }
        }
        else if ( logicIsRunning ) {
            // Without the calibration option the tilt gain is a fixed 2.2, e.g. a reading of 100
            // gives 220. g_calibrationOffset is not applied in this path.
            acceleration = p_acceleration_x * 220 / 100;

            if ( p_options[10]!=0 ) {
                // Calibrated tilt, scaled by the sensitivity option
                tmpCalibration = p_options[9] * 2 + 110;
                tmpAcceleration = p_acceleration_x - g_calibrationOffset;
                if ( p_options[9] * 2 > 110 ) {
                    tmpCalibration += p_options[9] * 2 - 110;
                }
                acceleration = tmpCalibration * tmpAcceleration / 100;
            }

            // The tilt overwrites the target on every running update, so a value set by
            // logicKeyDown lasts only until the next call here.
            logicControlsDestVelocity = acceleration * 1;
            // The arithmetic shift divides by 8 and rounds toward negative infinity. The clamp
            // then keeps the target within ±18022.
            logicControlsDestVelocity >>= 3;
            logicControlsDestVelocity = utilClamp( logicControlsDestVelocity,
                -18022, 18022 );

            logicControlTime += elapsedTime;

			// The velocity is blended in fixed steps of 16 time units so the response does not
			// depend on frame rate. The remainder carries into the next call.
			while( logicControlTime >= 16 ) {
				logicControlTime -= 16;

                // The blend uses the smoother weights only when the velocity is smaller in
                // magnitude than the target and has the same utilSignZero. The second clause
                // already requires equal signs, so the third adds no further case. Each weight
                // pair sums to 8192 (573+7619, 1720+6472), the same unit logicKeyDown uses for one
                // key step.
                if ( (utilAbs( logicControlsVelocity ) < utilAbs( logicControlsDestVelocity )) &&
                     (utilSignZero( logicControlsVelocity )==utilSignZero( logicControlsDestVelocity )) &&
                     ((utilSignZero( logicControlsVelocity )==utilSignZero( logicControlsDestVelocity )) || (utilAbs( logicControlsVelocity )<=1024) || (utilAbs( logicControlsDestVelocity )<=1024)) ) {
                    // Speeding up in the same direction: smoother response
                    logicControlsVelocity = fpMul( logicControlsDestVelocity, 573 ) +
                        fpMul( logicControlsVelocity, 7619 );
                }
                else {
                    // Slowing down or turning: quicker response
                    logicControlsVelocity = fpMul( logicControlsDestVelocity, 1720 ) +
                        fpMul( logicControlsVelocity, 6472 );
                }
			}

			logicTime += elapsedTime;

			// The world advances one step per elapsed time unit. The loop stops at once if a step
			// clears logicIsRunning, and any unspent time stays in logicTime.
			while ( (logicTime>=1) && (logicIsRunning) )
			{
				logicTime--;
				worldUpdate();
				logicScore = doodlerGetProgress();
			}

			// The horizontal velocity is applied once per call, after all world steps for this
			// call.
			doodlerUpdateVelocityX( logicControlsVelocity );

			logicDuration += elapsedTime;

			viewUpdateGameOverlay( elapsedTime );

			if ( g_isMiniScene ) {
                g_miniSceneSfxTime += elapsedTime;
                g_miniSceneBannerTime += elapsedTime;
            }
            else {
                // Outside a mini scene the banner timer keeps falling, and nothing here sets a
                // lower bound.
                g_miniSceneBannerTime -= elapsedTime;
            }
        }
    }

    public static int
    logicGetScore() {
        return logicScore;
    }

    public static void
    logicPaint( boolean showOverlay ) {
        // The paint order is the stacking order: background, world, game overlay, optional banner,
        // pause overlay, HUD, then border on top.
        viewPaintGameBg( 0 );
        worldPaint();
        viewPaintGameOverlay( true );

        if ( g_theme==105 ) {
            scenario_paintBanner();
        }

        // The pause overlay is also drawn during a transition to the menu, even when showOverlay
        // is false.
        if ( (showOverlay) || (g_isTransitionToMenu) ) {
            viewPaintPauseOverlay();
        }

        viewPaintHud( logicScore );

        viewDrawBorder();
    }

    public static void
    logicFire() {
        doodlerShoot( (dynamic_X_RES>>1), 0 );
    }

    public static void
    logicPointerDown( int x, int y ) {
        // A draggable object under the pointer takes priority over shooting.
        if ( !objects_isDraggable( x, y ) ) {
            doodlerShoot( x, y );
        }
    }

    public static void
    logicPointerReleased( int x, int y ) {
        objects_clearDragging();
    }

    public static void
    logicPointerDragged( int x, int y ) {
        objects_drag( x, y );
    }

    public static void
    logicKeyDown( int dx, int dy ) {
        // dy is ignored, and one key step equals 8192. This value is not clamped here.
        logicControlsDestVelocity = (dx * 8192 * 1);
    }

    public static void
    logicKeyUp( int dx, int dy ) {
        logicControlsDestVelocity = 0;
    }

    public static void
    logicEndScene() {
        // This guard ensures the duration and jump statistics are recorded only once per scene.
        // logicIsRunning stays true until logicEndEndScene.
        if ( !logicIsEndScene ) {
            statsIncrease( 4, logicDuration );
            stats_condSet( 5, logicDuration, true );
            stats_set( 6, logicDuration );

            statsIncrease( 11, doodlerJumps );
            stats_condSet( 12, doodlerJumps, true );
            stats_set( 13, doodlerJumps );

            stats_set_average_jumps();

            logicIsEndScene = true;
            // The end scene starts the results at 1356, while logicToResults starts them at 0.
            resultsSetY( 1356 );

            mrg_stopAccelerationSensor();
            modePush( 4001 );
        }
    }

    public static void
	logicEndEndScene() {
		logicIsRunning = false;
	}

	public static void
    logicToResults() {
        // This runs only once, because it clears logicIsRunning itself.
        if ( logicIsRunning ) {
            logicIsRunning = false;
            resultsSetY( 0 );

            mrg_stopAccelerationSensor();
            modePush( 4001 );
        }
    }
    public static void
    logicEnd() {
        popupTruncateQueue( 1 );
        popupClose();
        mainBackToMenus();
    }

    public static void
    logicResize() {

    }

    public static int
    logicControlsUpdate( int current, int destination, int speed ) {
        // Moves current toward destination by at most speed and snaps once within speed. For
        // example, 10→15 at speed 8 gives 15, and 0→20 at speed 8 gives 8.
        if ( ((current<=destination)&&(current>=(destination-speed))) || ((current>=destination)&&(current<=(destination+speed))) ) {
            current = destination;
        }
        else {
            if ( current < destination ) {
                current = current + speed;
            }
            else {
                current = current - speed;
            }
        }
        return current;
    }

	
	// **************
	// *** WORLD ***
	public static void
	worldPreinit() {
	    // -1 makes the first worldLoad run, since worldLoad returns early only when lastLoaded is
	    // 0.
	    lastLoaded = -1;
		tmpXmasImages = new int[3];
        tmpXmasOffset = new int[3];
	}

	public static void
	worldLoad() {
        if ( lastLoaded == 0 ) {
            return;
        }

        // Game decos
        worldInitialDecos = p_getFile_int( 1, 3290,
            224, null );

        // Xmas backgrounds
        worldXmasInitialBg = p_getFile_int( 1, 3514,
            40, null );

        // The working copies match the loaded sizes; worldReset refills them from the initial
        // arrays.
        worldDecos = new int[ worldInitialDecos.length ];
        worldXmasBg = new int[ worldXmasInitialBg.length ];

        lastLoaded = 0;

        // Xmas images
        worldXmasImages = p_getFile_int( 1, 3554, 112, null );
	}

	public static void
	worldUninit() {
	    tmpXmasImages = null;
	    tmpXmasOffset = null;
	}

    public static void
    worldFree() {
        // Decos
        worldDecos = null;
        worldInitialDecos = null;

        // Xmas images
        worldXmasImages = null;

        // Xmas backgrounds
        worldXmasBg = null;
        worldXmasInitialBg = null;
    }

    public static void
    worldReset() {
        int     i;

        // Decos
        for( worldDecoOffset=0,i=0;i<worldInitialDecos.length;i++){
            worldDecos[i] = worldInitialDecos[i];
        }

        // Xmas backgrounds
        for( i=0;i<worldXmasInitialBg.length;i++ ) {
            worldXmasBg[i] = worldXmasInitialBg[i];
        }
    }

	public static void
	worldNormalize( int y ) {
        doodlerUpdateProgress( y );
        // Objects move by -y while the doodler, bullets, decorations and overlay receive +y.
        objects_move( -y );
        doodlerMoveBullets( y );
        worldDecorationsMove( y );
        viewOffsetGameOverlay( y );
    }

    public static void
    worldNoNormalize() {

    }

    public static void
    worldUpdate() {
        doodlerUpdate();
        worldUpdateCamera();
        objects_update();
        doodlerBulletsUpdate();

        if ( !doodlerIsEndScene() ) {
            doodlerDetectCollision();
        }
    }

    public static void
    worldUpdateCamera() {
        if ( !g_calibration ) {
            // 1589248 is 194<<13. Once the doodler rises above it, the excess shifts the world and
            // the doodler is pinned at that height. This is skipped during calibration.
            if ( doodlerY>1589248 )
            {
                worldNormalize( doodlerY-1589248 );
                doodlerY = 1589248;
            }
            else {
                worldNoNormalize();
            }
        }
    }

    public static void
    worldPaint() {
        worldDecorationsPaint();
		objects_paint();
		doodlerPaintBullets();
		t_gfx_setClip( 0, 0, dynamic_X_RES, dynamic_Y_RES );
		doodlerPaint();
        t_gfx_setClip( 0, 0, dynamic_X_RES, dynamic_Y_RES );
    }

    public static void
    worldDecorationsMove( int off ) {
        int     i, y, imgId;

        // Only negative offsets accumulate. worldNormalize passes only positive values, so from
        // there nothing is added.
        if ( off<0 ) {
            worldDecoOffset += off;
        }

        // worldDecos holds 28 pairs of (position, image index); the image index selects an (image
        // id, align) pair in worldXmasImages.
        for ( i=0;i<56;i+=2 ) {
            // The division happens before the multiply, so the screen y changes in steps of 10
            // score units. For example, a gap of 1000 gives 100*724>>9 = 141.
            y = ( (logicGetScore()-worldDecos[i])/10*724 )>>9;
            imgId = worldXmasImages[worldDecos[i+1]*2];

            // A decoration that has left the bottom of the screen by more than its height is
            // recycled 82900 higher. Entries at 0 or below are never recycled.
            if ( y>(dynamic_Y_RES+t_gfx_getImageHeight( imgId)) ) {
                if ( worldDecos[i]>0 ) {
                    worldDecos[i] += 82900;
                }
            }
        }

        for ( i=0;i<10;i++ ) {
            y = ( (logicGetScore()-worldXmasBg[i])/20*724 )>>9;

            // Background layers are recycled 130580 higher once they are two screens below.
            if ( y>(dynamic_Y_RES<<1) ) {
                if ( worldXmasBg[i]>0 ) {
                    worldXmasBg[i] += 130580;
                }
            }
        }
    }

    public static void
    worldDecorationsPaint() {
        int     y, imgId, i, x, j, align;

        worldXmasBgPaint();

        for ( i=0;i<56;i+=2 ) {
            y = ( (logicGetScore()+(worldDecoOffset>>13)-worldDecos[i])/10*724 )>>9;

            imgId = worldXmasImages[worldDecos[i+1]*2];
            align = worldXmasImages[worldDecos[i+1]*2+1];
            // Align 0 is drawn at the left edge with 32, align 1 at the right edge with 96, and
            // any other value at three quarters of the width with 48.
            if ( align==0 ) {
                align = 32;
                x = 0;
            }
            else if ( align==1 ) {
                align = 96;
                x = dynamic_X_RES;
            }
            else {
                align = 48;
                x = dynamic_X_RES*3>>2;
            }

            if ( (y>-t_gfx_getImageHeight(imgId)/2) &&
                (y<(dynamic_Y_RES+t_gfx_getImageHeight(imgId)/2)) ) {
                egfx_push();
                // Sub-pixel remainder of the parallax position
                j=( ((worldDecoOffset+((logicGetScore()-worldDecos[i])<<13))/10/8192*724)>>9 );
                p_egfx_coord_move_f( 0.0f, (float)( (worldDecoOffset+((logicGetScore()-worldDecos[i])<<13))/10.0/8192.0*724.0/512.0 - j ) );

                // Image 262 is drawn only by its animated case below.
                if ( imgId!=262 ) {
                    p_gfx_drawSubImage( imgId, x, y, align,
                        4096, 4096,
                        0, 0 );
                }
                switch ( imgId )
                {
                    case 262:
                        // The cycle has 28 frames of 50 time units each. Frames 0–10 show 262–272,
                        // 11–25 show 262, and 26–27 show 274–275.
                        j = gametime/50%28;
                        if ( j<11 ) {
                            imgId += j;
                        }
                        else if ( j>25 ) {
                            imgId += j - 14;
                        }

                        p_gfx_drawSubImage( imgId, x, y, align,
                            4096, 4096,
                            0, 0 );
                        break;

                    case 301:
                        imgId++;
                        j = gametime / 50 % 30;
                        if ( j<4 ) {
                            imgId += j % 4;
                            p_gfx_drawSubImage( imgId, x - 89, y - 151, align,
                                4096,
                                4096,
                                0, 0 );
                        }
                        break;

                    case 306:
                        imgId++;
                        j = gametime/50%28;
                        if ( j<18 ) {
                            imgId += j % 18;
                            p_gfx_drawSubImage( imgId, x + 14, y + 14, align,
                                4096, 4096,
                                0, 0 );
                        }
                        imgId++;
                        break;

                    case 325:
                        imgId++;
                        j = 9;
                        imgId += gametime / 50 % j;
                        p_gfx_drawSubImage( imgId, x - 4, y - 113, align,
                            4096, 4096,
                            0, 0 );
                        imgId++;
                        break;

                    case 335:
                        imgId++;
                        j = gametime/50%28;
                        if ( j < 3 ) {
                            imgId += j % 3;
                            p_gfx_drawSubImage( imgId, x + 62, y - 152, align,
                                4096, 4096,
                                0, 0 );
                        }
                        break;

                    case 341:
                        imgId++;
                        j = 9;
                        imgId += gametime / 33 % j;
                        p_gfx_drawSubImage( imgId, x - 28, y - 113, align,
                            4096, 4096,
                            0, 0 );
                        break;

                    case 351:
                        imgId++;
                        // The four overlays use cycles of 52, 45, 47 and 36, so they drift apart.
                        // The first overlay is always drawn and holds frame 352 outside its 9
                        // animated steps.
                        j = gametime/50%52;
                        if ( j < 9 ) {
                            imgId += j % 9;
                        }
                        p_gfx_drawSubImage( imgId, x + 35, y + 63, align,
                            4096, 4096,
                            0, 0 );
                        imgId = 361;

                        j = gametime/50%45;
                        if ( j < 3 ) {
                            imgId += j % 3;
                            p_gfx_drawSubImage( imgId, x + 39, y - 38, align,
                                4096, 4096,
                                0, 0 );
                        }
                        imgId = 364;

                        j = gametime/50%47;
                        if ( j < 11 ) {
                            imgId += j % 11;
                            p_gfx_drawSubImage( imgId, x + 0, y + 159, align,
                                4096, 4096,
                                0, 0 );
                        }
                        imgId = 375;

                        j = gametime/50%36;
                        if ( j < 3 ) {
                            imgId += j % 3;
                            p_gfx_drawSubImage( imgId, x + 43, y - 216, align,
                                4096, 4096,
                                0, 0 );
                        }

                        break;

                    case 378:
                        imgId++;
                        j = gametime/50%30;
                        if ( j < 5 ) {
                            imgId += j % 5;
                            p_gfx_drawSubImage( imgId, x + 31, y + 5, align,
                                4096, 4096,
                                0, 0 );
                        }
                        break;

                    case 384:
                        imgId++;
                        j = gametime/50%7;
                        if ( j < 7 ) {
                            p_gfx_drawSubImage( imgId + j, x + 0, y + 19, align,
                                4096, 4096,
                                0, 0 );
                        }
                        imgId += 7;

                        // This second overlay uses images 392–398 with the same frame j as the
                        // first.
                        p_gfx_drawSubImage( imgId + j, x + 45, y - 113, align,
                            4096, 4096,
                            0, 0 );
                        break;

                    case 400:
                        imgId++;
                        j = gametime/50%5;
                        p_gfx_drawSubImage( imgId + j, x + 0, y - 77, align,
                            4096, 4096,
                            0, 0 );
                        break;

                    case 406:
                        imgId++;
                        j = gametime/50%9;
                        p_gfx_drawSubImage( imgId + j, x - 46, y - 14, align,
                            4096, 4096,
                            0, 0 );
                        imgId = 416;

                        p_gfx_drawSubImage( imgId + j, x + 0, y - 89, align,
                            4096, 4096,
                            0, 0 );
                        break;

                    case 425:
                        imgId++;
                        j = gametime/33%7;
                        p_gfx_drawSubImage( imgId + j, x + 2, y - 155, align,
                            4096, 4096,
                            0, 0 );
                        break;
                }

                egfx_pop();
            }
        }

    }

    public static void
    worldXmasBgPaint() {
        int     y, i, x, j, align;
        int     numImages=0;

        x = 0;
        align = 32;
        for ( i=0;i<10;i++ )
        {
            y = ( (logicGetScore()+(worldDecoOffset>>13)-worldXmasBg[i])/20*724 )>>9;

            // Layers are drawn while within one screen above the view and up to two screens below.
            if ( (y>-dynamic_Y_RES) && (y<(dynamic_Y_RES<<1)) )
            {
                egfx_push();
                // Sub-pixel remainder of the parallax position
                j=( ((worldDecoOffset+((logicGetScore()-worldXmasBg[i])<<13))/20/8192*724)>>9 );
                p_egfx_coord_move_f( 0.0f, (float)( (worldDecoOffset+((logicGetScore()-worldXmasBg[i])<<13))/20.0/8192.0*724.0/512.0 - j ) );

                switch( i ) {
                    case 0:
                        tmpXmasImages[0] = 259;
                        tmpXmasOffset[0] = (dynamic_Y_RES-678);
                        numImages = 1;

						x=dynamic_X_RES;
                        align = 96;
                        break;

                    case 1:
                        tmpXmasImages[0] = 260;
                        tmpXmasImages[1] = 261;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 111;
                        numImages = 2;

                        x=0;
                        align = 32;
                        break;

                    case 2:
                        tmpXmasImages[0] = 243;
                        tmpXmasImages[1] = 244;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 158;
                        numImages = 2;

                        x=0;
                        align = 32;
                        break;

                    case 3:
                        tmpXmasImages[0] = 250;
                        tmpXmasImages[1] = 251;
                        tmpXmasImages[2] = 252;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 141;
                        tmpXmasOffset[2] = tmpXmasOffset[0];
                        numImages = 3;

						x=452;
                        align = 96;
                        break;

                    case 4:
                        tmpXmasImages[0] = 255;
                        tmpXmasImages[1] = 256;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 53;
                        numImages = 2;

                        x=dynamic_X_RES;
                        align = 96;
                        break;

                    case 5:
                    // Layers 5 and 7 share the same images.
                    case 7:
                        tmpXmasImages[0] = 253;
                        tmpXmasImages[1] = 254;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 45;
                        numImages = 2;

                        x=0;
                        align = 32;
                        break;

                    case 6:
                        tmpXmasImages[0] = 257;
                        tmpXmasImages[1] = 258;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 36;
                        numImages = 2;

                        x=dynamic_X_RES;
                        align = 96;
                        break;

                    case 8:
                        tmpXmasImages[0] = 245;
                        tmpXmasImages[1] = 246;
                        tmpXmasOffset[0] = 0;
                        tmpXmasOffset[1] = 63;
                        numImages = 2;

                        x=dynamic_X_RES;
                        align = 96;
                        break;

                    case 9:
                        tmpXmasImages[0] = 247;
                        tmpXmasImages[1] = 248;
                        tmpXmasImages[2] = 249;
                        tmpXmasOffset[0] = 0;

                        // Layer 9 puts its second image above the first, by half the sum of both
                        // heights.
                        tmpXmasOffset[1] = tmpXmasOffset[0] -
                        ((t_gfx_getImageHeight( tmpXmasImages[0]) +
                        t_gfx_getImageHeight(tmpXmasImages[1]))>>1);
                        tmpXmasOffset[2] = tmpXmasOffset[0];
                        numImages = 3;

                        x=0;
                        align = 32;
                        break;
                }

                for ( j=0;j<numImages;j++ )
                {
                    egfx_push();

                    // This is true when dynamic_X_RES exceeds about 452 (320*724/512 = 452.5). The
                    // stretch then scales by dynamic_X_RES/452 in 16.16 form, e.g. 904 gives 2.0.
                    // 1.5258789e-05 is 1/65536.
                    if ( ((dynamic_X_RES<<9) / 724)>320 )
                    {
                        if ( (j==0) && (i==0) ) {
                            p_egfx_pixel_stretch_f( ((dynamic_X_RES<<16)/452)*1.5258789e-05F, 1.0f );
                        }
                        else if ( (i==1) || (i==2) || (i==3) ) {
                            egfx_stretchAbout( ((dynamic_X_RES<<16)/452), 65536, 0, 0 );
                        }
                    }

                    p_gfx_drawSubImage( tmpXmasImages[j], x, y+tmpXmasOffset[j], align,
                        4096, 4096,
                        0, 0 );

                    egfx_pop();
                    // After the first image, x moves one width of image 0 away from its anchor,
                    // and after the second it moves back. Layer 9 keeps x fixed.
                    if ( i!=9 ) {
                        if ( align==32 ) {
                            if ( j==0 ) {
                                x+=t_gfx_getImageWidth( tmpXmasImages[0] );
                            }
                            else {
                                x-=t_gfx_getImageWidth( tmpXmasImages[0] );
                            }
                        }
                        else if ( align==96 ) {
                            if ( j==0 ) {
                                x-=t_gfx_getImageWidth( tmpXmasImages[0] );
                            }
                            else {
                                x+=t_gfx_getImageWidth( tmpXmasImages[0] );
                            }
                        }
                    }

                    // After the second image, y moves down half the height of image 0, and the
                    // alignment switches to 64 or 0 for the third.
                    if ( j==1 ) {
                        y+=t_gfx_getImageHeight(tmpXmasImages[0])>>1;

                        if ( align==96 ){
                            align = 64;
                        }
                        else {
                            align = 0;
                        }
                    }

                }

                egfx_pop();

            }
        }
    }

    public static void
    objects_preinit() {
        // These sizes are fixed here and are not derived from any loaded data.
        gameObjects = new int[ 1950 ];
        animObjects = new int[ 12 ];
    }

    public static void
    objects_free() {
        gameObjects = null;
        animObjects = null;
    }

}
