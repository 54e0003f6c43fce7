package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable,View.OnTouchListener{
	// Line tops in pixels, one entry per laid-out line.
	public static short[ ] p_tb_lines = new short[200];
	// Four shorts per image: id, x, y, height.
	public static short[ ] p_tb_images = new short[80];
	// Six shorts per text run: start, length, x, y, width, height.
	// Negative single entries switch the font or, above 16383, the colour.
	public static short[ ] p_tb_stuff = new short[1200];

	public static int tb_lScrollLine;
	public static String p_tbBackupString;
	public static int p_tb_realLineCount,p_tb_avgLinesPerPage;
	public static int p_tbCurrentLine = 0;

	public static int p_tbBorderX,p_tbBorderY;
	public static int dynamic_X_RES;

	public static int p_tb_imageCount;
	public static boolean p_tb_oldBehavior, p_tbBackupEmulateOld;

	public static int p_clipx0,p_clipy0,p_clipx1,p_clipy1;
	public static int p_color;
	public static int	p_tbMaxLineWidth;
	public static int	p_pointer_x,p_pointer_y;
	public static int  p_tb_pointerOrigScroll;
	public static int p_tb_boxSizeHeight;
	public static int p_tb_stuffCount;
	public static int 	p_tb_lineCount;
	public static boolean p_tb_pointerPressedInside;
	public static int p_tb_pointerLastY;
	public static int tb_maxLines;
	public static int tb_numLines ;
	public static boolean 	p_gameDisplay,p_inGame;
	public static int p_tbBorderWidth,p_tbBorderHeight;
	public static int p_tb_currenBoxId;
	public static int p_tb_lastVisibleLine;

	public static int p_tb_inputHandleFlags;
	public static int p_tb_stuffHeight;
	public static int 	p_tb_scroll;
	public static String p_tb_text;
	public static boolean tb_loadFinished;
	public static int p_tbTextY;
	public static int tb_numPages;
	public static int p_tbBackupWidth, p_tbBackupHeight, p_tbBackupId,p_tbBackupFont;
	public static boolean p_lb_fillScreen;
	
	
	public static boolean p_tb_keyPressed(int keyCode) {
        // Bit 0 of p_tb_inputHandleFlags enables the line scrolling keys.
        if (((p_tb_inputHandleFlags & 0x1) == 1)) {
            if (mrg_isKey(keyCode, 131088)) {
                p_tb_changeLine(4);
                return true;
            } else if (mrg_isKey(keyCode, 131090)) {
                p_tb_changeLine(2);
                return true;
            }
        }
        // Bit 1 enables pointer presses on the box.
        if (((p_tb_inputHandleFlags & 0x2) == 0x2) ) {
            if (mrg_isKey(keyCode, 350)) {
                p_tb_pointerPressedInside = false;
                if ((p_pointer_x > (p_tbBorderX))
                        && (p_pointer_y > (p_tbBorderY))
                        && (p_pointer_x < (p_tbBorderX + p_tbBorderWidth))
                        && (p_pointer_y < (p_tbBorderY + p_tbBorderHeight))) {

                    // A press on a scroll arrow does not count as a press inside, yet the drag
                    // origin below is still recorded.
                    if (!emi_isPointerOnDownArrow() && !emi_isPointerOnUpArrow()) {
                        p_tb_pointerPressedInside = true;
                    }

                    p_tb_pointerOrigScroll = p_tb_scroll;
                    p_tb_pointerLastY = p_pointer_y;
                }
            }
        }
        
        // Only the line-scroll keys consume the event.
        return false;

    }

	public static void p_tb_make(int fnt,String text,int width,int height,boolean firstTime) {
		   // Layout uses a width two pixels narrower than the one given.
		   p_tb2_make(-1, fnt, text,width-2,height, firstTime, true);
		   tb_maxLines = height/ gfx_getFontHeight(fnt);
		   // At least one line, even when the box is lower than the font.
		   tb_maxLines = tb_maxLines<1?1:tb_maxLines;
		   tb_numLines = p_tb_realLineCount;
		   tb_numPages = 1;
		   for(int i=1;i<p_tb_realLineCount;i++) {
			   // A new page starts when a line top lies a full box height below the current page
			   // start. That page then starts at the line before it.
			   if (p_tb_lines[i] - p_tb_lines[p_tbCurrentLine] >= p_tb_boxSizeHeight) {
		               tb_numPages =  tb_numPages + 1;
		               p_tbCurrentLine = i - 1;
		           }
		   }		   
		   tb_lScrollLine = p_tb_lineCount - 1;
		  
	   }
	
	
	// Control characters: 10 line break, 19 font switch, 27 colour switch,
	// 25 inline image, 28 side image that text flows around, 20-22 alignment.
	public static void p_tb2_make(int box_id,int font,String text,int boxWidth,int boxHeight,boolean backup,boolean emulateOld) {

	    p_tbCurrentLine = 0;
		p_tb_realLineCount = 0;
	    p_tb_scroll = 0;
		p_tb_initSmoothScroll(0, 0);
		int	t_Timeout	= ((int)System.currentTimeMillis());

		boolean bLoadingBoxDrawn = false;
		tb_loadFinished = false;
		   
		if (backup) {
	      p_tbBackupId = box_id;
	      p_tbBackupFont = font;
	      p_tbBackupWidth = boxWidth;
	      p_tbBackupHeight = boxHeight;
	      p_tbBackupString = text;
	      p_tbBackupEmulateOld = emulateOld;
	   	}
		p_tb_currenBoxId = box_id;
		p_tb_oldBehavior = emulateOld;
		p_tb_text = null;
		p_tb_text = text;
		p_tb_boxSizeHeight = boxHeight;
		p_tb_stuffCount = 0;
		p_tb_lineCount = 0;
		
		p_tbMaxLineWidth = 0;
		p_tb_lastVisibleLine = -1;
		int sp = 0;
		int i = 0;
		int x2 = 0;
		int y0 = 0;
		int fontHeight = gfx_getFontHeight(font);
		int spaceWidth = gfx_stringWidth(font, " ");
		int lineHeight = 0;
		int align = (emulateOld ? 2 : 0);
		
		// Fixed capacity: 200 line tops, 20 images, and 1200 shorts of runs and codes. More throws
		// ArrayIndexOutOfBoundsException.
		p_tb_lines[0] = 0;
		int j = 1;
		int minx = 0;
		int maxx = boxWidth;
		int img_sp = 0;
		int img_minx = minx;
		int img_maxx = maxx;
		int img_y = -1;
		int lineStartImg = 0;
		int alignmentStartImg = 0;
		int selWidth = 0;
		int lineStart = 0;
		boolean set_align = false;
		int alignmentStart = 0;
		int alignmentMinx = 0;
		int lastSpot = 0;
		int newAlign = align;
		int textLength = text.length();
		while (i < textLength) {
			if (!p_inGame||(p_inGame&&!p_gameDisplay)&&p_inGame) {
                // The difference is cut back to int, which keeps short spans right even though the
                // start time was truncated.
                final int ELAPSED = (int) (System.currentTimeMillis() - t_Timeout);
                if (ELAPSED > 250 && !bLoadingBoxDrawn) {
                    mrg_drawLoadingBox();
                    t_Timeout = ((int) System.currentTimeMillis());
                }
            }

				int c = text.charAt(i++);
				boolean nl = false;
				boolean forcedBreak = false;
				switch (c) {
					case 10:
						 // A break next to a side image drops the next line below the image.
						 if (y0 < img_y - lineHeight) {
							 y0 = img_y - lineHeight;
			            }

			            img_y = -1;
			            nl = true;
			            forcedBreak = true;
						break;
					case 19:
					case 25:
					case 27:
					case 28: {
				          int p = i - 1;
				          int imgnum = 0;
				          // Expects decimal digits closed by ':' after the control code.
				          while (text.charAt(i) != ':') {
				            imgnum = imgnum * 10;
				            imgnum += text.charAt(i) - '0';
				            i++;
				         }
				         i++;
				         
				         if ((c != 25) && (c != 28)) {
				        	 if (c == 27) {
				        		 // Colour codes are stored as -(n + 16384) so tb_drawEx can tell
				        		 // them from font codes. Colour 2 is stored as -16386, which
				        		 // decodes as 16386 - 1 - 16383 = 2.
				        		 p_tb_stuff[sp++] = (short) -(imgnum + 1 + 16383);
				        		 break;
				        	 }
				        	 // The +1 keeps font 0 negative (-1), since any entry >= 0 is the
				        	 // start index of a text run.
				        	 p_tb_stuff[sp++] = (short) -(imgnum + 1);
				        	 font = tbi_getFont(box_id, imgnum);
				        	 spaceWidth = gfx_stringWidth(font, " ");
				        	 fontHeight = gfx_getFontHeight(font);
				        	 if (minx == alignmentMinx) {
				        		 lineHeight = fontHeight;
				        	 }
				        	 break;
				         }

				            int imgSize = tbi_getImageSize(box_id, imgnum);
				            // Width sits in the high 16 bits and height in the low 16, so
				            // 0x00400020 gives a 64 x 32 image.
				            int imgw = (imgSize >> 16) & 65535;
				            int imgh = imgSize & 65535;

				            if (c == 25) {
				              x2 = minx;
				              minx += imgw;
				              // An inline image that overflows rewinds to its control code and
				              // starts a new line. One wider than the whole box is placed anyway,
				              // so it cannot loop forever.
				              if ((minx > maxx) && (boxWidth >= imgw)) {
				                i = p;
				                nl = true;
				                minx -= imgw;
				              } else {
				                p_tb_images[img_sp++] = (short) imgnum;
				                p_tb_images[img_sp++] = (short) x2;
				                p_tb_images[img_sp++] = (short) y0;
				                p_tb_images[img_sp++] = (short) imgh;

				                if (lineHeight < imgh) {
				                  lineHeight = imgh;
				                }

				                lastSpot = minx;

				                if (i == textLength) {
				                  nl = true;
				                }
				              }
				            } else if (minx == 0) {
				              switch (align) {
				              case 0:
				                  x2 = 0;
				                  img_minx = imgw;
				                  minx = img_minx;
				                break;

				              case 1:
				                x2 = (boxWidth - imgw);
				                img_maxx = x2;
				                maxx = img_maxx;
				                break;

				              case 2:
				                x2 = (boxWidth - imgw) / 2;
				                lineHeight = imgh;
				                nl = true;
				                forcedBreak = true;

				                for (int hh = fontHeight; hh < imgh; hh += fontHeight) {
				                  p_tb_lines[j++] = (short) (y0 + hh);
				                }

				                break;

				              default:
				                break;
				              }

				              alignmentMinx = minx;
				              // Text keeps the narrowed margins until y0 passes this bottom edge,
				              // two pixels below the image.
				              img_y = (y0 + imgh  + 2);
				              p_tb_images[img_sp++] = (short) imgnum;
				              p_tb_images[img_sp++] =(short) x2;
				              p_tb_images[img_sp++] =(short)y0;
				              p_tb_images[img_sp++] =(short) imgh;
				              lineStartImg = img_sp;
				              alignmentStartImg = img_sp;

				            } else {
				              nl = true;
				              forcedBreak = true;
				              i = p;
				            }
				         break;
					}
					case 20:
					case 21:
					case 22:
						set_align = true;
						newAlign = c - 20;

						if (emulateOld && (align == 1) && (newAlign == 0) && (minx > alignmentMinx)) {
							nl = true;
						} else if (((align == 2) && (newAlign != 2)) && (minx > alignmentMinx)) {
							nl = true;
						}
						break;
					case 32:
						// Spaces count only after something is on the line, and a row of spaces
						// counts once.
						if (minx > alignmentMinx) {
							minx += spaceWidth;
						}
						while ((i < textLength) && (text.charAt(i) == ' ')) {
							i++;
						}
						break;
					default: {
						// Step back so the first character of the word is measured.
						i--;
						int jj = i;
						int lastSpace = -1;
						int maxWidth = maxx - minx;
						boolean skip = false;
						int freeWidth = img_maxx - img_minx;

						// Runs one past the end, where c = -1 closes the last word.
						for (; i <= textLength; i++) {
							if (i == textLength) {
								c = -1;
							} else {
								c = text.charAt(i);
							}
							// A run keeps going across single spaces and ends only at a control
							// code, a tab, a line break or the end of the text, so one run can
							// hold several words.
							if ((c == 32) || (c == 10) || (c == 9) || ((c >= 19) && (c <= 28)) || (c == -1)) {
								int w = gfx_stringWidth(font, text.substring(jj, i));
								if (w > maxWidth) {
									if (lastSpace >= 0) {
										i = lastSpace;
										// The overflowing word would fit a full-width line, so the
										// line ends right after this run.
										if (c == 32 && (w - selWidth) < freeWidth) {
											skip = true;
										}
										break;
									}
									// With no earlier space, a word that fits the width beside no
									// side image moves to the next line and is read again from jj.
									if ((maxWidth < freeWidth) && (w < freeWidth)) {
										i = jj;
										nl = true;
										break;
									}
									// The word alone is too wide: cut it where it stops fitting.
									i = jj + 1;
									w = gfx_stringWidth(font, text.substring(jj, i));
									int tw = w;
									while (w < maxWidth) {
										i++;
										tw = w;
										w = gfx_stringWidth(font, text.substring(jj, i));
									}
									selWidth = tw;
									i--;

									// Not even one character fits. Move to a fresh line when that
									// helps, otherwise take one character anyway so the loop
									// always advances.
									if (jj == i) {
										if (w < freeWidth) {
											nl = true;
											break;
										}
										i++;
										selWidth = gfx_stringWidth(font, text.substring(jj, i));
									}
									break;
								}
								lastSpace = i;
								selWidth = w;

								if (c != 32) {
									// Trailing spaces are left out of the run and its width.
									while (text.charAt(i - 1) == ' ') {
										i--;
									}

									if (i > jj) {
										selWidth = gfx_stringWidth(font, text.substring(jj, i));
									} else {
										selWidth = 0;
									}
									break;
								}
							}
						}

						if (!nl) {
							x2 = minx;
							minx += selWidth;
							lastSpot = minx;
							p_tb_stuff[sp++] = (short) jj;
							p_tb_stuff[sp++] = (short) (i - jj);
							p_tb_stuff[sp++] = (short) x2;
							p_tb_stuff[sp++] = (short) y0;
							p_tb_stuff[sp++] = (short) selWidth;
							p_tb_stuff[sp++] = (short) fontHeight;

							if (skip) {
								nl = true;
							}

							if (lineHeight < fontHeight) {
								lineHeight = fontHeight;
							}
						}
						break;
					}
				}

				if (i == textLength) {
					nl = true;
				}

				if ((set_align) || (nl)) {
					if (p_tbMaxLineWidth < minx) {
						p_tbMaxLineWidth = minx;
					}

					if (align != 0) {
						int d = maxx - lastSpot;
						if (align == 2) {
							// Centring takes half the spare width, rounding up, so 51 spare pixels
							// shift the line by 26.
							d = (d + 1) / 2;
						}

						// Negative entries are one-short style codes, while runs take six shorts.
						while (alignmentStart < sp) {
							if (p_tb_stuff[alignmentStart] >= 0) {
								p_tb_stuff[alignmentStart + 2] += d;
								alignmentStart += 6;
							} else {
								alignmentStart++;
							}
						}

						for (; alignmentStartImg < img_sp; alignmentStartImg += 4) {
              p_tb_images[alignmentStartImg + 1] += d;
            }

						if (align == 1) {
							p_tbMaxLineWidth = maxx;
							minx = alignmentMinx;
				            maxx = minx + d;
						} else if (newAlign == 1) {
							minx = lastSpot;
						} else {
							minx = alignmentMinx;
							maxx -= lastSpot;
						}
					} else {
						alignmentStart = sp;
						alignmentStartImg = img_sp;
					}
					alignmentMinx= minx;
					set_align = false;
					align = newAlign;
				}
				if (nl) {
					// Centre every run and image of the finished line vertically.
					while (lineStart < sp) {
						if (p_tb_stuff[lineStart] >= 0) {
							// A 20 px run on a 30 px line moves down 5 px.
							p_tb_stuff[lineStart + 3] += (lineHeight - p_tb_stuff[lineStart + 5]) / 2;
							lineStart += 6;
						}
						else {
							lineStart++;
						}
					}

				    for(;lineStartImg<img_sp;lineStartImg+=4){
			            p_tb_images[lineStartImg+2]+=( lineHeight - p_tb_images[lineStartImg + 3])/2;
			         }


					y0 += lineHeight;
					if (forcedBreak) {
						y0 += 0;
					}
					lineHeight = fontHeight;
					if(y0>img_y){
						minx = 0;
						maxx = boxWidth;
						img_minx = 0;
						img_maxx = boxWidth;
					}else{
						minx = img_minx;
						maxx = img_maxx;

					}
			          alignmentMinx= minx;
		              lastSpot = minx;
				            p_tb_lines[j++] = (short) y0;

				}
			}
		// Adds line tops until the last side image is fully covered, so it can scroll into view.
		while (y0 <= img_y) {
			 y0 += fontHeight;
			 p_tb_lines[j++] =(short) y0;
		}

		p_tb_stuffHeight = y0;
		p_tb_stuffCount = sp;
		p_tb_imageCount = img_sp;
		p_tb_realLineCount = j;
		// Box height over mean line height. 600 px over 30 lines is 20 px each, so a 200 px box
		// gives 10.
		p_tb_avgLinesPerPage = (p_tb_stuffHeight > 0 ? boxHeight / (p_tb_stuffHeight/ p_tb_realLineCount) : 0);
		
		 // Finds the last line from which the rest of the text fits the box. With tops 0, 20, ...,
		 // 200 and a 100 px box, the count is 6, so line 5 (top 100) is the last scroll stop.
		 while(j>1){
	         j--;
      		if (p_tb_lines[p_tb_realLineCount - 1] - p_tb_lines[ j- 1] > boxHeight) {
		           j++;
		           break;
		       }
		 }
		 p_tb_lineCount = j;
		
      	tb_loadFinished =true;
	    p_lb_fillScreen = false;
		
	}

	public static void tb_draw(int font,int x,int y,int i){
		// Scrolls so line i sits at the top of the box.
		int tbScroll=p_tb_lines[i];
		tb_drawEx(font, x, y, tbScroll);
	}

	public static void tb_drawEx(int fontNum,int x,int y,int dy) {
		if (tb_loadFinished) {
	      int	orgColor = p_color + 0;
	      int font = fontNum;
	      int clip_x0 = p_clipx0;
	      int clip_y0 = p_clipy0;
	      int state_w = p_clipx1 - p_clipx0;
	      int state_h = p_clipy1 - p_clipy0;
	      int cx2 = clip_x0 + state_w;
	      int cy2 = clip_y0 + state_h;
	      int cx1 = 0;
	      int	cy1 = y-1;
	      int cx3 = (cx1 + dynamic_X_RES);
	      // The clip is the text area intersected with the current clip. Both clip and colour are
	      // restored at the end.
	      int cy3 =   (cy1 + p_tbBorderHeight - ( (p_tbTextY - p_tbBorderY)<<1)  + 2) + 3;

	      cx1 = cx1 > clip_x0 ? cx1 : clip_x0;
	      cy1 = cy1 > clip_y0 ? cy1 : clip_y0;
	      cx3 = cx3 < cx2 ? cx3 : cx2;
	      cy3 = cy3 < cy2 ? cy3 : cy2;

	      t_gfx_setClip(cx1, cy1, cx3 - cx1, cy3 - cy1);
	      
	      int	line = 	dy;
	      // Without a last visible line, drawing stops just below the box.
	      int lineBottom = p_tb_lastVisibleLine >= 0 ? (p_tb_lines[p_tb_lastVisibleLine]) : (p_tb_boxSizeHeight+1);
	      int maxLine = p_tb_stuffHeight - p_tb_boxSizeHeight;
	      // Scrolling never goes past the point where the text bottom meets the box bottom.
	      if (maxLine > 0 && line > maxLine) {
	    	  line = maxLine;
	      }
	      int c = 0;
	      while (c < p_tb_stuffCount) {
	         if(p_tb_stuff[c]<0){
	            int style = -p_tb_stuff[c] - 1;
	            if(style<(16383)){
	               // Style 0 returns to the font passed in here, not the one used at layout.
	               if(style==0){font=fontNum;}else{font = tbi_getFont(p_tb_currenBoxId, style);}
	            }else{
	               style = style - (16383);
	               int col = style == 0 ? orgColor : tbi_getFontColor(p_tb_currenBoxId, style);
	               gfx_setColorExt(col, 0);
	            }
	            c++;
	            continue;
	         }
	         int y2 = p_tb_stuff[c + 3] - line;
	         // Runs are stored top to bottom, so the first one past the bottom ends the loop.
	         if (y2 >= lineBottom) {
	        	 break;
	         }
	         if (y2 > (-p_tb_stuff[c + 5]) && y2 <= p_tb_boxSizeHeight) {
	        	 y2 += y;
	        	 int x2 = x + p_tb_stuff[c + 2];
	        	 int p_tmp = p_tb_stuff[c];
	        	 CharSequence o = p_tb_text.subSequence(p_tmp, p_tb_stuff[c + 1] + p_tmp);
	        	 gfx_drawString(font, o, x2, y2 + 0, 0);
	        	 p_cs_clean_from_pool(o);
	         } else if (y2 >= 0) {
	        	 break;
	         }
	         c += 6;
	      }
	      
	      // draw images
	      for (c = 0; c < p_tb_imageCount; c += 4) {
	    	  int y2 = p_tb_images[c + 2] - line;
	    	  if (y2 >= lineBottom) {
	    		  break;
	    	  }
	    	  if (y2 >= -p_tb_images[c + 3] && y2 < p_tb_boxSizeHeight) {
	    		  int x2 = x + p_tb_images[c + 1];
	    		  tbi_drawImage(p_tb_currenBoxId, p_tb_images[c], x2, y2 + y);
	    	  } else if (y2 >= 0) {
	    		  break;
	    	  }
	      }
	      t_gfx_setClip(clip_x0, clip_y0, state_w, state_h);
	     gfx_setColorExt(orgColor, 0);
	}    
	}

}
