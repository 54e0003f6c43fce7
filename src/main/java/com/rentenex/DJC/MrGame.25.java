package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

    public static int g_theme;

    public static int p_clipx0;
    public static int p_clipx1;
    public static int p_clipy0;
    public static int p_clipy1;

    /**
     * Indexed with & 511, so it must hold at least 512 entries.
     */
    public static short[] appSinCosTable;

    public static boolean p_mainGroupsLoaded;

    /**
     * Tiles the image downward from startY over maxY pixels inside a temporary clip as wide as the
     * current clip; the last tile is cut by the clip, e.g. maxY 100 with 32-pixel tiles draws 4
     * tiles, the last showing 4 rows. The image height must be positive or the loop never ends.
     */
    public static void viewFillWithRotatedImageH(int image, int startX, int startY, int maxY, int rotNorm) {
        // The clip is saved as x, y, width, height from the edge fields so the same values can be
        // handed back to t_gfx_setClip.
        int clipX = p_clipx0;
        int clipY = p_clipy0;
        int clipWidth = p_clipx1 - p_clipx0;
        int clipHeight = p_clipy1 - p_clipy0;
        
        // create a custom clip for the fill area
        t_gfx_setClip(startX, startY, clipWidth, maxY);

        int imageHeight = t_gfx_getImageHeight(image);

        for (int drawY = startY; drawY < (startY + maxY); drawY += imageHeight) {
            p_gfx_drawSubImage(image, startX, drawY, rotNorm | 0, 4096, 4096, 0, 0);        
        }
        
        // reset clip to previously defined one
        t_gfx_setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Fill an area with an image, tiled from the given anchor corner.
     * @param image32x32 image to tile
     * @param fillStartX anchor x
     * @param fillStartY anchor y
     * @param fillMaxWidth width of the area
     * @param fillMaxHeight height of the area
     * @param alignBits 0 left top, 64 right top, 128 left bottom, anything else right bottom
     */
    public static void viewFillAreaWithImage(int image32x32, int fillStartX, int fillStartY, int fillMaxWidth, int fillMaxHeight, int alignBits) {
        // An empty or negative area draws nothing and leaves the clip untouched.
        if ((fillMaxWidth <= 0) || (fillMaxHeight <= 0))
            return;

        if (alignBits == 0) {
            // align needs no custom clip, use the fast api rendering version instead
            gfx_fillAreaWithImage(image32x32, fillStartX, fillStartY, fillMaxWidth, fillMaxHeight);
            
        } else {
            int clipX = p_clipx0;
            int clipY = p_clipy0;
            int clipWidth = p_clipx1 - p_clipx0;
            int clipHeight = p_clipy1 - p_clipy0;

            // image measures
            int imageWidth = t_gfx_getImageWidth(image32x32);
            int imageHeight = t_gfx_getImageHeight(image32x32);

            // The clip extends left and/or up from the anchor and the loops below tile away from
            // it, so partial tiles are cut at the far side. Any alignBits other than 0, 64 or 128
            // takes the right-bottom path.
            if (alignBits == 64) {
                // right top
                t_gfx_setClip(fillStartX - fillMaxWidth, fillStartY, fillMaxWidth, fillMaxHeight);

            } else if (alignBits == 128) {
                // left bottom
                t_gfx_setClip(fillStartX, fillStartY - fillMaxHeight, fillMaxWidth, fillMaxHeight);
                
            } else {
                // right bottom if none match
                t_gfx_setClip(fillStartX - fillMaxWidth, fillStartY - fillMaxHeight, fillMaxWidth, fillMaxHeight);
            }

            if (alignBits == 64) {
                // The image size must be positive here, otherwise these loops never end.
                for (int drawY = fillStartY; drawY < (fillStartY + fillMaxHeight); drawY += imageHeight) {
                    for (int drawX = fillStartX; drawX > (fillStartX - fillMaxWidth); drawX -= imageWidth) {
                        p_gfx_drawSubImage(image32x32, drawX, drawY, 64, 4096, 4096, 0, 0);        
                    }
                }

            } else if (alignBits == 128) {
                for (int drawY = fillStartY; drawY > (fillStartY - fillMaxHeight); drawY -= imageHeight) {
                    for (int drawX = fillStartX; drawX < (fillStartX + fillMaxWidth); drawX += imageWidth) {
                        p_gfx_drawSubImage(image32x32, drawX, drawY, 128, 4096, 4096, 0, 0);        
                    }
                }

            } else {
                // right bottom if none match
                for (int drawY = fillStartY; drawY > (fillStartY - fillMaxHeight); drawY -= imageHeight) {
                    for (int drawX = fillStartX; drawX > (fillStartX - fillMaxWidth); drawX -= imageWidth) {
                        p_gfx_drawSubImage(image32x32, drawX, drawY, 192, 4096, 4096, 0, 0);        
                    }
                }
            }
            
            // reset clip to previously defined one
            t_gfx_setClip(clipX, clipY, clipWidth, clipHeight);
	    }
    }
    
    /**
     * Paints a black overlay whose opacity follows the fade position.
     *
     * @param dynFadePosition current fade position.
     * @param fadeSteps length of the fade.
     */
    public static void viewPaintFadeToBlack(int dynFadePosition, int fadeSteps) {
        if (dynFadePosition < 0) dynFadePosition = 0;
        // Clamped to 0..fadeSteps - 1, so the overlay never reaches opaque: with 10 steps the last
        // position gives 255 * 9 / 10 = 229. fadeSteps must be positive, otherwise the division
        // throws ArithmeticException.
        if (dynFadePosition >= fadeSteps) dynFadePosition = fadeSteps - 1;

        viewPaintOverlay(255 * dynFadePosition / fadeSteps);
    }

    public static void viewPaintOverlay(int alpha8bitVol) {
        // The alpha goes in the top byte of an otherwise black color, e.g. 229 becomes 0xE5000000;
        // only the low 8 bits of the argument count.
        gfx_setColorExt((alpha8bitVol & 0xff) << 24, 18);
        t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
        // Reset the color so later drawing is not blended with the overlay.
        gfx_setColorExt(0x00000000, 0);    
    }

    public static int p_em_currentMenuTopic;
    public static String[] p_allTexts = new String[175];

    public static void viewPaintSimpleBox(int startX, int startY, int width, int height) {
        gfx_setColorExt(0xE8E8D8, 0);
        int sidePois = 2;
        t_gfx_fillRect(startX, startY, width, height);

        // border drawing
        gfx_setColorExt(0x202040, 0);

        // sidePois is fixed at 2, so the border is always four 2-pixel bars drawn inside the box
        // over the fill.
        if (sidePois <= 1) {
            t_gfx_drawRect(startX, startY, width, height);
        } else {
            t_gfx_fillRect(startX, startY, sidePois, height);
            t_gfx_fillRect(startX + width - sidePois, startY, sidePois, height);
            t_gfx_fillRect(startX, startY, width, sidePois);
            t_gfx_fillRect(startX, startY + height - sidePois, width, sidePois);
        }
    }

    /**
     * Paint a button with given parameters.
     * @param startX
     * @param startY
     * @param width
     * @param height
     * @param focus
     */
    public static void viewDrawButton(int startX, int startY, int width, int height, boolean focus) {
        
        int resId = 444;
        if (focus) resId = 447;
        
        int widthReduce = t_gfx_getImageWidth(resId) + t_gfx_getImageWidth(resId + 2);
        // Caps are resId and resId + 2, with resId + 1 as the repeated middle; integer division
        // drops the remainder, e.g. width 60 with 10-pixel caps and an 8-pixel middle gives 5.
        int fillerAmount = (width - widthReduce) / t_gfx_getImageWidth(resId + 1);

        for (int i = 0; i < 3; i++) {
            p_gfx_drawSubImage(resId + i, startX, startY, 0, 4096, 4096, 0, 0);
            
            startX += t_gfx_getImageWidth(resId + i);
            // The middle image is drawn once by the outer loop and fillerAmount more times here,
            // fillerAmount + 1 in all; with the numbers above the button comes out 68 pixels wide.
            if (i == 1) {
                while (fillerAmount > 0) {
                    p_gfx_drawSubImage(resId + i, startX, startY, 0, 4096, 4096, 0, 0);
                    startX += t_gfx_getImageWidth(resId + i);
                    
                    fillerAmount--;
                }
            }
        }
    }

    public static int doodlerProgress;

    public static void viewPaintGameBg(int mainView) {
        viewPaintBg(doodlerProgress);
    }

    public static void viewPaintGameBgBase() {
        int startX = 0;
        gfx_fillAreaWithImage(434, 0, 0, startX, dynamic_Y_RES);
        gfx_fillAreaWithImage(434, startX, 0, dynamic_X_RES - startX, dynamic_Y_RES);
    }
    
    /**
     * xPos is used as the vertical offset of the pattern; rows repeat every 722 pixels until one
     * screen height past the offset is covered.
     */
    public static void viewPaintMenuBgSingle(int xPos) {
        int yPos = 0;
        int yBlock = 722;
        yPos += xPos;

        int yAddDown = yPos + dynamic_Y_RES;

        t_gfx_setClip(0, 0, dynamic_X_RES, yAddDown);

        while (yPos < yAddDown) {
            xPos = 0;
            int xBlockCount = 0;

            while (xPos < dynamic_X_RES) {            	
                if (xBlockCount == 0) {

                    p_gfx_drawSubImage(0, xPos, yPos, 0, 4096, 4096, 0, 0);

                } else {
                    // Columns after the first crop a 388 x 722 region starting at source x 63; the
                    // step below is 447 - 59 = 388, so these pieces abut.
                    p_gfx_drawSubImage(482, xPos, yPos, 0, 388, 722, 63, 0);
                }

                xPos += 447;

                if (xBlockCount > 0) {
                    xPos -= 59;
                }

                ++xBlockCount;
            }

            yPos += yBlock;
        }

        // Restores the full-screen clip, not whatever clip was set before.
        t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);

        viewPaintMenuBottomOverlay2((yAddDown - dynamic_Y_RES));
    }

    public static void viewPaintMenuBg(int xPos) {
        // Until the main groups are loaded only a flat color is drawn.
        if (p_mainGroupsLoaded == true) {
            gfx_setColorExt(0x666666, 0);
            t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);

            int spaceBg = 451; // offset on x axys for seamless background.
            int posX = 0;
            int offY = -288;
            int spaceCnt = 0; // count of spaces set.
        	
            while(posX < dynamic_X_RES) {
                int offX = 4;
                if ((spaceCnt % 2) == 0) {
                 	offX = 0;
                }
                p_gfx_drawSubImage(1, posX, offY, 0 | (offX), 4096, 4096, 0, 0);
                p_gfx_drawSubImage(0, posX, 434, 0 | (offX), 4096, 4096, 0, 0);	

                posX += spaceBg;
                spaceCnt += 1;
            }
            egfx_push();
            // Horizontal stretch in 16.16 fixed point so the 452-pixel-wide art spans the screen,
            // e.g. a 904-wide screen gives 131072 (2.0); 65536 leaves the height unscaled. The
            // push and pop around it keep later drawing unaffected.
            egfx_stretchAbout((dynamic_X_RES << 16) / 452, 65536, 0, 0);
            p_gfx_drawSubImage(4, 0, (10 - 6) * dynamic_Y_RES / 10, 0 | 0x20, 4096, 4096, 0, 0);
            posX = 93;
            p_gfx_drawSubImage(5, posX, (10 - 6) * dynamic_Y_RES / 10 + 111, 0 | 0x20, 4096, 4096, 0, 0);
            posX = 0;
            p_gfx_drawSubImage(3, posX, dynamic_Y_RES + 84, 0 | 0x80, 4096, 4096, 0, 0);

            p_gfx_drawSubImage(6, 452, dynamic_Y_RES >> 4, 0 | 0x64, 4096, 4096, 0, 0);
            p_gfx_drawSubImage(7, 314, (dynamic_Y_RES >> 4) + 158, 0 | 0x64, 4096, 4096, 0, 0);
            egfx_pop();

        } else {
            gfx_setColorExt(0x5376A1, 0);
            t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
        }
    }

    public static void viewPaintPauseOverlay() {
        int LayerOffsetX = 0;
        int LayerOffsetY = 0;

        gfx_setColorExt(0xDD768BA2, 2);
        t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);

        // reset alpha blending
        gfx_setColorExt(0x00000000, 0);

        int puzCnt = 250;
        for (int puz = 0; puz < puzCnt; ++puz) {
            int imgIndex = 276;
            // one of five sizes
            int rndScale = utilPseudoRand(appSinCosTable[(10133 * puz >> 4) & 511], 5);

            int xtmp = 0;

            xtmp += utilPseudoRand(appSinCosTable[(54377 * puz >> 4) & 511], dynamic_X_RES);

            int ytmp = utilPseudoRand(appSinCosTable[(17431 * puz >> 4) & 511], dynamic_Y_RES);

            egfx_push();

            int scale = 0x10000;

            // Scales are 16.16 fixed point: 0x40000 / 10 = 26214, about 0.4, up to 0x80000 / 10,
            // about 0.8; any other rndScale keeps 1.0.
            if (rndScale == 0) {
                scale = 0x40000 / 10;
            } else if (rndScale == 1) {
                scale = 0x50000 / 10;
            } else if (rndScale == 2) {
                scale = 0x60000 / 10;
            } else if (rndScale == 3) {
                scale = 0x70000 / 10;
            } else if (rndScale == 4) {
                scale = 0x80000 / 10;
            }

            // scale drawings.
            egfx_scaleAbout(scale, xtmp, ytmp);

            p_gfx_drawSubImage(imgIndex, xtmp, ytmp, 0 | 0x30, 4096, 4096, 0, 0);

            egfx_pop();
        }

        int dynXtmp = LayerOffsetX;
        int dynXPause = LayerOffsetX;
        int dynYPause = LayerOffsetY;

        p_gfx_drawSubImage(12, dynXPause, dynYPause + (((dynamic_Y_RES >> 1)) - 28), 0 | (128), 4096, 4096, 0, 0);

        // p_em_currentMenuTopic must index one of the 175 entries of p_allTexts, and a null entry
        // throws on toLowerCase.
        String pause = p_allTexts[p_em_currentMenuTopic];
        pause = pause.toLowerCase();
        gfx_drawString(3, pause, 56, (dynamic_Y_RES >> 1) - 49, 0);

        if (dynamic_X_RES > 445) {
            // Width beyond 445 (231 + 214) is filled with 6-pixel pieces; tmpLeft rounds up and
            // always adds one more, e.g. a 480-wide screen gives 35, 6 pieces and xleft 36.
            int xleft = (dynamic_X_RES - 231) - 214;
            int tmpLeft = xleft / 6 + 1;
            xleft = tmpLeft * 6;

            int xtmp = dynXtmp;
            // Subtraction binds before >>, so this halves the overshoot of the rounded-up fill: 35
            // - 36 = -1 gives xmid -1, and it always lies between -3 and -1.
            int xmid = LayerOffsetX + ((dynamic_X_RES - 231) - 214 - xleft >> 1);

            xtmp += xmid;

            p_gfx_drawSubImage(438, dynXtmp + xmid, dynYPause + dynamic_Y_RES, 0 | 0x80, 4096, 4096, 0, 0);

            xtmp += 231;

            while (tmpLeft > 0) {
                p_gfx_drawSubImage(440, xtmp, dynamic_Y_RES + dynYPause, 0 | (128), 4096, 4096, 0, 0);

                xtmp += 6;

                --tmpLeft;
            }

            p_gfx_drawSubImage(441, dynXtmp + xtmp + 21, (dynamic_Y_RES + dynYPause) - 9, 0 | (128), 4096, 4096, 0, 0);

            p_gfx_drawSubImage(439, dynXtmp + xtmp, dynYPause + dynamic_Y_RES, 0 | (128), 4096, 4096, 0, 0);

        } else {
            int xtmp = dynXtmp;
            // At 445 pixels or narrower this offset is zero or negative, shifting the fixed-width
            // bar left.
            xtmp += ((dynamic_X_RES - 231) - 214 >> 1);

            p_gfx_drawSubImage(438, xtmp, dynYPause + dynamic_Y_RES, 0 | (128), 4096, 4096, 0, 0);
            p_gfx_drawSubImage(441, xtmp + 231 + 21, (dynamic_Y_RES + dynYPause) - 9, 0 | (128), 4096, 4096, 0, 0);
            p_gfx_drawSubImage(439, xtmp + 231, dynYPause + dynamic_Y_RES, 0 | (128), 4096, 4096, 0, 0);
        }
    }

    public static void viewPaintMenuBottom(int diff) {
        viewPaintMenuBottomOverlay(diff);
    }

    public static void viewPaintMenuBottomOverlay(int diff) {
    }

    public static void viewPaintMenuBottomOverlay2(int diff) {
    }

    public static void viewPaintGameBackgroundOverlay() {
    }

    public static int viewOverlayOffset;

    public static void viewInitGameOverlay() {
        viewOverlayOffset = 0;
        if (g_theme == 0)
            snow_reset();
    }

    public static void viewUpdateGameOverlay(int ms) {
        if (g_theme == 0)
            snow_update(ms);
    }

    public static void viewOffsetGameOverlay(int px) {
        // The offset accumulates for every theme; snow only runs for theme 0.
        viewOverlayOffset += px;
        if (g_theme == 0)
            snow_offset(px);
    }

    public static void viewPaintGameOverlay(boolean detailed) {
        if (g_theme == 0 && detailed)
            snow_paint();
    }

    public static boolean view_dimmerActive;
    public static boolean view_dimmerPainted;
    public static int view_dimmerAlpha;
    public static int view_dimmerInTimer;
    public static int view_dimmerOutTimer;

    /**
     * Call at the start of each frame; view_dimmerEndFrame relies on this flag to tell whether the
     * dimmer was painted during the frame.
     */
    public static void view_dimmerStartFrame() {
        view_dimmerPainted = false;
    }

    public static void view_dimmerEndFrame() {
        // The dimmer stays active next frame only if it was painted before the frame ended;
        // otherwise the paint below takes the fade-out branch.
        view_dimmerActive = view_dimmerPainted;
        view_dimmerPaint();
    }

    public static void view_dimmerReset() {
        view_dimmerActive = false;
        view_dimmerAlpha = -1;
        view_dimmerInTimer = 0;
        view_dimmerOutTimer = 0;
    }

    public static void view_dimmerUpdate(int ms) {
        if (view_dimmerActive && (view_dimmerInTimer > 0)) {
            view_dimmerInTimer = utilMax(0, view_dimmerInTimer - ms);
        }
        if (!view_dimmerActive && (view_dimmerOutTimer > 0)) {
            view_dimmerOutTimer = utilMax(0, view_dimmerOutTimer - ms);
            // Once the fade-out reaches zero everything resets, so the next viewPaintDimmer starts
            // over.
            if (view_dimmerOutTimer == 0) view_dimmerReset();
        }
    }

    public static void view_dimmerPaint() {
        if (!view_dimmerPainted) {

            int scale = 0;
            // scale is a fraction out of 512 (1 << 9), and the alpha passed on is view_dimmerAlpha
            // * scale / 256, so full strength is twice view_dimmerAlpha: 64 gives 128, and 75 ms
            // left of the fade-out gives scale 256 and alpha 64.
            if (view_dimmerInTimer > 0) scale = ((150 - view_dimmerInTimer) << 9) / 150;
            else if (view_dimmerOutTimer > 0) scale = ((view_dimmerOutTimer) << 9) / 150;

            if (view_dimmerActive) scale = 1 << 9;

            if (scale > 0) {
                viewPaintOverlay((view_dimmerAlpha * scale) >> 8);
            }
            view_dimmerPainted = true;
        }
    }

    public static void viewPaintDimmer() {
        view_dimmerActive = true;

        // A negative alpha means no dimmer sequence is running; only the first request sets alpha
        // and both 150 ms timers, so repeated calls don't restart the fade.
        if (view_dimmerAlpha < 0) {
            view_dimmerAlpha = 64;
            view_dimmerInTimer = 150;
            view_dimmerOutTimer = 150;
        }

        view_dimmerPaint();
    }

    public static int viewBoxX;
    public static int viewBoxY;
    public static int viewBoxWidth;
    public static int viewBoxHeight;
    
    public static void paint3x3ImageBox(int boxCache, int box_dstX, int box_dstY, int box_dstL, int box_dstH, boolean fillCenter) {
        // temp variables
        int boxSpaceL = t_gfx_getImageWidth(boxCache + 1);
        int boxSpaceR = t_gfx_getImageWidth(boxCache + 7);
        int boxSpaceT = t_gfx_getImageHeight(boxCache + 3);
        int boxSpaceB = t_gfx_getImageHeight(boxCache + 5);
        int boxBorderXCustomTmpCalc = boxSpaceL + boxSpaceR;
        int boxBorderYCustomTmpCalc = boxSpaceT + boxSpaceB;
        int boxMiddleWidth = box_dstL - boxBorderXCustomTmpCalc;
        int boxMiddleHeight = box_dstH - boxBorderYCustomTmpCalc;

        // reCalc if a box is too small!
        if (boxMiddleWidth < 0) {
            box_dstX = box_dstX + (boxMiddleWidth >> 1);
            boxMiddleWidth = 0;
            box_dstL = boxBorderXCustomTmpCalc;
        }

        if (boxMiddleHeight < 0) {
            box_dstY = box_dstY + (boxMiddleHeight >> 1);
            boxMiddleHeight = 0;
            box_dstH = boxBorderYCustomTmpCalc;
        }

        // remember the painted box bounds
        viewBoxX = box_dstX;
        viewBoxY = box_dstY;
        viewBoxWidth = box_dstL;
        viewBoxHeight = box_dstH;

        // Pieces go column by column: 0, 1, 2 down the left, 3, 4, 5 in the middle, 6, 7, 8 on the
        // right; right and bottom corners are drawn at the far edge coordinates with flags 64, 128
        // and 192.
        p_gfx_drawSubImage(boxCache + 0, box_dstX, box_dstY, 0, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache + 6, box_dstX + box_dstL, box_dstY, 0 | 64, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache + 2, box_dstX, box_dstY + box_dstH, 0 | 128, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache + 8, box_dstX + box_dstL, box_dstY + box_dstH, 0 | 192, 4096, 4096, 0, 0);

        fillAreaWithSubImage(boxCache + 3, box_dstX + boxSpaceL, box_dstY, boxMiddleWidth, boxSpaceT);
        fillAreaWithSubImage(boxCache + 1, box_dstX, box_dstY + boxSpaceT, boxSpaceL, boxMiddleHeight);
        fillAreaWithSubImage(boxCache + 7, box_dstX + box_dstL - boxSpaceR, box_dstY + boxSpaceT, boxSpaceR, boxMiddleHeight);
        fillAreaWithSubImage(boxCache + 5, box_dstX + boxSpaceL, box_dstY + box_dstH - boxSpaceB, boxMiddleWidth, boxSpaceB);

        if (fillCenter) {
            fillAreaWithSubImage(boxCache + 4, box_dstX + boxSpaceL, box_dstY + boxSpaceT, boxMiddleWidth, boxMiddleHeight);
        }
    }
    
    /**
     * All four corners reuse one image with different flags and every border is as thick as that
     * image's width, so the corner image is expected to be square; all edges tile boxCache + 1 and
     * the center is filled black.
     */
    public static void paint3x3ImageBoxRotated(int boxCache, int box_dstX, int box_dstY, int box_dstL, int box_dstH) {
        // temp variables
        int boxSpaceL = t_gfx_getImageWidth(boxCache);
        int boxSpaceR = boxSpaceL;
        int boxSpaceT = boxSpaceL;
        int boxSpaceB = boxSpaceL;
        int boxBorderXCustomTmpCalc = boxSpaceL + boxSpaceR;
        int boxBorderYCustomTmpCalc = boxSpaceT + boxSpaceB;
        int boxMiddleWidth = box_dstL - boxBorderXCustomTmpCalc;
        int boxMiddleHeight = box_dstH - boxBorderYCustomTmpCalc;

        // reCalc if a box is too small!
        if (boxMiddleWidth < 0) {
            box_dstX = box_dstX + (boxMiddleWidth >> 1);
            boxMiddleWidth = 0;
            box_dstL = boxBorderXCustomTmpCalc;
        }

        if (boxMiddleHeight < 0) {
            box_dstY = box_dstY + (boxMiddleHeight >> 1);
            boxMiddleHeight = 0;
            box_dstH = boxBorderYCustomTmpCalc;
        }

        // remember the painted box bounds
        viewBoxX = box_dstX;
        viewBoxY = box_dstY;
        viewBoxWidth = box_dstL;
        viewBoxHeight = box_dstH;

        p_gfx_drawSubImage(boxCache, box_dstX, box_dstY, 0, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache, box_dstX + box_dstL, box_dstY, 0 | 65, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache, box_dstX, box_dstY + box_dstH, 0 | 131, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(boxCache, box_dstX + box_dstL, box_dstY + box_dstH, 0 | 194, 4096, 4096, 0, 0);

        fillAreaWithSubImage(boxCache + 1, box_dstX + boxSpaceL, box_dstY, boxMiddleWidth, boxSpaceT);
        fillAreaWithSubImage(boxCache + 1, box_dstX, box_dstY + boxSpaceT, boxSpaceL, boxMiddleHeight);
        fillAreaWithSubImage(boxCache + 1, box_dstX + box_dstL - boxSpaceR, box_dstY + boxSpaceT, boxSpaceR, boxMiddleHeight);
        fillAreaWithSubImage(boxCache + 1, box_dstX + boxSpaceL, box_dstY + box_dstH - boxSpaceB, boxMiddleWidth, boxSpaceB);

        // using black space
        gfx_setColorExt(0x000000, 0);
        t_gfx_fillRect(box_dstX + boxSpaceL, box_dstY + boxSpaceT, boxMiddleWidth, boxMiddleHeight);
    }

    /**
     * Fill 3x subimage with fixed bound width for left and right side.
     * @param subImage
     * @param dstX
     * @param dstY
     * @param dstL
     */
    public static void paint3xSubImage(int subImage, int dstX, int dstY, int dstL) {
        int cWidth = t_gfx_getImageWidth(subImage);
        int cHeight = t_gfx_getImageHeight(subImage);

        // The image is split into thirds with the remainder going right, e.g. width 50 gives 16,
        // 16 and 18; only the middle third repeats.
        int boxBackground = cWidth / 3;
        int boxBackgroundRight = cWidth - (boxBackground * 2);

        int boxBorderCalc = boxBackground + boxBackgroundRight;
        int boxMiddleLength = dstL - boxBorderCalc;

        // reCalc if a box is too small!
        if (boxMiddleLength < 0) {
            dstX = dstX + (boxMiddleLength >> 1);
            boxMiddleLength = 0;
            dstL = boxBorderCalc;
        }

        p_gfx_drawSubImage(subImage, dstX, dstY, 0, boxBackground, cHeight, 0, 0);

        // right border.
        p_gfx_drawSubImage(subImage, dstX + dstL - boxBackgroundRight, dstY, 0, boxBackgroundRight, cHeight, cWidth - boxBackgroundRight, 0);

        fillAreaWithSubImage(subImage, dstX + boxBackground, dstY, boxMiddleLength, cHeight,
            boxBackground, cHeight, boxBackground, 0);
    }

    public static void paintSlider(int x, int y, int width, int height, int dotX) {
        
        int buttonBorderCalc = 42;

        int scrollbarX = x;
        int scrollbarY = y;
        int resBase = 461;

        // center vertically in the given height.
        scrollbarY += (height - 8) >> 1;

        // outer edges
        p_gfx_drawSubImage(resBase, scrollbarX, scrollbarY, 0, 4096, 4096, 0, 0);
        p_gfx_drawSubImage(resBase, scrollbarX + width, scrollbarY, 68, 4096, 4096, 0, 0);

        // -- now fill into the given width
        resBase += 1;
        // The track is inset 42 pixels from each end, so widths under 84 draw no track.
        fillAreaWithSubImage(resBase, scrollbarX + buttonBorderCalc, scrollbarY, width - (2 * buttonBorderCalc), t_gfx_getImageHeight(resBase));

        // -- slider
        resBase += 1;
        // dotX is a screen position, not relative to x.
        p_gfx_drawSubImage(resBase, dotX, scrollbarY + 4, 0 | 48, 4096, 4096, 0, 0);
    }

    /**
     * Fill 3x3 subimage with fixed bound widths.
     * @param subImage
     * @param dstX
     * @param dstY
     * @param dstL
     * @param dstH
     */
    public static void paint3x3SubImageBox(int subImage, int dstX, int dstY, int dstL, int dstH) {
        // temp variables
        int cWidth = t_gfx_getImageWidth(subImage);
        int cHeight = t_gfx_getImageHeight(subImage);

        // Same split on both axes, e.g. 50 x 50 gives 16 left and top, 18 right and bottom;
        // borders and center repeat the matching middle cells.
        int boxBackground = cWidth / 3;
        int boxBackgroundRight = cWidth - (boxBackground * 2);

        int boxBackgroundYTop = cHeight / 3;
        int boxBackgroundYBot = cHeight - (boxBackgroundYTop * 2);

        int boxBorderXCalc = boxBackground + boxBackgroundRight;
        int boxBorderYCalc = boxBackgroundYTop + boxBackgroundYBot;

        int boxMiddleWidth = dstL - boxBorderXCalc;
        int boxMiddleHeight = dstH - boxBorderYCalc;

        // reCalc if a box is too small!
        if (boxMiddleWidth < 0) {
            dstX = dstX + (boxMiddleWidth >> 1);
            boxMiddleWidth = 0;
            dstL = boxBorderXCalc;
        }

        if (boxMiddleHeight < 0) {
            dstY = dstY + (boxMiddleHeight >> 1);
            boxMiddleHeight = 0;
            dstH = boxBorderYCalc;
        }

        // top left corner.
        p_gfx_drawSubImage(subImage, dstX, dstY, 0, boxBackground, boxBackgroundYTop, 0, 0);

        // top right corner.
        p_gfx_drawSubImage(subImage, dstX + dstL - boxBackgroundRight, dstY, 0, boxBackgroundRight, boxBackgroundYTop,
            cWidth - boxBackgroundRight, 0);

        p_gfx_drawSubImage(subImage, dstX, dstY + dstH - boxBackgroundYBot, 0, boxBackground, boxBackgroundYBot,
            0, cHeight - boxBackgroundYBot);

        // bottom right corner.
        p_gfx_drawSubImage(subImage, dstX + dstL - boxBackgroundRight, dstY + dstH - boxBackgroundYBot, 0, boxBackgroundRight, boxBackgroundYBot,
            cWidth - boxBackgroundRight, cHeight - boxBackgroundYBot);

        fillAreaWithSubImage(subImage, dstX + boxBackground, dstY, boxMiddleWidth, boxBackgroundYTop,
            boxBackground, boxBackgroundYTop, boxBackground, 0);

        fillAreaWithSubImage(subImage, dstX, dstY + boxBackgroundYTop, boxBackground, boxMiddleHeight,
            boxBackground, boxBackgroundYTop, 0, boxBackgroundYTop);

        // right border.
        fillAreaWithSubImage(subImage, dstX + dstL - boxBackgroundRight, dstY + boxBackgroundYTop, boxBackgroundRight, boxMiddleHeight,
            boxBackgroundRight, boxBackgroundYTop, cWidth - boxBackgroundRight, boxBackgroundYTop);

        // bottom border.
        fillAreaWithSubImage(subImage, dstX + boxBackground, dstY + dstH - boxBackgroundYBot, boxMiddleWidth, boxBackgroundYBot,
            boxBackground, boxBackgroundYBot, boxBackground, cHeight - boxBackgroundYBot);

        // middle of box
        fillAreaWithSubImage(subImage, dstX + boxBackground, dstY + boxBackgroundYTop, boxMiddleWidth, boxMiddleHeight,
            boxBackground, boxBackgroundYTop, boxBackground, boxBackgroundYTop);

    }

    /**
     * Fill target areaX/Width/Y/Height with a subimage.
     *
     * @param subImage
     * @param dstX
     * @param dstY
     * @param dstW
     * @param dstH
     * @param cWidth
     * @param cHeight
     * @param cX
     * @param cY
     */
    public static void fillAreaWithSubImage(int subImage, int dstX, int dstY, int dstW, int dstH,
            int cWidth, int cHeight, int cX, int cY) {
        // The last column and row are cut to what remains, keeping the cell's left and top part,
        // e.g. 50 pixels of 16-wide cells gives 16, 16, 16, 2. cWidth and cHeight must be positive
        // for a non-empty area, or this never ends.
        int startY = 0;

        while (startY < dstH) {
            int startX = 0;

            while (startX < dstW) {
                int useW = cWidth;
                int useH = cHeight;

                if (cWidth > (dstW - startX)) {
                    useW = dstW - startX;
                }

                if (cHeight > (dstH - startY)) {
                    useH = dstH - startY;
                }

                p_gfx_drawSubImage(subImage, dstX + startX, dstY + startY, 0, useW, useH, cX, cY);

                startX += cWidth;
            }

            startY += cHeight;
        }
    }

    /**
     * Fill target area with subimage.
     *
     * @param subImage
     * @param dstX
     * @param dstY
     * @param dstW
     * @param dstH
     */
    public static void fillAreaWithSubImage(int subImage, int dstX, int dstY, int dstW, int dstH) {
        // Same tiling, using the whole image from its origin; its size must be positive.
        int cw = t_gfx_getImageWidth(subImage);
        int ch = t_gfx_getImageHeight(subImage);
        
        int startY = 0;

        while (startY < dstH) {
            int startX = 0;

            while (startX < dstW) {
                int useW = cw;
                int useH = ch;

                if (cw > (dstW - startX)) {
                    useW = dstW - startX;
                }

                if (ch > (dstH - startY)) {
                    useH = dstH - startY;
                }

                p_gfx_drawSubImage(subImage, dstX + startX, dstY + startY, 0, useW, useH, 0, 0);

                startX += cw;
            }

            startY += ch;
        }
    }

    /**
     * Paint given subimage centered in area until area is full.
     *
     * @param inImage
     * @param cWidth width of the area
     * @param cHeight height of the area
     * @param centerX x of the centered image
     * @param centerY y of the centered image
     */
    public static void fillWithCenteredImage(int inImage, int cWidth, int cHeight, int centerX, int centerY) {
        int imageWidth = t_gfx_getImageWidth(inImage);
        int imageHeight = t_gfx_getImageHeight(inImage);
        int posX = centerX - (imageWidth >> 1);
        int posY = centerY - (imageHeight >> 1);

        // set new position to the top left-overs
        if (posX > 0) {
            posX -= ((posX + imageWidth - 1)/ imageWidth) * imageWidth;
        }    

        // set new position to the top left-overs
        if (posY > 0) {
            posY -= ((posY + imageHeight - 1)/ imageHeight) * imageHeight;
        }
        
        // The area runs from 0,0 to cWidth, cHeight; tiles crossing its right or bottom edge are
        // drawn whole.
        while (posY < cHeight) {
            int startX = posX;

            while (startX < cWidth) {
                p_gfx_drawSubImage(inImage, startX, posY, 0, 4096, 4096, 0, 0);
                startX += imageWidth;
            }

            posY += imageHeight;
        }
    }

    public static void viewPaintPaperBase(int dstX, int dstY, int dstW, int dstH) {
        paint3x3SubImageBox(452, dstX, dstY, dstW, dstH);
    }
}
