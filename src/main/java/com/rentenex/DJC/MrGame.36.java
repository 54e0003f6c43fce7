package com.rentenex.DJC;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
public static MrGame p_mrgame;
public static final Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
public static boolean isAuthenticating;
public static AndroidStatus p_andstatus=new AndroidStatus();
public static SurfaceHolder mSurfaceHolder;
public static boolean activityInited=false;
static class AndroidStatus
	{
	private int bits=0;
	public void change(int mask,int values)
		{
		waitAndChange(0,0,mask,values,0);
		}
	public void waitFor(int mask,int values)
		{
		waitAndChange(mask,values,0,0,-1);
		}
	public void waitAndChange(int wmask,int wvalues,int cmask,int cvalues)
		{
		waitAndChange(wmask,wvalues,cmask,cvalues,-1);
		}
	public synchronized int get()
		{
		return bits;
		}
	// maxwait -1 waits until the masked bits match, 0 does not wait at all
	public synchronized void waitAndChange(int wmask,int wvalues,int cmask,int cvalues,int maxwait)
		{
		try
			{
			if(maxwait==-1)
				{
				// Waiting in a loop guards against wakeups that come before the masked bits match.
				// An interrupt is swallowed. The change below still applies only if the bits then
				// match.
				while( ( (bits&wmask) != wvalues) )
					wait();
				}
				else if(maxwait>0 && ( (bits&wmask) != wvalues) )
				wait(maxwait);
			
			}
			catch(InterruptedException e)
				{
				}
		int oldval=bits;
		// The change applies only when the wait condition holds and the masked bits differ.
		// Waiters are woken only on a real change.
		if( ((oldval&wmask)==wvalues) && ((oldval&cmask)!=cvalues) )
			{
			bits=(oldval&(~cmask))|(cvalues);
			notifyAll();
			}
		}
	public synchronized int waitAny(int oldvals)
		{
		try
			{
			// This returns as soon as bits differ from the value the caller last saw. After an
			// interrupt it may return the same value.
			while(bits==oldvals)
				wait();
			}
			catch(InterruptedException e)
				{
				}
		return bits;
		}
	} 



	public static int timedelta, p_acceleration_x, g_theme,
	calibration_themeSave, g_calibrationOffset, fscore;
	public static byte[] p_options;
	public static String p_allTexts[]=new String[175];
	public static boolean g_calibration, waitPublish;
	public static EmergeFBConnect p_facebook_data;
	public static String g_name;
	public static int p_tb_scroll, p_tbFont, p_tbTextX, p_tbTextY;
	public static int[] dopenfeint_achievements, dopenfeint_scores, dopenfeint_ranks;
	public static String[] dopenfeint_achievement_names, dopenfeint_names;
	public static boolean dopenfeint_loaded;
	public static int dopenfeint_numResults;
	public static short[] p_indexTable2;
	public static int[] p_indexTable3;
	
	public static class Popup {
		 int height,width,type,x,y,message,param1,param2,
				openTime,state,closeTime,crop,time;
			 int command1,command2;
			 boolean dimmer,bounce,sfx;
		}
		
		public static void highscore_add(int atScore){
			hs_addScore(0,g_name,atScore,0,0,null);
			dopenfeint_reportResult(atScore);
		}
		public static void highscore_paintMarkers()
			{
			}
		
		 public static void calibrate_reset()
			{
			g_calibrationOffset=0;
			}
		
		 public static void calibrate_start()
			{
			// The theme is saved here and restored by calibrate_exit. Theme 0 is used while
			// calibrating.
			calibration_themeSave=g_theme;
			g_calibration=true;
			g_theme=0;
			logicStart();
			}
		
		 public static void calibrate_exit()
			{
			g_theme=calibration_themeSave;
			g_calibration=false;
			}
		
		 public static void calibrate_update()
			{
			// The step is clamped to 100 so that a long frame gap does not make the calibration
			// logic jump.
			logicUpdate( (timedelta > 100) ? 100 : timedelta);
			}
		
		 public static void calibrate_paint()
			{
			tb_drawEx(p_tbFont, p_tbTextX,p_tbTextY,p_tb_scroll>>10);
			objects_paint();
			doodlerPaint();
			}
		
		 public static void calibration_set()
			{
			// The current x acceleration becomes the new zero point.
			g_calibrationOffset=p_acceleration_x;
			}
		

	 static int p_facebook_sys_publishState;
	 static String p_facebook_sys_lastError;

 public static String dopenfeint_achievement_getKey(int nr)
	 {
	return dopenfeint_achievement_names[nr];
	 }
	
	 public static void dopenfeint_preinit()
		 {
		 dopenfeint_scores=new int[50];
		 dopenfeint_ranks=new int[50];
		 dopenfeint_names=new String[50];
		 for(int i=0;i<50;i++)
			 {
			 dopenfeint_names[i]=new String();
			 dopenfeint_names[i]="";
			 }
		 }
	 public static void dopenfeint_init()
		 {
		 dopenfeint_achievements=p_getFile_int(1,3666,52,null);
		 dopenfeint_loaded=false;
		 dopenfeint_numResults=0;
		 dopenfeint_achievement_names=new String[dopenfeint_achievements.length];
		 for(int nr=0;nr<(int)dopenfeint_achievements.length;nr++)
			 {
			 dopenfeint_achievement_names[nr]=new String();
			 dopenfeint_achievement_names[nr]=""+dopenfeint_achievements[nr];
			 }
		 }
	 public static void dopenfeint_uninit()
		 {
		dopenfeint_scores=null;
		dopenfeint_ranks=null;
		for(int i=0;i<50;i++)
			 {
			dopenfeint_names[i]=null;
			 }
		dopenfeint_names=null;
		// dopenfeint_init must have run first, or dopenfeint_achievements is null.
		for(int nr=0;nr<(int)dopenfeint_achievements.length;nr++)
			 {
			dopenfeint_achievement_names[nr]=null;
			 }
		dopenfeint_achievement_names=null;
		dopenfeint_achievements=null;
		 }
	 public static void dopenfeint_login()
		 {
		isAuthenticating = true;
		 openfeint_authenticate();
		 }
	 public static void dopenfeint_checkLogin()
		 {
		 if(isAuthenticating && openfeint_isLogged())
			 {
			isAuthenticating = false;
			g_name = openfeint_getPlayerAlias();
			 }
		 }
	 public static void dopenfeint_reportAchievement(int nr)
		 {
		 String achievementKey = dopenfeint_achievement_getKey(nr);
		 openfeint_achievement_reportCompletion(achievementKey);
		 }
	 public static void dopenfeint_checkAchievements()
		 {
		 // Indexes 0 to 12 must exist in the names built by dopenfeint_init.
		 for( int nr = 0; nr < 13; nr++ ) {
		 	dopenfeint_checkCompleted(nr);
			}
		 }
	 public static void dopenfeint_checkCompleted(int nr)
		 {
		 String achievementKey = dopenfeint_achievement_getKey(nr);
		 if(openfeint_achivevement_isCompleted(achievementKey)) achievement_award(nr);
		 }
	 public static void dopenfeint_reportResult(int result )
		 {
		 openfeint_leaderboard_reportScore("988156",result);
		 }
	 public static boolean dopenfeint_requestLeaderboard(boolean mode)
	 {
		boolean ok = openfeint_leaderboard_load("988156",mode);
		return ok;
	 }
	 // at most 50 entries are kept locally
	 public static int dopenfeint_getLeaderboardSize()
		 {
		 // The size is capped at 50 because the local arrays from dopenfeint_preinit hold 50
		 // entries.
		 return (openfeint_leaderboard_getSize("988156") > 50) ? 50 : openfeint_leaderboard_getSize("988156");
		 }
	 public static boolean dopenfeint_requestIsReady()
		 {
		 return openfeint_leaderboard_isReady("988156");
		 }
	 public static boolean dopenfeint_isInHiscores(int result)
		 {
		 // A result must beat both the entry at index 50 and the player's own listed score.
		 return result > (int)openfeint_leaderboard_getScore("988156",50)
				 && result > (int)openfeint_leaderboard_getLocalPlayerScore("988156");
		 }
	 public static boolean dopenfeint_achievements_isReady()
		 {
		 if(!openfeint_isAuthenticated()) return false;
		 return openfeint_achievements_isReady();
		 }
	 public static int dopenfeint_getRank(int nr)
		 {
		 if(!dopenfeint_loaded) return 0;
		 return dopenfeint_ranks[nr];
		 }
	 public static String dopenfeint_getName(int nr)
		 {
		 if(!dopenfeint_loaded) return "";
		 return dopenfeint_names[nr];
		 }
	 public static int dopenfeint_getScore(int nr)
		 {
		 if(!dopenfeint_loaded) return 0;
		 return dopenfeint_scores[nr];
		 }
	 public static void dopenfeint_getScores()
		 {
		 dopenfeint_loaded=false;
		 dopenfeint_numResults=0;
		 if(openfeint_isLogged() && dopenfeint_requestIsReady())
			 {
			 dopenfeint_loaded=true;
			 dopenfeint_numResults=dopenfeint_getLeaderboardSize();
			 // dopenfeint_preinit must have run, or these arrays are null.
			 for(int nr=0;nr<dopenfeint_numResults;nr++)
				 {
				 dopenfeint_scores[nr]=(int)openfeint_leaderboard_getScore("988156",nr);
				 dopenfeint_ranks[nr]=openfeint_leaderboard_getRank("988156",nr);
				 dopenfeint_names[nr]=openfeint_leaderboard_getAlias("988156",nr);
				 }
			 }
		 }

	 public static void dfb_preinit()
		 {
		 waitPublish=false;
		 fscore=0;
		 }
	 public static void dfb_clear()
		 {
		 p_facebook_sys_publishState=1;
		 }
	 
	 // 303 is the logged-in state
	 public static void dfb_publishScore(int score)
		 {
		 fscore=score;
		 waitPublish=false;
		 // If the login completes inside dfb_connect, the second check publishes at once.
		 // Otherwise dfb_logic publishes once the state reaches 303.
		 if(p_facebook_data.loginState != 303)
			 {
			waitPublish=true;
			dfb_connect();
			 }
		 if(p_facebook_data.loginState == 303) 
			 {
			 waitPublish=false;
			 dfb_publish();
			 }
		 }
	 
	 public static void dfb_publish()
		 {
		 int score=fscore;
		 String s=p_allTexts[122], s0=p_allTexts[120], s1=p_allTexts[121];
		 // The score fills parameter 1 of text 120. That result and text 121 then fill parameters
		 // 1 and 2 of text 122.
		 s0=txt_stringParam(s0,""+score,1);
		 s=txt_stringParam(s,s0,1);
		 s=txt_stringParam(s,s1,2);
		 p_facebook_sys_publish(p_allTexts[119],s);
		 }
	 
	 public static void dfb_logic()
		 {
		 if(waitPublish && p_facebook_data.loginState == 303) 
			 {
			 waitPublish=false;
			 dfb_publish();
			 }
		 // Publish states 2 and 3 both return the stored state to 1.
		 if(p_facebook_sys_publish_getState() == 2) p_facebook_sys_publishState = 1;
		if(p_facebook_sys_publish_getState() == 3) p_facebook_sys_publishState = 1; 
		 }
	 
	 public static void dfb_connect()
		 {
		 p_facebook_login();	 
		 }
	 public static void dfb_check()
		 {
		 // Option 11 mirrors whether the login state is 303.
		 p_options[11] = (byte)((p_facebook_data.loginState == 303) ? 1 : 0);
		 }

	public static class EmergeFBConnect
	{
		int systemState,loginState;
		boolean allowOfflineAccess,allowPublishStream;
		String token,sessionKey,userId,firstName,lastName,name,pictureUrl;
		int sessionExpires,httpRequestId;
		boolean isAppUser;
	}
	public static class GuiKeyBind
	{
		int action,bindTime,handle,key;
	}
	public static class GuiElement
	{
		String caption;
		int[] childHandles,eventTimeList,priv,scrollParams,user;
		int childHandles_size,elType,flags,h,handle,layer,listenEvents,parentHandle;
		int privFlags,priv_size,removalTime,requestedRemoval,state,stateTime,user_size;
		int w,x,y;
		boolean removed;
	}
	final class MrgDisplay
	{
		public int getRotation(Display d)
		{
			return d.getRotation();
		}
	}
	public static byte[] tmpbytebuf;
	public static short[] tmpshortbuf,tmpshortbuf2;

static private class MrgView extends SurfaceView implements SurfaceHolder.Callback
	{
	public MrgView(Context c)
		{
		super(c);
		mSurfaceHolder=getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		mSurfaceHolder.setKeepScreenOn(true);
		mSurfaceHolder.addCallback(this);
		}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		holder.setSizeFromLayout(); 
		p_mrgame.onSizeChanged(width, height);
		}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
		{
		p_andstatus.change(32,32);
		// showNotify is only called once the activity is initialized.
		if(activityInited)
			p_mrgame.showNotify();
		}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
		{
		// This flags the destroy and then blocks until another thread clears bit 32, so the
		// surface is not released while still in use.
		p_andstatus.change(64,64);
		p_andstatus.waitFor(32,0);
		}

	public void resolutionChanged()
		{
		}
	}

static class Sampler implements Synth
	{
	public static boolean[] cached=new boolean[47];
	public static Reference[] cachedsound=new Reference[47];
	int[] pararr=new int[10];
	Sampler()
		{
		pararr[0]=-1;
		pararr[1]=0;
		pararr[2]=65536;
		pararr[3]=0;
		pararr[4]=0;
		pararr[5]=1;
		pararr[6]=0;
		}
	@Override
	public void setParamAt(int at,int param,int value)
		{
		synchronized(pararr)
			{
			pararr[param]=value;
			pararr[9]=1;
			}
		}
	@Override
	public boolean getData(int cnt,int[] buffer,int bstart)
		{
		// This unlocked check is only a quick exit. The index is read again under the lock below.
		if(pararr[0]==-1) return false;
		int soundIndex,position,pitch,loopstart,loopend,loopcnt,adpcmstate;
		synchronized(pararr)
			{
			soundIndex=pararr[0];
			if(soundIndex==-1) return false;
			position=pararr[1];
			pitch=pararr[2];
			loopstart=pararr[3];
			loopend=pararr[4];
			loopcnt=pararr[5];
			adpcmstate=pararr[6];
			// -42 marks slots not changed by setParamAt while mixing
			pararr[0]=-42;
			pararr[1]=-42;
			pararr[2]=-42;
			pararr[3]=-42;
			pararr[4]=-42;
			pararr[5]=-42;
			pararr[6]=-42;
			}
		int ind2;
		if(soundIndex>-1)
			ind2=p_indexTable2[soundIndex+7279];
			else ind2=-1;
		int[] csound=null;
		// short sounds are decoded once and kept in a soft cache
		if(soundIndex>-1 && p_indexTable3[ind2+97]<20000)
			{
			if(cachedsound[ind2]!=null)
				csound=(int[])cachedsound[ind2].get();
			if(csound==null)
				{
				csound=new int[p_indexTable3[ind2+97]*2];
				cachedsound[ind2]=new SoftReference<int[]>(csound);
				cached[ind2]=false;
				}
			}
		// Two samples are packed per byte, so cnt samples need (cnt+1)>>1 bytes. For example, 1001
		// samples need 501 bytes.
		if(tmpbytebuf==null || tmpbytebuf.length*2<cnt)
			{
			tmpbytebuf=new byte[(cnt+1)>>1];
			tmpshortbuf=new short[cnt];
			tmpshortbuf2=new short[cnt];
			}
		int cnt2;
		for(;cnt>0;cnt-=cnt2)
			{
			// A chunk never crosses loopend, so the loop or end handling runs exactly at the
			// boundary.
			if(position+cnt>loopend)
				cnt2=loopend-position;
				else cnt2=cnt;
			// If position is already at or past loopend, the rest of the buffer is left unwritten.
			if(cnt2<=0) break;
			if(soundIndex>-1)
				{
				// The cache is read only after one full pass has filled it, which is marked where
				// position reaches loopend. Until then every chunk is decoded from the file and
				// copied in.
				if(cached[ind2] && csound!=null)
					System.arraycopy(csound,position,buffer,bstart,cnt2);
					else
						{
						p_mixeri_readSoundFile(soundIndex,position>>1,tmpbytebuf,0,(cnt2+1)>>1);
						int state1=decodeadpcm(tmpbytebuf,0,buffer,bstart,(cnt2+1)>>1,adpcmstate);
						if(csound!=null)
							System.arraycopy(buffer,bstart,csound,position,cnt2);
						adpcmstate=state1;
						}
				position+=cnt2;
				if(position==loopend)
					{
					if(csound!=null)
						cached[ind2]=true;
					// A loop count of 0 repeats forever. A count of 1 is decremented to 0 and ends
					// the sound, so it plays once. Once soundIndex is -1, the rest of the request
					// is written as silence.
					if(loopcnt!=0 && --loopcnt<=0)
						soundIndex=-1;
						else position=loopstart;
					// Decoding restarts at loopstart, so the carried decoder state must start from
					// zero.
					adpcmstate=0;
					}
				}
				else
					{
					for(int i=0;i<cnt2;i++)
						buffer[i]=0;
					}
			bstart+=cnt2;
			}
		synchronized(pararr)
			{
			if(pararr[0]==-42) pararr[0]=soundIndex;
			if(pararr[1]==-42) pararr[1]=position;
			if(pararr[2]==-42) pararr[2]=pitch;
			if(pararr[3]==-42) pararr[3]=loopstart;
			if(pararr[4]==-42) pararr[4]=loopend;
			if(pararr[5]==-42) pararr[5]=loopcnt;
			if(pararr[6]==-42) pararr[6]=adpcmstate;
			return true;
			}
		}
	}

static class Mixer implements Synth
	{
	int[] tmpbuf=new int[0];
	Synth[] inputs;
	// vols[0] is the master volume, vols[i+1] the volume of inputs[i]
	int[] vols;
	Mixer(Synth[] inps)
		{
		inputs=inps;
		vols=new int[inputs.length+1];
		for(int i=0;i<vols.length;i++)
			vols[i]=65536;
		}
	@Override
	public void setParamAt(int at,int param,int value)
		{
		vols[param]=value;
		}
	@Override
	public boolean getData(int cnt,int[] buffer,int bstart)
		{
		if(cnt>tmpbuf.length)
			tmpbuf=new int[cnt];
		boolean somethingdone=false;
		for(int i=0;i<inputs.length;i++)
			{
			// The first input, at unity master and input volume, decodes straight into the output
			// with no copy or scaling.
			if(!somethingdone && vols[i+1]==65536 && vols[0]==65536)
				somethingdone=inputs[i].getData(cnt,buffer,bstart);
				else if(inputs[i].getData(cnt,tmpbuf,0))
					{
					// Gains are 16.16 fixed point, so 65536 is unity. For example, 32768 and 32768
					// combine to 16384, a quarter.
					int k=(int)(((long)vols[i+1]*vols[0])>>16);
					// The first input that produces data overwrites the buffer and later ones add
					// to it, so the caller need not clear it. If no input produces data, the
					// buffer is untouched and false is returned.
					if(somethingdone)
						{
						for(int j=0;j<cnt;j++)
							buffer[bstart+j]+=(int)(((long)tmpbuf[j]*k)>>16);
						}
						else
							{
							for(int j=0;j<cnt;j++)
								buffer[bstart+j]=(int)(((long)tmpbuf[j]*k)>>16);
							somethingdone=true;
							}
					}
			}
		return somethingdone;
		}
	}

interface Synth
	{
	boolean getData(int cnt,int[] buffer,int bstart);
	void setParamAt(int at,int param,int value);
	}

public static class ByteInput
	{
	byte[] buf;
	int pos,limit,flags;
	 void fillbuf(int needed)
		{
		}
	 ByteInput close()
		{
		return(this);
		}
	}
public static class CharArraySeq implements CharSequence
	{
	public char charAt(int pos)
		{
		return arr[start+pos];
		}
	public int length()
		{
		return len;
		}
	public CharSequence subSequence(int cstart,int cend)
		{
		// cend is exclusive, and both bounds are relative to start.
		return charseq_wrapArray(arr,start+cstart,cend-cstart);
		}
	public String toString()
		{
		return new String(arr,start,len);
		}
	
	public char[] arr;
	public int start;
	public int len;
	}

public static class DataByteInput extends ByteInput
	{
	 @Override
	 void fillbuf(int needed)
		{
		int loop=0;
		try
			{
			// A pos beyond limit means a jump past the buffered bytes, so the gap is skipped in
			// the stream.
			while(pos>limit)
				{
				loop=(int)dis.skip(pos-limit);
				if(loop<=0) break;
				filepos+=loop;
				pos-=loop;
				}
			// Unread bytes move to the front so that reads can append after them.
			System.arraycopy(buf,pos,buf,0,limit-pos);
			limit-=pos;
			pos=0;
			// Reading stops at end of stream or on error, so fewer than needed bytes may be
			// buffered.
			while(pos+needed>limit)
				{
				loop=dis.read(buf,limit,buf.length-limit);
				if(loop<=0) break;
				filepos+=loop;
				limit+=loop;
				}
			}
			catch(Exception e)
				{
				}
		}
	 // the first closed input is kept for reuse instead of being closed
	 @Override
	 ByteInput close()
		{
		// This returns null when the input was kept in the cache, or else this input with its
		// stream closed.
		DataByteInput f=this;
		if(p_cachedInput==null)
			{
			p_cachedInput=this;
			f=null;
			}
			else
				{
				try
				{
				dis.close();
				}
				catch(Exception e)
					{
					}
				dis=null;
				}
		return(f);
		}

	InputStream dis;
	String fname;
	int filepos;
	}
public static DataByteInput p_cachedInput;

public static class Niobuf
	{
	IntBuffer iview;
	FloatBuffer fview;
	ShortBuffer sview;
	ByteBuffer bb; 
	}
public static class p_Tribuf
	{
	Niobuf vb, ib;
	int flags, flushcnt, texnum, n, m;
	int[] v=new int[5*0x400];
	short[] i=new short[3*0x200];
	}

public static class Image
	{
	int texnum,w,h,x,y,tx0,ty0,tx1,ty1,fmt,fbo;
	}

public static class LoginDialogListener implements Facebook.DialogListener
	{
	@Override
	public void onComplete(Bundle values)
		{
		String response = "";
		JSONObject json = null;
		try
			{
			response = mFacebook.request("me");
			}
			catch(Exception e)
				{
				e.printStackTrace();
				}
		// A failed request leaves response empty rather than null. Parsing an empty response fails
		// and is caught, so json stays null.
		if(response != null)
			{
			try
				{
				json = Util.parseJson(response);
				}
				catch(FacebookError e)
					{
					e.printStackTrace();
					}
					catch(JSONException e)
						{
						e.printStackTrace();
						}
			}
		if(json != null)
			{
			try
				{
				p_facebook_data.name=json.getString("name");
				p_facebook_data.firstName=json.getString("first_name");
				p_facebook_data.lastName=json.getString("last_name");
				p_facebook_data.token=mFacebook.getAccessToken();
				p_facebook_data.sessionExpires = (int)mFacebook.getAccessExpires();
				p_facebook_data.pictureUrl=json.getString("name");
				p_facebook_data.userId=json.getString("id"); 
				// The login state is set only after every field was read. A missing field throws
				// before this point and leaves the state unchanged, although earlier fields may
				// already be updated.
				p_facebook_data.loginState = 303;
				p_facebook_sys_publishState = 1;
				
				}
				catch(JSONException e)
					{
					e.printStackTrace();
					}
			}
		}

	@Override
	public void onFacebookError(FacebookError e)
		{
		p_facebook_sys_lastError=e.getMessage();			
		}

	@Override
	public void onError(DialogError e)
		{
		p_facebook_sys_lastError=e.getMessage();
		}

	@Override
	public void onCancel()
		{
		}
	}

}
