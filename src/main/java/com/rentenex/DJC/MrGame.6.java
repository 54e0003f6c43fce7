package com.rentenex.DJC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	/* == image definitions == */

	public static class Image
	{
		int	fbo;
		int	fmt;
		int	h;
		int	texnum;
		int	tx0;
		int	tx1;
		int	ty0;
		int	ty1;
		int	w;
		int	x;
		int	y;
	}
	public static Image[] p_allImages = new Image[1703];

	/* == table of variable length texts == */
	public static CharArraySeq[]	p_charseq_pool=new CharArraySeq[16];
	public static String[] p_allTexts=new String[175];

	/* == display state == */
	public static EGL10			p_egl;
	public static EGLContext	p_eglctx;
	public static EGLDisplay	p_egldpy;
	public static EGLSurface	p_eglsurface;
	public static EGLConfig		p_eglconfig;
	static public boolean repaintAll;
	public static int dynamic_X_RES, dynamic_Y_RES;

	public static boolean p_forcedPaint;
	public static boolean p_mainGroupsLoaded;
	public static boolean p_sizeChangedBeforeMainGroupsLoaded;
	public static int p_tb_inputHandleFlags;
	public static int p_tb_backupConfirmHandleFlags;
	public static int p_bgColor;
	public static AndroidStatus p_andstatus = new AndroidStatus();

	public static void p_gfx_createEmptyImage(int n, int xres, int yres)
	{
		p_gfx_gl_flush_tribuf();

		Image di = p_allImages[p_indexTable2[n + 5549]];
		int tw, th;
		// Texture sides are rounded up to powers of two; xres 300 gives tw 512.
		for (tw=1; tw<xres; tw<<=1) ;
		for (th=1; th<yres; th<<=1) ;
		di.tx0 = 0;
		di.ty0 = 0;
		// Texture coordinates are 16.16 fixed point; 300/512 gives tx1 = 38400.
		di.tx1 = (int) ((float) xres / tw * 65536.f);
		di.ty1 = (int) ((float) yres / th * 65536.f);
		di.x = 0;
		di.y = 0;
		di.w = xres;
		di.h = yres;
		di.fmt = 2;

		int[] ftmp = new int[1];
		GL11 g11;
		g11 = (GL11) p_gl10;
		g11.glGenTextures(1, ftmp, 0);
		di.texnum = ftmp[0];

		g11 = (GL11) p_gl10;
		g11.glBindTexture(GL10.GL_TEXTURE_2D, di.texnum);

		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, tw, th, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

		// Binding a new texture invalidates the queued texture, so the next draw rebinds.
		p_tribuf.texnum = -1; // reset one-texture queue
		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11.glDisable(GL10.GL_TEXTURE_2D);
		g11 = (GL11) p_gl10;
		g11 = (GL11) p_gl10;
		g11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	}

	static public int p_egfx_sp;

	public static int gfx_getFontHeight(int font)
	{
		// Fonts whose low seven bits are below 3, with bit 15 clear, are mapped to font 3; font 0
		// reads entry 6192.
		return p_indexTable1[6192 - 3 + ((((font & 0x807f) < 3) ? (font & ~127 | 3) : font) & 127)];
	}

	public static int gfx_stringWidth(int font, CharSequence str)
	{
		return p_bmfont_stringWidth((((font & 0x807f) < 3) ? (font & ~127 | 3) : font) & 127, str);
	}

	public static void gfx_drawString(int fnt, CharSequence str, int x, int y, int align)
	{
		if ((fnt & 0x807f) < 3) { fnt = fnt & ~127 | 3; }
		int f2 = fnt & 127;

		// Bit 64 right-aligns and bit 16 centres on x; bit 128 puts y at the bottom of the text.
		if ((align & 64) != 0) {x -= gfx_stringWidth(fnt, str);} else if ((align & 16) != 0) {x -= gfx_stringWidth(fnt, str) >> 1;}
		if ((align & 128) != 0) {y -= gfx_getFontHeight(fnt);}

		int ctmp=p_color;
		int btmp=p_blendmode;
		// p_bgColor is set first, then the caller's colour and blend mode are put back before
		// drawing.
		gfx_setColorExt(p_bgColor,0);
		gfx_setColorExt(ctmp,btmp);
		p_bmfont_drawString(f2, str, x, y);
	}

	public static int gfx_getAlignX(int fnt, int x2)
	{
		int x = 0;
		if ((fnt & 16) != 0) {x = x2 >> 1;} else if ((fnt & 64) != 0) {x = x2;}
		return x;
	}

	public static int gfx_getAlignY(int fnt, int y2)
	{
		int y = 0;
		if ((fnt & 32) != 0) {y = y2 >> 1;} else if ((fnt & 128) != 0) {y = y2;}
		return y;
	}

	/* ================================================================ */
	/* == OpenGL Init and Frame handling == */

	public static GL10 			p_gl10;

	public static boolean p_gl_is_nonconforming; // surface non-gl-conforming?
	public static boolean p_gl_is_softonly; // surface is render-to-memory, not render-to-screen?

	public static void p_gl_destroySurface()
	{
		// The pixmap surface of the software path is kept.
		if (p_gl_is_softonly || p_eglsurface == null) { return; }
		p_egl.eglMakeCurrent(p_egldpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		p_egl.eglDestroySurface(p_egldpy, p_eglsurface);
		p_eglsurface = null;
	}

	public static void p_gl_requestSwapBuffers()
	{
		p_gl_flushSwapRequests();

		// Starts true, so the first request only clears the flag and reads the EGL error; no swap
		// is queued.
		if (p_gl_swapFailed)
		{
			p_gl_swapFailed = false;

			final int eglerr = p_egl.eglGetError();
			// After a lost context everything is dropped, so the next p_gl_makecurrent rebuilds
			// EGL and reloads the textures.
			if (eglerr == EGL11.EGL_CONTEXT_LOST)
			{
				p_egl.eglMakeCurrent(p_egldpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				p_gl_destroySurface();
				p_egl.eglDestroyContext(p_egldpy, p_eglctx);
				p_eglctx = null;
				p_gl10 = null;
				p_egl = null;
			}
		}
		else
		{
			/* queue the swap and wake the worker thread */
			p_gl_swapWanted = true;
			// Clearing the flag under the lock and notifying lets the worker thread run the swap.
			synchronized (p_android_workerThreadThrottle)
			{
				p_android_workerThreadThrottle[0] = false;
				p_android_workerThreadThrottle.notifyAll();
			}
		}
	}

	public static SurfaceHolder mSurfaceHolder;
	public static boolean p_gl_swapWanted = false; // present frame using eglSwapBuffers()
	public static boolean p_gl_swapFailed = true; // p_egl.eglSwapBuffers() failed last time it was called in this context
	public static void p_gl_flushSwapRequests()
	{
		if (p_gl_swapWanted)
		{
			// A missing surface counts as a failed swap.
			if (p_eglsurface == null) { p_gl_swapFailed = true; }
			else if (p_gl_is_softonly)
			{
				// Rendering must be complete in p_shitmap before it is copied to the screen
				// canvas.
				p_gl10.glFinish();
				Canvas c = mSurfaceHolder.lockCanvas();
				if (c == null) { p_gl_swapFailed = true; } else
				{
					c.drawBitmap(p_shitmap, 0, 0, null);
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
			else
			{
				if (!p_egl.eglSwapBuffers(p_egldpy, p_eglsurface)) { p_gl_swapFailed = true; }
			}

			/* throttle the worker thread until the next swap request */
			p_android_workerThreadThrottle[0] = true;
		}
		p_gl_swapWanted = false;
	}

	public static boolean 	p_gameDisplay;

	/* == frame paint handling == */

	public static boolean p_android_workerThreadThrottle[] = new boolean[]{false};

	boolean mrp_beginPaint()
	{
		if ((p_andstatus.get() & 0x20) != 0)
		{ p_gl_makecurrent(); 
		  p_gfx_gl_init_frame(dynamic_X_RES,dynamic_Y_RES,dynamic_X_RES,dynamic_Y_RES,0,65536); 
		  return true;
		}
		return false;
	}

	public static p_Tribuf p_tribuf;

	void mrp_endPaint()
	{
		p_gfx_gl_finish_frame();
	}

	public static void p_gl_makecurrent()
	{
		// Waits on p_andstatus for flag 32, the bit mrp_beginPaint tests.
		p_andstatus.waitFor(32, 32);

		if (p_egl != null && p_eglctx != null)
		{
			if (p_eglsurface == null)
			{
				p_eglsurface = p_egl.eglCreateWindowSurface(p_egldpy, p_eglconfig, mSurfaceHolder, null);
			}
			p_egl.eglMakeCurrent(p_egldpy, p_eglsurface, p_eglsurface, p_eglctx);
		}
		else
		{
			/* Create EGL settings if we have none yet */
			if (p_egl == null)
			{
				p_egl = (EGL10) EGLContext.getEGL();
				p_eglctx = null;
				// A display from the previous EGL instance is terminated before a new one is
				// fetched.
				if (p_egldpy != null) { p_egl.eglTerminate(p_egldpy); }
				p_egldpy = null;
			}
			if (p_egldpy == null)
			{
				p_egldpy = p_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				int[] tmp=new int[2]; // major/minor
				p_egl.eglInitialize(p_egldpy, tmp);
			}
			if (p_eglctx == null)
			{
				/* choose config: one without caveat first, then a slow (software) one, then any */
				EGLConfig[] cfgarr = new EGLConfig[1];
				int[] tmp=new int[1];
				if (p_egl.eglChooseConfig(p_egldpy, new int[]
				{
					EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_NONE
				}, cfgarr, 1, tmp) && tmp[0] == 1)
				{
					p_eglconfig = cfgarr[0];
					p_gl_is_softonly = false;
					p_gl_is_nonconforming = false;
				}
				else if (p_egl.eglChooseConfig(p_egldpy, new int[]
				{
					EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_SLOW_CONFIG, EGL10.EGL_NONE
				}, cfgarr, 1, tmp) && tmp[0] == 1)
				{
					p_eglconfig = cfgarr[0];
					p_gl_is_softonly = true;
					p_gl_is_nonconforming = false;
				}
				else
				{
					/* last resort: accept any config */
					if (p_egl.eglChooseConfig(p_egldpy, new int[]
					{
						EGL10.EGL_NONE
					}, cfgarr, 1, tmp) && tmp[0] == 1)
					{
						p_eglconfig = cfgarr[0];
						p_gl_is_softonly = false;
						p_gl_is_nonconforming = true;
					}
				}

			/* The above algorithm must have found something */
				p_eglconfig = cfgarr[0];

				p_eglctx = p_egl.eglCreateContext(p_egldpy, p_eglconfig, EGL10.EGL_NO_CONTEXT, null);
				// A new context needs a new surface, built below.
				p_eglsurface = null;
			}
			if (p_eglsurface == null)
			{
				// Software configs render into an RGB_565 bitmap of the current size, which
				// p_gl_flushSwapRequests copies to the screen.
				if (p_gl_is_softonly)
				{
					p_shitmap = Bitmap.createBitmap(dynamic_X_RES, dynamic_Y_RES, Bitmap.Config.RGB_565);
					p_eglsurface = p_egl.eglCreatePixmapSurface(p_egldpy, p_eglconfig, (java.lang.Object) p_shitmap, null);
				}
				else
				{
					p_eglsurface = p_egl.eglCreateWindowSurface(p_egldpy, p_eglconfig, mSurfaceHolder, null);
				}
			}
			p_egl.eglMakeCurrent(p_egldpy, p_eglsurface, p_eglsurface, p_eglctx);
			p_gl10 = (GL10) p_eglctx.getGL();
			GL10 g;
			g = p_gl10;
			g = p_gl10;
			g = p_gl10;
			g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// This branch always creates a new context, which holds no textures yet.
			p_gl_reloadTextures();
		}
	}

	/* == Surface Tools == */

	public static Bitmap p_shitmap;

	/* == time handling == */

	public static int p_monotime;
	public static int p_realtime;
	public static int p_starttime;

	public static int p_lastCursorBlink;
	public static int p_lastrealtime;
	public static int p_lasttime;

	public static int p_stabletimedelta;
	public static int p_zerocount;
	public static int smoothtime; // smoothed p_monotime

	public static int gametime;
	public static boolean gametimePaused;
	public static int timedelta;

	public static void mrp_initTime()
	{
		p_starttime = (int) System.currentTimeMillis();
		smoothtime = p_lasttime = p_realtime = p_monotime = 0;
		mrg_resetTime();
	}

	public void sizeChanged(int w, int h)
	{
		dynamic_X_RES = w;
		dynamic_Y_RES = h;
		repaintAll = true;

		// A size change before the main groups load is only recorded in the flag.
		if (!p_mainGroupsLoaded)
		{
			p_sizeChangedBeforeMainGroupsLoaded = true;
			return;
		}

		game_resolutionChanged();
		// Handle flags are saved because the resolution change and confirm reopen below can alter
		// them.
		int oldHandleFlags = p_tb_inputHandleFlags;
		int oldBackupConfirmHandleFlags = p_tb_backupConfirmHandleFlags;

		if (!p_gameDisplay)
		{
			p_em_resolutionChanged();
		}

		p_tb_inputHandleFlags = oldHandleFlags;

		if (p_em_confirming)
		{
			p_em_confirming = false;
			em_confirm(p_em_confirmElement, true);
		}

		p_tb_backupConfirmHandleFlags = oldBackupConfirmHandleFlags;
	}

	public static void p_realPaint()
	{
		p_egfx_sp = 0;
		egfx_reset();

		repaintAll = true;
		if (repaintAll)
			t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);

		if (p_forcedPaint)
		{
			if (p_lb_fillScreen)
			{
				String text = p_allTexts[19];
				for (int i = 0; i < (p_loadingBoxCounter % 3) + 1; i++)
				{
					text += ".";
				}
				p_loadingBoxCounter++;

				// Measured with three dots so the box keeps one width while the dots cycle 1 to 3;
				// widened by 25%.
				int sw = gfx_stringWidth(0, p_allTexts[19] + "...");
				sw += sw >> 2;
				int sh = gfx_getFontHeight(0);
				int yp = (dynamic_Y_RES >> 1) - (sh >> 1) - sh;

				gfx_setColorExt(0, 0);
				// Black shadow 1 px left and 2 px down of the grey box.
				t_gfx_fillRect((dynamic_X_RES >> 1) - (sw >> 1) - 1, yp + 2, sw, sh << 1);

				gfx_setColorExt(0x777777, 0);
				t_gfx_fillRect((dynamic_X_RES >> 1) - (sw >> 1), yp, sw, sh << 1);

				gfx_setColorExt(0xffffff, 0);
				t_gfx_drawRect((dynamic_X_RES >> 1) - (sw >> 1), yp, sw, sh << 1);

				gfx_drawString(0, text, (dynamic_X_RES >> 1) - (gfx_stringWidth(0, p_allTexts[19] + "...") >> 1),
				dynamic_Y_RES >> 1, 128);

				p_lb_fillScreen = false;
			}
			else
				game_forcedPaint();
		}
		else if (!p_gameDisplay)
		{
			menu_paint();
		}
		else
			game_paint();
	}

	public static boolean p_cs_clean_from_pool(java.lang.Object in)
	{
		// Matches by identity; the slot stays in the pool with its array cleared.
		for (int i = 0; i < 16; i++)
		{
			if (p_charseq_pool[i] == in)
			{
				p_charseq_pool[i].arr = null;
				return true;
			}
		}
		return false;
	}

	/* == options == */

	public static byte[]	p_options;

	public static void mrg_resetTime()
	{
		frameNum = p_timebufferlen = timedelta = gametime = 0;
		gametimePaused = false;
		smoothtime = (int) System.currentTimeMillis() - p_starttime;
		for (int i = 0; i < 4; i++)
		{
			p_timebuffer[i] = 0;
		}
		smoothtime = p_monotime;
		p_stabletimedelta = p_zerocount = p_monotimedelta = p_outliercounter = 0;
		cursorBlink = true;
		p_lastCursorBlink = 0;
	}

	public static int p_outliercounter;

	public static int p_monotimedelta;
	public static int p_mspf;
	public static int p_timebufferlen, p_timebuffer[] = new int[4];

	public static void mrp_doTime()
	{
		frameNum++;

		int realtimedelta;
		p_lasttime = smoothtime;

		// The int cast can wrap, but the difference from p_starttime is still the right elapsed ms
		// while it stays under about 24 days.
		p_realtime = (int) System.currentTimeMillis() - p_starttime;
		realtimedelta = p_realtime - p_lasttime;
		p_monotimedelta = p_realtime - p_lastrealtime;
		p_lastrealtime = p_realtime;
		// A clock that goes backwards still advances time by 1 ms.
		if (p_monotimedelta < 0) { p_monotimedelta = 1; }
		p_mspf = p_monotimedelta; // save value for external use
		// Deltas over one second are compressed so a long stall never jumps the clock by two
		// seconds or more; a 3000 ms gap becomes 1000*2000/3000+1000 = 1666 ms.
		if (p_monotimedelta > 1000) { p_monotimedelta = 1000 * (p_monotimedelta - 1000) / p_monotimedelta + 1000; }

		p_monotime += p_monotimedelta;

		if (p_monotimedelta == 0) { p_zerocount++; }
		else
		{
			// Frame time in 1/16 ms units, spread over the zero-delta frames just before it; 17 ms
			// after one zero frame gives 17*16/2 = 136, that is 8.5 ms.
			final int p_currentstableframetime = p_monotimedelta * 16 / (p_zerocount + 1);
			p_zerocount = 0;
			// Accepted only within 0.75 to 1.25 of the current stable value, so while
			// p_stabletimedelta is 0 every frame is an outlier until the snap below.
			if (p_currentstableframetime * 8 > p_stabletimedelta * 6 && p_currentstableframetime * 8 < p_stabletimedelta * 10) // 25% error margin
			{
				// Moves 1/16 of the difference, rounded; the shift applies to the whole sum, as in
				// (cur - stable + 8) >> 4.
				int x = p_currentstableframetime - (p_stabletimedelta) + 8 >> 4; p_stabletimedelta += x; // slowly crawl to the measured frametime
				p_outliercounter = 0;
			}
			else
			{
				p_outliercounter++;
			}
			// The fourth outlier in a row replaces the stable value outright, so a real change in
			// frame rate is adopted.
			if (p_outliercounter > 3)
			{
				p_stabletimedelta = p_currentstableframetime;
			}
		}

		// Stable time rounded to whole ms, plus 1/8 of the drift between p_monotime and
		// smoothtime, kept within 30 ms of that drift and never negative; with stable 16 ms and
		// drift 40 ms this gives 16 + 3 = 19.
		timedelta = p_stabletimedelta + 8 >> 4;
		timedelta += p_monotime - smoothtime - timedelta + 4 >> 3;
		if (timedelta < p_monotime - smoothtime - 30) { timedelta = p_monotime - smoothtime - 30; }
		if (timedelta > p_monotime - smoothtime + 30) { timedelta = p_monotime - smoothtime + 30; }

		if (timedelta < 0) { timedelta = 0; }
		smoothtime += timedelta;
		if (p_gameDisplay && !gametimePaused) { gametime += timedelta; }
		// The cursor toggles after more than 300 ms of smoothed time.
		if (smoothtime - p_lastCursorBlink > 300)
		{
			cursorBlink = !cursorBlink;
			p_lastCursorBlink = smoothtime;
		}
	}

	public static int p_loadingBoxCounter;
	public static boolean p_lb_fillScreen;

	public static void p_loadOptions()
	{
		p_options = mrg_loadData("ropt");
		// Saved options are used only if exactly 12 bytes long; otherwise bytes 0 to 2 are 1, the
		// rest 0, then the game resets its own.
		if (p_options == null || p_options.length != 12) // if no saved options or differing size choose default ones
		{
			if (p_options != null) { p_options = null; }
			p_options = new byte[12];
			for (int i = 0; i < 12; i++) { p_options[i] = 0; }
			p_options[0] = 1;
			p_options[1] = 1;
			p_options[2] = 1;
			game_resetOptions();
		}
	}

	public static void mrg_saveOptions()
	{
		mrg_saveData("ropt", p_options);
	}

	public static int[] p_indexTable3;
	public static ByteInput p_data_istream;

	/* == resource handling == */

	public static byte[] p_indexTable1;
	public static short[] p_indexTable2;

	public static void p_loadIndexTables()
	{
		/* Read the index tables */
		p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("i", 0) : null;
		p_indexTable1 = new byte[6247];
		bi_getBytes(p_data_istream, p_indexTable1, 0, 6247);
		p_indexTable2 = new short[9559];
		for (int i = 0; i < 9559; i++)
		{
			// Big-endian 16-bit values; pos advances before the bounds check, and -1 is stored
			// when the refill fails.
			p_indexTable2[i] = (p_data_istream.pos += 2) > p_data_istream.limit && !p_bi_fillbuf_rev(p_data_istream, 2) ?
			(short) -1 : (short) (p_data_istream.buf[p_data_istream.pos - 2] << 8 | (p_data_istream.buf[p_data_istream.pos - 1] & 0xff));
		}
		p_indexTable3 = new int[183];
		for (int i = 0; i < 183; i++)
		{
			p_indexTable3[i] = (p_data_istream.pos += 4) > p_data_istream.limit && !p_bi_fillbuf_rev(p_data_istream, 4) ? (int) -1 :
			((p_data_istream.buf[p_data_istream.pos - 4] << 24) | ((p_data_istream.buf[p_data_istream.pos - 3] & 0xff) << 16) | ((p_data_istream.buf[p_data_istream.pos - 2] & 0xff) << 8) | (p_data_istream.buf[p_data_istream.pos - 1] & 0xff));
		}
		p_data_istream = p_bi_free(p_data_istream);
	}

	public static boolean cursorBlink;
	public static int frameNum;

	public static boolean p_em_confirming;
	public static int p_em_confirmElement;

	public static int p_blendmode;
	public static int p_color;
}
