package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MrGame extends Activity implements Runnable,View.OnTouchListener {
	public static int p_imgColor;
	public static int p_blendmode;
	public static int p_primColor;
	public static int p_clipx0, p_clipx1, p_clipy0, p_clipy1;
	public static int p_oldcx0, p_oldcx1, p_oldcy0, p_oldcy1;
	public static int p_gl_rotation;
	public static float p_tf_X1, p_tf_Y1; // dst top-left corner (X1,Y1).
	public static float p_tf_Xx, p_tf_Yx, p_tf_Xy, p_tf_Yy; // dst dXx and dYx and dXy and dYy.
	public static float p_tf_xu, p_tf_yu, p_tf_xv, p_tf_yv; // src dXu and dYu and dXv and dYv.
	public static float p_tf_invdet1;

	public static class Image {
		int x, y, w, h; // Coordinates in texture.
		int texnum, fmt; // Opengl texture number, type.
		int fbo; // Opengl Frame Buffer Object.
		int tx0; // Left texture edge coordinate.
		int tx1; // Right texture edge coordinate.
		int ty0; // Top texture edge coordinate.
		int ty1; // Bottom texture edge coordinate.
	}

	public static Image p_allImages[] = new Image[1703];
	public static int p_tex[] = new int[8];	 // Image texture coordinates for drawSubImage() functions.
	public static short[] p_indexTable2;
	public static int p_fillrect_verts[] = new int[8];
	public static p_Tribuf p_tribuf;
	public static int p_vertices[] = new int[8];

	public static GL10 p_gl10;
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;





	// Triangle strip.
	public static void gfx_triangleStrip(int[] v2, int[] color, int imageindex, int[] image) {
		int m = v2.length >> 1; // Number of vertexes.
		Image img = (image != null) ? p_allImages[p_indexTable2[imageindex + 5549]] : null;
		int texnum = (image != null) ? img.texnum : -1;
		int flags = 1;
		// Flush when the buffers would overflow or the render state changes.
		if ((p_tribuf.n + (m - 2) * 3 > 1536) || (p_tribuf.m + m > 1024) || (p_tribuf.texnum != texnum) || (p_tribuf.flags != flags)) {
			p_gfx_gl_flush_tribuf();
			// Texnum and flags are set only after the flush, since they apply to every triangle in
			// the batch.
			p_tribuf.texnum=texnum;
			p_tribuf.flags=flags;
		}
		// Indices.
		for (int j = 0;j < m - 2;j++) {
			// Odd triangles swap their first two indices so every triangle keeps the same winding;
			// vertices 0..3 give (0,1,2) and (2,1,3).
			p_tribuf.i[p_tribuf.n + j * 3 + 0] = (short)(p_tribuf.m + j + (j &1));
			p_tribuf.i[p_tribuf.n + j * 3 + 1] = (short)(p_tribuf.m + j + 1 - (j &1));
			p_tribuf.i[p_tribuf.n + j * 3 + 2] = (short)(p_tribuf.m + j + 2);
		}
		// Coordinates.
		for (int j = 0,k = p_tribuf.m * 5+0;j < m;j++,k += 5) {
			// Each vertex takes five ints: x, y, u, v, color. Position goes through the affine
			// transform into 16.16 fixed point.
			p_tribuf.v[k + 0] = (int)((v2[j * 2 + 0] * p_tf_Xx + v2[j * 2 + 1] * p_tf_Xy + p_tf_X1) * 65536.0f);
			p_tribuf.v[k + 1] = (int)((v2[j * 2 + 0] * p_tf_Yx + v2[j * 2 + 1] * p_tf_Yy + p_tf_Y1) * 65536.0f);
		}
		// Texture.
		if (image != null) {
			for (int j = 0,k = p_tribuf.m * 5+2;j < m;j++,k += 5) {
				// Image coords are 16.16 fractions of the image, mapped to land one texel inside
				// each edge; the long cast keeps the product from overflowing. With tx0 = 0 and
				// tx1 = 34, 32768 gives 1 + 16 = 17.
				p_tribuf.v[k + 0] = img.tx0 + 1 + (int)(((long)image[j * 2 + 0] * (img.tx1 - img.tx0 - 2)) >> 16);
				p_tribuf.v[k + 1] = img.ty0 + 1 + (int)(((long)image[j * 2 + 1] * (img.ty1 - img.ty0 - 2)) >> 16);
			}
		}
		// Color.
		if (color == null) {
			int c = (image != null) ? p_imgColor : p_primColor;
			for (int j = 0,k = p_tribuf.m * 5+4;j < m;j++,k += 5) p_tribuf.v[k] = c;
		} else {
			switch (p_blendmode + (image != null ? 256 : 0)) {
				case 0: for (int j=0,k = p_tribuf.m*5+4;j<m;j++,k+=5) p_tribuf.v[k] = 0xff000000|color[j]; break;
				case 1: case 17: case 273: for (int j = 0, k = p_tribuf.m * 5 + 4; j < m; j++, k += 5) p_tribuf.v[k] = color[j]; break;
				// Premultiplies RGB by alpha and keeps alpha: m2 = alpha+1, red and blue are
				// scaled in one multiply, green and a 255 placeholder in the other. E.g.
				// 0x80FF0000 gives m2 = 129, red 255*129>>8 = 128, result 0x80800000.
				case 2: case 18: case 274: for (int j = 0, k = p_tribuf.m * 5 + 4; j < m; j++, k += 5) { int c = color[j], m2 = ((c >> 24)&255)+1; p_tribuf.v[k] = (0x00ff00ff & c) * m2 >> 8 & 0x00ff00ff | (((c >> 8)&255) | 0xff0000) * m2 & 0xff00ff00; } break;
				case 256: case 257: case 258: for (int j = 0, k = p_tribuf.m * 5 + 4; j < m; j++, k += 5) p_tribuf.v[k] = -1; break;
			}
		}
		p_tribuf.n += (m - 2) *3;
		p_tribuf.m += m;
	}


	public static void t_gfx_setClip(int cx0, int cy0, int cx1, int cy1) {
		// Arguments are x, y, width, height; turn them into corners, then clamp to the screen.
		cx1 += cx0;
		cy1 += cy0;
		cx0-=(cx0<=0) ? (cx0) : 0;
		cy0-=(cy0<=0) ? (cy0) : 0;
		cx1-=(cx1>=dynamic_X_RES) ? (cx1-dynamic_X_RES) : 0;
		cy1-=(cy1>=dynamic_Y_RES) ? (cy1-dynamic_Y_RES) : 0;
		p_clipx0=cx0;
		p_clipy0=cy0;
		p_clipx1=cx1;
		p_clipy1=cy1;
		// An empty clip becomes all zeros.
		if ((cx1 <= cx0) || (cy1 <= cy0)) {
			p_clipx0=p_clipx1=p_clipy0=p_clipy1=0;
		}
		// Flush before the scissor changes so already batched triangles are drawn under the clip
		// they were queued with.
		p_gfx_gl_flush_tribuf();
		// A full-screen clip turns scissoring off.
		if (p_clipx0 == 0 && p_clipy0 == 0 && p_clipx1 == dynamic_X_RES && p_clipy1 == dynamic_Y_RES) {
			((GL11) p_gl10).glDisable(GL10.GL_SCISSOR_TEST);
		} else {
			((GL11) p_gl10).glEnable(GL10.GL_SCISSOR_TEST);
			// With 0x4000 as a quarter turn, adding 0x2000 rounds to the nearest quarter, e.g.
			// 0x3000 gives 1. Each case maps the clip into the rotated GL framebuffer, whose
			// origin is bottom-left.
			switch ((p_gl_rotation + 0x2000 >> 14) & 3) {
				case 0: ((GL11) p_gl10).glScissor(p_clipx0, dynamic_Y_RES-p_clipy1, p_clipx1-p_clipx0, p_clipy1-p_clipy0); break;
				case 1: ((GL11) p_gl10).glScissor(dynamic_Y_RES-p_clipy1, dynamic_X_RES-p_clipx1, p_clipy1-p_clipy0, p_clipx1-p_clipx0); break;
				case 2: ((GL11) p_gl10).glScissor(dynamic_X_RES-p_clipx1, p_clipy0, p_clipx1-p_clipx0, p_clipy1-p_clipy0); break;
				case 3: ((GL11) p_gl10).glScissor(p_clipy0, p_clipx0, p_clipy1-p_clipy0, p_clipx1-p_clipx0); break;
			}
		}
	}


	// Save current clip rect, set a new one and make sure it doesn't leave the current cliprect system.
	public static void p_setSubClip(int px, int py, int px1, int py1) {
		// Only one level is saved: nested calls overwrite it.
		p_oldcx0 = p_clipx0;
		p_oldcy0 = p_clipy0;
		p_oldcx1 = p_clipx1;
		p_oldcy1 = p_clipy1;
		// Intersect the requested rect with the current clip; an empty result collapses to zeros
		// in t_gfx_setClip.
		int px2 = px1 + px;
		int py2 = py1 + py;
		px = (px > p_clipx0) ? px : p_clipx0;
		py = (py > p_clipy0) ? py : p_clipy0;
		px1 = (px2 < p_clipx1) ? px2 : p_clipx1;
		py1 = (py2 < p_clipy1) ? py2 : p_clipy1;
		t_gfx_setClip(px, py, px1 - px, py1 - py);
	}


	// Resume the clip rect that was saved by SetSubClip.
	public static void p_resumeClip() {
		t_gfx_setClip(p_oldcx0, p_oldcy0, p_oldcx1 - p_oldcx0, p_oldcy1 - p_oldcy0);
	}




	public static void t_gfx_drawLine(int x0, int y0, int x1, int y1) {

		int c = p_primColor;
		int k = 0;
		int[] v = new int[12];
		int[] dd = new int[8];

		// Offsets are half of the transformed steps (1,0), (0,1), (1,2), (2,1).
		dd[0] = (int)(p_tf_xu*1.0f + p_tf_xv*0.0f) >> 1;
		dd[1] = (int)(p_tf_yu*1.0f + p_tf_yv*0.0f) >> 1;
		dd[2] = (int)(p_tf_xu*0.0f + p_tf_xv*1.0f) >> 1;
		dd[3] = (int)(p_tf_yu*0.0f + p_tf_yv*1.0f) >> 1;
		dd[4] = (int)(p_tf_xu*1.0f + p_tf_xv*2.0f) >> 1;
		dd[5] = (int)(p_tf_yu*1.0f + p_tf_yv*2.0f) >> 1;
		dd[6] = (int)(p_tf_xu*2.0f + p_tf_xv*1.0f) >> 1;
		dd[7] = (int)(p_tf_yu*2.0f + p_tf_yv*1.0f) >> 1;
		// k is chosen by the signs of cross products between the line direction and the offset
		// vectors, deciding which offset corners flank each end; &7 wraps around the four x,y
		// pairs in dd.
		k = (((long)(x1 - x0)) * (dd[1] - dd[3]) < ((long)(y1 - y0)) * (dd[0] - dd[2])) ? 2 : 0;
		k ^= (((long)(y1 - y0)) * (dd[0] + dd[2]) < ((long)(x1 - x0)) * (dd[1] + dd[3])) ? 6 : 0;
		v[0] = dd[k+6 &7] + x0;
		v[1] = dd[k+7 &7] + y0;
		v[2] = dd[k+0 &7] + x0;
		v[3] = dd[k+1 &7] + y0;
		v[4] = dd[k+4 &7] + x0;
		v[5] = dd[k+5 &7] + y0;
		v[6] = dd[k+0 &7] + x1;
		v[7] = dd[k+1 &7] + y1;
		v[8] = dd[k+4 &7] + x1;
		v[9] = dd[k+5 &7] + y1;
		v[10] = dd[k+2 &7] + x1;
		v[11] = dd[k+3 &7] + y1;
		gfx_triangleStrip(v, null, 0, null);
	}

	public static void t_gfx_drawLineAA(int x0, int y0, int x1, int y1) {
		int k = 0;
		int[] v = new int[12];
		int[] u = new int[8];
		int[] cv = new int[6];
		int c = MrGame.p_primColor;
		u[0] = (int)(p_tf_xu*0.0f + p_tf_xv*-1.0f);
		u[1] = (int)(p_tf_yu*0.0f + p_tf_yv*-1.0f);
		u[2] = (int)(p_tf_xu*-1.0f + p_tf_xv*0.0f);
		u[3] = (int)(p_tf_yu*-1.0f + p_tf_yv*0.0f);
		u[4] = (int)(p_tf_xu*0.0f + p_tf_xv*1.0f);
		u[5] = (int)(p_tf_yu*0.0f + p_tf_yv*1.0f);
		u[6] = (int)(p_tf_xu*1.0f + p_tf_xv*0.0f);
		u[7] = (int)(p_tf_yu*1.0f + p_tf_yv*0.0f);
		k = (((long)(x1 - x0)) * (u[1] - u[3]) < ((long)(y1 - y0)) * (u[0] - u[2])) ? 2 : 0;
		k ^= (((long)(y1 - y0)) * (u[0] + u[2]) > ((long)(x1 - x0)) * (u[1] + u[3])) ? 6 : 0;
		// Endpoints carry the colour and outer vertices 0, so each strip fades outwards from the
		// line; the second strip repeats this on the other side.
		cv[0] = 0;
		cv[1] = c;
		cv[2] = 0;
		cv[3] = c;
		cv[4] = 0;
		cv[5] = 0;
		v[0] = u[k+6 &7] + x0;
		v[1] = u[k+7 &7] + y0;
		v[2] = x0;
		v[3] = y0;
		v[4] = u[k+0 &7] + x0;
		v[5] = u[k+1 &7] + y0;
		v[6] = x1;
		v[7] = y1;
		v[8] = u[k+0 &7] + x1;
		v[9] = u[k+1 &7] + y1;
		v[10] = u[k+2 &7] + x1;
		v[11] = u[k+3 &7] + y1;
		gfx_triangleStrip(v, cv, 0, null);
		v[4] = u[k+4 &7] + x0;
		v[5] = u[k+5 &7] + y0;
		v[8] = u[k+4 &7] + x1;
		v[9] = u[k+5 &7] + y1;
		gfx_triangleStrip(v, cv, 0, null);
	}

	public static void t_gfx_drawThickLine(int x0, int y0, int x1, int y1) {
		// Push and pop keep the scale and offset change local to this line.
		egfx_push();
		p_egfx_pixel_scale_f(3.0030518f);
		p_egfx_coord_move_f((int)(p_tf_xu * -1.0f + p_tf_xv * -1.0f), (int)(p_tf_yu * -1.0f + p_tf_yv * -1.0f));
		t_gfx_drawLine(x0, y0, x1, y1);
		egfx_pop();
	}




	public static void t_gfx_drawArc(int px, int py, int px1, int py1, int start, int aspan) {
		int hx = px1 >> 1, hy = py1 >> 1, cx = px + hx, cy = py + hy;
		// Angles are in degrees, drawn in 10-degree steps (PI*i/18). Adding 360 keeps the division
		// non-negative for start down to -364, and the extra 4 rounds; start = -90 gives i = 27,
		// i.e. 270 degrees. aspan = 90 gives 9 segments. The sine is subtracted so angles run
		// counterclockwise on screen.
		for (int i = (start + 364) / 10, ie = (aspan + 6) / 10;  ie > 0;  ie--, i++)
			t_gfx_drawLine((int) (Math.cos(Math.PI * i / 18) * hx) + cx, cy - (int) (Math.sin(Math.PI * i / 18) * hy), (int) (Math.cos(Math.PI * (i + 1) / 18) * hx) + cx, cy - (int) (Math.sin(Math.PI * (i + 1) / 18) * hy));
	}

	public static void t_gfx_fillArc(int px, int py, int px1, int py1, int start, int aspan) {

		// Two vertices per step, centre and rim, so the strip forms a fan; aspan = 90 gives 11
		// steps, 44 ints.
		int vc = 4 * (((aspan + 16) / 10) + 1);
		int v[] = new int[vc];
		for (int i = 0, j = (start + 364) / 10;  i < vc; i += 4, j ++) {
			v[i + 0] = (px1 >> 1) + px;
			v[i + 1] = (py1 >> 1) + py;
			v[i + 2] = (int)((Math.cos(Math.PI * j / 18) + 1.0) * 0.5 * px1) + px;
			v[i + 3] = (int)((1.0 - Math.sin(Math.PI * j / 18)) * 0.5 * py1) + py;
		}
		gfx_triangleStrip(v, null, 0, null);
	}


	public static void t_gfx_fillArcAA(int px, int py, int px1, int py1, int start, int aspan) {
		int vc = 2 * (((aspan + 16) / 10) + 1);
		// Half the summed absolute source coordinates of screen points (1,0) and (0,1) under the
		// inverse transform.
		float blursize = 0.5f * (Math.abs(((1 - p_tf_X1) * p_tf_Yy - (0 - p_tf_Y1) * p_tf_Xy) * p_tf_invdet1)
		+ Math.abs(((0 - p_tf_X1) * p_tf_Yy - (1 - p_tf_Y1) * p_tf_Xy) * p_tf_invdet1)
		+ Math.abs(((0 - p_tf_Y1) * p_tf_Xx - (1 - p_tf_X1) * p_tf_Yx) * p_tf_invdet1)
		+ Math.abs(((1 - p_tf_Y1) * p_tf_Xx - (0 - p_tf_X1) * p_tf_Yx) * p_tf_invdet1));
		int v[] = new int[vc * 2];
		int cv[] = new int[vc];
		// Solid inner fan.
		for (int i = 0, j = (start + 364) / 10;  i < vc; i += 2, j ++) {
			v[i * 2 + 0] = (px1 >> 1) + px;
			v[i * 2 + 1] = (py1 >> 1) + py;
			v[i * 2 + 2] = (int)(0.5 * (px1 + Math.cos(Math.PI * j / 18) * (px1 - blursize))) + px;
			v[i * 2 + 3] = (int)(0.5 * (py1 - Math.sin(Math.PI * j / 18) * (py1 - blursize))) + py;
		}
		gfx_triangleStrip(v, null, 0, null);
		// Edge band fading out to transparent.
		for (int i = 0, j = (start + 364) / 10;  i < vc; i += 2, j ++) {
			v[i * 2 + 0] = (int)(0.5 * (px1 + Math.cos(Math.PI * j / 18) * (px1 - blursize))) + px;
			v[i * 2 + 1] = (int)(0.5 * (py1 - Math.sin(Math.PI * j / 18) * (py1 - blursize))) + py;
			v[i * 2 + 2] = (int)(0.5 * (px1 + Math.cos(Math.PI * j / 18) * (px1 + blursize))) + px;
			v[i * 2 + 3] = (int)(0.5 * (py1 - Math.sin(Math.PI * j / 18) * (py1 + blursize))) + py;
			cv[i + 0] = p_primColor;
			cv[i + 1] = 0;
		}
		gfx_triangleStrip(v, cv, 0, null);
	}


	public static void t_gfx_fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		gfx_triangleStrip(new int[]{ x0,y0,x1,y1,x2,y2}, null, 0, null);
	}

	public static void t_gfx_drawHLine(int cx0, int cy, int cx1) {
		t_gfx_fillRect((cx0 < cx1) ? cx0 : cx1, cy, (cx0 < cx1) ? cx1 - cx0 : cx0 - cx1, 1);
	}

	public static void t_gfx_drawVLine(int cx, int cy0, int cy1) {
		t_gfx_fillRect(cx, (cy0 < cy1) ? cy0 : cy1, 1, (cy0 < cy1) ? cy1 - cy0 : cy0 - cy1);
	}

	public static void t_gfx_drawRect(int cx0, int cy0, int w, int h) {
		// Each line is passed one past the far edge so the outline covers cx0..cx0+w inclusive.
		t_gfx_drawHLine(cx0 , cy0, cx0 + w + 1);
		t_gfx_drawHLine(cx0, cy0 + h, cx0 + w + 1);
		t_gfx_drawVLine(cx0, cy0, cy0 + h + 1);
		t_gfx_drawVLine(cx0 + w, cy0, cy0 + h + 1);
	}


	public static void t_gfx_drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		t_gfx_drawLine(x0, y0, x1, y1);
		t_gfx_drawLine(x1, y1, x2, y2);
		t_gfx_drawLine(x2, y2, x0, y0);
	}



	public static void t_gfx_fillRect(int x, int y, int w, int h) {
		// Strip order: top-left, top-right, bottom-left, bottom-right.
		p_fillrect_verts[0]=p_fillrect_verts[4]=x;
		p_fillrect_verts[2]=p_fillrect_verts[6]=x+w;
		p_fillrect_verts[1]=p_fillrect_verts[3]=y;
		p_fillrect_verts[5]=p_fillrect_verts[7]=y+h;
		gfx_triangleStrip(p_fillrect_verts,null,0,null);
	}


	// Draw a subimage from an image.
	public static void p_gfx_drawSubImage(int imageindex, int subx, int suby, int alitrans, int xsize, int ysize, int xp, int yp) {
		int tr = 1 << ((alitrans) &7);
		int w = (tr &0xca) != 0 ? t_gfx_getImageHeight(imageindex) : t_gfx_getImageWidth(imageindex);
		int h = (tr &0xca) != 0 ? t_gfx_getImageWidth(imageindex) : t_gfx_getImageHeight(imageindex);
		// Clamp the source rectangle to the image; nothing is drawn when it ends up empty.
		if (xp < 0) xp = 0;
		if (yp < 0) yp = 0;
		if (xsize > w-xp) xsize = w-xp;
		if (ysize > h-yp) ysize = h-yp;
		if ((xsize>0) && (ysize>0)) {
			p_vertices[0] = subx - (int)(gfx_getAlignX(alitrans, xsize) * p_tf_xu + gfx_getAlignY(alitrans, ysize) * p_tf_xv);
			p_vertices[1] = suby - (int)(gfx_getAlignX(alitrans, xsize) * p_tf_yu + gfx_getAlignY(alitrans, ysize) * p_tf_yv);
			p_vertices[2] = p_vertices[0] + (int)(xsize * p_tf_xu + 0.0f * p_tf_xv);
			p_vertices[3] = p_vertices[1] + (int)(xsize * p_tf_yu + 0.0f * p_tf_yv);
			p_vertices[4] = p_vertices[0] + (int)(0.0f * p_tf_xu + ysize * p_tf_xv);
			p_vertices[5] = p_vertices[1] + (int)(0.0f * p_tf_yu + ysize * p_tf_yv);
			p_vertices[6] = p_vertices[2] + p_vertices[4] - p_vertices[0];
			p_vertices[7] = p_vertices[3] + p_vertices[5] - p_vertices[1];
			// tr is one-hot on the low three bits of alitrans; 0xca marks the transforms that swap
			// width and height. xor0 and xor1 permute the p_tex slots so the corners pick flipped
			// or rotated texture coords.
			int xor0 = (((tr & 0x96) == 0) ? 0 : 2) | (((tr & 0xac) == 0) ? 0 : 4);
			int xor1 = xor0 ^ (((tr & 0xca) == 0) ? 0 : 6);


			// Texture coords are 16.16 fractions of the image, as gfx_triangleStrip expects; xp =
			// 16 with w = 64 gives 16384.
			p_tex[xor0 ^ 0] = p_tex[xor1 ^ 4] = ((65536 * (xp)) / w);
			p_tex[xor0 ^ 1] = p_tex[xor1 ^ 3] = ((65536 * (yp)) / h);
			p_tex[xor0 ^ 6] = p_tex[xor1 ^ 2] = ((65536 * (xp + xsize)) / w);
			p_tex[xor0 ^ 7] = p_tex[xor1 ^ 5] = ((65536 * (yp + ysize)) / h);

			gfx_triangleStrip(p_vertices, null, imageindex, p_tex);
		}
	}
}
