package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

  public static int p_blendmode;
  public static int p_color;
  public static int p_primColor;
  public static int p_imgColor;

  public static Image[] p_allImages = new Image[1703];
  public static boolean[] p_grouploaded = new boolean[2];
  public static boolean p_gl_inited;
  public static int p_gl_rotation;

  public static boolean  p_gp_loaded = false;
  public static short[] p_indexTable2;
  public static short[][] p_globalPalettes;
  public static int p_texfmt = 0;

  public static class p_Tribuf {
    int[] v = new int[5120];
    short[] i = new short[1536];

    int n;
    int m;
    int flags;
    int texnum;
    int flushcnt;
    Niobuf vb;
    Niobuf ib;
  }
  public static p_Tribuf p_tribuf;

  public static class Image {
    int tx0, ty0, tx1, ty1;
    int fmt, texnum, fbo;
    int x, y, w, h;
  }

  public static class Niobuf {
    ByteBuffer  bb;   // direct byte buffer
    ShortBuffer sview;
    IntBuffer   iview;
    FloatBuffer fview;
  }

  public static void gl_init() {
    int i;

    p_tribuf = new p_Tribuf();

    for (i = 0; i < p_allImages.length; i++)
      p_allImages[i] = new Image();

    p_gl_inited = true;
    p_gp_loaded = false;
    p_gl_rotation = 0;

    for (i = 0; i < 1703; i++) {
      p_allImages[i].fmt = -1;
      p_allImages[i].texnum = 0;
      p_allImages[i].fbo = 0;
    }
    for (i = 0; i < 2; i++)
      p_grouploaded[i] = false;

    mrp_egfx_init();
  }

  public static Niobuf p_nb_createDirect(int size) {
    Niobuf nb;

    // Direct buffers are released only on collection, so collecting first can return memory before
    // allocating more.
    System.gc();

    nb = new Niobuf();
    nb.bb = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    nb.sview = nb.bb.asShortBuffer();
    nb.iview = nb.bb.asIntBuffer();
    nb.fview = nb.bb.asFloatBuffer();

    return nb;
  }

  public static void p_gl_reloadTextures() {
    int i;

    for (i = 0; i < 2; i++) {
      // Only groups that were loaded are reloaded, and each flag is reset before the call.
      if (p_grouploaded[i]) {
        p_grouploaded[i] = false;
        t_gfx_loadGroup(i);
      }
    }
  }

  public static void gl_free() {
    int i;
    // The guard makes a second call skip freeing, but swap requests are flushed every time.
    if (p_gl_inited) {
      mrp_egfx_free();
      p_gl_inited = false;
      p_freeGlobalPalettes();

      for (i = 0; i < 2; i++)
        t_gfx_unloadGroup(i);
    }
    p_gl_flushSwapRequests();
  }

  public static class ByteInput {
    byte[] buf;
    int limit, pos;
    int flags;

    void fillbuf(int bytesneeded) { }

    ByteInput close() {
      return this;
    }
  }

  public static int t_gfx_getImageWidth(int imgid) {
    // Slots whose fmt is -1 are unloaded and report a size of 1, never 0.
    return p_allImages[p_indexTable2[imgid + 5549]].fmt == -1 ? 1 :
      p_allImages[p_indexTable2[imgid + 5549]].w;
  }

  public static int t_gfx_getImageHeight(int imgid) {
    return p_allImages[p_indexTable2[imgid + 5549]].fmt == -1 ? 1 :
        p_allImages[p_indexTable2[imgid + 5549]].h;
  }

  public static void gfx_setColorExt(int color, int blendmode) {
    p_color = color;
    p_blendmode = blendmode;

    // k runs 1..256, so alpha 255 leaves channels unchanged when it scales them.
    int k = ((color >> 24) & 255) + 1;
    switch (blendmode) {
      case 0:
        p_primColor = 0xFF000000 | color;
        p_imgColor = 0xFFFFFFFF;
        break;
      case 1:
        p_primColor = color;
        p_imgColor = 0xFFFFFFFF;
        break;
      case 2:
        // Premultiplies RGB by (alpha+1)/256 and puts (255*(alpha+1))>>8 in the top byte, so for
        // 0x80FF0000 alpha is 128 and red becomes 255*129>>8 = 128, giving 0x80800000.
        p_primColor = ((0xFF0000 | ((color >> 8) & 255)) * k) & ~0xFF00FF;
        p_primColor |= (((color & 0xFF00FF) * k) >> 8) & 0xFF00FF;
        p_imgColor = 0xFFFFFFFF;
        break;
      case 17:
        p_imgColor = p_primColor = color;
        break;
      case 18:
        // Same premultiplied color as case 2, but here the image color takes it too, while case 17
        // uses the raw color for both.
        p_primColor = ((0xFF0000 | ((color >> 8) & 255)) * k) & ~0xFF00FF;
        p_imgColor = p_primColor |= (((color & 0xFF00FF) * k) >> 8) & 0xFF00FF;
        break;
      default:
        break;
    }
  }


  public static int[] arr_slice(int[] array, int first, int cnt) {
    int[] out = new int[cnt];
    System.arraycopy(array, first, out, 0, cnt);
    return out;
  }

  public static int[] p_atlas_make(int[] loctab, int[] sizetab) {
    int[] trysizes = {
      64, 64,
      128, 64,
      64, 128,
      128, 128,
      256, 64,
      64, 256,
      256, 128,
      128, 256,
      256, 256,
      512, 128,
      128, 512,
      512, 256,
      256, 512,
      512, 512,
      1024, 256,
      256, 1024,
      1024, 512,
      512, 1024,
      1024, 1024
    };
    int cnt = sizetab.length / 3;
    int[] texsizes = {};

    int lastind = 0, bestsize, bestcnt, sizei, curtex = 0;

    // Images are packed in their given order as consecutive runs, each run into one texture;
    // loctab gets x, y and texture index, and the result holds one width,height pair per texture.
    while (lastind < cnt) {
      int firstind = lastind, score, i;
      bestsize = bestcnt = -1;

      // pick the texture size that holds the most of the remaining images
      for (sizei = 0; lastind < cnt && sizei < trysizes.length; sizei += 2) {
        if (trysizes[sizei] > 1024 || trysizes[sizei + 1] > 1024)
          continue;

        int[] sizetab2 = arr_slice(sizetab, firstind * 3, (cnt - firstind) * 3);
        if ((score = p_atlas_trycnt(trysizes[sizei], trysizes[sizei + 1], sizetab2)) > bestcnt) {
          bestcnt = score;
          bestsize = sizei;
          if (bestcnt == cnt - firstind)
            break;
        }
      }

      int ltab2[] = new int[bestcnt * 3];
      int[] sizetab2 = arr_slice(sizetab, firstind * 3, bestcnt * 3);
      p_atlas_trytex(trysizes[bestsize], trysizes[bestsize + 1], ltab2, sizetab2);

      for (i = 0; i < bestcnt; ++i) {
        loctab[(firstind + i) * 3]     = ltab2[i * 3];
        loctab[(firstind + i) * 3 + 1] = ltab2[i * 3 + 1];
        loctab[(firstind + i) * 3 + 2] = curtex;
      }

      int[] p_tmp = new int[(curtex + 1) * 2];
      System.arraycopy(texsizes, 0, p_tmp, 0, (texsizes.length < (curtex + 1) * 2 ? texsizes.length : (curtex + 1) * 2));
      texsizes = p_tmp;

      texsizes[curtex * 2] = trysizes[bestsize];
      texsizes[curtex * 2 + 1] = trysizes[bestsize + 1];

      lastind += bestcnt;
      curtex++;
    }

    return texsizes;
  }

  public static int p_atlas_trycnt(int texw, int texh, int[] sizetab) {
    int min = 0, max = sizetab.length / 3, mid = max;
    int[] loctab = new int[sizetab.length];

    // binary search for the largest prefix that fits
    while (min < max) {
      int[] sizetab2 = arr_slice(sizetab, 0, mid * 3);
      if (p_atlas_trytex(texw, texh, loctab, sizetab2))
        min = mid;
      else
        max = mid - 1;
      mid = (min + max + 1) >> 1;
    }
    return min;
  }

  public static int ceil_log2(int z) {
    int i;
    // Smallest i with 2^i >= z, so 65 gives 7 and z <= 1 gives 0.
    for (i = 0; (1 << i) < z; i++);
    return i;
  }

  public static int sizeclass(int w, int h) {
    int w2 = ceil_log2(w), h2 = ceil_log2(h);
    // 64x32 gives 11 and 32x64 or 64x64 give 12, so a wider image ranks just below a tall or
    // square one of the same size.
    return w2 <= h2 ? 2 * h2 : 2 * w2 - 1;
  }

  public static boolean p_atlas_trytex(int texw, int texh, int[] loctab, int[] sizetab) {
    int cnt = sizetab.length / 3;
    mrg_loading(2, cnt);
    int totalpix = 0, totalpix2 = 0, i;

    for (i = 0; i < cnt; ++i) {
      if (sizetab[i * 3] > texw || sizetab[i * 3 + 1] > texh)
        return false;
      totalpix += sizetab[i * 3] * sizetab[i * 3 + 1];
      int imax = ceil_log2(sizetab[i * 3] > sizetab[i * 3 + 1] ? sizetab[i * 3] : sizetab[i * 3 + 1]);
      totalpix2 += (1 << imax) * (1 << imax);
    }

    if (totalpix > texw * texh)
      return false;

    final int MAXFB = 20;

    int[] freeblox = new int[MAXFB * 4];
    int bcnt = 0;

    if (bcnt < MAXFB && texw > 0 && texh > 0) {
      freeblox[bcnt * 4] = 0;
      freeblox[bcnt * 4 + 1] = 0;
      freeblox[bcnt * 4 + 2] = texw;
      freeblox[bcnt * 4 + 3] = texh;
      ++bcnt;
    }

    boolean[] left = new boolean[cnt];
    for (i = 0; i < cnt; ++i)
      left[i] = true;

    do {
      int j;

      for (i = 0; i < bcnt - 1; i++) {
        if (freeblox[i * 4 + 2] * freeblox[i * 4 + 3] < freeblox[(i + 1) * 4 + 2] * freeblox[(i + 1) * 4 + 3])
          for (j = 0; j < 4; j++) {
            int tmp = freeblox[i * 4 + j];
            freeblox[i * 4 + j] = freeblox[(i + 1) * 4 + j];
            freeblox[(i + 1) * 4 + j] = tmp;
          }
      }

      // One bubble pass above moved the smallest free block to the end, so images always go into
      // the smallest block first.
      int lastb = (bcnt - 1) * 4, bw = freeblox[lastb + 2], bh = freeblox[lastb + 3];

      // Finds the first unplaced image that fits; the loop below keeps the largest-area one, and j
      // == cnt means none fits and the block is dropped.
      for (j = 0; j < cnt && (!left[j] || (sizetab[j * 3 + 0] > bw || sizetab[j * 3 + 1] > bh)); ++j);

      for (i = j + 1; i < cnt; i++) {
        if (left[i] && (sizetab[i * 3 + 0] <= bw && sizetab[i * 3 + 1] <= bh)
            && (sizetab[i * 3 + 0] * sizetab[i * 3 + 1] > sizetab[j * 3 + 0] * sizetab[j * 3 + 1]))
          j = i;
      }

      if (j < cnt) {
        left[j] = false;
        int imgw = sizetab[j * 3], imgh = sizetab[j * 3 + 1], extraw = bw - imgw, extrah = bh - imgh;
        int x0 = freeblox[lastb], y0 = freeblox[lastb + 1];
        loctab[j * 3] = x0;
        loctab[j * 3 + 1] = y0;

        --bcnt;

        // Guillotine split along the longer leftover side: a 64x64 block with a 48x16 image leaves
        // a 64x48 strip below and a 16x16 piece to the right.
        if (extraw > extrah) {
          // Once 20 free blocks exist, further leftovers are discarded, so a fit can be missed.
          if (bcnt < MAXFB && extraw > 0 && bh > 0) {
            freeblox[bcnt * 4 + 0] = x0 + imgw;
            freeblox[bcnt * 4 + 1] = y0;
            freeblox[bcnt * 4 + 2] = extraw;
            freeblox[bcnt * 4 + 3] = bh;
            ++bcnt;
          }

          if (bcnt < MAXFB && imgw > 0 && extrah > 0) {
            freeblox[bcnt * 4 + 0] = x0;
            freeblox[bcnt * 4 + 1] = y0 + imgh;
            freeblox[bcnt * 4 + 2] = imgw;
            freeblox[bcnt * 4 + 3] = extrah;
            ++bcnt;
          }
        }
        else {
          if (bcnt < MAXFB && bw > 0 && extrah > 0) {
            freeblox[bcnt * 4 + 0] = x0;
            freeblox[bcnt * 4 + 1] = y0 + imgh;
            freeblox[bcnt * 4 + 2] = bw;
            freeblox[bcnt * 4 + 3] = extrah;
            ++bcnt;
          }

          if (bcnt < MAXFB && extraw > 0 && imgh > 0) {
            freeblox[bcnt * 4 + 0] = x0 + imgw;
            freeblox[bcnt * 4 + 1] = y0;
            freeblox[bcnt * 4 + 2] = extraw;
            freeblox[bcnt * 4 + 3] = imgh;
            ++bcnt;
          }
        }
      }
      else --bcnt;
    } while (bcnt > 0);

    // True only if every image got a slot; loctab then holds x,y per image in sizetab order.
    for (i = 0; i < cnt; ++i)
      if (left[i])
        return false;

    return true;
  }

  public static void p_loadImage(int[] texdata, int startp, int pitch, int realindex, ByteInput inp) {
    mrg_loading(2, realindex);

    // Returns before reading, so the input position is left unchanged.
    if (!p_gl_inited)
      return;

    int w, h, palindex, x, y, b, g, r, a;
    Image img;
    boolean done = false;

    img = p_allImages[realindex];
    img.fmt = 0;

    do {
      // Width and height are big-endian 16-bit values; a failed read leaves -1, which skips the
      // pixel loops.
      if ((inp.pos += 2) > inp.limit && !p_bi_fillbuf_rev(inp, 2))
        w = -1;
      else w = ((inp.buf[inp.pos - 2] & 255) << 8) | (inp.buf[inp.pos - 1] & 255);
      if ((inp.pos += 2) > inp.limit && !p_bi_fillbuf_rev(inp, 2))
        h = -1;
      else h = ((inp.buf[inp.pos - 2] & 255) << 8) | (inp.buf[inp.pos - 1] & 255);

      img.w = w;
      img.h = h;

      if ((inp.pos += 1) > inp.limit && !p_bi_fillbuf_rev(inp, 1))
        palindex = -1;
      else palindex = inp.buf[inp.pos - 1] & 255;

      done = true;
    } while (!done);


    // Palette index 0xFF marks 32-bit BGRA pixels and ends with fmt 2; any other value keeps fmt
    // 0.
    if (palindex == 0xFF) {
      // 32-bit pixels, premultiplied by alpha
      for (y = 0; y < h; y++) {
        if (inp.pos + w * 4 > inp.limit && !p_bi_fillbuf_fwd(inp, w * 4)) { }
        for (x = 0; x < w; x++) {
          b = inp.buf[inp.pos++] & 255;
          g = inp.buf[inp.pos++] & 255;
          r = inp.buf[inp.pos++] & 255;
          a = inp.buf[inp.pos++] & 255;
          if (p_texfmt == 2)
            a = ((a + 9) * 15 >> 8) * 17;
          // Equals channel*alpha/255 rounded, so r=255 with a=128 gives 128.
          r = (r * a * 257 + 0x8000) >> 16;
          g = (g * a * 257 + 0x8000) >> 16;
          b = (b * a * 257 + 0x8000) >> 16;

          texdata[startp + y * pitch + x] = (a << 24) | (b << 16) | (g << 8) | r;
        }
      }
      img.fmt = 2;
    }
    else {
      // 8-bit indexed pixels, index 0 is transparent; palette entries are RGB565
      short[] pal = p_globalPalettes[palindex];
      for (y = 0; y < h; y++) {
        if (inp.pos + w > inp.limit && !p_bi_fillbuf_fwd(inp, w)) { }
        for (x = 0; x < w; x++) {
          a = inp.buf[inp.pos++] & 255;
          if (a != 0) {
            b = pal[a];
            // Expands RGB565 to 8 bits per channel by repeating the top bits, so 0xFFFF becomes
            // 0xFFFFFFFF, with red in the low byte as in the 32-bit path.
            texdata[startp + y * pitch + x] = 0xFF000000 | ((b & 0x1F) * 540672 & 0xFF0000)
                | ((b & 0x7E0) * 65 >> 1 & 0xFF00) | ((b & 0xF800) * 33 >> 13);
          }
          else texdata[startp + y * pitch + x] = 0;
        }
      }
    }
    if ((inp.pos += 1) > inp.limit && !p_bi_fillbuf_rev(inp, 1))
      a = -1;
    else a = inp.buf[inp.pos - 1] & 255;
    a &= 15;
  }
}
