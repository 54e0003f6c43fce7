package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	public static class Image
	{
		int x,y,w,h;
		int fmt;
		int tx0,ty0;
		int tx1,ty1;
		int texnum;
		int fbo;
	}
	public static Image[] p_allImages=new Image[1703];
	public static boolean[] p_grouploaded=new boolean[2];

	public static void t_gfx_loadGroup(int groupindex) {
		p_gl_makecurrent();
		if (p_grouploaded[groupindex]==false) {
			p_p_loadGlobalPalettes();
			if (p_gfx_loadgroup_format_override_hack!=0)
				p_texfmt=p_gfx_loadgroup_format_override_hack;
			else 
				p_texfmt=1;
				
			ByteInput inp;
			String fname="g";
			fname += groupindex;
			inp=data_createFileInput(fname,0);
			int x,l,w,h;
			// Entries 2140 and up hold each group's first image index. Widths start at 2143 and
			// heights 1703 entries later, one entry per image in p_allImages.
			int start=p_indexTable2[groupindex+2140];
			int cnt=p_indexTable2[groupindex+1+2140]-start;
			int[] loctab=new int[cnt*3];
			int[] sizetab=new int[cnt*3];
			for (int i=0;i<cnt;i++) {
				sizetab[i*3]=p_indexTable2[start+i+2143];
				sizetab[i*3+1]=p_indexTable2[start+i+3846];
				sizetab[i*3+2]=0;
				// images that fit get a 1-pixel border on each side
				if (sizetab[i*3]<=1022 && sizetab[i*3+1]<=1022) { sizetab[i*3]+=2;sizetab[i*3+1]+=2;sizetab[i*3+2]|= 1; }
			}
			// Even keys hold page sizes and odd keys hold per-image (x, y, page) entries. The
			// cache survives unloading, so a reload reuses the same layout.
			int[] texsizes=p_atlascache.get(groupindex*2);
			if (texsizes==null) {
				texsizes=p_atlas_make(loctab,sizetab);
				p_atlascache.put(groupindex*2,texsizes);
				p_atlascache.put(groupindex*2+1,loctab);
			} else {
				loctab=p_atlascache.get(groupindex*2+1);
			}

			// Each group owns 16 texture slots, and -1 marks an unused slot for unloading.
			for (int i=0;i<16;i++)
				grouptextures[groupindex*16+i]=-1;
			int imageind=0;
			for (int texind=0;texind*2<texsizes.length;texind++) {
				int[] texarr=new int[1];
				int[] tmpbuf;
				tmpbuf = new int[texsizes[texind*2]*texsizes[texind*2+1]];
				((GL11)p_gl10).glGenTextures(1,texarr,0);
				grouptextures[groupindex*16+texind]=texarr[0];
				for (;imageind<cnt;imageind++) {
					// Images must come sorted by page; the first image on a later page ends this
					// page.
					if(loctab[imageind*3+2]!=texind)
						break;
					Image img=p_allImages[start+imageind];
					int pitch=texsizes[texind*2];
					x=loctab[imageind*3+0];
					l=loctab[imageind*3+1];
					if( (sizetab[imageind*3+2]&1)!=0){ x+=1; l+=1; }
					p_loadImage(tmpbuf,l*pitch+x,pitch,start+imageind,inp);
					w=img.w+x;
					h=img.h+l;
					if(( sizetab[imageind*3+2]&1)!=0){
						// fill the border by repeating the edge pixels
						for (int y=l;y<h;y++) tmpbuf[y*pitch+x-1]=tmpbuf[y*pitch+x];
						for (int y=l;y<h;y++) tmpbuf[y*pitch+w]=tmpbuf[y*pitch+w-1];
						System.arraycopy(tmpbuf, l*pitch+x-1, tmpbuf, (l-1)*pitch+x-1, img.w+2);
						System.arraycopy(tmpbuf, (h-1)*pitch+x-1, tmpbuf, h*pitch+x-1, img.w+2);
					}
					// Coordinates are 16.16 fixed point. For example, x=1 on a 256-wide page gives
					// 256, which is 1/256.
					img.tx0=(x<<16)/texsizes[texind*2];
					img.ty0=(l<<16)/texsizes[texind*2+1];
					img.tx1=(w<<16)/texsizes[texind*2];
					img.ty1=(h<<16)/texsizes[texind*2+1];
					img.texnum=grouptextures[groupindex*16+texind];
				}
				((GL11)p_gl10).glBindTexture(GL10.GL_TEXTURE_2D,grouptextures[groupindex*16+texind]);
				((GL11)p_gl10).glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
				((GL11)p_gl10).glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
				int ifmt=GL10.GL_RGBA;
				int bpplog2=0;
				int typ=0;
				if(p_texfmt==1){
					bpplog2=0;
					typ=GL10.GL_UNSIGNED_BYTE;
				} else if(p_texfmt==3) {
					// 16-bit RGBA5551 texture
					bpplog2=0+1;
					typ=GL10.GL_UNSIGNED_SHORT_5_5_5_1;
					for (int i=0;i<texsizes[texind*2]*texsizes[texind*2+1]>>1; i++)
					{
						int a=tmpbuf[i*2];
						int b=tmpbuf[i*2+1];
						// Packs two 32-bit pixels into one int as RGBA5551, with pixel i*2 in the
						// low half. The source's lowest byte is red and its top bit becomes alpha.
						// Writing index i never passes the read index 2i, so the in-place pass is
						// safe.
						tmpbuf[i]=((((a<<8)&0xf800)|((a>>5)&0x07c0)|((a>>18)&0x003e)|((a>>31)&0x0001)))
								|((((b<<8)&0xf800)|((b>>5)&0x07c0)|((b>>18)&0x003e)|((b>>31)&0x0001))<<16);
					}
				} else if(p_texfmt==2){
					// 16-bit RGBA4444 texture
					bpplog2=0+1;
					typ=GL10.GL_UNSIGNED_SHORT_4_4_4_4;
					for (int i=0;i<texsizes[texind*2]*texsizes[texind*2+1]>>1; i++)
					{
						int a=tmpbuf[i*2];
						int b=tmpbuf[i*2+1];
						// Same two-pixel packing as above, but to RGBA4444 with the top four bits
						// of each byte.
						tmpbuf[i]=((((a<<8)&0xf000)|((a>>4)&0x0f00)|((a>>16)&0x00f0)|((a>>28)&0x000f)))
								|((((b<<8)&0xf000)|((b>>4)&0x0f00)|((b>>16)&0x00f0)|((b>>28)&0x000f))<<16);
					}
				}
				// Size is in bytes. A 256x256 page takes 262144 bytes at 32 bits, or 131072 when
				// packed to 16 bits.
				Niobuf texbuf=p_nb_createDirect(tmpbuf.length*4>>bpplog2);
				texbuf.iview.position(0);
				texbuf.iview.put(tmpbuf,0,tmpbuf.length>>bpplog2);
				((GL11)p_gl10).glTexImage2D(GL10.GL_TEXTURE_2D,0,ifmt,texsizes[texind*2],texsizes[texind*2+1],0,GL10.GL_RGBA, typ, texbuf.bb.position(0));
			}
			p_bi_free(inp);
			p_grouploaded[groupindex]=true;
		}
	}

	public static void t_gfx_unloadGroup(int groupindex) {
		if (p_grouploaded[groupindex]==true)
		{
			p_gl_makecurrent();
			for (int i=0;i<16;i++)
			{
				if (grouptextures[groupindex*16+i]!=-1)
				{
					int[] texarr=new int[1];
					texarr[0]=grouptextures[groupindex*16+i];
					((GL11)p_gl10).glDeleteTextures(1,texarr,0);
					grouptextures[groupindex*16+i]=-1;
				}
			}
			for (int j=p_indexTable2[groupindex+2140],jm=p_indexTable2[groupindex+2140+1];j<jm;j++)
			{
				Image img=p_allImages[j];
				if (img.fmt!=-1)
				{ img.fmt=-1;
				img.texnum=-1; }
			}
			p_grouploaded[groupindex]=false;
		}
	}

	public static boolean p_ogl_cleared;

	public static GL10 p_gl10;

	public static int p_gl_vwidth,p_gl_vheight,p_gl_rotation,p_egfx_sp,p_gl_rwidth,p_gl_rheight;

	public static void p_gfx_gl_resetMatrices(int realwidth, int realheight, int rotation, int virtualwidth, int virtualheight)
	{
		((GL11)p_gl10).glViewport(0,0,realwidth,realheight);
		((GL11)p_gl10).glMatrixMode(GL10.GL_PROJECTION);
		((GL11)p_gl10).glLoadIdentity();
		((GL11)p_gl10).glOrthof(0,realwidth,0,realheight,-1,1);
		((GL11)p_gl10).glMatrixMode(GL10.GL_MODELVIEW);
		((GL11)p_gl10).glLoadIdentity();
		((GL11)p_gl10).glTranslatef(realwidth*0.5f,realheight*0.5f,0);
		((GL11)p_gl10).glScalef(1,-1,1);
		((GL11)p_gl10).glRotatef((rotation&65535)*(360.0f/65536.0f),0,0,1);
		((GL11)p_gl10).glTranslatef(virtualwidth*-0.5f,virtualheight*-0.5f,0);
	}

	public static void p_gfx_gl_init_frame_properties(int realwidth, int realheight, int virtualwidth, int virtualheight, int rotation, int zoom) {
		p_gl_rotation=rotation;
		p_gl_vwidth=virtualwidth;
		p_gl_vheight=virtualheight;
		p_gl_rwidth=realwidth;
		p_gl_rheight=realheight;
		p_tribuf.n=0;
		p_tribuf.m=0;
		p_tribuf.flushcnt=0;
		p_egfx_sp=0;
		egfx_reset();
		((GL11)p_gl10).glDisable(GL10.GL_DEPTH_TEST);
		((GL11)p_gl10).glEnable(GL10.GL_BLEND);
		((GL11)p_gl10).glDisable(GL10.GL_CULL_FACE);
		((GL11)p_gl10).glCullFace(GL10.GL_BACK);
		((GL11)p_gl10).glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		((GL11)p_gl10).glEnableClientState(GL10.GL_VERTEX_ARRAY);
		p_gfx_gl_resetMatrices(realwidth, realheight, rotation, virtualwidth, virtualheight);
		((GL11)p_gl10).glDisable(GL10.GL_SCISSOR_TEST);
	}

	public static void p_gfx_gl_init_frame(int realwidth, int realheight, int virtualwidth, int virtualheight, int rotation, int zoom) {
		p_gfx_gl_init_frame_properties(realwidth, realheight, virtualwidth, virtualheight, rotation, zoom);
		p_ogl_cleared=false; 
		gfx_setColorExt(0xffffff,0);
	}

	public static void p_gfx_gl_finish_frame() {
		p_gfx_gl_flush_tribuf();
	}

	public static void p_gfx_gl_flush_tribuf() {
		if (p_tribuf.n==0) return;
		p_gl_flushSwapRequests();
		// The clear is deferred until the first batch that draws, and happens once per frame.
		if (p_ogl_cleared==false) { p_ogl_cleared=true; ((GL11)p_gl10).glClearColor(0,0,0,1); ((GL11)p_gl10).glClear(16640);/*GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT*/ }
		if (p_tribuf.ib==null)
		{
			// 20480 bytes hold 1024 vertices of 20 bytes each (position, texcoord, color), and
			// 3072 bytes hold 1536 shorts. Both must match the limits checked in p_gfx_2dstrip.
			p_tribuf.vb=p_nb_createDirect(20480);
			p_tribuf.ib=p_nb_createDirect(3072);
		}
		if (p_tribuf.texnum==-1)
		{
			((GL11)p_gl10).glDisable(GL10.GL_TEXTURE_2D);
			((GL11)p_gl10).glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else
		{
			((GL11)p_gl10).glBindTexture(GL10.GL_TEXTURE_2D, p_tribuf.texnum);
			((GL11)p_gl10).glEnable(GL10.GL_TEXTURE_2D);
			((GL11)p_gl10).glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			((GL11)p_gl10).glTexCoordPointer(2,GL10.GL_FIXED,20, p_tribuf.vb.bb.position(8));
		}
		if ((p_tribuf.flags&1) != 0)
		{
			((GL11)p_gl10).glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
			((GL11)p_gl10).glEnableClientState(GL10.GL_COLOR_ARRAY);
			// swap the red and blue bytes of each vertex color
			for (int i=4,im=p_tribuf.m*5;i<im;i+=5) p_tribuf.v[i] = (p_tribuf.v[i]&0xFF00FF00)|((p_tribuf.v[i]<<16)&0x00FF0000)|((p_tribuf.v[i]>>16)&0x000000FF);
			((GL11)p_gl10).glColorPointer(4,GL10.GL_UNSIGNED_BYTE,20, p_tribuf.vb.bb.position(16));
		} else
		{
			((GL11)p_gl10).glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);
			((GL11)p_gl10).glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		p_tribuf.vb.iview.position(0);
		p_tribuf.vb.iview.put(p_tribuf.v,0,p_tribuf.m*5);
		p_tribuf.ib.sview.position(0);
		p_tribuf.ib.sview.put(p_tribuf.i,0,p_tribuf.n);
		((GL11)p_gl10).glVertexPointer(2,GL10.GL_FIXED,20, p_tribuf.vb.bb.position(0));
		((GL11)p_gl10).glDrawElements(GL10.GL_TRIANGLES,p_tribuf.n,GL10.GL_UNSIGNED_SHORT, p_tribuf.ib.bb.position(0));
		p_tribuf.n=0;
		p_tribuf.m=0;
		p_tribuf.flushcnt++;
	}

	public static void p_gfx_2dstrip(int n, int[] coords, int[] texcoords, int[] colors, int texnum, boolean xform)
	{
		if(xform)
		{
			int x,y;
			float xf,yf;
			for (int i=0;i<n;i++)
			{
				x=coords[i*2]; y=coords[i*2+1];
				xf=x*(1.0f/65536); yf=y*(1.0f/65536);
				// Coordinates are transformed in place as 16.16 fixed point, which overwrites the
				// caller's array.
				coords[i*2]=(int) ((p_tf_Xx*xf+p_tf_Xy*yf+p_tf_X1)*65536); coords[i*2+1]=(int) ((p_tf_Yx*xf+p_tf_Yy*yf+p_tf_Y1)*65536);
			}
		}
		
		if(texcoords==null) texnum=-1;
		int flags=0|((colors!=null)?1:0);
		// A strip of n vertices gives n-2 triangles of 3 indices each. The batch is flushed when
		// it would overflow either buffer, or when the texture or color mode changes.
		if (p_tribuf.n+(n-2)*3>1536 || p_tribuf.m+n>1024 || p_tribuf.texnum!=texnum || p_tribuf.flags!=flags)
		{
			p_gfx_gl_flush_tribuf();
			p_tribuf.texnum=texnum;
			p_tribuf.flags=flags;
		}
		for (int i=0;i<n-2;i++)
		{
			// Odd triangles swap their first two indices, so i=0 gives (0,1,2) and i=1 gives
			// (2,1,3), keeping one winding order.
			p_tribuf.i[p_tribuf.n+i*3+0]=(short) (p_tribuf.m+(i+(i&1)));
			p_tribuf.i[p_tribuf.n+i*3+1]=(short) (p_tribuf.m+(i+1-(i&1)));
			p_tribuf.i[p_tribuf.n+i*3+2]=(short) (p_tribuf.m+(i+2));
		}
		p_tribuf.n+=(n-2)*3;
		p_tribuf.m+=n;
	}
	
	public static short[] p_indexTable2 = null;
	
	
	public static class ByteInput {
		int flags;
		byte[] buf;
		int pos,limit;
		void fillbuf(int bytesneeded) {}
		ByteInput close() { return this; }
	};
	public static class Niobuf {
		ByteBuffer bb;
		IntBuffer iview;
		ShortBuffer sview;
		FloatBuffer fview;
	}

	public static int p_gfx_loadgroup_format_override_hack=0;
	public static int[] grouptextures=new int[32];
	public static p_Tribuf p_tribuf;
	public static float p_tf_Xx,p_tf_Yx,p_tf_Xy,p_tf_Yy,p_tf_X1,p_tf_Y1;
	public static int p_texfmt=0;
	public static Map<Integer, int[]> p_atlascache=new HashMap<Integer, int[]>();
}
