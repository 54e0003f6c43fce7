package com.rentenex.DJC;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
	public static MrGame p_mrgame;
	
	public static String	p_openfeint_leaderboard_loading;
	public static List<Achievement> 	p_openfeint_achievements=null;
	public static int				p_openfeint_achievement_state;
	//0:Not loaded
	//1:Loading
	//2:Loaded
	//3:Error during loading
	
	public static List<Leaderboard>	p_openfeint_leaderboards=null;
	public static Map<String, Integer> p_openfeint_states;

	
	
	
	public static void p_openfeint_init(){
		p_openfeint_achievement_state=0;
		p_openfeint_leaderboard_loading=null;
		p_openfeint_states=new HashMap<String, Integer>();
	}
	
	
	
	static public void p_openfeint_achievementsLoaded(List<Achievement> resource){
		// An empty list is treated the same as a failure, giving state 3.
		if (resource!=null && resource.size()!=0){
			p_openfeint_achievements=resource;
			p_openfeint_achievement_state=2;
		}else{
			p_openfeint_achievement_state=3;
		}
	}
	static public void p_openfeint_leaderboards_load(){
		if (openfeint_isAvailable()){
			Leaderboard.list(new Leaderboard.ListCB(){
				@Override
				public void onSuccess(List<Leaderboard> leaderboards) {
					// Boards start in state 0 and use the same codes as achievements. There is no
					// failure callback, so the list stays null after a failure and every
					// leaderboard call becomes a no-op.
					p_openfeint_leaderboards=leaderboards;
				
					for (Leaderboard l1: leaderboards){
						p_openfeint_states.put(l1.resourceID(), 0);
					}
				}
			});
		}
	}

	/**
	 * Availability means network connectivity only. While offline, every query below returns its
	 * empty default.
	 */
	static public boolean openfeint_isAvailable(){
		return OpenFeint.isNetworkConnected();
	}
	
	static public boolean openfeint_isLogged(){
		return OpenFeint.isUserLoggedIn();
	}

	static public void openfeint_logout(){
		OpenFeint.logoutUser();
	}

	static public boolean openfeint_isAuthenticated(){
		if (!openfeint_isAvailable()) return false;
		return OpenFeint.isUserLoggedIn();
	}
			
	/**
	 * p_openfeint_init resets all loading state before the login check, even when the user is
	 * already logged in.
	 */
	static public void openfeint_authenticate(){
		if (openfeint_isAvailable()){
			p_openfeint_init();
			if (!openfeint_isAuthenticated()) {
				OpenFeint.login();
				openfeint_achievements_load();
				p_openfeint_leaderboards_load();
			}
		}
	}
	/**
	 * Unlike openfeint_authenticate, this keeps the existing state and clears a previous decline
	 * before logging in.
	 */
	static public void openfeint_reauthenticate(){
		if (openfeint_isAvailable()){
			if (!openfeint_isAuthenticated()) {
				OpenFeint.unDecline();
				OpenFeint.login();
				openfeint_achievements_load();
				p_openfeint_leaderboards_load();
			}
		}
	}
	 /**
	  * Offline this returns "", but with no current user it returns null. openfeint_getPlayerAlias
	  * returns "" in both cases.
	  */
	 static public String openfeint_getPlayerId(){
		 String result;
		 if (!openfeint_isAvailable()) result= "";
		 else {
			 CurrentUser c=OpenFeint.getCurrentUser();
			 if (c==null)  result= null;
			 else result=c.userID();
		 }
		 return result;
	 }
	 
	 static public String openfeint_getPlayerAlias(){
		 String result;
		 if (!openfeint_isAvailable()) result= "";
		 else {
			 CurrentUser c=OpenFeint.getCurrentUser();
			 if (c==null)  result= "";
			 else result=c.name;
		 }
		 return result;
	 }

	 static public void openfeint_openDashboard(){
		 Dashboard.open();
	 }
	 
	 //Achievements
	 static public void openfeint_achievements_load(){
		if (openfeint_isAvailable()){
			p_openfeint_achievement_state=1;
			
			Achievement.list(new Achievement.ListCB(){
	
				@Override
				public void onFailure( String exceptionMessage)
					{
						p_openfeint_achievement_state=3;
					}
	
				@Override
				public void onSuccess(List<Achievement> resources)
				{
					p_openfeint_achievementsLoaded(resources);
				}
			});
		}
	 }
	 
	 public static boolean openfeint_achievements_isReady(){
		 return (openfeint_isAvailable() && p_openfeint_achievement_state==2);
	 }
	 
	 public static int openfeint_achievements_getError(){
		 return (openfeint_isAvailable() && (p_openfeint_achievement_state==3))?1:0;
	 }

	 public static int openfeint_achievements_getNumber(){
		 if (!openfeint_isAvailable()) return 0;
		 if (openfeint_achievements_isReady()){
			 return p_openfeint_achievements.size();
		 }else{
			 return 0;
		 }
	 }

	 public static boolean openfeint_achivevement_isCompleted(String id){
		 boolean result=false;
		 if (openfeint_isAvailable()){
			 if (openfeint_achievements_isReady()){
				 for (Achievement achiev:p_openfeint_achievements){
					 if (achiev.resourceID().equals(id)){
						 result=achiev.isUnlocked;
						 break;
					 }
				 }
			 }
		 } 
		 return result;
	 }
	 
	 /**
	  * The unlock result is not tracked, and nothing happens unless achievements are in state 2
	  * and contain id.
	  */
	 public static void openfeint_achievement_reportCompletion(String id){
		 
		 if (openfeint_isAvailable() ){
			 if (openfeint_achievements_isReady()){
				 for (Achievement achiev:p_openfeint_achievements){
					 if (achiev.resourceID().equals(id)){
						 achiev.unlock(new Achievement.UnlockCB()
								 	{
								 	@Override
									public void onFailure(String exceptionMessage)
										{
										}
			
									@Override
									public void onSuccess(boolean complete)
										{
										}
		            		});
						 break;
					 }
				 }
			 }
		 } 
	 }
 
	 /**
	  * The score is dropped without notice if the board list is missing or does not contain id.
	  */
	 public static void openfeint_leaderboard_reportScore(String id, long score){
				
		 if (openfeint_isAvailable() && p_openfeint_leaderboards!=null ){
				Score aScore = new Score(score);
				for (Leaderboard l1: p_openfeint_leaderboards){
					if (l1.resourceID().equals(id)){
						aScore.submitTo(l1, null);
						return;
					}
				}
			}
		 }
		 
		 public static boolean openfeint_leaderboard_isReady(String id){
			 if (openfeint_isAvailable() && p_openfeint_leaderboards!=null){
				 for (Leaderboard l2: p_openfeint_leaderboards){
					if (l2.resourceID().equals(id)){
						// Listed ids always have an entry in p_openfeint_states, which is set to 0
						// when the list arrives, so unboxing is safe here.
						int c=p_openfeint_states.get(id); 
						return (c==2);
					}
				 }
			 }
			 return false;
		 }
		 
		 public static int openfeint_leaderboard_getError(String id){
			 if (openfeint_isAvailable() && p_openfeint_leaderboards!=null){
				 for (Leaderboard l2: p_openfeint_leaderboards){
					if (l2.resourceID().equals(id)){
						int c=p_openfeint_states.get(id); 
						return (c==3)?1:0;
					}
				 }
			 }
			 return 0;
		 }
	
		static public boolean openfeint_leaderboard_load(String id, boolean friends){
			 boolean result=false;
			 // Only one leaderboard fetch can be in flight. p_openfeint_leaderboard_loading acts
			 // as the guard, and the method returns false while it is set or while the list has
			 // not arrived.
			 if (openfeint_isAvailable() && p_openfeint_leaderboard_loading==null){
				 p_openfeint_leaderboard_loading=id;
				 if (p_openfeint_leaderboards!=null){
					 for (Leaderboard l1: p_openfeint_leaderboards){
						 if (l1.resourceID().equals(id)){
							 p_openfeint_states.put(id, 1);
						 }
					 }
						// The scores are fetched through a fresh Leaderboard for id, then copied
						// into the listed entry whose resourceID matches.
						Leaderboard l1=new Leaderboard(id);
						Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB(){
							@Override
							public void onSuccess(List<Score> scores){
								for (Leaderboard l1: p_openfeint_leaderboards){
									// The entry is matched through p_openfeint_leaderboard_loading
									// rather than a captured id, so that field must not change
									// until a callback clears it.
									if (l1.resourceID().equals(p_openfeint_leaderboard_loading)){
										l1.highScores = scores;
										p_openfeint_states.put(l1.resourceID(), 2);
										}
								}
								p_openfeint_leaderboard_loading =null;
							}
							
							@Override
							public void onFailure(String exceptionMessage){
								for (Leaderboard l1: p_openfeint_leaderboards){
									if (l1.resourceID().equals(p_openfeint_leaderboard_loading)){
										p_openfeint_states.put(l1.resourceID(), 3);
										}
								}
								p_openfeint_leaderboard_loading =null;
							}
						};
						if (friends)
							l1.getFriendScores(cb);
						else
							l1.getScores(cb);
					 
					result=true;
				 }
			 }
			 return result;
		 }
					
			static public int openfeint_leaderboard_getSize(String id){
				int result=0;
				if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					for (Leaderboard l1: p_openfeint_leaderboards){
						if (l1.resourceID().equals(id)){
							if (l1.highScores!=null){
								result=l1.highScores.size();
							}else result=0;
							break;
						}
					}
				}
				return(result);
			}
		
			/**
			 * The index is found by a linear walk. An index outside the list gives -1 here, "" for
			 * the alias and 0 for the score.
			 */
			static public int openfeint_leaderboard_getRank(String id, int index){
				int result=-1;
				if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					for (Leaderboard l1: p_openfeint_leaderboards){
						if (l1.resourceID().equals(id)){
							final List<Score> sc=l1.highScores;
							int i=0;
							for(Score s:sc){
								if (i==index){
									result=s.rank;
									break;
								}else{
									i++;
								}
							}
							break;
						}
					}
				}
				return(result);
			}

			static public String openfeint_leaderboard_getAlias(String id, int index){
				String result="";
				if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					for (Leaderboard l1: p_openfeint_leaderboards){
						if (l1.resourceID().equals(id)){
							final List<Score> sc=l1.highScores;
							int i=0;
							for(Score s:sc){
								if (i==index){
									result=s.user.name;
									break;
								}else{
									i++;
								}
							}
							break;
						}
					}
				}
				return(result);
			}

			static public long openfeint_leaderboard_getScore(String id, int index){
				long result=0;
				if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					for (Leaderboard l1: p_openfeint_leaderboards){
						if (l1.resourceID().equals(id)){
							final List<Score> sc=l1.highScores;
							int i=0;
							for(Score s:sc){
								if (i==index){
									result=s.score;
									break;
								}else{
									i++;
								}
							}
							break;
						}
					}
				}
				return(result);
			}


			/**
			 * This returns 0 when the board has no score for the local user.
			 */
			static public int openfeint_leaderboard_getLocalPlayerRank(String id){
				 int result=0;
				 if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					 for (Leaderboard l2: p_openfeint_leaderboards){
						if (l2.resourceID().equals(id)){
							Score localUserScore = l2.localUserScore;
							if (localUserScore!=null)
							    result=localUserScore.rank; 
							break;
						}
					 }
				 }
				 return result;
			}

			static public long openfeint_leaderboard_getLocalPlayerScore(String id){
				 long result=0;
				 if (openfeint_isAvailable() && openfeint_leaderboard_isReady(id)){
					 for (Leaderboard l2: p_openfeint_leaderboards){
						if (l2.resourceID().equals(id)){
							Score localUserScore = l2.localUserScore;
							if (localUserScore!=null)
							    result=localUserScore.score; 
							break;
						}
					 }
				 }
				 return result;
			}

	
	// Starts the video on the UI thread and blocks until it has played to the end.
	public static void video_play(int id) {
		p_andvideo_currentVideoId = id;
		p_andvideo_videoPlaying = true;
		p_andvideo_videoCallback_called = false;
		// The same callback is posted at start and at end. Only p_andvideo_videoPlaying differs
		// between the two posts.
		p_mrgame.runOnUiThread(p_andvideo_videoCallback);
		
		// These loops spin until the UI thread has acted, so this must not be called on the UI
		// thread. Each pass goes through mrp_refresh, so pause and focus loss are still honoured
		// during playback.
		while (!p_andvideo_videoCallback_called)
			mrp_refresh();
		while (!p_andvideo_videoView.isPlaying())
			mrp_refresh();
		// Playback counts as finished only when the position reaches the duration.
		while (p_andvideo_videoView.getCurrentPosition() < p_andvideo_videoView.getDuration())
			mrp_refresh();
		
		p_andvideo_videoPlaying = false;
		p_mrgame.runOnUiThread(p_andvideo_videoCallback);
	}
	
	public static int p_acceleration_x, p_acceleration_y, p_acceleration_z;
	
	public int p_acceleration_x(){ return p_acceleration_x; }
	public int p_acceleration_y(){ return p_acceleration_y; }
	public int p_acceleration_z(){ return p_acceleration_z; }

	public static Thread p_thread;
	
// -----------------------------------------------------------------------------
	public boolean onTouch(View v, MotionEvent ev) {
		float x = ev.getRawX();
		float y = ev.getRawY();
		
		// Raw coordinates are screen-relative. A touch that leaves the screen is clamped into
		// 0..RES-1 and delivered as a drag followed by a release, which ends the gesture.
		if ( (x<0) || (y<0) || (x>MrGame.dynamic_X_RES) || (y>MrGame.dynamic_Y_RES) ) {
			if ( x >= MrGame.dynamic_X_RES )
				x = MrGame.dynamic_X_RES - 1;
			if ( y >= MrGame.dynamic_Y_RES )
				y = MrGame.dynamic_Y_RES - 1;
			if ( x < 0 )
				x = 0;
			if ( y < 0 )
				y = 0;
			
			pointerDragged( (int)x, (int)y );
			pointerReleased( (int)x, (int)y );
			return true;
		}
		
		switch ( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed( (int)x, (int)y );
			break;
			
			case MotionEvent.ACTION_MOVE:
				pointerDragged( (int)x, (int)y );
			break;
			
			case MotionEvent.ACTION_UP:
				pointerReleased( (int)x, (int)y );
			break;
			
			// Other actions, such as cancel, are reported as not handled.
			default:
				return false;
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, including back and volume, so the system default handling never
		// runs.
		keyPressed(keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyReleased(keyCode);
		// Key events are consumed, so the volume keys are handled here
		AudioManager audioManager = (AudioManager) p_mrgame.getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}

	public static SensorManager p_android_sensorManager;
	public static Sensor p_android_accelerometer;
	public static SensorEventListener p_android_sensorListener;
	
	public static boolean p_android_sensorActivated=false;
	public static boolean p_android_sensor_activatedByGame=false;
	
	// 0: not started, 1: created and waiting to be started, 2: running
	public static int	p_android_thread_start_status = 0;
	
	public static int	p_android_device_orientation;
	
	public static int	p_android_device_rotation;

	public static int	p_android_api_version;

	public static boolean	activityInited=false;
	
	public static AndroidStatus p_andstatus = new AndroidStatus();

	public static int dynamic_X_RES, dynamic_Y_RES;

	// Services pending GL requests and blocks while the activity is paused or has lost focus.
	public static void mrp_refresh() {
		int status = p_andstatus.get();

		// The mask 0x4e is 0x40 | 0x08 | 0x04 | 0x02. onPause passes (4, 4) and
		// onWindowFocusChanged passes (2, 2) on focus loss, so the game thread loops here until
		// both are cleared again.
		while ((status & 0x4e) != 0) {
			// GL swap requests are flushed on every pass so the UI thread is not left waiting on a
			// game thread that is itself waiting here.
			p_gl_flushSwapRequests();
			
			if ((status & 0x40) != 0) {
				// When 0x40 is present the surface is destroyed from this thread, and then 96
				// (0x40 | 0x20) is passed with value 0.
				p_gl_destroySurface();
				p_andstatus.change( 96, 0 );
			}

			// 4096 is raised only for the time spent inside waitAny and is passed with 0 once the
			// loop ends.
			p_andstatus.change( 4096 , 4096 );
			status = p_andstatus.waitAny(status);
		}

		p_andstatus.change( 4096, 0 );
	}

	public void onPause() {
		super.onPause();
		p_android_stopAccelerationSensor_withState();
		
		if( isFinishing() ) {
			// A finishing activity kills the whole process instead of pausing, so hideNotify is
			// skipped.
			android_exitApp();
		}
		else {
			p_mrgame.hideNotify();
		}
		// The game thread blocks in mrp_refresh until onResume passes (4, 0).
		p_andstatus.change( 4, 4 );
	}

	public void android_exitApp() {
		freeAccelerometer();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onResume() {
		super.onResume();
		p_android_startAccelerationSensor_withState();
		
		p_mrgame.showNotify();

		p_andstatus.change( 4, 0 );

		if ( activityInited ) {
			setContentView(p_android_viewAnimator);
		}
		else {
			// The game thread is started only once, moving the status from 1 to 2. Later resumes
			// leave it alone.
			if (p_android_thread_start_status==1) {
				p_thread.start();
				p_android_thread_start_status=2;
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		p_andstatus.change( 2, hasFocus ? 0 : 2 );
	}

	public void onSizeChanged(int w, int h) {
		// sizeChanged is forwarded only when a dimension actually differs, so repeated equal sizes
		// are ignored.
		if (w != p_android_device_width
				|| h != p_android_device_height)
		{
			p_android_device_width = w;
			p_android_device_height = h;
			p_mrgame.sizeChanged( p_android_device_width, p_android_device_height );
		}
	}

	public static int p_android_device_width; 
	public static int p_android_device_height;
	
	final class MrgDisplay {
		public int getRotation(Display d) {
			return d.getRotation();
		}
	}
	
	public void getViewSize() {
		final WindowManager wm = getWindowManager();
		final Display d = wm.getDefaultDisplay();
		
		// Display.getRotation exists only from API 8. Calling it through MrgDisplay keeps the
		// reference out of this class on older systems. If the call fails, the previous rotation
		// is kept.
		if ( p_android_api_version >= 8 ) {
			try {
				MrgDisplay mrgDisp = new MrgDisplay();
				p_android_device_rotation = mrgDisp.getRotation(d);
			} catch( Exception e ) {}
		}
		
		p_android_device_width = d.getWidth();
		p_android_device_height = d.getHeight();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(p_android_viewAnimator);
		
		if (!p_andtexinput_doTextinput) {}
	}
	
	public static MrgCallStateListener p_android_mrgCallStateListener;
	public static ViewAnimator p_android_viewAnimator;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ( activityInited ) {
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 

			p_android_api_version = Integer.parseInt(Build.VERSION.SDK);

			p_andtexinput_doTextinput=false;
			
			createViews();
			initAccelerometer();

			p_android_viewAnimator.setDisplayedChild(0);

					 Resources res = getResources();
					 // The returned Configuration is not used.
					 res.getConfiguration();
					 
					 MrGame.this.getViewSize();
					 
					 dynamic_X_RES = p_android_device_width;
					 dynamic_Y_RES = p_android_device_height;
					 p_android_device_orientation = 1;

					AndroidSetDevice();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 

			p_android_api_version = Integer.parseInt(Build.VERSION.SDK);

			p_andtexinput_doTextinput=false;
			
			createViews();
			initAccelerometer();

			p_android_viewAnimator.setDisplayedChild(0);
			this.setContentView(p_android_viewAnimator);

					 Resources res = getResources();
					 res.getConfiguration();
					 
					 MrGame.this.getViewSize();
					 
					 dynamic_X_RES = p_android_device_width;
					 dynamic_Y_RES = p_android_device_height;
					 p_android_device_orientation = 1;
							 
					TelephonyManager telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

					// getSystemService(Context.TELEPHONY_SERVICE) is expected to return a TelephonyManager;
					// null usually means a device or emulator without phone API support.
					assert(telephonyManager != null);
					p_android_mrgCallStateListener = new MrgCallStateListener();
					telephonyManager.listen(p_android_mrgCallStateListener,
			                MrgCallStateListener.LISTEN_CALL_STATE);	
		
		// These steps are inside the else branch, so p_mrgame and the game thread are set up only
		// on that path. On the activityInited path the content view is set later in onResume.
		p_mrgame = this;

		p_thread = new Thread(p_mrgame);
		p_android_thread_start_status = 1;

		p_andstatus.change(1, 1);} 
  
		// The OpenFeint setup below runs on both paths.
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy",
					"CloudStorageCompressionStrategyDefault");
		OpenFeintSettings settings = new OpenFeintSettings("Doodle Jump Christmas Special", "YOUR_OPENFEINT_PRODUCT_KEY",  "YOUR_OPENFEINT_PRODUCT_SECRET","YOUR_OPENFEINT_APP_ID", options);
		OpenFeint.initializeWithoutLoggingIn(this.getApplicationContext(), settings, new OpenFeintDelegate()
		{
			
		});
 }
	
	public void initAccelerometer() {
		// The manager is static and kept across activity instances, so it is looked up only the
		// first time.
		if (p_android_sensorManager == null) {
			p_android_sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
			p_android_accelerometer = p_android_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			p_android_sensorListener = new MrgSensorListener();			
		}
	}
	
	public void registerAccelerometer() {
		if ( p_android_sensorManager != null && p_android_sensorListener != null ) {
			// The activated flag prevents a second registration of the same listener.
			if ( !p_android_sensorActivated ) {
				p_android_sensorManager.registerListener( p_android_sensorListener, p_android_accelerometer, SensorManager.SENSOR_DELAY_GAME );
				p_android_sensorActivated = true;
				p_android_sensor_activatedByGame=true;
			}
		}
	}
	public void freeAccelerometer() {
		if ( p_android_sensorManager != null && p_android_sensorListener != null ) {
			if ( p_android_sensorActivated ) {
				p_android_sensorManager.unregisterListener( p_android_sensorListener );
				p_android_sensorActivated = false;
				p_android_sensor_activatedByGame=false;
			}
		}
	}

	public void p_android_startAccelerationSensor_withState() {
		if (p_android_sensor_activatedByGame)
			MrGame.mrg_startAccelerationSensor();
	}
	
	// Keeps the game's request flag set so the sensor is restarted on resume.
	public void p_android_stopAccelerationSensor_withState() {
		if (p_android_sensor_activatedByGame) {
			MrGame.mrg_stopAccelerationSensor();
			p_android_sensor_activatedByGame = true;
		}
	}

	public static boolean p_andtexinput_doTextinput = false;

	public static int p_andvideo_currentVideoId = 0;
	public static boolean p_andvideo_videoPlaying = false;
	public static boolean p_andvideo_videoCallback_called = false;
	public static VideoCallback p_andvideo_videoCallback;
	public static VideoView p_andvideo_videoView;
	
}
