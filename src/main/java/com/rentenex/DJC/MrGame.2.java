package com.rentenex.DJC;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import com.facebook.android.Facebook;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
	public static ByteInput p_data_istream;
	public static int p_egfx_sp;
	public static float[] p_egfx_stack;
	public static short[][] p_globalPalettes;
	public static float p_tf_X1;
	public static float p_tf_Xu;
	public static float p_tf_Xv;
	public static float p_tf_Xx;
	public static float p_tf_Xy;
	public static float p_tf_Y1;
	public static float p_tf_Yu;
	public static float p_tf_Yv;
	public static float p_tf_Yx;
	public static float p_tf_Yy;
	public static float p_tf_invdet1;
	public static float p_tf_invdet2;
	public static float p_tf_xu;
	public static float p_tf_xv;
	public static float p_tf_yu;
	public static float p_tf_yv;
	public static short[] underwaterIndexArray;
	public static int viewBoxHeight;
	public static int viewBoxWidth;
	public static int viewBoxX;
	public static int viewBoxY;
	public static int[] viewOptionsDecorations;
	public static int viewOverlayOffset;
	public static boolean view_dimmerActive;
	public static int view_dimmerAlpha;
	public static int view_dimmerInTimer;
	public static int view_dimmerOutTimer;
	public static boolean view_dimmerPainted;
	public static boolean visibleShield;
	public static boolean waitPublish;
	public static int worldDecoOffset;
	public static int[] worldDecos;
	public static int[] worldInitialDecos;
	public static int[] worldXmasBg;
	public static int[] worldXmasImages;
	public static int[] worldXmasInitialBg;
	public static Image[] p_allImages = new Image[1703];
	public static boolean[] p_grouploaded = new boolean[2];
	public static boolean p_gp_loaded = false;
	public static int[] grouptextures = new int[32];
	public static Map<Integer, int[]> p_atlascache = new HashMap<>();
	public static int p_gfx_loadgroup_format_override_hack = 0;
	public static int p_texfmt = 0;
	public static int[] p_fillrect_verts = new int[8];
	public static int[] p_vertices = new int[8];
	public static int[] p_tex = new int[8];
	public static Paint p_gfx_paint = new Paint();
	public static boolean[] p_android_workerThreadThrottle = {false};
	public static boolean p_gl_swapWanted = false;
	public static boolean p_gl_swapFailed = true;
	public static int[] p_timebuffer = new int[4];
	public static CharArraySeq[] p_charseq_pool = new CharArraySeq[16];
	public static String[] p_allTexts = new String[175];
	public static boolean p_pointer_moved2 = false;
	public static int[] p_keyBuffer = new int[20];
	public static boolean[] p_keys = new boolean[450];
	public static boolean[] p_keyTypeBuffer = new boolean[20];
	public static int p_keyCounter = 0;
	public static boolean p_doPaint = false;
	public static int p_hacktime = 0;
	public static int p_oldhacktime = 0;
	public static boolean p_initializingState = false;
	public static final Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	public static String AndroidGetModelID = Build.MODEL;
	/**
	 * These are the standard IMA ADPCM step sizes, 89 entries. Any step index into this table must
	 * stay in 0..88.
	 */
	public static int[] adpcm_steptbl = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
			449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
			2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
			13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
	/**
	 * This table is indexed by a 4-bit code. The top bit is the sign and does not change the step,
	 * so the second eight entries repeat the first.
	 */
	public static int[] adpcm_indtbl = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	public static List<Achievement> p_openfeint_achievements = null;
	public static List<Leaderboard> p_openfeint_leaderboards = null;
	public static boolean activityInited = false;
	public static boolean p_android_sensorActivated = false;
	public static boolean p_android_sensor_activatedByGame = false;
	public static int p_android_thread_start_status = 0;
	public static AndroidStatus p_andstatus = new AndroidStatus();
	public static int[] p_em_menuStack = new int[5];
	public static int[] p_em_pointerStack = new int[5];
	public static int[] p_em_currentMenuElements = new int[10];
	public static short[] p_tb_stuff = new short[1200];
	public static short[] p_tb_lines = new short[200];
	public static short[] p_tb_images = new short[80];
	public static boolean p_inputtingText = false;
	
	
	/**
	 * Both matrices are reset to the identity and the offset to zero.
	 */
	public static void egfx_reset() {
		p_tf_Yy = 1;
		p_tf_Yv = 1;
		p_tf_Xx = 1;
		p_tf_Xu = 1;
		p_tf_Y1 = 0;
		p_tf_Yx = 0;
		p_tf_Yu = 0;
		p_tf_X1 = 0;
		p_tf_Xy = 0;
		p_tf_Xv = 0;
		// don't maintain inverse transform, only inverse of X and U
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		// A singular matrix, such as one after a scale of 0, makes this float division give
		// infinity rather than throw, and the derived terms below then become infinite or NaN.
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		// With the identity both determinants are 1, so xu = 1 + (0*1 - 0*0)*1 = 1, xv = yu = 0
		// and yv = 1.
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	/**
	 * Only the ten primary terms are saved; egfx_pop rebuilds the inverse and derived terms. Every
	 * push must be paired with an egfx_pop. It needs mrp_egfx_init first, because after
	 * mrp_egfx_free the stack is null.
	 */
	public static void egfx_push() {
		p_egfx_stack[p_egfx_sp++] = p_tf_Xu;
		p_egfx_stack[p_egfx_sp++] = p_tf_Xv;
		p_egfx_stack[p_egfx_sp++] = p_tf_Xx;
		p_egfx_stack[p_egfx_sp++] = p_tf_Xy;
		p_egfx_stack[p_egfx_sp++] = p_tf_X1;
		p_egfx_stack[p_egfx_sp++] = p_tf_Yu;
		p_egfx_stack[p_egfx_sp++] = p_tf_Yv;
		p_egfx_stack[p_egfx_sp++] = p_tf_Yx;
		p_egfx_stack[p_egfx_sp++] = p_tf_Yy;
		p_egfx_stack[p_egfx_sp++] = p_tf_Y1;
	}
	
	/**
	 * Terms are read back in the exact reverse of egfx_push's order. Changing one order without
	 * the other would swap terms.
	 */
	public static void egfx_pop() {
		p_tf_Y1 = p_egfx_stack[--p_egfx_sp];
		p_tf_Yy = p_egfx_stack[--p_egfx_sp];
		p_tf_Yx = p_egfx_stack[--p_egfx_sp];
		p_tf_Yv = p_egfx_stack[--p_egfx_sp];
		p_tf_Yu = p_egfx_stack[--p_egfx_sp];
		p_tf_X1 = p_egfx_stack[--p_egfx_sp];
		p_tf_Xy = p_egfx_stack[--p_egfx_sp];
		p_tf_Xx = p_egfx_stack[--p_egfx_sp];
		p_tf_Xv = p_egfx_stack[--p_egfx_sp];
		p_tf_Xu = p_egfx_stack[--p_egfx_sp];
		// These are recomputed because egfx_push does not save them.
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	/**
	 * Allocate the transform stack and reset the current transform.
	 */
	public static void mrp_egfx_init() {
		// The stack holds sixteen frames of ten floats, one frame per egfx_push. Depth is never
		// checked, so a seventeenth unbalanced push throws ArrayIndexOutOfBoundsException.
		p_egfx_stack = new float[16 * 10];
		p_egfx_sp = 0;
		egfx_reset();
	}
	
	/**
	 * Free any resources allocated by mrp_egfx_init().
	 */
	public static void mrp_egfx_free() {
		p_egfx_stack = null;
	}
	
	/**
	 * The offset moves along the current coordinate axes, so the current scale and rotation apply
	 * to it. Translation enters no inverse or derived term, so those are left as they are.
	 */
	public static void p_egfx_coord_move_f(float x, float y) {
		p_tf_X1 += p_tf_Xx * x + p_tf_Xy * y;
		p_tf_Y1 += p_tf_Yx * x + p_tf_Yy * y;
		// scale and rotation unchanged
		// don't modify the inverse transform
	}
	
	public static void p_egfx_pixel_scale_f(float scale) {
		p_tf_Xu *= scale;
		p_tf_Xv *= scale;
		p_tf_Yu *= scale;
		p_tf_Yv *= scale;
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	public static void p_egfx_coord_scaleAbout_f(float scale, float centerx, float centery) {
		// Moving to the center, scaling, then moving back keeps the center point fixed. For
		// example, scaling the identity by 2 about (10, 0) gives X1 = 10 - 20 = -10, and x = 10
		// still maps to 2*10 - 10 = 10.
		p_egfx_coord_move_f(centerx, centery);
		p_tf_Xx *= scale;
		p_tf_Yx *= scale;
		p_tf_Xy *= scale;
		p_tf_Yy *= scale;
		p_egfx_coord_move_f(-centerx, -centery);
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	/**
	 * Scale drawing by a factor scale, expressed in 16.16 fixed point.
	 * Scale uses the factor to expand the operations, so factor 0x7FFF = 1/2.
	 * @param scale 16.16 factor
	 */
	public static void egfx_scaleAbout(int scale, int centerx, int centery) {
		// In 16.16, 0x10000 is 1.0, 0x8000 is 0.5 and 0x20000 is 2.0. Coordinates and pixel axes
		// are both scaled, so drawn images grow along with their positions.
		p_egfx_coord_scaleAbout_f((float) (
				scale) / (float) (1 << 16), centerx, centery);
		p_egfx_pixel_scale_f((float) (
				scale) / (float) (1 << 16));
	}
	
	public static void p_egfx_pixel_stretch_f(float scaleu, float scalev) {
		p_tf_Xu *= scaleu;
		p_tf_Xv *= scalev;
		p_tf_Yu *= scaleu;
		p_tf_Yv *= scalev;
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	public static void p_egfx_coord_stretchAbout_f(float scalex, float scaley, float centerx,
											float centery) {
		// This uses the same move, scale, move-back order as scaleAbout, so the center stays
		// fixed.
		p_egfx_coord_move_f(centerx, centery);
		p_tf_Xx *= scalex;
		p_tf_Yx *= scalex;
		p_tf_Xy *= scaley;
		p_tf_Yy *= scaley;
		p_egfx_coord_move_f(-centerx, -centery);
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	/**
	 * Scale drawing differently in X and Y. Expressed in 16.16 fixed point.
	 * @param scalex 16.16 factor
	 * @param scaley 16.16 factor
	 */
	public static void egfx_stretchAbout(int scalex, int scaley, int centerx, int centery) {
		p_egfx_coord_stretchAbout_f((float) (
				scalex) / (float) (1 << 16), (float) (
				scaley) / (float) (1 << 16), centerx, centery);
		p_egfx_pixel_stretch_f((float) (
				scalex) / (float) (1 << 16), (float) (
				scaley) / (float) (1 << 16));
	}
	
	public static void p_egfx_pixel_linearTransform_f(float Xu, float Yu, float Xv, float Yv) {
		// The old terms are copied first because each field is overwritten while later lines still
		// need its old value.
		float pru = p_tf_Xu;
		float psu = p_tf_Yu;
		float prv = p_tf_Xv;
		float psv = p_tf_Yv;
		p_tf_Xu = Xu * pru + Yu * prv;
		p_tf_Yu = Xu * psu + Yu * psv;
		p_tf_Xv = Xv * pru + Yv * prv;
		p_tf_Yv = Xv * psu + Yv * psv;
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	/**
	 * Rotate the pixel axes by an angle in revolutions.
	 * @param revolutions angle in revolutions
	 */
	public static void p_egfx_pixel_rotate_f(float revolutions) {
		// IEEEremainder reduces the angle to the range -0.5..0.5 revolutions, so whole turns add
		// nothing and sin and cos get a small argument.
		float s = (float) (Math.sin(Math.IEEEremainder(revolutions, 1) * (Math.PI * 2)));
		float c = (float) (Math.cos(Math.IEEEremainder(revolutions, 1) * (Math.PI * 2)));
		p_egfx_pixel_linearTransform_f(c, s, -s, c) /* rotate */;
	}
	
	public static void p_egfx_coord_linearTransform_f(float Xx, float Yx, float Xy, float Yy) {
		float crx = p_tf_Xx;
		float csx = p_tf_Yx;
		float cry = p_tf_Xy;
		float csy = p_tf_Yy;
		p_tf_Xx = Xx * crx + Yx * cry;
		p_tf_Yx = Xx * csx + Yx * csy;
		p_tf_Xy = Xy * crx + Yy * cry;
		p_tf_Yy = Xy * csx + Yy * csy;
		p_tf_invdet1 = 1f / (p_tf_Xx * p_tf_Yy - p_tf_Yx * p_tf_Xy);
		p_tf_invdet2 = 1f / (p_tf_Xu * p_tf_Yv - p_tf_Yu * p_tf_Xv);
		p_tf_xu = 1f + ((p_tf_Xu - p_tf_Xx) * p_tf_Yy
						- (p_tf_Yu - p_tf_Yx) * p_tf_Xy) * p_tf_invdet1;
		p_tf_xv = (p_tf_Xv * p_tf_Yy - p_tf_Yv * p_tf_Xy) * p_tf_invdet1;
		p_tf_yu = (p_tf_Yu * p_tf_Xx - p_tf_Xu * p_tf_Yx) * p_tf_invdet1;
		p_tf_yv = 1f + ((p_tf_Yv - p_tf_Yy) * p_tf_Xx
						- (p_tf_Xv - p_tf_Xy) * p_tf_Yx) * p_tf_invdet1;
	}
	
	public static void p_egfx_coord_rotateAbout_f(float revolutions, float centerx, float centery) {
		float s = (float) (Math.sin(Math.IEEEremainder(revolutions, 1) * (Math.PI * 2)));
		float c = (float) (Math.cos(Math.IEEEremainder(revolutions, 1) * (Math.PI * 2)));
		p_egfx_coord_move_f(centerx, centery);
		p_egfx_coord_linearTransform_f(c, s, -s, c) /* rotate */;
		p_egfx_coord_move_f(-centerx, -centery);
	}
	
	/**
	 * Rotate drawing by angle in revolutions.
	 * @param r16 angle in revolutions, 16.16 fixed point
	 */
	public static void egfx_rotateAbout(int r16, int centerx, int centery) {
		// Here 0x10000 is one full turn and 0x4000 is a quarter turn.
		p_egfx_coord_rotateAbout_f((float) (/* 16.16 */
				r16) / (float) (1 << 16), centerx, centery);
		p_egfx_pixel_rotate_f((float) (/* 16.16 */
				r16) / (float) (1 << 16));
	}
	
	public static void egfx_linearTransform(int ux, int uy, int vx, int vy) {
		// The same matrix is applied to coordinates and to pixel axes, as with scale and rotate.
		p_egfx_coord_linearTransform_f((float) /* 16.16 */ux / (float) (1 << 16),
		                               (float) /* 16.16 */uy / (float) (1 << 16),
		                               (float) /* 16.16 */vx / (float) (1 << 16),
		                               (float) /* 16.16 */vy / (float) (1 << 16));
		p_egfx_pixel_linearTransform_f((float) /* 16.16 */ux / (float) (1 << 16),
		                               (float) /* 16.16 */uy / (float) (1 << 16),
		                               (float) /* 16.16 */vx / (float) (1 << 16),
		                               (float) /* 16.16 */vy / (float) (1 << 16));
	}
	
	
	/**
	 * Load the global palettes from data file "p": a count byte, then per palette
	 * a size byte followed by big-endian 16-bit entries 1..size-1.
	 */
	public static void p_p_loadGlobalPalettes() {
		// Palettes load only once; p_freeGlobalPalettes clears the flag so a later call reads them
		// again.
		if (!p_gp_loaded) {
			try {
				p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("p", 0) : null;
				int numpalettes;
				// Each read advances pos first and refills only when pos has passed limit. A
				// failed refill yields -1.
				if (++p_data_istream.pos > p_data_istream.limit
						&&
					!p_bi_fillbuf_rev(p_data_istream, 1)) {
					numpalettes = -1;
				} else {
					// Masking with 0xFF keeps the count in 0..255.
					numpalettes = p_data_istream.buf[p_data_istream.pos - 1] & 0xFF;
				}
				// A count of -1 makes this allocation throw. The empty catch absorbs it, and
				// p_gp_loaded stays false.
				p_globalPalettes = new short[numpalettes][];
				for (int i = 0; i < numpalettes; ++i) {
					int palsize;
					if (++p_data_istream.pos > p_data_istream.limit
							&&
						!p_bi_fillbuf_rev(p_data_istream, 1)) {
						palsize = -1;
					} else {
						palsize = p_data_istream.buf[p_data_istream.pos - 1] & 0xFF;
					}
					p_globalPalettes[i] = new short[palsize];
					// The loop starts at 1, so entry 0 of every palette stays 0. A size of 0 or 1
					// reads no entries.
					for (int j = 1; j < palsize; ++j) {
						p_data_istream.pos += 2;
						if (p_data_istream.pos > p_data_istream.limit
							&&
							!p_bi_fillbuf_rev(p_data_istream, 2)) {
							p_globalPalettes[i][j] = (short) -1;
						} else {
							// The high byte is shifted over the masked low byte, so bytes 0x12,
							// 0x34 give 0x1234. The short cast keeps 16 bits, so 0xFF, 0xFE gives
							// -2.
							p_globalPalettes[i][j] = (short) (p_data_istream.buf[p_data_istream.pos - 2] << 8
											| p_data_istream.buf[p_data_istream.pos - 1] & 0xFF);
						}
					}
				}
				p_gp_loaded = true;
			} catch (Exception e) {}
		}
	}
	
	public static void p_freeGlobalPalettes() {
		p_globalPalettes = null;
		p_gp_loaded = false;
	}
	
	
	/**
	 * This is a view of len chars of arr beginning at start. Nothing is copied until toString.
	 */
	public static class CharArraySeq implements CharSequence {
		public char[] arr;
		public int len;
		public int start;
		
		/**
		 * The index must be in 0..len-1. Only the bounds of arr are checked, not len.
		 */
		public char charAt(int index) {
			return arr[start + index];
		}
		
		public int length() {
			return len;
		}
		
		/**
		 * Both ends are relative to this view, and xend is exclusive.
		 */
		public CharSequence subSequence(int xstart, int xend) {
			return MrGame.charseq_wrapArray(arr, start + xstart, xend - xstart);
		}
		
		public String toString() {
			return new String(arr, start, len);
		}
	}
	
	
	public static class Image {
		int w, h;
		int tx0, ty0, tx1, ty1;
		int fmt;
		int texnum;
		int fbo;
		int x, y;
	}
}
