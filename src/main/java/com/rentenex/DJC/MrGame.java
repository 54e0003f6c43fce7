package com.rentenex.DJC;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

/**
 * Every field below is static, so game state belongs to the loaded class and not to one activity
 * instance. It keeps its values when the activity is recreated in the same process, and starts
 * over only in a new process. Until assigned, int fields read 0, booleans false, and object and
 * array fields null. Touch callbacks from View.OnTouchListener arrive on the UI thread, while
 * run() executes on whatever thread it is handed to, so fields used by both are seen from two
 * threads.
 */
public class MrGame extends Activity implements Runnable, View.OnTouchListener {

    /**
     * Plain data record for one popup with no behaviour of its own; a new instance starts with
     * every int at 0 and every boolean false.
     */
    public static class Popup {
        boolean bounce;
        int closeTime;
        int command1;
        int command2;
        int crop;
        boolean dimmer;
        int height;
        int message;
        int openTime;
        int param1;
        int param2;
        boolean sfx;
        int state;
        int time;
        int type;
        int width;
        int x;
        int y;
    }

    public static class EmergeFBConnect {
        int systemState;
        /// state of login (saved)
        int loginState;
        String token;
        /// authenticated user id (saved)
        String userId;
        /// authenticated user name (saved)
        String name;
        /// authenticated user first name (saved)
        String firstName;
        /// authenticated user last name (saved)
        String lastName;
        /// authenticated user profile pic URL (saved)
        String pictureUrl;
        /// Session key
        String sessionKey;
        int sessionExpires;
        /// if true, the user has added this app
        boolean isAppUser;
        /// if true, we can publish to authenticated user's stream
        boolean allowPublishStream;
        boolean allowOfflineAccess;
        /// http request id
        int httpRequestId;
    }

    public static class GuiKeyBind {
        int action;
        int bindTime;
        int handle;
        int key;
    }

    /**
     * childHandles, priv and user each have a separate int _size field, so adding or removing
     * entries must update that count together with the array. The array length alone does not tell
     * how many entries are filled.
     */
    /**
     * One slot of the fixed element pool. The arrays are paired with _size counters that give the
     * used entries, and priv holds type-specific data.
     * In scrollParams, positions and forces are fixed point with 6 fractional bits, and bounds are
     * whole pixels.
     */
	public static class GuiElement
	{
		/** engine handle */
		int handle;
		/** parent engine handle */
		int parentHandle;
		/** handles of the children attached to this element */
		int[] childHandles;
		/** amount of children */
		int childHandles_size;
		/** application data. the first entry is the id given on creation */
		int[] user;
		int user_size;
		/** app data extension, used internally to store additional information */
		int[] priv;
		int priv_size;
		
		/** element type */
		int elType;
		
		/** optional caption */
		String caption;
		
		//-------------------//
		// element dimension //
		//-------------------//
		/** ordering layer among the siblings */
		int layer;
		/** pixel position and size of the element, relative to its parent */
		int x, y, w, h;
		
		
		/** time of the removal request; -1 if no removal was requested, -2 if requested without delay */
		int requestedRemoval;
		/** delay of the removal */
		int removalTime;
		
		//----------//
		// scrollXY //
		//----------//
		/** XY-direction scrolling and the related values */
		int[] scrollParams;
		/**	0	=	currentX (fixed point, <<6)
		 *  1	=	currentY (fixed point, <<6)
		 *  2	=	previousX (fixed point, <<6)
		 *  3	=	previousY (fixed point, <<6)
		 *  36	=	snap value remembered when entering state 3
		 */

		/** current state and the time it was entered */
		int state, stateTime;
		/** additional flags */
		int flags;
		
		/** private flags */
		int privFlags;
		/** mask of the events the element listens to */
		int listenEvents;
		/** last element event times */
		int[] eventTimeList;
		/** true once the element has been freed */
		boolean removed;
	}//GuiElement

    public static class ByteInput {
        byte[] buf;
        int flags;
        int limit;
        int pos;

        void fillbuf(int bytesneeded) {}

        ByteInput close() {
            return this;
        }
    }

    /** Tri buffer */
    public static class p_Tribuf {
        Niobuf vb;
        Niobuf ib;
        int n, m;
        int flags;
        int texnum;
        /**
         * Fixed capacity of 32 * 32 * 5 = 5120 ints, allocated once for each p_Tribuf and never
         * grown in this class.
         */
        int[] v = new int[32 * 32 * 5];
        /**
         * Capacity is 1536 entries. Java shorts are signed, so a stored value above 32767 reads
         * back negative unless it is masked with 0xFFFF.
         */
        short[] i = new short[1536];
        int flushcnt;
    }

    /**
     * ANDROID_GAMEVIEW and ANDROID_VIDEOVIEW are plain distinct values, 0 and 1, not bit flags.
     */
    public static final int ANDROID_GAMEVIEW = 0;
    /**
     * The status bits are separate powers of two (1, 2, 4, 8, 16, 32, 64, and 4096 = 1 << 12), so
     * several can be OR-ed into one mask and each tested alone. For example INITED | PAUSED |
     * SURFACE_AVAILABLE = 1 + 4 + 32 = 37. A new bit must not reuse any of these values.
     */
    public static final int ANDROID_STATUSBIT_GAMETHREAD_SLEEPING = 4096;
    public static final int ANDROID_STATUSBIT_INCALL = 8;
    public static final int ANDROID_STATUSBIT_INITED = 1;
    public static final int ANDROID_STATUSBIT_NOFOCUS = 2;
    public static final int ANDROID_STATUSBIT_PAUSED = 4;
    public static final int ANDROID_STATUSBIT_QUITTING = 16;
    public static final int ANDROID_STATUSBIT_SURFACE_AVAILABLE = 32;
    public static final int ANDROID_STATUSBIT_SURFACE_DYING = 64;
    /**
     * The thread states are also distinct bits, so both can be set at once, READY | STARTED = 3.
     */
    public static final int ANDROID_THREAD_READY = 1;
    public static final int ANDROID_THREAD_STARTED = 2;
    public static final int ANDROID_VIDEOVIEW = 1;
    /**
     * Java bytes are signed, so this holds -128 to 127. A volume above 127 stored here reads back
     * negative unless it is masked with 0xFF.
     */
// VC
    public static byte VC_defaultVolume;
    public static int VC_maxVolume;
    public static int[] adpcm_prec_deltas;
    public static byte[] adpcm_prec_nextep;
    public static boolean and_behold;
    public static boolean and_droid;
    public static boolean and_eris;
    public static boolean and_g1;
    public static boolean and_g2hero;
    public static boolean and_galaxy;
    public static boolean and_incredible;
    public static boolean and_myTouch;
    public static boolean and_nexusOne;
    public static boolean and_pulse;
    public static boolean and_tattoo;
    /**
     * animObjects, doodlerBullets (with doodlerBulletsSize) and gameObjects (with gameObjectsSize)
     * each come with their own int size field. Changing the entries means keeping that count in
     * step, because the array length does not track it.
     */
    /**
     * Each animation takes 6 ints: flags, x, y, x speed, y speed and age. A zero flags entry ends
     * the list.
     */
    // ANIMS: 6 ints per anim (type, x, y, speed x, speed y, frame)
    public static int[] animObjects;
    public static int animSize;
    public static short[] appGameSoftkeys;
    public static int[] appModeStack;
    public static int appModeStackPtr;
    public static int appModeTime;
    public static int appResourcesInUse;
    public static boolean appRunning;
    /**
     * Indexed with & 511, so it must hold at least 512 entries.
     */
    //! angle table for movement updates
    public static short[] appSinCosTable;
    public static int appSoftkeyPrimary;
    public static int appSoftkeySecondary;
    public static int calibration_themeSave;
    public static boolean cursorBlink;
    public static int doodlerBulletBubbleTime;
    public static int[] doodlerBullets;
    public static int doodlerBulletsSize;
    public static int doodlerDestX = 0;
    public static int doodlerDestY = 0;
    public static int doodlerDieTime = 0;
    public static int doodlerDieType = 0; // 1 = black hole; 2 = UFO
    public static int doodlerDir = 0;
    public static int doodlerDirDest;
    public static boolean doodlerEndScroll = false;
    public static boolean doodlerEndScroll2 = false;
    public static int doodlerEndScrollSpeed = 0;
    public static int doodlerEndScrollTime = 0;
    public static int doodlerEndScrollX;
    public static int doodlerEndScrollY;
    public static int doodlerEndScrollingOffset = 0;
    public static int doodlerFrame;
    public static boolean doodlerHasShield = false;
    public static boolean doodlerIsDead = false;
    public static int doodlerJumpDist = 0;
    public static int doodlerJumpForce;
    public static int doodlerJumpFrames = 0;
    public static int doodlerJumpTime = 0;
    public static int doodlerJumps;
    public static int doodlerPowerup = 0;
    public static boolean doodlerPowerupDoSpeedDecrease;
    public static int doodlerPowerupSpeed;
    public static int doodlerPowerupTime = 0;
    public static int doodlerProgress;
    public static int doodlerProgressPlus_fp;
    public static int doodlerRotationAngle = 0;
    public static int doodlerRotationStep = 0;
    public static int doodlerShieldTime = 0;
    public static int doodlerShoeJumps = 0;
    public static int doodlerShoeTime = 0;
    public static int doodlerShootAngle;
    public static int doodlerShootTime = 0;
	/**
	 * Index 0 is added to doodlerX and index 1 to doodlerY. Positions carry 13 fractional bits, so
	 * 1 << 13 is one whole unit.
	 */
    public static int[] doodlerSpeed;
    public static int doodlerSpringShoesOffset;
/**
 * Doodler coordinates carry 13 fractional bits, so they are turned into whole units with >>13 or
 * /8192 before scaling.
 */
	public static int doodlerX = 0;
	public static int doodlerY = 0;
    public static short[] doodlesteinBg;
    public static int doodlesteinBlink;
    public static int doodlesteinTimer;
    public static String[] dopenfeint_achievement_names;
    public static int[] dopenfeint_achievements;
    public static boolean dopenfeint_loaded;
    public static String[] dopenfeint_names;
    public static int dopenfeint_numResults;
    public static int[] dopenfeint_ranks;
    public static int[] dopenfeint_scores;
    // Screen size
	/** screen resolution */
    //! display size
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    public static int eg_bbox_x_max;
    // ================= ELEMENT BOUNDING BOX
    public static int eg_bbox_x_min;
    public static int eg_bbox_y_max;
    public static int eg_bbox_y_min;
    public static int elfAnimShockTime;
    public static int elfAnimShockTo;
    public static int elfAnimTime;
    public static boolean exitGame;
    public static int[] formatArray; // being initialized by formatAllocate()
    public static int frameNum;
    public static int fscore;
    public static int g_backButtonHandle;
    public static int g_blackLoadingTimer;
    public static boolean g_calibration; // calibration mode
    public static int g_calibrationOffset;
    public static boolean g_doResetSaveGame;
    public static boolean g_gameStarted;
    public static boolean g_inGameLoading;
    public static boolean g_isMiniScene = false;
    public static boolean g_isResourcesLoaded;
    public static boolean g_isTransitionToMenu;
    public static int g_lastLoadingTime;
    public static int g_loadingCounter;
    public static int g_menuActiveHandle;
    public static int g_menuAnimTime;
    public static int g_menuDoodlerSpeed;
    public static int g_menuDoodlerY;
    public static int g_menuFrameHandle;
    public static boolean g_menuHasArrows;
    public static int g_menuHelpDefaultItem;
    public static int g_menuOptionsDefaultItem;
    public static boolean g_menuShowSwipe;
    public static int g_menuSubMenuFrame;
    public static int g_menuSubMenuFrameSize;
    public static int g_menuSwipeTimer;
    public static int g_menuUfoOffsetX;
    public static int g_menuUfoOffsetY;
    public static int g_menuUfoRangeX;
    public static int g_menuUfoRangeY;
    public static int g_menuUfoX;
    public static int g_menuUfoY;
    public static int g_miniSceneBannerTime = 0;
    public static int g_miniSceneSfxTime;
    public static int g_modeChangeRequest;
    public static int g_modeFadeInTimer;
    public static int g_modeFadeOutTimer;
    public static boolean g_modeFxEnabled;
    public static String g_name;
    public static int g_newMonsters;
    public static int g_okButtonHandle;
    public static boolean g_scoresError;
    public static int g_scoresOverlayHandle;
    public static boolean g_skipModes;
    public static int g_soccerTeam;
    public static int g_theme = 0;
    public static int g_tutorialTimes;
    /**
     * Each object takes 13 ints. Slot 0 holds flags, 1 is x, 2 is y, 3 is a frame counter, 5 is
     * the scenario id and 6 is the speed. Slots 8 to 12 change meaning with the type: angles, last
     * offsets, range bounds or bounce state.
     */
    // 13 ints per object: type flags, x, y, ..., powerup offset (4), monster id (5)
    // every object takes 13 ints in gameObjects; positions are fixed point with 13 fraction bits
    public static int[] gameObjects;
    public static int gameObjectsSize;
    public static int gametime;
    public static boolean gametimePaused;
    public static boolean guiHackTabRiseElement;
    public static int hs_currentTable;
	/**
	 * Ten rows per column. Ints hold score at 0, position at 10, extra at 20, time in seconds at
	 * 30 and session id at 40. Strings hold name at 0 and checksum at 10.
	 */
    public static int[] hs_data_int;
    public static String[] hs_data_string;
    public static boolean isAuthenticating;
    public static boolean isElectricShock;
    public static boolean isScenarioAhead;
    public static int lastDragX;
    public static int lastDragY;
    public static int lastLoaded;
    public static int logicControlTime;
    public static int logicControlsDestVelocity;
    public static int logicControlsVelocity;
    public static int logicDuration;
    public static boolean logicIsEndScene;
    public static boolean logicIsRunning;
    public static int logicScore;
    public static boolean logicStarted;
    public static int logicTime;
    public static int[] mStatsArray;
    public static SurfaceHolder mSurfaceHolder;
    public static int mUtilPseudoRandSeed; // being initialized by utilPseudoRandSeed()
    /**
     * A WakeLock with default reference counting needs one release() for every acquire() before
     * the device may sleep again.
     */
    public static PowerManager.WakeLock mWakeLock;
    public static boolean mainTextLoaded;
    public static int nextJetPackHeight;
    public static int nextPropellerHeight;
    public static int nextScenarioDistance;
    public static int objectsJetPacksToUse;
    public static boolean objectsRocketToUse;
    public static int p_acceleration_x;
    public static int p_acceleration_y;
    public static int p_acceleration_z;
    public static GL10 p_activeGraphics;
    public static Sensor p_android_accelerometer;
    // Android specific
    public static int p_android_api_version;
    public static int p_android_device_height;
    public static int p_android_device_orientation;
    public static int p_android_device_rotation;
    public static int p_android_device_width;
    public static ColorDrawable p_android_dimRect;
    public static ImageView p_android_dimView;
    public static LinearLayout p_android_linearLayout;
    public static MrgCallStateListener p_android_mrgCallStateListener;
    public static MrgView p_android_mrgView;
    public static SensorEventListener p_android_sensorListener;
    public static SensorManager p_android_sensorManager;
    public static ViewAnimator p_android_viewAnimator;
    public static RelativeLayout p_android_viewGroup;
    public static Button p_andtexinput_button;
    public static String p_andtexinput_defaultText;
	public static boolean p_andtexinput_doTextinput = false;
    public static TextView p_andtexinput_editCaption;
    public static EditText p_andtexinput_editText;
    public static EditorCallback p_andtexinput_editorCallback;
    public static int p_andtexinput_maxLength;
    public static String p_andtexinput_okText;
    public static String p_andtexinput_textCaption;
	public static int p_andvideo_currentVideoId = 0;
    public static VideoCallback p_andvideo_videoCallback;
	public static boolean p_andvideo_videoCallback_called = false;
	public static boolean p_andvideo_videoPlaying = false;
    public static VideoView p_andvideo_videoView;
    /**
     * An AudioTrack holds native audio resources until release() is called, and it cannot be
     * played after release.
     */
    public static AudioTrack p_audioTrack;
    public static ByteArrayInputStream p_bd_byteStream;
    public static DataInputStream p_bd_dataStream;
    public static ByteArrayOutputStream p_be_byteStream;
    public static DataOutputStream p_be_dataStream;
    public static int p_bgColor;
    public static int p_blendmode;
    public static DataByteInput p_cachedInput;
    public static int p_cal_day;
    public static int p_cal_month;
    public static int p_cal_secs;
    public static int p_cal_timezoneTemp;
    public static String p_cal_tmpstr;
    public static int p_cal_year;
    public static int[] p_channelprios;
    // current clip rectangle
    public static int p_clipx0;
    public static int p_clipx1;
    public static int p_clipy0;
    public static int p_clipy1;
    public static int p_color;
    public static int p_confirmationPage;
    public static ByteInput p_data_istream;
    public static int p_eg_bindAmount;
	/** maps element handles to container slots */
    public static int[] p_eg_containerIdLookUp;
    // ================= PHYSICS STEPPING
    public static int p_eg_controller;
    public static int p_eg_currentHandle;
    public static int p_eg_dbg_scrx;
    public static int p_eg_dbg_scry;
	/** element that receives key focus first */
    public static int p_eg_defaultElement;
	/** amount of elements in use */
    public static int p_eg_elementAmount;
    /**
     * The elements of a new GuiElement[] are all null until each slot is given its own GuiElement
     * instance.
     */
	//--------------------------------------//
	// NEU-engine elementContainer managing //
	//--------------------------------------//
    public static GuiElement[] p_eg_elementContainer;
	/** parameters passed along with events */
    public static int[] p_eg_eventParams;
    /**
     * p_eg_freeSlots is paired with p_eg_freeSlots_size, and that count, not the array length,
     * tells how many entries are in use.
     */
	/** pool of elements not occupied and ready to be (re-)used */
    public static int[] p_eg_freeSlots;
	/** pool size of free elements */
    public static int p_eg_freeSlots_size;
    public static boolean p_eg_initialized;
    public static boolean p_eg_insideCallback;
    public static GuiKeyBind[] p_eg_keyBinds;
    public static int p_eg_keyElement;
    public static int p_eg_naviHeuristics;
	/** physics tick counter, used to interpolate scroll positions */
    public static int p_eg_physicsCounter;
    public static int p_eg_pointerDraggingHoriz;
    public static int p_eg_pointerDraggingVert;
    public static int p_eg_pointerPrevHoverElement;
  public static int p_eg_pointerPrevX; // position of the pointer in the
                                       // previous frame
    public static int p_eg_pointerPrevY;
    public static int p_eg_pointerState;
	public static int p_eg_pointerStateTime;   // time of the last pointer state change
  public static int p_eg_pointerVX; // velocity of the pointer (exponential
                                    // moving average of a couple of frames)
    public static int p_eg_pointerVY;
	public static int p_eg_pointerXOnStateChange; // pointer position when the state was transitioned
                                                // entered the current state.
    public static int p_eg_pointerYOnStateChange;
	/** last used dtime variable */
    public static int p_eg_prevLogicDTime;
    public static int p_eg_tracedElement;
    public static int p_egfx_sp;
    public static float[] p_egfx_stack;
	/* == display state == */
    public static EGL10 p_egl;
    public static EGLConfig p_eglconfig;
    public static EGLContext p_eglctx;
    public static EGLDisplay p_egldpy;
    public static EGLSurface p_eglsurface;
	// event manager stuff
    public static int p_em_confirmElement;
    public static String p_em_confirmText;
    public static boolean p_em_confirming;
    public static int p_em_currentMenuLength;
    public static int p_em_currentMenuPointer;
    public static int p_em_currentMenuScroll;
    public static String p_em_currentMenuTextboxString;
    public static int p_em_currentMenuTopic;
    public static int p_em_currentMenuType;
    public static int p_em_cursorY;
    public static boolean p_em_gotoGame;
    public static boolean p_em_introMode;
    public static int p_em_maxLines;
    public static int p_em_origScroll;
    public static int p_em_scroll;
    public static int p_em_scrollTimeLeft;
    public static int p_em_scrollVelocity;
    public static boolean p_em_scrolled;
    public static boolean p_em_softkeysPaintedInThisFrame;
    public static int p_em_specialIngameMenu;
    public static int p_em_specialStartMenu;
    // Indarmenu2
	public static int				p_em_stackPos;														// stack position
    public static int p_em_textboxCurrentLine;
    public static EmergeFBConnect p_facebook_data;
    static String p_facebook_sys_lastError;
    static int p_facebook_sys_publishState;
    public static boolean p_fbmodule_inited;
    public static boolean p_forcedPaint;
    public static boolean p_gameDisplay;
    public static boolean p_gameIntroInited;
    public static boolean p_game_menuInited;
    public static GL10 p_gl10;
    public static boolean p_gl_inited;
	public static boolean p_gl_is_nonconforming; // surface non-gl-conforming?
	public static boolean p_gl_is_softonly; // surface is render-to-memory, not render-to-screen?
    public static int p_gl_rheight;
    public static int p_gl_rotation;
    public static int p_gl_rwidth;
    public static int p_gl_vheight;
    public static int p_gl_vwidth;
    /**
     * An array of arrays: each inner short[] is a separate object and may have its own length.
     */
    public static short[][] p_globalPalettes;
    public static int p_imgColor;
    // Game state
    public static boolean p_inGame;
    /**
     * The three index tables use byte, short and int elements. Byte and short entries are signed
     * in Java, so values above 127 or 32767 need masking when they are read as unsigned.
     */
    public static byte[] p_indexTable1;
    //indexTable
	public static short[] p_indexTable2 = null;
    public static int[] p_indexTable3;
    public static int p_lastCursorBlink;
    public static long p_lastloadtime;
    public static int p_lastrealtime;
    public static int p_lasttime;
    public static boolean p_lb_fillScreen;
    public static int p_loadingBoxCounter;
    public static boolean p_mainGroupsLoaded;
    public static Mixer p_mixer;
    public static int p_monotime;
    public static int p_monotimedelta;
    /**
     * This is the one static reference to an MrGame instance kept in this class, and it is null
     * until assigned.
     */
    // Main Activity
    public static MrGame p_mrgame;
    public static int p_mspf;
    public static boolean p_newKeyEvent = false;
    public static boolean p_ogl_cleared;
    public static int p_oldcx0;
    public static int p_oldcx1;
    public static int p_oldcy0;
    public static int p_oldcy1;
    public static int p_openfeint_achievement_state;
    public static String p_openfeint_leaderboard_loading;
    /**
     * Map.get returns null for a missing key, and assigning that result to an int unboxes it and
     * throws NullPointerException. Check containsKey, or handle null, before using a value as an
     * int.
     */
    public static Map<String, Integer> p_openfeint_states;
    /**
     * Each option byte is signed like every Java byte, so it ranges from -128 to 127.
     */
    public static byte[] p_options;
    public static int p_outliercounter;
    public static boolean p_paintFinished;
    public static boolean p_paused;
    public static int p_pointer_drag_x;
    public static int p_pointer_drag_y;
    public static boolean p_pointer_dragged;
    public static int p_pointer_lastPress_x;
    public static int p_pointer_lastPress_y;
    public static boolean p_pointer_moved;
    public static int p_pointer_x;
    public static int p_pointer_y;
    public static int p_primColor;
    public static boolean p_processHideNotifyNextFrame;
    public static boolean p_processShowNotifyNextFrame;
    public static int p_realtime;
    public static Sampler[] p_samplers;
    public static int p_sfx_sampleRate;
    public static Bitmap p_softBitmap;
    public static boolean p_sizeChangedBeforeMainGroupsLoaded;
    public static FileInputStream p_soundFile;
    public static int p_soundFilePos;
    public static RandomAccessFile p_soundRAF;
    public static int p_stabletimedelta;
    public static int p_start;
    public static int p_starttime;
    public static int p_tbBackupBorderHeight;
    public static int p_tbBackupBorderWidth;
    public static int p_tbBackupBorderX;
    public static int p_tbBackupBorderY;
    public static boolean p_tbBackupEmulateOld;
    public static int p_tbBackupFont;
    public static int p_tbBackupHandleFlags;
    public static int p_tbBackupHeight;
    public static int p_tbBackupId;
    public static String p_tbBackupString;
    public static int p_tbBackupTextX;
    public static int p_tbBackupTextY;
    public static int p_tbBackupWidth;
    public static int p_tbBorderHeight;
    public static int p_tbBorderWidth;
    public static int p_tbBorderX;
    public static int p_tbBorderY;
	public static int p_tbCurrentLine = 0;
    public static int p_tbFont;
    public static int p_tbMaxLineWidth;
    //! text box position
    public static int p_tbTextX;
    public static int p_tbTextY;
    public static int p_tb_anchorCount;
    public static int p_tb_avgLinesPerPage;
    public static int p_tb_backupConfirmHandleFlags;
    public static int p_tb_boxSizeHeight;
    public static int p_tb_changeTime;
    public static int p_tb_currentBoxId;
    public static int p_tb_imageCount;
    public static int p_tb_inputHandleFlags;
    public static int p_tb_lastVisibleLine;
    public static int p_tb_lineCount;
    public static boolean p_tb_oldBehavior;
    public static int p_tb_origScroll;
    public static boolean p_tb_pointerHandleRelease;
    public static int p_tb_pointerLastY;
    public static int p_tb_pointerLastYSpeed;
    public static int p_tb_pointerOrigScroll;
    public static boolean p_tb_pointerPressedInside;
    public static int p_tb_realLineCount;
    public static int p_tb_scroll;
    public static int p_tb_scrollHeight;
    public static int p_tb_scrollTime;
    public static int p_tb_scrollVelocity;
    public static int p_tb_stuffCount;
    public static int p_tb_stuffHeight;
    public static String p_tb_text;
    public static int p_tb_timeLeft;
    public static String p_textinputCaption;
    public static int p_textinputOkLabel;
    public static String p_textinputString;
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
    /**
     * A java.lang.Thread can be started only once. Calling start() again on the same object throws
     * IllegalThreadStateException, so starting a thread again needs a new Thread object.
     */
    public static Thread p_thread;
    public static int p_timebufferlen;
    public static p_Tribuf p_tribuf;
    public static int p_zerocount;
    public static int popupButtonHandle1;
    public static int popupButtonHandle2;
    /**
     * popupQueue is null until it is allocated. popupQueueHead, popupQueueTail and popupQueueLast
     * are plain ints that all start at 0.
     */
    public static Popup[] popupQueue;
    public static int popupQueueHead;
    public static int popupQueueLast;
    public static int popupQueueTail;
    public static int popupScreenHandle;
    public static int popup_maxSize;
    public static boolean popup_resizeRequest;
    public static int popup_saveSize;
    public static int popup_stack;
    public static boolean preinit_done;
    public static int rainStartCounter;
    public static Random rand_randomi;
    public static boolean repaintAll;
    public static boolean repaintScreen;
    public static int resultsFrameHandle = 0;
    public static int resultsNameHandle;
    public static int resultsNameX;
    public static int resultsNameY;
    public static boolean resultsShowInHiscores;
    public static int resultsTapY;
    public static int resultsTbBottom;
    public static int resultsTime;
    public static int resultsY;
    public static int resultsY_fp;
    public static int scenarioAddedObjects;
    public static short[] scenarioArray;
    public static byte[] scenarioAvailableEasy;
    public static byte[] scenarioAvailableHard;
    public static boolean scenarioClassic;
    public static short[] scenarioIndexArray;
    public static byte[] scenarioMonsterArray;
    public static boolean scenarioPlayFadeSfx;
    public static int scenarioTheme;
    public static boolean scoresAuthenticate;
    public static int scoresAuthenticateType;
    public static boolean scoresIsAuthenticating;
    public static int scoresMainFrame;
    public static boolean scoresNoThanks;
    public static boolean scoresRequest;
    public static int scoresSlider;
    public static int scoresState;
    public static int scoresType;
	/** current game time */
	public static int smoothtime = 0;
    public static int[] snowFlakes;
    public static int snowTime;
    public static int[] soundLoopingPausedSfx;
    /**
     * Effect index looping in categories 0 and 1, or -1 for none.
     */
    public static int[] soundLoopingSfx;
    public static int soundMusicIndex; // -1 if none
    public static int soundMusicLoopCount; // 0:inf, positive:finite
    public static boolean soundResume;
    public static boolean soundResumeMusicInNextUpdate;
    public static int tb_lScrollLine;
    public static boolean tb_loadFinished;
    public static int tb_maxLines;
    public static int tb_numLines;
    public static int tb_numPages;
    public static int[] tempArray;
	public static int timedelta = 0;
    public static int[] tmpXmasImages;
    public static int[] tmpXmasOffset;
    public static byte[] tmpbytebuf;
    public static short[] tmpshortbuf;
    public static short[] tmpshortbuf2;
    public static int tutorialAddedObjects;
    public static short[] underwaterArray;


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
	public static int p_tex[] = new int[8];	 // Image texture coordinates for drawSubImage() functions.
	public static Paint p_gfx_paint = new Paint();
	public static boolean[] p_android_workerThreadThrottle = {false};
	public static boolean p_gl_swapWanted = false; // present frame using eglSwapBuffers()
	public static boolean p_gl_swapFailed = true; // p_egl.eglSwapBuffers() failed last time it was called in this context
	public static int[] p_timebuffer = new int[4];
	/* == table of variable length texts == */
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
// AUDIO ADPCM
	public static int[] adpcm_indtbl = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	public static List<Achievement> p_openfeint_achievements = null;
	public static List<Leaderboard> p_openfeint_leaderboards = null;
	public static boolean activityInited = false;
	public static boolean p_android_sensorActivated = false;
	public static boolean p_android_sensor_activatedByGame = false;
	// 0: not started, 1: created and waiting to be started, 2: running
	public static int p_android_thread_start_status = 0;
	public static AndroidStatus p_andstatus = new AndroidStatus();
    /**
     * The menu stack holds at most five levels. p_em_stackPos is -1 when it is empty, and a sixth
     * push would index past the array.
     */
	public static int[]					p_em_menuStack						= new int[6 - 1];											// menu id (es) history
    /**
     * Pointer saved per stack level through em_storeActiveElement and restored by em_popMenu.
     */
	public static int[]					p_em_pointerStack					= new int[6 - 1];											// pointer (id/handle) history
    /**
     * Holds up to ten visible elements of a list menu. A menu with more visible entries would
     * overflow it.
     */
	public static int[] p_em_currentMenuElements = new int[10];
	// Six shorts per text run: start, length, x, y, width, height.
	// Negative single entries switch the font or, above 16383, the colour.
	public static short[] p_tb_stuff = new short[1200];
	// Line tops in pixels, one entry per laid-out line.
    public static short[] p_tb_lines = new short[200];   // [0] = first line, [1] = second line, ...
	// Four shorts per image: id, x, y, height.
	public static short[] p_tb_images = new short[80];
    public static boolean p_inputtingText = false; // true while a text input dialog is active
	
	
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
	public static void p_loadGlobalPalettes() {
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
    public static class CharArraySeq implements CharSequence
    {
    	public char[] arr;
    	public int start;
    	public int len;
    	
    	public int length()
    	{
    		return len;
    	}
    	
    	public char charAt(int i)
    	{
    		return arr[start + i];
    	}
    	
    	/**
    	 * The bounds are relative to this view and go through the pool as well: wrapping (arr, 3,
    	 * 5) and then calling subSequence(1, 3) gives start 4 and len 2.
    	 */
    	public CharSequence subSequence(int xstart, int xend)
    	{
    		return charseq_wrapArray(arr, start + xstart, xend - xstart);
    	}
    	
    	public String toString()
    	{
    		return new String(arr, start, len);
    	}
    }
	
	
	public static class Image {
		int x, y, w, h; // Coordinates in texture.
		int texnum, fmt; // Opengl texture number, type.
		int fbo; // Opengl Frame Buffer Object.
		int tx0; // Left texture edge coordinate.
		int tx1; // Right texture edge coordinate.
		int ty0; // Top texture edge coordinate.
		int ty1; // Bottom texture edge coordinate.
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

      int[] grownSizes = new int[(curtex + 1) * 2];
      System.arraycopy(texsizes, 0, grownSizes, 0, (texsizes.length < (curtex + 1) * 2 ? texsizes.length : (curtex + 1) * 2));
      texsizes = grownSizes;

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


	public static void t_gfx_loadGroup(int groupindex) {
		p_gl_makecurrent();
		if (p_grouploaded[groupindex]==false) {
			p_loadGlobalPalettes();
			if (p_gfx_loadgroup_format_override_hack!=0)
				p_texfmt=p_gfx_loadgroup_format_override_hack;
			else 
				p_texfmt=1;
				
			ByteInput inp;
			String fname="g";
			fname += groupindex;
			inp=data_createFileInput(fname,0);
			int x,top,right,bottom;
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
					top=loctab[imageind*3+1];
					if( (sizetab[imageind*3+2]&1)!=0){ x+=1; top+=1; }
					p_loadImage(tmpbuf,top*pitch+x,pitch,start+imageind,inp);
					right=img.w+x;
					bottom=img.h+top;
					if(( sizetab[imageind*3+2]&1)!=0){
						// fill the border by repeating the edge pixels
						for (int y=top;y<bottom;y++) tmpbuf[y*pitch+x-1]=tmpbuf[y*pitch+x];
						for (int y=top;y<bottom;y++) tmpbuf[y*pitch+right]=tmpbuf[y*pitch+right-1];
						System.arraycopy(tmpbuf, top*pitch+x-1, tmpbuf, (top-1)*pitch+x-1, img.w+2);
						System.arraycopy(tmpbuf, (bottom-1)*pitch+x-1, tmpbuf, bottom*pitch+x-1, img.w+2);
					}
					// Coordinates are 16.16 fixed point. For example, x=1 on a 256-wide page gives
					// 256, which is 1/256.
					img.tx0=(x<<16)/texsizes[texind*2];
					img.ty0=(top<<16)/texsizes[texind*2+1];
					img.tx1=(right<<16)/texsizes[texind*2];
					img.ty1=(bottom<<16)/texsizes[texind*2+1];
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
		// Each vertex takes five ints: x, y, u, v, color.
		for (int i=0,k=p_tribuf.m*5;i<n;i++,k+=5)
		{
			p_tribuf.v[k]=coords[i*2]; p_tribuf.v[k+1]=coords[i*2+1];
			if (texcoords!=null) { p_tribuf.v[k+2]=texcoords[i*2]; p_tribuf.v[k+3]=texcoords[i*2+1]; }
			if (colors!=null) p_tribuf.v[k+4]=colors[i];
		}
		p_tribuf.n+=(n-2)*3;
		p_tribuf.m+=n;
	}


	// Triangle strip.
	public static void gfx_triangleStrip(int[] coords, int[] color, int imageindex, int[] texcoords) {
		int m = coords.length >> 1; // Number of vertexes.
		Image img = (texcoords != null) ? p_allImages[p_indexTable2[imageindex + 5549]] : null;
		int texnum = (texcoords != null) ? img.texnum : -1;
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
			p_tribuf.v[k + 0] = (int)((coords[j * 2 + 0] * p_tf_Xx + coords[j * 2 + 1] * p_tf_Xy + p_tf_X1) * 65536.0f);
			p_tribuf.v[k + 1] = (int)((coords[j * 2 + 0] * p_tf_Yx + coords[j * 2 + 1] * p_tf_Yy + p_tf_Y1) * 65536.0f);
		}
		// Texture.
		if (texcoords != null) {
			for (int j = 0,k = p_tribuf.m * 5+2;j < m;j++,k += 5) {
				// Image coords are 16.16 fractions of the image, mapped to land one texel inside
				// each edge; the long cast keeps the product from overflowing. With tx0 = 0 and
				// tx1 = 34, 32768 gives 1 + 16 = 17.
				p_tribuf.v[k + 0] = img.tx0 + 1 + (int)(((long)texcoords[j * 2 + 0] * (img.tx1 - img.tx0 - 2)) >> 16);
				p_tribuf.v[k + 1] = img.ty0 + 1 + (int)(((long)texcoords[j * 2 + 1] * (img.ty1 - img.ty0 - 2)) >> 16);
			}
		}
		// Color.
		if (color == null) {
			int c = (texcoords != null) ? p_imgColor : p_primColor;
			for (int j = 0,k = p_tribuf.m * 5+4;j < m;j++,k += 5) p_tribuf.v[k] = c;
		} else {
			switch (p_blendmode + (texcoords != null ? 256 : 0)) {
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


	public static void t_gfx_drawArc(int px, int py, int w, int h, int start, int aspan) {
		int hx = w >> 1, hy = h >> 1, cx = px + hx, cy = py + hy;
		// Angles are in degrees, drawn in 10-degree steps (PI*i/18). Adding 360 keeps the division
		// non-negative for start down to -364, and the extra 4 rounds; start = -90 gives i = 27,
		// i.e. 270 degrees. aspan = 90 gives 9 segments. The sine is subtracted so angles run
		// counterclockwise on screen.
		for (int i = (start + 364) / 10, ie = (aspan + 6) / 10;  ie > 0;  ie--, i++)
			t_gfx_drawLine((int) (Math.cos(Math.PI * i / 18) * hx) + cx, cy - (int) (Math.sin(Math.PI * i / 18) * hy), (int) (Math.cos(Math.PI * (i + 1) / 18) * hx) + cx, cy - (int) (Math.sin(Math.PI * (i + 1) / 18) * hy));
	}

	public static void t_gfx_fillArc(int px, int py, int w, int h, int start, int aspan) {

		// Two vertices per step, centre and rim, so the strip forms a fan; aspan = 90 gives 11
		// steps, 44 ints.
		int vc = 4 * (((aspan + 16) / 10) + 1);
		int v[] = new int[vc];
		for (int i = 0, j = (start + 364) / 10;  i < vc; i += 4, j ++) {
			v[i + 0] = (w >> 1) + px;
			v[i + 1] = (h >> 1) + py;
			v[i + 2] = (int)((Math.cos(Math.PI * j / 18) + 1.0) * 0.5 * w) + px;
			v[i + 3] = (int)((1.0 - Math.sin(Math.PI * j / 18)) * 0.5 * h) + py;
		}
		gfx_triangleStrip(v, null, 0, null);
	}


	public static void t_gfx_fillArcAA(int px, int py, int w, int h, int start, int aspan) {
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
			v[i * 2 + 0] = (w >> 1) + px;
			v[i * 2 + 1] = (h >> 1) + py;
			v[i * 2 + 2] = (int)(0.5 * (w + Math.cos(Math.PI * j / 18) * (w - blursize))) + px;
			v[i * 2 + 3] = (int)(0.5 * (h - Math.sin(Math.PI * j / 18) * (h - blursize))) + py;
		}
		gfx_triangleStrip(v, null, 0, null);
		// Edge band fading out to transparent.
		for (int i = 0, j = (start + 364) / 10;  i < vc; i += 2, j ++) {
			v[i * 2 + 0] = (int)(0.5 * (w + Math.cos(Math.PI * j / 18) * (w - blursize))) + px;
			v[i * 2 + 1] = (int)(0.5 * (h - Math.sin(Math.PI * j / 18) * (h - blursize))) + py;
			v[i * 2 + 2] = (int)(0.5 * (w + Math.cos(Math.PI * j / 18) * (w + blursize))) + px;
			v[i * 2 + 3] = (int)(0.5 * (h - Math.sin(Math.PI * j / 18) * (h + blursize))) + py;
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
	/* == image definitions == */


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

		int savedColor=p_color;
		int savedBlendmode=p_blendmode;
		// p_bgColor is set first, then the caller's colour and blend mode are put back before
		// drawing.
		gfx_setColorExt(p_bgColor,0);
		gfx_setColorExt(savedColor,savedBlendmode);
		p_bmfont_drawString(f2, str, x, y);
	}

	public static int gfx_getAlignX(int align, int width)
	{
		int x = 0;
		if ((align & 16) != 0) {x = width >> 1;} else if ((align & 64) != 0) {x = width;}
		return x;
	}

	public static int gfx_getAlignY(int align, int height)
	{
		int y = 0;
		if ((align & 32) != 0) {y = height >> 1;} else if ((align & 128) != 0) {y = height;}
		return y;
	}

	/* ================================================================ */
	/* == OpenGL Init and Frame handling == */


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


	public static void p_gl_flushSwapRequests()
	{
		if (p_gl_swapWanted)
		{
			// A missing surface counts as a failed swap.
			if (p_eglsurface == null) { p_gl_swapFailed = true; }
			else if (p_gl_is_softonly)
			{
				// Rendering must be complete in p_softBitmap before it is copied to the screen
				// canvas.
				p_gl10.glFinish();
				Canvas c = mSurfaceHolder.lockCanvas();
				if (c == null) { p_gl_swapFailed = true; } else
				{
					c.drawBitmap(p_softBitmap, 0, 0, null);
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


	/* == frame paint handling == */


	boolean mrp_beginPaint()
	{
		if ((p_andstatus.get() & ANDROID_STATUSBIT_SURFACE_AVAILABLE) != 0)
		{ p_gl_makecurrent(); 
		  p_gfx_gl_init_frame(dynamic_X_RES,dynamic_Y_RES,dynamic_X_RES,dynamic_Y_RES,0,65536); 
		  return true;
		}
		return false;
	}


	void mrp_endPaint()
	{
		p_gfx_gl_finish_frame();
	}

	public static void p_gl_makecurrent()
	{
		// Waits on p_andstatus for flag 32, the bit mrp_beginPaint tests.
		p_andstatus.waitFor(ANDROID_STATUSBIT_SURFACE_AVAILABLE, ANDROID_STATUSBIT_SURFACE_AVAILABLE);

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
				int[] version=new int[2]; // major/minor
				p_egl.eglInitialize(p_egldpy, version);
			}
			if (p_eglctx == null)
			{
				/* choose config: one without caveat first, then a slow (software) one, then any */
				EGLConfig[] cfgarr = new EGLConfig[1];
				int[] numConfigs=new int[1];
				if (p_egl.eglChooseConfig(p_egldpy, new int[]
				{
					EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_NONE
				}, cfgarr, 1, numConfigs) && numConfigs[0] == 1)
				{
					p_eglconfig = cfgarr[0];
					p_gl_is_softonly = false;
					p_gl_is_nonconforming = false;
				}
				else if (p_egl.eglChooseConfig(p_egldpy, new int[]
				{
					EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_SLOW_CONFIG, EGL10.EGL_NONE
				}, cfgarr, 1, numConfigs) && numConfigs[0] == 1)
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
					}, cfgarr, 1, numConfigs) && numConfigs[0] == 1)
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
					p_softBitmap = Bitmap.createBitmap(dynamic_X_RES, dynamic_Y_RES, Bitmap.Config.RGB_565);
					p_eglsurface = p_egl.eglCreatePixmapSurface(p_egldpy, p_eglconfig, p_softBitmap, null);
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


	/* == time handling == */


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

		// A size change before the main groups load, or one reported outside the game thread, is
		// only recorded in the flag; the game thread applies it.
		if (!p_mainGroupsLoaded || Thread.currentThread() != p_thread)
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
		if (p_monotimedelta > 1000) { p_monotimedelta = (int) (1000L * (p_monotimedelta - 1000) / p_monotimedelta) + 1000; }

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
				p_stabletimedelta += p_currentstableframetime - (p_stabletimedelta) + 8 >> 4; // slowly crawl to the measured frametime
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


	/* == resource handling == */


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
			p_indexTable3[i] = (p_data_istream.pos += 4) > p_data_istream.limit && !p_bi_fillbuf_rev(p_data_istream, 4) ? -1 :
			((p_data_istream.buf[p_data_istream.pos - 4] << 24) | ((p_data_istream.buf[p_data_istream.pos - 3] & 0xff) << 16) | ((p_data_istream.buf[p_data_istream.pos - 2] & 0xff) << 8) | (p_data_istream.buf[p_data_istream.pos - 1] & 0xff));
		}
		p_data_istream = p_bi_free(p_data_istream);
	}


    /**
     * Only sets flags. The work runs in safe_hideNotify from the loop in run, on the thread
     * running that loop.
     */
    public void hideNotify()
    {
	    p_processHideNotifyNextFrame = true;
	    p_paused = true;
    }
    
    public static void safe_hideNotify()
    {
    	if (p_em_introMode && p_em_confirming == false && p_initializingState == false)
    	{
    		p_mrgame.keyPressed(p_indexTable2[20] - 50);
    	}
    	repaintAll = true;
    	sfx_stopAll();
    	
    	if (p_gameDisplay && p_initializingState == false && p_inputtingText == false)
    	{
    		mrg_requestIngameMenu();
    	}
    }


    /**
     * Only sets flags. The work runs in safe_showNotify from the loop in run.
     */
    public void showNotify()
    {
	    p_processShowNotifyNextFrame = true;
	    p_paused = false;
    }
    
    public static void safe_showNotify()
    {
    	if (p_initializingState == false)
    	{
    		game_showNotify();
    	}
    	
    	mrg_resetKeys();
    	repaintAll = true;
    	repaintScreen = true;
    	
    	if (p_em_introMode && p_em_confirming == false && p_initializingState == false)
    	{
    		p_mrgame.keyPressed(p_indexTable2[20] - 50);
    	}
    }


    /**
     * Returns a pooled view of arr without copying it, so later changes to arr show through. A
     * pool slot counts as free only while its arr is null; if all 16 slots are in use, slot 0 is
     * dropped, the rest shift down and a new object goes into slot 15, so an older sequence is
     * never handed out twice.
     */
    public static CharSequence charseq_wrapArray(char[] arr, int start, int len)
    {
    	CharArraySeq cs = null;
    	
    	if (p_charseq_pool[0] == null)
    	{
    		for (int i = 0; i < 16; i++)
    		{
    			p_charseq_pool[i] = new CharArraySeq();
    		}
    	}
    	
    	// Takes the last free slot found, not the first.
    	for (int i = 0; i < 16; i++)
    	{
    		if (p_charseq_pool[i].arr == null)
    		{
    			cs = p_charseq_pool[i];
    		}
    	}
    	
    	if (cs == null)
    	{
    		for (int i = 0; i < 15; i++)
    		{
    			p_charseq_pool[i] = p_charseq_pool[i + 1];
    		}
    		p_charseq_pool[15] = cs = new CharArraySeq();
    	}
    	
    	cs.arr = arr;
		cs.start = start;
		cs.len = len;
    	return cs;
    }
    
    public static int gfx_charArrayWidth(int font, char[] arr, int off, int len)
    {
    	CharSequence seq = charseq_wrapArray(arr, off, len);
    	int r = gfx_stringWidth(font, seq);
    	// give the pooled sequence back
    	p_cs_clean_from_pool(seq);
    	return r;
    }


    public static void mrg_loading(int prc, int size)
    {
    	// Progress is passed on at most once every 50 ms, and only after the main texts are
    	// loaded. A negative difference, from the clock moving back, also lets it through.
    	long timediff = System.currentTimeMillis() - p_lastloadtime;
		if (
				
				(timediff < 0 || timediff >= 50L) 
				
				&& mainTextLoaded
			)
		{
			mrp_doTime();
    	    game_loadingCallback(prc, size);
			repaintAll = true;
			p_lastloadtime = System.currentTimeMillis();
		}
    }


    public static void mrg_drawLoadingBox()
    {
		p_lb_fillScreen = true;
		mrg_forcePaintNow();
    }


	public void pointerMoved(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}
	
	public void pointerDragged(int x, int y)
	{
		p_pointer_dragged = true;
		// The drag is measured from the last press and is positive when the pointer moves left or
		// up: pressing at x 100 and dragging to 80 gives 20.
		p_pointer_drag_x = p_pointer_lastPress_x - x;
		p_pointer_drag_y = p_pointer_lastPress_y - y;
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}
	
	public void pointerPressed(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_lastPress_x = p_pointer_x;
		p_pointer_lastPress_y = p_pointer_y;
		p_pointer_moved2 = true;
		p_pointer_drag_y = p_pointer_drag_x = 0;
		
		if (p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
		{
			// A press inside the screen is queued as raw key 300, which is stored as index 350.
			keyPressed(300);
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
		p_pointer_dragged = false;
		p_pointer_drag_y = p_pointer_drag_x = 0;
		
		if (p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
		{
			keyReleased(300);
		}
	}
	
    public static void mrg_resetKeys()
    {
    	int i;
        p_keyCounter = 0;

        for (i=0;i<(300 + 150);i++) p_keys[i] = false;
        // With -1 coordinates, both softkey tests below report false.
        p_pointer_x = p_pointer_y = p_pointer_lastPress_x = p_pointer_lastPress_y = -1;
    }


    public static byte[] p_getFile_byte(int group, int filepos, int filesize, byte[] bytetable)
	{
		// The caller's buffer is reused only if it is large enough. Read errors are swallowed and
		// the buffer is returned as it is.
		if (bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		try
		{
			p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("b" + group, filepos) : null;
			bi_getBytes(p_data_istream, bytetable, 0, filesize);
			p_data_istream = p_bi_free(p_data_istream);
			
		} 
		
		catch (Exception e)
		{
		}
		return bytetable;
	}
    
    public static int[] p_getFile_int(int group, int filepos, int filesize, int[] inttable)
    {
    	if (inttable == null || inttable.length < (filesize >> 2)) inttable = new int[(filesize >> 2)];
    	byte[] bytetable = p_getFile_byte(group, filepos, filesize, null);
    	
    	// The data is big-endian and filesize must be a multiple of 4: bytes 00 00 01 02 give 258.
    	for(int i = 0; i < filesize; i += 4)
    	{
    		inttable[(i >> 2)] = ((bytetable[i+0] & 0xFF) << 24) + ((bytetable[i+1] & 0xFF) << 16) + ((bytetable[i+2] & 0xFF) << 8) + ((bytetable[i+3] & 0xFF) << 0);
    	}
    	
    	return inttable;
    }
    
    public static short[] p_getFile_short(int group, int filepos, int filesize, short[] shorttable)
    {
    	if (shorttable == null || shorttable.length < filesize >> 1) shorttable = new short[filesize >> 1];
    	byte[] bytetable = p_getFile_byte(group, filepos, filesize, null);
    	
    	// The result is signed: bytes FF FE give -2. filesize must be even.
    	for(int i = 0; i < filesize; i += 2)
    	{
    		shorttable[(i >> 1)] = (short) ( ((bytetable[i+0] & 0xFF) << 8) + ((bytetable[i+1] & 0xFF) << 0));
    	}
    	
    	return shorttable;
    }

    public static byte[] p_getvideoFile_byte(int group, int filepos, int filesize, byte[] bytetable)
	{
		if (bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		
		try
		{
			p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("v" + group, filepos) : null;
			bi_getBytes(p_data_istream, bytetable, 0, filesize);
			p_data_istream = p_bi_free(p_data_istream);
			
		} 
		
		catch (Exception e)
		{
			
		}
		return bytetable;
	}
    

    public static void setVibra(int ms)
    {

    	// Vibration is on only when option 1 is nonzero.
    	if (MrGame.p_options[1] != 0) AndroidVibrate(ms);
    }
    

	public static void txt_unloadGroup(int aTextGroup)
	{
		int i;
		// A group covers the half-open range between two consecutive entries of p_indexTable2.
		for (i = p_indexTable2[aTextGroup + 2136]; i < p_indexTable2[aTextGroup + 1 + 2136]; i++) p_allTexts[i] = null;
	}

		
	public static void txt_loadGroup(int aTextGroup)
	{
		// A group is read only when its first string is null. If a read fails, the exception is
		// swallowed and the strings read so far stay in place.
		if (p_allTexts[p_indexTable2[aTextGroup + 2136]] == null)
		{
			try
			{

				int i;

				p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput("l", p_indexTable3[aTextGroup + 0]) : null;

				for (i = p_indexTable2[aTextGroup + 2136]; i < p_indexTable2[aTextGroup + 1 + 2136]; i++)
				{
					p_allTexts[i] = bi_getString(p_data_istream);
				}
				p_data_istream = p_bi_free(p_data_istream);

			} catch (Exception e)
			{
				
			} 

			
		}
	}
    
	/**
	 * Replaces only the first "%" + aIndex. For example, "Score %1" with "42" gives "Score 42".
	 */
	public static String txt_stringParam(String s, String aParam, int aIndex)
	{
		String placeholder = "%" + aIndex;
		int pos = s.indexOf(placeholder);
		if (pos != -1)
		{
			s = s.substring(0, pos)+ aParam + s.substring(pos + placeholder.length(), s.length());
		} 
		return s;
	}
	
	public static String txt_stringParam(String s,String[] aParams)
	{
		// Parameters are numbered from 1.
		for (int i = 0; i < aParams.length; i++)
		{
			s = txt_stringParam(s, aParams[i],i+1);
		}
		return s;

	}
    
	public static boolean mrg_isKey(int aKeyCode)
	{
		boolean reply = false;

		// The packed form holds a count in the high 16 bits and a start index into p_indexTable2
		// in the low 16 bits. (3 << 16) | 100 tests entries 100 to 102 and is true if any of them
		// is held. Listed codes of 450 or more are skipped.
		if (aKeyCode >= (1 << 16) )
		{
			int start = ( ( aKeyCode & ( (1 << 16) -1 ) ) );
			
			for (int i = 0; i < (aKeyCode >> 16) ; i++)
			{
				int keyCode = p_indexTable2[(start  )+i];

				if (keyCode < ((300 + 150))  )
				{
					reply = p_keys[keyCode];
					if (reply) break;
				}

			}
		} else if ( aKeyCode < ((300 + 150)) ) reply = p_keys[aKeyCode];
		return reply;
	}


    public static void mrg_startAccelerationSensor()
    {
    	p_mrgame.registerAccelerometer();
    }
    
    public static void mrg_stopAccelerationSensor()
    {
    	p_mrgame.freeAccelerometer();
    	p_acceleration_x = p_acceleration_y = p_acceleration_z = 0;
    }


    public void keyPressed(int keyCode)
    {
        // Only raw codes from -50 to 399 are accepted. Adding 50 gives an index from 0 to 449 into
        // p_keys.
        if ( ( (keyCode < (-50))) || (keyCode + 50) >= 450) return;
        
        p_newKeyEvent = true;
        // Once 19 events are queued, the queue and every held key are cleared before this event is
        // stored. So at most 19 events are queued, and a flood of input drops what came before.
        if (p_keyCounter >= 19)
        {
            mrg_resetKeys();
        }
        keyCode+= 50;
        
        p_keyBuffer[p_keyCounter] = keyCode;
        p_keyTypeBuffer[p_keyCounter] = true;
        p_keyCounter++;

    }

    public void keyReleased(int keyCode)
    {
        if ( ( (keyCode < (-50))) || (keyCode + 50) >= 450) return;
        
        p_newKeyEvent = true;
        if (p_keyCounter >= 19)
        {
            mrg_resetKeys();
        }
        keyCode+= 50;
        
        p_keyBuffer[p_keyCounter] = keyCode;
        p_keyTypeBuffer[p_keyCounter] = false;
        p_keyCounter++;

    }

    
    public static void p_runKeyEvents()
    {
    	int keyCode, l;
    	// p_pointer_moved is true for exactly one logic frame after any pointer event.
    	if (p_pointer_moved2)
    	{
    		p_pointer_moved2 = false;
    		p_pointer_moved = true;
    	}
    	else
    	{
    		p_pointer_moved = false;
    	}
    	for (l = 0; l < p_keyCounter; l++)
    	{
    		keyCode = p_keyBuffer[l];

    		// A press marks the key as held and is offered to the text box, then to
    		// p_eg_keyPressed, then to the menu or the game. Each stage that returns true stops
    		// the chain.
    		if (p_keyTypeBuffer[l])
    		{
    			p_keys[keyCode] = true;
    			
    			if (p_tb_inputHandleFlags == 0 || (p_tb_inputHandleFlags != 0 && p_tb_keyPressed(keyCode) == false))
    	       	{
    	       		if (p_eg_keyPressed(keyCode) == false)
    	       		{
    	       			if (p_gameDisplay == false)
    	       			{
    	       				menu_keyPressed( keyCode );
    	       			}
    	       			else
    	       			{
    	       				game_keyPressed( keyCode );
    	       			}
    	       		}
    	       	}
    		}
    		else
    		{
    			// A release is dispatched only if the key is still held, so repeated releases and
    			// releases after a reset are ignored.
    			if (p_keys[keyCode])
    			{
    				p_keys[keyCode] = false;
    				
    				if (p_eg_keyReleased(keyCode) == false)
    	       		{
    					if (p_gameDisplay == false)
    		       		{
    						menu_keyReleased  (keyCode);
    		       		}
    		       		else
    		       		{
    		       			game_keyReleased  (keyCode);
    		       		}
    	       		}
    			}
    		}
    	}
    	p_keyCounter = 0;
    }
    
    public static boolean mrg_isKey(int keyCode, int aGameKeyCode)
    {
        boolean reply = false;

		// The same packed form, compared against a single event code instead of held state.
		if (aGameKeyCode >= (1 << 16) )
		{
			for (int i = 0; i < (aGameKeyCode >> 16) ; i++)
			{
				if (p_indexTable2[( (aGameKeyCode & ( (1 << 16) -1 ) ) )+i] == keyCode) return true;
			}
		} else if (keyCode == aGameKeyCode) reply = true;
		return reply;
    }
    
    // maps digit and letter key codes to their lower-case ASCII character, -1 otherwise
    public static int p_mrg_keyAlphanumeric(int keyCode)
    {
        int ch;
        
        // Codes here carry the +50 queue offset: 57 becomes '0' and 79 becomes 'a'.
        if ( (ch = (keyCode - 50) - 7) >= 0  &&  ch <= (57 - 48)) ch += 48;
        else if ( (ch = (keyCode - 50) - 29) >= 0  &&  ch <= (90 - 65)) ch += 97;
        else ch = -1;

        return ch;

    }

    public static boolean mrg_isPointerOnSoftkey1()
    {
        return 
        (p_pointer_y > dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5)) && p_pointer_x < (dynamic_X_RES >> 1) - (gfx_getFontHeight(3) << 1 ); 
                     
    }
    
    public static boolean mrg_isPointerOnSoftkey2()
    {
        return 
        (p_pointer_y > dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5)) && p_pointer_x > (dynamic_X_RES >> 1) + (gfx_getFontHeight(3) << 1);
                     
    }
    
    
    public void p_repaintScreen()
    {
    	p_paintFinished = false;
    	p_doPaint = true;
    	
    	if (mrp_beginPaint() == false) return;
    	
    	paint(p_gl10);
    	
    	mrp_endPaint();
    	
    	p_gl_requestSwapBuffers();
    }
    
    public void paint(GL10 gl)
    {
    	// Draws only when p_repaintScreen has armed p_doPaint.
    	if (p_doPaint)
    	{
    		p_doPaint = false;
    		p_activeGraphics = gl;
    		p_realPaint();
    		p_paintFinished = true;
    	}
    }

    public static void mrg_forcePaintNow()
    {
    	// Skipped while the previous paint has not reached paint(), so paints never nest.
    	if (p_paintFinished)
		{
    		repaintScreen = false;
    		p_forcedPaint = true;
    		p_mrgame.p_repaintScreen();
    		p_forcedPaint = false;
    		repaintAll = true;
		}
    }


    public static void p_loadMain() {
    	if (!mainTextLoaded)
		{
			p_sfx_preinit();
			mrp_initTime();
			p_loadOptions();
			
			sfx_loadGroup(0);
			mrp_egfx_init();
        
			p_cal_timezoneTemp = -1;
			p_eg_init();
			menu_preinit();
			game_preinit();
			txt_loadGroup(0);
			mainTextLoaded = true;
						
			t_gfx_loadGroup(0);
			p_mainGroupsLoaded = true;
			
			if (p_sizeChangedBeforeMainGroupsLoaded) 
			{
				p_mrgame.sizeChanged(dynamic_X_RES, dynamic_Y_RES);
				p_sizeChangedBeforeMainGroupsLoaded = false;
			}
		}
	
    }
    
    public void run()
    {
    	
	    p_processHideNotifyNextFrame = false;
	    p_processShowNotifyNextFrame = false;
    	mainTextLoaded = false;
    	hs_currentTable = -1;
    	p_paintFinished = true;
    	p_tb_inputHandleFlags = 0;
    	p_tb_initSmoothScroll(0, 0);
    	p_tb_scroll = 0;
    	p_tb_timeLeft = 0;
    	p_tb_changeTime = 0;
    	p_tb_text = null;
    	p_loadIndexTables();
    	
		gl_init();
		
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll = true;
				
		p_loadMain();
		
		// Set again after p_loadMain so that loading leaves none of these changed.
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll = true;
		p_lb_fillScreen = false;
		p_paused = false;
		activityInited = true;
        
		menu_start();
		
        mrg_resetKeys();
        
		// p_thread is cleared by p_exitMrgame, so it is checked again after every stage that can
		// take time, to stop the loop promptly.
		while (p_thread != null)
		{
		    if (p_processHideNotifyNextFrame)
		    {
			p_processHideNotifyNextFrame = false;
			safe_hideNotify();
		    }
		    
			mrp_refresh();
						
		    if (p_processShowNotifyNextFrame)
		    {
			p_processShowNotifyNextFrame = false;
			safe_showNotify();
		    }
		    if (p_sizeChangedBeforeMainGroupsLoaded)
		    {
			p_sizeChangedBeforeMainGroupsLoaded = false;
			p_mrgame.sizeChanged(dynamic_X_RES, dynamic_Y_RES);
		    }
			mrp_doTime();
			p_runKeyEvents();
			if(p_thread == null)
			{
				break;
			}
			if(p_tb_inputHandleFlags != 0)
				{
					p_tb_inputHandlerLogic();
				}
					
				p_eg_logic();

			if (p_facebook_logic())
			{
				if(p_gameDisplay == true)
				{
					// When game logic returns false, the game is unloaded and the menu starts
					// again.
					if(game_logic() != true)
					{
						// safe_hideNotify and safe_showNotify check this flag while the state is
						// switching.
						p_initializingState = true;
						if (p_thread == null)
						{
							return;
						}
						game_unload();
						mrg_resetTime();
						
						p_inGame = false;
						p_gameDisplay = false;
						repaintAll = true;
						repaintScreen = false;

						menu_start();

						mrg_resetKeys();
						p_initializingState = false;
						
					}
				}
				else
				{
					// When menu logic returns false, control moves to the game: a new game starts,
					// or a running one resumes with its backed-up text box restored.
					if(menu_logic() != true)
					{
						p_initializingState = true;
						if (p_thread == null)
						{
							return;
						}
						repaintScreen = false;
						repaintAll = true;
						
						p_gameDisplay = true;
						if (p_inGame == false )
						{
							menu_unload();
							mrg_resetTime();
							
							p_inGame = true;
							game_start();
							
						}
						else
						{
							if (p_tbBackupString != null)
							{
					        	p_tb2_make(p_tbBackupId, p_tbBackupFont, p_tbBackupString, p_tbBackupWidth, p_tbBackupHeight, false, p_tbBackupEmulateOld);
					        	p_tbBorderX = p_tbBackupBorderX;
					        	p_tbBorderY = p_tbBackupBorderY;
					        	p_tbBorderWidth = p_tbBackupBorderWidth;
					        	p_tbBorderHeight = p_tbBackupBorderHeight;
					        	p_tbTextX = p_tbBackupTextX;
					        	p_tbTextY = p_tbBackupTextY;
					        	p_tb_inputHandleFlags = p_tbBackupHandleFlags;
							}
						}
						mrg_resetKeys();
						p_initializingState = false;
					}
				}
			}
			if(p_thread == null)
			{
				break;
			}
				p_tb_updateSmoothScroll();
	        
		    if (repaintScreen  )
			{
			MrGame.p_mrgame.p_repaintScreen();
				repaintScreen = false;
			}
		    else
		    {	
		    	if(p_thread == null)
		    	{
		    		break;
		    	}
		    	try
		    	{
		    	// The loop yields when no repaint is requested.
		    	Thread.yield();
		    	}
		    	catch(Exception e)
		    	{
		    		
		    	}

		    }
		}

    }

    public static void p_exitMrgame()
    {
    	// Clearing p_thread ends the loop in run at its next check.
    	p_thread = null;

		sfx_stopAll();
		
		mrg_saveOptions();


    }

    public static void mrg_exitApp()
    {

	gl_free();

	// tell drawing thread to shutdown
	p_mrgame.p_exitMrgame();

	p_mrgame.android_exitApp();
	
    }

    public static ByteInput data_createFileInput(String fname, int lseekpos)
    {
    	if (p_cachedInput!=null)
    	{
    		if(fname.equals(p_cachedInput.fname))
    		{
    			// The cached input is reused only for the same file when the requested offset is
    			// not before the start of its buffer (filepos - limit). It is then taken out of
    			// the cache. With filepos 8192 and limit 4096, a request for 5000 gives pos 904.
    			if(p_cachedInput.filepos - p_cachedInput.limit<=lseekpos)
    			{
    				DataByteInput r=p_cachedInput;
    				p_cachedInput=null;
    				r.pos=0;
    				r.pos+=lseekpos-(r.filepos - r.limit);
    				return r;
    			}
    		}
    		// Any other request closes the cached stream before opening a new one.
    		try{p_cachedInput.dis.close();}catch(Exception e){}
    		p_cachedInput.dis=null;
    		p_cachedInput=null;
    	}
    	DataByteInput r = new DataByteInput();
        r.buf = new byte [4096];
        r.pos = 0;
        r.limit = 0;
        r.fname = fname;
        r.filepos = 0;
    	InputStream is=p_mrgame.getClass().getResourceAsStream("/assets/data/" + fname);
		r.dis = is;
		// Returns null when the asset does not exist.
		if (is==null) return null;
		// The seek is only recorded in pos; nothing is read here.
		r.pos+=lseekpos;
		return r;
    }
	
    public static void data_readFile(String fname, int lseekpos, int size, byte[] dest) throws IOException
	{
    	p_data_istream = p_bi_free(p_data_istream) == null ? data_createFileInput(fname, lseekpos) : null;
        bi_getBytes(p_data_istream, dest, lseekpos, size);
    	p_data_istream=p_bi_free(p_data_istream);
    	mrg_loading(4, 0);
	}
    
    public static ByteInput byte_array_createInput(byte[] data)
    {
    	ByteInput input = new ByteInput();

		input.buf = data;
		input.pos = 0;
		input.flags = 0;
		input.limit = data.length;
		
		return input;
    }


  public static void mrg_requestIngameMenuPauseSound(boolean pausesound) {
    // Stops sound before the menu starts; mrg_requestIngameMenu always asks for this.
    if (pausesound) sfx_stopAll();
    p_gameDisplay = false;
    repaintAll = true;
    menu_start();
  }

  public static void mrg_requestIngameMenu() {
    mrg_requestIngameMenuPauseSound(true);
  }

  public static boolean p_bi_fillbuf_fwd(ByteInput bi, int size) {
    bi.fillbuf(size);
    return bi.pos + size <= bi.limit;
  }

  /**
   * Moves pos back by size, refills, and moves it forward again only on success.
   */
  public static boolean p_bi_fillbuf_rev(ByteInput bi, int size) {
    bi.pos -= size;
    bi.fillbuf(size);
    if (bi.pos + size <= bi.limit) {
      bi.pos += size;
      return true;
    } else {
      return false;
    }
  }
  public static String bi_getString(ByteInput bi) {
    int i;
    int size;
    int chr;
    int continuationBytes;
    String ret;
      ret = "";
      size = -1;
      // The length is a 2-byte big-endian byte count, not a character count. Returns null if the
      // header or body cannot be buffered; a length of 0 gives "".
      if (bi.pos + 2 <= bi.limit || p_bi_fillbuf_fwd(bi, 2)) {
        size = (((int)bi.buf[bi.pos + 0]) & 255) << 8 | (((int)bi.buf[bi.pos + 1]) & 255);
      }
      if (size >= 0 && (bi.pos + 2 + size <= bi.limit || p_bi_fillbuf_fwd(bi, 2 + size))) {
        bi.pos += 2;
        for (i = size; i > 0; i--) {
          chr = ((int)bi.buf[(bi.pos++)]) & 255;
          // UTF-8 style lead byte: the leading 1 bits give the number of continuation bytes, each
          // of which also counts against the byte length. Example: C3 A9 gives (3 << 6) | 0x29 =
          // 0xE9.
          if ((chr & 128) != 0) {
            if ((chr & 32) != 0) {
              if ((chr & 16) != 0) {
                continuationBytes = 3;
              } else {
                continuationBytes = 2;
              }
            } else {
              continuationBytes = 1;
            }
          } else {
            continuationBytes = 0;
          }
          chr &= 127 >> continuationBytes;
          for (; continuationBytes > 0; continuationBytes--) {
            chr = (chr << 6) | (((int)bi.buf[(bi.pos++)]) & 0x3f);
            i--;
          }
          // Code points above 0xFFFF keep only their low 16 bits in this cast.
          ret = ret + (char) chr;
        }
      } else {
        ret = null;
      }
    return ret;
  }
  
  /**
   * Copies in chunks of at most 4096 bytes and stops early when input runs out; returns the number
   * of bytes copied.
   */
  public static int bi_getBytes(ByteInput bi, byte[] dest, int dest_pos, int size) {
    final int MAX_REQUEST_SIZE = 4096;
    int pos;
    int ilen;
    int i;

    pos = 0;
    while (size > 0) {
      ilen = size < MAX_REQUEST_SIZE ? size : MAX_REQUEST_SIZE;
      // Only the refill matters; how much is available is re-read from limit just below.
      if (bi.pos + ilen > bi.limit && p_bi_fillbuf_fwd(bi, ilen)) {
      }
      ilen = bi.limit - bi.pos;
      if (ilen > size) {
        ilen = size;
      }
      if (ilen <= 0) {
        break;
      }
      System.arraycopy(bi.buf, bi.pos, dest, dest_pos + pos, ilen);
      bi.pos += ilen;
      pos += ilen;
      size -= ilen;
    }
    return pos;
  }

  public static ByteInput p_bi_free(ByteInput bi) {
    if (bi != null) {
      bi.close();
    }
    return null;
  }


  static String p_facebook_sys_getLastError() {
    return p_facebook_sys_lastError;
  }

  static int p_facebook_sys_publish_getState() {
    return p_facebook_sys_publishState;
  }


  static void p_facebook_sys_init() {
        p_facebook_sys_publishState = 1;
  }

  static void p_facebook_sys_deinit() {
      p_facebook_sys_publishState = 4;
  }

  static boolean p_facebook_sys_logic() {
    return true;
  }

  static void p_facebook_sys_login() {
    try {
        // authorize shows UI, so it is posted to the UI thread.
        p_mrgame.runOnUiThread(new Runnable() { 
          public void run() { 
            mFacebook.authorize(p_mrgame, new String[] { "offline_access", "publish_stream" }, new LoginDialogListener()); 
          }
        });
    } catch(Exception e) {
          e.printStackTrace();
    }
  }

  static void p_facebook_sys_logout() {
    try {
          String response=mFacebook.logout(p_mrgame);
          // loginState changes only when logout answers "true".
          if (response.equals("true")) {
            p_facebook_data.loginState=300;
          }
        
    } catch(Exception e) {
          e.printStackTrace();
      }
    }

  static void p_facebook_sys_publish(final String name, final String messageJson) {
    // Publishes only when logged in (303) and no publish is already pending. Setting state 4 first
    // stops a second call from queuing another dialog. The callbacks later set 1 for cancel, 2 for
    // done and 3 for error.
    if (p_facebook_data.loginState == 303 && p_facebook_sys_publishState != 4) {
      p_facebook_sys_publishState = 4;
      try {
                // Publish the stream from the UI thread.
                p_mrgame.runOnUiThread(new Runnable() { 
                  public void run() {
                      // A missing JSON key throws here and ends the publish with an error (3).
                      try {
                        JSONObject message = new JSONObject(messageJson);
                        
                        if (message==null) { 
                          throw new Exception("Corrupted JSON?");
                        }

                          Bundle params = new Bundle();
                        params.putString("name", message.getString("name") );
                        params.putString("caption", message.getString("caption") );
                        params.putString("link", message.getString("href") );
                        params.putString("picture", message.getJSONObject("media").getString("src") );
                        params.putString("description", message.getString("description") );
                        params.putString("properties", message.getJSONObject("properties").toString() );
                        params.putString("actions", message.getJSONObject("actions").toString() );
                          mFacebook.dialog(p_mrgame, "feed", params, new Facebook.DialogListener() {
                              public void onComplete(Bundle values) {
                                    p_facebook_sys_publishState = 2;
                              }

                              public void onFacebookError(FacebookError error) {
                                    p_facebook_sys_publishState = 3;
                                    p_facebook_sys_lastError = error.getMessage();
                              }

                              public void onError(DialogError e) {
                                    p_facebook_sys_publishState = 3;
                                    p_facebook_sys_lastError = e.getMessage();
                              }

                              public void onCancel() {
                                    p_facebook_sys_publishState = 1;
                              }
                          });
                        
                      } catch (Throwable e) {
                          e.printStackTrace();
                          p_facebook_sys_lastError = e.getMessage();
                          p_facebook_sys_publishState = 3;
                      }
                  }
              });

      } catch (Exception e) {
         e.printStackTrace();
      }
    }
  }

  public static byte[] mrg_loadData(String rmsID) {
    byte[] record = null;
    FileInputStream fis = null;
    try {
      fis = p_mrgame.openFileInput(rmsID);
    } catch (FileNotFoundException e1) {
      return null;
    }
    int size = 0;
    try {
      // Uses available() as the whole file size and reads once. A missing file or failed size
      // query returns null.
      size = fis.available();
    } catch (IOException e) {
      try { fis.close(); } catch (IOException e2) { }
      return null;
    }
    record = new byte[size];
    try {
      fis.read(record);
      fis.close();
    } catch (Exception e) {
      e.printStackTrace();
      try { fis.close(); } catch (IOException e2) { }
      record = null;
    }
    return record;
  }

  public static boolean mrg_saveData(String rmsID, byte[] data) {
    /* Get a reference to the file we will write to */
    FileOutputStream fos = null;
    try {
      // MODE_PRIVATE replaces any existing file. A null data array throws rather than returning
      // false.
      fos = p_mrgame.openFileOutput(rmsID, Context.MODE_PRIVATE);
    } catch (FileNotFoundException e1) {
      return false;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(data, 0, data.length);
    byte[] bytes = baos.toByteArray();
    try {
      fos.write(bytes);
      fos.flush();
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
      try { fos.close(); } catch (IOException e2) { }
      return false;
    }
    return true;
  }
  
  public static void mrg_eraseData(String rmsID) {
      try {
        p_mrgame.deleteFile(rmsID);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
  
  public static void p_resetRecordStore() {
    try {
      // Delete every file in the context directory.
      String[] names = p_mrgame.fileList();
      
      if (names.length > 0) {
        for (int i = 0; i < names.length; i++) { 
          if (!p_mrgame.deleteFile(names[i])) { } 
        }
      }
    } catch(Exception e) { e.printStackTrace(); }
      

  }

  
  public static void AndroidVibrate(long length) {
    Vibrator vibrator = (Vibrator)p_mrgame.getSystemService(VIBRATOR_SERVICE);
    vibrator.vibrate(length);
  }
  
  public static boolean AndroidLaunchBrowser(String url) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    p_mrgame.startActivity(browserIntent);
    return true;
  }

  public static String AndroidGetJADProperty(String key) {
    Context context = p_mrgame.getApplicationContext();
    Resources res = context.getResources();
    // Resource names cannot contain '-', so "MIDlet-Name" is looked up as the string resource
    // MIDlet_Name. An unknown key gives id 0, and getString then throws.
    int id = res.getIdentifier(p_mrgame.getPackageName() + ":string/" + key.replace('-', '_'), null, null);
    return res.getString(id);
  }


/**
 * Flags are cleared first so repeated calls reflect only the current model. Matching is by
 * substring, so more than one flag can be set.
 */
public static void AndroidSetDevice() {
  and_g1 = false;
  and_myTouch = false;
  and_droid = false;
  and_nexusOne = false;
  and_eris = false;
  and_behold = false;
  and_galaxy = false;
  and_tattoo = false;
  and_pulse = false;
  and_g2hero = false;
  and_incredible = false;
  
  if (AndroidGetModelID.contains("G1") || AndroidGetModelID.contains("Dream")) {
    and_g1=true;
  }
  if (AndroidGetModelID.contains("myTouch") || AndroidGetModelID.contains("Magic") || AndroidGetModelID.contains("Sapphire")) {
    and_myTouch=true;
  }
  if (AndroidGetModelID.contains("G2") || AndroidGetModelID.contains("Hero")) {
    and_g2hero=true;
  }
  if (AndroidGetModelID.contains("Eris")) {
    and_eris=true;
  }
  if (AndroidGetModelID.contains("Tattoo")) {
    and_tattoo=true;
  }
  if (AndroidGetModelID.contains("Pulse")) {
    and_pulse=true;
  }
  if (AndroidGetModelID.contains("Droid") || AndroidGetModelID.contains("Milestone")) {
    and_droid=true;
  }
  if (AndroidGetModelID.contains("Behold")) {
    and_behold=true;
  }
  if (AndroidGetModelID.contains("I7500") || AndroidGetModelID.contains("Galaxy")) {
    and_galaxy=true;
  }
  if (AndroidGetModelID.contains("Nexus")) {
    and_nexusOne=true;
  }
  if (AndroidGetModelID.contains("Incredible") || AndroidGetModelID.contains("ADR6300")) {
    and_incredible=true;
  }

  
}


public static int decodeadpcm(byte[] source, int s,
int[] dest, int d,
int len, int state) {

    // Precomputed table: step index change in the top byte, sample delta below it
    if (adpcm_prec_deltas == null) {
      adpcm_prec_deltas = new int[89 * 16];
      for (int i = 0; i < 89; i++) {
        int m = adpcm_steptbl[i];
        for (int next = 0; next < 16; next++) {
          int diff = m >> 3;

          if ((next & 1) != 0) {
            diff += m >> 2;
          }
          
          if ((next & 2) != 0) {
            diff += m >> 1;
          }
          
          if ((next & 4) != 0) {
            diff += m;
          }
          
          if ((next & 8) != 0) {
            diff = -diff;
          }

          int new_i = i + adpcm_indtbl[next];
          if (new_i < 0) {
            new_i = 0;
          }
          if (new_i > 88) {
            new_i = 88;
          }
          adpcm_prec_deltas[i * 16 + next] = ((new_i - i) << 24) + diff;
        }
      }
    }

    // Packs the state for table lookup: step index in the top byte, sample below it, plus a
    // 0x80000 bias. The bias keeps a negative sample from borrowing into the index, and bits 20-23
    // stay zero, so phi >> 20 is exactly index * 16.
    int phi = ((~0xffffff) & state) + 0x80000 + (short) state;

    while (len > 0) {
      int value = source[s++];
      // Low nibble first, then high nibble, so each source byte yields two samples and dest needs
      // 2 * len slots. Only the index is clamped here (via the table); the sample is not.
      phi += adpcm_prec_deltas[phi >> 20 | value & 0xf];
      // Output is the 16-bit sample shifted left by 8; the player thread shifts it back by 8.
      dest[d++] = (short)phi<<8;
      phi += adpcm_prec_deltas[phi >> 20 | (value >> 4) & 0xf];
      dest[d++] = (short)phi<<8;
      len--;
    }

 	// Clearing bits 16-23 drops the bias and sign bits, giving index << 24 | low 16 bits of the
 	// sample, the same layout decodeadpcm_slow takes and returns.
 	return (~0xff0000) & phi;
}

public static int decodeadpcm_slow(byte[] source, int s,
int[] dest, int d,
int len, int state) {

	// state carries the sample in its low 16 bits (sign-extended here) and the step index, 0..88,
	// in the top byte.
	int phi = (short) (state & 0xffff);
	int index = state >> 24;
	int value, h;
	int diff;

	while (len > 0) {
	  value = source[s++] & 0xff;

	  h = adpcm_steptbl[index];   // Ensimmäinen
	  diff = h >> 3;
	  if ((value & 1) != 0) {
          diff += h >> 2;
	  }
	  if ((value & 2) != 0) {
          diff += h >> 1;
	  }
	  if ((value & 4) != 0) {
          diff += h;
	  }
	  if ((value & 8) == 0) {
        if (phi + diff > 32767) {
          phi = 32767;  // CLAMP
        } else {
          phi += diff;
        }
	  } else {
        if (phi - diff < -32768) {
          phi = -32768;  // CLAMP
        } else {
          phi -= diff;
      }
	  }

    dest[d++] = (short)phi<<8;

    // adpcm_indtbl repeats its first 8 entries, so masking with 7 picks the same value as masking
    // the whole nibble.
    index += adpcm_indtbl[value & 7];

    if (index < 0) {
      index = 0;
    }
    if (index > 88) {
      index = 88;
    }

	  h = adpcm_steptbl[index];   // Toinen
	  diff = h >> 3;
	  if ((value & 16) != 0) {
        diff += h >> 2;
	  }
	  if ((value & 32) != 0) {
        diff += h >> 1;
	  }
	  if ((value & 64) != 0) {
        diff += h;
	  }
	  if ((value & 128) == 0) {
        if (phi + diff > 32767) {
          phi = 32767;  // CLAMP
        } else {
          phi += diff;
        }
	  } else {
        if (phi - diff < -32768) {
          phi = -32768;  // CLAMP
        } else {
          phi -= diff;
        }
	  }

    dest[d++] = (short) (phi)<<8;

    index += adpcm_indtbl[(value >> 4) & 7];
    if (index < 0) {
      index = 0;
    }
    if (index > 88) {
      index = 88;
    }
    len--;
  }

  return (phi & 0xffff) | (index << 24);
}


  // AUDIO FUNCTIONS START


  public static int sfx_getPlayLength(int sfxNum) {
    return (p_indexTable3[p_indexTable2[sfxNum + 7279] + 49 + 1]);
  }

  public static void p_sfx_preinit() {
    if (!preinit_done) {
      VC_defaultVolume = 16;
      p_sfx_sampleRate = 44100;

      p_channelprios = new int[4]; 
      p_samplers = new Sampler[4];
      for (int i = 0; i < p_samplers.length; i++) {
        p_samplers[i] = new Sampler();
      }
      p_mixer = new Mixer(p_samplers);
      
      try {
        // Reads the sound data in place inside the package file at the asset's offset. openFd
        // throws for a compressed asset, which leads to the cache-file path below.
        p_soundRAF = new RandomAccessFile(p_mrgame.getPackageResourcePath(), "r");
        AssetFileDescriptor soundFD = p_mrgame.getAssets().openFd("data/s.uncomp");        
        p_soundFilePos = (int) soundFD.getStartOffset();
      } catch (Exception e) {
          try {
                // Puretaan s-tiedosto soundcachen nimikkeelle "s".         
                if (p_soundRAF != null) p_soundRAF.close();
                File cachef = new File(p_mrgame.getCacheDir(), "s");
                
                // The extracted copy is reused on later starts; it is written only when absent, to
                // a part file that takes its name once the copy is whole.
                if (!cachef.exists()) {
                    File partf = new File(p_mrgame.getCacheDir(), "s.part");
                    InputStream in = p_mrgame.getClass().getResourceAsStream("/assets/data/s");
                    
                    if (in == null) {
                    in = p_mrgame.getClass().getResourceAsStream("/assets/data/s.uncomp"); // retry with uncomp-version 
                    }
                    
                    OutputStream out = new FileOutputStream(partf);
                    
                    int readed = 0;
                    byte buffer[] = new byte[32768];
                    while ((readed = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, readed);
                    }

                    in.close();
                    out.close();
                    partf.renameTo(cachef);
                }   
                                 
                p_soundRAF = new RandomAccessFile(cachef, "r");
                p_soundFilePos = 0;
              

          } catch (Exception e2) {
              // If neither asset exists, in is null and the resulting exception ends up here.
              // preinit_done stays false in that case.
              throw new RuntimeException(e2);
          }
      }

      Thread playerthread = new Thread() {
        public void run() {
                  
                  int bufsize = AudioTrack.getMinBufferSize(44100,
                                                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                AudioFormat.ENCODING_PCM_16BIT);
                  // Keeps at least 6144 bytes of track buffer even when the platform minimum is
                  // smaller.
                  if (bufsize < 6144)
                    bufsize = 6144;

                  p_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
                  p_audioTrack.play();

                  int blockSize = 512;
                  int[] ibuf = new int[blockSize];
                  short[] sbuf = new short[ibuf.length];
                  short[] silence = new short[ibuf.length];
                  while (true) {
                          p_andstatus.waitFor(ANDROID_STATUSBIT_NOFOCUS, 0);
                          
                          try {     
                            synchronized (p_android_workerThreadThrottle) {  
                                try {
                                  // When throttling is on, this waits up to 10 ms per block, or
                                  // until notified.
                                  if (p_android_workerThreadThrottle[0]) {
                                    p_android_workerThreadThrottle.wait(10);
                                  }
                                } catch (InterruptedException e) { }
                              }
                              
                              if (p_mixer.getData(ibuf.length, ibuf, 0)) {
                                      for (int i = 0; i < ibuf.length; i++) {
                                              int sample = ibuf[i] >> 8;
                                              // Clamps symmetrically to +-32767.
                                              if (sample > 32767)
                                                    sample = 32767;
                                              else if (sample < -32767)
                                                    sample = -32767;
                                              sbuf[i] = (short) sample;
                                      }
                                      // write may accept fewer samples than offered, so this loops
                                      // until the whole block is queued.
                                      for (int pos = 0; pos < sbuf.length; pos += p_audioTrack.write(sbuf, pos, sbuf.length - pos)) ;
                              } else {
                                      // Silence is still written when the mixer has nothing, so
                                      // the track keeps streaming.
                                      for (int pos = 0; pos < silence.length; pos += p_audioTrack.write(silence, pos, silence.length - pos)) ;
                              }
                      } catch(Exception e) { }
              }
        }
      };
      playerthread.start();

      preinit_done = true;
    }
  }

  public static void p_mixeri_readSoundFile(int sfx, int p, byte[] buff, int off, int len) {
          if (sfx == -1) return;
          try {
            // File position = sound data base + this sound's offset from the index tables + p.
            // Read errors leave buff unchanged.
            p_soundRAF.seek(p_soundFilePos + p_indexTable3[p_indexTable2[sfx + 7279] + 3] + p);
            p_soundRAF.read(buff, off, len);
          } catch (Exception e) {
          }
  }

  public static void p_sfx_free() {

  }

  public static void sfx_loadGroup(int group) { // for compatibility; does nothing on Android
  }

  public static void sfx_unloadGroup(int group) { // for compatibility; does nothing on Android
  }

  public static void sfx_playExt(int sfx, int prio, int loops) {
    // Plays nothing when the sound option is off or the index table marks this sound as disabled.
    if (p_options[0] != 0 && p_indexTable1[p_indexTable2[sfx + 7279] + 6200] != 0) {

      // Take a free sampler, or the one with the lowest priority
      int i;
      // A sampler whose first parameter is -1 is idle. If none is idle, the lowest-priority one is
      // taken, even if its priority beats the new one; ties go to the lowest index.
      for (i = 0; i < p_samplers.length; i++) {
        if (p_samplers[i].pararr[0] == -1)
          break;
      }
      if (i == p_samplers.length) {
        int min = p_channelprios[0];
        i = 0;
        for (int j = 1; j < p_samplers.length; j++) {
          if (p_channelprios[j] < min) {
            min = p_channelprios[j];
            i = j;
          }
        }
      }
      p_channelprios[i] = prio;

      // Mutes this channel's mixer input before its sampler is reconfigured.
      p_mixer.setParamAt(0, i+1, 0);

      p_samplers[i].setParamAt(0, 0, -1);
      p_samplers[i].setParamAt(0, 1, 0);
      p_samplers[i].setParamAt(0, 2, 65536);
      p_samplers[i].setParamAt(0, 3, 0);
      p_samplers[i].setParamAt(0, 4, p_indexTable3[p_indexTable2[sfx + 7279] + 97] * 2);
      p_samplers[i].setParamAt(0, 5, loops);
      p_samplers[i].setParamAt(0, 6, 0);
      // The sound number is written last and the channel level restored only afterwards. The
      // player thread mixes concurrently, so it should never see a half-set channel.
      p_samplers[i].setParamAt(0, 0, sfx);
      p_mixer.setParamAt(0, i+1, 65536);
    }
  }

  public static void sfx_stop(int sfx) {
    if (p_indexTable1[p_indexTable2[sfx + 7279] + 6200] != 0) {
      for (int i = 0; i < p_samplers.length; i++) {
        if  (p_samplers[i].pararr[0] == sfx) {
          p_samplers[i].setParamAt(0, 0, -1);
        }
      }
    }
  }

  public static void sfx_stopGroup(int group) {
    int first = p_indexTable2[group + 7277];
    // The group's first sound and its count both come from the index tables; each sound in the
    // range is stopped separately.
    for(int i = first; i < first + p_indexTable2[group + 7275]; i++) {
      sfx_stop(i);
    }
  }

  public static void sfx_stopAll() {
    try {
      // Safe to call before audio preinit, when no samplers exist yet.
      if (p_samplers != null) {
        for (int i = 0; i < p_samplers.length; i++) {
          p_samplers[i].setParamAt(0, 0, -1);
        }
      }
    } catch (Exception e) { }
  }


	//0:Not loaded
	//1:Loading
	//2:Loaded
	//3:Error during loading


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
	 * p_openfeint_init resets all loading state before a login; a logged-in user keeps the loaded
	 * lists and their states.
	 */
	static public void openfeint_authenticate(){
		if (openfeint_isAvailable()){
			if (!openfeint_isAuthenticated()) {
				p_openfeint_init();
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

	 public static boolean openfeint_achievement_isCompleted(String id){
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
				 if (p_openfeint_leaderboards!=null){
					 p_openfeint_leaderboard_loading=id;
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
		// Playback counts as finished when the view stops playing or the position reaches the duration.
		while (p_andvideo_videoView.isPlaying() && p_andvideo_videoView.getCurrentPosition() < p_andvideo_videoView.getDuration())
			mrp_refresh();
		
		p_andvideo_videoPlaying = false;
		p_mrgame.runOnUiThread(p_andvideo_videoCallback);
	}


	public int p_acceleration_x(){ return p_acceleration_x; }
	public int p_acceleration_y(){ return p_acceleration_y; }
	public int p_acceleration_z(){ return p_acceleration_z; }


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
			
			if ((status & ANDROID_STATUSBIT_SURFACE_DYING) != 0) {
				// When 0x40 is present the surface is destroyed from this thread, and then 96
				// (0x40 | 0x20) is passed with value 0.
				p_gl_destroySurface();
				p_andstatus.change( 96, 0 );
			}

			// 4096 is raised only for the time spent inside waitAny and is passed with 0 once the
			// loop ends.
			p_andstatus.change( ANDROID_STATUSBIT_GAMETHREAD_SLEEPING , ANDROID_STATUSBIT_GAMETHREAD_SLEEPING );
			status = p_andstatus.waitAny(status);
		}

		p_andstatus.change( ANDROID_STATUSBIT_GAMETHREAD_SLEEPING, 0 );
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
		p_andstatus.change( ANDROID_STATUSBIT_PAUSED, ANDROID_STATUSBIT_PAUSED );
	}

	public void android_exitApp() {
		freeAccelerometer();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onResume() {
		super.onResume();
		p_android_startAccelerationSensor_withState();
		
		p_mrgame.showNotify();

		p_andstatus.change( ANDROID_STATUSBIT_PAUSED, 0 );

		if ( activityInited ) {
			setContentView(p_android_viewAnimator);
		}
		else {
			// The game thread is started only once, moving the status from 1 to 2. Later resumes
			// leave it alone.
			if (p_android_thread_start_status==ANDROID_THREAD_READY) {
				p_thread.start();
				p_android_thread_start_status=ANDROID_THREAD_STARTED;
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		p_andstatus.change( ANDROID_STATUSBIT_NOFOCUS, hasFocus ? 0 : ANDROID_STATUSBIT_NOFOCUS );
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

			p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);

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

			p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);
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
		p_android_thread_start_status = ANDROID_THREAD_READY;

		p_andstatus.change(ANDROID_STATUSBIT_INITED, ANDROID_STATUSBIT_INITED);} 
  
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


/**
 * Static state shared by all menu code. The menu logic reads p_indexTable2 as element records of
 * four shorts from offset 7378 (type, value, visibility, text id) and menu records reached through
 * the offset table at 7370.
 */


    // Indargroups


    /*
     * Android specific stuff //
     * ------------------------------------------------------------------------------------------------------------
     * //
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    public void createViews()
    {
        // Create layouts
        ViewGroup.LayoutParams alp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p_android_viewGroup = new RelativeLayout(this);

        p_android_dimView = new ImageView(this);
        p_android_dimView.setLayoutParams(alp);
        // Opaque black, which the alpha of 164 set below turns into a dim overlay of about 64%
        // (164/255).
        p_android_dimRect = new ColorDrawable(0xFF000000);
        p_android_dimView.setImageDrawable(p_android_dimRect);

        if (p_android_api_version >= 3)
        {
            try
            {
                Class alclass = Class.forName("android.graphics.drawable.ColorDrawable");
                Method al_mutate = alclass.getDeclaredMethod("mutate");
                al_mutate.invoke(p_android_dimRect);
            }
            catch (Exception e)
            {
            }
            // Any reflection failure is ignored, and the alpha is applied on both branches.
            p_android_dimRect.setAlpha(164);
        }
        else
            p_android_dimRect.setAlpha(164);

        p_android_mrgView = new MrgView(this);
        p_android_mrgView.setOnTouchListener(this);

        p_android_linearLayout = new LinearLayout(this);
        // AndText
        p_andtexinput_editText = new EditText(this);
        p_andtexinput_editText.setSingleLine();
        p_andtexinput_editCaption = new TextView(this);
        p_andtexinput_button = new Button(this);
        p_andtexinput_button.setOnClickListener(new View.OnClickListener()
        {
            // Ends text input whether or not hiding the keyboard succeeds.
            public void onClick(View v)
            {
                if (p_android_api_version >= 3)
                {
                    try
                    {
                        // Resolved by name at run time and used only from API 3 up. Any lookup or
                        // call failure is ignored.
                        Class immclass = Class.forName("android.view.inputmethod.InputMethodManager");
                        Object imm = p_mrgame.getSystemService(Context.INPUT_METHOD_SERVICE);
                        Method immhideSoftInput = immclass.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
                        immhideSoftInput.invoke(imm, p_andtexinput_editText.getWindowToken(), new Integer(0));
                    }
                    catch (Exception e)
                    {
                    }
                }
                p_andtexinput_doTextinput = false;
            }
        });
        p_andtexinput_editorCallback = new EditorCallback();
        p_andtexinput_doTextinput = false;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        p_android_linearLayout.setLayoutParams(llp);
        p_android_linearLayout.setOrientation(LinearLayout.VERTICAL);
        p_android_linearLayout.setGravity(Gravity.CENTER);

        // andvideo
        p_andvideo_videoView = new VideoView(this);
        p_andvideo_videoCallback = new VideoCallback();
        p_andvideo_videoPlaying = false;
        p_andvideo_videoCallback_called = false;

        p_android_viewAnimator = new ViewAnimator(this);
        p_android_viewAnimator.setLayoutParams(alp);

        // Create hierarchy
        p_android_linearLayout.addView(p_andtexinput_editCaption);
        p_android_linearLayout.addView(p_andtexinput_editText);
        p_android_linearLayout.addView(p_andtexinput_button);

        p_android_viewGroup.addView(p_android_mrgView);

        // The order of the children matters: child 0 is the game view group and child 1 is the
        // video view.
        p_android_viewAnimator.addView(p_android_viewGroup, ANDROID_GAMEVIEW, alp);
        p_android_viewAnimator.addView(p_andvideo_videoView, ANDROID_VIDEOVIEW, alp);
    }


    /*
     * ------------------------------------------------------------------------------------------------------------
     * //
     */

    // Indarmenu


    /**
     * Writes only the type and value fields of the four-short element record. The visibility and
     * text fields are left as they are.
     */
    public static void em_setElementType(int eid, int type, int value)
    {
        p_indexTable2[eid * 4 + 7378] = (short) type;
        p_indexTable2[eid * 4 + 7378 + 1] = (short) value;
    }

    // Indarmenu2_graph
    public static void p_em_free()
    {
    }

    // Game code
    public static void menu_preinit()
    {
        // The -1 values mean "no special menu", "no topic" and "no cursor row".
        p_em_introMode = true;
        p_em_specialStartMenu = -1;
        p_gameIntroInited = false;
        p_game_menuInited = false;
        p_em_currentMenuTopic = -1;
        p_em_specialIngameMenu = -1;
        p_em_cursorY = -1;
        p_em_confirming = false;
        p_em_scroll = 0;
        p_em_origScroll = 0;
        p_em_scrolled = false;
        p_em_scrollVelocity = 0;
        p_em_scrollTimeLeft = 0;
    }

    public static void em_setSpecialStartMenu(int menuid)
    {
        p_em_specialStartMenu = menuid;
    }

    public static void em_setSpecialIngameMenu(int menuid)
    {
        p_em_specialIngameMenu = menuid;
    }

    /**
     * In intro mode only text group 1 is loaded, and the stack is built after the intro exits.
     */
    public static void menu_start()
    {
        if (p_em_introMode)
            txt_loadGroup(1);
        else
        {
            p_em_gotoGame = false;
            em_resetStack();
            if (p_inGame)
            {
                // The special in-game menu is used once and then cleared.
                if (p_em_specialIngameMenu != -1)
                {
                    em_pushMenu(p_em_specialIngameMenu);
                    p_em_specialIngameMenu = -1;
                }
                else
                    em_pushMenu(2); // in-game menu
                sfx_stopAll();
            }
            else
            {
                txt_loadGroup(2);
                if (!p_game_menuInited)
                {
                    emi_init();
                    p_game_menuInited = true;
                }
                // The start menu always sits at the bottom, so backing out of a special start menu
                // returns to it.
                em_pushMenu(0); // startmenu
                if (p_em_specialStartMenu != -1)
                {
                    em_pushMenu(p_em_specialStartMenu);
                    p_em_specialStartMenu = -1;
                }
            }
        }
    }

    public static void menu_unload()
    {
        txt_unloadGroup(2);
        p_em_confirmText = null;
    }

    /**
     * Returns true if the menu was ran
     *
     * @return true if the menu was ran
     */
    public static boolean menu_logic()
    {
        boolean wasRun = false;
        if (p_em_introMode)
        {
            // Intro setup waits until no confirmation is showing.
            if (!p_gameIntroInited)
            {
                if (!p_em_confirming)
                {
                    emi_introStart();
                    p_gameIntroInited = true;
                }
            }
            repaintScreen = true;
            wasRun = true;
        }
        else
        {
            if (p_em_gotoGame)
            {
                // Menu 0 is used until emi_init has run and the stack is non-empty. The same
                // fallback appears wherever the current menu is read.
                int menu = 0;
                if (p_game_menuInited && p_em_stackPos >= 0)
                    menu = p_em_menuStack[p_em_stackPos];
                p_em_dispatchEvent(menu, 1, 1);
            }
            else
            {
                int menu = 0;
                if (p_game_menuInited && p_em_stackPos >= 0)
                    menu = p_em_menuStack[p_em_stackPos];
                emi_logic(menu);
                repaintScreen = true;
                wasRun = true;
            }
        }
        return wasRun;
    }

    public static void p_em_validatePointerScroll()
    {
        // Scroll is fixed point scaled by 1024. For example, element height 20, pointer 7 and 5
        // lines past the bottom give a scroll of (7-5+1)*20<<10 = 61440.
        int startLine = (((p_em_scroll / em_getCurrentMenuElementHeight()) >> 10));
        int endLine = startLine + p_em_maxLines;

        if (p_em_currentMenuPointer <= startLine)
            p_em_scroll = (p_em_currentMenuPointer * em_getCurrentMenuElementHeight()) << 10;
        if (p_em_currentMenuPointer >= endLine)
            p_em_scroll = ((p_em_currentMenuPointer - p_em_maxLines + 1) * em_getCurrentMenuElementHeight()) << 10;
    }

    public static void p_em_dispatchEvent(int menuId, int event, int param)
    {
        emi_event(menuId, event, param);
    }

    /**
     * A confirm element of -1 marks a custom confirmation, so OK and No then clear the confirming
     * state without restoring the saved input flags.
     */
    public static void em_invokeCustomConfirmation(String text)
    {
        p_em_confirming = true;
        p_em_confirmText = text;
        p_em_confirmElement = -1;
        int menu = 0;
        if (p_game_menuInited && p_em_stackPos >= 0)
            menu = p_em_menuStack[p_em_stackPos];
        p_em_dispatchEvent(menu, 2, -1);
    }

    public static boolean em_hasElementConfirmation(int elId)
    {
        boolean result = false;
        // Only types 2 and 3 count here, while em_confirm checks the value field alone.
        if (p_indexTable2[elId * 4 + 7378] == 3 || p_indexTable2[elId * 4 + 7378] == 2)
        {
            int value = p_indexTable2[elId * 4 + 1 + 7378];
            if (value == 1)
                result = true;
        }
        return result;
    }

    /**
     * Returns true when the action may run now: either the element needs no confirmation or a
     * confirmation is already showing.
     */
    public static boolean em_confirm(int elementid)
    {
        return em_confirm(elementid, false);
    }

    public static boolean em_confirm(int elementid, boolean sizeChanged)
    {
        boolean confirmed = false;

        int value = p_indexTable2[elementid * 4 + 1 + 7378];
        if (!p_em_confirming && value == 1) // confirmation
        {
            p_em_confirming = true;
            p_em_confirmElement = elementid;
            // The input flags are saved here and restored when the user answers OK or No.
            p_tb_backupConfirmHandleFlags = p_tb_inputHandleFlags;
            // Inserts the element's label, taken from its text field, into confirmation text 4.
            p_em_confirmText = txt_stringParam(p_allTexts[4], p_allTexts[p_indexTable2[elementid * 4 + 7378 + 3]], 1);
            p_confirmationPage = 0;
            int menu = 0;
            if (p_game_menuInited && p_em_stackPos >= 0)
                menu = p_em_menuStack[p_em_stackPos];
            p_em_dispatchEvent(menu, 2, elementid);
        }
        else
            confirmed = true;
        return confirmed;
    }

    public static void em_doAction(int elementid, int action)
    {
        int type = p_indexTable2[elementid * 4 + 7378];
        int value = p_indexTable2[elementid * 4 + 1 + 7378];

        // Each branch keys on a single type value, so at most one of them runs.
        if (type == 1 && action == 1) // menu
            em_pushMenu(value);
        if (type == 4 && action == 1) // toggles
        {
            // This assumes the option byte is 0 or 1, so that 1 - x flips it.
            p_options[value] = (byte) (1 - p_options[value]);
            // The option is saved before the sound, vibration and notify side effects run.
            mrg_saveOptions();
            if (value == 0)
                sfx_stopAll();
            if (value == 1 && p_options[1] != 0)
                setVibra(200);
            emi_optionNotify(value);
        }
        if (type == 2 && action == 1 && em_confirm(elementid)) // run function
            p_em_runkoAction(elementid);

        if (type == 3 && action == 1 && em_confirm(elementid)) // ingame
            emi_gameAction(elementid);
    }

    // going through confirmation
    public static void p_em_runkoAction(int elementid)
    {
        if (elementid == 12)
            p_em_gotoGame = true;
        if (elementid == 5)
            mrg_exitApp();
        if (elementid == 14)
            em_popMenu();
        if (elementid == 15) // confirm ok
        {
            if (p_em_confirmElement != -1)
            {
                // This runs while p_em_confirming is still true, so em_confirm passes and the
                // confirmed action executes. Clearing the flag first would start a new
                // confirmation instead.
                em_doAction(p_em_confirmElement, 1);
                p_em_confirming = false;
                p_tb_handleInput(p_tb_backupConfirmHandleFlags, false);
            }
            else p_em_confirming = false;
            int menu = 0;
            if (p_game_menuInited && p_em_stackPos >= 0)
                menu = p_em_menuStack[p_em_stackPos];
            p_em_dispatchEvent(menu, 3, p_em_confirmElement);
        }
        if (elementid == 16) // confirm no
        {
            p_em_confirming = false;
            if (p_em_confirmElement != -1)
                p_tb_handleInput(p_tb_backupConfirmHandleFlags, false);
            int menu = 0;
            if (p_game_menuInited && p_em_stackPos >= 0)
                menu = p_em_menuStack[p_em_stackPos];
            // On No, event 3 carries the element id only for element 9 and -1 otherwise.
            p_em_dispatchEvent(menu, 3,
                    (p_em_confirmElement == 9)
                    ? p_em_confirmElement : -1);
        }
        if (elementid == 7) // high score reset
            p_hs_resetAll();
        if (elementid == 9)
            p_options[0] = 1;
    }

    public static void p_em_exitIntro()
    {
        p_em_introMode = false;
        txt_unloadGroup(1);
        menu_start();
        mrg_resetKeys();
    }

    public static void menu_keyPressed(int k)
    {
        if (!p_em_gotoGame)
        {
            int menu = 0;
            if (p_game_menuInited && p_em_stackPos >= 0)
                menu = p_em_menuStack[p_em_stackPos];
            emi_keyPressed(menu, k);
            if (!p_em_confirming)
                if (p_em_introMode)
                {
                    // The intro can be left only after it has been started and while no
                    // confirmation is showing.
                    if (p_gameIntroInited)
                        if (mrg_isKey(k, 262172))
                            p_em_exitIntro();
                }
                else
                {
                    switch (p_em_currentMenuType)
                    {
                        default:
                            if (mrg_isKey(k, 196631))
                            {
                            }
                            break;
                    }
                }
        }
    }

    public static void menu_keyReleased(int k)
    {
        int menu = 0;
        if (p_game_menuInited && p_em_stackPos >= 0)
            menu = p_em_menuStack[p_em_stackPos];
        emi_keyReleased(menu, k);

        // A release that ends a drag scroll is not treated as a tap. The early returns below
        // happen only when this flag is already false.
        if (!p_em_scrolled)
        {
            if (mrg_isKey(k, 350))
            {
                if ((p_tb_inputHandleFlags == 0) && // Handle the scroll
                        (p_em_currentMenuType == 0 || p_em_currentMenuType == 5) && p_em_currentMenuType != 2)
                {
                    if (emi_isPointerOnUpArrow())
                    {
                        p_mrgame.keyPressed(301);
                        p_mrgame.keyReleased(301);
                        return;
                    }
                    else if (emi_isPointerOnDownArrow())
                    {
                        p_mrgame.keyPressed(302);
                        p_mrgame.keyReleased(302);
                        return;
                    }
                }

                if (p_em_softkeysPaintedInThisFrame) // If on menu, process softkeys
                {
                    // This is the softkey band at the bottom, 48 + Y/32 pixels high. With Y = 480
                    // it starts below y = 417.
                    if (p_pointer_y > dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5))
                    {
                        // With X = 320 and a font height of 20, the left key covers x < 140 and
                        // the right key covers x >= 180.
                        int softkeyWidth = (dynamic_X_RES >> 1) - gfx_getFontHeight(3);
                        // The left softkey is ignored on a plain list menu when no confirmation is
                        // showing.
                        boolean adStates = !p_em_confirming && p_em_currentMenuType == 0;
                        if (p_pointer_x < softkeyWidth && !adStates)
                            p_mrgame.keyPressed(305);
                        if (p_pointer_x >= dynamic_X_RES - softkeyWidth)
                            p_mrgame.keyPressed(306);

                        // Page up and down
                        if ((p_tb_inputHandleFlags == 0) && p_em_currentMenuType != 2)
                        {
                            boolean onArrow = p_em_isPointerOnArrow(1);
                            if (onArrow)
                                p_mrgame.keyPressed(304);
                            onArrow = p_em_isPointerOnArrow(0);
                            if (onArrow)
                                p_mrgame.keyPressed(303);
                        }

                    }
                    else if (!p_em_confirming && p_em_currentMenuType == 4)
                    // If on menu, select button
                    {
                        p_mrgame.keyPressed(p_indexTable2[20] - 50);
                    }
                }
            }

        }
        p_em_scrolled = false;
    }

    public static boolean em_isCustomizationActive()
    {
        int menu = 0;
        if (p_game_menuInited && p_em_stackPos >= 0)
            menu = p_em_menuStack[p_em_stackPos];
        // The menu id maps through the table at 7370 to an offset of its record at 7326. The
        // record holds type, topic and count, followed by the element ids.
        int menuindex = p_indexTable2[7370 + menu];
        // The high bit of the menu type marks a customization menu
        return (p_indexTable2[0 + 7326 + menuindex] & 0x8000) != 0;
    }

    public static String em_getCurrentMenuText()
    {
        return p_em_currentMenuTextboxString;
    }

    public static int em_getAmountOfVisibleElements(int menuId)
    {
        int menuindex = p_indexTable2[7370 + menuId];
        int menuType = p_indexTable2[0 + 7326 + menuindex] & 0x7FFF;
        int ret = 0;
        if (menuType == 0 || menuType == 5)
        {
            // Slot 2 holds the element count and the ids start at slot 3. Ids of -1 and elements
            // whose visibility field is 2 are skipped.
            for (int i = 3; i < p_indexTable2[2 + 7326 + menuindex] + 3; i++)
            {
                int elementId = p_indexTable2[i + 7326 + menuindex];
                if (elementId != -1)
                    if (p_indexTable2[elementId * 4 + 2 + 7378] != 2) ret++;
            }
        }
        return ret;
    }

    public static int em_getMenuTopic(int menuId)
    {
        int menuindex = p_indexTable2[7370 + menuId];
        return p_indexTable2[menuindex + 1 + 7326];
    }

    /**
     * Returns the id of the visible element at position wanted, counting from zero, or -1 if there
     * are not that many.
     */
    public static int em_getVisibleMenuElement(int menuId, int wanted)
    {
        int menuindex = p_indexTable2[7370 + menuId];
        int count = 0;

        for (int i = 3; i < p_indexTable2[2 + 7326 + menuindex] + 3; i++)
        {
            short elementId = p_indexTable2[i + 7326 + menuindex];
            if (elementId != -1)
                if (p_indexTable2[elementId * 4 + 2 + 7378] != 2)
                {
                    if (count == wanted)
                        return elementId;
                    count++;
                }
        }
        return -1;
    }

    public static void p_em_resolutionChanged()
    {
        // This runs only after the main groups are loaded. Any exception from rebuilding is
        // discarded, for example one thrown while the stack is empty.
        if (p_mainGroupsLoaded)
            try
        {
            p_em_initCurrentMenuEx(true);
        }
        catch (Exception e)
        {
        }
    }

    public static void p_em_initCurrentMenu()
    {
        p_em_initCurrentMenuEx(false);
    }

    /**
     * Precondition: the stack is non-empty. Event 0 is sent on a normal init and event 4 on a
     * resolution rebuild, but neither is sent in intro mode or while confirming.
     */
    public static void p_em_initCurrentMenuEx(boolean resolutionChanged)
    {
        int menuid = p_em_menuStack[p_em_stackPos];
        int menuindex = p_indexTable2[7370 + menuid];

        // The high customization bit is dropped, so the type compares as a plain value.
        p_em_currentMenuType = (short) (p_indexTable2[0 + 7326 + menuindex] & 0x7FFF);
        p_em_currentMenuTopic = p_indexTable2[1 + 7326 + menuindex];
        p_em_currentMenuLength = 0;
        p_em_currentMenuScroll = 0;

        p_tb_handleInput(0, false);

        int menuelementheight = 0;
        menuelementheight += gfx_getFontHeight(3);
        // Usable lines are the screen height minus the softkey band and a top area of Y/16 + Y/32.
        // With Y = 480 and a font height of 20, that is 372 / 20 = 18 lines. A zero font height
        // keeps the previous value.
        if (menuelementheight != 0)
            p_em_maxLines = (dynamic_Y_RES - 48 - (dynamic_Y_RES >> 5) - ((dynamic_Y_RES >> 4) + (dynamic_Y_RES >> 5))) / menuelementheight;

        p_em_origScroll = 0;
        p_em_scroll = 0;
        p_em_scrolled = false;
        if (p_em_currentMenuPointer >= p_em_maxLines)
        {
            menuelementheight = 0;
            menuelementheight += gfx_getFontHeight(3);
            p_em_scroll = ((p_em_currentMenuPointer - p_em_maxLines + 1) * menuelementheight) << 10;
        }
        if (p_em_currentMenuScroll > p_em_currentMenuPointer)
            p_em_currentMenuScroll = p_em_currentMenuPointer;
        if (p_em_currentMenuScroll <= p_em_currentMenuPointer - p_em_maxLines)
            p_em_currentMenuScroll = p_em_currentMenuPointer - p_em_maxLines + 1;

        if (p_em_currentMenuType == 0)
        {
            int firstOk = -1;
            for (int i = 3; i < p_indexTable2[2 + 7326 + menuindex] + 3; i++)
            {
                int elementId = p_indexTable2[i + 7326 + menuindex];
                if (elementId != -1)
                    if (p_indexTable2[elementId * 4 + 2 + 7378] != 2)
                    {
                        p_em_currentMenuElements[p_em_currentMenuLength] = elementId;
                        if (firstOk == -1 && p_indexTable2[elementId * 4 + 2 + 7378] == 0)
                            firstOk = p_em_currentMenuLength;
                        p_em_currentMenuLength++;
                    }
            }
        }
        else if (p_em_currentMenuType == 1)
        {
            String textboxText = "";
            // In a textbox menu, slot 2 holds the content kind instead of an element count.
            int type = p_indexTable2[2 + 7326 + menuindex];
            int text_id = p_indexTable2[3 + 7326 + menuindex];
            switch (type)
            {
                case 1: // text
                    textboxText = p_allTexts[text_id];
                    if (menuid == 3)
                        textboxText += "\n\n" + p_allTexts[168];
                    break;
                case 2: // highscore
                    // High score text is produced only for ids below 256. Any other id leaves the
                    // text empty.
                    if (text_id < 256)
                        textboxText = hs_getHighscore_text(text_id);
                    break;
            }
            p_em_currentMenuTextboxString = textboxText;
            p_em_textboxCurrentLine = 0;
            // A textbox counts as a menu of length 1.
            p_em_currentMenuLength++;
        }
        if (!p_em_introMode && !p_em_confirming)
            if (resolutionChanged)
                p_em_dispatchEvent(menuid, 4, 0);
            else
                p_em_dispatchEvent(menuid, 0, 0);
        p_em_updateCursorY();
    }

    public static void em_storeActiveElement(int id)
    {
        if (p_em_stackPos >= 0)
            p_em_pointerStack[p_em_stackPos] = id;
    }

    public static void em_pushMenu(int menuid)
    {
        // The menu being covered gets event 1 before the push.
        if (p_em_stackPos >= 0)
        {
            int menu = 0;
            if (p_game_menuInited && p_em_stackPos >= 0)
                menu = p_em_menuStack[p_em_stackPos];
            p_em_dispatchEvent(menu, 1, 0);
        }
        p_em_stackPos++;
        p_em_menuStack[p_em_stackPos] = menuid;
        // A pushed menu starts at the first element. The pointer of the covered menu comes back
        // only if it was stored with em_storeActiveElement.
        p_em_currentMenuPointer = 0;
        p_em_initCurrentMenu();
    }

    public static void em_selectItem(int elId)
    {
        em_doAction(elId, 1);
    }

    /**
     * At the root, outside the game, this takes element 5's exit path, which may ask for
     * confirmation. Inside the game it returns to play.
     */
    public static void em_back()
    {
        if (p_em_stackPos > 0)
            em_popMenu();
        else if (!p_inGame)
            em_doAction(5, 1);
        else p_em_gotoGame = true;
    }

    /**
     * Precondition: p_em_stackPos >= 1, because the pointer is read from the level below.
     */
    public static void em_popMenu()
    {
        int menu = 0;
        if (p_game_menuInited && p_em_stackPos >= 0)
            menu = p_em_menuStack[p_em_stackPos];
        p_em_dispatchEvent(menu, 1, 0);
        p_em_stackPos--;
        p_em_currentMenuPointer = p_em_pointerStack[p_em_stackPos];
        p_em_initCurrentMenu();
    }

    public static void em_resetStack()
    {
        p_em_stackPos = -1;
    }

    public static int em_getMenuType(int menuId)
    {
        int menuindex = p_indexTable2[7370 + menuId];
        return (short) ((p_indexTable2[0 + 7326 + menuindex]) & 0x7FFF);
    }


  public static int em_getElementPosition(int menuid, int elementid) {
    {
      // Per menu, entry 7370+menuid gives a record offset. Relative to 7326, the record holds the
      // slot count at +2 and the element ids from +3. Returns -1 if the id is absent.
      int menuindex = p_indexTable2[menuid+7370];
      for (int i = 0; i < p_indexTable2[menuindex+2+7326]; i++) {
        if (p_indexTable2[menuindex+3+i+7326] == elementid)
          return i;
      }
    }
    return -1;
  }

  public static int em_getElementAmount(int menuid) {
    return p_indexTable2[p_indexTable2[menuid+7370]+2+7326];
  }

  public static int em_getElementIdAtPos(int menuid, int pos) {
    int menuindex = p_indexTable2[menuid+7370];
    return p_indexTable2[menuindex+pos+3+7326];
  }

  public static void em_insertElementToPosition(int menuid, int elementid,
                                         int pos) {
    int menuindex = p_indexTable2[menuid+7370];
    // The stored length is never changed, so whatever sits in the last slot is dropped. pos must
    // be 0 or more.
    for (int i = p_indexTable2[menuindex+2+7326] - 1; i > pos; --i) {
      p_indexTable2[menuindex+i+3+7326] = p_indexTable2[menuindex+i+2+7326];
    }
    p_indexTable2[menuindex+pos+3+7326] = (short)elementid;

  }

  public static void em_insertElement(int menuid, int elementid, int element) {
    em_insertElementToPosition(menuid, elementid,
                               em_getElementPosition(menuid, element));
  }

  public static void em_addElement(int menuid, int elementid, int element) {
    int pos = em_getElementPosition(menuid, element);
    {
      int menuindex = p_indexTable2[menuid+7370];
      em_insertElement(menuid, elementid, p_indexTable2[menuindex+4+pos+7326]);
    }
  }

  public static void em_replaceElement(int menuId, int newId, int oldId) {
    int pos = em_getElementPosition(menuId, oldId);
    p_indexTable2[p_indexTable2[menuId+7370]+3+pos+7326] = (short)newId;
  }

  public static void em_removeElement(int menuid, int elementid) {
    int pos = em_getElementPosition(menuid, elementid);
    int menuindex = p_indexTable2[menuid+7370];
    int menulen = p_indexTable2[menuindex+2+7326];
    for (int i = pos; i < menulen - 1; ++i) {
      p_indexTable2[menuindex+i+3+7326] = p_indexTable2[menuindex+i+4+7326];
    }

    // The length stays the same. The freed last slot is marked -1, so the length counts slots, not
    // live elements. elementid must be present in the menu.
    p_indexTable2[menuindex+menulen+2+7326] = -1;
  }

  public static int em_getCurrentMenuElementHeight() {
    int menuelementheight = 0;
    if (p_em_currentMenuType == 0) {
      menuelementheight += MrGame.gfx_getFontHeight(3);
    }
    return menuelementheight;
  }

  public static int em_getCurrentMenuHeight() {
    int h = 0;
    if (p_em_currentMenuType == 0) {
      int menuelementheight = MrGame.gfx_getFontHeight(3);
      // The cap is the space between the topic and the softkeys. With dynamic_Y_RES 480 that is
      // 480-48-15-45 = 372.
      h = p_em_currentMenuLength * menuelementheight;
      // limit to the space between the topic and the softkeys bar
      if (h > MrGame.dynamic_Y_RES - 48 - (MrGame.dynamic_Y_RES>>5) -
          ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5)))
        h = MrGame.dynamic_Y_RES - 48 - (MrGame.dynamic_Y_RES>>5) -
            ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5));
    }
    return h;
  }

  public static int em_getCurrentMenuWidth() {
    int menuWidth = 0;
    if (p_em_currentMenuType == 0) {
      // em_getSelectWidth reads the current pointer, so the pointer is moved temporarily and
      // restored afterwards.
      int oldPointer = p_em_currentMenuPointer;
      for (int i = 0; i < p_em_currentMenuLength; ++i) {
        p_em_currentMenuPointer = i;
        int w = em_getSelectWidth(3);
        if (w > menuWidth)
          menuWidth = w;
      }
      p_em_currentMenuPointer = oldPointer;
    }
    return menuWidth;
  }

  public static int em_getSelectWidth(int font) {
    int recordOffset = p_em_currentMenuElements[p_em_currentMenuPointer]*4;
    // Element records are 4 shorts from 7378: type, option index, then the text index at +3.
    int optIdx = p_indexTable2[recordOffset+1+7378];
      StringBuffer sb = new StringBuffer();
      sb.append(p_allTexts[p_indexTable2[recordOffset+3+7378]]);
      // element type 4 is an on/off option
      if (p_indexTable2[recordOffset+7378] == 4) {
        sb.append(" : ");
        sb.append(p_options[optIdx] != 0 ?
            p_allTexts[10] :
              p_allTexts[11]);
        return gfx_stringWidth(font, sb.toString());
      } else {
        return gfx_stringWidth(font, sb.toString());
      }
  }

  public static boolean p_em_isPointerOnArrow(int n) {
    boolean al = false, ar = false, au = false, ad = false;
    if (p_pointer_y > MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5))
    {
      if(p_pointer_x > (MrGame.dynamic_X_RES >>1)-(gfx_getFontHeight(3) >> 1) &&
         p_pointer_x < (MrGame.dynamic_X_RES >>1)+(gfx_getFontHeight(3) >> 1))
      {
          if (p_pointer_y < MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5)+(gfx_getFontHeight(3) >> 1))
            au = true;
         if (p_pointer_y > MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5)+(gfx_getFontHeight(3) >> 1))
            ad = true;
      }
    }
    // Only the up and down zones are tested, so n 0 and 1 always return false. A pointer exactly
    // on the midline counts as neither.
    return n == 0 && al || n == 1 && ar
           || n == 2 && au || n == 3 && ad;
  }

  public static void p_em_updateCursorY() {
    if (p_em_currentMenuType == 0) {

      int menuelementheight = MrGame.gfx_getFontHeight(3);
      // The offset is the list top below the topic, plus the visible row. With Y 480, font height
      // 20, pointer 5 and scroll 2: 45+3*20 = 105. -1 means no cursor is drawn.
      p_em_cursorY =  ((MrGame.dynamic_Y_RES>>4)+(MrGame.dynamic_Y_RES>>5)) +
                     (p_em_currentMenuPointer - p_em_currentMenuScroll) * menuelementheight;
    } else {
      p_em_cursorY = -1;
    }
    if (p_em_confirming)
    p_em_cursorY = -1;
  }
  public static int em_getContinueKeyHint() {
    return em_getContinueKeyHint(-1);
  }

  public static int em_getContinueKeyHint(int selectedMenuElemntId) {
    // Hints are indexes into p_allTexts, and -1 means no label is drawn.
    if (!p_mainGroupsLoaded)
      return -1;
    if (p_em_introMode)
      return -1;
    if (p_em_confirming)
      return 2;
    else {
      return 5;
    }
  }

  public static int em_getBackKeyHint() {
    return em_getBackKeyHint(-1);
  }

  public static int em_getBackKeyHint(int selectedMenuElement) {
    if (!p_mainGroupsLoaded)
      return -1;
    if (p_em_confirming)
      return 3;
    if (p_em_stackPos > 0) {
      return 6;
    }
    return p_inGame ? 9 :
        8;
  }

  public static void em_paintScrollArrows(boolean up, boolean down) {
    if (!p_lb_fillScreen)
      emi_paintScrollArrows(up, down);
  }

  public static void em_paintSoftkeys(int select_text_index, int back_text_index) {
    if (!p_lb_fillScreen) {
      p_em_softkeysPaintedInThisFrame = true;
      p_bgColor = 0x000000;
      boolean lsk = false, rsk = false;
        if (p_pointer_y > MrGame.dynamic_Y_RES - 48-(MrGame.dynamic_Y_RES>>5)
                && p_pointer_y < MrGame.dynamic_Y_RES) {
              // A band of twice the font height around the centre highlights neither softkey.
              if (p_pointer_x < (MrGame.dynamic_X_RES >> 1)-gfx_getFontHeight(3))
                lsk = true;
              else if (p_pointer_x > (MrGame.dynamic_X_RES >> 1)+gfx_getFontHeight(3))
                rsk = true;
            }

        gfx_setColorExt(0x00FFFFFF, 0);
        if (lsk)
          gfx_setColorExt(0x00436099, 0);
        if (select_text_index != -1)
          gfx_drawString(8,
                         p_allTexts[select_text_index], (MrGame.dynamic_X_RES >> 6),
                         MrGame.dynamic_Y_RES - 48 -(MrGame.dynamic_Y_RES>>5) ,0);

        gfx_setColorExt(0x00FFFFFF, 0);
        if (rsk)
          gfx_setColorExt(0x00436099, 0);
        if (back_text_index != -1)
          gfx_drawString(8, p_allTexts[back_text_index],
                         MrGame.dynamic_X_RES - (MrGame.dynamic_X_RES >> 6),
                         MrGame.dynamic_Y_RES - 48-(MrGame.dynamic_Y_RES>>5),64);
    }
  }

  public static void em_drawTopic() {
    p_bgColor = 0x000000;
    gfx_setColorExt(0x00FFFFFF, 0);
    gfx_drawString(8,
                   p_allTexts[p_em_currentMenuTopic], MrGame.dynamic_X_RES >>
                         1, MrGame.dynamic_Y_RES >> 4,
                   16);
  }

  public static void menu_paint() {
    p_em_softkeysPaintedInThisFrame = false;
    t_gfx_setClip(0, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
    if (p_em_confirming) {
      // Before the game menu is set up, or with a negative stack position, menu 0 is painted.
      emi_paint(p_game_menuInited && p_em_stackPos>=0 ? p_em_menuStack[p_em_stackPos] : 0);
    } else if (p_em_introMode) {
      emi_introPaint();
    } else {
      emi_paint(p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0);
    }
  }

  // Newton iteration; the result is in 8-bit fixed point
  public static int sqrt(int input) {
    int x = input;
    int newx;
    int tolerance = 2;
    for (;;) {

      if (x == 0)
        x = 1;
      // One Newton step toward sqrt(input*256). If input is 8.8 fixed point, the result is too:
      // 4<<8 = 1024 converges to 512, which is 2.0. Forcing x to 1 avoids division by zero, so
      // input 0 returns 0. input<<8 overflows once input reaches 2^23.
      newx = ((input << 8) / x) + x;
      newx = newx >> 1;
      if (x - newx < tolerance && newx - x < tolerance) {
        return newx;
      }
      x = newx;
    }
  }

  public static boolean p_queue_contains(int[] q, int begin, int end, int value) {
    
    // A circular range from begin up to end, not including end, that wraps at q.length. begin ==
    // end means an empty queue.
    for(int l = begin; l != end; ++l, l %= q.length)
      if(q[l] == value)
        return true;
    
    return false;    
  }
  
  public static int[] p_vec_dbl(int[] a) {
    
    int[] tmp;
    if(a != null) {
      // Null yields a fresh array of 8. An empty array stays at length 0.
      tmp = new int[a.length<<1];
      for(int l = 0; l < a.length; ++l)
        tmp[l] = a[l];
    }
    else tmp = new int[8];
    return tmp;
  }
  
  /**
   * Rounds val to the nearest multiple of divisor, with ties going up: 6 with divisor 4 gives 8,
   * and -3 gives -4. The negative branch keeps mod in 0..divisor-1. divisor must be positive.
   */
  public static int eg_nearestDivisible(int val, int divisor) {
  
    int mod = val >= 0 ? (val % divisor) : val-(((val+1)/divisor)-1)*divisor;
    return ((mod<<1) < divisor) ? val-mod : val-mod+divisor;
  }
  
  /**
   * Eased interpolation from a (t = 0) to b (t = t0), clamped between a and b.
   * A negative t returns a, a t past t0 returns b.
   **/

  public static int eg_perp(int a, int b, int t, int t0) {
    if(t < 0);
    else if(t > t0) a = b;
    else {
      // The weight is t0*u*(2-u) with u = t/t0, an ease-out curve. For a=0, b=100, t=5, t0=10:
      // (512-128)*5>>8 = 7, giving 70 rather than 75 because of truncation. t0 must be nonzero
      // here, and t == t0 gives exactly b.
      int interp = (
                  a * (t0 - (((512 - (t << 8) / t0) * t) >> 8)) + b * (((512 - (t << 8) / t0) * t) >> 8)
                 ) / t0;
      if(interp < (a < b ?  a : b))
        interp = (a < b ?  a : b);
      
      if(interp > (a > b ?  a : b))
        interp = (a > b ?  a : b);

      a = interp;
    }
    
    return a;

  }
  
  /**
   * Moves one entry to index 0, keeping the order of the rest.
   */
  public static void p_eg_arrayMoveFront(int[] array, int from) {
    
    int val = array[from];
    for(int l = from; l > 0; --l)
      array[l] = array[l-1];
    array[0] = val;
  }
  
  public static void eg_intersectClip(int x, int y, int w, int h) {
   
    int ox0 = p_clipx0;
    int oy0 = p_clipy0;
    // The p_clip fields hold corners, while t_gfx_setClip takes a position and a size.
    int ox1 = ox0+(p_clipx1-p_clipx0);
    int oy1 = oy0+(p_clipy1-p_clipy0);
    
    int x0 = x;
    int y0 = y;
    int x1 = x+w;
    int y1 = y+h;
    
    if(x0 < ox0) x0 = ox0;
    if(x1 > ox1) x1 = ox1;
    if(y0 < oy0) y0 = oy0;
    if(y1 > oy1) y1 = oy1;
    
    t_gfx_setClip(x0, y0, x1-x0, y1-y0);
    
  }
  
  public static int eg_sqrt(int value) {
    
    int ret = 0;
    int s = 0;
   
    // Each step divides value by 4 and later doubles the result, which keeps t*t small at the cost
    // of low bits. 100000 becomes 25000 with s = 1, giving 158<<1 = 316. A negative value returns
    // 0.
    while(value >= 0x8000) {
      value >>= 2;
  ++s;
    }  
    
    for(int i = 15; i >= 0; --i) {
      int t = ret|(1 << i);
      if(t*t <= value)
        ret |= t;
    }
   
    return ret << s;
  }
  
  public static String p_eg_bitString(int t) {

    String ret = "";
    boolean addOr = false;
    
    // Lists set bit positions, for example 11 gives "0|1|3" and 0 gives an empty string. The fixed
    // 32 steps keep the sign shift from looping.
    for(int l = 0; l < 32; ++l) {
      if((t&0x01) == 1) {
        if(addOr) ret += "|";
        ret += l;
        addOr = true;
      }
      t >>= 1;
    }
    
    return ret;
    
  }

  // ALLOCATION & HANDLE -ID LOOKUP /////
  
  public static int p_eg_getContainerIdLookUp(int handle) {
    
    int lookupSlot;
    // Handles from 250 up fold into slots 1..249: 250 gives 250%249+1 = 2, and 498 gives 0+1 = 1.
    // Only handle 0 reaches slot 0, and the table needs at least 250 entries.
    lookupSlot = handle >= 250 ? (handle%(250-1))+1 : handle;
    return p_eg_containerIdLookUp[lookupSlot];
   
  }
  
  public static void p_eg_setContainerIdLookUp(int handle, int slot) {
    int lookupSlot;
    lookupSlot = handle >= 250 ? (handle%(250-1))+1 : handle;
    p_eg_containerIdLookUp[lookupSlot] = slot;
  }

  public static int p_eg_getContainerId(int handle) {
    // Any negative handle maps to -1 without a lookup.
    return (handle < 0 || handle == -1) ? -1 : p_eg_getContainerIdLookUp(handle);
  }
  
  /**
   * Handles above 249 share lookup slots, so a new handle is only handed out once its slot reads
   * -1. The loop ends only when it finds a free slot.
   */
  public static int p_eg_getNextHandle() {
    
    int iters = 0;
    do {
      ++p_eg_currentHandle;
      ++iters;
    } while(p_eg_getContainerIdLookUp(p_eg_currentHandle) != -1);
    return p_eg_currentHandle; 
  }
  
  /////////////////////////////////////////////////////////////


  ///// POINTER LOGIC ///////////////////////
  
  public static void p_eg_computePointerVelocity() {
    
    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    
    // The sample is the delta scaled by 1000/timedelta. delta*1000<<10 overflows int once |delta|
    // exceeds about 2097.
    int pointerVXSample = timedelta > 0 ? (((pointerDX*1000)<<10)/timedelta)>>10 : 0;
    int pointerVYSample = timedelta > 0 ? (((pointerDY*1000)<<10)/timedelta)>>10 : 0;
    
    int f = 0x00010000;
    
    // The smoothing weight is timedelta/50 in 16.16, capped at 1.0. timedelta 25 blends half the
    // new sample with half the old velocity, and 50 or more drops the old value. With timedelta 0
    // both the sample and the weight are 0, so the velocity stays unchanged.
    int factor = (timedelta<<16)/50;
    
    if(factor > f) factor = f;
    int cfactor = f-factor;

    p_eg_pointerVX = ((factor*pointerVXSample)>>16) + ((p_eg_pointerVX*cfactor)>>16);
    p_eg_pointerVY = ((factor*pointerVYSample)>>16) + ((p_eg_pointerVY*cfactor)>>16);
  
  }
  
  public static void p_eg_pointerPhysics() {
    
    switch(p_eg_pointerState) {
    case 3:
      if(p_eg_pointerDraggingHoriz != -1) p_eg_setForcePosition(p_eg_pointerDraggingHoriz, p_eg_getPointerX(), -1);
      if(p_eg_pointerDraggingVert != -1) p_eg_setForcePosition(p_eg_pointerDraggingVert, -1, p_eg_getPointerY());
      break;
    }
    
  }
  
  public static void p_eg_pointerCheckDrags() {

    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    
    // A drag starts only after the pointer moves more than 10 from where the state was entered.
    // Once dragging, any movement counts.
    boolean movedHoriz = p_eg_pointerDraggingHoriz != -1 ? pointerDX != 0 :
      ((p_eg_getPointerX()-p_eg_pointerXOnStateChange < 0
          ? -(p_eg_getPointerX()-p_eg_pointerXOnStateChange)
          : p_eg_getPointerX()-p_eg_pointerXOnStateChange) > 10);
    boolean movedVert = p_eg_pointerDraggingVert != -1 ? pointerDY != 0 :
      ((p_eg_getPointerY()-p_eg_pointerYOnStateChange < 0
          ? -(p_eg_getPointerY()-p_eg_pointerYOnStateChange)
          : p_eg_getPointerY()-p_eg_pointerYOnStateChange) > 10);
     
    if(movedHoriz) {
      // 896 covers events 512, 256 and 128, and 28672 covers 16384, 8192 and 4096. Hit-testing
      // uses the previous position, where the movement began.
      int handle = p_eg_getElementListeningEventsAt(896,
                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
      if(p_eg_pointerDraggingHoriz == -1 && handle != -1
          && eg_getElementState(handle) != 5) {
        p_eg_setPointerState(3);
        p_eg_pointerDraggingHoriz = handle;
        p_eg_setElementState(p_eg_pointerDraggingHoriz, 3);
        // The force is attached at the old position, then moved to the current one, so the element
        // follows the pointer from the grab point.
        p_eg_attachForceTo(p_eg_pointerDraggingHoriz, p_eg_pointerPrevX, -1);
        p_eg_setEventParam(0, pointerDX);
        p_eg_setEventParam(2, p_eg_getPointerX()-eg_getElementScreenX(p_eg_pointerDraggingHoriz));
        p_eg_setEventParam(3, p_eg_getPointerY()-eg_getElementScreenY(p_eg_pointerDraggingHoriz));
        p_eg_event(p_eg_pointerDraggingHoriz, 512);
        p_eg_setForcePosition(p_eg_pointerDraggingHoriz, p_eg_getPointerX(), -1);
        p_eg_event(p_eg_pointerDraggingHoriz, 128);
      }  
    
      p_eg_setEventParam(0, pointerDX);
      p_eg_event(p_eg_pointerDraggingHoriz, 512);

    }
    
    if(movedVert) {
      int handle = p_eg_getElementListeningEventsAt(28672,
                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
      if(p_eg_pointerDraggingVert == -1 && handle != -1
         && eg_getElementState(handle) != 5) {
        p_eg_setPointerState(3);
        p_eg_pointerDraggingVert = p_eg_getElementListeningEventsAt(28672,
                                                                    p_eg_pointerPrevX, p_eg_pointerPrevY);
        p_eg_setElementState(p_eg_pointerDraggingVert, 3);
        
        // The element that was found may be gone after the state change. In that case no drag is
        // kept.
        if(!eg_elementExists(p_eg_pointerDraggingVert)) p_eg_pointerDraggingVert = -1;
        else {
        
          p_eg_attachForceTo(p_eg_pointerDraggingVert, -1, p_eg_pointerPrevY);
          p_eg_setEventParam(1, pointerDY);
          p_eg_setEventParam(2, p_eg_getPointerX()-eg_getElementScreenX(p_eg_pointerDraggingVert));
          p_eg_setEventParam(3, p_eg_getPointerY()-eg_getElementScreenY(p_eg_pointerDraggingVert));
          p_eg_event(p_eg_pointerDraggingVert, 16384);
          p_eg_setForcePosition(p_eg_pointerDraggingVert, -1, p_eg_getPointerY());
          p_eg_event(p_eg_pointerDraggingVert, 4096);
        }
      }
      
     p_eg_setEventParam(1, pointerDY);
     p_eg_event(p_eg_pointerDraggingVert, 16384);
      
    }

  }

  public static void p_eg_pointerLogic() {
    
    int hoverHandle = p_eg_getPointerHoverElement();
    
    int pointerDX = p_eg_getPointerX()-p_eg_pointerPrevX; 
    int pointerDY = p_eg_getPointerY()-p_eg_pointerPrevY; 
    // This must run before the previous position is overwritten at the end of this method.
    p_eg_computePointerVelocity();

    if(!p_eg_handleExists(p_eg_pointerPrevHoverElement))
      p_eg_pointerPrevHoverElement = -1;

    if(hoverHandle == -1 && p_eg_pointerPrevHoverElement != -1) {
      p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
      p_eg_pointerPrevHoverElement = -1;
    }
    
    switch(p_eg_pointerState) {
    case 3:
      p_eg_getElementListeningEventsAt(29568, p_eg_getPointerX(), p_eg_getPointerY());
      p_eg_pointerCheckDrags();
      // falls through to the hover handling

    case 1:
      if(p_eg_pointerPrevHoverElement != hoverHandle && p_eg_pointerPrevHoverElement != -1 && eg_getElementState(p_eg_pointerPrevHoverElement) != 3) {
        p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
      }
      
      // Only live elements are stored as the previous hover element.
      if(eg_elementExists(hoverHandle)) {
        if(eg_getElementState(hoverHandle) != 1 && 
           eg_getElementState(hoverHandle) != 3) {
          p_eg_hoverElement(hoverHandle);
        }
      }
      else
         hoverHandle = -1;
      break;
      
    case 2:
      if(hoverHandle != p_eg_pointerPrevHoverElement) {
        // Leaving the pressed element resets it to state 0.
        p_eg_setElementState(p_eg_pointerPrevHoverElement, 0);
      }
      p_eg_pointerCheckDrags();
      break;
      
   }
         
   p_eg_pointerPrevX = p_eg_getPointerX();
   p_eg_pointerPrevY = p_eg_getPointerY();
   p_eg_pointerPrevHoverElement = hoverHandle;
   
  }


	/**
	 * Initializes the pointer state variables to resemble that of a released pointer. No event is generated.
	 */
	public static void p_eg_resetPointer()
	{
		p_eg_pointerState = 1; // released, not active
		p_eg_pointerPrevHoverElement = -1;
		p_eg_pointerVY = p_eg_pointerVX = 0;
		
		p_eg_pointerDraggingHoriz = p_eg_pointerDraggingVert = -1;
	}

	/**
	 * Initializes the GUI pointer; the internal pointer state transitions to 1 (released).
	 */
	public static void p_eg_initPointer()
	{
		// Unlike p_eg_resetPointer, this goes through p_eg_setPointerState, so a pressed or
		// dragging pointer fires its release events.
		p_eg_setPointerState(1);
		p_eg_pointerPrevHoverElement = -1;
		p_eg_pointerVY = p_eg_pointerVX = 0;
		
		p_eg_pointerDraggingHoriz = p_eg_pointerDraggingVert = -1;
	}

	/**
	 * Sets the pointer state and generates certain events like CLICKED and DRAGFINISH
	 * @param state new state
	 */
	public static void p_eg_setPointerState(int state)
	{
		if(state != p_eg_pointerState)
		{
			// On press, the element under the pointer enters state 2. Leaving state 2 for anything
			// but dragging (3) fires event 64 only if that element is still in state 2. The offset
			// from the element's corner goes in params 2 and 3.
			if(state==2)
				p_eg_setElementState(p_eg_getPointerHoverElement(),2);

			if(p_eg_pointerState == 2)
			{
				int el = p_eg_getPointerHoverElement();
				if(state != 3 && eg_getElementState(el)==2)
				{
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(el));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(el));
					p_eg_event(el,64);
				}
			}

			// Ending a drag clears the forces, resets the dragged element to state 0 and fires 256
			// for horizontal or 8192 for vertical drags. The handles are cleared so nothing fires
			// twice.
			if(p_eg_pointerState == 3)  // dragging
			{
				if(p_eg_pointerDraggingHoriz != -1)
				{
					p_eg_setForcePosition(p_eg_pointerDraggingHoriz,0,0);
					p_eg_attachForceTo(p_eg_pointerDraggingHoriz,0,0);
					p_eg_setElementState(p_eg_pointerDraggingHoriz,0);
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(p_eg_pointerDraggingHoriz));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(p_eg_pointerDraggingHoriz));
					p_eg_event(p_eg_pointerDraggingHoriz,256);
					p_eg_pointerDraggingHoriz = -1;
				}
				if(p_eg_pointerDraggingVert != -1)
				{
					p_eg_setForcePosition(p_eg_pointerDraggingVert,0,0);
					p_eg_attachForceTo(p_eg_pointerDraggingVert,0,0);
					p_eg_setElementState(p_eg_pointerDraggingVert,0);
					p_eg_setEventParam(2,p_eg_getPointerX() - eg_getElementScreenX(p_eg_pointerDraggingVert));
					p_eg_setEventParam(3,p_eg_getPointerY() - eg_getElementScreenY(p_eg_pointerDraggingVert));
					p_eg_event(p_eg_pointerDraggingVert,8192);
					p_eg_pointerDraggingVert = -1;
				}
			}
	
			
			// Recorded only on a real state change. Setting the same state again is a no-op and
			// fires nothing.
			p_eg_pointerPrevX = p_eg_pointerXOnStateChange = p_eg_getPointerX();
			p_eg_pointerPrevY = p_eg_pointerYOnStateChange = p_eg_getPointerY();
			p_eg_pointerStateTime = smoothtime;
			p_eg_pointerState = state;
	
		}
	}

	/**
	 * Returns the element handle of the topmost element that the pointer is hovering
	 * @return the handle
	 */
	public static int p_eg_getPointerHoverElement()
	{
		return p_eg_getElementAt(p_eg_getPointerX(),p_eg_getPointerY());
	}

	/**
	 * Returns the pointer X-Position. Note that 0,0 is the top-left screen position.
	 * @return the pointer X-Position
	 */
	public static int p_eg_getPointerX()
	{
		return p_pointer_x;
	}


	/**
	 * Returns the pointer Y-Position. Note that 0,0 is the top-left screen position.
	 * @return the pointer Y-Position
	 */
	public static int p_eg_getPointerY()
	{
		return p_pointer_y;
	}


	/**
	 * Signals the engine that the pointer was pressed and fires a MOUSEDOWN event on the element under it.
	 * @return true if the element under the pointer is not the root element
	 */
	public static boolean p_eg_pointerPressed()
	{
		p_eg_pointerPrevX = p_eg_getPointerX();
		p_eg_pointerPrevY = p_eg_getPointerY();
		p_eg_pointerVY = p_eg_pointerVX = 0;
		int el = p_eg_getElementAt(p_eg_getPointerX(), p_eg_getPointerY());
		p_eg_setEventParam(0,350);
		// The event fires before the state changes, so handlers still see the previous pointer
		// state. Handle 0 is the root, hence the return value.
		p_eg_event(el,1);
		p_eg_setPointerState(2);
		return (el != 0);
	}

	/**
	 * Signals the engine that the pointer has been released and fires a MOUSEUP event on the element under it.
	 * @return true if the element under the pointer is not the root element
	 */
	public static boolean p_eg_pointerReleased()
	{
		int el = p_eg_getElementAt(p_eg_getPointerX(), p_eg_getPointerY());
		p_eg_setEventParam(0,350);
		p_eg_event(el,2);
		p_eg_setPointerState(1);
		return (el != 0);
	}

	public static final int NAVI_WEIGHT = 0;
	public static final int NAVI_DISTANCE = 1; 


	public static void eg_setNaviHeuristics(int naviHeur)
	{
		p_eg_naviHeuristics = naviHeur;
	}


	public static void p_eg_initKeys()
	{
		// Cleared first so setKeyElement does not try to unhover a stale handle.
		p_eg_keyElement = -1;
		p_eg_setKeyElement(0);
	}

	/**
	 * Creates the key-binding structures.
	 */
	public static void p_eg_allocKeys()
	{
		p_eg_initKeyBinds();
	}

	public static void p_eg_freeKeys()
	{
		p_eg_freeKeyBinds();
	}

	public static void p_eg_setKeyElement(int el)
	{
		// The old element is unhovered before the new one is hovered. Only enabled elements with
		// flag 0x80 get hover, but any handle, including -1 for none, becomes the key element.
		if(eg_elementExists(p_eg_keyElement) && p_eg_keyElement != -1) p_eg_unhoverElement(p_eg_keyElement);
		if(el!=-1)
		{
			GuiElement elr = p_eg_elementContainer[p_eg_getContainerId(el)];
			if((elr.flags & 0x80)!=0 && !p_eg_isElementDisabled(el))
				p_eg_hoverElement(el);
		}
		p_eg_keyElement = el;
		if(p_eg_keyElement != -1) p_eg_ensureElementVisibility(p_eg_keyElement);
	}
	
	/**
	 * Retrieves the navigation target for specified element and specified direction.
	 * @param handle element handle
	 * @param dx x-direction in fixed-point notation
	 * @param dy y-direction in fixed point notation
	 * @return the handle of the selected element
	 */

	public static int eg_navigate(int handle,int dx,int dy,boolean wrap)
	{
		return eg_navigate(handle,dx,dy,wrap,0);
	}
	public static int eg_navigate(int handle,int dx,int dy,boolean wrap,int attribMask)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		int px = el.w>>1;
		int py = el.h>>1;
		int pEl = handle;
		int nEl = -1;

		if(p_eg_naviHeuristics == NAVI_WEIGHT)
		{
	
			// Walks up the parents until a match is found or the root (parentHandle -1) is passed.
			// The origin is translated into each parent's coordinates after its trace.
			while(nEl == -1 && pEl!=-1)
			{
				nEl = p_eg_naviTrace(pEl,px,py,dx,dy,attribMask,p_eg_naviHeuristics);
				// if no element found, move the origin into the parent's coordinates
				px+=p_eg_elementContainer[p_eg_getContainerId(pEl)].x; py+=p_eg_elementContainer[p_eg_getContainerId(pEl)].y;
	
				pEl = p_eg_elementContainer[p_eg_getContainerId(pEl)].parentHandle;
			}
		}else
			nEl = p_eg_naviTrace(pEl,px,py,dx,dy,attribMask,p_eg_naviHeuristics);

		if(wrap && nEl==-1)
		{
			GuiElement root = p_eg_elementContainer[p_eg_getContainerId(0)]; // main container
			int tx, ty, wx, wy; // wrapped up (final) position
			
			tx = -dx; ty = -dy;
			wx = px; wy = py;
			if(p_eg_naviHeuristics == NAVI_WEIGHT)
			{
				// tx is -dx, so the wrap restarts from the root edge opposite to the move
				// direction.
				if(tx < 0) wx = root.x;
				if(tx > 0) wx = root.x + root.w;
				if(ty < 0) wy = root.y;
				if(ty > 0) wy = root.y + root.h;
	
				// Solves the line through (px,py) along (dx,dy) for the other coordinate. For
				// px=10, py=20, dx=64, dy=0, wy stays ((wx-10)*0 + 20*64)/64 = 20, so a horizontal
				// wrap keeps its row.
				if(dy!=0) wx = ((wy-py)*dx + px*dy)/dy;
				if(dx!=0) wy = ((wx-px)*dy + py*dx)/dx;
				
				nEl = p_eg_naviTrace(0,wx,wy,dx,dy,attribMask,p_eg_naviHeuristics);
			}else
			{
				// Puts the origin far beyond the opposite side, so every element passes the
				// direction test and the nearest one to that side is chosen.
				if(dy<0) wy = 6400000;
				if(dy>0) wy = -6400000;
				if(dx<0) wx = 6400000;
				if(dx>0) wx = -6400000;

				nEl = p_eg_naviTrace(0,wx,wy,dx,dy,attribMask,p_eg_naviHeuristics);
			}
		}
		return nEl;
	}
	
	/**
	 * Resolves the passed directional indicators (which need to be -1/0/1) into the proper key element and
	 * refocuses it. Elements may redirect the move through p_egi_paramCallback.
	 * @param dx direction key x
	 * @param dy direction key y
	 */
	public static void p_eg_moveKeyElement(int dx,int dy)
	{
		int redirect,newNavi;
		if(p_eg_keyElement != -1)
		{
			// Scales the -1/0/1 input to 64ths over its length, so a unit step becomes 64.
			int m = eg_sqrt(dx*dx + dy*dy);
			dx = (dx<<6) / m;  // 1-> 1/(sqrt(2)) = 0.7071..
			dy = (dy<<6) / m;
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)];
			p_eg_setEventParam(0,dx);
			p_eg_setEventParam(1,dy);
			p_eg_event(el.handle,2097152);

			// Integer.MIN_VALUE from the callback means the element did not redirect the move.
			// Only then is geometric navigation used, limited to elements with flag 0x80.
			if((redirect=p_egi_paramCallback(p_eg_keyElement,2,dx,dy))!=java.lang.Integer.MIN_VALUE)
			{
				if(redirect!=p_eg_keyElement) p_eg_setKeyElement(redirect);
			}else
			{
				newNavi = eg_navigate(p_eg_keyElement,dx,dy,true,128); // only navigate to hoverable elements (flag 0x80)
				if(newNavi != -1) p_eg_setKeyElement(newNavi);
			}
		}
	}

	public static void p_eg_ensureElementVisibility(int handle)
	{
		int scrX0,scrY0;
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		GuiElement parent;
		if(el.parentHandle == -1) return;
		parent = p_eg_elementContainer[p_eg_getContainerId(el.parentHandle)];
		if(parent.scrollParams == null) return;
		// Scroll parameters are kept in 1/64 units.
		scrX0 = p_eg_getScrollOffsetX(el.handle, parent.scrollParams[0]>>6);
		scrY0 = p_eg_getScrollOffsetY(el.handle, parent.scrollParams[1]>>6);
	
		// Integer.MIN_VALUE is passed for the axis that is not being adjusted.
		if(el.x + scrX0 < 0) eg_scrollTo(el.parentHandle,-el.x,Integer.MIN_VALUE);
		else if(el.x + el.w + scrX0 > parent.w) eg_scrollTo(el.parentHandle,parent.w - el.w - el.x,Integer.MIN_VALUE);
	
		if(el.y + scrY0 < 0) eg_scrollTo(el.parentHandle,Integer.MIN_VALUE,-el.y);
		else if(el.y + el.h + scrY0 > parent.h) eg_scrollTo(el.parentHandle,Integer.MIN_VALUE,parent.h - el.h - el.y);
	
		// Recursion reveals nested scroll containers. It stops at the root or at the first parent
		// without scrollParams.
		p_eg_ensureElementVisibility(el.parentHandle);
	}

	/**
	 * Checks for an invalidated key element and falls back to the root element if that is the case.
	 */
	public static void p_eg_keyPhysics()
	{
		if( !eg_elementExists( p_eg_keyElement ) )
		{
			// Assigned directly, so no hover or visibility handling runs for the fallback.
			p_eg_keyElement = 0;
		}

	}

	public static void p_eg_keypad_event(int elementHandle, int eventId)
	{
		switch(eventId)
		{
			case 131072: // element destructed: drop its key binds
			{
				for(int l = 0; l < p_eg_bindAmount; l++)
				{
					if(p_eg_keyBinds[l].handle == elementHandle)
					{
						p_eg_removeKeybind(l);
						// Removal shifts later binds down into slot l, so l must be visited again.
						l--;
					}
				}
			}break;
		}
	}


	public static final int KEY_NOTHING = 0;   // key event was not used
	public static final int KEY_SELCHANGE = 1; // key event has changed selection (is now used already)
	public static final int KEY_RETURN = 2; // key event has returned with a value for a listener
	public static final int KEY_MOVE = 3;

	/**
	 * Processes keypad keys: bound keys trigger their actions, otherwise arrow keys move the key element
	 * and the enter key clicks it.
	 * @param keyCode key code
	 * @return one of KEY_NOTHING, KEY_SELCHANGE, KEY_RETURN, KEY_MOVE
	 */
	public static int p_eg_keyEvent(int keyCode, boolean down, boolean bindsOnly)
	{
		boolean eventPerformed = false,selchange=false;
		int n,oldKeyElement,el;
		int ret = KEY_NOTHING;

		if(down)
		{
			eventPerformed = false;
			// Calls with increasing n until -1, so every matching bind fires once. The last one
			// decides between KEY_RETURN and KEY_MOVE via flag 0x400.
			n = 0;
			do
			{
				el = p_eg_bindKeyPressed(keyCode,n);
				if(el != -1)
				{
					eventPerformed = true;
					if((eg_elementExists(el) && (p_eg_elementContainer[p_eg_getContainerId(el)].flags&0x400)==0))
						ret = KEY_RETURN;
					else
						ret = KEY_MOVE;
					
				}
				n++;
			} while(el != -1);
			// With bindsOnly set, arrow and select keys are not processed even when no bind matched.
			if(eventPerformed || bindsOnly)
				return ret;

			if(!eventPerformed)
			{
				oldKeyElement = p_eg_keyElement;
				{
					if(mrg_isKey(keyCode,131074))
					{
						p_eg_moveKeyElement(0,1);
						selchange = true;
						eventPerformed = true;
					} else if(mrg_isKey(keyCode,131072))
					{
						p_eg_moveKeyElement(0,-1);
						selchange = true;
						eventPerformed = true;
					} else if(mrg_isKey(keyCode,131076))
					{
						p_eg_moveKeyElement(-1,0);
						selchange = true;
						eventPerformed = true;
					}else if(mrg_isKey(keyCode,131078))
					{
						p_eg_moveKeyElement(1,0);
						selchange = true;
						eventPerformed = true;
					}
					else if(mrg_isKey(keyCode,196616))
					{
						// Fires the same event id as a pointer click on the key element.
						p_eg_event(p_eg_keyElement,64);
						eventPerformed = true;
					}
					// Moving between two elements that both have flag 0x400 reports KEY_MOVE; any
					// other change reports KEY_SELCHANGE.
					if(selchange && oldKeyElement != p_eg_keyElement)
						if((p_eg_elementContainer[p_eg_getContainerId(oldKeyElement)].flags&0x400)!=0 &&
							(p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)].flags&0x400)!=0)
							{ 
								ret = KEY_MOVE;
								eventPerformed = true;
							}
							else
								ret =  KEY_SELCHANGE;
				}
			}
		}
		return ret;
	}

	/**
	 * Traces for an element to navigate to, using the given heuristics.
	 * @param handle container handle
	 * @param ox Origin point x
	 * @param oy Origin point y
	 * @param dx direction x
	 * @param dy direction y
	 * @return the handle of the traced element, or -1 if none was found
	 */
	public static int p_eg_naviTrace(int handle,int ox,int oy,int dx,int dy,int attribMask,int naviHeuristics)
	{
		p_eg_tracedElement = -1;
		switch(naviHeuristics)
		{
			case NAVI_WEIGHT:
				p_eg_naviTraceDistAngle(handle, ox, oy, dx, dy, attribMask, Integer.MIN_VALUE);
				break;
			case NAVI_DISTANCE:
				p_eg_naviTraceSimple(handle, ox, oy, dx, dy, attribMask);
				break;
			default:
				break;
		}
		return p_eg_tracedElement;
	}

	/**
	 * Checks for the element whose screen center is nearest along the main axis of the direction.
	 * @return the distance to the chosen element
	 */
	public static int p_eg_naviTraceSimple(int handle,int ox,int oy,int dx,int dy,int attribMask)
	{
		int sx,sy;
		int bestdist = java.lang.Integer.MAX_VALUE;
		int bestel = -1;
		boolean horiz;
		int containerIndex;
		int elhandle = handle;
		sx = eg_getElementScreenX(elhandle);
		sy = eg_getElementScreenY(elhandle);
		sx += ox;
		sy += oy;

		// Equal |dx| and |dy| count as vertical. The strict < keeps the first of equally distant
		// elements.
		if((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
			horiz = true;
		else
			horiz = false;

		containerIndex = 0;
		elhandle = p_eg_elementContainer[0].handle;
		// Scans all 250 container slots. The modulo keeps the read after the last slot at index 0
		// instead of past the array.
		while(containerIndex < 250)
		{
			if(!p_eg_elementContainer[containerIndex].removed && elhandle != handle && ((p_eg_elementContainer[p_eg_getContainerId(elhandle)].flags&attribMask)==attribMask))
			{
				if(horiz)
				{
					int sx0 = eg_getElementScreenX(elhandle) + (eg_getElementWidth(elhandle)>>1);
					if((dx <= 0 || sx0 > sx) && (dx >= 0 || sx0 < sx)
							&& ((sx - sx0 < 0 ? -(sx - sx0) :(sx - sx0)) < bestdist))
					{
						bestdist = sx - sx0 < 0 ? -(sx - sx0) :(sx - sx0);
						bestel = elhandle;
					}
				} else
				{
					int sy0 = eg_getElementScreenY(elhandle) + (eg_getElementHeight(elhandle)>>1);
					if((dy <= 0 || sy0 > sy) && (dy >= 0 || sy0 < sy)
							&& ((sy - sy0 < 0 ? -(sy - sy0) : (sy - sy0)) < bestdist))
					{
						bestdist = sy - sy0 < 0 ? -(sy - sy0) : (sy - sy0);
						bestel = elhandle;
					}
				}
			}
			containerIndex++;
			elhandle = p_eg_elementContainer[containerIndex % 250].handle;
		}
		p_eg_tracedElement = bestel;
		return bestdist;
	}

	/**
	 * Recursive callback. Traces the current container for elements to navigate to. Uses angle and distance heuristic
	 * @return the best score found so far
	 */
	public static int p_eg_naviTraceDistAngle(int handle,int ox,int oy,int dx,int dy,int attribMask,int best)
	{	
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];

		if(el.scrollParams !=null)
		{
			p_eg_getScrollOffsetX(handle,el.scrollParams[0]>>6);
			p_eg_getScrollOffsetY(handle,el.scrollParams[1]>>6);
		}

		for(int l=0; l<el.childHandles_size; l++)
		{
			int tx, ty, x0, y0, x1, y1, xp, yp;
			GuiElement child = p_eg_elementContainer[p_eg_getContainerId(el.childHandles[l])];	
			if(child.handle == p_eg_keyElement || p_eg_isElementDisabled(child.handle)) continue;
			x0 = child.x;
			y0 = child.y;
			x1 = x0 + child.w;
			y1 = y0 + child.h;
			xp = x0 + (child.w>>1);
			yp = y0 + (child.h>>1);
			// Children that lack the mask bits are searched as containers. The origin is moved
			// into the child's coordinates and shifted by its bounding-box edge on the entry side.
			if((child.flags&attribMask)!=attribMask)
			{
				// eg_bbox_* are shared globals, so they are read before the recursive call
				// overwrites them.
				eg_computeBoundingBox(child.handle);
				tx = 0;
				ty = 0;
				if((dy < 0 ? -dy : dy) > (dx < 0 ? -dx : dx))
				{
					if(dy > 0)
					{
						ty = eg_bbox_y_min;
					}else
						ty = eg_bbox_y_max;
				}else
				{
					if(dx > 0)
					{
						tx = eg_bbox_x_min;
					}else
						tx = eg_bbox_x_max;
				}
				best = p_eg_naviTraceDistAngle(child.handle,ox-x0+tx,oy-y0+ty,dx,dy,attribMask,best);

			}else 
			{
				
				int cox = ox - xp;
				int coy = oy - yp;
				// A child whose centre equals the origin is skipped, which also keeps mSqr from
				// being zero.
				if(cox!=0 || coy!=0)
				{ // origin lies outside the element center
					x0 -= xp;
					x1 -= xp;
					y0 -= yp;
					y1 -= yp;
					
					// Classifies which side of the child the origin lies on by testing it against
					// the child's two diagonals; the child is a candidate only if the move
					// direction points into it from that side.
					boolean top = x1*coy < y0*cox;
					boolean bottom = x1*coy < (-y0)*cox;
					if(top && bottom ? dy > 0 : (!top && !bottom ? dy < 0 : (top && !bottom ? dx > 0 : dx < 0)))
					{
						int dirX = -cox;
						int dirY = -coy;
						int mSqr = dirX*dirX + dirY*dirY;
						if(mSqr !=0){
							int dot = dirX*dx + dirY*dy;
							// Score is the projection onto the direction divided by the squared
							// distance, in 1/64 units, so nearer and better-aligned children win.
							// Moving right (dx=64, dy=0) to a centre 10 px away gives (640<<6)/100
							// = 409; at 20 px it gives (1280<<6)/400 = 204.
							int p = (dot<<6)/mSqr; // position on direction line
								// Negative scores are behind the origin and are never chosen; best
								// starts at Integer.MIN_VALUE, so the first child in front is
								// always taken.
								if(p>=0)
								if(p>best){
									best=p;
									p_eg_tracedElement=child.handle;
								}
							
						}
					}
				}
			}
		}
		return best;
	}
	

	private static final int MAX_KEYBINDS = 25;


	public static void p_eg_initKeyBinds()
	{
		p_eg_keyBinds = new GuiKeyBind[MAX_KEYBINDS];
		for(int l=0;l<MAX_KEYBINDS;l++)
		{
			p_eg_keyBinds[l] = new GuiKeyBind();
		}
		p_eg_resetKeyBinds();
	}

	public static void p_eg_freeKeyBinds()
	{
		for(int l=0;l<MAX_KEYBINDS;l++)
			p_eg_keyBinds[l] = null;
		p_eg_keyBinds = null;
	}

	public static void p_eg_resetKeyBinds()
	{
		p_eg_bindAmount = 0;
	}

	public static void p_eg_copyBind(int to,int from)
	{
		p_eg_keyBinds[to].key = p_eg_keyBinds[from].key;
		p_eg_keyBinds[to].handle = p_eg_keyBinds[from].handle;
		p_eg_keyBinds[to].action = p_eg_keyBinds[from].action;
		p_eg_keyBinds[to].bindTime = p_eg_keyBinds[from].bindTime;
	}
	/**
	 * bindId must be below p_eg_bindAmount. The last old slot keeps stale data but lies outside
	 * the active range.
	 */
	public static void p_eg_removeKeybind(int bindId)
	{
		p_eg_bindAmount--;
		for(int l=bindId;l<p_eg_bindAmount;l++)
		{
			p_eg_copyBind(l,l+1);
		}
	}

	public static void eg_bindKey(int elementHandle, int keyCode, int action)
	{
		// There is no capacity check, so at most MAX_KEYBINDS (25) binds may exist. Binds cannot
		// be added after p_eg_freeKeyBinds until p_eg_initKeyBinds runs again.
		p_eg_keyBinds[p_eg_bindAmount].key = keyCode;
		p_eg_keyBinds[p_eg_bindAmount].handle = elementHandle;
		p_eg_keyBinds[p_eg_bindAmount].action = action;
		// A bind only fires once smoothtime has moved past this value, so it cannot trigger in the
		// tick it was created.
		p_eg_keyBinds[p_eg_bindAmount].bindTime = smoothtime;
		p_eg_bindAmount++;
	}
	
	/**
	 * Fires only the N-th matching bind and returns its handle, or -1 when fewer than N+1 match.
	 */
	public static int p_eg_bindKeyPressed(int keyCode,int N)
	{
		int ret = -1;
		int n = 0;
		for(int l=0;l<p_eg_bindAmount;l++)
		{
			if(mrg_isKey(keyCode,p_eg_keyBinds[l].key) && eg_elementExists(p_eg_keyBinds[l].handle) && smoothtime > p_eg_keyBinds[l].bindTime)
			{
				if(n==N)
				{
					eg_doAction(p_eg_keyBinds[l].handle, p_eg_keyBinds[l].action);
					ret = p_eg_keyBinds[l].handle;
				}
				n++;
			}
		}
		return ret;
	}

	
	//event-handlers
	public static void p_eg_el_event(int elementHandle,int eventId)
	{
		GuiElement el =p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
		switch(el.elType)
		{
			case 1: p_eg_el_slider_event(elementHandle,eventId); break;
			case 2: p_eg_el_caption_event(elementHandle,eventId); break;
			case 3: p_eg_el_checkbox_event(elementHandle,eventId); break;
			default: break;
		}
	}
	
	public static void p_eg_el_logic(int handle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		switch(el.elType)
		{
			case 1: p_eg_el_slider_logic(handle); break;
			case 2: p_eg_el_caption_logic(handle); break;
			case 3: p_eg_el_checkbox_logic(handle); break;
			default: break;
		}
	}


    public static void p_eg_el_paint(int el, int layer, int x, int y, int w, int h) {
        // A custom egi_paint hook takes precedence; the built-in painters run only when it returns
        // false.
        if (!egi_paint(el, p_eg_elementContainer[p_eg_getContainerId(el)].user, layer, x, y, w, h)) {
            GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
            switch (e.elType) {
                case 1:
                    p_eg_el_slider_paint(el, layer, x, y, w, h);
                    return;
                case 2:
                    p_eg_el_caption_paint(el, layer, x, y, w, h);
                    return;
                case 3:
                    p_eg_el_checkbox_paint(el, layer, x, y, w, h);
                    return;
                default:
                    return;
            }
        }
    }

    public static int eg_el_getData(int el, int elData) {
        int size = 0;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        switch (e.elType) {
            case 1:
                size = p_eg_el_slider_getData(el, elData);
                break;
            case 2:
                size = p_eg_el_caption_getData(el, elData);
                break;
            case 3:
                size = p_eg_el_checkbox_getData(el, elData);
                break;
        }
        return size;
    }

    public static int p_eg_el_paramCallback(int el, int param, int[] coords) {
        // Integer.MIN_VALUE is the "no element" result for element types without a handler.
        int noElement = Integer.MIN_VALUE;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        switch (e.elType) {
            case 1:
                return p_eg_el_slider_paramCallback(el, param, coords);
            case 2:
                return p_eg_el_caption_paramCallback(el, param, coords);
            case 3:
                return p_eg_el_checkbox_paramCallback(el, param, coords);
            default:
                return noElement;
        }
    }

    public static int p_eg_el_slider_getData(int el, int elData) {
        int value = 0;
        switch (elData) {
            case 0:
                boolean vertical;
                // Priv slot 4 picks the axis. Data 0 is the scroll position clamped to [0, w] or
                // [0, h], and a negative scroll gives 0.
                if (p_eg_getPriv(el, 4) != 0) {
                    vertical = true;
                } else {
                    vertical = false;
                }
                if (!vertical) {
                    if (eg_getScrollX(el) >= 0) {
                        if (eg_getScrollX(el) > p_eg_elementContainer[p_eg_getContainerId(el)].w) {
                            value = p_eg_elementContainer[p_eg_getContainerId(el)].w;
                            break;
                        }
                        value = eg_getScrollX(el);
                        break;
                    }
                    break;
                } else if (eg_getScrollY(el) >= 0) {
                    if (eg_getScrollY(el) > p_eg_elementContainer[p_eg_getContainerId(el)].h) {
                        value = p_eg_elementContainer[p_eg_getContainerId(el)].h;
                        break;
                    }
                    value = eg_getScrollY(el);
                    break;
                } else {
                    break;
                }
            case 1:
                value = eg_el_slider_getValue(el);
                break;
        }
        return value;
    }

    public static int eg_el_slider_add(int desiredElement, int parent, int min_val, int max_val, int def_val, int option, boolean vertical, int x, int y, int w, int h) {
        return eg_el_slider_add(desiredElement, parent, min_val, max_val, def_val, 1, option, vertical, x, y, w, h);
    }

    public static int eg_el_slider_add(int desiredElement, int parent, int min_val, int max_val, int def_val, int step_val, int option, boolean vertical, int x, int y, int w, int h) {
        int el = eg_addFrame(desiredElement, parent, x, y, w, h, true);
        // The type codes 1, 2 and 3 must match the dispatch switches in paint, getData and
        // paramCallback.
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 1;
        // priv slots: 0 option index, 1 min, 2 max, 3 current value, 4 vertical flag, 5 step
        p_eg_setPriv(el, 0, option);
        p_eg_setPriv(el, 1, min_val);
        p_eg_setPriv(el, 2, max_val);
        p_eg_setPriv(el, 3, def_val);
        p_eg_setPriv(el, 4, vertical ? 1 : 0);
        p_eg_setPriv(el, 5, step_val);
        int values = (max_val - min_val) + 1;
        if (!vertical) {
            eg_setScrollParameter(el, 21, 2);
            // Snap resolution is the pixel width of one value step, in 1/64 pixel units. With
            // w=100, min 0 and max 10 there are 11 values and 6400/10 = 640 per step. max_val
            // equal to min_val makes values-1 zero, and this integer division throws
            // ArithmeticException.
            eg_setScrollParameter(el, 24, (w << 6) / (values - 1));
            eg_setEvent(el, 896, true);
            eg_setScrollBounds(el, 0, 0, w, 0);
        } else {
            eg_setScrollParameter(el, 21, 3);
            eg_setScrollParameter(el, 24, (h << 6) / (values - 1));
            eg_setEvent(el, 28672, true);
            eg_setScrollBounds(el, 0, 0, 0, h);
        }
        eg_setEvent(el, 4194304, true);
        if (option != -1) {
            // When the slider is bound to an option, the stored option value positions the scroll.
            // Priv slot 3 keeps def_val until the next update reads the scroll and fires the
            // change event.
            eg_el_slider_setValue(el, p_options[option]);
        }
        return el;
    }

    public static void p_eg_el_slider_paint(int el, int layer, int x, int y, int w, int h) {
        gfx_setColorExt(11184810, 0);
        t_gfx_fillRect(x, y, w, h);
        gfx_setColorExt(16777215, 0);
        // The second fill spans the scroll position, so the track fills up to the current value.
        t_gfx_fillRect(x, y, eg_el_getData(el, 0), h);
    }

    /**
     * This returns the stored value, which can lag the scroll position until
     * p_eg_el_slider_updateValue runs.
     */
    public static int eg_el_slider_getValue(int el) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        return p_eg_getPriv(el, 3);
    }

    public static int p_eg_el_slider_getValueFromScroll(int el) {
        int sv;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        int min = p_eg_getPriv(el, 1);
        int max = p_eg_getPriv(el, 2);
        int snapRes = e.scrollParams[24];
        boolean vertical = p_eg_getPriv(el, 4) != 0;
        if (vertical) {
            // Adding half a step before dividing rounds to the nearest step rather than down. With
            // snapRes 640 and a scroll of 1000 fixed-point, (320+1000)/640 = 2.
            sv = ((snapRes >> 1) + eg_getScrollYFP(el)) / snapRes;
        } else {
            sv = ((snapRes >> 1) + eg_getScrollXFP(el)) / snapRes;
        }
        // A negative step count clamps to min and a count past the range clamps to max, so the
        // result always lies in [min, max].
        if (sv + min < min) {
            sv = min;
        } else if (sv + min > max) {
            sv = max;
        } else {
            sv += min;
        }
        return sv;
    }

    public static void p_eg_el_slider_updateValue(int el) {
        int oldValue = p_eg_getPriv(el, 3);
        int nValue = p_eg_el_slider_getValueFromScroll(el);
        // The change event fires only when the value actually changed, so repeated updates with no
        // movement are silent.
        if (oldValue != nValue) {
            p_eg_setPriv(el, 3, nValue);
            // The previous value goes into event parameter 0 before the change event is raised.
            p_eg_setEventParam(0, oldValue);
            p_eg_event(el, 4194304);
        }
    }

    public static void p_eg_el_slider_logic(int el) {
        p_eg_el_slider_updateValue(el);
    }

    public static void p_eg_el_slider_event(int el, int event) {
        int elState = eg_getElementState(el);
        if (event == 4194304) {
            int optId = p_eg_getPriv(el, 0);
            // The value is cast to byte before it is stored as an option, so slider values outside
            // -128..127 wrap.
            byte val = (byte) eg_el_slider_getValue(el);
            if (optId >= 0) {
                p_options[optId] = val;
                emi_optionNotify(optId);
            }
        }
        // Event 65536 updates the value except in element state 3; events 256 and 8192 always
        // update it.
        if (event == 65536) {
            if (elState != 3) {
                p_eg_el_slider_updateValue(el);
            }
        } else if (event == 256 || event == 8192) {
            p_eg_el_slider_updateValue(el);
        }
        // A swipe counts only along the slider's dominant axis and moves one step from the value
        // read off the scroll. Upward (negative dy) increases a vertical slider and rightward
        // increases a horizontal one.
        if (event == 2097152) {
            int dx = eg_getEventParam(0);
            int dy = eg_getEventParam(1);
            boolean vertical = p_eg_getPriv(el, 4) != 0;
            boolean deltaPos = false;
            boolean deltaNeg = false;
            if (vertical) {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dx < (dy < 0 ? -dy : dy)) {
                    if (dy < 0) {
                        deltaPos = true;
                    }
                    if (dy > 0) {
                        deltaNeg = true;
                    }
                }
            } else {
                int absDx = dx < 0 ? -dx : dx;
                if (dy < 0) {
                    dy = -dy;
                }
                if (absDx > dy) {
                    if (dx > 0) {
                        deltaPos = true;
                    }
                    if (dx < 0) {
                        deltaNeg = true;
                    }
                }
            }
            int sel_interval = p_eg_getPriv(el, 5);
            if (deltaPos) {
                eg_el_slider_setValue(el, p_eg_el_slider_getValueFromScroll(el) + sel_interval);
            }
            if (deltaNeg) {
                eg_el_slider_setValue(el, p_eg_el_slider_getValueFromScroll(el) - sel_interval);
            }
        }
        if (event == 64) {
            int min = p_eg_getPriv(el, 1);
            int max = p_eg_getPriv(el, 2);
            int w = eg_getElementWidth(el);
            int h = eg_getElementHeight(el);
            int values = (max - min) + 1;
            boolean vertical = p_eg_getPriv(el, 4) != 0;
            // Taps set the value only when the active controller is 2.
            if (eg_getActiveController() == 2) {
                int gx = p_eg_getGlobalX(el, 0);
                int gy = p_eg_getGlobalY(el, 0);
                int dx = p_eg_getPointerX() - gx;
                int dy = p_eg_getPointerY() - gy;
                // A tap maps its offset along the track to values*offset/size + min, minus a
                // half-step term. With w=100, 11 values and dx=50 this gives 5 + min; (11+1)/100
                // is 0, so the term only counts when the track is shorter than the value count.
                eg_el_slider_setValue(el, vertical ? ((((values * dy) / h) + min) - (((values + 1) / h) >> 1)) : ((((values * dx) / w) + min) - (((values + 1) / w) >> 1)));
            }
        }
    }

    public static void eg_el_slider_setValue(int el, int value) {
        int min = p_eg_getPriv(el, 1);
        int max = p_eg_getPriv(el, 2);
        int offset = value - min;
        eg_getElementWidth(el);
        eg_getElementHeight(el);
        int range = max - min;
        boolean vertical = p_eg_getPriv(el, 4) != 0;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        int snapRes = e.scrollParams[24];
        // This is the inverse of getValueFromScroll: (value-min)*snapRes>>6 turns a value back
        // into pixels, and the other axis keeps its current scroll. Value 3, min 0 and snapRes 640
        // give 1920>>6 = 30. The value is not clamped here; the clamp happens when the scroll is
        // read back.
        int scrollX = vertical ? eg_getScrollX(el) : (offset * snapRes) >> 6;
        int scrollY = vertical ? (offset * snapRes) >> 6 : eg_getScrollY(el);
        eg_scrollToImmediately(el, scrollX, scrollY);
    }

    public static int p_eg_el_slider_paramCallback(int el, int param, int[] coords) {
        int dx;
        boolean vertical = p_eg_getPriv(el, 4) != 0;
        // The element claims a drag only when it runs mostly along its own axis. Equal dx and dy
        // are not claimed, and anything unclaimed returns Integer.MIN_VALUE.
        if (param == 2) {
            dx = coords[0];
            int dy = coords[1];
            if (vertical) {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (dx < dy) {
                    return el;
                }
            } else {
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (dx > dy) {
                    return el;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public static int eg_el_checkbox_add(int desiredElement, int parent, int option, int x, int y, int w, int h) {
        int el = eg_addFrame(desiredElement, parent, x, y, w, h, true);
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 3;
        boolean value = false;
        p_eg_setPriv(el, 0, option);
        // A negative option leaves the checkbox unchecked and unbound. Priv slot 1 holds 0 or 1.
        if (option >= 0) {
            if (p_options[option] != 0) {
                value = true;
            } else {
                value = false;
            }
        }
        p_eg_setPriv(el, 1, value ? 1 : 0);
        return el;
    }

    public static void p_eg_el_checkbox_logic(int el) {
        int opt = p_eg_getPriv(el, 0);
        // Each logic pass re-reads the bound option, so outside changes to p_options show up in
        // the checkbox.
        if (opt != -1) {
            eg_el_checkbox_setValue(el, p_options[opt] != 0);
        }
    }

    public static int p_eg_el_checkbox_getData(int el, int elData) {
        return 0;
    }

    public static boolean eg_el_checkbox_getValue(int el) {
        if (p_eg_getPriv(el, 1) != 0) {
            return true;
        }
        return false;
    }

    public static void eg_el_checkbox_setValue(int el, boolean value) {
        int ivalue;
        if (value) {
            ivalue = 1;
        } else {
            ivalue = 0;
        }
        int oval = p_eg_getPriv(el, 1);
        // Priv slot 1 is updated before the event fires, so listeners read the new state. The
        // option write, notify and save follow only on a real change.
        if (ivalue != oval) {
            p_eg_setPriv(el, 1, ivalue);
            p_eg_event(el, 4194304);
            int nOption = p_eg_getPriv(el, 0);
            if (nOption >= 0) {
                p_options[nOption] = (byte) ivalue;
                // Switching option 1 on also triggers setVibra(100).
                if (nOption == 1 && ivalue > 0) {
                    setVibra(100);
                }
                emi_optionNotify(nOption);
                mrg_saveOptions();
            }
        }
    }

    public static void eg_el_checkbox_toggle(int el) {
        eg_el_checkbox_setValue(el, !eg_el_checkbox_getValue(el));
    }

    public static int p_eg_el_checkbox_paramCallback(int el, int param, int[] coords) {
        return Integer.MIN_VALUE;
    }

    public static void p_eg_el_checkbox_paint(int el, int layer, int x, int y, int w, int h) {
        gfx_setColorExt(0, 0);
        t_gfx_fillRect(x, y, w, h);
        gfx_setColorExt(16777215, 0);
        t_gfx_drawRect(x, y, w, h);
        if (eg_el_checkbox_getValue(el)) {
            t_gfx_drawLine(x, y, x + w, y + h);
            t_gfx_drawLine(x + w, y, x, y + h);
        }
    }

    public static void p_eg_el_checkbox_event(int el, int event) {
        if (event == 64) {
            eg_el_checkbox_setValue(el, !eg_el_checkbox_getValue(el));
        }
    }

    public static int eg_el_caption_add(int parent, int font, String caption, int x, int y, int align) {
        int w = gfx_stringWidth(font, caption);
        int h = gfx_getFontHeight(font);
        // Flag 0x40 makes x the right edge and 0x10 centres horizontally; 0x80 makes y the bottom
        // and 0x20 centres vertically. With w=60 and x=100, 0x10 gives x=70, and 0x40 wins over
        // 0x10.
        if ((align & 0x40) != 0) {
            x -= w;
        } else if ((align & 0x10) != 0) {
            x -= w >> 1;
        }
        if ((align & 0x80) != 0) {
            y -= h;
        } else if ((align & 0x20) != 0) {
            y -= h >> 1;
        }
        int el = eg_addFrame(Integer.MIN_VALUE, parent, x, y, w, h, true);
        p_eg_elementContainer[p_eg_getContainerId(el)].elType = 2;
        eg_setCaption(el, caption);
        p_eg_setPriv(el, 0, font);
        return el;
    }

    public static void p_eg_el_caption_paint(int el, int layer, int x, int y, int w, int h) {
        // Captions draw only on layer 0.
        if (layer == 0) {
            gfx_drawString(p_eg_getPriv(el, 0), eg_getCaption(el), x, y, 0);
        }
    }

    public static int p_eg_el_caption_getData(int el, int elData) {
        return 0;
    }

    public static void p_eg_el_caption_logic(int el) {
    }

    public static void p_eg_el_caption_event(int el, int event) {
    }

    public static int p_eg_el_caption_paramCallback(int el, int param, int[] coords) {
        return Integer.MIN_VALUE;
    }

    public static void eg_setAttribute(int el, int attrib, boolean flag) {
        if (flag) {
            eg_enableAttrib(el, attrib);
        } else {
            eg_disableAttrib(el, attrib);
        }
    }

    public static void eg_enableAttrib(int el, int attrib) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.flags |= attrib;
    }

    public static void eg_disableAttrib(int el, int attrib) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.flags &= ~attrib;
    }

    public static void eg_setEvent(int el, int event, boolean value) {
        if (value) {
            eg_enableEvent(el, event);
        } else {
            eg_disableEvent(el, event);
        }
    }

    public static void eg_disableEvent(int el, int ecode) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        e.listenEvents &= ~ecode;
    }

    public static void eg_enableEvent(int el, int ecode) {
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        // Mask 29568 covers both the horizontal 896 and vertical 28672 event bits, so enabling any
        // of them initialises the scroll parameters first. Event 4194304 falls outside it.
        if ((29568 & ecode) != 0) {
            p_eg_initScrollParams(e);
        }
        e.listenEvents |= ecode;
    }

    public static void eg_removeElement(int el) {
        p_eg_removeElement(el, false);
    }

    public static void eg_requestChildrenRemoval(int el, int delay) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            // This walks all 250 pool slots instead of the element's childHandles, because each
            // removal shifts entries out of the parent's childHandles. Slots marked removed are
            // skipped.
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_requestRemoval(handle, delay);
            }
            // The modulo lets the last pass read slot 0 again instead of running past the array.
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static void eg_requestChildrenRemoval(int el) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_requestRemoval(handle);
            }
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static void eg_removeChildren(int el) {
        int i;
        int handle = p_eg_elementContainer[0].handle;
        for (i = 0; i < 250; i++) {
            if (!p_eg_elementContainer[i].removed && p_eg_elementContainer[p_eg_getContainerId(handle)].parentHandle == el) {
                eg_removeElement(handle);
            }
            handle = p_eg_elementContainer[(i + 1) % 250].handle;
        }
    }

    public static int eg_getElementType(int el) {
        return p_eg_elementContainer[p_eg_getContainerId(el)].elType;
    }

    public static void p_eg_removeElement(int el, boolean partOfRecursiveRemoval) {
        // The removal event fires first, while the element and its children are still registered
        // and can be queried.
        p_eg_event(el, 131072);
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(el)];
        for (int i = 0; i < e.childHandles_size; i++) {
            // Children are removed with the recursive flag, so none of them edits this element's
            // childHandles while the loop reads it. The whole subtree is freed.
            p_eg_removeElement(e.childHandles[i], true);
        }
        if (p_eg_keyElement == el) {
            // hand key focus to the nearest ancestor flagged 0x80, or to none
            int nKeyElement = p_eg_keyElement;
            // Key focus moves up the parent chain to the first ancestor with flag 128, or to 0
            // when none is found; handle 0 ends the walk.
            if (nKeyElement != 0) {
                do {
                    nKeyElement = p_eg_elementContainer[p_eg_getContainerId(nKeyElement)].parentHandle;
                } while (nKeyElement != 0 && (p_eg_elementContainer[p_eg_getContainerId(nKeyElement)].flags & 128) == 0);
            }
            p_eg_setKeyElement(nKeyElement);
        }
        GuiElement p = p_eg_elementContainer[p_eg_getContainerId(e.parentHandle)];
        if (!(e.parentHandle == -1 || partOfRecursiveRemoval)) {
            for (int j = 0; j < p.childHandles_size; j++) {
                if (p.childHandles[j] == el) {
                    for (int k = j; k < p.childHandles_size - 1; k++) {
                        p.childHandles[k] = p.childHandles[k + 1];
                    }
                    p.childHandles_size--;
                    break;
                }
            }
        }
        // The slot id is pushed onto the free stack before the lookup entry is cleared, because
        // p_eg_getContainerId needs that mapping.
        p_eg_freeSlots[p_eg_freeSlots_size] = p_eg_getContainerId(el);
        p_eg_freeSlots_size++;
        p_eg_setContainerIdLookUp(el, -1);
        p_eg_freeElement(e);
        p_eg_elementAmount--;
    }

    public static boolean p_eg_handleExists(int handle) {
        return p_eg_getContainerId(handle) != -1;
    }

    public static int p_eg_getChildContainerId(GuiElement e, int idx) {
        return p_eg_getContainerId(e.childHandles[idx]);
    }

    public static void p_eg_preinit() {
        p_eg_initialized = false;
    }

    public static void p_eg_init() {
        int i;
        p_eg_insideCallback = false;
        p_eg_initialized = true;
        // The pool is fixed at 250 preallocated elements. A lookup entry of -1 means no slot, and
        // handles start at 1 because 0 is used as "none".
        p_eg_elementContainer = new GuiElement[250];
        for (i = 0; i < 250; i++) {
            p_eg_elementContainer[i] = new GuiElement();
        }
        p_eg_containerIdLookUp = new int[250];
        for (i = 0; i < 250; i++) {
            p_eg_containerIdLookUp[i] = -1;
        }
        p_eg_freeSlots = new int[250];
        p_eg_freeSlots_size = 0;
        p_eg_eventParams = new int[4];
        p_eg_allocKeys();
        p_eg_currentHandle = 1;
        p_eg_initPointer();
        eg_reset();
    }

    public static void eg_setLayer(int handle, int layer) {
        boolean notify;
        GuiElement e = p_eg_elementContainer[p_eg_getContainerId(handle)];
        // The element is raised only when its layer increases.
        if (layer > e.layer) {
            notify = true;
        } else {
            notify = false;
        }
        e.layer = layer;
        if (notify) {
            eg_riseElement(handle);
        }
    }


	public static void eg_riseElement(int handle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		if(el.parentHandle==-1)return;
		GuiElement parent = p_eg_elementContainer[p_eg_getContainerId(el.parentHandle)];
		int childNum=-1;
		for(int i=0; i<parent.childHandles_size; i++)
		{
			if(parent.childHandles[i]==el.handle)
			{
				childNum=i;
				break;
			}
		}
		int moveTo=-1;
		// This finds the insertion point: the first index whose previous sibling has a higher
		// layer. Example: sibling layers [2,0,0] with the element at index 2 and layer 0 gives
		// moveTo 1. The element then moves in front of equal and lower layers but stays behind
		// higher ones.
		for(int i=childNum; i>=0; i--)
		{
			if(i==0 || p_eg_elementContainer[
				p_eg_getContainerId(parent.childHandles[i-1])].layer>el.layer)
			{
				moveTo=i;
				break;
			}
		}
		for(int i=childNum; i>moveTo; i--)
		{
			parent.childHandles[i] = parent.childHandles[i-1];
		}
		parent.childHandles[moveTo] = el.handle;
		// The parent is raised among its own siblings too, up to the root, whose parentHandle is
		// -1.
		if(el.parentHandle!=-1)eg_riseElement(el.parentHandle);
	}
	
	
	/**
	  * returns the time elapsed since the element last received the given event
	  */
	public static int eg_getTimeEventOccurred(int handle, int eventId)
	{
		// eventId is a single-bit mask, and its lowest set bit selects the slot in eventTimeList.
		// Example: 0x400 gives slot 10. The value must be nonzero, because the loop only ends at a
		// set bit, and the bit must be below 24, the list length.
		int bitNum=0;
		while((eventId&1)==0)
		{
			bitNum++;
			eventId>>=1;
		}
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		return smoothtime-el.eventTimeList[bitNum];
	}
	
	/**
	  * allocates and initializes the scrolling parameters once
	  */
	public static void p_eg_initScrollParams(GuiElement el)
	{
		if(el.scrollParams==null)
		{
			// 32+5 entries, where index 36 holds the snap value. The array is allocated only once,
			// so repeated calls keep the existing values.
			el.scrollParams = new int[32+5];
			/* reset positions */
			el.scrollParams[0] = el.scrollParams[1] = 0;
			el.scrollParams[2] = el.scrollParams[3] = 0;
			el.scrollParams[4] = el.scrollParams[5] = 0;
			el.scrollParams[6] = el.scrollParams[7] = 0;
	 		el.scrollParams[9] =    el.scrollParams[11] =    Integer.MIN_VALUE;
			el.scrollParams[8] =    el.scrollParams[10] =    Integer.MAX_VALUE;
			el.scrollParams[29] = el.scrollParams[28] = Integer.MIN_VALUE;
			el.scrollParams[12] =       el.scrollParams[13] =       256<<2;
			el.scrollParams[32+0] =       el.scrollParams[32+1] =       0;
			el.scrollParams[14] =       el.scrollParams[15] =       256;
			el.scrollParams[16] = el.scrollParams[17] = 256;
			el.scrollParams[18] = 256;
			el.scrollParams[19] = el.scrollParams[20] = 256<<2;
			el.scrollParams[21] = 0;
			el.scrollParams[22] = el.scrollParams[23] = 256;
		}
	}
	
	
	/**
	 * appends child to the children of el and makes el its parent
	 */
	public static void p_eg_attachChild(GuiElement el, GuiElement child)
	{
		/* set the parent */
		child.parentHandle  = el.handle;

		// The array grows through p_vec_dbl when it is missing or full. The new child is appended
		// last, with no layer ordering.
		if(el.childHandles==null || el.childHandles_size>=el.childHandles.length)
			el.childHandles = p_vec_dbl(el.childHandles);
		el.childHandles[el.childHandles_size] = child.handle;
		el.childHandles_size++;
	}
	
	public static void p_eg_setStateRecursively(int handle, int state)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		p_eg_setElementState(handle, state);
		for(int i=0; i<el.childHandles_size; i++)
			p_eg_setStateRecursively(el.childHandles[i], state);
	}
	
	/**
	  * requests the removal of the element and all its children
	  */
	public static void eg_requestRemoval(int handle)
	{
		eg_requestRemoval(handle, -2);
	}
	/**
	  * same as eg_requestRemoval(handle), but with a removal delay
	  * counted from the time of the request. -2 requests no delay.
	  */
	public static void eg_requestRemoval(int handle, int delay)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		el.removalTime = delay;
		// With a delay, requestedRemoval stores the request time, so the delay is measured from
		// it. Without a delay, -2 marks an immediate removal.
		if(delay!=-2)el.requestedRemoval = smoothtime;
		else         el.requestedRemoval = -2;
		/* state 4: removed */
		p_eg_setStateRecursively(handle, 4);
	}
	
	/** enables or disables the element and its children. */
	public static void eg_setEnabled(int element, boolean enabled)
	{
		/* state 5: disabled, state 0: normal */
		if(!enabled)
			p_eg_setStateRecursively(element, 5);
		else
		{
			// Only an element that is itself disabled is re-enabled. Its children are then set to
			// 0 whatever their own state is, except removed ones, which stay in state 4.
			if(eg_getElementState(element)==5)
				p_eg_setStateRecursively(element, 0);	
		}
	}
		
	/**
	  * sets the removal delay of the element
	  */
	public static void eg_setRemovalTime(int elementHandle, int t)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
		el.removalTime = t;
	}
	
	/**
	  * adds a new element below parentHandle. without a parent it gets the root handle.
	  */
	public static GuiElement p_eg_addDummyElement(int id, int parentHandle)
	{
		return p_eg_addDummyElement(id, parentHandle, parentHandle==-1);	
	}
	
	public static GuiElement p_eg_addDummyElement(int id, int parentHandle, boolean forceRootHandle)
	{
		//take a free slot
		int slot = p_eg_freeSlots[p_eg_freeSlots_size-1];
		p_eg_freeSlots_size--;
		
		//reset the content
		GuiElement n = p_eg_elementContainer[slot];
		n.removed = false;
		
		if(forceRootHandle)n.handle=0;
		else               n.handle=p_eg_getNextHandle();
		// The lookup must be set before the parent attach below, because attaching resolves both
		// handles through p_eg_getContainerId.
		p_eg_setContainerIdLookUp(n.handle, slot);
		
		n.parentHandle  = parentHandle;
		
		/* reset user and private data */
		n.user = null;
		n.user_size=0;
		n.priv = null;
		n.priv_size = 0;
		/* user data */
		n.user = p_vec_dbl(n.user);
		n.user[n.user_size] = id;
		n.user_size++;
		
		n.elType = 0;
		n.caption  = null;

		n.layer = 0;

		n.h = n.w = 0;
		n.y  = n.x  = 0;
		n.removalTime = 0;
		n.flags       = 0x33f;
		n.listenEvents= 0xBF0C7F;
		n.requestedRemoval = -1;
		n.scrollParams = null;
		n.privFlags=0;
		n.childHandles = null;
		n.childHandles_size = 0;
		// last event times
		n.eventTimeList = new int[24];
		
		p_eg_elementAmount++;
		
		// -1 cannot equal 0, so the following state change always runs and its state-change event
		// reports an old state of -1.
		n.state     = -1;
		p_eg_setElementState(n.handle, 0);
		
		if(parentHandle!=-1)
			p_eg_attachChild(p_eg_elementContainer[p_eg_getContainerId(parentHandle)],
							 p_eg_elementContainer[p_eg_getContainerId(n.handle)]);
		p_eg_event(n.handle, 0x400);
		return n;
	}
	
	/**
	  * returns the handle of the child of -parentHandle- whose aligned position is
	  * nearest to (x, y), or -1 if there is none.
	  * alignFlags 0x10/0x40 move the reference point to the horizontal center/right edge,
	  * 0x20/0x80 to the vertical center/bottom edge.
	  */
	public static int p_eg_findNearestElement(int parentHandle, int x, int y, int alignFlags)
	{
		GuiElement e         = p_eg_elementContainer[p_eg_getContainerId(parentHandle)];
		// The parent must already have scrollParams. This uses the current scroll position, not
		// the interpolated one.
		int screenOfs_x    = e.scrollParams[0]>>6;
		int screenOfs_y    = e.scrollParams[1]>>6;
		// Squared distances are computed in long, because int would overflow for coordinates above
		// about 46000. A child is chosen only if its squared distance is below 0x7FFFFFFF, and on
		// ties the earliest child wins.
		long minLen      =  0x7FFFFFFF;
		int minLen_handle =   -1;
		for(int i=0; i<e.childHandles_size; i++)
		{
			GuiElement c = 
						   p_eg_elementContainer[p_eg_getContainerId(e.childHandles[i])];
			int ofsX, ofsY;
			ofsX = c.x+p_eg_getScrollOffsetX(c.handle, screenOfs_x);
			ofsY = c.y+p_eg_getScrollOffsetY(c.handle, screenOfs_y);
			//align positions
			if((alignFlags&0x0010)!=0)ofsX+=c.w>>1;
			if((alignFlags&0x0040)!=0)ofsX+=c.w;
			if((alignFlags&0x0020)!=0)ofsY+=c.h>>1;
			if((alignFlags&0x0080)!=0)ofsY+=c.h;
			
			long distX = ofsX-x;
			long distY = ofsY-y;
			long newLen  = distX*distX+distY*distY;
			if(newLen<minLen)
			{
				minLen=newLen;
				minLen_handle = c.handle;
			}
		}
		return minLen_handle;
	}
	
	/** triggers an element to change states. this will cause a 'state-change' signal */
	public static void p_eg_setElementState(int elHandle, int state)
	{
		if (elHandle == -1) return;
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		// State 4 is final: once an element is marked removed, no later call can change its state
		// again, so enabling or refocusing a removal-requested element has no effect.
		if (el.state==4)return;
		if (el.state==state) return;
		int oldState = el.state;
		
		/* removed? */
		if (state == 4)
		{
			p_eg_event(elHandle,0x800);
		}
		/* disabled or enabled again */
		if(state == 5)
		{
			p_eg_event(elHandle,0x80000);
		}
		else if(el.state==5)
		{
			p_eg_event(elHandle,0x40000);
		}
		//normal stuff
		if(state==3)
		{
			if(eg_getScrollParameter(el.handle,21)!=0){
				//remember the snap value
				el.scrollParams[32+4] = eg_getSnapValue(el.handle);
			}
		}
		else if(el.state!=3)
		{
			// el.state still holds the old state here, because the assignment comes after the
			// events. Transitions out of state 3 send no transition event, and 2 to 1 sends none
			// either.
			if(el.state==2)
			{
				if(state==1);
				else if(state==0)p_eg_event(elHandle, 0x20);
			}
			else if(el.state==0)
			{
				if(state==1)p_eg_event(elHandle, 0x4);
				else if(state==2)p_eg_event(elHandle, 0x10);
			}
			else if(el.state==1)
			{
				if(state==0)p_eg_event(elHandle, 0x8);
				else if(state==2)p_eg_event(elHandle, 0x10);
			}
		}
		
		//raise the focused element among its siblings
		if(state==2)
		{
			eg_riseElement(el.handle);
		}
		el.state=state;
		el.stateTime = smoothtime;
		
		/* notify - call function AFTER setting the new state */
		if(eg_elementExists(elHandle))//can be removed through any above call
		{
			p_eg_setEventParam(0,oldState);
			p_eg_setEventParam(1,	 state);
			p_eg_event(elHandle,0x100000);
		}
	}
	
	
	/** gets the time elapsed since the last state change of the element */
	public static int eg_getElementStateTime(int handle)
	{
		return smoothtime-p_eg_elementContainer[p_eg_getContainerId(handle)].stateTime;
	}
	
	/** returns the state of the element, -1 for no element. */
	public static int eg_getElementState(int elHandle)
	{
		return elHandle!=-1?p_eg_elementContainer[p_eg_getContainerId(elHandle)].state:-1;
	}
	
	/** gets the parent handle of the element.  */
	public static int eg_getParentHandle(int elHandle)
	{
		// A missing element reports 0, the root handle, as its parent, not -1.
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle;
	}
	/** gets the position within the parent.  */
	public static int eg_getElementLocalX(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].x;
	}
	public static int eg_getElementLocalY(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].y;
	}
	
	/** gets the dimensions of the element.  */
	public static int eg_getElementWidth(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].w;
	}
	public static int eg_getElementHeight(int elHandle)
	{
		return elHandle==-1?0:p_eg_elementContainer[p_eg_getContainerId(elHandle)].h;
	}
	public static void eg_setElementDimensions(int handle, int x, int y, int w, int h)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
		el.x=x; el.y=y;
		el.w=w; el.h=h;
	}


	public static int p_egi_paramCallback(int elHandle, int param, int data0, int data1)
	{
		if(elHandle==-1)return -1;
		int[] paramCallbackData = {data0,data1};
		p_eg_insideCallback = true;
		data0 = p_egi_paramCallback(elHandle, param, paramCallbackData);
		p_eg_insideCallback = false;
		return data0;
	}
	
	public static int p_egi_paramCallback(int elHandle, int param, int[] data)
	{
		if(elHandle==-1)return -1;
		int data0 = p_eg_el_paramCallback(elHandle, param, data);
		//the element's own callback has priority; MIN_VALUE means it did not handle the request
		if(data0 != Integer.MIN_VALUE)return data0;
		p_eg_insideCallback = true;
		data0 = egi_paramCallback(elHandle, 
						  p_eg_elementContainer[p_eg_getContainerId(elHandle)].user, 
						  param, data);
		p_eg_insideCallback = false;
		return data0;
	}
	
	/** returns the scroll offset given by the element's callback,
	 *  or ofsData if the callback does not handle it */
	public static int p_eg_getScrollOffsetX(int elHandle, int ofsData)
	{
		GuiElement element = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		int redrawPos = (p_eg_physicsCounter<<6)/16;
		int callbackOfs;
		p_eg_insideCallback = true;
		callbackOfs = p_egi_paramCallback(elHandle, 0,null);
		p_eg_insideCallback = false;
		// Param 0 asks for the x offset and param 1 for the y offset. When the callback returns
		// MIN_VALUE, the given ofsData is kept.
		ofsData = callbackOfs!=Integer.MIN_VALUE ? callbackOfs : ofsData;
		return ofsData;
	}
	
	public static int p_eg_getScrollOffsetY(int elHandle, int ofsData)
	{
		GuiElement element = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		
		int redrawPos = (p_eg_physicsCounter<<6)/16;
		//allow callback to influence the position
		int callbackOfs;
		p_eg_insideCallback = true;
		callbackOfs = p_egi_paramCallback(elHandle, 1,null);
		p_eg_insideCallback = false;
		ofsData = callbackOfs!=Integer.MIN_VALUE ? callbackOfs : ofsData;
		return ofsData;
	}
	
	/** gets the linear interpolated x scroll position in fixed point. */
	public static int eg_getScrollXFP(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		// mul is physicsCounter*4, so a counter range of 0..16 maps to weights 0..64 between the
		// previous (index 2) and current (index 0) position. Example: current 640, previous 0 and
		// counter 8 give 320 in fixed point, or 5 pixels. The products are done in long so they
		// cannot overflow int.
		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[0]*mul+el.scrollParams[2]*(64-mul))>>6);
	}
	
	/** same as eg_getScrollXFP(handle) but in pixels. */
	public static int eg_getScrollX(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		// >>12 removes the weight scale (>>6) and the <<6 fixed point in one step.
		return (int)((el.scrollParams[0]*mul+el.scrollParams[2]*(64-mul))>>12);
	}
	
	/** gets the linear interpolated y scroll position in fixed point. */
	public static int eg_getScrollYFP(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;

		long mul     = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[1]*mul+el.scrollParams[3]*(64-mul))>>6);
	}
	
	/** same as eg_getScrollYFP(handle) but in pixels. */
	public static int eg_getScrollY(int elHandle)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if (el.scrollParams==null) return 0;
		
		long mul    = ((long)p_eg_physicsCounter<<6)/16;
		return (int)((el.scrollParams[1]*mul+el.scrollParams[3]*(64-mul))>>12);
	}

	
	public static int eg_getElementScreenX(int elHandle)
	{
		return p_eg_getElementScreenX(elHandle, 0);
	}
	/**
	  * adds the screen offset of the element and its parents to x.
	  */
	public static int p_eg_getElementScreenX(int elHandle, int x)
	{
		if (elHandle != -1)
		{
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
			
			int parentScrollX = 0;
			// The parent's interpolated pixel scroll can be replaced by the child's own callback
			// (param 0). The recursion adds each ancestor's x until it reaches a parentHandle of
			// -1.
			if(el.parentHandle!=-1)parentScrollX = 
					p_eg_getScrollOffsetX(el.handle,eg_getScrollX(el.parentHandle));
			
			x = p_eg_getElementScreenX(el.parentHandle, el.x+x+parentScrollX);
		}
		return x;
	}
	public static int eg_getElementScreenY(int elHandle)
	{
		return p_eg_getElementScreenY(elHandle, 0);
	}
	public static int p_eg_getElementScreenY(int elHandle, int y)
	{
		if (elHandle != -1)
		{
			GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
			
			int parentScrollY = 0;
			if(el.parentHandle!=-1)parentScrollY = 
					p_eg_getScrollOffsetY(el.handle,eg_getScrollY(el.parentHandle));
			
			y = p_eg_getElementScreenY(el.parentHandle, el.y+y+parentScrollY);
		}
		return y;
	}
	
	public static int p_eg_screenToElementX(int elHandle, int x)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		// This subtracts the element's own scroll and that of every ancestor, using current rather
		// than interpolated positions and no callback offsets. The result is therefore in the
		// element's scrolled content coordinates.
		if(el.scrollParams!=null)x-=el.scrollParams[0]>>6;
		x-=el.x;
		if(el.parentHandle!=-1)x=p_eg_screenToElementX(el.parentHandle, x);		
		return x;
	}
	
	public static int p_eg_screenToElementY(int elHandle, int y)
	{
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
		if(el.scrollParams!=null)y-=el.scrollParams[1]>>6;
		y-=el.y;
		if(el.parentHandle!=-1)y=p_eg_screenToElementY(el.parentHandle, y);		
		return y;
	}
	
	public static void p_eg_createRootElement()
	{
		// A parent of -1 forces handle 0. Width and height follow the screen resolution.
		GuiElement root = p_eg_addDummyElement(0, -1);
		root.handle = 0;
		root.y		 = 0;
		root.x		 = 0;
		root.w = dynamic_X_RES;
		root.h = dynamic_Y_RES;
		eg_setAttribute(0, 0x400, true);
		eg_setCaption(0, "ROOT");
	}
	
	
	public static void p_eg_freeElement(GuiElement el)
	{
		if(el.childHandles!=null)
			el.childHandles=null;
		if(el.user!=null)
		{
			el.user = null;
			el.user_size=0;
		}
		if(el.priv!=null)
		{
			el.priv = null;
			el.priv_size=0;
		}
		
		if(el.eventTimeList!=null)
			el.eventTimeList=null;
		
		if(el.scrollParams!=null)
			el.scrollParams=null;
		if(el.caption!=null)
			el.caption=null;
		
		// mark the slot as free
		el.removed = true;
	}
	
	
	public static void p_eg_free()
	{
		p_eg_freeKeys();		
		// The container has a fixed size of 250 slots, which matches eg_reset.
		for(int i=0; i<250; i++)
		{
			p_eg_freeElement(p_eg_elementContainer[i]);
			p_eg_elementContainer[i]=null;
		}
		p_eg_elementContainer=null;
		p_eg_freeSlots = null;
		p_eg_eventParams = null;
		p_eg_containerIdLookUp=null;
	}
	
	/** sets the element that gains key focus first
	  */
	public static void eg_setDefaultElement(int handle)
	{
		p_eg_defaultElement = handle;
		// Key focus moves to the default element only under controller 1, and only when no key
		// element is set or the current one lacks flag 0x80.
		if(eg_getActiveController()==1
			&&   p_eg_defaultElement!=-1
			&&  (p_eg_keyElement==-1
			||   (p_eg_elementContainer[p_eg_getContainerId(p_eg_keyElement)].flags&0x80)==0))
			p_eg_setKeyElement(p_eg_defaultElement);		
	}
	
	
	public static void eg_reset()
	{
		/* free elementContainer */
		for(int i=0; i<250; i++)
		{
			p_eg_freeElement(p_eg_elementContainer[i]);
		}
		/* mark all slots as free */
		p_eg_freeSlots_size=0;
		// Slots are pushed from 249 down to 0, so slot 0 ends on top. The root element created
		// below is therefore the first one popped and lands in slot 0.
		for(int i=250-1; i>=0; i--)
		{
			p_eg_freeSlots[p_eg_freeSlots_size] = i;
			p_eg_freeSlots_size++;
		}
		/* reset general information */
		p_eg_prevLogicDTime = 0;
		p_eg_elementAmount  = 0;
		// The lookup has to be cleared before p_eg_createRootElement, which writes a new entry for
		// handle 0.
		for(int i=0; i<250; i++)
			p_eg_containerIdLookUp[i]=-1;
		p_eg_physicsCounter=0;
		p_eg_createRootElement();
		p_eg_controller=1;
		eg_setDefaultElement(-1);
		p_eg_resetControllers();
		p_eg_resetKeyBinds();
		p_eg_defaultElement=-1;
		eg_setNaviHeuristics(NAVI_WEIGHT);
	}
	
	public static void eg_setCaption(int handle, String caption)
	{
		// Java string concatenation turns a null caption into the text "null", so caption is never
		// null after this call.
		p_eg_elementContainer[p_eg_getContainerId(handle)].caption = "" + caption;		
	}
	
	public static String eg_getCaption(int handle)
	{
		return p_eg_elementContainer[p_eg_getContainerId(handle)].caption;		
	}
	
	/** stores data at index n of the element's private data, growing it when needed */ 
	public static void p_eg_setPriv(int handle, int n, int data)
	{
		if(p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size<=n)
		{
			int j = p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size-n;
			
			// This appends n+1 zeros starting at the current priv_size, whatever that size is.
			// Example: size 2 and n 3 give size 6. Every new entry reads 0 until it is set.
			for(int i=0; i<=n; i++)
			{
				if(p_eg_elementContainer[p_eg_getContainerId(handle)].priv==null || p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size>=p_eg_elementContainer[p_eg_getContainerId(handle)].priv.length)
					p_eg_elementContainer[p_eg_getContainerId(handle)].priv=p_vec_dbl(p_eg_elementContainer[p_eg_getContainerId(handle)].priv);
				p_eg_elementContainer[p_eg_getContainerId(handle)].priv[p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size]=0;
				p_eg_elementContainer[p_eg_getContainerId(handle)].priv_size++;
			}
		}
		p_eg_elementContainer[p_eg_getContainerId(handle)].priv[n]=data;
	}
	
	public static int p_eg_getPriv(int handle, int n)
	{
		// n must lie within priv_size, which means p_eg_setPriv must have reached n first.
		// Otherwise priv may be null or too short.
		return p_eg_elementContainer[p_eg_getContainerId(handle)].priv[n];
	}


    public static void eg_setUser(int handle,int n,int data)
         {
                         int vc = 0;

                         // check if we request bigger map
                         if (p_eg_elementContainer[p_eg_getContainerId(handle)].user_size <= n)
                         {
                                 // calculate how much elements to push
                                 vc = p_eg_elementContainer[p_eg_getContainerId(handle)].user_size - n;
                                 // push elements
                                 for (int i = 0; i <= n; i++)
                                 {
                                         // call vec to increase our vector when really needed
                                         if (p_eg_elementContainer[p_eg_getContainerId(handle)].user ==null||p_eg_elementContainer[p_eg_getContainerId(handle)].user_size >= p_eg_elementContainer[p_eg_getContainerId(handle)].user.length)
                                                 {
                                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user = p_vec_dbl(p_eg_elementContainer[p_eg_getContainerId(handle)].user);
                                                }
                                         // set in neutral value
                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user[p_eg_elementContainer[p_eg_getContainerId(handle)].user_size]= 0;
                                         p_eg_elementContainer[p_eg_getContainerId(handle)].user_size++;
                                 }
                         }

                         // set new value
                         p_eg_elementContainer[p_eg_getContainerId(handle)].user[n]= data;

    }

    public static int eg_getUser(int handle,int n)
          {
                         // Returns 0 when no user storage exists or n is past the filled size, the
                         // same value eg_setUser puts in the slots it adds.
                         if ((p_eg_elementContainer[p_eg_getContainerId(handle)].user == null) || (p_eg_elementContainer[p_eg_getContainerId(handle)].user_size <= n))
                         return 0;
                 else
                         return p_eg_elementContainer[p_eg_getContainerId(handle)].user[n];

    }

    public static void p_eg_paint(GuiElement el)
          {

                         int ox, oy, ow, oh;

                                 // Without flag 1, neither this element nor any of its children is
                                 // painted.
                                 if ((el.flags & 1) != 0)
                                 {

                                         // store current clip
                                         ox=p_clipx0;
                                         oy=p_clipy0;
                                         ow=(p_clipx1-p_clipx0);
                                         oh=(p_clipy1-p_clipy0);

                                         int elX=eg_getElementScreenX(el.handle);
                                         int elY=eg_getElementScreenY(el.handle);

                                         // do some graphic for el element window

                                         if ((el.flags & 0x40) != 0)
                                         {

                                                      // Pass 0 runs before the children and pass 1 after
                                                      // them. Elements with elType 0 go through egi_paint,
                                                      // the others through p_eg_el_paint.
                                                      if (el.elType!= 0)
                                                      p_eg_el_paint(el.handle, 0, elX, elY, el.w, el.h);
                                                      else
                                                 {
                                                         // The flag is true only while egi_paint runs, so
                                                         // code it calls can tell it is inside a paint
                                                         // callback.
                                                         p_eg_insideCallback = true;
                                                         egi_paint(el.handle, el.user, 0, elX,elY,el.w,el.h);
                                                         p_eg_insideCallback= false;
                                                 }
                                         }// end do some graphic frame
                                         // Children are clipped to this element's rectangle plus
                                         // one pixel on the right and bottom.
                                         eg_intersectClip(elX,elY,el.w+1,el.h+1);
                                         // do frame.draw children
                                          for (int idx = el.childHandles_size-1; idx >= 0; idx--)
                                         {
                                                 p_eg_paint(p_eg_elementContainer[p_eg_getChildContainerId(el,idx)]);
                                        }

                                         // The clip is restored before pass 1, so that pass draws
                                         // over the children without the element's own clip.
                                         t_gfx_setClip(ox, oy, ow, oh); // restore previous clip
                                           if ((el.flags & 0x40) != 0)
                                         {

                                                      if (el.elType!= 0)
                                                      p_eg_el_paint(el.handle, 1, elX, elY, el.w, el.h);
                                                      else
                                                 {
                                                         p_eg_insideCallback = true;
                                                         egi_paint(el.handle, el.user, 1, elX,elY,el.w,el.h);
                                                         p_eg_insideCallback= false;
                                                 }
                                         }// end do some graphic frame

                                 }

    }


    // ================= ELEMENT WRAPPERS/UTIL FNs ===============


    /** Moves the element by dx, dy with respect to its current position. */
    public static void eg_moveElement(int elHandle, int dx, int dy)
    {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elHandle)];
        el.x+= dx;
        el.y+= dy;
    }


    // Removes the first element whose requested removal time has passed (or that asked for immediate removal).
    public static void p_eg_removeRequested()
    {
        // Only the first 250 slots are scanned. The break means at most one element is removed per
        // call, and others wait for later logic ticks.
        for (int nh=0; nh < 250;nh ++)
        {
                GuiElement el= p_eg_elementContainer[nh];
                if(el.removed == false)
                if(el.requestedRemoval!=-1)
                if ( ((smoothtime- el.requestedRemoval) >= el.removalTime) ||
                    (el.requestedRemoval == -2))
                {
                        p_eg_removeElement(el.handle, false);
                       break;
                }
        }

    }


    // Recursively checks the children first, then fires the scroll finished event on this element
    // if it was scrolling and has stopped.
    public static void p_eg_checkScrollStop(GuiElement el)
    {
            // Children are checked before their parent. The modulo keeps the look-ahead index in
            // range on the final increment, when idx equals childHandles_size.
            for (int idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size>0)?p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles[0]:-1; idx < p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size; idx++, child = p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles[idx % p_eg_elementContainer[p_eg_getContainerId(el.handle)].childHandles_size])
            {
                    p_eg_checkScrollStop(p_eg_elementContainer[p_eg_getContainerId(child)]);
            }

            if (el.scrollParams ==null)
                 return ;
            if (el.handle < 0)
                 return;

            boolean currentlyScrolling = false;
            boolean scrollingX;
            boolean scrollingY;
                    // A speed under 32 (half a pixel in fixed point) counts as stopped, unless the
                    // element is in state 3, which always counts as scrolling.
                    if ((eg_getCurrentScrollVelocityX(el.handle) <0?-eg_getCurrentScrollVelocityX(el.handle):eg_getCurrentScrollVelocityX(el.handle)) < 32
                    && eg_getElementState(el.handle)!= 3)
                            scrollingX = false;
                    else
                            scrollingX = true;
                    if ((eg_getCurrentScrollVelocityY(el.handle) <0?-eg_getCurrentScrollVelocityY(el.handle):eg_getCurrentScrollVelocityY(el.handle)) < 32
                            && eg_getElementState(el.handle)!= 3)
                            scrollingY = false;
                    else
                            scrollingY = true;
            currentlyScrolling = scrollingX || scrollingY;

            // Bit 1 of privFlags holds last step's scrolling state, so the stop event fires once,
            // on the step where scrolling ends.
            boolean previouslyScrolling = ((el.privFlags & 1)!= 0);
            if (!currentlyScrolling && previouslyScrolling)
            {
                    p_eg_event(el.handle,8388608);
            }
            el.privFlags &= ~1;
            if (currentlyScrolling)
                    el.privFlags|= 1;
    }

    public static void p_eg_logic(GuiElement el)
    {
            // Removed elements are skipped along with their whole subtree.
            if (el.removed)
                    return;
            // Elements with a negative handle skip their own logic but still process their
            // children.
            if (el.handle >= 0)
                    p_eg_el_logic(el.handle);

            for (int idx = 0; idx < el.childHandles_size; idx++)
            {
                    int containerId = p_eg_getChildContainerId(el,idx);
                    if (containerId >= 0)
                            p_eg_logic(p_eg_elementContainer[containerId]);
            }

    }
    public static void eg_computeBoundingBox(int element)
    {
        // With no children, min stays above max, which marks an empty box. Child x and y are
        // relative to the parent.
        eg_bbox_x_min = Integer.MAX_VALUE; // huge values.
            eg_bbox_y_min = Integer.MAX_VALUE;
            eg_bbox_x_max = Integer.MIN_VALUE;
            eg_bbox_y_max = Integer.MIN_VALUE;

            GuiElement el = p_eg_elementContainer[ p_eg_getContainerId(element)];
            for (int idx = 0; idx < el.childHandles_size; idx++)
                    {
                            GuiElement child = p_eg_elementContainer[p_eg_getContainerId(el.childHandles[idx])];
                            if (eg_bbox_x_min > child.x)
                                    eg_bbox_x_min = child.x;
                            if (eg_bbox_y_min > child.y)
                                    eg_bbox_y_min = child.y;
                            if (eg_bbox_x_max < (child.x + child.w))
                                    eg_bbox_x_max = child.x + child.w;
                            if (eg_bbox_y_max < (child.y + child.h))
                                    eg_bbox_y_max = child.y + child.h;
                    }


    }

    public static void eg_paint(int handle)
    {
        p_eg_paint(p_eg_elementContainer[p_eg_getContainerId(handle)]);
    }
    public static void eg_paint()
    {
        p_eg_paint( p_eg_elementContainer[0]);
    }

     public static int eg_addFrame(int id, int parentHandle, int x, int y, int w, int h,boolean paint)
     {
            GuiElement el=p_eg_addDummyElement(id,parentHandle);
             el.x=  x;
             el.y=  y;
             el.w=  w;
             el.h=  h;
             // Flag 0x40 enables the element's own paint calls. Without it only the children are
             // painted.
             if(paint)
             el.flags|=0x40;
             return el.handle;
    }


    public static void p_eg_hoverElement(int elHandle)
            {
                    p_eg_setElementState(elHandle, 1);
                    // Hovering promotes only ancestors in state 0, so a pressed or disabled
                    // ancestor keeps its state.
                    for (int iEl = p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle; iEl != -1; iEl = p_eg_elementContainer[p_eg_getContainerId(iEl)].parentHandle)
                    if (eg_getElementState(iEl)== 0)
                    {
                            p_eg_setElementState(iEl, 1);
                    }
            }

    public static void p_eg_unhoverElement(int elHandle)
            {
                    if (!p_eg_isElementDisabled(elHandle))
                            p_eg_setElementState(elHandle, 0);
                    // Unhovering resets every ancestor to 0 except disabled ones, whatever state
                    // they held.
                    for (int iEl = p_eg_elementContainer[p_eg_getContainerId(elHandle)].parentHandle; iEl != -1; iEl = p_eg_elementContainer[p_eg_getContainerId(iEl)].parentHandle)
                            if (!p_eg_isElementDisabled(iEl))
                            p_eg_setElementState(iEl, 0);
            }


      public static int eg_addButton(int id, int parent, String txt, int x, int y, int w, int h)
            {
                    int ret = eg_addFrame(id, parent, x, y, w, h,true);
                    eg_setCaption(ret, txt);
                    eg_enableAttrib(ret,128);
                    eg_enableAttrib(ret,2048);
                    eg_enableAttrib(ret,4096);
                    return ret;
            }


    public static boolean p_eg_isElementDisabled(int el) {
                    int state = eg_getElementState(el);
                    // States 4 and 5 are disabled. Disabled elements and their whole subtree are
                    // never returned by hit testing.
                    return (state == 5 || state == 4);
            }


    public static int p_eg_getElementAt(GuiElement el, int x, int y)
            {
                    int elX = eg_getElementScreenX(el.handle);
                    int elY = eg_getElementScreenY(el.handle);
                    int elW = el.w;
                    int elH = el.h;
                    if ((el.flags& 0x1000) !=0)
                    {
                            if (el.state == 2)
                            {
                                    // For flag 0x1000 in state 2, the hit area grows on every side
                                    // by (X_RES + Y_RES) / 20. At 800x480 that is 64 px per side,
                                    // so the width grows by 128.
                                    elX -= (dynamic_X_RES + dynamic_Y_RES)/20;
                                    elY -= (dynamic_X_RES + dynamic_Y_RES)/20;
                                    elW += ((dynamic_X_RES + dynamic_Y_RES)/20)*2;
                                    elH += ((dynamic_X_RES + dynamic_Y_RES)/20)*2;
                            }
                    }
                    // The hit test is half open: x == elX + elW is outside.
                    if (x >= elX && y >= elY && x < (elX + elW) && y < (elY + elH))
                            if (!p_eg_isElementDisabled(el.handle))
                            {
                                            // Index 0 is painted last and is therefore topmost, so
                                            // the first child that reports a hit wins.
                                            for (int idx = 0; idx < el.childHandles_size; idx++) // check each child from topmost down
                                            {
                                                    int containerId = p_eg_getChildContainerId(el,idx);
                                                    if (containerId >= 0)
                                                    {
                                                            int ret = p_eg_getElementAt(p_eg_elementContainer[containerId], x, y);
                                                            if (ret != -1)
                                                            return ret;
                                                    }
                                            }
                                            return el.handle;

                            }
                    return -1;
            }

    public static void eg_setScrollBounds(int handle,int min_x,int min_y,int max_x,int max_y)
    {
            GuiElement el = p_eg_elementContainer[ p_eg_getContainerId(handle)];
            p_eg_initScrollParams(el);
            // Scroll bounds are stored in pixels, not fixed point: slots 8 and 9 are the X max and
            // min, and slots 10 and 11 the Y max and min.
            el.scrollParams[8] = max_x;
            el.scrollParams[10] = max_y;
            el.scrollParams[9] = min_x;
            el.scrollParams[11] = min_y;
    }


    public static boolean eg_elementExists(int handle)
            {
                    // A slot can hold a different element later, so the stored handle must match
                    // exactly.
                    return (p_eg_getContainerId(handle) != -1) && (p_eg_elementContainer[p_eg_getContainerId(handle)].handle == handle);
            }


    public static void p_eg_attachForceTo(int handle, int scrx, int scry)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
                    if (scrx != -1)
                    {
                            // Flags 0x10 and 0x20 allow movement along X and Y. On a blocked axis
                            // the attach point copies the force position, which leaves no pull
                            // along that axis. An argument of -1 leaves that axis unchanged.
                            if ((el.flags & 0x10) != 0)
                                    el.scrollParams[4] = p_eg_screenToElementX(handle, scrx) << 6;
                            else
                                    el.scrollParams[4] = el.scrollParams[6];
                    }
                    if (scry != -1)
                    {
                            if ((el.flags & 0x20) != 0)
                                    el.scrollParams[5] = p_eg_screenToElementY(handle, scry) << 6;
                            else
                                    el.scrollParams[5] = el.scrollParams[7];
                    }
            }

    public static void p_eg_setForcePosition(int handle, int scrx, int scry)
    {
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            if (scrx != -1)
            {
                    // This mirrors p_eg_attachForceTo, but writes slots 6 and 7 from the screen
                    // point and copies slots 4 and 5 on a blocked axis.
                    if ((el.flags & 0x10) != 0)
                            el.scrollParams[6] = p_eg_screenToElementX(handle, scrx) << 6;
                    else
                            el.scrollParams[6] = el.scrollParams[4];
            }
            if (scry != -1)
            {
                    if ((el.flags & 0x20) != 0)
                            el.scrollParams[7] = p_eg_screenToElementY(handle, scry) << 6;
                    else
                            el.scrollParams[7] = el.scrollParams[5];
            }
    }


    public static int p_eg_getElementAt(int x, int y)
            {
                    return p_eg_getElementAt(p_eg_elementContainer[0], x, y);
            }


    public static int eg_getActiveController()
            {
                    return p_eg_controller;
            }

    public static  void p_eg_logic()
    {
            // controller logic runs before the fixed-step physics
            p_eg_controllerLogic();


            int currDTime = timedelta;
            int dt = p_eg_prevLogicDTime;
            p_eg_physicsCounter += timedelta;
            // Physics runs in fixed steps of 16 time units, and the remainder carries over to the
            // next call. For example, with the counter at 0 and timedelta 40, two steps run and 8
            // is left for the next frame.
            while (p_eg_physicsCounter >= 16) {
                    p_eg_controllerPhysics();
                    p_eg_physicsStep(p_eg_elementContainer[0]);
                    p_eg_checkScrollStop(p_eg_elementContainer[0]);
                    p_eg_physicsCounter -= 16;
            }


            // Element logic and removals run after all physics steps for this frame.
            p_eg_logic(p_eg_elementContainer[0]);
            p_eg_removeRequested();
            p_eg_prevLogicDTime = currDTime;
    }

    public static void eg_setScrollParameter(int handle, int paramId, int paramValue)
    {
            // 0x8000 marks a value given in pixels, stored in fixed point
            if ((paramId & 0x8000) != 0)
            {
                    paramId &= ~0x8000;
                    // The 0x8000 bit is stripped so it never reaches the array index. The value is
                    // scaled by 64, so 10 px is stored as 640.
                    paramValue <<= 6;
            }
            p_eg_initScrollParams(p_eg_elementContainer[p_eg_getContainerId(handle)]);
            p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId] = paramValue;
    }

    public static int eg_getScrollParameter(int handle, int paramId)
            {
                    p_eg_initScrollParams(p_eg_elementContainer[p_eg_getContainerId(handle)]);
                    if((paramId & 0x8000)!=0)
                            return p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId & ~0x8000] >> 6;
                    else
                            return p_eg_elementContainer[p_eg_getContainerId(handle)].scrollParams[paramId];
            }

    public static int p_eg_computeBoundForceY(GuiElement el, int scr_y)
    {
            int forceY = 0;
            if (el.scrollParams!= null)
            {
                    int scr_y_min = el.scrollParams[11];
                    int scr_y_max = el.scrollParams[10];
                    // Positions are fixed point with 6 fractional bits, while bounds are in
                    // pixels. Integer.MIN_VALUE and Integer.MAX_VALUE mean no bound, and the
                    // sentinel test is needed because MIN_VALUE << 6 gives 0 and MAX_VALUE << 6
                    // gives -64. The force is the fixed-point distance back inside the bound. For
                    // example, with a minimum of 0 and scr_y of -128, forceY is 128, which is 2
                    // px.
                    if (scr_y < (scr_y_min << 6) && scr_y_min != Integer.MIN_VALUE)
                            forceY = (scr_y_min << 6) - scr_y;
                    if (scr_y > (scr_y_max << 6) && scr_y_max != Integer.MAX_VALUE )
                            forceY = (scr_y_max << 6) - scr_y;
            }
            return forceY;
    }
    public static int p_eg_computeBoundForceX(GuiElement el, int scr_x)
            {
                    int forceX = 0;
                    if (el.scrollParams!= null)
                    {
                            int scr_x_min = el.scrollParams[9];
                            int scr_x_max = el.scrollParams[8];
                            // This mirrors the Y version: the bounds are pixels, the sentinels
                            // mean unbounded, and the result is a fixed-point push back inside the
                            // bound.
                            if (scr_x < (scr_x_min << 6) && scr_x_min != Integer.MIN_VALUE)
                                    forceX = (scr_x_min << 6) - scr_x;
                            if (scr_x > (scr_x_max << 6)&& scr_x_max != Integer.MAX_VALUE )
                                    forceX = (scr_x_max << 6) - scr_x;
                    }
                    return forceX;
            }


    // returns whether childCandidate is a direct child of element
    public static boolean eg_isChildOf(int element, int childCandidate)
            {
                    boolean found = false;
                    for (int idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size>0)?p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[0]:-1; idx < p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size; idx++, child = p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[idx % p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size])
                    {
                            if (child == childCandidate)
                            {
                                    found = true;
                                    break;
                            }
                    }
                    return found;
            }


    //==================== SCROLLING APIs
    public static void eg_scrollToImmediatelyFP(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            // Adding 32 before the shift rounds to the nearest pixel before
                            // comparing with the pixel bounds. For example, 95 gives 1 and 96
                            // gives 2. A clamped value is replaced by the bound in fixed point.
                            if ((scrX + 32) >> 6 < el.scrollParams[9])
                                    scrX = el.scrollParams[9] << 6;
                            if ((scrX + 32) >> 6 > el.scrollParams[8])
                                    scrX = el.scrollParams[8] << 6;
                            // Both the current position and slot 2 are set so the jump happens
                            // with no motion. Setting slot 28 to MIN_VALUE drops any pending
                            // target set by eg_scrollTo.
                            el.scrollParams[2] = el.scrollParams[0] = scrX;
                            // MIN_VALUE marks no pending X target.
                            el.scrollParams[28] = Integer.MIN_VALUE;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if ((scrY + 32) >> 6 < el.scrollParams[11])
                                    scrY = el.scrollParams[11] << 6;
                            if ((scrY + 32) >> 6 > el.scrollParams[10])
                                    scrY = el.scrollParams[10] << 6;
                            el.scrollParams[3] = el.scrollParams[1] = scrY;
                            el.scrollParams[29] = Integer.MIN_VALUE;
                    }
            }

    /**
     * Same as eg_scrollToImmediatelyFP, but scrX and scrY are in pixels and are shifted into fixed
     * point after clamping. Integer.MIN_VALUE leaves that axis unchanged.
     */
    public static void eg_scrollToImmediately(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            if (scrX < el.scrollParams[9])
                                    scrX = el.scrollParams[9];
                            if (scrX > el.scrollParams[8])
                                    scrX = el.scrollParams[8];
                            el.scrollParams[2] = el.scrollParams[0] = scrX << 6;
                            el.scrollParams[28] = Integer.MIN_VALUE;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if (scrY < el.scrollParams[11])
                                    scrY = el.scrollParams[11];
                            if (scrY > el.scrollParams[10])
                                    scrY = el.scrollParams[10];
                            el.scrollParams[3] = el.scrollParams[1] = scrY << 6;
                            el.scrollParams[29] = Integer.MIN_VALUE;
                    }
            }

    /**
     * Only records a clamped target position in fixed point (slots 28 and 29). Movement toward it
     * is left to the physics steps. Integer.MIN_VALUE leaves that axis unchanged.
     */
    public static void eg_scrollTo(int element, int scrX, int scrY)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                    if (el.scrollParams == null)
                            return;
                    if (scrX != Integer.MIN_VALUE)
                    {
                            if (scrX < el.scrollParams[9])
                                    scrX = el.scrollParams[9];
                            if (scrX > el.scrollParams[8])
                                    scrX = el.scrollParams[8];
                            el.scrollParams[28] = scrX << 6;
                    }
                    if (scrY != Integer.MIN_VALUE)
                    {
                            if (scrY < el.scrollParams[11])
                                    scrY = el.scrollParams[11];
                            if (scrY > el.scrollParams[10])
                                    scrY = el.scrollParams[10];
                            el.scrollParams[29] = scrY << 6;
                    }
            }


    public static int eg_getSnapValue(int handle)
            {
                    GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
                    int snapValue = el.scrollParams[27];
                    // Only values 2 and 3 scale by the snap interval; value 1 returns slot 27
                    // unscaled, and anything else returns 0.
                    switch (el.scrollParams[21]) // the direction along which we got snapped.
                    {
                    case 1:
                            // no interpretation
                            break;
                    case 2:
                    case 3:
                            int snapInterval = el.scrollParams[24];
                            // This is fixed-point division by the interval. For example, with slot
                            // 27 at 250 and slot 24 at 6400, the result is 250 * 64 / 6400 = 2.
                            snapValue = (snapValue << 6) / snapInterval;
                            break;
                    default: // no snap happened
                            snapValue =0;
                            break;

                    }
                    return snapValue;

            }


    public static int p_eg_getScrollXFromSnapValue(int handle, int value)
    {
            int result = -1;
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            int snapValue = el.scrollParams[27];
            // The interval is kept in fixed point, so it is shifted down to pixels before
            // multiplying. The result is -1 when slot 21 is neither 2 nor 3.
            int snapInterval = el.scrollParams[24] >> 6;
            switch (el.scrollParams[21])
            {
                    case 2:
                            result = value * snapInterval;
                            break;
                    case 3:
                            result = el.scrollParams[0];
                            break;
            }

            return result;
    }
    public static int p_eg_getScrollYFromSnapValue(int handle, int value)
    {
            int result = -1;
            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(handle)];
            int snapValue = el.scrollParams[27];
            int snapInterval =  el.scrollParams[24] >> 6;
            switch (el.scrollParams[21])
            {
                    case 2:
                            result = el.scrollParams[1];
                            break;

                    case 3:
                            result = value * snapInterval;
                            break;

            }

            return result;
    }

    public static int p_eg_getGlobalX(int element, int localX)
            {
                    if(element != -1)
                    {
                            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                            int scrX = 0;
                            if (el.scrollParams != null)
                                    scrX = el.scrollParams[0] >> 6;
                           // This recurses up through the parents, adding each element's x until
                           // parentHandle is -1.
                           return p_eg_getGlobalX(p_eg_elementContainer[p_eg_getContainerId(element)].parentHandle,el.x + localX);
                    }
                    return localX;
            }

    public static int p_eg_getGlobalY(int element, int localY)
            {
                    if(element != -1)
                    {
                            GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
                            int scrY = 0;
                            if (el.scrollParams != null)
                                    scrY = el.scrollParams[1] >> 6;
                            // The position is summed up through the parents until parentHandle is
                            // -1, adding each element's y and its scroll offset in pixels.
                            return p_eg_getGlobalY(p_eg_elementContainer[p_eg_getContainerId(element)].parentHandle,localY + el.y + scrY);
                    }
                    return localY;
            }


    public static int p_eg_getSnapValueForCurrentScrollPosition(GuiElement el) {
        // Mode 1 yields the nearest element from p_eg_findNearestElement. Modes 2/3 round the raw
        // scroll position to a multiple of [24], since snapXD/snapYD stay 0. Other modes give
        // MIN_VALUE.
        int snap_mode = el.scrollParams[21];
        int scr_x = el.scrollParams[0];
        int scr_y = el.scrollParams[1];
        int snapXD = 0;
        int snapYD = 0;
        int snap_interval = el.scrollParams[24];
        int currentSnapping = Integer.MIN_VALUE;
        if (snap_mode == 1) {
            snapXD = el.scrollParams[25];
            snapYD = el.scrollParams[26];
            int alignment = el.scrollParams[24];
            currentSnapping = p_eg_findNearestElement(
                el.handle,
                snapXD,
                snapYD,
                alignment
            );
        }
        else if (snap_mode == 2) {
            currentSnapping = eg_nearestDivisible(snapXD + scr_x, snap_interval);
        } else if (snap_mode == 3) {
            currentSnapping = eg_nearestDivisible(snapYD + scr_y, snap_interval);
        }
        return currentSnapping;
    }

    public static void p_eg_physicsStep(GuiElement el) {
        int ox = 0, oy = 0;
        int fx0, fx1, fx2 = 0, fx3 = 0, fy0, fy1, fy2 = 0, fy3 = 0;
        if (el.scrollParams != null) {
            int dragStrengthX,
                dragStrengthY,
                borderRigidityX,
                borderRigidityY,
                frictionX,
                frictionY,
                borderFrictionFactor,
                speed_max_x,
                speed_max_y,
                snapXD, snapYD,
                snapStrengthX,
                snapStrengthY,
                currentSnapping;
            int scr_x = el.scrollParams[0];
            int scr_y = el.scrollParams[1];
            int scr_fx1 = el.scrollParams[6];
            int scr_fy1 = el.scrollParams[7];
            int scr_fx0 = el.scrollParams[4];
            int scr_fy0 = el.scrollParams[5];
            int scr_x_min = el.scrollParams[9],
                scr_x_max = el.scrollParams[8],
                scr_y_min = el.scrollParams[11],
                scr_y_max = el.scrollParams[10];
            ox = el.scrollParams[2];
            oy = el.scrollParams[3];
            int scr_x_dest = el.scrollParams[28];
            int scr_y_dest = el.scrollParams[29];
            dragStrengthX = el.scrollParams[12];
            dragStrengthY = el.scrollParams[13];
            borderRigidityX = el.scrollParams[14];
            borderRigidityY = el.scrollParams[15];
            frictionX = el.scrollParams[16];
            frictionY = el.scrollParams[17];
            borderFrictionFactor = el.scrollParams[18];
            speed_max_x = el.scrollParams[19];
            speed_max_y = el.scrollParams[20];
            snapXD = el.scrollParams[25];
            snapYD = el.scrollParams[26];
            snapStrengthX = el.scrollParams[22];
            snapStrengthY = el.scrollParams[23];
            currentSnapping = el.scrollParams[27];
            // Scroll positions are fixed point, 64 units per pixel. [30]/[31] hold the pixel
            // scroll position taken at events 128 and 4096. Bounds [8] to [11], snap anchors
            // [25]/[26] and offsets [32]/[33] are in pixels.
            int click_x = el.scrollParams[30] << 6;
            int click_y = el.scrollParams[31] << 6;

            boolean verticalBoundEnabled, horizontalBoundEnabled;
            verticalBoundEnabled = (el.flags & 0x200) != 0;
            horizontalBoundEnabled = (el.flags & 0x100) != 0;

            int scr_x_orig = scr_x, scr_y_orig = scr_y;
            fx0 = scr_fx1 - scr_fx0;
            fy0 = scr_fy1 - scr_fy0;
            fx1 = p_eg_computeBoundForceX(el, scr_x);
            fy1 = p_eg_computeBoundForceY(el, scr_y);
            if (!verticalBoundEnabled) fy1 = 0;
            if (!horizontalBoundEnabled) fx1 = 0;
            int a_x = scr_x - ox;
            int a_y = scr_y - oy;
            long fx_1 = borderRigidityX * fx1,
                fx_2 = dragStrengthX * fx0,
                fx_34 = 0;
            long fy_1 = borderRigidityY * fy1,
                fy_2 = dragStrengthY * fy0,
                fy_34 = 0;

            int snap_mode = el.scrollParams[21];
            boolean snappingActivated = (snap_mode != 0);

            if (snappingActivated) {
                long dx = 0, dy = 0;
                int exOffX = 0;
                int exOffY = 0;
                // nvx is the velocity after one more friction step. The distance below is nvx
                // squared over twice the friction, signed like the velocity. Example: a_x 640 and
                // frictionX 64 give nvx 576 and dx 2592, about 40 pixels. frictionX and frictionY
                // divide here, so snapping needs them nonzero.
                long nvx = a_x - (long) (a_x == 0 ? 0 : (a_x < 0 ? -1 : 1)) * frictionX;
                long nvy = a_y - (long) (a_y == 0 ? 0 : (a_y < 0 ? -1 : 1)) * frictionY;
                // distance still travelled until friction stops the scrolling
                dx = ((nvx * nvx / frictionX) * (a_x == 0 ? 0 : (a_x < 0 ? -1 : 1))) >> 1;
                dy = ((nvy * nvy / frictionY) * (a_y == 0 ? 0 : (a_y < 0 ? -1 : 1))) >> 1;
                // The offset from [32]/[33] is chosen by the direction moved since the press, so
                // the nearest snap point is looked up that many pixels further along that
                // direction.
                if (scr_x - click_x > 0) {
                    exOffX = -el.scrollParams[32] << 6;
                }
                if (scr_x - click_x < 0) {
                    exOffX = el.scrollParams[32] << 6;
                }
                if (scr_y - click_y > 0) {
                    exOffY = -el.scrollParams[33] << 6;
                }
                if (scr_y - click_y < 0) {
                    exOffY = el.scrollParams[33] << 6;
                }
                if (snap_mode == 1) {
                    int scrollingToX = (snapXD << 6) - (int) dx;
                    int scrollingToY = (snapYD << 6) - (int) dy;
                    int align = el.scrollParams[24];
                    int snapDest = p_eg_findNearestElement(
                        el.handle,
                        (scrollingToX + exOffX) >> 6,
                        (scrollingToY + exOffY) >> 6,
                        align
                    );
                    int currentSnapGuess = p_eg_findNearestElement(
                        el.handle,
                        (exOffX >> 6) + snapXD,
                        (exOffY >> 6) + snapYD,
                        align
                    );
                    // Pulls only when the element nearest the projected stop and the one nearest
                    // the current anchor are the same. A new target fires event 65536 with its
                    // handle as param 0, whatever the state.
                    if (snapDest != -1 && currentSnapGuess != -1 && snapDest == currentSnapGuess) {
                        GuiElement snapEl = p_eg_elementContainer[p_eg_getContainerId(snapDest)];
                        if (currentSnapping != snapDest) {
                            p_eg_setEventParam(0, snapDest);
                            el.scrollParams[27] = snapDest;
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snapDest;
                        }
                        if (el.state == 0 || el.state == 1) {
                            // This is the element's scrolled position. 0x10/0x40 add half or all
                            // of the width, and 0x20/0x80 add half or all of the height. Minus
                            // binds tighter than the shift, so the difference is scaled to fixed
                            // point.
                            int elX = snapEl.x + (scr_x >> 6),
                                elY = snapEl.y + (scr_y >> 6);
                            if ((align & 0x10) != 0) elX += snapEl.w >> 1;
                            if ((align & 0x40) != 0) elX += snapEl.w;
                            if ((align & 0x20) != 0) elY += snapEl.h >> 1;
                            if ((align & 0x80) != 0) elY += snapEl.h;
                            fx2 = snapXD - elX << 6;
                            fy2 = snapYD - elY << 6;
                        }
                    }
                }
                if (snap_mode == 2 || snap_mode == 3) {
                    // [24] is the snap interval here but holds the alignment flags in mode 1.
                    int snapInterval = el.scrollParams[24];
                    if (snap_mode == 2) {
                        // Mode 2 drops the projected travel and snaps to the slot nearest the
                        // current position. Mode 3 keeps dy.
                        dx = 0;
                        int snap4x = eg_nearestDivisible(scr_x - exOffX + (int) dx, snapInterval);
                        int xForSnap = eg_nearestDivisible(scr_x - exOffX, snapInterval);
                        if (snap4x >> 6 < scr_x_min) snap4x = scr_x_min << 6;
                        if (xForSnap >> 6 < scr_x_min) xForSnap = scr_x_min << 6;
                        if (snap4x >> 6 > scr_x_max) snap4x = scr_x_max << 6;
                        if (xForSnap >> 6 > scr_x_max) xForSnap = scr_x_max << 6;
                        // Mode 2 stores a rounded pixel position and reports a rounded index.
                        // Example: interval 6400 and snap4x 12800 give index (3200+12800)/6400 = 2
                        // and position (12800+32)>>6 = 200. Mode 3 truncates both.
                        if (currentSnapping != snap4x + (1 << 5) >> 6) {
                            p_eg_setEventParam(0, (snapInterval / 2 + snap4x) / snapInterval);
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snap4x + (1 << 5) >> 6;
                        }
                        // Pulls only when the projected and current slots agree and the state is 0
                        // or 1.
                        if (snap4x == xForSnap && (el.state == 0 || el.state == 1)) {
                            fx2 = snap4x - scr_x;
                        }
                    }
                    if (snap_mode == 3) {
                        int snap4y = eg_nearestDivisible(scr_y - exOffY + (int) dy, snapInterval);
                        int yForSnap = eg_nearestDivisible(scr_y - exOffY, snapInterval);
                        if (snap4y >> 6 < scr_y_min) snap4y = scr_y_min << 6;
                        if (yForSnap >> 6 < scr_y_min) yForSnap = scr_y_min << 6;
                        if (snap4y >> 6 > scr_y_max) snap4y = scr_y_max << 6;
                        if (yForSnap >> 6 > scr_y_max) yForSnap = scr_y_max << 6;

                        if (currentSnapping != snap4y >> 6) {
                            p_eg_setEventParam(0, snap4y / snapInterval);
                            p_eg_event(el.handle, 65536);
                            currentSnapping = snap4y >> 6;
                        }
                        if (snap4y == yForSnap && (el.state == 0 || el.state == 1)) {
                            fy2 = snap4y - scr_y;
                        }
                    }
                }
            }
            
            if (scr_x_dest != Integer.MIN_VALUE) {
                fx3 = scr_x_dest - scr_x;
                // The destination is dropped once fx3 is 0 to 63, under a pixel. Values -1 to -64
                // shift to -1 and keep it. MIN_VALUE in [28]/[29] means no destination.
                if (fx3 >> 6 == 0) {
                    el.scrollParams[28] = Integer.MIN_VALUE;
                }
            }
            if (scr_y_dest != Integer.MIN_VALUE) {
                fy3 = scr_y_dest - scr_y;
                if (fy3 >> 6 == 0) {
                    el.scrollParams[29] = Integer.MIN_VALUE;
                }
            }
            // An active destination overrides the snap pull. Both are weighted by snapStrength.
            if (fx3 != 0) fx2 = 0;
            if (fy3 != 0) fy2 = 0;
            fx_34 = (long) (fx3 * snapStrengthX) + (fx2 * snapStrengthX);
            fy_34 = (long) (fy3 * snapStrengthY) + (fy2 * snapStrengthY);
            int ax = (int) (fx_2 + fx_1 + fx_34 >> 6);
            int ay = (int) (fy_2 + fy_1 + fy_34 >> 6);
            // The cap is speed_max times 35 fixed-point units per step. It limits acceleration
            // here and velocity again after friction and the overshoot check.
            int maxVX = speed_max_x * 35;
            int maxVY = speed_max_y * 35;
            if (ax < -maxVX) ax = -maxVX;
            else if (ax > maxVX) ax = maxVX;
            if (ay < -maxVY) ay = -maxVY;
            else if (ay > maxVY) ay = maxVY;
            // Velocity is the current position minus the position at the start of the previous
            // step.
            int vx = (scr_x - ox) + ax;
            int vy = (scr_y - oy) + ay;
            int svx = frictionX, svy = frictionY;
            // Friction is multiplied while a border or drag force acts.
            if (fx1 != 0 || fx0 != 0) svx *= borderFrictionFactor;
            if (fy1 != 0 || fy0 != 0) svy *= borderFrictionFactor;
            svx *= -(vx == 0 ? 0 : (vx < 0 ? -1 : 1));
            svy *= -(vy == 0 ? 0 : (vy < 0 ? -1 : 1));
            // Friction may bring the velocity to zero but never reverse it.
            if ((svx < 0 ? -svx : svx) > (vx < 0 ? -vx : vx)) {
                svx = -vx;
            }
            if ((svy < 0 ? -svy : svy) > (vy < 0 ? -vy : vy)) {
                svy = -vy;
            }
            vx += svx;
            vy += svy;

            // The summed spring pull divided by the summed strengths of the springs now acting
            // gives the offset to the point where they balance. With dragStrengthY zero and no
            // border, snap or destination force acting, no force acts either and the point is 0.
            int edyStrength = (fy1 != 0 ? borderRigidityY : 0) + dragStrengthY + (fy3 != 0 ? snapStrengthY : 0) + (fy2 != 0 ? snapStrengthY : 0);
            int edy = edyStrength == 0 ? 0 : (int) ((fy_1 + fy_2 + fy_34) / edyStrength); // distance to the equilibrium point
            if (ay != 0) {
                // If this step (vy plus half of ay) heads toward the balance point and would pass
                // it, ay and vy are scaled by |edy|/step and then halved, so the step covers half
                // the remaining distance. Example: edy 640, ay 256, vy 1152 give a step of 1280,
                // which becomes vy 288 plus 32, so 320.
                if ((((ay >> 1) + vy) == 0 ? 0 : ((ay >> 1) + vy) < 0 ? -1 : 1) == ((edy == 0 ? 0 : (edy < 0 ? -1 : 1)))
                && (edy < 0 ? -edy : edy) < ((ay >> 1) + vy < 0 ? -((ay >> 1) + vy) : (ay >> 1) + vy)) {
                    int speedY;
                    if ((ay >> 1) + vy < 0) speedY = -((ay >> 1) + vy); else speedY = vy + (ay >> 1);
                    if (speedY > 0) {
                        ay = (int) (((long) (int) ((long) (edy < 0 ? -edy : edy) * ay >> 6) << 6) / speedY) >> 1;
                        vy = (int) (((long) (int) ((long) (edy < 0 ? -edy : edy) * vy >> 6) << 6) / speedY) >> 1;
                    }
                }
            }
            int edxStrength = (fx1 != 0 ? borderRigidityX : 0) + dragStrengthX + (fx3 != 0 ? snapStrengthX : 0) + (fx2 != 0 ? snapStrengthX : 0);
            int edx = edxStrength == 0 ? 0 : (int) ((fx_1 + fx_2 + fx_34) / edxStrength); // distance to the equilibrium point
            if (ax != 0) {
                if ((((ax >> 1) + vx) == 0 ? 0 : ((ax >> 1) + vx) < 0 ? -1 : 1) == ((edx == 0 ? 0 : (edx < 0 ? -1 : 1)))
                && (edx < 0 ? -edx : edx) < ((ax >> 1) + vx < 0 ? -((ax >> 1) + vx) : (ax >> 1) + vx)) {
                    int speedX;
                    if ((ax >> 1) + vx < 0) speedX = -((ax >> 1) + vx); else speedX = vx + (ax >> 1);
                    if (speedX > 0) {
                        ax = (int) (((long) (int) ((long) (edx < 0 ? -edx : edx) * ax >> 6) << 6) / speedX) >> 1;
                        vx = (int) (((long) (int) ((long) (edx < 0 ? -edx : edx) * vx >> 6) << 6) / speedX) >> 1;
                    }
                }
            }

            if (vx < -maxVX) vx = -maxVX;
            else if (vx > maxVX) vx = maxVX;
            if (vy < -maxVY) vy = -maxVY;
            else if (vy > maxVY) vy = maxVY;

            // The displacement is v plus a/2. [34]/[35] keep it for
            // eg_getCurrentScrollVelocityX/Y.
            int dx = vx + (ax >> 1);
            int dy = vy + (ay >> 1);
            el.scrollParams[34] = dx;
            el.scrollParams[35] = dy;
            scr_x = (scr_x + dx);
            scr_y = (scr_y + dy);

            // The start-of-step position becomes the previous position, so the next velocity
            // equals this displacement.
            ox = scr_x_orig;
            oy = scr_y_orig;
            el.scrollParams[2] = ox;
            el.scrollParams[3] = oy;
            el.scrollParams[6] = scr_fx1;
            el.scrollParams[7] = scr_fy1;
            el.scrollParams[0] = scr_x;
            el.scrollParams[1] = scr_y;
            el.scrollParams[27] = currentSnapping;
        }

        // Children are stepped after the parent, even when this element has no scroll params.
        for (int i = 0; i < el.childHandles_size; i++) {
            int id = el.childHandles[i];
            p_eg_physicsStep(p_eg_elementContainer[p_eg_getContainerId(id)]);
        }
    }

    public static int eg_getCurrentScrollVelocityX(int el) {
        GuiElement handleEl = p_eg_elementContainer[p_eg_getContainerId(el)];
        return handleEl.scrollParams[34];
    }

    public static int eg_getCurrentScrollVelocityY(int el) {
        GuiElement handleEl = p_eg_elementContainer[p_eg_getContainerId(el)];
        return handleEl.scrollParams[35];
    }

    public static int eg_getAmountOfChildElements(int element) {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
        // A null child array counts as 0 whatever the stored size.
        return el.childHandles == null ? 0 : el.childHandles_size;
    }

    public static void p_eg_setController(int ctrlId) {
        int oldController;
        // Reselecting the current controller changes nothing. p_eg_resetControllers sets 0 first
        // so that selecting 1 still sets the focus.
        if (ctrlId == p_eg_controller) return;
        oldController = p_eg_controller;
        p_eg_controller = ctrlId;
        // Leaving pointer control unhovers the last hovered element. Entering key control focuses
        // the default element, or handle 0. Leaving it clears the focus with -1.
        if (oldController == 2 && p_eg_pointerPrevHoverElement != -1) {
            if (eg_elementExists(p_eg_pointerPrevHoverElement)) {
                p_eg_unhoverElement(p_eg_pointerPrevHoverElement);
            }
        }
        if (ctrlId == 1) {
            if (p_eg_defaultElement != -1) {
                p_eg_setKeyElement(p_eg_defaultElement);
            } else {
                p_eg_setKeyElement(0);
            }
        }
        if (oldController == 1) {
            p_eg_setKeyElement(-1);
        }
    }

    public static void p_eg_controllerPhysics() {
        if (p_eg_controller == 2) p_eg_pointerPhysics();
        else if (p_eg_controller == 1) p_eg_keyPhysics();
    }

    public static void p_eg_controllerLogic() {
        if (p_eg_controller == 2) p_eg_pointerLogic();
    }

    public static void p_eg_resetControllers() {
        p_eg_controller = 0;
        p_eg_resetPointer();
        p_eg_initKeys();
        p_eg_setController(1);
    }

    /**
     * Climbs the parents until an element listens to every bit of the mask. Returns -1 past the
     * root.
     */
    public static int p_eg_getElementListeningEvents(int elementHandle, int eventMask) {
        if (elementHandle == -1) return -1;
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
        return
            (el.listenEvents & eventMask) == eventMask ? el.handle :
            p_eg_getElementListeningEvents(el.parentHandle, eventMask); 
    }

    public static int p_eg_getElementListeningEventsAt(int eventMask, int x, int y) {
        int handle = p_eg_getElementAt(x, y);
        return p_eg_getElementListeningEvents(handle, eventMask);
    }

    public static void p_eg_setEventParam(int paramId, int value) {
        p_eg_eventParams[paramId] = value;
    }

    public static boolean eg_isScrollable(int elementId) {
        GuiElement el = p_eg_elementContainer[p_eg_getContainerId(elementId)];
        return el.scrollParams != null;
    }

    public static int eg_getEventParam(int paramId) {
        return p_eg_eventParams[paramId];
    }

    public static boolean eg_doAction(int element, int action) {
        GuiElement el;
        el = p_eg_elementContainer[p_eg_getContainerId(element)];
        if (p_eg_isElementDisabled(element)) return false;
        switch (action) {
            case 0:
                if (eg_getActiveController() == 1) {
                    p_eg_setKeyElement(element);
                }
                break;
            case 1:
                // Action 1 fires event 64 at the element's centre. Disabled elements give false,
                // and other actions give true.
                p_eg_setEventParam(2, eg_getElementWidth(element) >> 1);
                p_eg_setEventParam(3, eg_getElementHeight(element) >> 1);
                p_eg_event(element, 64);
                break;
        }
        return true;
    }

    public static void p_eg_event(int elementHandle, int eventId) {
        int i, ev;
        GuiElement el;
        if (!p_eg_initialized || elementHandle == -1) return;
        el = p_eg_elementContainer[p_eg_getContainerId(elementHandle)];
        // Bubbles up when the element listens to none of the event's bits, which is an any-bit
        // test unlike p_eg_getElementListeningEvents. It stops at handle -1.
        if ((el.listenEvents & eventId) == 0) {
            p_eg_event(el.parentHandle, eventId);
            return;
        }
        ev = eventId;
        // Stamps smoothtime for each of the low 24 bits that is set.
        for (i = 0; i < 24; i++) {
            if ((ev & 1) == 1) el.eventTimeList[i] = smoothtime;
            ev >>= 1;
        }
        // Records the press scroll position for the direction test in p_eg_physicsStep. An element
        // receiving 128 or 4096 needs scrollParams.
        if (eventId == 128) {
            el.scrollParams[30] = eg_getScrollX(elementHandle);
        }
        if (eventId == 4096) {
            el.scrollParams[31] = eg_getScrollY(elementHandle);
        }
        if (eventId == 4 || eventId == 16) {
            if ((el.flags & 0x800) != 0) {
                eg_riseElement(el.handle);
            }
        }
        p_eg_keypad_event(elementHandle, eventId);
        if (el.elType != 0) p_eg_el_event(elementHandle, eventId);
        p_eg_insideCallback = true;
        egi_event(elementHandle, el.user, eventId);
        p_eg_insideCallback = false;
    }

    public static boolean p_eg_keyPressed(int keyCode) {
        boolean retVal;
        // Key 350 is handled as a pointer press.
        if (mrg_isKey(keyCode, 350)) {
            p_eg_setController(2);
            retVal = p_eg_pointerPressed();
            p_eg_removeRequested();
        } else {
            retVal = p_eg_processKeyEvent(keyCode, true);
        }
        return retVal;
    }

    public static boolean p_eg_keyReleased(int keyCode) {
        boolean retVal;
        if (mrg_isKey(keyCode, 350)) {
            p_eg_setController(2);
            retVal = p_eg_pointerReleased();
            p_eg_removeRequested();
        } else {
            retVal = p_eg_processKeyEvent(keyCode, false);
        }
        return retVal;
    }

    public static boolean p_eg_processKeyEvent(int keyCode, boolean down) {
        // Captured before the event, since handlers may move the focus or remove the element. Its
        // existence is checked below.
        int origKeyElement = p_eg_keyElement;
        int key_event_ret = KEY_NOTHING;
        boolean preventsKeyDefault;
        int oldController;
        oldController = eg_getActiveController();
        p_eg_setController(1);
        p_eg_setEventParam(0, keyCode);
        p_eg_event(p_eg_keyElement, down ? 1 : 2);
        // The first key after another controller only switches to key control.
        if (oldController == 1) {
            key_event_ret = p_eg_keyEvent(keyCode, down, false);
        }
        preventsKeyDefault = false;
        if (
                origKeyElement != -1 &&
                eg_elementExists(origKeyElement)
        ) {
            if ((p_eg_elementContainer[p_eg_getContainerId(origKeyElement)].flags & 0x400) != 0) {
                preventsKeyDefault = true;
            } else {
                preventsKeyDefault = false;
            }
        }
        p_eg_removeRequested();
        // True unless p_eg_keyEvent returned 3 or the element focused before had 0x400. A result
        // of 1 always gives true.
        return !(key_event_ret == KEY_MOVE || preventsKeyDefault) || key_event_ret == KEY_SELCHANGE;
    }

    /**
     * Example: width 100, bounding box x 0 to 300 and margin 10 give offX1 -200, passed as -210,
     * and offX0 0, passed as 10. Content that fits gets only the margin either way.
     */
    public static void eg_util_setScrollBoundsAuto(int element, int margin) {
        eg_computeBoundingBox(element);
        int h = eg_getElementHeight(element);
        int w = eg_getElementWidth(element);
        int offY0 = - eg_bbox_y_min;
        int offY1 = h - eg_bbox_y_max;
        int offX0 = - eg_bbox_x_min;
        int offX1 = w - eg_bbox_x_max;
        eg_setScrollBounds(
            element,
            offX1 < 0 ? offX1 - margin : - margin,
            offY1 < 0 ? offY1 - margin : - margin,
            offX0 > 0 ? offX0 + margin : margin,
            offY0 > 0 ? offY0 + margin : margin
        );
    }

	// ** misc **


	public static void eg_util_setSliderScrollParams (int element) {
		int idx = 0;
		int child;
		int minx = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int miny = Integer.MAX_VALUE;
		int maxy = Integer.MIN_VALUE;
		// The index wraps with % so that the final increment does not read past the child array.
		// With no children the body never runs.
		for (idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size > 0 ? p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[0] : - 1); idx < p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size; child = p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[++idx % p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size]) {
			int cx = eg_getElementLocalX(child) + (eg_getElementWidth(child) >> 1);
			int cy = eg_getElementLocalY(child) + (eg_getElementHeight(child) >> 1);
			if (cx < minx) minx = cx; if (cx > maxx) maxx = cx;
			if (cy < miny) miny = cy; if (cy > maxy) maxy = cy;
		}
		int elCx = eg_getElementWidth(element) >> 1;
		int elCy = eg_getElementHeight(element) >> 1;
		// Scroll range that can bring each child's centre to the element's centre. Example: width
		// 100 with child centres from 20 to 180 gives x bounds -130 to 30.
		int offY0 = elCy - miny;
		int offY1 = elCy - maxy;
		int offX0 = elCx - minx;
		int offX1 = elCx - maxx;
		eg_setScrollBounds(element, offX1 < 0 ? offX1 : 0, offY1 < 0 ? offY1 : 0, offX0 > 0 ? offX0 : 0,
				offY0 > 0 ? offY0 : 0);
		// snap type, snap alignment and snap point
		eg_setScrollParameter(element, 21, 1);
		// 16 + 32 selects centre alignment on both axes, as tested in eg_util_scrollElementTo.
		// Parameters 25 and 26 are the element's own centre.
		eg_setScrollParameter(element, 24, 16 + 32);
		eg_setScrollParameter(element, 25, eg_getElementWidth(element) >> 1);
		eg_setScrollParameter(element, 26, eg_getElementHeight(element) >> 1);
	}

	public static void eg_util_scrollModularSelectionX (int element, int sel, int mod) {
		p_eg_util_scrollModularSelection(element, sel, mod, true);
	}

	public static void eg_util_scrollModularSelectionY (int element, int sel, int mod) {
		p_eg_util_scrollModularSelection(element, sel, mod, false);
	}

	public static void p_eg_util_scrollModularSelection (int element, int sel, int mod, boolean horiz) {
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
		// The first scroll parameter keeps 6 fractional bits, so shifting by 6 gives the
		// whole-unit position that sel is compared against.
		int cur = el.scrollParams[1 - 1] >> 6;
		// Floor modulo that also works for negative indices, so a selection of -1 with mod 5 maps
		// to 4 and -5 maps to 0. The plain % above is used only for non-negative values.
		int selM = sel >= 0 ? sel % mod : sel - ((sel + 1) / mod - 1) * mod;
		int curM = cur >= 0 ? cur % mod : cur - ((cur + 1) / mod - 1) * mod;
		// Three candidate moves: direct, wrapping forward and wrapping backward. The smallest
		// absolute one wins, and ties fall to d2. Example with mod 5, curM 0 and selM 4: d0 4, d1
		// 9, d2 -1, so the scroll moves back by one.
		int d0 = (selM) - (curM);
		int d1 = (selM) - (curM) + mod;
		int d2 = (selM) - (curM) - mod;
		if ((Math.abs(d0)) < (Math.abs(d1)) && (Math.abs(d0)) < (Math.abs(d2))) {
			eg_scrollTo(element, horiz ? cur + d0 : Integer.MIN_VALUE, horiz ? Integer.MIN_VALUE : cur + d0);
		} else if ((Math.abs(d1)) < (Math.abs(d2))) {
			eg_scrollTo(element, horiz ? cur + d1 : Integer.MIN_VALUE, horiz ? Integer.MIN_VALUE : cur + d1);
		} else {
			eg_scrollTo(element, horiz ? cur + d2 : Integer.MIN_VALUE, horiz ? Integer.MIN_VALUE : cur + d2);
		}
	}

	public static void eg_util_scrollElementTo (int element, int x, int y, int align) {
		GuiElement el = p_eg_elementContainer[p_eg_getContainerId(element)];
		GuiElement cont = p_eg_elementContainer[p_eg_getContainerId(el.parentHandle)];
		int scrx = p_eg_getScrollOffsetX(element, eg_getScrollX(el.parentHandle));
		int scry = p_eg_getScrollOffsetY(element, eg_getScrollY(el.parentHandle));
		int curx = el.x + scrx;
		int cury = el.y + scry;
		int w = eg_getElementWidth(element);
		int h = eg_getElementHeight(element);
		// Horizontal anchor: 0x10 is the centre, 0x40 the right edge, and anything else, including
		// both bits set, is the left edge. Vertical uses 0x20 and 0x80 the same way.
		if (((align) & 0x50) == 0x10)
			curx += w >> 1;
		if (((align) & 0x50) == 0x40)
			curx += w;
		if (((align) & 0xA0) == 0x20)
			cury += h >> 1;
		if (((align) & 0xA0) == 0x80)
			cury += h;
		int dx = (x) - curx;
		int dy = (y) - cury;
		// Moves the parent's scroll so the chosen anchor of the element lands on (x, y).
		eg_scrollTo(el.parentHandle, scrx + dx, scry + dy);
	}

	public static boolean eg_util_scrollToDirection (int element, int dx, int dy) {
		int nEl;
		switch (eg_getScrollParameter(element, 21)) {
		case 2:
			if (dx > 0)
				eg_scrollTo(element, eg_getScrollX(element) - eg_getScrollParameter(element, 32792), eg_getScrollY(element));
			else if (dx < 0)
				eg_scrollTo(element, eg_getScrollX(element) + eg_getScrollParameter(element, 32792), eg_getScrollY(element));
			return dx != 0 ? true : false;
		case 3:
			if (dy > 0)
				eg_scrollTo(element, eg_getScrollX(element), eg_getScrollY(element) - eg_getScrollParameter(element, 32792));
			else if (dy < 0)
				eg_scrollTo(element, eg_getScrollX(element), eg_getScrollY(element) + eg_getScrollParameter(element, 32792));
			return dy != 0 ? true : false;
		default:
			// The direction is shifted by 6 so it uses the same 6-bit fractional scale as the
			// scroll position.
			nEl = eg_navigate(eg_getSnapValue(element), dx << 6, dy << 6, false);
			// Neighbours outside this element are ignored, and false tells the caller nothing
			// moved.
			if (nEl != -1 && eg_isChildOf(element, nEl)) {
				eg_util_scrollElementTo(nEl, eg_getScrollParameter(element, 25), eg_getScrollParameter(element, 26), eg_getScrollParameter(element, 24));
				return true;
			}
			return false;
		}
	}

	public static void eg_util_adjustElementSizeForChilds (int handle, int margin) {
		int idx = 0;
		int child;
		int mx = 0, my = 0;
		for (idx = 0, child = (p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size > 0 ? p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[0] : - 1); idx < p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size; child = p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[++idx % p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size]) {
			int x = eg_getElementLocalX(child);
			int y = eg_getElementLocalY(child);
			int w = eg_getElementWidth(child);
			int h = eg_getElementHeight(child);
			// Sizes start at 0, so with no children the element becomes margin by margin. The
			// position is kept.
			if (mx <= x + w)
				mx = x + w;
			if (my <= y + h)
				my = y + h;
		}
		eg_setElementDimensions(handle, eg_getElementScreenX(handle), eg_getElementScreenY(handle), mx + margin, my + margin);
	}

	// ** highscore stuff **


	public static int hs_queryPlace (int table, int score) {
		if (hs_currentTable != table || hs_data_int == null)
			hs_load(table);
		// A strict comparison, so a score equal to an existing one ranks below it. Returns -1 when
		// the score misses the top ten.
		for (int i = 0; i < 10; i++)
			if (score > hs_data_int[0 + i])
				return i;
		return - 1;
	}

	public static int hs_addScore (int table, String name, int score, int extra, int sessionID,
			String checksum) {
		if (hs_currentTable != table || hs_data_int == null)
			hs_load(table);
		int scorePosition = - 1;

		for (int i = 0; i < 10; i++) {
			if (score > hs_data_int[0 + i]) {
				if (sessionID == 0) {
					// "non session" score
					// just open a slot where the new score will be placed
					for (int j = 10 - 2; j >= i; j--) {
						for (int k = 0; k < 5; k++)
							hs_data_int[j + 1 + k * 10] = hs_data_int[j + k * 10];
						for (int k = 0; k < 2; k++)
							hs_data_string[j + 1 + k * 10] = hs_data_string[j + k * 10];
					}
				} else {
					// "session" score
					// first look if upper score of session is above the new score
					int sessionRow = - 1;
					// The last match wins, so sessionRow is the lowest-ranked row with this
					// session id.
					for (int j = 0; j < 10; j++) {
						if (hs_data_int[40 + j] == sessionID)
							sessionRow = j;
					}
					if (sessionRow == - 1) {
						// case 1: session not found in highscore list yet
						// open a slot for the new entry as usual
						for (int j = 10 - 2; j >= i; j--) {
							for (int k = 0; k < 5; k++)
								hs_data_int[j + 1 + k * 10] = hs_data_int[j + k * 10];
							for (int k = 0; k < 2; k++)
								hs_data_string[j + 1 + k * 10] = hs_data_string[j + k * 10];
						}
					} else if (sessionRow < i) {
						// case 2: the session still has an active upper score
						// which is higher than the new score
						// so we dont add the new score in this case
						break;
					} else if (sessionRow > i) {
						// case 3: the session has entrys closer to the top
						// of the highscore table
						// so we move those down some ranks
						for (int j = sessionRow - 1; j >= i; j--) {
							for (int k = 0; k < 5; k++)
								hs_data_int[j + 1 + k * 10] = hs_data_int[j + k * 10];
							for (int k = 0; k < 2; k++)
								hs_data_string[j + 1 + k * 10] = hs_data_string[j + k * 10];
						}
					}
				}
				// finally store the new entry
				hs_data_int[0 + i] = score;
				// A temporary value, replaced by the 1-based position pass below.
				hs_data_int[10 + i] = i;
				hs_data_int[20 + i] = extra;
				hs_data_int[30 + i] = (int) (System.currentTimeMillis() / 1000);
				hs_data_int[40 + i] = sessionID;
				hs_data_string[0 + i] = name;
				hs_data_string[10 + i] = (checksum == null ? "" : checksum);
				scorePosition = i;
				break;
			}
		}
		if (scorePosition < 0) {
			scorePosition = - 1;
		} else {
			int currentPosition = 1;
			int posScore = - 1;
			// update position field in highscore data
			for (int i = 0; i < 10; i++) {
				// Equal scores share a rank only for rows with a non-zero session id. All other
				// rows get their index plus 1.
				if (hs_data_int[0 + i] == posScore && hs_data_int[40 + i] != 0) {
					hs_data_int[10 + i] = currentPosition;
				} else {
					hs_data_int[10 + i] = i + 1;
					currentPosition = i + 1;
					posScore = hs_data_int[0 + i];
				}
			}
			hs_save();
		}
		return scorePosition;
	}

	public static boolean hs_load (int table) {
		if (hs_data_int == null) {
			hs_data_int = new int[10 * 5];
			hs_data_string = new String[10 * 2];
		}
		hs_currentTable = table;
		// The storage key is "420" followed by the table number. A missing record writes the
		// defaults and returns false.
		byte[] d = mrg_loadData("420" + hs_currentTable);
		if (d == null) {
			p_hs_reset(table);
			return false;
		} else
			try {
				p_bd_byteStream = new ByteArrayInputStream(d);
				p_bd_dataStream = new DataInputStream(p_bd_byteStream);
				// The read order must match hs_save. A failed read is swallowed and still returns
				// true, leaving unread entries with their previous contents.
				for (int i = 0; i < hs_data_int.length; i++)
					hs_data_int[i] = p_bd_dataStream.readInt();
				for (int i = 0; i < hs_data_string.length; i++)
					hs_data_string[i] = p_bd_dataStream.readUTF();
				p_bd_byteStream = null;
				p_bd_dataStream = null;
			} catch (Exception e) {
			}
		return true;
	}

	public static boolean hs_save() {
		if (hs_currentTable < 0)
			return false;
		byte[] tempData;
		try {
			p_be_byteStream = new ByteArrayOutputStream();
			p_be_dataStream = new DataOutputStream(p_be_byteStream);
			for (int i = 0; i < hs_data_int.length; i++)
				p_be_dataStream.writeInt(hs_data_int[i]);
			for (int i = 0; i < hs_data_string.length; i++)
				p_be_dataStream.writeUTF(hs_data_string[i]);
			tempData = p_be_byteStream.toByteArray();
			p_be_byteStream = null;
			p_be_dataStream = null;
			return mrg_saveData("420" + hs_currentTable, tempData);
		} catch (Exception e) {
			return false;
		}
	}

	public static void p_hs_resetAll() {
		int oldTable = hs_currentTable;
		// Only table 0 is reset. The table number is restored, but the arrays still hold table 0's
		// defaults.
		for (int i = 0; i < 1; i++)
			p_hs_reset(i);
		hs_currentTable = oldTable;
	}

	public static void p_hs_reset(int table) {
		if (hs_data_int == null) {
			hs_data_int = new int[10 * 5];
			hs_data_string = new String[10 * 2];
		}
		hs_currentTable = table;
		for (int i = 0; i < 10; i++) {
			hs_data_int[10 + i] = i + 1;
			hs_data_int[0 + i] = game_hs_defaultscore(table, i);
			hs_data_int[20 + i] = game_hs_defaultextra(table, i);
			hs_data_string[0 + i] = game_hs_defaultname(table, i) + "";
			hs_data_int[40 + i] = 0;
			hs_data_int[30 + i] = (int) (System.currentTimeMillis() / 1000);
			hs_data_string[10 + i] = "";
		}
		hs_save();
	}

	public static void hs_unload() {
		if (hs_data_int != null) {
			for (int i = 0; i < 2 * 10; i++)
				hs_data_string[i] = null;
			hs_data_int = null;
			hs_data_string = null;
		}
	}

	public static int hs_generateSessionID() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String hs_getHighscore_text (int table) {
		if (hs_currentTable != table || hs_data_int == null)
			hs_load(table);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			result.append((char) 20);
			result.append(hs_data_int[10 + i]);
			result.append(' ');
			result.append(hs_data_string[i]);
			result.append((char) 21);
			result.append(hs_data_int[0 + i]);
		}
		return result.toString();
	}


	public static boolean p_tb_isScrolling() {
		return p_tb_changeTime + p_tb_scrollTime > smoothtime;
	}

	public static void p_tb_initSmoothScroll (int time, int scrollHeight) {

		p_tb_origScroll = p_tb_scroll;
		p_tb_changeTime = smoothtime;
		p_tb_scrollHeight = scrollHeight;
		p_tb_scrollTime = time;
		p_tb_scrollVelocity = 0;
	}

	public static void p_tb_addVelocity (int velocity) {
		p_tb_scrollVelocity += velocity;
		// Clearing the pending smooth offset stops the settle branch from adding it on top of the
		// fling.
		p_tb_scrollHeight = 0;
	}

	public static void p_tb_setScroll (int scroll) {
		p_tb_scroll = scroll;
		p_tb_clampScroll();
		p_tb_origScroll = p_tb_scroll;
		p_tb_scrollHeight = 0;
	}

	public static void p_tb_clampScroll() {
		if (p_tb_scroll < 0)
			p_tb_scroll = 0;
		else if (p_tb_lineCount > 0 && p_tb_scroll > p_tb_lines[p_tb_lineCount - 1] << 10)
			p_tb_scroll = p_tb_lines[p_tb_lineCount - 1] << 10;
	}

	public static int p_tb_getScrollHeight() {
		// Only valid when p_tb_lineCount > 0.
		return p_tb_lines[p_tb_lineCount - 1] << 10;
	}

	public static void p_tb_updateSmoothScroll() {
		if (p_tb_text == null)
			return;
		if (p_tb_changeTime + p_tb_scrollTime <= smoothtime || p_tb_scrollTime == 0) {
			if (p_tb_scrollVelocity != 0) {
				p_tb_timeLeft += timedelta;
				// Fixed 10-unit steps keep the decay independent of frame time. The remainder,
				// including an exact 10, carries over in p_tb_timeLeft.
				while (p_tb_timeLeft > 10) {
					p_tb_scroll += p_tb_scrollVelocity;
					p_tb_origScroll = p_tb_scroll;
					// The velocity decays by 104/1024, about 10%, per 10-unit step, so 4800
					// becomes 4312. Below 10 in magnitude it snaps to 0, so the loop ends.
					p_tb_scrollVelocity = (p_tb_scrollVelocity * (1024 - 104)) >> 10;
					if (p_tb_scrollVelocity > -10 && p_tb_scrollVelocity < 10)
						p_tb_scrollVelocity = 0;
					p_tb_clampScroll();
					p_tb_timeLeft -= 10;
				}
			} else {
				p_tb_scroll = p_tb_origScroll + p_tb_scrollHeight;
			}
			p_tb_clampScroll();
			for (int i = 0; i < p_tb_lineCount; i++)
				if (p_tb_lines[i] <= p_tb_scroll >> 10 && p_tb_lines[i + 1] > p_tb_scroll >> 10) {
					p_tbCurrentLine = i;
					break;
				}
		} else {
			int dt = smoothtime - p_tb_changeTime;
			dt -= p_tb_scrollTime >> 1;
			int i = dt < 0 ? - dt : dt;
			int ndt = (p_tb_scrollTime >> 1) - i;
			// Quadratic ease in and out over the scroll time. Half of the scroll time is a
			// divisor, so p_tb_scrollTime must be at least 2 here. Example with time 200: after 50
			// the offset is 25/200 of the height, and at the midpoint it is exactly half.
			ndt = (ndt * ndt) / (p_tb_scrollTime >> 1);
			ndt = (p_tb_scrollTime >> 1) - ndt;
			if (dt < 0)
				ndt = - ndt;
			dt = ndt + (p_tb_scrollTime >> 1);
			p_tb_scroll = p_tb_origScroll + ((p_tb_scrollHeight * dt) / p_tb_scrollTime);
		}
	}

	public static void tb_skipSmoothScroll() {
		// Zero time forces the settle branch, so the scroll jumps straight to its target.
		p_tb_scrollTime = 0;
		p_tb_updateSmoothScroll();
	}

	public static void p_tb_handleInput (int flags, boolean backup) {
		if (backup)
			p_tbBackupHandleFlags = flags;
		p_tb_inputHandleFlags = flags;
	}

	public static void p_tb_inputHandlerLogic() {
		if ((p_tb_inputHandleFlags & 1) != 0) {
			// key scrolling up / down
			if (mrg_isKey(131088) && !p_tb_isScrolling() && p_tb_scroll > 0)
				p_tb_addVelocity(- timedelta * 48);
			if (mrg_isKey(131090) && !p_tb_isScrolling() && p_tb_lineCount > 0
					&& p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10))
				p_tb_addVelocity(timedelta * 48);
		}
		if ((p_tb_inputHandleFlags & 2) != 0) {
			// pointer press (key 350)
			if ((p_tb_inputHandleFlags & 4) != 0
					&& mrg_isKey(350) && (emi_isPointerOnUpArrow() || emi_isPointerOnDownArrow()) && !p_tb_pointerPressedInside) {
				if (emi_isPointerOnUpArrow() && p_tb_scroll > 0)
					p_tb_addVelocity(- timedelta * 48);
				if (emi_isPointerOnDownArrow() && p_tb_lineCount > 0
						&& p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10))
					p_tb_addVelocity(timedelta * 48);
				p_tb_pointerPressedInside = false;
			} else if (mrg_isKey(350) && p_tb_pointerPressedInside) {
				// Dragging up scrolls down. setScroll clamps and rebases the origin every frame.
				p_tb_setScroll(p_tb_pointerOrigScroll + ((p_pointer_lastPress_y - p_pointer_y) << 10));
				p_tb_pointerLastYSpeed = p_tb_pointerLastY - p_pointer_y;
				p_tb_pointerLastY = p_pointer_y;
				p_tb_pointerHandleRelease = true;
			} else if (p_tb_pointerHandleRelease) {
				// On release, the last frame's pointer delta becomes a fling velocity.
				p_tb_addVelocity(p_tb_pointerLastYSpeed << 10);
				p_tb_pointerHandleRelease = false;
			}
		}
	}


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

	public static void p_tb_make(int fnt,String text,int width,int height,boolean backup) {
		   // Layout uses a width two pixels narrower than the one given.
		   p_tb2_make(-1, fnt, text,width-2,height, backup, true);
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
		p_tb_currentBoxId = box_id;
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
				          int codeStart = i - 1;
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
				                i = codeStart;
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
				              i = codeStart;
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
					case 9:
					case 32:
						// Spaces and tabs count only after something is on the line, and a row of
						// spaces counts once.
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
						int runStart = i;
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
								int w = gfx_stringWidth(font, text.substring(runStart, i));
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
									// side image moves to the next line and is read again from runStart.
									if ((maxWidth < freeWidth) && (w < freeWidth)) {
										i = runStart;
										nl = true;
										break;
									}
									// The word alone is too wide: cut it where it stops fitting.
									i = runStart + 1;
									w = gfx_stringWidth(font, text.substring(runStart, i));
									int tw = w;
									while (w < maxWidth) {
										i++;
										tw = w;
										w = gfx_stringWidth(font, text.substring(runStart, i));
									}
									selWidth = tw;
									i--;

									// Not even one character fits. Move to a fresh line when that
									// helps, otherwise take one character anyway so the loop
									// always advances.
									if (runStart == i) {
										if (w < freeWidth) {
											nl = true;
											break;
										}
										i++;
										selWidth = gfx_stringWidth(font, text.substring(runStart, i));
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

									if (i > runStart) {
										selWidth = gfx_stringWidth(font, text.substring(runStart, i));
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
							p_tb_stuff[sp++] = (short) runStart;
							p_tb_stuff[sp++] = (short) (i - runStart);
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
		tb_drawEx(font, x, y, p_tb_lines[i]);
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
	      
	      int	scrollY = 	dy;
	      // Without a last visible line, drawing stops just below the box.
	      int lineBottom = p_tb_lastVisibleLine >= 0 ? (p_tb_lines[p_tb_lastVisibleLine]) : (p_tb_boxSizeHeight+1);
	      int maxScrollY = p_tb_stuffHeight - p_tb_boxSizeHeight;
	      // Scrolling never goes past the point where the text bottom meets the box bottom.
	      if (maxScrollY > 0 && scrollY > maxScrollY) {
	    	  scrollY = maxScrollY;
	      }
	      int c = 0;
	      while (c < p_tb_stuffCount) {
	         if(p_tb_stuff[c]<0){
	            int style = -p_tb_stuff[c] - 1;
	            if(style<(16383)){
	               // Style 0 returns to the font passed in here, not the one used at layout.
	               if(style==0){font=fontNum;}else{font = tbi_getFont(p_tb_currentBoxId, style);}
	            }else{
	               style = style - (16383);
	               int col = style == 0 ? orgColor : tbi_getFontColor(p_tb_currentBoxId, style);
	               gfx_setColorExt(col, 0);
	            }
	            c++;
	            continue;
	         }
	         int y2 = p_tb_stuff[c + 3] - scrollY;
	         // Runs are stored top to bottom, so the first one past the bottom ends the loop.
	         if (y2 >= lineBottom) {
	        	 break;
	         }
	         if (y2 > (-p_tb_stuff[c + 5]) && y2 <= p_tb_boxSizeHeight) {
	        	 y2 += y;
	        	 int x2 = x + p_tb_stuff[c + 2];
	        	 int runStart = p_tb_stuff[c];
	        	 CharSequence runText = p_tb_text.subSequence(runStart, p_tb_stuff[c + 1] + runStart);
	        	 gfx_drawString(font, runText, x2, y2 + 0, 0);
	        	 p_cs_clean_from_pool(runText);
	         } else if (y2 >= 0) {
	        	 break;
	         }
	         c += 6;
	      }
	      
	      // draw images
	      for (c = 0; c < p_tb_imageCount; c += 4) {
	    	  int y2 = p_tb_images[c + 2] - scrollY;
	    	  if (y2 >= lineBottom) {
	    		  break;
	    	  }
	    	  if (y2 >= -p_tb_images[c + 3] && y2 < p_tb_boxSizeHeight) {
	    		  int x2 = x + p_tb_images[c + 1];
	    		  tbi_drawImage(p_tb_currentBoxId, p_tb_images[c], x2, y2 + y);
	    	  } else if (y2 >= 0) {
	    		  break;
	    	  }
	      }
	      t_gfx_setClip(clip_x0, clip_y0, state_w, state_h);
	     gfx_setColorExt(orgColor, 0);
	}    
	}

/**
 * Main game class.
 */


    //-----------------------------------------------------------------------------------------------
    // Textbox draw
    //-----------------------------------------------------------------------------------------------


    /**
     * The text area is the box minus the border on each side. The align bits shrink the border
     * toward the text. With backup set, the final geometry is also copied to the p_tbBackup
     * fields.
     */
    public static void p_tb_makeBordered(int font, String text, int x, int y, int width, int height, int borderWidth, int borderHeight, int align, boolean backup) {
        p_tb_make(font, text, width - (borderWidth << 1), height - (borderHeight << 1), backup);

        p_tbBorderX = x + borderWidth;
        p_tbBorderY = y + borderHeight;
        p_tbBorderWidth = width - (borderWidth << 1);
        p_tbBorderHeight = height - (borderHeight << 1);

        p_tbTextX = p_tbBorderX; // starting from borders
        p_tbTextY = p_tbBorderY;

        // center the text vertically inside the borders
        int textHeight = p_tb_stuffHeight;
        if (textHeight < p_tbBorderHeight) {
            p_tbTextY += (p_tbBorderHeight - textHeight) >> 1;
        }

        // crop the borders to the text: bits 1 and 2 horizontally, bits 4 and 8 vertically
        if (align != 0) {
            // Vertical cropping happens only when the text fits on one page.
            if (tb_numPages == 1) {
                int cropHeight = height - (borderHeight << 1) - textHeight;
                // With both bits the border shrinks to the text, centered like the text above. Bit
                // 4 alone moves border and text to the bottom, and bit 8 alone keeps them at the
                // top.
                if ((align & 4) != 0 && (align & 8) != 0) {
                    p_tbBorderY += cropHeight >> 1;
                    p_tbBorderHeight -= cropHeight;
                } else if ((align & 4) != 0) {
                    p_tbTextY = p_tbBorderY + p_tbBorderHeight - textHeight;
                    p_tbBorderY = p_tbTextY;
                    p_tbBorderHeight = textHeight;
                } else if ((align & 8) != 0) {
                    p_tbTextY = p_tbBorderY;
                    p_tbBorderHeight = textHeight;
                }
            }
            int cropWidth = width - (borderWidth << 1) - p_tbMaxLineWidth;
            // Crops to the widest line. Both bits shrink it centered, bit 1 alone trims half the
            // spare width on the left, and bit 2 alone trims half on the right.
            if ((align & 1) != 0 && (align & 2) != 0) {
                p_tbBorderX += cropWidth >> 1;
                p_tbBorderWidth -= cropWidth;
            } else if ((align & 1) != 0) {
                p_tbBorderX += cropWidth >> 1;
                p_tbBorderWidth -= cropWidth >> 1;
            } else if ((align & 2) != 0) {
                p_tbBorderWidth -= cropWidth >> 1;
            }
        }

        // borders
        p_tbBorderX -= borderWidth;
        p_tbBorderY -= borderHeight;
        p_tbBorderWidth += borderWidth << 1;
        p_tbBorderHeight += borderHeight << 1;

        p_tbFont = font;
        p_tbCurrentLine = 0;
        if (backup) {
            p_tbBackupBorderX = p_tbBorderX;
            p_tbBackupBorderY = p_tbBorderY;
            p_tbBackupBorderWidth = p_tbBorderWidth;
            p_tbBackupBorderHeight = p_tbBorderHeight;

            p_tbBackupTextX = p_tbTextX;
            p_tbBackupTextY = p_tbTextY;
        }
    }

    // only to be used with text boxes made with bordered version
    public static void tb_setBorderedLocation(int x, int y) {
        // Border and text move by the same delta. Sizes and the backup fields stay unchanged.
        int mx = x - p_tbTextX;
        int my = y - p_tbTextY;

        p_tbTextX = x;
        p_tbTextY = y;

        p_tbBorderX += mx;
        p_tbBorderY += my;
    }

    /**
     * Direction 2 moves down a line and 4 up a line, kept within 0..tb_lScrollLine. Returns false
     * when the move is clamped. Any other value scrolls back to the current line.
     */
    public static boolean p_tb_changeLine(int direction) {
        boolean didRefresh = false;

        // p_tb_scroll has 10 fractional bits, matching p_tb_lines << 10. Moving up from a position
        // with a fraction while no scroll runs first returns to the current line's top instead of
        // changing line.
        if ((direction == 4) && ((p_tb_scroll & 1023) != 0) && !p_tb_isScrolling()) {
            int misalignment = (p_tb_scroll - (p_tb_lines[p_tbCurrentLine] << 10));
            p_tb_initSmoothScroll(250, -misalignment);
            didRefresh = true;
        } else {
            // Short-circuit means ++ and -- run only for their own direction. A clamped move
            // starts no scroll.
            if ((direction == 2) && (++p_tbCurrentLine > tb_lScrollLine)) {
                p_tbCurrentLine = tb_lScrollLine;
            } else if ((direction == 4) && (--p_tbCurrentLine < 0)) {
                p_tbCurrentLine = 0;
            } else {
                p_tb_initSmoothScroll(250, (p_tb_lines[p_tbCurrentLine] << 10) - p_tb_scroll);
                didRefresh = true;
            }
        }
        return didRefresh;
    }

    public static boolean p_tb_changePage(int direction) {
        boolean didRefresh = false;
        int oldTop;

        if (direction == 1) {
            int currPageLine = p_tbCurrentLine + 1;

            // find the last line that fits on this page

            while (currPageLine < p_tb_realLineCount) {
                // Stops at the first line whose top lies more than p_tb_boxSizeHeight below the
                // current top, or past tb_lScrollLine.
                if (((p_tb_lines)[currPageLine] - (p_tb_lines)[p_tbCurrentLine] > p_tb_boxSizeHeight)
                        || (currPageLine > tb_lScrollLine)) {
                    break;
                }
                currPageLine++;
            }

            // nothing happens when every remaining line fits
            if (currPageLine < p_tb_realLineCount) {
                currPageLine--;

                // When the current line alone fills the box, it still advances one line so paging
                // forward always moves.
                if (p_tbCurrentLine != currPageLine) {
                    p_tbCurrentLine = currPageLine;
                } else {
                    p_tbCurrentLine++;
                }

                p_tb_initSmoothScroll(500, ((p_tb_lines)[p_tbCurrentLine] << 10) - p_tb_scroll);

                didRefresh = true;
            }
        } else if (direction == 3) {
            if (p_tbCurrentLine != 0) {
                oldTop = p_tbCurrentLine;

                do {
                    // Reaching line 0 means everything above fits, so it scrolls to the top and
                    // returns at once.
                    if (p_tbCurrentLine <= 0) {
                        p_tbCurrentLine = 0; // no underrun
                        p_tb_initSmoothScroll(500, ((p_tb_lines)[p_tbCurrentLine] << 10) - p_tb_scroll);
                        return true;
                    }
                    p_tbCurrentLine--;
                } while (((p_tb_lines)[oldTop] - (p_tb_lines)[p_tbCurrentLine] <= p_tb_boxSizeHeight));

                // the previous line didn't fit on the page
                p_tbCurrentLine++; // the next line
                // Landing on oldTop means even the line just above was too far, so it steps back
                // one line so paging back always moves.
                if (oldTop == p_tbCurrentLine) // did every line that was tried fit on the last page?
                    p_tbCurrentLine--; // yes, so show the one before the previous point

                p_tb_initSmoothScroll(500, ((p_tb_lines)[p_tbCurrentLine] << 10) - p_tb_scroll);

                didRefresh = true;
            }
        }

        return didRefresh;
    }

    public static boolean p_facebook_isLoggedIn() {
        return (p_facebook_data.loginState == 303); // logged in
    }

    public static void p_facebook_publish_blocking(String name, String messageJson) {
        MrGame.p_facebook_sys_publish(name, messageJson);
        // busy wait while publishing is in progress (4)
        while (MrGame.p_facebook_sys_publish_getState() == 4) {
            if (MrGame.p_facebook_sys_publish_getState() == 2)
                break;
            if (MrGame.p_facebook_sys_publish_getState() == 3)
                break;
            if (MrGame.p_facebook_sys_publish_getState() == 1)
                break;
        }
    }


    //-----------------------------------------------------------------------------------------------
    // Facebook
    //-----------------------------------------------------------------------------------------------

// internal data


    public static void p_facebook_init() {
        p_facebook_data = new EmergeFBConnect();
        // The reset gives every field a value, and non-null strings for saving, even when no
        // record is loaded.
        p_facebook_reset();
        p_facebook_load_state();
        p_facebook_sys_init();
        p_fbmodule_inited = true;
    }

    public static void p_facebook_reset() {
        p_facebook_data.loginState = 299; // not authorized
        p_facebook_data.token = "";
        p_facebook_data.userId = "";
        p_facebook_data.name = "";
        p_facebook_data.firstName = "";
        p_facebook_data.lastName = "";
        p_facebook_data.pictureUrl = "";
        p_facebook_data.sessionKey = "";
        p_facebook_data.sessionExpires = 0;
        p_facebook_data.isAppUser = false;
        p_facebook_data.allowPublishStream = false;
        p_facebook_data.allowOfflineAccess = false;
        p_facebook_data.systemState = 0;
    }

    public static void p_facebook_deinit() {
        p_facebook_sys_deinit();
        // Saved before the fields are nulled. After this p_facebook_data is null, and
        // p_facebook_logic runs p_facebook_init again.
        p_facebook_save_state();
        p_fbmodule_inited = false;
        p_facebook_data.userId = null;
        p_facebook_data.name = null;
        p_facebook_data.firstName = null;
        p_facebook_data.lastName = null;
        p_facebook_data.pictureUrl = null;
        p_facebook_data.sessionKey = null;
        p_facebook_data = null;
    }

    public static void p_facebook_login() {
        if (p_facebook_data.loginState != 303) { // not logged in
            p_facebook_data.loginState = 302; // login in progress
            p_facebook_sys_login();
        }
    }


    public static void p_facebook_logout() {
        if (p_facebook_data.loginState == 303) { // logged in
            p_facebook_sys_logout();
            // Erased so a later p_facebook_load_state cannot restore the ended session.
            mrg_eraseData("p_fb_state");
            p_facebook_reset();
        }
    }

    public static void p_facebook_load_state() {
        boolean dataBroken = false;
        byte[] tmpDat = mrg_loadData("p_fb_state");
        if (tmpDat != null) {
            try {
                p_bd_byteStream = new ByteArrayInputStream(tmpDat);
                p_bd_dataStream = new DataInputStream(p_bd_byteStream);
                // The record is 1001, then the fields in exactly the order and types
                // p_facebook_save_state writes, so any change must be made in both. Any other
                // leading value erases the record and resets.
                if (p_bd_dataStream.readInt() == 1001) {
                    p_facebook_data.loginState = p_bd_dataStream.readInt();
                    p_facebook_data.systemState = p_bd_dataStream.readInt();
                    p_facebook_data.token = p_bd_dataStream.readUTF();
                    p_facebook_data.userId = p_bd_dataStream.readUTF();
                    p_facebook_data.name = p_bd_dataStream.readUTF();
                    p_facebook_data.firstName = p_bd_dataStream.readUTF();
                    p_facebook_data.lastName = p_bd_dataStream.readUTF();
                    p_facebook_data.pictureUrl = p_bd_dataStream.readUTF();
                    p_facebook_data.sessionKey = p_bd_dataStream.readUTF();
                    p_facebook_data.sessionExpires = p_bd_dataStream.readInt();
                    p_facebook_data.isAppUser = p_bd_dataStream.readBoolean();
                    p_facebook_data.allowPublishStream = p_bd_dataStream.readBoolean();
                    p_facebook_data.allowOfflineAccess = p_bd_dataStream.readBoolean();
                } else {
                    dataBroken = true;
                }
                p_bd_byteStream = null;
                p_bd_dataStream = null;
            } catch (Exception ex) {
                dataBroken = true;
            }
            if (dataBroken) {
                mrg_eraseData("p_fb_state");
                p_facebook_reset();
            }
        }
    }

    public static void p_facebook_save_state() {
        try {
            p_be_byteStream = new ByteArrayOutputStream();
            p_be_dataStream = new DataOutputStream(p_be_byteStream);
            // writeUTF throws on a null string or one over 65535 encoded bytes. The exception is
            // swallowed and nothing is saved.
            p_be_dataStream.writeInt(1001);
            p_be_dataStream.writeInt(p_facebook_data.loginState);
            p_be_dataStream.writeInt(p_facebook_data.systemState);
            p_be_dataStream.writeUTF(p_facebook_data.token);
            p_be_dataStream.writeUTF(p_facebook_data.userId);
            p_be_dataStream.writeUTF(p_facebook_data.name);
            p_be_dataStream.writeUTF(p_facebook_data.firstName);
            p_be_dataStream.writeUTF(p_facebook_data.lastName);
            p_be_dataStream.writeUTF(p_facebook_data.pictureUrl);
            p_be_dataStream.writeUTF(p_facebook_data.sessionKey);
            p_be_dataStream.writeInt(p_facebook_data.sessionExpires);
            p_be_dataStream.writeBoolean(p_facebook_data.isAppUser);
            p_be_dataStream.writeBoolean(p_facebook_data.allowPublishStream);
            p_be_dataStream.writeBoolean(p_facebook_data.allowOfflineAccess);
            byte[] tmpDat = p_be_byteStream.toByteArray();
            p_be_byteStream = null;
            p_be_dataStream = null;
            mrg_saveData("p_fb_state", tmpDat);
        } catch (Exception e1) {
        }
    }

    public static boolean p_facebook_logic() {
        if (!p_fbmodule_inited) {
            p_facebook_init();
        }
        return p_facebook_sys_logic();
    }

    //-----------------------------------------------------------------------------------------------
// Calendar
//-----------------------------------------------------------------------------------------------


    /**
     * Converts Unix seconds to p_cal_year, p_cal_month (1 to 12), p_cal_day (1 to 31) and
     * p_cal_secs (seconds into the day). Counting years from March puts the leap day at the end of
     * each counted year.
     */
    public static void p_cal_setTime(int unixSecs) {
        // With the 59 taken off below, Unix day 0 becomes day 719483 counted from March 1 of year
        // 0. Worked example for unixSecs = 0: year = (719483*4+3)/1461 = 1969, day left = 719483 -
        // 719177 = 306, month index = 1532/153 = 10, day = 306 + 1 - 306 = 1, and index 10 moves
        // to the next year as month 1, giving 1970-01-01.
        p_cal_day = 718812 + 730;
        p_cal_day += unixSecs / 86400;
        p_cal_day -= 28 + 31; // adjust so that 0 = starting March 1st 0000
        // Expects unixSecs >= 0, since Java's / and % truncate toward zero.
        p_cal_secs = unixSecs % 86400;
        // 1461 is four years with one leap day, so every fourth counted year is a leap year and
        // the +3 puts that day at the end of the fourth. The 100 and 400 year rules are not
        // applied, so dates agree with the Gregorian calendar only between March 1900 and February
        // 2100.
        p_cal_year = (p_cal_day * 4 + 3) / 1461;
        p_cal_day -= 1461 * p_cal_year / 4; // 1461/4 = 365.25
        // From March on, months repeat 31,30,31,30,31, or 153 days per five months. So this gives
        // index 0 (March) to 11 (February), and the next line turns the remainder into a 1-based
        // day.
        p_cal_month = (p_cal_day * 5 + 2) / 153;
        p_cal_day += 1 - (153 * p_cal_month + 2) / 5;
        // Indexes 0 to 9 are March to December of the counted year. Indexes 10 and 11 are January
        // and February of the following year.
        if (p_cal_month < 10) {
            p_cal_month += 3;
        } else {
            p_cal_year++;
            p_cal_month -= 9;
        }
    }

    public static void p_cal_fmt(int placeholder, int n, int width) {
        String digits = "" + n;
        while (digits.length() < width) digits = "0" + digits;
        p_cal_tmpstr = txt_stringParam(p_cal_tmpstr, digits, placeholder);
    }

    public static String cal_format(String format) {
        // Placeholders 1 to 6 get year, month, day, hour, minute and second from the last
        // p_cal_setTime.
        p_cal_tmpstr = format;
        p_cal_fmt(1, p_cal_year, 4);
        p_cal_fmt(2, p_cal_month, 2);
        p_cal_fmt(3, p_cal_day, 2);
        p_cal_fmt(4, p_cal_secs / 3600, 2);
        p_cal_fmt(5, (p_cal_secs / 60) % 60, 2);
        p_cal_fmt(6, p_cal_secs % 60, 2);
        return p_cal_tmpstr;
    }

    //-----------------------------------------------------------------------------------------------
// libMRUI textinput part
//-----------------------------------------------------------------------------------------------


    /**
     * Blocks the caller until the input ends. It must not run on the UI thread, because
     * runOnUiThread would run the callback inline and the wait would hold that thread. okTextId
     * must be below 175.
     */
    public static String mrp_textinput(String header, String message, int okTextId, int maxLen) {
        p_andtexinput_textCaption = header;
        p_andtexinput_defaultText = message;
        p_andtexinput_okText = p_allTexts[okTextId];
        p_andtexinput_maxLength = maxLen;
        p_andtexinput_doTextinput = true;

        MrGame.p_inputtingText = true;

        p_mrgame.runOnUiThread(p_andtexinput_editorCallback);

        // Spins, repainting each pass, until p_andtexinput_doTextinput is cleared.
        while (p_andtexinput_doTextinput) // busy wait until the text input is finished
        {
            p_mrgame.p_repaintScreen(); // keep the screen updated
            mrp_refresh();
        }

        MrGame.p_inputtingText = false;
        // The same callback runs again, now with p_inputtingText false.
        p_mrgame.runOnUiThread(p_andtexinput_editorCallback);

        return p_andtexinput_editText.getText().toString(); // return the edited text
    }

    //-----------------------------------------------------------------------------------------------
// BMFONT functions
//-----------------------------------------------------------------------------------------------


    public static void p_bmfont_init() {
    }

    public static void p_bmfont_free() {
    }

    public static int p_bmfont_characterIndex_slow(int font, char character) {
        // Linear search of the font's characters, counted as the gap to the next font's start
        // offset. A missing character gives index 0 and is measured and drawn as the font's first
        // character.
        for (int i = 0; i < (p_indexTable2[font + 1 - (3) + (63)] - p_indexTable2[font - (3) + (63)]); i++) {
            if (p_indexTable2[p_indexTable2[font - (3) + (63)] + i + (72 + 0)] == character) {
                return i;
            }
        }
        return 0;
    }

    public static int p_bmfont_stringWidth(int font, CharSequence string) {
        int width = 0;
        for (int si = 0; si < string.length(); si++) {
            char c = string.charAt(si);
            int ci = p_bmfont_characterIndex_slow(font, c);
            width += p_indexTable1[p_indexTable2[(font - (3)) + (36)] + ci + ((0))];
        }
        return width;
    }

    public static int p_bmfont_getxoff(int font, int ci) {
        return p_indexTable1[p_indexTable2[(font - (3)) + (45)] + ci + ((2064))];
    }

    public static int p_bmfont_getyoff(int font, int ci) {
        return p_indexTable1[p_indexTable2[(font - (3)) + (54)] + ci + ((4128))];
    }

    public static int p_bmfont_getImage(int font, int ci) {
        return p_indexTable2[p_indexTable2[(font - (3)) + (7486)] + ci + (7495 + 0)];
    }

    public static void p_bmfont_drawString(int font, CharSequence string, int x, int y) {
        for (int ii = 0; ii < string.length(); ii++) {
            char c = string.charAt(ii);
            int ci = p_bmfont_characterIndex_slow(font, c);
            int ind = p_indexTable2[p_indexTable2[font - (3) + (7486)] + ci + (7495 + 0)];
            // Image indexes are stored plus one. A 0 draws nothing but still advances x.
            if (ind > 0)
                p_gfx_drawSubImage(ind - 1, (x + (p_indexTable1[p_indexTable2[(font - (3)) + (45)] + ci + (2064 + 0)])),
                        (y + (p_indexTable1[p_indexTable2[(font - (3)) + (54)] + ci + ((4128))])),
                        0, 4096, 4096, 0, 0);
            x += p_indexTable1[p_indexTable2[(font - (3)) + (36)] + ci + (0)];
        }
    }

    //-----------------------------------------------------------------------------------------------
// Stdlib.h-related function replacements
//-----------------------------------------------------------------------------------------------

    public static int abs(int value) {
        // abs(Integer.MIN_VALUE) stays negative, because its negation overflows.
        if (value < 0) return -value;
        return value;
    }

    //-----------------------------------------------------------------------------------------------
// Math helpers
//-----------------------------------------------------------------------------------------------

    public static int countIntBits(int num) {
        // Counts set bits pairwise, then per nibble, then per byte, and the multiply sums the four
        // byte counts into the top byte. Every shift is masked, so negative input works: 11
        // (binary 1011) gives 3 and -1 gives 32.
        num = num - ((num >> 1) & 0x55555555);
        num = (num & 0x33333333) + ((num >> 2) & 0x33333333);
        return (((num + (num >> 4)) & 0xF0F0F0F) * 0x1010101) >> 24;
    }


    public static int rand() {
        if (rand_randomi == null) {
            rand_randomi = new Random();
        }
        // The range is 0 to 2^31 - 1. The Random is created on the first call.
        return rand_randomi.nextInt() & 0x7fffffff; // mask away the sign bit to get a positive random
    }

    public static short[] allocSinCosTable(int sfbits, boolean sine) {
        int startEntry;
        int i, t;
        long s1, s2, s3;
        short[] ctbl;

        // The 512 entries cover a full turn: entry k holds cos(k*PI/256) scaled by 2^sfbits.
        // Indexes are masked with 511, so the table wraps.
        ctbl = new short[512]; // will fill the entire thing

        startEntry = 0;
        // The sine table writes the same values starting at entry 128, so entry k holds
        // cos((k-128)*PI/256) = sin(k*PI/256).
        if (sine) startEntry = 128;

        // sfbits can be at most 14. With 15, cos(0) = 1 << 15 does not fit a short and wraps to
        // -32768.
        t = 30 - sfbits;

        s1 = (1L << 30);
        s2 = 1073660973L; // cos(1/256 PI) with 30 fractional bits

        ctbl[startEntry + 0] = (short) (s1 >> t);  // cos(0 PI)
        ctbl[startEntry + 1] = (short) (s2 >> t);  // cos(1/256 PI)

        // Uses cos((n+1)x) = 2cos(x)cos(nx) - cos((n-1)x) with x = PI/256. Values stay at 30
        // fractional bits in longs and are shifted only on store, so bits lost to the shift never
        // feed back into the recurrence.
        for (i = 2; i < 128; i++) { // rest of the first quadrant
            s3 = ((s2 * 2147321946L) >> 30) - s1; // 2 * cos(1/256 PI) with 30 fractional bits
            ctbl[(startEntry + i) & 511] = (short) (s3 >> t);
            s1 = s2;
            s2 = s3;
        }

        // cos(PI - x) = -cos(x) fills entries 129 to 256 from 127 down to 0. Entry 128 comes from
        // the recurrence.
        for (i = 127; i >= 0; i--) // second quadrant
            ctbl[(startEntry + (256 - i)) & 511] = (short) -ctbl[(startEntry + i) & 511];

        // cos(PI + x) = -cos(x) fills entries 257 to 511 from 1 to 255, all of which the loops
        // above have already written.
        for (i = 255; i > 0; i--) // third quadrant
            ctbl[(startEntry + (256 + i)) & 511] = (short) -ctbl[(startEntry + i) & 511];

        return ctbl;
    }

    //-----------------------------------------------------------------------------------------------
// Splitter
//-----------------------------------------------------------------------------------------------

    public static String txt_addThousandSeparator_s(String orig, String separator) {
        int i;
        StringBuffer sb = new StringBuffer();
        int len = orig.length();
        // The leading group takes the len % 3 digits left over, so "1234567" gives "1,234,567".
        i = len % 3;
        sb.append(orig.substring(0, i));
        for (; i < len; i += 3) {
            // No separator goes before the first group when the length is a multiple of 3, so
            // "123456" gives "123,456".
            if (i > 0) sb.append(separator);
            sb.append(orig.substring(i, i + 3));
        }
        return sb.toString();
    }

    public static String txt_addThousandSeparator_s(int value, String separator) {
        // The sign stays out of the digit groups.
        return (value < 0 ? "-" : "") + txt_addThousandSeparator_s(("" + value).substring(value < 0 ? 1 : 0), separator);
    }

    //-----------------------------------------------------------------------------------------------
// Wrappers
//-----------------------------------------------------------------------------------------------


    public static void gfx_fillScreenWithImage(int imageIndex) {
        int yy = 0;
        int w = t_gfx_getImageWidth(imageIndex);
        int h = t_gfx_getImageHeight(imageIndex);
        // Tiles from (0,0); the last row and column may run past the edge. Zero image width or
        // height never ends the loops.
        while (yy < dynamic_Y_RES) {
            int xx = 0;
            while (xx < dynamic_X_RES) {
                p_gfx_drawSubImage(imageIndex, xx, yy, 0, 4096, 4096, 0, 0);
                xx += w;
            }
            yy += h;
        }
    }


    /**
     * Fill area with image, top-left point in x and y, width w and height h.
     */
    public static void gfx_fillAreaWithImage(int imageIndex, int xp, int yp, int width, int height) {
        int drawW, drawH, w, h, xx, yy;

        w = t_gfx_getImageWidth(imageIndex); // tile horizontal size
        h = t_gfx_getImageHeight(imageIndex); // tile vertical size

        yy = yp;
        while (yy < (yp + height)) {
            xx = xp;
            while (xx < (xp + width)) {
                // Edge tiles are cut to the space left. A 100-wide area with a 32-wide tile draws
                // tiles at offsets 0, 32 and 64 and a 4-wide piece at 96.
                drawW = (w < ((xp + width) - xx) ? w : ((xp + width) - xx));
                drawH = (h < ((yp + height) - yy) ? h : ((yp + height) - yy));
                p_gfx_drawSubImage(imageIndex, xx, yy, 0, drawW, drawH, 0, 0);
                xx += w;
            }
            yy += h;
        }
    }

    /**
     * Interpolate linearily between a and b, and return the value for time t.
     * a is the starting point, b is the end point, t is the time and T is
     * the end time of the whole process.
     */
    public static int lerp(int a, int b, int t, int T) {
        // Outside 0..T the nearer endpoint is returned. T must not be zero. Example: lerp(0, 100,
        // 25, 100) = 25.
        if ((t < 0) || (t > T)) {
            // out of bounds
            a = (t < 0 ? a : b);
        } else {
            a = (a * (T - t) + (b * t)) / T;
        }
        return a;
    }

    /**
     * Interpolate non-linearily between a and b, and return the value for time t.
     * a is the starting point, b is the end point, t is the time and T is
     * the end time of the whole process.
     */
    public static int alerp(int a, int b, int t, int T) {
        // This holds a for the first quarter, because the time argument stays at or below 0 until
        // t = T/4. For T = 100, t = 50 maps to (100 - 50)/3 = 16 and t = 100 maps to 100.
        return lerp(a, b, (4 * t * t / T - t) / 3, T);
    }

    /**
     * Interpolate non-linearily between a and b, and return the value for time t. Linearity is
     * controlled by parameter alpha. Setting alpha to 0 will result in linear interpolation.
     *
     * @param a
     * Starting point
     * @param b
     * End point
     * @param t
     * Current time, where 0 is start time
     * @param T
     * Maximum length of time, t <= T
     * @param alpha
     * integer, shifted left by 16 bits internally
     */
    public static int nlerp(int a, int b, int t, int T, int alpha) {
        // bounds check
        int k, t0, t1, tp;

        if ((t < 0) || (t > T)) {
            // out of bounds
            a = (t < 0 ? a : b);
        } else {
            // calculate coefficients
            k = -alpha << 16;
            // Expanded, tp = t + (1 + alpha) * (t - t*t/T). So tp is 0 at t = 0 and T at t = T for
            // any alpha. alpha = -1 gives a straight line, and alpha = 0 gives 2t - t*t/T. T must
            // not be zero.
            t0 = (k - (1 << 16)) / T;
            t1 = (1 << 17) - k;
            // With alpha = 1 and T = 1024, t0 = -128 and t1 = 196608. At t = 768 tp = 1152, 12.5%
            // past b, before it settles back to T at t = 1024.
            tp = (((t0 * t + t1) * (t)) >> 16);               // 16 fractional bits
            a = ((T - tp) * a + tp * b) / T;    // result
        }
        return a;
    }

    // For every character in the string does the nlerp to move to the output point
    // Optionally aligns the center point between start and end points

    public static void gfx_drawWobbleString(int font, String string, int xs, int ys, int xe, int ye, int time, int i_align) {
        int tx, xp, yp;

        int strlen = string.length();

        if ((i_align & (16 | 64)) != 0) { // horizontal center or right
            tx = gfx_stringWidth(font, string);
            if ((i_align & (16 | 64)) == 16) {
                xs -= tx >> 1;
                xe -= tx >> 1;
            } else if ((i_align & (16 | 64)) == 64) {
                xs -= tx;
                xe -= tx;
            }
        }

        // Vertical centering becomes baseline drawing by moving both y positions down half a font
        // height.
        if ((i_align & (32 | 128)) == 32) { // vertical center, drawn as baseline
            tx = gfx_getFontHeight(font);
            ys += tx >> 1;
            ye += tx >> 1;
            i_align &= ~(32);
            i_align |= 128;
        }

        // Each character's x already includes the horizontal offset, so only the 128 bit is kept.
        i_align &= (128);
        i_align |= 0;

        xp = xs;
        yp = ys;

        tx = 1 << 10;

        // Each character starts 128 time units after the previous one and takes 1024 to arrive.
        // From 1024 + 128 * length on, all have arrived, so the string is drawn in one call.
        if (time >= tx + (strlen << 7)) {
            gfx_drawString(font, string, xe, ye, i_align);
        } else {
            for (int l = 0; l < strlen; l++) {
                tx = gfx_stringWidth(font, string.substring(0, l));
                xp = xs + tx;
                yp = ys;

                String chr = string.substring(l, l + 1);

                // Before its start time nlerp returns the start point. Each character keeps its
                // offset within the string at both ends.
                int sx = nlerp(xp, xe + tx, time - (l << 7), 1 << 10, 1);
                int sy = nlerp(yp, ye, time - (l << 7), 1 << 10, 1);
                gfx_drawString(font, chr, sx, sy, i_align);
            }
        }
    }


    public static void horizGradient(int x, int y, int w, int h, int col_1, int col_2,
                                     int blocks) {
        if ((x < dynamic_X_RES && x + w >= 0)
                && (y < dynamic_Y_RES && y + h >= 0) && w >= 0 && h >= 0) {
            // Steps carry 8 fraction bits, and blocks must be positive. Example: h 100 with blocks
            // 4 gives yStep 6400 (25 rows) and bands 26 rows high; the extra row covers truncation
            // gaps.
            final int yStep = (h << 8) / blocks;
            final int height = ((yStep) >> 8) + 1;
            int r = (col_1 >> 16) & 255;
            int g = (col_1 >> 8) & 255;
            int b = col_1 & 255;
            final int rStep = (((col_2 >> 16) & 255) - r << 8) / blocks;
            final int gStep = (((col_2 >> 8) & 255) - g << 8) / blocks;
            final int bStep = ((col_2 & 255) - b << 8) / blocks;
            r <<= 8;
            g <<= 8;
            b <<= 8;
            for (int i = y << 8; i < y + h << 8 && (i >> 8) < dynamic_Y_RES; i += yStep) {
                // Channels carry 8 fraction bits, so (r << 8) & 0xFF0000 puts red's integer part
                // in bits 16-23, and b >> 8 drops blue's fraction.
                int col = (((r << 8) & 0xFF0000) | (g & 0xFF00) | ((b >> 8) & 0xff));
                gfx_setColorExt(col, 0);
                t_gfx_fillRect(x, (i) >> 8, w, height);
                r += rStep;
                g += gStep;
                b += bStep;
            }
        }
    }

    public static int utilSignZero(int number) {
        return (number < 0) ? -1 : ((number > 0) ? 1 : 0);
    }

    public static int utilMax(int number, int reference) {
        return (((number <= reference)) ? reference : number);
    }

    public static int utilMin(int number, int reference) {
        return (((number >= reference)) ? reference : number);
    }

    public static int utilClamp(int number, int lowerBound, int upperBound) {
        return (((number > lowerBound)) ? (((number >= upperBound)) ? (upperBound)
                : (number)) : (lowerBound));
    }

    public static int utilAbs(int number) {
        return (number < 0) ? -number : number;
    }

    public static int utilMod(int number, int modRange) {
        int result = number % modRange;
        // Java % keeps the sign of number; adding modRange maps -1 mod 5 to 4. A modRange of zero
        // throws.
        result = (result < 0) ? result + modRange : result;
        return result;
    }

    public static int utilRand(int range) {
        // A non-positive range is returned unchanged rather than 0.
        int result = (range > 0) ? (MrGame.rand() % range)
                : range;
        return result;
    }

    public static int utilRandDev(int range) {
        int result = (range <= 0) ? 0 : (MrGame.rand()
                % (1 + range * 2) - range);
        return result;
    }


    public static int utilRand(int min, int max) {
        // The result lies in min..max-1; max itself is never returned.
        int result = max > min ? (min + MrGame.utilRand(max - min))
                : min;
        return result;
    }


    public static int utilRandomBit(int data) {
        int i;
        int randomOffset = MrGame.utilRand(32);
        for (i = 0; i < 32; i = i + 1) {
            // The search starts at a random bit and wraps through all 32, returning -1 only when
            // data is 0. Set bits that follow a run of clear bits are picked more often.
            int bit = (randomOffset + i) & 31;
            if ((data & (1 << bit)) != 0) {
                return bit;
            }
        }
        return -1;
    }


    public static int utilGetDx(int keyCode) {
        int result;
        result = MrGame.mrg_isKey(keyCode,
                131076) ? -1
                : (MrGame.mrg_isKey(keyCode,
                131078) ? 1 : 0);
        return result;
    }


    public static int utilGetDy(int keyCode) {
        int result;
        result = MrGame.mrg_isKey(keyCode,
                131072) ? -1
                : (MrGame.mrg_isKey(keyCode,
                131074) ? 1 : 0);
        return result;
    }


    public static int utilGetLeftAligned(int posX, int width, int alignment) {
        int result = posX;
        // Within mask 0x50, only 16 subtracts half the width and only 64 subtracts the full width;
        // with both or neither bit set, posX is kept.
        result = (((alignment & 0x50) == 16)) ? posX
                - (width >> 1) : result;
        result = (((alignment & 0x50) == 64)) ? posX
                - width : result;
        return result;
    }


    public static int utilGetTopAligned(int posY, int height, int alignment) {
        int result = posY;
        // Within mask 0xa0, 32 subtracts half the height and 128 subtracts all of it.
        result = ((alignment & 0xa0) == 32) ? posY
                - (height >> 1) : result;
        result = ((alignment & 0xa0) == 128) ? posY
                - height : result;
        return result;
    }


    public static int utilOffsetFP(int start, int end, int speed, int boost) {
        int _diff = end - start;
        int _sign = (_diff < 0) ? -1 : 1;
        int absDiff = _sign * _diff;
        int _step = fpMul(speed, absDiff) + boost;
        // Moves toward end by speed times the distance plus boost, landing exactly on end once the
        // step would reach it. Example: 0 to 8192 with speed 4096 and boost 0 gives 4096.
        return _step < absDiff ? start + _sign * _step : end;
    }

    /**
     * Returns factor1 for multiplier <= 0 or negative partition, and factor2 past multiplier.
     * Inside the flat middle band of width addition it returns factor1 + factor2 / 2.
     */
    public static int utilInOutParabolicInterpolation(int factor1,
                                                      int factor2, int partition, int multiplier,
                                                      int addition) {
        int result, _smoothness, _slidePhase, _start;

        result = factor1;
        if (multiplier > 0 && partition >= 0) {
            result = factor2;

            if (partition <= multiplier) {

                if (partition >= (multiplier - addition) >> 1
                        && partition <= (multiplier + addition) >> 1) {
                    result = factor1 + (factor2 >> 1);
                } else {

                    _start = factor1;
                    // The second half is mirrored: partition is measured from the end and the
                    // curve starts from factor2.
                    if (partition > (multiplier >> 1)) {
                        _start = factor2;
                        partition = multiplier - partition;
                    }

                    _slidePhase = ((multiplier - addition) >> 1);
                    // _slidePhase must be positive, which needs addition well below multiplier;
                    // otherwise these divisions throw.
                    _smoothness = ((-((partition << 8) / _slidePhase)) + (2 << 8));
                    _smoothness = (_smoothness * partition) >> 8;

                    result = ((_slidePhase - _smoothness) * _start
                            + ((factor2 >> 1) + factor1) * _smoothness) / _slidePhase;
                }
            }
        }
        return result;
    }

    // fixed point values, 8192 stands for 1.0
    public static int utilSampleFP(int tfp, int fractIn,
                                   int fractOut, int base) {
        int result, _sign, _barMiddle, _barHeight, _area, _d, _w;

        // The function is odd in tfp: the sign is removed here and restored on return, and the
        // magnitude is clamped to 1.0.
        if (tfp < 0) {
            _sign = -1;
            tfp = -tfp;
        } else {
            _sign = 1;
        }

        tfp = utilClamp(tfp, 0, 8192);

        // fractIn + fractOut must stay below 8192, or _barMiddle is zero or negative and fpDiv
        // divides by zero or gives a negative height.
        _barMiddle = 8192 - fractIn - fractOut;
        _barHeight = fpDiv(8192 - base, _barMiddle);

        result = fpMul(tfp, base);
        if (fractIn > 0) {
            _area = fpMul(fractIn, _barHeight) / 2;
            if (tfp >= fractIn) {
                result += _area;
            } else {
                _d = fpDiv(tfp, fractIn);
                result += fpMul(_area, fpMul(_d, _d));
            }
        }
        if (tfp > fractIn) {
            _w = utilMin(_barMiddle, tfp - fractIn);
            result += fpMul(_w, _barHeight);
            _w = tfp - (8192 - fractOut);
            if (_w > 0) {
                _area = fpMul(fractOut, _barHeight) / 2;
                _d = fpDiv(_w, fractOut);
                result += fpMul(_area, 8192 - fpMul(_d, _d));
            }
        }

        return _sign * result;
    }

    public static int utilGetOneBit(int data, int ordinal) {
        int i;
        // Returns the position of the ordinal-th set bit counting from bit 0. Example: data 0b1010
        // with ordinal 1 gives 3. Returns -1 for a negative ordinal or too few set bits.
        for (i = 0; ordinal >= 0 && i < 32; i = i + 1) {
            if ((data & (1 << i)) != 0) {
                ordinal = ordinal - 1;
                if (ordinal < 0) {
                    return i;
                }
            }
        }
        return -1;
    }


    public static int utilGetBitOrdinal(int data, int endBit) {
        int count;
        int bit;
        count = 0;
        // Counts set bits below position endBit. Example: 0b1011 with endBit 2 gives 2. Java
        // masks shift distances to 5 bits, so an endBit above 32 counts low bits again.
        for (bit = 0; bit < endBit; bit = bit + 1) {
            if ((data & (1 << bit)) != 0) {
                count = count + 1;
            }
        }
        return count;
    }


    public static void util_setSliderScrollParamsFixed(int handle) {
        int childIndex;
        int childHandle;
        int elementRight;
        int elementBottom;
        int elementLeft;
        int elementCenterX;
        int elementTop;
        int bottommostChild;
        int elementCenterY;
        int topmostChild;
        int rightmostChild;
        int leftmostChild;
        int[] handles;
        int nextIndex;

        // These sentinels hold the min and max of the child centres. With no children they remain
        // unchanged and the subtractions below overflow, so the bounds need at least one child.
        leftmostChild = 2147483647;
        rightmostChild = -2147483648;
        topmostChild = 2147483647;
        bottommostChild = -2147483648;
        childIndex = 0;
        childHandle = ((p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size > 0)) ? p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[0]
                : -1;
        while (childIndex < p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size) {
            elementCenterX = eg_getElementLocalX(childHandle)
                    + (eg_getElementWidth(childHandle) >> 1);
            elementCenterY = eg_getElementLocalY(childHandle)
                    + (eg_getElementHeight(childHandle) >> 1);
            leftmostChild = utilMin(elementCenterX, leftmostChild);
            rightmostChild = utilMax(elementCenterX, rightmostChild);
            topmostChild = utilMin(elementCenterY, topmostChild);
            bottommostChild = utilMax(elementCenterY, bottommostChild);
            handles = p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles;
            nextIndex = (childIndex + 1);
            childIndex = nextIndex;
            // The modulo wraps the read after the last child back to index 0, which keeps it in
            // bounds; that handle is never used.
            childHandle = handles[nextIndex
                    % p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size];
        }
        elementCenterX = eg_getElementWidth(handle) >> 1;
        elementCenterY = eg_getElementHeight(handle) >> 1;
        elementTop = elementCenterY - topmostChild;
        elementBottom = elementCenterY - bottommostChild;
        elementLeft = elementCenterX - leftmostChild;
        elementRight = elementCenterX - rightmostChild;
        // Bounds are distances from this element's centre to the outermost child centres. They are
        // forced to include 0, with margins of 1 and 2.
        eg_setScrollBounds(
                handle,
                utilMin(elementRight, 0) - 1,
                utilMin(elementBottom, 0) - 1,
                utilMax(elementLeft, 0) + 2,
                utilMax(elementTop, 0) + 2);
        eg_setScrollParameter(handle, 21, 1);
        eg_setScrollParameter(handle, 24, 48);
        eg_setScrollParameter(handle, 25,
                (eg_getElementWidth(handle) >> 1));
        eg_setScrollParameter(handle, 26,
                (eg_getElementHeight(handle) >> 1));
    }


    public static int utilArrayGetRandomIndexOf(byte array[], int value,
                                                int mask) {
        int i;
        int countdown;
        int length;

        countdown = 0;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            if ((array[i] & mask) == value) {
                countdown = countdown + 1;
            }
        }
        if (countdown == 0) {
            return -1;
        }
        // Picks the k-th match; the first pass counted the matches, so k always lies among them.
        countdown = rand() % countdown;
        for (i = 0; i < length; i = i + 1) {
            if ((array[i] & mask) == value) {
                if (countdown == 0) {
                    return i;
                }
                countdown = countdown - 1;
            }
        }
        return 0;
    }


    public static void utilFillIntArray(int array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = filler;
        }
    }


    public static void utilFillShortArray(short array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = (short) filler;
        }
    }


    public static void utilFillByteArray(byte array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = (byte) filler;
        }
    }


    public static void utilFillBooleanArray(boolean array[], boolean filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = filler;
        }
    }


    /**
     * distribution holds (weight, value) pairs. The method fills size slots from start with the
     * values, in proportion to their weights. Non-positive weights get no slots.
     */
    public static void utilWeightedDistribution(int array[], int start,
                                                int size, int distribution[], int distributionArraySizeHalf) {
        int i;
        int j;
        int distributionArraySize;
        int currentWeightSum;
        int currentWeight;
        int usedCurrently;

        distributionArraySize = distributionArraySizeHalf << 1;
        currentWeightSum = 0;
        for (j = 0; j < 2; j = j + 1) {
            for (i = 0; i < distributionArraySize; i = i + 2) {
                currentWeight = distribution[i];
                if (currentWeight > 0) {
                    if (j == 0) {
                        currentWeightSum = currentWeightSum + currentWeight;
                    } else {
                        // Each weight takes its share of the slots still free, measured against
                        // the weights still unplaced. Rounding therefore carries forward, and the
                        // last positive weight takes all remaining slots. Example: three weights
                        // of 1 over 10 slots give 3, then 7 * 1 / 2 = 3, then 4. size * weight
                        // must fit in int.
                        usedCurrently = (size * currentWeight)
                                / currentWeightSum;
                        for (int k = 0; k < usedCurrently; k = k + 1) {
                            array[start++] = distribution[i + 1];
                        }
                        currentWeightSum = currentWeightSum - currentWeight;
                        size = size - usedCurrently;
                    }
                }
            }
        }
    }


    public static void utilShuffleArray(int array[], int start, int size) {
        int j;
        int i;
        // Indices run from start to size - 1, so size acts as an exclusive end index. Each j lies
        // in i..size-1, and start serves as the swap temporary.
        for (i = start; i < size - 1; i = i + 1) {
            j = (i + rand() % (size - i));
            start = array[i];
            array[i] = array[j];
            array[j] = start;
        }
    }


    public static void utilQuickSort(int array[], int first, int last) {
        int i;
        int j;
        int pivot;
        int temp;
        if (first < last) {
            i = (first + 1);
            j = last;
            pivot = array[first];
            while (true) {
                while (i <= last && array[i] <= pivot) {
                    i = i + 1;
                }
                while (j > first && array[j] > pivot) {
                    j = j - 1;
                }
                if (i >= j) {
                    break;
                }
                temp = array[i];
                array[i] = array[j];
                array[j] = temp;
            }
            array[first] = array[j];
            array[j] = pivot;
            utilQuickSort(array, first, j - 1);
            utilQuickSort(array, j + 1, last);
        }
    }


    /**
     * A negative shift pulls elements from higher indices into 0..start and fills slots past start
     * + shift. A positive shift pushes elements from start upward below maxIndex and fills slots
     * below start + shift. The loop directions read each source before it is overwritten.
     */
    public static void utilShiftArray(int array[], int maxIndex,
                                      int start, int shift, int filler) {
        int i;
        int threshOK;
        int threshPathologic;
        threshOK = start + shift;
        threshPathologic = shift;
        if (shift < 0) {
            for (i = 0; i <= start; i = i + 1) {
                if (i > threshOK) {
                    array[i] = filler;
                } else {
                    array[i] = array[i - threshPathologic];
                }
            }
        } else {
            if (shift > 0) {
                for (i = maxIndex - 1; i >= start; i = i - 1) {
                    if (i < threshOK) {
                        array[i] = filler;
                    } else {
                        array[i] = array[i - threshPathologic];
                    }
                }
            }
        }
    }


    public static void utilRemoveElements(int array[], int arraySize,
                                          int index, int numDel) {
        int i;
        int threshTransfer;
        if (numDel > 0) {
            // arraySize counts slots from index onward: with index 2 and arraySize 5, array[2..6]
            // is touched and the freed tail is set to 0.
            threshTransfer = arraySize - numDel;
            for (i = 0; i < threshTransfer; i = i + 1) {
                array[index + i] = array[(index + i) + numDel];
            }
            for (i = threshTransfer; i < arraySize; i = i + 1) {
                array[index + i] = 0;
            }
        }
    }


    public static int utilRemoveElement(int array[], int arraySize, int index) {
        int result;

        result = array[index];
        utilRemoveElements(array, arraySize, index, 1);
        return result;
    }


    public static void utilInsertElements(int array[], int arraySize,
                                          int index, int numIns) {
        int i;
        int gapEnd;
        if (numIns > 0) {
            gapEnd = (index + numIns);
            // Here arraySize is the absolute length. Elements move up by numIns from the end down,
            // the last numIns fall off, and the gap at index is zeroed.
            for (i = arraySize - 1; i > gapEnd - 1; i = i - 1) {
                array[i] = array[i - numIns];
            }
            for (i = gapEnd - 1; i >= index; i = i - 1) {
                array[i] = 0;
            }
        }
    }


    public static void utilInsertElement(int array[], int arraySize,
                                         int index, int data) {
        utilInsertElements(array, arraySize, index, 1);
        array[index] = data;
    }


    public static int utilIntArrayMinMax(int array[], int first, int last,
                                         boolean isMin) {
        int i;
        int result;
        result = array[first];
        for (i = first + 1; i <= last; i = i + 1) {
            result = isMin ? utilMin(result, array[i])
                    : utilMax(result, array[i]);
        }
        return result;
    }


    public static int fpMul(final int op1, final int op2) {
        // Fixed point with 8192 as 1.0. Shifting by 6 and 7 before multiplying drops 13 bits in
        // total and keeps the product within int. Example: 4096 * 4096 gives 64 * 32 = 2048, so
        // 0.5 * 0.5 = 0.25. Low bits are lost, so op1 below 64 or op2 below 128 counts as zero.
        return (op1 >> 6) * (op2 >> 7);
    }


    public static int fpDiv(final int op1, final int op2) {
        // Equals op1 * 8192 / op2 and is always a multiple of 128. Example: fpDiv(4096, 8192) =
        // (262144 / 8192) << 7 = 4096. An op2 of zero throws ArithmeticException, and an op1 of
        // 2^25 or more overflows in the first shift.
        return (((op1 << 6) / op2) << 7);
    }


    public static int fpSquare(final int factor) {
        return (factor >> 6) * (factor >> 7);
    }


    // Newton iteration, 8 steps
    public static int fpSqrt(final int factor) {
        int i, _guess;
        // The first guess is (factor + 1.0) / 2. factor must not be negative: -8192 makes this
        // guess zero, and the first fpDiv then divides by zero.
        _guess = (factor + 8192) >> 1;
        for (i = 8; --i >= 0; ) {
            _guess = (fpDiv(factor, _guess) + _guess) >> 1;
        }
        return _guess;
    }


    public static int fpOffset(final int start, final int end,
                               final int step, final int carry) {
        int _diff, _offset;

        _diff = end - start;
        // Same product as fpMul(_diff, step). carry is added in the direction of travel, and any
        // overshoot snaps to end.
        _offset = (_diff >> 6) * (step >> 7);

        if (_diff < 0) {
            _offset -= carry;
            if (_offset < _diff) {
                return end;
            }
        } else {
            _offset += carry;
            if (_offset > _diff) {
                return end;
            }
        }

        return start + _offset;
    }


    public static int fpRoundInt(int a) {
        // The magnitude is rounded and the sign put back, so -819 (-0.1) gives 0. Adding just
        // under half of 8192 rounds halves down: 12288 (1.5) gives 1 and 12289 gives 2.
        return utilSignZero(a) * (utilSignZero(a) * a + 4095 >> 13);
    }

    // polynomial approximation of the arcsine in fixed point
    public static int getASinFp(int a) {
        return 12868 - fpMul(fpSqrt(8192 - a),
                fpMul(-1738, fpMul(a, fpMul(608, fpMul(a, fpMul(-153, a) + 8192)) + 8192)) + 12867);
    }


    public static void formatAllocate() {
        formatArray = new int[6];
        utilFillIntArray(formatArray, 0);
    }


    public static void formatFree() {
        formatArray = null;
    }

    public static String formatTime(final int pTime) {
        int _seconds, _textIndex, _pos, _rest, _maxPos;
        String _timeFormat = "";

        // pTime is in milliseconds. Its size picks the template and the digit count. formatArray
        // must already be allocated by formatAllocate.
        _seconds = pTime / 1000;
        if (_seconds < 60) {
            _textIndex = 36;
            _maxPos = 2;
        } else if (_seconds < 3600) {
            _textIndex = 35;
            _maxPos = 4;
        } else {
            _textIndex = 34;
            _maxPos = 6;
        }

        // digits: seconds, tens of seconds, minutes, tens of minutes, hours, tens of hours
        _rest = _seconds;
        // Example: 3725000 ms is 3725 s, which needs six digits. The running quotients are 3725,
        // 372, 62, 6, 1, 0. After the moduli below the digits are 5, 0, 2, 0, 1, 0, which reads
        // 01:02:05.
        for (_pos = 0; _pos < _maxPos; _pos++) {
            if ((_pos == 2) || (_pos == 4)) {
                _rest = _rest / 6;
            } else if (_pos != 0) {
                _rest = _rest / 10;
            }
            formatArray[_pos] = _rest;
        }
        for (_pos = 0; _pos < _maxPos; _pos++) {
            // Tens of seconds and tens of minutes wrap at 6 and all other digits at 10, so hours
            // above 99 lose their leading digits.
            formatArray[_pos] = ((_pos == 1) || (_pos == 3)) ? formatArray[_pos] % 6
                    : formatArray[_pos] % 10;
            if (_pos == 0) {
                _timeFormat = p_allTexts[_textIndex];
            }
            // The digit at _pos fills parameter _maxPos - _pos, so the leading digit is parameter
            // 1 and the seconds units digit is the last.
            _timeFormat = txt_stringParam(_timeFormat, formatArray[_pos] + "",
                    _maxPos - _pos);
        }
        return _timeFormat;
    }


    public static int formatGetFP(final int pStart, final int pRange,
                                  final int pValue) {
        int minValue, maxValue, v;
        int result = 0;
        if ((pValue >= 0) && (pStart >= 0) && (pRange > 0)) {
            minValue = pStart;
            maxValue = minValue + pRange;
            v = utilClamp(pValue, minValue, maxValue);
            // Maps pValue within pStart..pStart+pRange to 0..8192. Example: pStart 10, pRange 20,
            // pValue 20 gives (10 << 13) / 20 = 4096. Rejected input gives 0.
            result = ((v - minValue) << 13) / pRange;
        }
        return result;
    }

    public static String formatWithSign(final int pValue) {
        String _r;
        if (pValue < 0) {
            _r = pValue + "";
        } else {
            _r = "+" + pValue;
        }
        return _r;
    }

    public static String formatMoney(final int pValue) {
        return txt_stringParam(p_allTexts[39], pValue + "", 1);
    }

    public static String formatPercent(final int pValue) {
        return txt_stringParam(p_allTexts[38], pValue + "", 1);
    }

    public static String formatScore(final int pScore) {
        return txt_addThousandSeparator_s(pScore,
                p_allTexts[37]);
    }


    public static int utilPseudoRand(final int p_seed, final int limit) {
        // One congruential step kept to 27 bits, so the value is non-negative and limit must be
        // positive. This form leaves the stored seed untouched.
        return (((0x0041C64E6D * p_seed) + 0x00003039) & 0x007FFFFFF) % limit;
    }


    public static int utilPseudoRand(final int pLimit) {
        mUtilPseudoRandSeed = ((0x0041C64E6D * mUtilPseudoRandSeed) + 0x00003039) & 0x007FFFFFF;
        return mUtilPseudoRandSeed % pLimit;
    }


    public static void utilPseudoRandSeed(final int pSeed) {
        mUtilPseudoRandSeed = pSeed;
    }


    public static int utilPseudoRandDist(int limitAbs) {
        // The result spans -limitAbs..limitAbs inclusive.
        return -limitAbs + utilPseudoRand((limitAbs << 1) + 1);
    }

    public static void soundPreinit() {
        // New arrays hold 0 rather than -1 until a reset stops them.
        soundLoopingSfx = new int[2];
        soundLoopingPausedSfx = new int[2];
    }

    public static void soundFree() {
        soundLoopingSfx = null;
        soundLoopingPausedSfx = null;
    }

    public static void soundReset() {
        // Order matters: the stops set both categories to -1, and pausing then copies those values
        // over the paused state, except for the fade effect when scenarioPlayFadeSfx is set.
        sfx_stopAll();
        sound_stopLoopingSfx(-1);
        sound_pauseLoopingSfx();

        soundMusicIndex = -1;

        soundResume = false;
    }

    public static void soundPlayMusic(int index, int loopCount) {
        // Requesting the music already selected does nothing, so repeated calls do not restart it.
        if (soundMusicIndex != index) {
            soundReset();
            soundMusicIndex = index;
            soundMusicLoopCount = loopCount;
            soundRestartMusic();
        }
    }

    public static void soundPlaySfx(int index, int loopCount) {
        sfx_playExt(index, 1, loopCount);
    }

    public static void soundPause() {
        sfx_stopAll();
        // Pausing first saves the current looping effects; stopping first would save -1 and lose
        // them.
        sound_pauseLoopingSfx();
        sound_stopLoopingSfx(-1);
    }

    public static void soundUnpause() {
        if (soundMusicIndex >= 0 && soundMusicLoopCount == 0) {
            // Clearing the index lets soundPlayMusic pass its same-index check and restart. Only
            // endlessly looping music is resumed. soundPlayMusic resets the paused looping
            // effects, so they are kept aside.
            final int savedIndex = soundMusicIndex;
            final int[] savedPaused = soundLoopingPausedSfx.clone();
            soundMusicIndex = -1;
            soundPlayMusic(savedIndex, 0);
            soundLoopingPausedSfx = savedPaused;
        }
        sound_unPauseLoopingSfx();
        sound_restartLooping();

    }

    public static void soundRestartMusic() {
        if (soundMusicIndex != -1) {
            sfx_playExt(soundMusicIndex, 200, soundMusicLoopCount);
        }
    }

    public static void soundStartMusic(int index) {
        if (p_options[0] != 0)
            if (soundMusicIndex != index) {
                soundPlayMusic(index, 0);
            }
    }

    public static void soundCheckResumeMusic() {
        if (soundResumeMusicInNextUpdate && (p_gameDisplay || !p_inGame)) {
            soundResumeMusicInNextUpdate = false;
            soundRestartMusic();
        }
    }

    /**
     * stops the looping sfx of category 0 or 1, or of both for -1
     */
    public static void sound_stopLoopingSfx(int category) {
        if ((category == 0) && (soundLoopingSfx[category] > -1)
                || (category == -1)) {
            sfx_stop(26);
            sfx_stop(35);
            soundLoopingSfx[0] = -1;
        }
        if ((category == 1) && (soundLoopingSfx[category] > -1)
                || (category == -1)) {
            sfx_stop(14);
            sfx_stop(21);
            soundLoopingSfx[1] = -1;
        }

    }

    public static void sound_unPauseLoopingSfx() {
        soundLoopingSfx[0] = soundLoopingPausedSfx[0];
        soundLoopingSfx[1] = soundLoopingPausedSfx[1];

    }

    public static void sound_pauseLoopingSfx() {
        soundLoopingPausedSfx[0] = soundLoopingSfx[0];
        soundLoopingPausedSfx[1] = soundLoopingSfx[1];

        if ((soundLoopingSfx[0] == -1) && scenarioPlayFadeSfx) {
            scenarioPlayFadeSfx = false;
            soundLoopingPausedSfx[0] = 35;
        }

    }

    public static void sound_startLoopingSfxC(int index, int category) {
        // The effect already looping in this category is left alone; a different one first stops
        // the category.
        if (soundLoopingSfx[category] != index) {
            sound_stopLoopingSfx(category);
            soundLoopingSfx[category] = index;
            soundPlaySfx(index, 0);
        }
    }

    public static void sound_restartLooping() {
        if (soundLoopingSfx[0] > -1) {
            soundPlaySfx(soundLoopingSfx[0], 0);
        }

        if (soundLoopingSfx[1] > -1) {
            soundPlaySfx(soundLoopingSfx[1], 0);
        }

    }

    public static boolean sound_isLooping(int index) {
        return (soundLoopingSfx[0] == index);
    }

    static public void sound_checkLoopingSfx() {
    }


    public static void egi_event(int handle, int user[], int event) {
        int guiId = user[0];

        // Events are dropped while a mode change is pending and the game is shown or not running.
        if ((g_modeChangeRequest != -1) && (p_gameDisplay || !p_inGame)) {
            return;

        }
        if (event == 64) {
            guiEventPressed(handle, guiId);
            if ((guiId >= 29952) && (guiId <= 29954)) {
                guiHackTabRiseElement = true;
            }
        } else if (event == 65536) {
            guiEventSnapped(handle, guiId);
        } else if (event == 16) {
            guiEventPushed(handle, guiId);
        } else if (event == 1) {
            if ((mrg_isKey(54))
                    && ((((p_game_menuInited) && (p_em_stackPos >= 0))) ? p_em_menuStack[p_em_stackPos]
                    : 0) == 1 && !p_em_confirming)
                em_back();
        } else if (event == 4) {
            if (guiId == 6 || guiId == 5 || guiId == 13) {
                em_storeActiveElement(eg_getUser(handle,
                        1));
                g_menuActiveHandle = handle;
            }
        } else if (event == 128) {
            if (guiId == 24576) {
                g_menuShowSwipe = false;
                g_menuSwipeTimer = 0;
            }
        }

    }

    public static void guiInit() {
        guiHackTabRiseElement = false;
    }

//==================================================================================================
//	CLASS
//==================================================================================================


	// ==================================================================================================
	// SCREEN, INPUT AND GUI STATE
	// ==================================================================================================


	// ==================================================================================================
	// TEXT SYSTEM
	// ==================================================================================================


	// ==================================================================================================
	// MENU SYSTEM
	// ==================================================================================================


	public static void guiLogic() {
		// Set by pressing a scores tab. The overlay is raised on the next logic call, and the flag
		// is then cleared so it is raised only once.
		if (guiHackTabRiseElement) {
			eg_riseElement(g_scoresOverlayHandle);
			guiHackTabRiseElement = false;
		}
	}

	public static void guiEventSnapped(int handle, int id) {
	}

	@SuppressWarnings("ConstantConditions")
	public static void guiEventPushed(int handle, int id) {
		if (id >= 29952 && id <= 29954) {
			guiHackTabRiseElement = true;
		}

		int menuType = 0;
		if (p_game_menuInited && p_em_stackPos >= 0)
			menuType = p_em_menuStack[p_em_stackPos];

		// touching the elf area on the main menu gives an electric shock
		if(menuType==0 && (p_pointer_x)<120 && (p_pointer_y)>212 && (p_pointer_y)<339 && !isElectricShock) {
			// isElectricShock blocks a new shock while one is running. The shock animation time
			// restarts at 0.
			isElectricShock = true;
			soundPlaySfx(46, 1);
			setVibra(300);
			elfAnimShockTime = 0;
		}
	}

	@SuppressWarnings("ConstantConditions")
    public static void guiEventPressed(int handle, int id) {
		int state, menuType;

		int curMode = modeGet();

		switch (id) {
	
		case 5:
			state = eg_getElementState(handle);
			if (state == 1 || state == 2 || handle == g_menuActiveHandle) {
				final int elId = eg_getUser(handle, 1);
				em_selectItem(elId);
			}
			break;

		case 6:
		case 13:
			// button shared in some menus
			final int elId = eg_getUser(handle, 1); // real item id
			state = eg_getElementState(handle);
			if (state == 1 || state == 2) {

				// HACK for options + help
				menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];
				// Remembers the pressed item as the default item for menu type 1 or 4.
				if (menuType == 1) {
					g_menuOptionsDefaultItem = elId;
				} else if (menuType == 4) {
					g_menuHelpDefaultItem = elId;
				}
				// ---

				if (id != 13 || eg_getActiveController() != 2) {
					// HACK for scores menu
					if (elId == 20) {
						scores_init();
					}
					// ---

					em_selectItem(elId); // SEL FIRE
				}
			}
			break;

		case 14:
			int x = eg_getElementScreenX(handle);
			int w = eg_getElementWidth(handle);
			
			final int elIdEg = eg_getUser(handle, 1); // real item id
			// The toggle is split at its middle: a press left of it switches off, right of it
			// switches on. Example: x 100 and w 200 split at 200, and a press exactly at 200 does
			// nothing. The option byte is found through p_indexTable2 at elIdEg*4 + 1 + 7378, e.g.
			// item 22 gives 7467.
			if (p_pointer_x < x + (w >> 1)
					&& p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] == 1) {
				if (elIdEg == 22) {
					openfeint_logout();
				} else if (elIdEg == 26) {
					p_facebook_logout();
				} else if (p_indexTable2[elIdEg * 4 + 7378] == 4) {
					em_doAction(elIdEg, 1); // a toggle flips as on select: saved, sounds stopped, 200 ms buzz
				} else {
					p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] = 0;
				}

			} else if (p_pointer_x > x + (w >> 1)) {
				if (elIdEg == 22) {
					openfeint_openDashboard();
					if(!openfeint_isAuthenticated()) {
						openfeint_achievements_load();
						p_openfeint_leaderboards_load();
					}
				} else if (elIdEg == 26 && p_options[p_indexTable2[elIdEg
								* 4 + 1
								+ 7378]] == 0) {
					p_facebook_login();
				} else if (p_indexTable2[elIdEg * 4 + 7378] == 4 && p_options[p_indexTable2[elIdEg * 4 + 1 + 7378]] == 0) {
					em_doAction(elIdEg, 1);
				} else if (p_options[p_indexTable2[elIdEg
						* 4 + 1
						+ 7378]] == 0) {
					p_options[p_indexTable2[elIdEg
							* 4 + 1
							+ 7378]] = 1;
				}
				
				if(elIdEg==23)
					em_pushMenu(7);
			}
			break;
	
		case 8:
			// key back: special behaviour fore the game
			if (p_inGame) {
				if (!p_gameDisplay && p_inGame) { // show overlays when we are
													// in game only
					menuType = 0;
					if (p_game_menuInited && p_em_stackPos >= 0)
						menuType = p_em_menuStack[p_em_stackPos];
					if (menuType == 2) {
						mainBackToGame();
					} else
						em_back();
				} else {
					mainModeSoftkey(modeGet(), 1);
				}
			} else {
				em_back();
			}
			break;

		case 7:
			// hack for game screen
			if (p_inGame
					&& (p_gameDisplay || p_inGame == false)) {
				mainModeSoftkey(modeGet(), 0);
			} else {
				// hack for main menu
				menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];

				if (menuType == 0
						&& g_menuActiveHandle > -1) {
					// act as key selected
					guiEventPressed(g_menuActiveHandle,
							5);

				} else { // regular menus
					final int elId1 = p_em_pointerStack[p_em_stackPos];
					if (elId1 > -1
							&& eg_getActiveController() == 2) {
						em_selectItem(elId1); // SEL FIRE
					}
				}
			}
			break;

		case 20:
			if (eg_getElementState(eg_getParentHandle(handle)) == 1
					|| eg_getElementState(eg_getParentHandle(handle)) == 2) {
				int value = eg_el_slider_getValue(handle);
				int newValue = value;

				// Each key press moves the slider by 1. The slider is written only when the value
				// changed.
				if (mrg_isKey(eg_getEventParam(0), 131076))
					newValue--;
				if (mrg_isKey(eg_getEventParam(0), 131078))
					newValue++;

				if (value != newValue)
					eg_el_slider_setValue(handle, newValue);
			}

			break;
		
		case 11: 			// pointer
			menuType = 0;
			if (p_game_menuInited && p_em_stackPos >= 0)
				menuType = p_em_menuStack[p_em_stackPos];
			if (menuType == 0) {
				// The main menu scrolls by 148 px per press; other menus by a full screen height.
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame),
						eg_getScrollY(g_menuSubMenuFrame) + 148);
			} else {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame), dynamic_Y_RES);
			}
			break;

		case 12: 			// pointer
			menuType = 0;
			if (p_game_menuInited && p_em_stackPos >= 0)
				menuType = p_em_menuStack[p_em_stackPos];
			if (menuType == 0) {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame),
						eg_getScrollY(g_menuSubMenuFrame) - 148);
			} else {
				eg_scrollTo(g_menuSubMenuFrame,
						eg_getElementLocalX(g_menuSubMenuFrame), -dynamic_Y_RES);
			}
			break;
		
		case 16640:
		case 16896:
			popupGuiPressed(id);
			break;
			
		case 29697:
		case 29698:
		case 29699:
			scoresPressButton(id);
			break;
			
		case 29952:
		case 29953:
		case 29954:
			scoresPressTab(id);
			break;
		}
		if(p_gameDisplay||p_inGame==false){
			switch(curMode){
			case 4001:
				switch(id){
				case 20483:
					resultsBackToMenu();
					break;
				case 20481:
					resultsPlayAgain();
					break;
				case 20484:
					resultsChangeName();
					break;
				case 20482:{
						dfb_publishScore(logicGetScore());
					}
					break;
				}
				break;
			}
		}
	}
	
	@SuppressWarnings("ConstantConditions")
    public static boolean guiIsPointerOnArrow()
	{
		// The arrows are right-aligned to the text box. The up arrow lies directly above it and
		// the down arrow 11 px below its bottom. The ranges are half-open and only count for
		// controller 2.
		int arrow_width	= 61;
		int arrow_height	= 41;
		
		int arrow_x = p_tbBorderX + p_tbBorderWidth - arrow_width;
		int arrow_y_up = p_tbBorderY - (arrow_height);
		int arrow_y_down = p_tbBorderY + p_tbBorderHeight + 11;
		
		return eg_getActiveController() == 2 &&
				((((p_pointer_x >= arrow_x) && (p_pointer_x < arrow_x + arrow_width)) &&
				 	((p_pointer_y >= arrow_y_up) && (p_pointer_y < arrow_y_up + arrow_height))) 
					||
					(((p_pointer_x >= arrow_x) && (p_pointer_x < arrow_x + arrow_width)) &&
				 	((p_pointer_y >= arrow_y_down) && (p_pointer_y < arrow_y_down + arrow_height)))

				 );
	}
	
	@SuppressWarnings("ConstantConditions")
    public static boolean egi_paint(int handle, int[] user, int type, int x, int y, int w, int h) {
		if (type == 0) {
			// paint item types
			int userID = user[0];

			// menu buttons
			if (userID == 5) {
				menu_paintMainMenuButton(handle, x, y, w, h, true);
			}
			if (userID == 6
					|| userID == 13) {
				// make sure we don't overpaint any other elements (especially container inherits clip)
				int oldClipX = p_clipx0;
				int oldClipY = p_clipy0;
				int oldClipW = p_clipx1 - p_clipx0;
				int oldClipH = p_clipy1 - p_clipy0;
				// Without arrows the button may paint down to the bottom of the screen instead of
				// the inherited container clip. The old clip is put back after painting.
				if(!g_menuHasArrows)
					t_gfx_setClip(oldClipX, oldClipY, oldClipW, dynamic_Y_RES - oldClipY);
				
				menu_paintMainMenuButton(handle, x, y, w, h, false);
				
				// return to old clip
				t_gfx_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
			}
			// softkeys, hidden while a popup with commands is shown
			if ((userID == 7 || userID == 8)
					&& ( 
							( popupQueueHead == popupQueueTail || ((popupQueue[popupQueueHead].command1 < 0) && (popupQueue[popupQueueHead].command2 < 0)) )
					)
				){
				menu_paintSoftkey(handle, x, y, w, h);
				}

			if (userID == 9) {
				menu_paintMainMenuButton(handle, x, y, w, h, false);
			}

			if(userID == 10 || userID == 20) {
				paintSlider(x, y, w, h, eg_el_getData(handle, 0)+x);
			}

			if (userID == 1) {
				int menuType = 0;
				if (p_game_menuInited && p_em_stackPos >= 0)
					menuType = p_em_menuStack[p_em_stackPos];
				if (em_getMenuType(menuType) == 1) {

				} else if (em_getMenuType(menuType) == 4) {

				}
			}

			// popup
			if (userID == 16640 || userID == 16896) {
				popupPaintGui(handle, user, x, y, w, h);
			}
			if (userID == 16384) {
				if(eg_getElementState(handle)!=4) {
					
					popupPaint();
				}
			}

			// scroll arrows of the submenu frame
			if (userID == 11) {
				int scrollY = eg_getScrollY(g_menuSubMenuFrame);
				
				if(scrollY < -1)
					p_gfx_drawSubImage(455, x + (w >> 1), y + h + 0, 146,
                        4096, 4096, 0, 0);
			}
			else if(userID == 12) {
				int scrollY					= eg_getScrollY(g_menuSubMenuFrame);
				if(scrollY > eg_getElementHeight(g_menuSubMenuFrame) - g_menuSubMenuFrameSize)
					p_gfx_drawSubImage(455, x + (w >> 1), y + 0, 16,
                        4096, 4096, 0, 0);
			}

			if (userID == 24576) {
				gfx_setColorExt(0, 0);
				t_gfx_fillRect(x, y, w, h);
			}
			
			if (userID >= 29952 && userID <= 29954)
				scoresPaintTab(handle, userID, x, y, w, h);
			
			if (userID == 28672)
				scoresPaintFrame(x, y, w, h);
			
			// userID % 256 is the offset within its block of 256. Example: 29000 gives 72.
			if (userID >= 28928 && userID < 29696) {
				scoresPaintSliderItemBase(userID%256, x, y, w, h);
				scoresPaintSliderItem(userID, x, y, w, h);
			}
			
			if (userID >= 29697 && userID <= 29699)
				scoresPaintSliderButton(userID, handle, x, y, w, h);
			
			if (userID == 29696)
				scoresPaintSliderButtonDividers(x, y, w);

			if (userID == 28674) {
				scoresPaintTb();
				scoresPaintBox(x);
			}

			if(p_gameDisplay || p_inGame==false){
				switch(modeGet()){
				case 4001:
					if(userID == 20483||
						userID == 20481||
						userID == 20482)
						resultsPaintButton(handle,userID,x,y,w,h);
					else if(userID == 20480)
						resultsPaint(y);
					else if(userID == 20736)
						resultsPaintOverlay(y);
					break;
				}
			}
		}
		// Always reports the element as painted.
		return true;
	}

	public static int egi_paramCallback(int handle, int[] user, int nParamId, int[] result) {
		// Returns Integer.MIN_VALUE for every parameter.
		return Integer.MIN_VALUE;
	}

	// ==================================================================================================
	// POPUP SYSTEM
	// ==================================================================================================


	/**
	 * Six slots, matching popup_maxSize set in popupInit.
	 */
	public static void popupAllocate(){
		popupQueue = new Popup[6];
		for(int i=0;i<6;i++)
			popupQueue[i]=new Popup();
		popupInit();
	}
	public static void popupFree(){
		for(int i=0;i<6;i++)
			popupQueue[i]=null;
		popupQueue=null;
	}


	/**
	 * The ring wraps at popup_maxSize, not at the array length. Example: popup_maxSize 6, head 4,
	 * tail 1 gives -3 + 6 = 3 popups. head == tail means empty.
	 */
	public static int popupQueueSize() {
		int len = (popupQueueTail - popupQueueHead);
		if (len < 0)
			len += popup_maxSize;
		return len;
	}

	public static void popupInit() {
		popupReset();

		popup_maxSize = 6;
		popup_stack = 0;
		popup_resizeRequest = false;
		popup_saveSize = 0;
	}

	public static void popupReset() {
		popupCloseNow();
		
		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;

		// -1 marks "no element"; popupClear removes only handles > 0.
		popupButtonHandle1 = popupButtonHandle2 = popupScreenHandle = -1;
		p_tb_handleInput(0, true);
	}

	/**
	 * Saves the queued popups into the top slots of popupQueue and shrinks popup_maxSize by one
	 * per popup, so the ring keeps working in the lower slots. Example: two popups at slots 0 and
	 * 1 with popup_maxSize 6 go to slots 5 and 4, leaving popup_maxSize 4 and popup_saveSize 2.
	 * One bit is pushed onto popup_stack per call: 1 if something was saved, 0 if the queue was
	 * empty.
	 */
	public static void popup_saveStackTop() {
		// (re)initialize stack, saving current one
		int op = (popupQueueHead == popupQueueTail ? 0 : 1);

		popup_saveSize = 0;
		if (op != 0) {
			// save defined range
			while (popupQueueSize() > 0) {
				popup_maxSize--;
				popup_copy(popupQueueHead, popup_maxSize);
				popupQueueHead++;
				popup_saveSize++;
			}
		}
		popup_stack = (popup_stack << 1) | op;

		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;
	}

	/**
	 * Pops the bit pushed by the matching popup_saveStackTop and, if it is 1, copies the saved
	 * popups back from the top slots in reverse order. From the example above, slot 4 returns to 1
	 * and slot 5 to 0, so the old head is again at 0 and popup_maxSize is back to 6.
	 */
	public static void popup_restoreStackTop() {
		// restore stack top
		popupQueueHead = 0;
		popupQueueTail = 0;
		popupQueueLast = 0;

		int op = popup_stack & 1;
		popup_stack >>= 1;

		if (op != 0) {
			// restore defined range
			while (popup_saveSize > 0) {
				int idx = --popup_saveSize;

				popup_copy(popup_maxSize++, idx);

				popupQueueLast = popupQueueTail++;
			}
			// popup will be resized on next update
			popup_resizeRequest = true;
		}
	}

	// copies the popup at fromIdx into toIdx
	public static void popup_copy(int fromIdx, int toIdx) {
		if (toIdx == fromIdx)
			return;

		// target is slot toIdx and source is slot fromIdx. Every Popup field is copied, so a new
		// field must be added here as well.
		Popup target = popupQueue[toIdx];
		Popup source = popupQueue[fromIdx];

		target.type = source.type;

		target.message = source.message;
		target.command1 = source.command1;
		target.command2 = source.command2;
		target.param1 = source.param1;
		target.param2 = source.param2;

		target.x = source.x;
		target.y = source.y;
		target.width = source.width;
		target.height = source.height;
		target.crop = source.crop;

		target.state = source.state;
		target.time = source.time;
		target.openTime = source.openTime;
		target.closeTime = source.closeTime;
		target.bounce = source.bounce;
		target.sfx = source.sfx;
		target.dimmer = source.dimmer;

	}

	public static void popupAddMessage(int type, int message, int command1, int command2) {
		int preSize = popupQueueSize();

		// add
		popupQueueLast = popupQueueTail;
		Popup popup = popupQueue[popupQueueTail];
		popupQueueTail = (popupQueueTail + 1) % popup_maxSize;

		// set
		popup.type = type;

		popup.message = message;
		popup.command1 = command1;
		popup.command2 = command2;
		popup.param1 = 0;
		popup.param2 = 0;

		popup.crop = 15;

		popup.state = 0;
		popup.time = 0;
		popup.openTime = 150;
		popup.closeTime = 150;
		if (type == 1) {
			popup.openTime = 0;
			popup.closeTime = 0;
		}
		// Type 1 has zero open and close times, so it has no bounce and no sound. Only type 12
		// dims.
		popup.bounce = popup.openTime > 0;
		popup.sfx = popup.openTime > 0 || popup.closeTime > 0;
		popup.dimmer = (type == 12 ? true : false);

		// start at once if the queue was empty
		if (preSize == 0) {
			popupUpdate(0);
		}
	}

	/**
	 * State machine of the head popup: 0 moves on at once, 1 (opening) after openTime, 3 (closing)
	 * after closeTime. State 2 stays until popupClose or popupSkip moves it on. Time accumulates
	 * here and is reset to 0 on every state change.
	 */
	public static void popupUpdate(int time) {
		if (popupQueueHead == popupQueueTail) {
			return;
		}

		Popup popup = popupQueue[popupQueueHead];

		popup.time += time;
		if (popup.state == 0 || (popup.state == 1 && popup.time >= popup.openTime)
			|| (popup.state == 3 && popup.time >= popup.closeTime)) {
			popupChangeState(popup.state + 1);
		}
		// A resize requested by popup_restoreStackTop waits for a real tick (time > 0), not for
		// the popupUpdate(0) calls made when adding or removing.
		if (time > 0 && popup_resizeRequest) {
			popup_resizeRequest = false;
			popupResize();
		}
	}

	public static void popupChangeState(int state) {
		if (popupQueueHead == popupQueueTail) {
			return;
		}

		Popup popup = popupQueue[popupQueueHead];

		popup.state = state;
		popup.time = 0;

		if (state == 4) {
			// Reaching state 4 removes the head. The update with time 0 then moves the next popup,
			// if any, from state 0 to 1 right away.
			popupQueueHead = (popupQueueHead + 1) % popup_maxSize;

			// Clear
			popupClear();

			// process next
			popupUpdate(0);
		}

		else {
			popupResize();

			// sfx
			if (popup.sfx && state == 1 && popup.openTime > 0) {
				soundPlaySfx(5, 1);
			}
			if (popup.sfx && state == 3 && popup.closeTime > 0) {
				soundPlaySfx(4, 1);
			}
		}
	}

	public static void popupClear() {
		
		p_tb_handleInput(0, true);

		if (popupButtonHandle1 > 0 && eg_elementExists(popupButtonHandle1)) {
			eg_requestRemoval(popupButtonHandle1);
		}
		if (popupButtonHandle2 > 0 && eg_elementExists(popupButtonHandle2)) {
			eg_requestRemoval(popupButtonHandle2);
		}
		if (popupScreenHandle > 0 && eg_elementExists(popupScreenHandle)) {
			eg_requestRemoval(popupScreenHandle);
		}
		
		// re-enable all children of the root container
		int childIndex = 0;
		int h;
		if (p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size > 0)
			h = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[0];
		else h = -1;
		// The index wraps with modulo, so the last pass reads childHandles[0] instead of reading
		// past childHandles_size. That handle is never used, because the loop ends first.
		while(childIndex<p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size) {
			eg_setEnabled(h,true);
			h = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[(++childIndex)%p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size];
		}

		popupButtonHandle1 = popupButtonHandle2 = popupScreenHandle = -1;
	}

	public static void popupClose() {
		if (popupQueueHead != popupQueueTail) {
			Popup popup = popupQueue[popupQueueHead];

			// A popup that is already closing or being removed is not restarted.
			if (popup.state < 3) {
				popupChangeState(3);
			}
		}
	}

	public static void popupCloseNow() {
		if (popupQueueHead != popupQueueTail) {
			popupChangeState(4);
		}
	}

	/**
	 * Removes popups from the head at once until at most maxLength remain.
	 */
	public static void popupTruncateQueue(int maxLength) {
		while (popupQueueSize() > maxLength) {
			popupCloseNow();
		}
	}

	public static void popupSkip() {
		if (popupQueueHead != popupQueueTail) {
			// A popup in state 0 is not skipped. Skipping in state 3 removes it.
			if (popupQueue[popupQueueHead].state > 0) {
				// jump to next state
				popupChangeState(popupQueue[popupQueueHead].state + 1);
			}
		}
	}

	public static void popupResize() {
		if (popupQueueHead == popupQueueTail || (popupQueueHead == popupQueueTail)
				|| popupQueue[popupQueueHead].state <= 0) {
			return;
		}
		// get data
		Popup popup = popupQueue[popupQueueHead];
		int stringID = popup.message;
		String str = "";

		// A message id with bit 0x8000 set is not an index into p_allTexts. It gets its text only
		// from the switch below, otherwise it stays empty.
		if ((stringID & 0x8000) == 0)
			str = p_allTexts[popup.message];

		// margins around the text box
		int left = dynamic_X_RES >> 4;
		int right = left;
		int top = dynamic_Y_RES >> 3;
		int bottom = Math.max(dynamic_Y_RES >> 3, 56);

		int crop = popup.crop;

		switch (popup.message) {
		// 32769 has bit 0x8000 set. It builds the confirm text from text 4, with the name of
		// p_em_confirmElement as parameter 1.
		case 32769:
			
			str = p_allTexts[4];
			str = txt_stringParam(str, p_allTexts[p_indexTable2[p_em_confirmElement
					* 4 + 3 + 7378]], 1);

			break;
		}

		// resize/position properly
        int type = popup.type;

		for (int bgItem = 0; bgItem < 2; ++bgItem) {

            int arrowHeight = 0;

			// second try leaves room above and below for the scroll arrows
			for (int doubleCheck = 0; doubleCheck < 2; ++doubleCheck) {

				// The first pass lays out the text without arrows. If it does not fit, the second
				// pass reserves 41 px above and below for the scroll arrows, the same height as in
				// guiIsPointerOnArrow.
				arrowHeight = (doubleCheck == 0 ? 0 : 41);

				p_tb_makeBordered(8, str, left, top + arrowHeight,
						dynamic_X_RES - left - right,
						dynamic_Y_RES - top - bottom - (arrowHeight << 1), 0, 0,
						crop, true);

				// The text fits when it has no lines or the scroll already reaches the last line
				// (line value shifted left by 10).
				if (p_tb_lineCount <= 0
						|| p_tb_scroll >= p_tb_lines[p_tb_lineCount - 1] << 10) {
					break;
				}

			}

			// bg
			popup.x = p_tbBorderX;
			popup.y = p_tbBorderY - arrowHeight;
			popup.width = p_tbBorderWidth;
			popup.height = p_tbBorderHeight + (arrowHeight << 1);

			int boxBottom = popup.y + popup.height;
		}

		// expand key area (well, touch area)
		p_tb_handleInput(-1, true);
				
		// fire after resize
		popupAugmentLayout();
	}


    public static void popupPaint() {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        Popup popup = popupQueue[popupQueueHead];
        if (popup.dimmer) {
            viewPaintDimmer();
        }
        // Types 12 and 13 are at least 311 wide and start no further right than centre minus 155,
        // so the box always covers the screen centre.
        int x = popup.type == 12 || popup.type == 13 ? popup.x > (dynamic_X_RES >> 1) - 155
                ? (dynamic_X_RES >> 1) - 155
                : popup.x : popup.x;
        int y = popup.y;
        int width = popup.type == 12 || popup.type == 13 ? popup.width < 311 ? 311 : popup.width
                : popup.width;
        int height = popup.height;
        final int margin = 14;
        x -= margin;
        y -= margin;
        width += margin * 2;
        height += margin * 2;
        // The size is rounded up to a multiple of 12, e.g. 100 + 28 = 128 becomes 132.
        if (width % 12 != 0) width = 12 * (width / 12) + 12;
        if (height % 12 != 0) height = 12 * (height / 12) + 12;
        if (width <= 0 || height <= 0) return;

        int centerX = x + (width >> 1);
        int centerY = y + (height >> 1);
        // 1024 is 1.0 in 10-bit fixed point. Opening with time 150 of openTime 300 gives 512. The
        // shift by 6 turns it into 16.16 for egfx_scaleAbout.
        int scale = 1024;
        egfx_reset();

        if (popup.state == 1 && popup.openTime > 0) {
            scale = (popup.time << 10) / popup.openTime;
        } else if (popup.state == 3 && popup.closeTime > 0) {
            scale = (popup.closeTime - popup.time << 10) / popup.closeTime;
        }
        egfx_scaleAbout(scale << 6, centerX, centerY);

        // Alpha follows the open/close scale. At 1024 it is 256, capped to 255.
        gfx_setColorExt((((255 <= scale >> 2 ? 255 : scale >> 2) & 0xff) << 24) + 16777215, 18);
        // The wobble decays to nothing over the first 400 ms after opening. At time 0 the distance
        // is (25 * 724) >> 9 = 35. The table index is masked to 0..511. The Y index is offset by
        // 128, a quarter of that cycle, so the two axes move out of phase.
        if (popup.state == 2 && popup.bounce && popup.time < 400) {
            int distance = (400 - popup.time >> 4) * 724 >> 9;
            int offsetX = (((popup.time << 5) >> 4) & 511);
            offsetX = distance * appSinCosTable[offsetX] >> 13;
            int offsetY = (((popup.time << 5) >> 4) + 128 & 511);
            offsetY = distance * appSinCosTable[offsetY] >> 13;
            int scaleX = 65536 + (offsetX << 16) / width;
            int scaleY = 65536 + (offsetY << 16) / height;
            egfx_stretchAbout(scaleX, scaleY, centerX, centerY);
        }

        switch(popup.type) {
            default:
                viewPaintPaperBase(x, y, width, height);
                break;
            case 1:
                viewPaintDimmer();
                viewPaintPaperBase(x, y, width, height);
        }

        tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
        // p_tb_scroll is in 10-bit fixed point. The down arrow shows until it reaches the last
        // line offset shifted the same way.
        em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0 && p_tb_scroll < p_tb_lines[p_tb_lineCount - 1] << 10);
        egfx_reset();
        gfx_setColorExt(0, 0);
    }

    public static void popupAugmentLayout() {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        Popup popup = popupQueue[popupQueueHead];
        // Old elements are removed first, so calling this again does not leave duplicate frames or
        // buttons.
        if (popupButtonHandle1 > 0 && eg_elementExists(popupButtonHandle1)) eg_requestRemoval(popupButtonHandle1);
        if (popupButtonHandle2 > 0 && eg_elementExists(popupButtonHandle2)) eg_requestRemoval(popupButtonHandle2);
        if (popupScreenHandle > 0 && eg_elementExists(popupScreenHandle)) eg_requestRemoval(popupScreenHandle);

        if (popup.type != 1) {
            int i = 0;
            int handle = p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size > 0 ?
                    p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[0] : -1;
            // Visits each child of container 0 once. The modulo keeps the final advance inside the
            // array.
            for(; i < p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size; handle =
                    p_eg_elementContainer[p_eg_getContainerId(0)].childHandles[
                            (++i) % p_eg_elementContainer[p_eg_getContainerId(0)].childHandles_size]) {
                eg_setEnabled(handle, false);
            }
        }

        int width;
        int x, y;
        y = popup.type == 12 || popup.type == 13 ? popup.y + popup.height < popup.y + 98 ? popup.y + 98 : popup.y + popup.height : popup.y + popup.height;
        x = popup.type == 12 || popup.type == 13 ? popup.x > (dynamic_X_RES >> 1) - 155
                ? (dynamic_X_RES >> 1) - 155
                : popup.x : popup.x;
        width = popup.type == 12 || popup.type == 13 ? popup.width < 311 ? 311 : popup.width : popup.width;
        // The full-screen frame sits one layer below the buttons, which use Integer.MAX_VALUE.
        int handle = eg_addFrame(16384, 0, 0, 0, dynamic_X_RES, dynamic_Y_RES, true);
        eg_setLayer(handle, 2147483646);
        eg_setEnabled(handle, false);
        popupScreenHandle = handle;
        popupButtonHandle2 = popupButtonHandle1 = -1;
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        // Buttons exist only while the popup is fully open (state 2).
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        // Two buttons sit at one quarter and three quarters of the width. A lone button is centred
        // on the screen instead.
        int x1 = x + width * 3 / 4;
        x = x + width / 4;
        // Align bits: 16 centres horizontally, 64 right-aligns, 32 centres vertically, 128
        // bottom-aligns. 48 is 16|32.
        int align = popup.type == 12 || popup.type == 13 ? 48 : 16;
        if (popup.command1 != -1) {
            // Clamped so the 56-high button stays on screen.
            y = utilMin(y, dynamic_Y_RES - 56);
            if (popup.command2 == -1) {
                x = dynamic_X_RES >> 1;
                align = 16;
            }

            int w = t_gfx_getImageWidth(444) + t_gfx_getImageWidth(445) + t_gfx_getImageWidth(446);
            handle = eg_addButton(16640, 0, "", (align & 16) != 0 ? x - (w >> 1) : (align & 64) != 0 ? x - w : x,
                    (align & 32) != 0 ? y - 28 : (align & 128) != 0 ? y - 56 : y, w, 56);
            eg_setUser(handle, 1, 450);
            eg_setAttribute(handle, 128, false);
            eg_setEnabled(handle, true);
            eg_bindKey(handle, 196628, 1);
            eg_setLayer(handle, Integer.MAX_VALUE);
            eg_riseElement(handle);
            popupButtonHandle1 = handle;
        }

        align = popup.type == 12 || popup.type == 13 ? 48 : 16;
        if (popup.command2 != -1) {
            y = utilMin(y, dynamic_Y_RES - 56);
            if (popup.command1 == -1) {
                x1 = dynamic_X_RES >> 1;
                align = 16;
            }

            int w = t_gfx_getImageWidth(444) + t_gfx_getImageWidth(445) + t_gfx_getImageWidth(446);
            handle = eg_addButton(16896, 0, "", (align & 16) != 0 ? x1 - (w >> 1) : (align & 64) != 0 ? x1 - w : x1,
                    (align & 32) != 0 ? y - 28 : (align & 128) != 0 ? y - 56 : y, w, 56);
            eg_setUser(handle, 1, 451);
            eg_setAttribute(handle, 128, false);
            eg_setEnabled(handle, true);
            eg_bindKey(handle, 196621, 1);
            eg_bindKey(handle, 196631, 1);
            eg_setLayer(handle, Integer.MAX_VALUE);
            eg_riseElement(handle);
            popupButtonHandle2 = handle;
        }
    }

    public static void popupGuiPressed(int command) {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        Popup popup = popupQueue[popupQueueHead];
        // 16640 and 16896 are the ids given to the two buttons in popupAugmentLayout.
        if (command == 16640 && popup.command1 != -1) {
            popupHandleCommand(popup, modeGet(), popup.command1);
        } else if (command == 16896 && popup.command2 != -1) {
            popupHandleCommand(popup, modeGet(), popup.command2);
        }
    }

    public static void popupPaintGui(int element, int[] user, int x, int y, int width, int height) {
        if (popupQueueHead == popupQueueTail || popupQueue[popupQueueHead].state <= 0) {
            return;
        }
        if (popupQueue[popupQueueHead].state != 2) {
            return;
        }
        int time = eg_getTimeEventOccurred(element, 1024);
        // Alpha is twice the elapsed value, capped at 255, so a value of 100 gives 200.
        gfx_setColorExt((((255 <= time << 1 ? 255 : time << 1) & 0xff) << 24) + 16777215, 18);
        int spriteId = eg_getUser(element, 1);
        if (spriteId != -1) {
            int state = eg_getElementState(element);
            viewDrawButton(x, y, width, height, state == 1 || state == 2);
            int centerX = (width >> 1) + x;
            int centerY = (height >> 1) + y;
            int anchor = 16 | 32;

            p_gfx_drawSubImage(spriteId, centerX, centerY, anchor, 1 << 12, 1 << 12, 0, 0);
        } else {
            int font = element != popupButtonHandle1 && element != popupButtonHandle2 ? 8 : 8;
            gfx_drawString(font, eg_getCaption(element), eg_getElementScreenX(element),
                    eg_getElementScreenY(element), 0);
        }
        gfx_setColorExt(0, 0);
    }

    public static void popupHandleCommand(Popup popup, int mode, int command) {
        // An open confirmation takes precedence over mode 4001 handling.
        if (p_em_confirming) {
            if (command == 1) {
                em_doAction(15, 1);
                if (p_em_confirmElement == 13) {
                    eg_reset();
                    menu_createGUI(2);
                }
            } else if (command == 2) {
                em_doAction(16, 1);
                if (!p_gameDisplay && p_inGame) {
                    eg_reset();
                    menu_createGUI(2);
                }
            }
            popupCloseNow();
        } else if (mode == 4001) {
            if (command == 1) {
                popupClose();
                modePop();
                mainRestart();
            } else if (command == 2) {
                popupCloseNow();
                logicEnd();
            }
        }
    }

    /**
     * Bit i selects resource set i. Sets already in use are skipped, so repeated calls allocate
     * nothing twice.
     */
    public static void appRequireResourceSetsBitmask(int bitmask) {
        int mask = 1;
        for (int i = 0; i <= 31; i++) {
            if ((bitmask & mask) != 0 && (appResourcesInUse & mask) == 0) {
                mainAllocateResources(i);
                appResourcesInUse |= mask;
            }
            mask <<= 1;
        }
    }

    /**
     * Only sets currently in use are released, and their bits are cleared so a later require
     * reallocates them.
     */
    public static void appReleaseResourceSetsBitmask(int bitmask) {
        int mask = 1;
        for (int i = 0; i <= 31; i++) {
            if ((bitmask & mask) != 0 && (appResourcesInUse & mask) != 0) {
                mainReleaseResources(i);
                appResourcesInUse &= ~mask;
            }
            mask <<= 1;
        }
    }

    public static void modeReset(int newMode) {
        modeChange(newMode, true);
    }

    /**
     * replaceAll empties the whole stack before the push. Otherwise only the top entry is
     * replaced.
     */
    public static void modeChange(int newMode, boolean replaceAll) {
        mode_request((replaceAll ? Integer.MIN_VALUE : 1073741824) | 536870912 | newMode);
    }

    public static void modePush(int newMode) {
        mode_request(536870912 | newMode);
    }

    public static void modePop() {
        mode_request(268435456);
    }

    /**
     * Returns -1 when the stack is empty.
     */
    public static int modeGet() {
        return appModeStackPtr <= 0 ? -1 : appModeStack[appModeStackPtr - 1];
    }

    /**
     * Rebuilds the stack as the single entry 4000 directly, bypassing mode_request and its fade.
     */
    public static void mode_startGame() {
        mainStartStory(false);
        appModeStackPtr = 0;
        appModeStack[appModeStackPtr++] = 4000;
        appModeTime = 0;
        appResetSoftkeys();
        mainModeInit(4000);
        mainModeStarted(4000);
    }

    /**
     * 0xa0000000 is bit 31 plus bit 29: empty the stack and push, applied without a fade. Any
     * pending request is applied first so it cannot override this one later.
     */
    public static void modeResetNow(int newModeIndex) {
        mode_flush();
        mode_change(0xa0000000 | newModeIndex);
    }

    public static void mode_clearRequest() {
        g_modeChangeRequest = -1;
        g_modeFadeInTimer = 0;
        g_modeFadeOutTimer = 0;
    }

    public static void mode_flush() {
        if (g_modeChangeRequest != -1) {
            int oldRequest = g_modeChangeRequest;
            mode_clearRequest();
            mode_change(oldRequest);
        }
    }

    /**
     * The running fade-out is tested before mode_flush() clears the state. A request that arrives
     * while an earlier fade-out is running first applies the earlier request at once. It then keeps
     * the new request stored for a fade-in.
     */
    public static void mode_request(int request) {
        boolean fade = false;
        boolean fadeOut = g_modeChangeRequest != -1 && g_modeFadeOutTimer > 0;
        mode_flush();
        // 201326592 covers bits 26 and 27, the exit-game and start-game flags. Such requests
        // always fade unless bit 25 (33554432) or g_skipModes suppresses it.
        if ((request & 201326592) != 0) {
            fade = true;
        } else {
            if ((request & 536870912) != 0 || (request & 268435456) != 0) {
                int oldIndex = modeGet();
                // A pop reads the entry below the top, so the stack must hold at least two modes
                // here.
                int newIndex = (request & 536870912) != 0 ? request & 16777215 : appModeStack[appModeStackPtr - 2];
                if (oldIndex == 4001 && newIndex == 4000) {
                    fade = true;
                }
            }
        }

        // A fade runs 300 ms out, then mode_update() applies the request, then 300 ms back in.
        // Otherwise the change is applied immediately.
        if (fade && !g_skipModes && (request & 33554432) == 0) {
            g_modeFadeOutTimer = 300;
        } else {
            mode_clearRequest();
            mode_change(request);
        }
        if (fade || fadeOut) {
            g_modeChangeRequest = request;
            g_modeFadeInTimer = 300;
        }
    }

    /**
     * Requests are ignored while in game without the game display. Exit and start are handled
     * before the stack edit. Bit 31 empties the stack, bit 30 drops the top, bit 29 pushes the low
     * 24 bits, and bit 28 pops.
     */
    public static void mode_change(int request) {
        if (request != -1 && (p_gameDisplay || !p_inGame)) {
            int newModeIndex = request & 16777215;
            if ((request & 67108864) != 0) {
                game_exit();
            } else if ((request & 134217728) != 0) {
                mode_startGame();
            }
            if ((request & Integer.MIN_VALUE) != 0) {
                appModeStackPtr = 0;
            } else if ((request & 1073741824) != 0) {
                appModeStackPtr--;
            }

            if ((request & 536870912) != 0) {
                appModeStack[appModeStackPtr++] = newModeIndex;
                appModeTime = 0;
                appResetSoftkeys();
                mainModeInit(newModeIndex);
                mainModeStarted(newModeIndex);
            } else if ((request & 268435456) != 0) {
                appModeStackPtr--;
                appModeTime = 0;
                appResetSoftkeys();
                mainModeInit(modeGet());
                mainModeReturned(modeGet());
            }
        }
    }

    /**
     * The request stays pending until the fade-in also ends, so callers testing
     * g_modeChangeRequest != -1 see a change in progress for the whole 600 ms.
     */
    public static void mode_update(int delta) {
        if (g_modeChangeRequest != -1) {
            if (g_modeFadeOutTimer > 0) {
                g_modeFadeOutTimer -= delta;
                if (g_modeFadeOutTimer <= 0) {
                    mode_change(g_modeChangeRequest);
                }
            } else if (g_modeFadeInTimer > 0) {
                g_modeFadeInTimer -= delta;
                if (g_modeFadeInTimer <= 0) {
                    mode_clearRequest();
                }
            }
        }
    }

    /**
     * The overlay alpha rises 0 to 255 during the fade-out and falls back during the fade-in. For
     * example, 150 ms left on the fade-out gives 127.
     */
    public static void mode_paint() {
        if (g_modeFadeOutTimer > 0) {
            viewPaintOverlay((300 - g_modeFadeOutTimer) * 255 / 300);
        } else if (g_modeFadeInTimer > 0) {
            viewPaintOverlay(g_modeFadeInTimer * 255 / 300);
        }
    }

    public static void emi_introStart() {
        eg_reset();
        gameInit();
        appRequireResourceSetsBitmask(8);
        p_mrgame.keyPressed(p_indexTable2[20] - 50);
    }

    public static void emi_introPaint() {
        g_update();
        mainModePaint(modeGet());
    }

    public static void emi_init() {
        gameInit();
        g_menuOptionsDefaultItem = -1;
        g_menuHelpDefaultItem = -1;
        g_menuActiveHandle = -1;
        g_menuHasArrows = false;
        g_menuShowSwipe = false;
        g_menuSwipeTimer = 0;
        viewInitMainMenuAnims();
        p_openfeint_init();
        if (p_options[8] == 1) {
            dopenfeint_login();
        }
    }

    public static void emi_free() {
    }

    public static void emi_event(int menuId, int event, int arg) {
        if (event == 0) {
            if (menuId == 0) {
                g_menuOptionsDefaultItem = -1;
                g_menuHelpDefaultItem = -1;
            }
            if (menuId == 0) {
                viewInitMainMenuAnims();
                p_indexTable2[7464] = 0;
                p_indexTable2[7392] = 0;
                p_indexTable2[7468] = 0;
                p_indexTable2[7472] = 0;
                p_indexTable2[7484] = 0;
            }
            if (menuId == 2) {
                popup_saveStackTop();
                sound_pauseLoopingSfx();
                sound_stopLoopingSfx(-1);
            }
            menu_createGUI(menuId);
            if (menuId == 6) {
                scores_reset();
            }
            if (menuId == 7) {
                calibrate_start();
            }
        } else {
            if (event == 1) {
                p_tb_handleInput(0, true);
                if (menuId == 7) {
                    calibrate_exit();
                }
                if (menuId == 1 || menuId == 6) {
                    mrg_saveOptions();
                }
            } else if (event == 2) {
                popupReset();
                int element = p_em_confirmElement;
                if (element == 9) {
                    eg_reset();
                } else {
                    eg_reset();
                    menu_createGUI(menuId);
                }
                // Message 13 is shown for confirm element 9 and 12 otherwise, with commands 1 and
                // 2 for the two buttons.
                popupAddMessage(element == 9 ? 13 : 12, 32769, 1, 2);
            } else if (event == 3) {
                int element = p_em_confirmElement;
                if (element == 9) {
                    eg_reset();
                } else if (!p_inGame) {
                    eg_reset();
                    menu_createGUI(menuId);
                }
            } else if (event == 4 && g_gameStarted) {
                eg_reset();
                popupReset();
                menu_createGUI(menuId);
            }
        }
    }

    public static void emi_keyPressed(int menuId, int key) {
    }

    public static void emi_keyReleased(int menuId, int key) {
    }

    public static void emi_logic(int menuId) {
        if (g_modeChangeRequest != -1 && (p_gameDisplay || !p_inGame)) {
            // Elapsed time is capped at 100 ms so one long frame cannot skip a fade. Menu logic
            // pauses while a mode change is pending.
            mode_update(100 > timedelta ? timedelta : 100);
        } else {
            soundCheckResumeMusic();
            if (menuId == 0) {
                viewUpdateMainMenuAnims(100 > timedelta ? timedelta : 100);
                if (g_menuShowSwipe) {
                    g_menuSwipeTimer += 100 > timedelta ? timedelta : 100;
                    // The swipe hint is hidden 5350 ms after it is shown.
                    if (g_menuSwipeTimer >= 5350) {
                        g_menuShowSwipe = false;
                        g_menuSwipeTimer = 0;
                    }
                }
            } else if (menuId == 6) {
                appModeTime += 100 > timedelta ? timedelta : 100;
                guiLogic();
                scoresUpdate();
            } else if (menuId == 7) {
                calibrate_update();
            }
            if (p_gameDisplay || !p_inGame) {
                view_dimmerUpdate(100 > timedelta ? timedelta : 100);
            }
            dopenfeint_checkLogin();
            // Option 8 is kept in step with the actual login state, so the login at startup
            // follows the last known state.
            byte loggedOption = p_options[8];
            if (loggedOption == 0 && openfeint_isLogged()) {
                p_options[8] = 1;
            } else if (loggedOption == 1 && !openfeint_isLogged()) {
                p_options[8] = 0;
            }
            if (menuId == 1) {
                dfb_check();
            }
        }
    }


	public static void emi_paint( int id )
	{
		g_modeFxEnabled = false;
		view_dimmerStartFrame();
		if ( id == 2 )
		{
			logicPaint( true );

		}
		else
		{
			viewPaintMenuBg( 0 );
			viewPaintXmasMenuTopBottom( id );

			if (( id == 0 ))
			{
				if ( p_em_confirming && p_em_confirmElement == 9 )
				{
					p_gfx_drawSubImage(12 , (dynamic_X_RES >> 1)   , ( p_tbBorderY >>1 )  ,48 ,  1 << 12 , 1 << 12 , 0 , 0 );
				}
				else
				{
					viewPaintMainMenuTop( id );
					viewPaintMainMenuBgItems();
					if ( p_em_confirming )
						viewPaintMainMenuAnims();
				}
			}
			else
			{
				viewPaintMainMenuTop( id );
				if      ( id == 1 ) 		viewPaintOptionsBgItems();
				else if ( id == 6 )     	scoresPaintBg();
				else if ( id == 7 )	calibrate_paint();
			}
		}

		if ( p_em_confirming )
		{
			int elementId = p_em_confirmElement;
		}
		if ( p_em_confirming )
			popupUpdate(timedelta > 100 ? 100 : timedelta );

		eg_paint();

		if ( id == 0 )
		{
			// With no confirm open the animations are painted here, over the elements; during a
			// confirm they were painted in the background branch above.
			if ( ! ( p_em_confirming && p_em_confirmElement != 9 )  )
			{
				if ( ! p_em_confirming )
					viewPaintMainMenuAnims();
			}
		}
		if ( id == 6 )
		{
			scoresPaintLoading();
			scoresPaintFg();
		}
		if (( em_getMenuType( id ) == 1 )  || ( em_getMenuType(id) == 4 ))
		{
			// text box menus: the scroll position is kept in 10 bit fixed point
			scoresPaintBg();
			scoresFillBox(p_tbBorderX , p_tbBorderY , p_tbBorderWidth , p_tbBorderHeight );
			// For example a scroll of 5120 starts drawing at line 5.
			tb_drawEx( p_tbFont , p_tbTextX , p_tbTextY , p_tb_scroll >> 10 );
			scoresBoxPaint(p_tbBorderX , p_tbBorderY , p_tbBorderWidth , p_tbBorderHeight );
			// The down arrow shows only while lines exist and the scroll is below the last line's
			// offset, shifted into the same 10 bit fixed point; the <= 0 test runs first so index
			// -1 is never read.
			em_paintScrollArrows(( p_tb_scroll > 0 ), !( ( p_tb_lineCount <= 0) ||
					       ( p_tb_scroll >= p_tb_lines[ p_tb_lineCount - 1 ] << 10 )));
		}
		// Mode changes are drawn only where the menu screen owns the display, the same condition
		// that ends the dimmer frame.
		if( ( g_modeChangeRequest != -1 ) && ( p_gameDisplay || !p_inGame ))
		{
			mode_paint();
		}

		if ( p_gameDisplay || !p_inGame )
			view_dimmerEndFrame();
	}

	public static void emi_gameAction( int elementID )
	{
		switch ( elementID )
		{
			case 1:
				g_inGameLoading = true;
				// 134217728 is 1 << 27.
				mode_request( 134217728 );
				break;
			case 12:
				mainBackToGame();
				break;
			case 13:
				g_isTransitionToMenu = true;
				mainBackToMenus();
				break;
			case 17:
				mainRestart();
				break;
			case 21:
				stateFullReset();
				break;
			case 22:
				openfeint_openDashboard();
				break;
			case 25:
				calibration_set();
				break;
			default:
				break;
		}
	}

	public static String emi_getTextBoxText( int text_id )
	{
		return "";
	}

	public static void game_showNotify()
	{
		soundResumeMusicInNextUpdate = true;
		scoresOpenfeintCheckAuthenticated();
	}

	public static void emi_optionNotify( int optionId )
	{
		if ( optionId == 0 )
		{
			if ( p_options[0] == 0 )
			{
				soundReset();
			}
			else if ( !p_inGame && !p_gameDisplay && !p_inGame )
			{
			}
		}
	}

	public static void menu_createGUI( int menuId )
	{
		// Every menu handle is reset first so none keeps a value from the previous menu.
		g_menuActiveHandle = -1;
		g_menuHasArrows = false;
		g_menuSubMenuFrame = -1;
		g_menuSubMenuFrameSize = 0;
		popupReset();
		eg_reset();
		int xs = 0;
		int ys = dynamic_Y_RES;
		g_menuFrameHandle = eg_addFrame( 1, 0, xs, 0, dynamic_X_RES, ys, true );
		if ( em_getMenuType( menuId ) != 0 && em_getMenuType( menuId ) != 5 )
		{
			if ( em_getMenuType( menuId ) == 1 || em_getMenuType( menuId ) == 4 )
			{
				int top = 124;
				// The text box fills what is left after the top and bottom bands; at 800 high the
				// height is 533, then 505 once moved 28 down.
				int height = dynamic_Y_RES - 113 - 113 - 41;
				top += 28;
				height -= 28;
				int left = 49;
				int right = dynamic_X_RES;
				p_tb_makeBordered( 3, em_getCurrentMenuText(), left, top, right - left, height, 2, 2, 8, true );
				p_tb_handleInput( -1, true );
			}
		}
		else
		{
			int numItems = em_getAmountOfVisibleElements( menuId );
			if ( menuId == 0 )
			{
				int xsize = 438;
				int y = 155;
				int ysize = dynamic_Y_RES - 45 - y;
				// item locations hold x in the high 16 bits and y in the low 16 bits
				int lastItemLocation = menu_getItemLocation( 0, numItems - 1 );
				// The low 16 bits of an item location are sign-extended back to a signed y by
				// shifting left then right, so 0x00F0FFF8 gives y = -8; adding 56, the button
				// height, gives the bottom of the last item.
				int lastItemBottom = ( lastItemLocation << 16 >> 16 ) + 56;
				boolean scrollable;
				// && binds tighter than ||, so screens under 644 high scroll from four items up,
				// and any screen scrolls once the last item would pass the frame.
				if ( dynamic_Y_RES < 644 && numItems > 3 || lastItemBottom > ysize )
				{
					scrollable = true;
				}
				else
				{
					scrollable = false;
				}
				if ( scrollable )
				{
					ysize -= 35;
				}
				else
				{
					// Shift binds looser than minus, so this is (ysize - lastItemBottom) / 4: with
					// ysize 400 and lastItemBottom 200 the frame moves down by 50.
					y += ysize - lastItemBottom >> 2;
				}
				// (dynamic_X_RES - 438) / 2 centres the frame; 640 wide gives x = 101.
				int fr = eg_addFrame( 7427351, g_menuFrameHandle, dynamic_X_RES - xsize >> 1, y, xsize, ysize, true );
				g_menuSubMenuFrame = fr;
				for ( int i = 0; i < numItems; i++ )
				{
					int elId = em_getVisibleMenuElement( menuId, i );
					// p_indexTable2 holds four shorts per element from offset 7378; slot 0 is the
					// type, slot 1 the p_options index and slot 3 the text id.
					int txtId = p_indexTable2[elId * 4 + 3 + 7378];
					String s = p_allTexts[txtId];
					int w = utilMax( 155, gfx_stringWidth( 3, s ) + 42 );
					int h = 56;
					int id = 6;
					int v = menu_getItemLocation( elId, i );
					// The high 16 bits hold the item's centre x, so half the button width is
					// subtracted to get its left edge.
					int x = ( v >> 16 ) - ( w >> 1 );
					// Keeps the button inside the frame width.
					if ( x < 0 )
					{
						x = 0;
					}
					else if ( x + w > xsize )
					{
						x = xsize - w;
					}
					int yy = v << 16 >> 16;
					int handle = eg_addButton( id, fr, s, x, yy, w, h );
					eg_setUser( handle, 1, elId );
					eg_setUser( handle, 2, -1 );
					eg_bindKey( handle, 196628, 1 );
					eg_setAttribute( handle, 128, true );
					// Ends as the bottom of the last item.
					g_menuSubMenuFrameSize = yy + h;
				}
				if ( scrollable )
				{
					eg_util_setScrollBoundsAuto( fr, 0 );
					eg_setEvent( fr, 28672, true );
					g_menuHasArrows = true;
					// scroll arrow buttons above and below the frame
					int yb = eg_getElementScreenY( fr );
					int align = 144;
					// The first button uses align 144 (0x80 | 0x10): centred on its own width and
					// a full button height above the frame. The second uses 16 and sits at the
					// frame bottom. Each button is 1/16 of the screen; at 640 wide it is 40 wide
					// at x = 300.
					for ( int i = 0; i < 2; i++ )
					{
						int b = eg_addButton( i + 11, 0, "",
								( align & 0x10 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 >> 1 )
								: ( align & 0x40 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 ) : dynamic_X_RES >> 1,
								( align & 0x20 ) != 0 ? yb - ( dynamic_Y_RES >> 4 >> 1 )
								: ( align & 0x80 ) != 0 ? yb - ( dynamic_Y_RES >> 4 ) : yb, dynamic_X_RES >> 4,
								dynamic_Y_RES >> 4 );
						eg_disableAttrib( b, 128 );
						eg_setLayer( b, 2 );
						align = 16;
						yb += eg_getElementHeight( fr );
					}
				}
			}
			else
			{
				int xsize = 438;
				int ysize;
				if ( menuId == 2 )
				{
					ysize = ( dynamic_Y_RES >> 1 ) - 41;
				}
				else if ( menuId == 1 )
				{
					ysize = dynamic_Y_RES - 113;
				}
				else
				{
					ysize = dynamic_Y_RES - 113 - 56 - 33;
				}
				if ( menuId == 7 )
				{
					ysize = dynamic_Y_RES - 113;
				}
				int y;
				if ( menuId == 2 )
				{
					y = dynamic_Y_RES >> 1;
				}
				else
				{
					y = 113;
				}
				int fr = eg_addFrame( 7427351, g_menuFrameHandle, dynamic_X_RES - xsize >> 1, y, xsize, ysize, true );
				g_menuSubMenuFrame = fr;
				int interval;
				if ( menuId == 1 )
				{
					interval = 28;
				}
				else
				{
					interval = 28;
				}
				y = interval;
				// Screens under 622 high start the first item at the frame top to save room.
				if ( dynamic_Y_RES < 622 )
				{
					y = 0;
				}
				int i;
				for ( i = 0; i < numItems; i++ )
				{
					int elId = em_getVisibleMenuElement( menuId, i );
					int txtId = p_indexTable2[elId * 4 + 3 + 7378];
					String s = p_allTexts[txtId];
					int w = utilMax( 155, gfx_stringWidth( 3, s ) + 42 );
					int h = 56;
					int size = 79;
					boolean first = i == 0;
					if ( menuId == 1 && g_menuOptionsDefaultItem != -1 || menuId == 4 && g_menuHelpDefaultItem != -1 )
					{
						first = false;
					}
					if ( p_indexTable2[elId * 4 + 7378] == 5 )
					{
						// slider element
						gfx_stringWidth( 3, s );
						// Slider rows are twice the font height, and that height is also their
						// spacing.
						h = gfx_getFontHeight( 3 ) << 1;
						size = h;
						if ( elId == 24 )
						{
							int ww = xsize - 28;
							int xx = 28 >> 1;
							int handle = eg_addButton( 9, fr, s, xx, y, ww, h );
							eg_setAttribute( handle, 128, false );
							int sliderHandle = eg_el_slider_add( 20, handle, 1, 110, p_options[9], 8, 9, false, 14,
									gfx_getFontHeight( 3 ), 382, gfx_getFontHeight( 3 ) );
							eg_setAttribute( sliderHandle, 128, true );
							eg_setUser( handle, 1, elId );
							eg_setUser( handle, 2, -1 );
							if ( first )
							{
								eg_setDefaultElement( sliderHandle );
							}
							// The text box starts 11 below the slider row (113 is the frame top)
							// and ends at two thirds of the screen height.
							int top = y + 113 + h + 11;
							int height = dynamic_Y_RES * 2 / 3 - top;
							int left = dynamic_X_RES - 438 >> 1;
							int right = dynamic_X_RES - left;
							p_tb_makeBordered( 3, p_allTexts[129], left, top, right - left, height, 2, 2, 8, true );
							p_tb_handleInput( -1, true );
						}
					}
					else
					{
						int id = 6;
						if ( p_indexTable2[elId * 4 + 7378] == 4 || p_indexTable2[elId * 4 + 7378] == 6 )
						{
							// option element with two choices
							String text = p_allTexts[11];
							if ( elId == 23 )
							{
								text = p_allTexts[54];
							}
							text = text.toUpperCase();
							String text2 = p_allTexts[10];
							if ( elId == 23 )
							{
								text2 = p_allTexts[131];
							}
							text2 = text2.toUpperCase();
							w = utilMax( w, gfx_stringWidth( 9, text ) + 14 + gfx_stringWidth( 9, text2 ) );
							if ( dynamic_Y_RES > 657 )
							{
								// Tall screens add up to 11 extra pixels; at 800 high (800 - 657)
								// / 11 is 13, capped to 11.
								size += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
							}
							h = size;
							id = 13;
						}
						int x = xsize - w >> 1;
						// Menu 1 positions items by visible index, so adding, hiding or reordering
						// its elements moves them.
						if ( menuId == 1 )
						{
							if ( i == 0 )
							{
								y += 28;
								x -= w >> 1;
							}
							else if ( i == 2 )
							{
								x -= ( xsize - w ) / 3;
							}
							else if ( i != 3 && i != 5 )
							{
								if ( i == 6 && numItems - 1 > 6 )
								{
									x += xsize - w >> 1;
								}
								else if ( i == 6 )
								{
									x -= ( xsize - w ) / 3;
									y -= 8;
								}
								else if ( i == 1 )
								{
									x += xsize - w >> 2;
									if ( !p_inGame || menuId != 1 )
									{
										y += 84;
									}
								}
								else if ( i == 7 )
								{
									x -= xsize - w >> 1;
								}
								else if ( i == 8 )
								{
									x -= xsize - w >> 1;
									y += 16;
								}
								else if ( i == 4 )
								{
									x -= ( xsize - w ) * 5 / 12;
									if ( !p_inGame || menuId != 1 )
									{
										y -= 19;
									}
								}
							}
							else
							{
								x += xsize - w >> 3;
								y += 39;
								if ( i == 5 )
								{
									y += 28;
								}
							}
						}
						else if ( i != 0 && i != 4 )
						{
							if ( i == 6 && numItems - 1 > 6 )
							{
								x += xsize - w >> 1;
							}
							else if ( i == 6 )
							{
								x -= xsize - w >> 1;
							}
							else if ( i != 1 && i != 5 )
							{
								if ( i == 7 )
								{
									x -= xsize - w >> 1;
								}
								else if ( i == 8 )
								{
									x -= xsize - w >> 1;
									y += 16;
								}
							}
							else
							{
								x += xsize - w >> 1;
								if ( !p_inGame || menuId != 1 )
								{
									y += 16;
								}
							}
						}
						else
						{
							x -= xsize - w >> 1;
						}
						// (xsize - w) / 2 minus itself is 0, so element 25 sits at the left edge
						// 84 above the frame bottom and is never the default.
						if ( elId == 25 )
						{
							x = xsize - w >> 1;
							x -= xsize - w >> 1;
							y = ysize - 84;
							first = false;
						}
						// x may go 7 left of the frame but keeps a 10 pixel margin on the right.
						x = utilClamp( x, -7, xsize - w - 10 );
						int handle = eg_addButton( id, fr, s, x, y, w, h );
						eg_setUser( handle, 1, elId );
						eg_setUser( handle, 2, -1 );
						eg_bindKey( handle, 196628, 1 );
						eg_setAttribute( handle, 128, true );
						if ( menuId == 2 && elId == 12 )
						{
							eg_bindKey( handle, 196631, 1 );
						}
						if ( first )
						{
							eg_setDefaultElement( handle );
						}
						if ( menuId == 1 && elId == g_menuOptionsDefaultItem || menuId != 4
								|| elId == g_menuHelpDefaultItem )
						{
						}
						if ( id == 13 )
						{
							// Two-choice options get a child button 14 over their lower half,
							// where the two choices are drawn.
							handle = eg_addButton( 14, handle, "", 0, h >> 1, w, h >> 1 );
							eg_setUser( handle, 1, elId );
						}
						if ( !p_inGame || menuId != 1 )
						{
							if ( menuId == 1 )
							{
								if ( i == 0 || i == 4 || i == 6 )
								{
									size = 0;
								}
								if ( i == 1 )
								{
									y -= 56;
								}
								if ( i == 5 || i == 7 )
								{
									y -= 16;
								}
								if ( i == 2 )
								{
									size = 16;
								}
							}
							else
							{
								if ( i == 0 || i == 4 || i == 6 )
								{
									size = 0;
								}
								if ( i == 1 || i == 5 || i == 7 )
								{
									y -= 16;
								}
							}
						}
					}
					int lastSize = size;
					y += size;
					// At 800 high each spaced row gets (800 - 657) / 7 = 20 more pixels.
					if ( i != 0 && i != 4 && i != 6 && dynamic_Y_RES > 657 )
					{
						y += ( dynamic_Y_RES - 657 ) / 7;
						if ( i == 1 || i == 5 )
						{
							y += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
						}
					}
					g_menuSubMenuFrameSize = y;
					// A row shorter than 79 still counts as a full 79 in the frame size, so the
					// last item keeps its full height below it.
					if ( lastSize < 79 )
					{
						g_menuSubMenuFrameSize += 79 - lastSize;
					}
				}
				// Menus 7, 1 and 2 never scroll; the others scroll only when their items run past
				// the frame height.
				if ( y > eg_getElementHeight( fr ) && menuId != 7 && menuId != 1 && menuId != 2 )
				{
					eg_util_setScrollBoundsAuto( fr, 0 );
					eg_setEvent( fr, 28672, true );
					g_menuHasArrows = true;
					// scroll arrow buttons above and below the frame
					int yb = eg_getElementScreenY( fr );
					int align = 144;
					for ( i = 0; i < 2; i++ )
					{
						int b = eg_addButton( i + 11, 0, "",
								( align & 0x10 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 >> 1 )
								: ( align & 0x40 ) != 0 ? ( dynamic_X_RES >> 1 ) - ( dynamic_X_RES >> 4 ) : dynamic_X_RES >> 1,
								( align & 0x20 ) != 0 ? yb - ( dynamic_Y_RES >> 4 >> 1 )
								: ( align & 0x80 ) != 0 ? yb - ( dynamic_Y_RES >> 4 ) : yb, dynamic_X_RES >> 4,
								dynamic_Y_RES >> 4 );
						eg_disableAttrib( b, 128 );
						eg_setLayer( b, 2 );
						align = 16;
						yb += eg_getElementHeight( fr );
					}
				}
			}
			eg_util_setScrollBoundsAuto( g_menuFrameHandle, 0 );
		}
		if ( em_getBackKeyHint() != -1 && menuId != 2 )
		{
			String txt = p_allTexts[em_getBackKeyHint()];
			if ( menuId != 1 && menuId != 6 )
			{
				if ( menuId == 7 )
				{
					txt = p_allTexts[33];
				}
			}
			else
			{
				txt = p_allTexts[28];
			}
			g_backButtonHandle = menu_addSecondarySoftkey( txt, menu_getSoftkeyTextIcon( em_getBackKeyHint() ) );
		}
		else
		{
			g_backButtonHandle = -1;
		}
		if ( em_getContinueKeyHint() != -1 && em_getMenuType( menuId ) != 1 && em_getMenuType( menuId ) == 4 )
		{
		}
		// Menus built here never set an OK button handle.
		g_okButtonHandle = -1;
	}

	public static int menu_addMainMenuButton( int parent, String txt, int img, int x, int y, int ofsX, int ofsY,
			int elId )
	{
		int w = t_gfx_getImageWidth( img );
		int h = t_gfx_getImageHeight( img );
		int handle = eg_addButton( 5, parent, txt, x - w / 2, y - h, w, h );
		eg_setUser( handle, 2, img );
		eg_setUser( handle, 3, ofsX );
		eg_setUser( handle, 4, ofsY );
		return handle;
	}

	public static void menu_paintMainMenuButton( int handle, int x, int y, int w, int h, boolean clip )
	{
		int state = eg_getElementState( handle );
		int elId = eg_getUser( handle, 1 );
		boolean slider;
		if ( p_indexTable2[elId * 4 + 7378] == 5 )
		{
			slider = true;
		}
		else
		{
			slider = false;
		}
		boolean option;
		if ( p_indexTable2[elId * 4 + 7378] != 4 && p_indexTable2[elId * 4 + 7378] != 6 )
		{
			option = false;
		}
		else
		{
			option = true;
		}
		boolean isButton;
		if ( !slider && !option )
		{
			isButton = true;
		}
		else
		{
			isButton = false;
		}
		String s = eg_getCaption( handle );
		if ( s != null && s.length() > 0 )
		{
			int font;
			if ( isButton )
			{
				font = 8;
			}
			else
			{
				font = 3;
			}
			s = s.toLowerCase();
			int sw = gfx_stringWidth( font, s );
			boolean isSelected;
			// State 2 is drawn as the selected look.
			if ( state == 2 )
			{
				isSelected = true;
			}
			else
			{
				isSelected = false;
			}
			if ( isButton )
			{
				if ( elId == 2 )
				{
					int imageId;
					if ( isSelected )
					{
						imageId = 1;
					}
					else
					{
						imageId = 0;
					}
					imageId += 442;
					// Element 2 is drawn as image 442, or 443 when selected, in place of a button
					// and caption.
					p_gfx_drawSubImage( imageId, ( w >> 1 ) + x, ( h >> 1 ) + y, 48, 4096, 4096, 0, 0 );
				}
				else
				{
					if ( isSelected )
					{
						font = 8;
					}
					viewDrawButton( x, y, w, h, isSelected );
					gfx_drawString( font, s, ( w - sw >> 1 ) + x, ( h - gfx_getFontHeight( 3 ) >> 1 ) + y, 0 );
				}
			}
			else
			{
				gfx_drawString( font, s, ( w >> 1 ) + x, y, 16 );
			}
			if ( option )
			{
				// both choices are drawn, the selected one in font 9
				int textY = y + ( gfx_getFontHeight( 3 ) - 8 );
				if ( dynamic_Y_RES > 657 )
				{
					textY += utilMin( 11, ( dynamic_Y_RES - 657 ) / 11 );
				}
				String text = p_allTexts[11];
				if ( elId == 23 )
				{
					text = p_allTexts[54];
				}
				text = text.toUpperCase();
				String text2 = p_allTexts[10];
				if ( elId == 23 )
				{
					text2 = p_allTexts[131];
				}
				text2 = text2.toUpperCase();
				// The pair is centred as one run: first choice, a 14 pixel gap, second choice.
				int leftX = x + ( w - ( gfx_stringWidth( 9, text ) + 14 + gfx_stringWidth( 9, text2 ) ) >> 1 );
				if ( p_options[p_indexTable2[elId * 4 + 1 + 7378]] == 0 )
				{
					font = 3;
				}
				else
				{
					font = 9;
				}
				gfx_drawString( font, text, leftX, textY, 0 );
				int rightX = leftX + ( gfx_stringWidth( 9, text ) + 14 );
				if ( p_options[p_indexTable2[elId * 4 + 1 + 7378]] != 1
						&& p_options[p_indexTable2[elId * 4 + 1 + 7378]] != 3 )
				{
					font = 9;
				}
				else
				{
					font = 3;
				}
				gfx_drawString( font, text2, rightX, textY, 0 );
			}
		}
	}

	public static int menu_addPrimarySoftkey( String txt, int img )
	{
		int w;
		int h;
		if ( img != -1 )
		{
			w = t_gfx_getImageWidth( img );
			h = t_gfx_getImageHeight( img );
		}
		else
		{
			w = utilMax( 155, gfx_stringWidth( 3, txt ) + 42 );
			h = 56;
		}
		// At 640 wide x = 10 + 49 = 59; the button sits 33 above the bottom edge.
		int x = ( dynamic_X_RES >> 6 ) + 16 + 33;
		int y = dynamic_Y_RES - 33 - h + 0;
		int handle = eg_addButton( 7, 0, txt.toLowerCase(), x, y, w, h );
		eg_setUser( handle, 1, img );
		eg_setAttribute( handle, 128, false );
		eg_bindKey( handle, 196628, 1 );
		eg_setLayer( handle, 7427351 );
		return handle;
	}

	public static boolean customization_isTrialCompleted(){
		return mainModeIsDemo();
		}
	public static void customization_gameUnlocked(){
		}
	public static int menu_getSoftkeyTextIcon( int id ){
		// softkey table holds pairs of (text index, icon image)
		if( appGameSoftkeys == null ) appGameSoftkeys = p_getFile_short(1, 0, 60, null);
		// The table must have an even length, since a matching id at the last index would read
		// past the end. An id that is not found gives -1, which makes the caller draw a text
		// button instead of an icon.
		for( int i = 0; i< appGameSoftkeys.length;i+=2)
			if( appGameSoftkeys[i] == id ) return appGameSoftkeys[ i+1];
		return -1;
		}
	public static int menu_addSecondarySoftkey( String caption, int img ){
		int iw;
		int ih;
		if( img!=-1){
			iw = t_gfx_getImageWidth(img);
			ih = t_gfx_getImageHeight(img);
			}
		else {
			// Text buttons are at least 155 wide, otherwise the caption width plus 42; a caption
			// 200 wide gives 242.
			iw = utilMax(155, gfx_stringWidth(3, caption) + 42);
			ih = 56;
			}
		// This sets the default right and bottom inset. With a width of 800 and iw 155, x = 800 -
		// 33 - 155 - (12 + 16) = 584.
		int x = dynamic_X_RES - 33 - iw - 0 - ((dynamic_X_RES>>6) + 16);
		int y = dynamic_Y_RES - 33 - ih - 0;

		// Image 453 is pinned to the top edge, 14 from the right.
		if   (img==453) {
            x = 0;
            x = dynamic_X_RES+x-iw-14;
            y = 0;
        } else if ( img !=451 && ( ( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 1 || (p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)==6 || em_getMenuType( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)==1 || em_getMenuType( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 4) ){
            x= (dynamic_X_RES - 438) >> 1;
            x= x + 438 - 33 - iw - 0;
        	}

		String s = caption.toLowerCase();
        // On menu 0 outside a game, the 451 key is still added, but off-screen with zero size and
        // no caption or image, so a button id is still returned.
        if (!p_inGame && ( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 0 && img==451 ) {
            x = -1;
            y = -1;
            iw = 0;
            ih = 0;
            s = "";
            img = -1;
        }
		int handle = eg_addButton( 8, 0, s, x, y, iw, ih );
		eg_setUser( handle, 1, img );
		eg_setAttribute( handle, 128, false);
		eg_bindKey( handle, 196631, 1 );
		eg_setLayer( handle, 7427351);
		return handle;
		}
	public static void menu_paintSoftkey( int handle, int x, int y, int w, int h){
		if( w > 0 && h > 0 ){
			int state = eg_getElementState(handle);
			int imageId = eg_getUser( handle, 1 );
			
			if( imageId != -1 ) {
                int xc = x + (w >> 1);
				int yc = y + (h >> 1);
				egfx_push();
				// State 2 draws the icon scaled about its centre.
				if( state == 2 ) egfx_scaleAbout( 81920 , xc, yc);
				if (imageId == 453 && p_inGame
                        && (g_theme == 105 || g_theme == 106)) ++imageId;
				p_gfx_drawSubImage( imageId, xc, yc, 48, 4096, 4096, 0, 0 );
				egfx_pop();
				}
			else {
				viewDrawButton(x,y,w,h,state==2);
				// Subtraction binds tighter than the shift, so this centres the text vertically; h
				// 56 with font height 20 gives y + 18.
				gfx_drawString( 8,eg_getCaption(handle), x+(w>>1), y+(h-gfx_getFontHeight(8)>>1), 16 );
				}
			}
		}
	public static boolean emi_isPointerOnUpArrow() {
		// This hit box must match where emi_paintScrollArrows draws the up arrow: 61 by 41,
		// right-aligned to the box, directly above it.
		int x = p_tbBorderX + p_tbBorderWidth - 61;
		int y = p_tbBorderY - 41;
		return mrg_isKey(350) && p_pointer_x >= x && p_pointer_x < x + 61
				&& p_pointer_y >= y && p_pointer_y < y + 41;
        }
	public static boolean emi_isPointerOnDownArrow() {
		int x = p_tbBorderX + p_tbBorderWidth - 61;
		// The down arrow sits 11 below the box bottom.
		int y = p_tbBorderY + p_tbBorderHeight + 11;
		return mrg_isKey(350) && p_pointer_x >= x && p_pointer_x < x + 61
				&& p_pointer_y >= y && p_pointer_y < y + 41;
        }
	public static void emi_paintScrollArrows( boolean arrowUp, boolean arrowDown ){
		// Image 456 is drawn instead of 455 while the pointer is over that arrow.
		if( arrowUp ) p_gfx_drawSubImage( 455 + ( emi_isPointerOnUpArrow() ? 1 : 0 ), p_tbBorderX + p_tbBorderWidth - 61, p_tbBorderY - 41, 2, 4096, 4096, 0, 0 );
		if( arrowDown ) p_gfx_drawSubImage( 455 + ( emi_isPointerOnDownArrow() ? 1 : 0 ), p_tbBorderX + p_tbBorderWidth - 61, p_tbBorderY + p_tbBorderHeight + 11, 0, 4096, 4096, 0, 0 );
		}
	// returns the item position packed as (x << 16) | y
	public static int menu_getItemLocation( int menuID, int itemIndex){
		switch( itemIndex ){
			case 0 : return (233 << 16) | (56 & 0xFFFF );
			case 1 : return (197 << 16) | (140 & 0xFFFF );
			case 2 : return (268 << 16) | (325 & 0xFFFF );
			// Items from 3 on alternate sides of x 219 by 70 and step down 70 per item from y 254.
			// For example, item 3 is at (289, 324) and item 4 at (149, 394). y is masked to the
			// low 16 bits so it cannot spill into x.
			default: return ((219 + ((itemIndex % 2 == 0 ? -1 : 1) * 5 * 14)) << 16) | (((254 + ((itemIndex-2) * 5 * 14)) & 0xFFFF) );

			}
		}


	// returns the size packed as (width << 16) | height
	public static int tbi_getImageSize( int containerID, int itemID ){
		// An unknown item reports size 0.
		if( itemID == 1 ) return (gfx_stringWidth( 6, formatScore( logicGetScore() ) )<<16) | gfx_getFontHeight(6);
		else if( itemID == 2 ) return (gfx_stringWidth( 6, formatScore( mStatsArray[ 1 ] ) )<<16) | gfx_getFontHeight(6);
		else if( itemID == 3 ) return (gfx_stringWidth( 3, p_allTexts[ 45 ] )<<16) | gfx_getFontHeight(3);
		return 0;
		}
	public static void tbi_drawImage( int containerID, int itemID, int x, int y ){
		if( itemID == 1 ) gfx_drawString(6, formatScore(logicGetScore()), x, y,0);
		else if( itemID == 2 ) gfx_drawString( 6, formatScore(mStatsArray[ 1 ]), x, y,0);
		else {
			resultsSetButtonPlacement(x, y);
			resultsPaintName( x, y);
			}
		}

	public static int tbi_getFont( int containerID, int itemID ){
		return itemID == 3 || itemID == 2 ? 8 : 3;
		}
	public static int tbi_getFontColor( int containerID, int itemID ){
		return itemID == 3 ? 16777215 : ( itemID == 2 ? 4415641 : 0 );
		}

	public static void mainModeInit( int mode ) {
		// Mode setup runs only when the game display is shown or a game is not running.
		if( p_gameDisplay || !p_inGame ){
			eg_reset();
			mainModeLoadResources(mode);
			popupCloseNow();
			switch( mode ){
				case 4000: logicInit(); break;
				case 4001: resultsInit(); break;
				}
			mrg_resetKeys();
			}
		}
	public static void mainModeStarted( int mode ) {
		if( p_gameDisplay || !p_inGame ){
			switch( mode ){
				case 4000:
					stateSave();
					achievement_save();
					p_indexTable2[7448] = 0;
					logicStart();
					break;
				}
			// The resize runs only if no other mode has become current meanwhile.
			if( mode == modeGet() ) mainModeResize(mode);
			}
		}
	public static void mainModeReturned( int mode ) {
		switch( mode ){
			case 4000:
				stateSave();
				achievement_save();
				logicStart();
				break;
			}
		mainModeCreateLayout(mode);
		}
	public static void mainModeUpdate( int mode, int time ){
		switch( mode ){
			case 4000: logicUpdate(time); break;
			case 4001: resultsUpdate(time); dfb_logic(); break;
			}
		if( p_pointer_moved && p_pointer_dragged ) mainModePointerDragged( mode, p_pointer_x, p_pointer_y );
		popupUpdate(time);
		}
	public static void mainModePaint( int mode ){
		switch( mode ){
			case 4000: logicPaint(false); eg_paint(); break;
			case 4001: eg_paint(); break;
			}
		if( g_modeChangeRequest != -1 && g_modeFxEnabled ) mode_paint();
		}
	public static void mainModeResize( int mode ) {
		switch( mode ){
			case 4000: logicResize(); break;

			}
		mainModeCreateLayout(mode);
		}

	public static void mainModeCreateLayout( int mode ){
		eg_reset();
		g_menuSubMenuFrame = -1;
		switch( mode ){
			case 4000: appSetSoftkeySecondary(28); break;
			case 4001: resultsCreateLayout(); break;
			}
		popupAugmentLayout();
		}
	public static void mainModeSoftkey( int mode, int sk ){
		if( sk == 0 ){
			mainModeKeyFire(mode);
			}

        else if( sk == 1 ){
			// This reduces to p_inGame && p_gameDisplay. In game but not displayed, the key falls
			// to em_back; in game and displayed, modes below 4000 do nothing.
			if( p_inGame && ( p_gameDisplay || !p_inGame ) ) {
                if (mode >= 4000) mrg_requestIngameMenu();

            }
			else em_back();
			}
		}

	public static void mainModeKeyDirectionalDown( int mode, int dx, int dy){
		switch( mode ){
			case 4000: logicKeyDown( dx, dy); break;

			}
		}
	public static void mainModeKeyDirectionalUp( int mode, int dx, int dy ){
		switch( mode ){
			case 4000: logicKeyUp( dx, dy); break;

			}
		}
	public static void mainModeKeyFire( int mode ){
		switch( mode ){
			case 4000: logicFire(); break;

			}
		}
	public static void mainModePointerDown( int mode, int px, int py ){
		switch( mode ){
			case 4000: logicPointerDown(px,py); break;

			}
		}
	public static void mainModePointerReleased( int mode, int px, int py ){
		logicPointerReleased( px, py );
		}
	public static void mainModePointerDragged( int mode, int px, int py ){
		switch( mode ){
			case 4000: logicPointerDragged( px, py ); break;

			}
		}

	public static boolean mainModeIsDemo(){
		return false;
		}

	public static void mainModeLoadResources( int mode ){
		g_blackLoadingTimer = 0;
		switch( g_theme ){

			case 104: mainReleaseResourceSetsExcept(512); appRequireResourceSetsBitmask(512); break;
			}
		}

	public static void mainReleaseResourceSetsExcept( int resourceSetsMask ){
		// Bits 0 and 3 (mask 9) are always kept. A mask of 512 keeps sets 512, 1 and 8.
		appReleaseResourceSetsBitmask( ~resourceSetsMask & ~9 );
		}

	public static void mainAllocateResources( int set ){
		g_isResourcesLoaded=true;
		switch (set) {
		case 3: t_gfx_loadGroup(1); sfx_loadGroup( 1 ); break;
		}
		}

	public static void mainReleaseResources( int set ){
		switch (set) {
		case 3:{
				t_gfx_unloadGroup(1);
								}break;
		}
		}

	public static void mainStartStory( boolean normalStory ){
		popupClear();
		eg_reset();
		g_skipModes = false;
		p_em_gotoGame = true;
		}

	public static void mainRestart(){
		mainBackToGame();
		logicInit();
		logicStart();
		}

	public static void mainBackToMenus(){
		p_em_gotoGame = true;
		mode_request(67108864);
		g_doResetSaveGame = true;
			soundReset();
			stateSave();
		achievement_save();
		}

	public static void mainBackToGame(){
		eg_reset();
		p_em_gotoGame = true;
		popup_restoreStackTop();
		soundResume = true;
		mainModeResize( modeGet() );
		}

		public static void mainResize(boolean game) {
			popupResize();
			if (game) {
				if ((p_gameDisplay || !p_inGame) && modeGet() == 4000) mrg_requestIngameMenu();
				mainModeResize(modeGet());
			}
		}

	public static void textinput_paint() {
		
			if (p_inGame) {
				resultsPaint(0);
				eg_paint();
			} else {
				emi_paint(p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0);
			}
		
	}

	public static void view_allocate(){
		viewOptionsDecorations = new int[16];
		utilFillIntArray( viewOptionsDecorations, 0 );
		isElectricShock = false;
		elfAnimTime = 0;
		elfAnimShockTime = 0;
		// The next shock delay is 5000 plus rand() % 20000, which is 5000 to 24999 when rand() is
		// non-negative.
		elfAnimShockTo = ( ( rand() % 20000) +5000);
		}

	public static void view_load(){
		}
	public static void view_free(){
		viewOptionsDecorations = null;
		}
	public static void viewReset(){
		doodlesteinTimer = 0;
		// This gives 15000 to 44999 under the same condition on rand().
		rainStartCounter = ( ( rand() % 30000) + 15000);
		}

	/**
	 * The elf alternates a random wait with a shock lasting just over 600. The shock starts with a
	 * sound and a vibration, and ends by picking the next wait.
	 */
	public static void elfUpdate(int time) {
		if (isElectricShock) {
			elfAnimShockTime+=time;
			if( elfAnimShockTime > 600 ) {
				isElectricShock = false;
				elfAnimTime= 0;
				elfAnimShockTo = ( ( rand() % 20000) +5000);
				}
		}
		else {
			elfAnimTime+=time;
			if( elfAnimTime >= elfAnimShockTo ) {
				isElectricShock = true;
				soundPlaySfx(46,1);
				setVibra(300);
				elfAnimShockTime= 0;
				}
		}
		
	}

	/**
	 * The clip narrows to width w but keeps the previous clip height. Images are tiled rightwards
	 * by their width, so iw must be positive for the loop to end.
	 */
	public static void viewFillWithRotatedImageW( int imageID, int x, int y, int w, int transform){
		int clipX = p_clipx0;
		int clipY = p_clipy0;
		int clipWidth = p_clipx1 - p_clipx0;
		int clipHeight = p_clipy1 - p_clipy0;
		t_gfx_setClip(x,y,w,clipHeight);
		int iw = t_gfx_getImageWidth(imageID);
		for( int xx=x; xx < x+w; xx+=iw) p_gfx_drawSubImage( imageID, xx, y, transform | 0, 4096, 4096, 0,0 );
		// This restores the clip saved on entry.
		t_gfx_setClip(clipX,clipY,clipWidth,clipHeight);
		}

		public static void game_resetOptions(){
		// 200 - 145 = 55.
		p_options[9] = 200-145;
		p_options[4] = 1;
		p_options[5] = 1;
		mrg_saveOptions();
		}

		public static void game_preinit() {
		g_gameStarted = false;
		g_lastLoadingTime = 0;
		g_loadingCounter = 0;
		g_inGameLoading = false;
		g_blackLoadingTimer = 0;
		g_doResetSaveGame = false;
		g_isResourcesLoaded = false;
		g_modeFxEnabled = false;
		mode_clearRequest();
		appModeTime = 0;
		appModeStackPtr = 0;
		appResourcesInUse = 0;
		appModeStack = new int[16];
		tempArray = new int[20];
		appSinCosTable = allocSinCosTable(13, true);
		appInitSoftkeys();
		appResetInput();
		popupAllocate();
		view_dimmerReset();
		view_allocate();
		logicPreinit();
		formatAllocate();
		soundPreinit();
		soundReset();
		stateInit();
		worldPreinit();
		doodlerPreinit();
		objects_preinit();
		scenario_preinit();
		resultsPreinit();
		achievement_allocate();
		theme_preinit();
		highscore_preinit();
		appRunning = false;
		soundResumeMusicInNextUpdate = false;
		guiInit();
		dopenfeint_preinit();
		dfb_preinit();
		g_gameStarted = true;
		g_isTransitionToMenu = false;}

		public static void gameInit() {
		// Loading runs only while no resource sets are held.
		if (appResourcesInUse == 0) {
			logicLoad();
			scenario_load();
			view_load();
			stateLoad();
			achievement_load();
			dopenfeint_init();
			appRequireResourceSetsBitmask(1);
			appRunning = true;
		}
	}

		public static void game_free() {
		appRunning = false;
		soundReset();
		// All sets except bit 0 are released first; set 1 is released last.
		appReleaseResourceSetsBitmask(-2);
		appReleaseResourceSetsBitmask(1);
		appGameSoftkeys = null;
		appModeStack = null;
		tempArray = null;
		appSinCosTable = null;
		popupFree();
		view_free();
		logicFree();
		stateFree();
		scenario_free();
		doodlerFree();
		objects_free();
		soundFree();
		formatFree();
		achievement_free();
		theme_free();
		highscore_free();
		dopenfeint_uninit();
	}

		public static void game_start() {
		p_indexTable2[7464] = 2;
		p_indexTable2[7392] = 2;
		p_indexTable2[7468] = 2;
		p_indexTable2[7472] = 2;
		p_indexTable2[7484] = 2;
		popupInit();
		view_dimmerReset();
		g_isTransitionToMenu = false;
		exitGame = false;
		repaintAll = true;
	}

		public static void game_unload() {
		g_isTransitionToMenu = false;
	}

		public static void game_exit() {
		exitGame = true;
	}

		public static void game_keyPressed(int key) {
		// Key events are dropped while a mode change is pending.
		if (g_modeChangeRequest == -1)
			gameHandleKeyEvent(key, 1);
	}

		public static void game_keyReleased(int key) {
		if (g_modeChangeRequest == -1)
			gameHandleKeyEvent(key, 2);
	}

		public static void gameHandleKeyEvent(int key, int type) {
		int dx = utilGetDx(key);
		int dy = utilGetDy(key);

		if (type == 1) {
			// On press, fire wins over direction, and the pointer key is used only when neither
			// applies. On release, direction and pointer are both handled.
			if (mrg_isKey(key, 112))
				mainModeKeyFire(modeGet());
			else if (dx != 0 || dy != 0)
				mainModeKeyDirectionalDown(modeGet(), dx, dy);
			else if (mrg_isKey(key, 350)) {
				mainModePointerDown(modeGet(), p_pointer_x, p_pointer_y);
			}
		} else if (type == 2) {
			if (dx != 0 || dy != 0)
				mainModeKeyDirectionalUp(modeGet(), dx, dy);
			if (mrg_isKey(key, 350)) {
				mainModePointerReleased(modeGet(), p_pointer_x, p_pointer_y);
			}
		}
	}

		public static boolean game_logic() {
		if (!exitGame) {
			if (soundResume) {
				soundUnpause();
				soundResume = false;
			}
			if (g_modeChangeRequest != -1){
			  // Each step is capped at 100 so a long stall does not jump the animation.
			  mode_update( 100 > timedelta ? timedelta : 100 );
            }
			else {
				g_update();
				view_dimmerUpdate( 100 > timedelta ? timedelta : 100 );
			}

			dopenfeint_checkLogin();

			repaintScreen = !exitGame;
		}
		// This also runs when exitGame is set elsewhere before this frame.
		if (exitGame) {
			popupInit();
			g_blackLoadingTimer = 0;
			p_indexTable2[7392] = 0;

			view_dimmerReset();
		}
		// false tells the caller to stop.
		return !exitGame;
	}

		public static void g_update() {

			soundCheckResumeMusic();
			// The same cap of 100 applies to logic updates.
			int delta = 100 > timedelta ? timedelta : 100;
			if ( g_modeChangeRequest != -1)
				mode_update(delta);
			else {
				appModeTime += delta;
				mainModeUpdate(modeGet(), delta);
			}
		}

		public static void game_paint(){
			if( p_gameDisplay || !p_inGame ){
				gameCallPaint();
				view_dimmerPaint();
				}
		}

	public static void gameCallPaint(){
		int mode = modeGet();
		g_modeFxEnabled = true;
		view_dimmerStartFrame();
		mainModePaint(mode);
		if( p_gameDisplay || !p_inGame ) view_dimmerEndFrame();
		}

		public static void game_resolutionChanged(){
		if( appRunning ) mainResize(p_inGame);
		}

		public static void appInitSoftkeys(){
		appSoftkeyPrimary = -1;
		appSoftkeySecondary = -1;
	}
		public static void appResetSoftkeys(){
		// Only existing elements are removed, but both ids reset to -1 regardless.
		if( appSoftkeyPrimary != -1 && eg_elementExists(appSoftkeyPrimary) ) eg_requestRemoval(appSoftkeyPrimary);
		appSoftkeyPrimary = -1;
		if( appSoftkeySecondary != -1 && eg_elementExists(appSoftkeySecondary) ) eg_requestRemoval(appSoftkeySecondary);
		appSoftkeySecondary = -1;
	}

		public static void appResetInput(){
		}

		public static void appSetSoftkeyPrimary( int textID){
		appSoftkeyPrimary = menu_addPrimarySoftkey( p_allTexts[textID], menu_getSoftkeyTextIcon(textID) );
		}

		public static void appSetSoftkeySecondary( int textID){
		    appSoftkeySecondary = menu_addSecondarySoftkey( p_allTexts[textID], menu_getSoftkeyTextIcon(textID) );
		}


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

    public static void viewPaintOverlay(int alpha) {
        // The alpha goes in the top byte of an otherwise black color, e.g. 229 becomes 0xE5000000;
        // only the low 8 bits of the argument count.
        gfx_setColorExt((alpha & 0xff) << 24, 18);
        t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
        // Reset the color so later drawing is not blended with the overlay.
        gfx_setColorExt(0x00000000, 0);    
    }


    public static void viewPaintSimpleBox(int startX, int startY, int width, int height) {
        gfx_setColorExt(0xE8E8D8, 0);
        int borderWidth = 2;
        t_gfx_fillRect(startX, startY, width, height);

        // border drawing
        gfx_setColorExt(0x202040, 0);

        // borderWidth is fixed at 2, so the border is always four 2-pixel bars drawn inside the
        // box over the fill.
        if (borderWidth <= 1) {
            t_gfx_drawRect(startX, startY, width, height);
        } else {
            t_gfx_fillRect(startX, startY, borderWidth, height);
            t_gfx_fillRect(startX + width - borderWidth, startY, borderWidth, height);
            t_gfx_fillRect(startX, startY, width, borderWidth);
            t_gfx_fillRect(startX, startY + height - borderWidth, width, borderWidth);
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
        
        int capsWidth = t_gfx_getImageWidth(resId) + t_gfx_getImageWidth(resId + 2);
        // Caps are resId and resId + 2, with resId + 1 as the repeated middle; integer division
        // drops the remainder, e.g. width 60 with 10-pixel caps and an 8-pixel middle gives 5.
        int fillerAmount = (width - capsWidth) / t_gfx_getImageWidth(resId + 1);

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

            if (view_dimmerActive && view_dimmerInTimer == 0) scale = 1 << 9;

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


	public static void viewPaintHud(int scorevar)
		{
		int offset=0;
		p_gfx_drawSubImage(300, 0, 0, 0, 4096, 4096, 0, 0);

		// Holds only for widths of 454 px and more.
		if((MrGame.dynamic_X_RES<<9)/724>320)
			{
			MrGame.t_gfx_setClip(offset, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
			p_gfx_drawSubImage(300, 451, 0, 4, 4096, 4096, 0, 0);

			MrGame.t_gfx_setClip(0, 0, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
			}

		if(MrGame.g_theme == 105 || MrGame.g_theme == 106)
			{}
		viewPaintScoreWithImages(scorevar, 21 >> offset);
		}

	public static void viewPaintScoreWithImages(int scorevar, int offset) // paints score with digit images
		{
		int color        = 0;
		int sub_image_id = 569;

		int y_image=45;
		int h =0;
		h=t_gfx_getImageHeight(sub_image_id+color);
		// Centers the digits in a 45 px band, e.g. height 31 gives 7.
		int y_padding = ((y_image-h)>>1);

		int	gui_offset_x = (offset);
		int	gui_offset_y = (y_padding);

		int remaining=scorevar;
		int placeValue=1;

		// placeValue becomes the place value of the leading digit
		while(remaining>9)
			{
			remaining/=10;
			placeValue*=10;
			}

		remaining=scorevar;
		int digit;

		// Digits come out most significant first, e.g. 305 gives 3, 0, 5; a score of 0 still draws
		// one 0.
		while(placeValue>0)
			{
			digit=remaining/placeValue;
			remaining-=(digit*placeValue);	
			p_gfx_drawSubImage(sub_image_id+color+digit,gui_offset_x,gui_offset_y,0,4096,4096, 0, 0);
			gui_offset_x+=t_gfx_getImageWidth(sub_image_id+color+digit);
			placeValue/=10;	
			}
		}


	public static void viewInitMainMenuAnims()
		{
		g_menuAnimTime = 0;

		viewInitMainMenuUfo();

		g_menuDoodlerY =   1073 * (1<<13);
		g_menuDoodlerSpeed =   -7044;
		}


	public static void viewInitMainMenuUfo()
		{
		g_menuUfoX = 360 * (1<<13);
		// Theme 108 places the UFO at 156+21 = 177 px and other themes at 172+21 = 193, in 13-bit
		// fixed point.
		g_menuUfoY = (((g_theme==108?111:122)*724>>9)+21)  * (1<<13);
		g_menuUfoRangeX = 0;
		g_menuUfoRangeY = 0;
		g_menuUfoOffsetX = 0;
		g_menuUfoOffsetY = 0;
		}


	public static void viewUpdateMainMenuAnims(int dt)
		{
		elfUpdate(dt);
		g_menuAnimTime += dt;

		// dt counts whole steps, and each step advances the UFO and the doodler once; elfUpdate
		// gets dt in one call.
		while (g_menuAnimTime >= 1)
			{
			viewUpdateMainMenuUfo();
			viewUpdateMainMenuDoodler();

			g_menuAnimTime -= 1;
			}
		}


	public static void viewUpdateMainMenuUfo()
		{
		// The 0x1FF mask keeps the index in 0..511 even after g_menuUfoRangeY goes negative; the
		// index moves once per 16 steps, and Y moves at twice that rate in reverse.
		int	ux = MrGame.appSinCosTable[((g_menuUfoRangeX >> 4) & 0x1FF)]*20;
		int	uy = MrGame.appSinCosTable[(((g_menuUfoRangeY << 1) >> 4) & 0x1FF)]*10;

		// Only the change from the last offset is added, so the position stays at base plus
		// current offset and does not drift.
		g_menuUfoX += ux - g_menuUfoOffsetX;
		g_menuUfoY +=  uy - g_menuUfoOffsetY;

		g_menuUfoOffsetX = ux;
		g_menuUfoOffsetY = uy;

		g_menuUfoRangeX += 1;
		g_menuUfoRangeY --;
		}


	public static void viewUpdateMainMenuDoodler()
		{
		// Gravity is 7 per step; speed is scaled by 724/512 into Y at 8192 per pixel.
		g_menuDoodlerSpeed += 7;  
		g_menuDoodlerY += g_menuDoodlerSpeed*724>>9;
		// bounce once the falling doodler reaches the platform
		if(g_menuDoodlerY>=4743168 && g_menuDoodlerSpeed>0)
			{
			// 4743168 and 4841472 are 579 and 591 px in 13-bit fixed point, and 579 matches the
			// platform drawn at offy+579; -3522 is half the launch speed of -7044. The speed>0
			// test keeps a rising doodler from bouncing again.
			g_menuDoodlerY =  4841472;
			g_menuDoodlerSpeed = -3522;
			soundPlaySfx(10, 1);

			}
		}


	public static void viewPaintMenuUfo(int mx, int y, int ux, boolean isf)
		{
		}

	public static void viewPaintMainMenuAnims()
		{
		int mx = (dynamic_X_RES-438) >> 1;

		viewPaintMenuUfo(mx,g_menuUfoY>>13,g_menuUfoX>>13,(rand()%3)!=0 ? true : false);

		if (g_menuSubMenuFrame != -1)
			{
			int m_men0y = dynamic_Y_RES-45-155;

			int		txt0y = 56;
			boolean	scrolling;
			int itemCount=em_getAmountOfVisibleElements(0);
			int		lastItemLocation= menu_getItemLocation(0, itemCount-1);
			// The low 16 bits of the packed location, sign-extended, give the item Y. Scrolling is
			// on when the last item passes the space above the footer, or on screens under 644 px
			// with more than 3 items.
			if( (dynamic_Y_RES<644 && itemCount>3) || ((lastItemLocation<<16)>>16)+txt0y> m_men0y)
				scrolling= true;
			else
				scrolling= false;

			if(scrolling)
				MrGame.t_gfx_setClip(0,eg_getElementScreenY(g_menuSubMenuFrame),MrGame.dynamic_X_RES,eg_getElementHeight(g_menuSubMenuFrame));

			// When scrolling, follow the frame's scroll; otherwise shift down by a quarter of the
			// spare height.
			int offy=scrolling ? eg_getScrollY(g_menuSubMenuFrame) : (m_men0y-((lastItemLocation<<16)>>16)-txt0y)>>2;

			int spr=505;

			int spo=0;
			// While rising faster than -2899 the next frame is used, 7 px higher.
			spo=MrGame.g_menuDoodlerSpeed<-2899 ? -7: 0;
			spr+=MrGame.g_menuDoodlerSpeed<-2899 ? 1: 0;

			int col;
			if(p_inGame && (MrGame.g_theme == 0 || MrGame.g_theme == 102 || MrGame.g_theme == 108))
				col = 0;
			else if(p_inGame && MrGame.g_theme == 103)
				col = 4;
			else if(p_inGame && (MrGame.g_theme == 104 || MrGame.g_theme == 106))
				col = 2;
			else if(MrGame.g_theme == 107)
				col = 7;
			else
				col = 8;

			// Scaled by 724/512, e.g. col 8 gives 11+79 = 90 and col 0 gives 79.
			int offset = (col*724>>9)+79;

			p_gfx_drawSubImage(spr,mx+offset,offy+(MrGame.g_menuDoodlerY>>13)+spo,148,4096,4096,0,0);
			// Resets the clip so later drawing is not limited to the menu frame.
			MrGame.t_gfx_setClip(0,0,MrGame.dynamic_X_RES,MrGame.dynamic_Y_RES);


			}
		}


	public static void viewPaintMainMenuTop(int id)
		{
		if(id==0)
			{
			viewPaintLogo();
			}
		else
			{
			int mx = (dynamic_X_RES-438) >> 1;
			int text = 12;
			p_gfx_drawSubImage(text, 40-12+mx, 75, 32, 4096,4096,0,0);

			String str = p_allTexts[p_em_currentMenuTopic];
			str = str.toLowerCase();
			gfx_drawString(3,str,mx+7+161,141,192);
			}
		}


	public static void viewPaintLogo()
		{
		int text = 12;
		int	mx = (dynamic_X_RES-438) >> 1;

		p_gfx_drawSubImage(text, 40+mx, 103, 32, 4096,4096,0,0);
		}


	public static void viewPaintLoadingScreenItems(boolean showText)
		{
		int mx = (dynamic_X_RES-438) >> 1;
		int menu0y=155;
		int m_men0y = dynamic_Y_RES-45-menu0y;
		int txt0y = 56;
		boolean scrolling;
		int itemCount=3;
		int lastItemLocation= menu_getItemLocation(0, itemCount-1);
		// itemCount is fixed at 3, so only the item position can turn scrolling on.
		if( (dynamic_Y_RES<644 && itemCount>3) || ((lastItemLocation<<16)>>16)+txt0y> m_men0y)
			scrolling= true;
		else
			scrolling= false;	

		int offy=scrolling ? 0 : (m_men0y-((lastItemLocation<<16)>>16)-txt0y)>>2;

		if(scrolling)
			{
			int scrollBottom=m_men0y-35;
			}

		//top bar
		if(dynamic_X_RES>421)
			{
			// 31 px tiles fill between the 226 and 195 px caps; one extra tile overfills and rx
			// centers the overhang, e.g. X=480 gives 2 tiles and rx=-2.
			int loop=(dynamic_X_RES-226-195)/31;
			loop+=1;
			int rx=(dynamic_X_RES-226-195-(loop*31))>>1;

			p_gfx_drawSubImage(9,rx,0,0,4096,4096,0,0);
			rx+=226;
			while(loop>0)
				{
				p_gfx_drawSubImage(11,rx,0,0,4096,4096,0,0);
				rx+=31;
				loop--;
				}

			p_gfx_drawSubImage(10,rx,0,0,4096,4096,0,0);
			}
		else
			{
			p_gfx_drawSubImage(9,dynamic_X_RES>>1,0,64,4096,4096,0,0);
			p_gfx_drawSubImage(10,dynamic_X_RES>>1,0,0,4096,4096,0,0);
			}

		p_gfx_drawSubImage(13,mx+79,offy+579,16,4096,4096,0,0);

		p_gfx_drawSubImage(2, dynamic_X_RES, dynamic_Y_RES-58,192,4096,4096,0,0);

		p_gfx_drawSubImage(8,0,155,0,4096,4096,0,0);
		if(showText)
			{
			String str = p_allTexts[49];
			gfx_drawString(3,str,mx+194,offy+261,16);
			}
		}

	public static void viewPaintMainMenuBgItems()
		{
		if (g_menuSubMenuFrame == -1)
			{

			MrGame.t_gfx_setClip(0,0,MrGame.dynamic_X_RES,MrGame.dynamic_Y_RES);
			viewPaintLoadingScreenItems(false);
			return;
			}

		int mx = (dynamic_X_RES-438) >> 1;
		int menu0y=155;
		int m_men0y = dynamic_Y_RES-45-menu0y;
		int txt0y = 56;
		boolean scrolling;
		int itemCount=em_getAmountOfVisibleElements(0);
		int lastItemLocation= menu_getItemLocation(0, itemCount-1);
		if( (dynamic_Y_RES<644 && itemCount>3) || ((lastItemLocation<<16)>>16)+txt0y> m_men0y)
			scrolling= true;
		else
			scrolling= false;	

		int offy=scrolling ? eg_getScrollY(g_menuSubMenuFrame) : (m_men0y-((lastItemLocation<<16)>>16)-txt0y)>>2;

		p_gfx_drawSubImage(13,mx+79,offy+579,16,4096,4096,0,0);

		p_gfx_drawSubImage(2, dynamic_X_RES, dynamic_Y_RES-58,192,4096,4096,0,0);


		int FPS=30;
		int sprite=301;
		// Divided by 50 and taken mod 30, so frames 302-305 show during the first 4 of every 30
		// steps.
		int timer2=smoothtime/50;
		timer2%= FPS;

		// short animation during the first 4 of every 30 frames
		if(timer2<4)
			p_gfx_drawSubImage(sprite+1+timer2%4,dynamic_X_RES-89,(dynamic_Y_RES-58)-54-278,96,4096,4096,0,0);


		sprite=262;

		if(isElectricShock)
			{
			// Shock frames 266-272 advance every 50, and after 350 the base frame 262 shows.
			if(elfAnimShockTime<7*50)
				sprite=sprite+4+elfAnimShockTime/50;
			}
		else
			{
			if(elfAnimTime%700>400)
				{
				// Ping-pong over the last 300 of each 700: delta 0,1,2,3, then 4 maps to 2 and 5
				// to 1.
				int delta=(elfAnimTime%700-400)/50;
				if(delta>=4)
					delta=2*(4-1)-delta;
				sprite+=delta;
				}
			}
		p_gfx_drawSubImage(sprite,0,155,0,4096,4096,0,0);
		p_gfx_drawSubImage(287+146,107,169,0,4096,4096,0,0);
		}

	public static void viewPaintOptionsMenuBgItems()
		{
		p_gfx_drawSubImage(339 ,dynamic_X_RES,(dynamic_Y_RES*11/20) ,96,4096,4096,0,0);
		}

	public static void viewPaintXmasMenuTopBottom(int id)
		{

		if(id==1)
			viewPaintOptionsMenuBgItems();

		//top bar
		int borderId = 9;

		if (dynamic_X_RES>421)
			{
			int loop=(dynamic_X_RES-226-195);
			loop/=31;
			loop+=1;
			int rx=(dynamic_X_RES-226-195-(loop*31))>>1;

			p_gfx_drawSubImage(borderId,rx,0,0,4096,4096,0,0);
			rx+=226;
			while(loop>0)
				{
				p_gfx_drawSubImage(borderId+2,rx,0,0,4096,4096,0,0);
				rx+=31;
				loop--;
				}

			p_gfx_drawSubImage(borderId+1,rx,0,0,4096,4096,0,0);
			}
		else
			{
			p_gfx_drawSubImage(borderId,dynamic_X_RES>>1,0,64,4096,4096,0,0);
			p_gfx_drawSubImage(borderId+1,dynamic_X_RES>>1,0,0,4096,4096,0,0);
			}
		if (id!=1)
			{
			borderId = 438;

			int	offy=id==0?-9:16;
			if(dynamic_X_RES>445)
				{
				int capsWidth=(231+214);

				int loop=(dynamic_X_RES-capsWidth);
				loop/=6;
				loop+=1;
				int rx=(dynamic_X_RES-capsWidth-(loop*6))>>1;

				p_gfx_drawSubImage(borderId,rx,dynamic_Y_RES,128,4096,4096,0,0);
				rx+=231;
				while(loop>0)
					{
					p_gfx_drawSubImage(borderId+2,rx,dynamic_Y_RES,128,4096,4096,0,0);
					rx+=6;
					loop--;
					}
				// Drawn before the right cap so the cap paints over it.
				p_gfx_drawSubImage(borderId+3,rx+21,dynamic_Y_RES+offy,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+1,rx,dynamic_Y_RES,128,4096,4096,0,0);

				}
			else
				{
				int capsWidth=(231+214);

				int rx=dynamic_X_RES-capsWidth;

				rx>>=1;
				p_gfx_drawSubImage(borderId,rx,dynamic_Y_RES,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+3,rx+231+21,dynamic_Y_RES+offy,128,4096,4096,0,0);
				p_gfx_drawSubImage(borderId+1,rx+231,dynamic_Y_RES,128,4096,4096,0,0);
				}

			}


		}

	public static void viewPaintOptionsBgItems()
		{
		}

	public static void viewPaintAchievement()
		{
		}

	public static void viewDrawBorder()
		{
		}


	public static void viewPaintBg(int anim_time)
	{
		int viewY = 0;

		egfx_push();
		if ( (((dynamic_X_RES << 9) / 724) > 320) )
		{
			// Screens 454 px and wider are scaled by X/452 in 16.16 about the bottom edge, and the
			// scroll time is scaled the same way so it keeps pace.
			egfx_scaleAbout( (dynamic_X_RES<<16) / 452, 0, dynamic_Y_RES);
			anim_time = dynamic_X_RES*anim_time/452;
			// 29622272 is 452<<16, so this is the first visible row in scaled space, e.g. X=480,
			// Y=800 gives 800-753-1 = 46; strips stop being drawn above it.
			viewY+=dynamic_Y_RES - (dynamic_Y_RES * (29622272/dynamic_X_RES )>>16) - 1;
		}

		int	 x = 0;

		int sprite;

		int bgH=1444;
		anim_time/=30;
		// One cycle is two 722 px strips (1444); tpy counts whole cycles, the first two show
		// strips 239-242 before 436/437, and after that only 436/437 repeat.
		int tpy=anim_time/bgH;

		int y=anim_time-tpy*bgH;
		y+=dynamic_Y_RES;

		if(tpy>1)
			{
			while(y>(viewY))
				{		
				p_gfx_drawSubImage(436,x,y,128,4096,4096,0,0);
				if(y-722>viewY)
					p_gfx_drawSubImage(437,x,y-722,128,4096,4096,0,0);
				y-=bgH;
				}
			}
		else
			{
			int strip=tpy*2;
			while(y>(viewY))
				{
				if(strip<4)
					sprite=239+strip;
				else
					sprite=436+(strip-4);
				p_gfx_drawSubImage(sprite,x,y,128,4096,4096,0,0);				
				y-=722;
				strip++;
				}
			}
		// Pairs with egfx_push so the scale does not reach later drawing.
		egfx_pop();
	}


	public static void stateInit()
		{
		stats_allocate();
		}

	public static void stateFree()
		{
		stats_free();
		}

	public static void stateReset()
		{
		g_name = p_allTexts[44];
		g_tutorialTimes = 0;
		stats_reset();
		calibrate_reset();
		}

	/**
	 * stateReset runs before stateSave, so the defaults are what gets stored.
	 */
	public static void stateFullReset()
		{
		soundReset();
		stateReset();
		stateSave();
		achievement_reset();
		p_hs_resetAll();
		mrg_saveOptions();
		}


	/**
	 * The read order must match stateSave: name, theme, tutorial count, stats, calibration, end
	 * marker. An exception, a wrong marker or a theme of 1 or more triggers a full reset, which
	 * also rewrites the save.
	 */
	public static void stateLoad()
		{
		stateReset();

		boolean successful = false;

		byte[] data = mrg_loadData("DoodleJumpX");

		if (data != null)
			{
			try
				{
				p_bd_byteStream = new ByteArrayInputStream(data);
				p_bd_dataStream = new DataInputStream(p_bd_byteStream);


				g_name = p_bd_dataStream.readUTF();
				g_theme = p_bd_dataStream.readInt();
				g_tutorialTimes = p_bd_dataStream.readInt();

				stats_read();

				g_calibrationOffset = p_bd_dataStream.readInt();
				
				
				int endMarker=p_bd_dataStream.readInt();
				successful = (( endMarker  == 181062826)?true:false);
				
				successful = successful  &&  ( g_theme < 1 );

				}
			catch(Exception e)
				{
				successful = false;

				}
			}

		if (!successful)
			{
			stateFullReset();
			}
		}

	/**
	 * Exceptions are swallowed and nothing is written; new fields go before the end marker, at the
	 * same position in stateLoad.
	 */
	public static void stateSave()
		{
		try
			{
			p_be_byteStream = new ByteArrayOutputStream();
			p_be_dataStream = new DataOutputStream(p_be_byteStream);


			p_be_dataStream.writeUTF(g_name);
			p_be_dataStream.writeInt(g_theme);
			p_be_dataStream.writeInt(g_tutorialTimes);

			stats_write();

			p_be_dataStream.writeInt(g_calibrationOffset);

			p_be_dataStream.writeInt( 181062826); // end marker checked by stateLoad

			byte[] myData = p_be_byteStream.toByteArray();

			p_be_byteStream = null;
			p_be_dataStream = null;

			mrg_saveData("DoodleJumpX", myData);


			}
		catch(Exception e)
			{}
		}

	public static boolean state_hasSaveGameData()
		{
		return false;
		}


	public static void resultsPreinit()
		{
		resultsSetY(0);
		}

	public static void resultsInit()
		{
		resultsTime = 0;

		resultsFrameHandle = -1;

		resultsShowInHiscores = true;

		resultsCheckHiScore();

		resultsTbBottom = 0;

		resultsNameX = 0;
		resultsNameY = 0;
		resultsTapY = -92 ;
		resultsNameHandle = -1;
		}


	public static void resultsCreateLayout()
		{
		resultsNameHandle = -1;
		resultsCreateGui();
		resultsMakeTb();
		}


	public static void resultsSetY(int y)
		{
		resultsY = y;

		resultsY_fp = resultsY<<13;
		}


	public static boolean resultsMoveY(int dy)
		{
		boolean active = false;
		// dy is scaled by 724/512 into 13-bit fixed point; resultsY is clamped at 0, and the
		// result is true only while it is above 0.
		resultsY_fp += dy*724>>9;

		resultsY = resultsY_fp >> 13;

		if (resultsY <= 0)
			resultsY = 0;
		else
			active = true;

		return active;
		}


	public static int resultsGetY()
		{
		return resultsY;
		}


	public static void resultsCheckHiScore()
		{			
		// Slot 1 keeps the best score; slot 2 gets this score and slot 3 is increased by it.
		if (logicGetScore()>MrGame.mStatsArray[1])
			{
			MrGame.mStatsArray [1]=logicGetScore();

			}	
		stats_set(2,logicGetScore());
		statsIncrease(3,logicGetScore());
		if (dopenfeint_isInHiscores(logicGetScore()))
			resultsShowInHiscores=false;
		}


	public static void resultsCreateGui()
		{
		eg_reset();

		int mx = (dynamic_X_RES-438) >> 1;

		int frameHandle = eg_addFrame(20480, 0, 0, resultsY, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES, true);

		String pStr=p_allTexts[42];
		pStr=pStr.toLowerCase();

		// Width is the text plus padding, at least 155. With Y=800 the rows sit at 500 and 600,
		// and the third button at 564.
		int bw= utilMax(155,(gfx_stringWidth(3,pStr)+42));
		int bh=56;

		int elementHandle = eg_addButton(20481,  frameHandle, pStr,(438-bw>>1)+mx, ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3)), bw, bh);
		eg_setAttribute(elementHandle, 128, true);
		eg_setEnabled(elementHandle, true);

		pStr=p_allTexts[28];
		pStr=pStr.toLowerCase();

		bw= utilMax(155,(gfx_stringWidth(3,pStr)+28));
		elementHandle = eg_addButton(20483,  frameHandle, pStr, mx+328-(bw>>1),  ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>2)),bw, bh);
		eg_setAttribute(elementHandle, 128, true);
		eg_setEnabled(elementHandle, true); 
		eg_bindKey(elementHandle, 196631, 1);

		pStr=p_allTexts[46];
		pStr=pStr.toLowerCase();

		bw= utilMax(155,(gfx_stringWidth(3,pStr)+28));
		elementHandle = eg_addButton(20482,  frameHandle, pStr, mx+109-(bw>>1), ((MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3))+bh+8, bw, bh);
		eg_setAttribute(elementHandle, 128, true);
		eg_setEnabled(elementHandle, true); 

		elementHandle = eg_addFrame(20736, frameHandle, 0, 0, 1, 1, true);
		eg_setLayer(elementHandle, 10);

		resultsFrameHandle = frameHandle;
		}


	public static void resultsSetButtonPlacement(int x, int y)
		{
		//invalidate button if coordinate has changed
		resultsTapY = y;

		// Both x and y must differ from the stored position; the old name button is then removed
		// so resultsAddButton makes a new one.
		if (!logicIsRunning  && (x != resultsNameX && y != resultsNameY))
			{
			resultsNameX = x;
			resultsNameY = y;

			if (resultsNameHandle > 0  &&  eg_elementExists(resultsNameHandle))
				eg_requestRemoval(resultsNameHandle);

			resultsNameHandle = -1;
			}
		}


	public static void resultsAddButton()
		{

		// (0,0), as set by resultsInit, means no placement yet, so no button is made.
		if(( resultsNameHandle < 0 )&&(!((resultsNameX==0)&&(resultsNameY==0))))
			{
			resultsNameHandle = eg_addButton( 20484, resultsFrameHandle, "",  resultsNameX, resultsNameY, MrGame.dynamic_X_RES - resultsNameX, gfx_getFontHeight(3));
			}

		}


	public static void resultsMakeTb()
		{
		int ystatic =106 ;
		// Y=800 gives y=212 and height 500-50-212 = 238.
		int y=(dynamic_Y_RES*2/15)+ystatic+0;
		p_tb_makeBordered(3,  p_allTexts[43], 0, y , MrGame.dynamic_X_RES  , (MrGame.dynamic_Y_RES>>1)+(MrGame.dynamic_Y_RES>>3)-(MrGame.dynamic_Y_RES>>4)-y, 0, 0 , 15, true);
		resultsTbBottom = p_tbBorderY+p_tbBorderHeight;
		}


	public static void resultsPlayAgain()
		{
		// Both exits record the score before leaving the results.
		highscore_add(logicGetScore());
		modePop();
		}


	public static void resultsBackToMenu()
		{
		highscore_add(logicGetScore());
		logicEnd();
		}
		
		
	public static void resultsChangeName()
		{
		g_name = mrp_textinput("",g_name, 26, 13);
		}


    public static void resultsPaintName(int x, int y) {
        final String s = g_name;
        final int offset = 2;
        gfx_setColorExt(0xff000000, 0x12);
        egfx_push();
        egfx_scaleAbout(0x14000, x, y + offset + gfx_getFontHeight(5) * 2 / 3);
        gfx_drawString(0x5, s, x, y + offset, 0);
        egfx_pop();
        // Resets the colour so later text is not drawn with this one.
        gfx_setColorExt(0, 0);
    }

    public static void resultsUpdate(int elapsed) {
        logicUpdate(elapsed);
        // The frame is re-placed at resultsY each update only while its handle is positive and the
        // element still exists.
        if (resultsFrameHandle > 0 && eg_elementExists(resultsFrameHandle)) {
            eg_setElementDimensions(resultsFrameHandle, eg_getElementLocalX(resultsFrameHandle), resultsY, eg_getElementWidth(resultsFrameHandle), eg_getElementHeight(resultsFrameHandle));
            resultsAddButton();
        }
    }

    public static void resultsPaintWorld() {
        // The live world is painted only while logic is both started and running; otherwise only
        // the decorations are.
        if (logicIsRunning && logicStarted) {
            worldPaint();
        }
        else {
            worldDecorationsPaint();
        }
    }

    public static void resultsPaint(int y) {
        t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
        // wrap the background offset into the repeating 722 pixel pattern
        int bgY = y;
        // Example: y 1017 becomes 295, then -427, so the background is never drawn with a positive
        // offset.
        while (bgY > 0) {
            bgY -= 722;
        }
        viewPaintGameBg(bgY);
        resultsPaintWorld();
        p_gfx_drawSubImage(460, dynamic_X_RES >> 1, y + dynamic_Y_RES * 2 / 15, 16, 4096, 4096, 0, 0);
        if (g_theme == 0) {
            viewPaintMenuBottom(y);
        }
    }

    public static void resultsPaintOverlay(int y) {
        t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
        tb_setBorderedLocation(0, y + dynamic_Y_RES * 2 / 15 + 106 + 0);
        tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
        final int left = dynamic_X_RES - 438 >> 1;
        p_gfx_drawSubImage(464, dynamic_X_RES >> 1, resultsTapY + 42, 0, 4096, 4096, 0, 0);
        viewPaintGameOverlay(false);
        viewPaintHud(logicGetScore());
        viewDrawBorder();
    }

    public static void resultsPaintButton(int handle, int id, final int x, final int y, final int w, final int h) {
        viewDrawButton(x, y, w, h, eg_getElementState(handle) == 2);
        String caption = eg_getCaption(handle);
        int font = 8;
        gfx_drawString(font, caption, (w - gfx_stringWidth(font, caption) >> 1) + x, y + 5, 0);
        // This button draws an extra image at its lower right corner. The clip is reset first so
        // the image is not cut to the button.
        if (id == 20482) {
            t_gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
            p_gfx_drawSubImage(480, x + w, y + h, 96, 4096, 4096, 0, 0);
        }
    }

    public static void doodlerPreinit() {
        doodlerSpeed = new int[2];
        doodlerBullets = new int[50];
    }

    public static void doodlerFree() {
        doodlerSpeed = null;
        doodlerBullets = null;
    }

    /**
     * doodlerPreinit must have run first; both arrays are filled here, and doodlerFree leaves them
     * null.
     */
    public static void doodlerReset() {
        doodlerX = 1310720;
        doodlerY = 0;
        doodlerFrame = 0;
        doodlerDir = 0;
        doodlerDirDest = 0;
        doodlerProgress = 0;
        doodlerProgressPlus_fp = 0;
        doodlerJumpDist = 0;
        doodlerJumpFrames = 0;
        doodlerJumpTime = 0;
        doodlerPowerup = 0;
        doodlerPowerupSpeed = 0;
        doodlerPowerupDoSpeedDecrease = false;
        doodlerIsDead = false;
        doodlerEndScroll = false;
        doodlerEndScroll2 = false;
        doodlerEndScrollSpeed = 0;
        doodlerEndScrollingOffset = 0;
        doodlerEndScrollTime = 0;
        doodlerDieType = 0;
        doodlerDieTime = 0;
        doodlerDestX = 0;
        doodlerDestY = 0;
        doodlerShootTime = 0;
        doodlerShootAngle = 0;
        doodlerBulletsSize = 0;
        utilFillIntArray(doodlerSpeed, 0);
        utilFillIntArray(doodlerBullets, 0);
        doodlerJumps = 0;
        doodlerShoeJumps = 0;
        doodlerHasShield = false;
        doodlerShieldTime = 0;
        doodlerEndScrollX = 0;
        doodlerEndScrollY = 0;
        doodlerJumpForce = 4423;
        doodlerRotationAngle = 0;
        doodlerRotationStep = 0;
        doodlerSpringShoesOffset = 12;
        // This comes after doodlerJumpForce and doodlerPowerup are set, because the jump reads
        // both. With powerup 0 it does not touch the shoe fields.
        doodlerJump(0);
        doodlerBulletBubbleTime = 0;
        doodlerShoeTime = 0;
    }

    public static void doodlerSetPowerup(final int powerup, final int rx, final int ry) {
        // A second powerup is ignored while one is active.
        if (doodlerPowerup > 0) {
            return;
        }
        doodlerPowerup = powerup;
        doodlerPowerupTime = 0;
        if (powerup == 2)
        {
            soundPlaySfx(15, 1);
            doodlerPowerupSpeed = 983;
            // The powerup speed is adopted at once only if it is not slower than the current
            // upward speed. Otherwise doodlerUpdateVelocityY lets the current speed decay until
            // they meet. Rocket starts at 0, so it takes over only once the speed is zero or
            // below.
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            doodlerShootTime = 0;
        }
        else if (powerup == 3) // Jetpack
        {
            soundPlaySfx(9, 1);
            doodlerPowerupSpeed = 4423;
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            statsIncrease(15, 1);
            doodlerShootTime = 0;
        }
        else if (powerup == 4) // Spring shoes
        {
            doodlerShoeJumps = 0;
            doodlerShoeTime = 0;
            doodlerSpringShoesOffset = 12;
        }
        else if (powerup == 6) // Rocket
        {
            soundPlaySfx(28, 1);
            doodlerPowerupSpeed = 0;
            if (doodlerPowerupSpeed >= doodlerSpeed[1]) {
                doodlerSpeed[1] = doodlerPowerupSpeed;
                doodlerPowerupDoSpeedDecrease = false;
            }
            else {
                doodlerPowerupDoSpeedDecrease = true;
            }
            statsIncrease(0x10, 1);
            doodlerShootTime = 0;
        }
        else if (powerup == 5) {
            doodlerRotationAngle = 0;
            doodlerRotationStep = 0x40 << 12;
            doodlerShootTime = 0;
        }
    }

    public static void doodlerSetShield() {
        doodlerHasShield = true;
        doodlerShieldTime = 0;
    }

    /**
     * Replays the vertical speed schedule of the active powerup, one step per unit of time, from
     * the current time and speed, and returns the y where the speed stops being positive. It only
     * reads the globals. If the speed starts at zero or below, it returns doodlerY unchanged.
     * Speed changes only for powerups 2, 3 and 6, so with any other powerup and a positive speed
     * the loop does not end.
     */
    public static int doodler_calcPowerupLanding() {
        int y = MrGame.doodlerY;
        int time = MrGame.doodlerPowerupTime;
        int speed = MrGame.doodlerSpeed[1];
        while (speed > 0) {
            time++;
            if (doodlerPowerup == 2) {
                if (time < 1333) {
                    speed += 2;
                }
                else if (time >= 3333) {
                    speed -= 7;
                }
                else if (time >= 2833) {
                    speed -= 2;
                }
            }
            else if (doodlerPowerup == 3) {
                if (time < 1000) {
                    speed += 5;
                }
                else if (time >= 3000) {
                    speed -= 7;
                }
                else if (time >= 2000) {
                    speed -= 3;
                }
            }
            else if (doodlerPowerup == 6) {
                if (time < 333) {
                    speed += 5;
                }
                else if (time < 1583) {
                    speed += 10;
                }
                else if (time >= 4916) {
                    speed -= 7;
                }
                else if (time >= 3066) {
                    speed -= 4;
                }
            }
            y += speed;
        }
        return y;
    }


    public static void doodlerSetJumpForce(final boolean spring) {
        if (spring) {
            doodlerJumpForce = 7372;
        }
        else {
            doodlerJumpForce = 4423;
        }
        // Calibration overrides the spring force.
        if (MrGame.g_calibration) {
            doodlerJumpForce = 3972;
        }
    }

    public static void doodlerUpdateProgress(final int y) {
        if (doodlerIsDead || doodlerEndScroll) {
            return;
        }
        // Progress is counted in whole units of 1 << 13; the remainder carries into the next call.
        // Example: plus_fp 5000 and y 4000 give 9000 >> 13 = 1, leaving 808. The arithmetic shift
        // floors negative sums, so the remainder stays within 0..8191.
        final int progress = MrGame.doodlerProgressPlus_fp + y >> 13;
        MrGame.doodlerProgress += progress;
        MrGame.doodlerProgressPlus_fp = MrGame.doodlerProgressPlus_fp + y - (progress << 13);
    }

    public static void doodlerUpdateVelocityX(final int vx) {
        if (doodlerIsDead) {
            return;
        }
        if (utilSignZero(vx) != utilSignZero(MrGame.doodlerSpeed[0])) {
            MrGame.doodlerDirDest = 0;
        }
        MrGame.doodlerSpeed[0] = vx;
    }

    public static void doodlerSetDirection() {
        final int dir = utilSignZero(MrGame.doodlerSpeed[0]);
        MrGame.doodlerDirDest += MrGame.doodlerSpeed[0];
        // Facing changes only after more than 6 << 12 = 24576 of horizontal speed has built up in
        // one direction. doodlerUpdateVelocityX clears the sum when the sign of the speed flips.
        // Powerup 5 freezes facing.
        if (dir != 0 && MrGame.doodlerPowerup != 5 && utilAbs(MrGame.doodlerDirDest) > 6 << 12) {
            MrGame.doodlerDir = dir;
        }
    }

    /**
     * Applies gravity of 7 per update, or the powerup's speed schedule, and limits downward speed
     * to -4423.
     */
    public static void doodlerUpdateVelocityY() {
        if (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) {
            MrGame.doodlerSpeed[1] -= 7;
        }
        else if (MrGame.doodlerPowerupDoSpeedDecrease && MrGame.doodlerPowerupSpeed >= MrGame.doodlerSpeed[1]) {
            MrGame.doodlerSpeed[1] = MrGame.doodlerPowerupSpeed;
            MrGame.doodlerPowerupDoSpeedDecrease = false;
        }
        else if (MrGame.doodlerPowerupDoSpeedDecrease) {
            MrGame.doodlerSpeed[1] -= 7;
            if (MrGame.doodlerPowerup == 2) {
                MrGame.doodlerPowerupSpeed += 2;
            }
            else if (MrGame.doodlerPowerup == 3) {
                MrGame.doodlerPowerupSpeed += 5;
            }
            else if (MrGame.doodlerPowerup == 6) {
                MrGame.doodlerPowerupSpeed += 5;
            }
        }
        else if (MrGame.doodlerPowerup == 2) {
            if (MrGame.doodlerPowerupTime < 1333) {
                MrGame.doodlerSpeed[1] += 2;
            }
            else if (MrGame.doodlerPowerupTime >= 2833) {
                MrGame.doodlerSpeed[1] -= 2;
            }
        }
        else if (MrGame.doodlerPowerup == 3) {
            if (MrGame.doodlerPowerupTime < 1000) {
                MrGame.doodlerSpeed[1] += 5;
            }
            else if (MrGame.doodlerPowerupTime >= 2000) {
                MrGame.doodlerSpeed[1] -= 3;
            }
        }
        else if (MrGame.doodlerPowerup == 6) {
            if (MrGame.doodlerPowerupTime < 333) {
                MrGame.doodlerSpeed[1] += 5;
            }
            else if (MrGame.doodlerPowerupTime < 1583) {
                MrGame.doodlerSpeed[1] += 10;
            }
            else if (MrGame.doodlerPowerupTime >= 3066) {
                MrGame.doodlerSpeed[1] -= 4;
            }
        }
        if (MrGame.doodlerSpeed[1] < -4423) {
            MrGame.doodlerSpeed[1] = -4423;
        }
    }

    public static void doodlerBulletsUpdate() {
        if (MrGame.doodlerShootTime > 0) {
            --MrGame.doodlerShootTime;
        }
        // Each bullet takes 5 ints: x, y, angle, start speed, accumulated drop. With 50 ints there
        // is room for 10 bullets, the limit doodlerShoot enforces.
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            int x = MrGame.doodlerBullets[i * 5 + 0];
            int y = MrGame.doodlerBullets[i * 5 + 1];
            int vel = 8847;
            // In these themes bullets start with their own speed and slow by 19 each update. In
            // other themes the drop stays 0 and the speed stays 8847.
            if (MrGame.g_theme == 0 || MrGame.g_theme == 103 || MrGame.g_theme == 105 || MrGame.g_theme == 108) {
                vel = MrGame.doodlerBullets[i * 5 + 3];
                MrGame.doodlerBullets[i * 5 + 4] += 19;
            }
            // Without aiming, a bullet moves straight up by speed minus drop. With aiming, the
            // speed is split so that the x and y parts together keep the magnitude vel.
            if (MrGame.p_options[4] != 1) {
                y += vel - MrGame.doodlerBullets[i * 5 + 4];
            }
            else {
                // Together the two shifts index the table by angle >> 7, so an angle of ±8192
                // gives ±64. The 0x1FF mask wraps negative indices into 0..511.
                final int angle = MrGame.doodlerBullets[i * 5 + 2] >> 3;
                int xSpeed = MrGame.fpMul(vel, MrGame.appSinCosTable[angle >> 4 & 0x1FF]);
                int ySpeed = MrGame.fpSqrt(fpSquare(vel) - fpSquare(xSpeed));
                ySpeed -= MrGame.doodlerBullets[i * 5 + 4];
                x += xSpeed;
                y += ySpeed;
            }
            // A bullet stays while inside x 0..320 << 13 and y 0..max(scaled screen height, 640)
            // << 13. Example: a height of 800 scales to 800 * 512 / 724 = 565, so the limit is 640
            // << 13.
            if (y <= utilMax((MrGame.dynamic_Y_RES << 9) / 724, 640) << 13 && x >= 0 && x <= 2621440 && y >= 0) {
                if (MrGame.objects_checkShoot(x, y)) {
                    // Decrementing i revisits this slot, which now holds the next bullet.
                    doodler_removeBullet(i);
                    --i;
                }
                else {
                    MrGame.doodlerBullets[i * 5 + 1] = y;
                    MrGame.doodlerBullets[i * 5 + 0] = x;
                }
            }
            else {
                doodler_removeBullet(i);
                --i;
                // Stats 7 and 8 are cleared only when a bullet leaves the bounds, not when it
                // hits.
                achievement_clearStat(7);
                achievement_clearStat(8);
            }
        }
    }

    public static void doodlerMoveBullets(final int y) {
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            MrGame.doodlerBullets[i * 5 + 1] -= y;
        }
    }

    public static void doodlerPaintBullets() {
        for (int i = 0; i < MrGame.doodlerBulletsSize; ++i) {
            final int x = MrGame.doodlerBullets[i * 5 + 0];
            final int y = MrGame.doodlerBullets[i * 5 + 1];
            final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
            // screen position packed as (x << 16) | (y & 0xffff)
            final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                    & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;
            final int screenX = pos >> 16;
            // Shifting left and back sign-extends the low 16 bits, so y values above the screen
            // top stay negative.
            final int screenY = pos << 16 >> 16;
            egfx_push();
            if (MrGame.g_theme == 104) {
                egfx_rotateAbout(MrGame.doodlerShootAngle, screenX, screenY);
            }
            if (MrGame.g_theme == 106) {
                egfx_scaleAbout(0x14000, screenX, screenY);
            }
            p_gfx_drawSubImage(theme_getImage(510), screenX, screenY, 48, 4096, 4096, 0, 0);
            egfx_pop();
        }
    }

    public static void doodler_removeBullet(final int index) {
        // Removing shifts the later bullets down by one slot, so the count must drop afterwards.
        utilRemoveElements(MrGame.doodlerBullets, MrGame.doodlerBulletsSize * 5 - index * 5, index * 5, 5);
        --MrGame.doodlerBulletsSize;
    }

    public static void doodlerShoot(final int x, final int y) {
        // Shooting is only possible with no powerup or with spring shoes, and not when dead.
        if (doodlerIsDead || (MrGame.doodlerPowerup != 0 && MrGame.doodlerPowerup != 4)) {
            return;
        }
        if (MrGame.doodlerBulletsSize >= 10) {
            return;
        }
        int angle = 0;
        if (MrGame.p_options[4] == 1) {
            final int dx = x - (MrGame.dynamic_X_RES >> 1);
            // The aim angle scales so that the screen edges give ±8192. Example: width 480, tap x
            // 360 gives (120 << 13) / 240 = 4096.
            angle = (dx << 13) / (MrGame.dynamic_X_RES >> 1);
        }
        MrGame.doodlerShootAngle = angle;
        MrGame.doodlerShootTime = 333;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 0] = doodlerShootStartX(angle);
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 1] = doodlerShootStartY(angle);
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 2] = angle;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 4] = 0;
        MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = 0;
        if (MrGame.g_theme == 0 || MrGame.g_theme == 103 || MrGame.g_theme == 105 || MrGame.g_theme == 108) {
            // The start speed is twice the average of the upward speed and 3932 when the doodler
            // rises faster than 3932. Otherwise it is twice 3932.
            MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = 4423 - 491;
            if (MrGame.doodlerSpeed[1] > 4423 - 491) {
                MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] = MrGame.doodlerSpeed[1] + 4423 - 491 >> 1;
            }
            MrGame.doodlerBullets[MrGame.doodlerBulletsSize * 5 + 3] <<= 1;
            if (MrGame.rand() % 2 == 0) {
                soundPlaySfx(23, 1);
            }
            else {
                soundPlaySfx(24, 1);
            }
        }
        else if (MrGame.g_theme == 106) {
            if (MrGame.rand() % 2 == 0) {
                soundPlaySfx(37, 1);
            }
            else {
                soundPlaySfx(38, 1);
            }
        }
        else if (MrGame.rand() % 2 == 0) {
            soundPlaySfx(16, 1);
        }
        else {
            soundPlaySfx(17, 1);
        }
        ++MrGame.doodlerBulletsSize;
    }

    public static int doodlerShootStartX(final int angle) {
        final int startX = MrGame.doodlerX;
        final int pivotY = MrGame.doodlerY + 385024;
        egfx_push();
        // The factor is 1 / 65536. The muzzle point 303104 above doodlerY is rotated about a pivot
        // 385024 above it. push and pop keep the rotation from leaking into later drawing.
        p_egfx_coord_rotateAbout_f(1.5258789E-5f * angle, (float) MrGame.doodlerX, (float) pivotY);
        final int x = (int)(MrGame.doodlerX * MrGame.p_tf_Xx + (MrGame.doodlerY + 303104) * MrGame.p_tf_Xy + MrGame.p_tf_X1);
        egfx_pop();
        return x;
    }

    public static int doodlerShootStartY(final int angle) {
        int y = MrGame.doodlerY + 385024;
        egfx_push();
        p_egfx_coord_rotateAbout_f(1.5258789E-5f * angle, (float) MrGame.doodlerX, (float) y);
        y = (int)(MrGame.doodlerX * MrGame.p_tf_Yx + (MrGame.doodlerY + 303104) * MrGame.p_tf_Yy + MrGame.p_tf_Y1);
        egfx_pop();
        return y;
    }

    public static void doodlerJump(final int doodlerY) {
        MrGame.doodlerY = doodlerY;
        MrGame.doodlerSpeed[1] = MrGame.doodlerJumpForce;
        ++MrGame.doodlerFrame;
        MrGame.doodlerJumpTime = 0;
        if (MrGame.doodlerPowerup == 4) {
            MrGame.doodlerSpringShoesOffset = 0;
            // Spring shoes always jump at 7372, whatever doodlerJumpForce holds.
            MrGame.doodlerSpeed[1] = 7372;
            ++MrGame.doodlerShoeJumps;
            MrGame.doodlerShoeTime = 0;
        }
        ++MrGame.doodlerJumps;
    }

    public static boolean doodler_hasJetpack() {
        return MrGame.doodlerPowerup == 3;
    }

    public static boolean doodler_hasRocket() {
        return MrGame.doodlerPowerup == 6;
    }

    public static int doodlerGetProgress() {
        return MrGame.doodlerProgress;
    }

    public static boolean doodlerIsEndScene() {
        return MrGame.doodlerEndScroll;
    }

    public static void doodlerEndScene() {
        if (g_isMiniScene) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;
            sound_stopLoopingSfx(-1);
        }
        // The end sound plays only on the first call. The flag is set afterwards on every call.
        if (!MrGame.doodlerEndScroll) {
            sound_stopLoopingSfx(-1);
            soundPlaySfx(8, 1);
        }
        MrGame.doodlerEndScroll = true;
        final int speedBeforeEnd = MrGame.doodlerSpeed[1];
        MrGame.doodlerSpeed[1] = -983;
        MrGame.doodlerEndScrollSpeed = -8847;
        MrGame.doodlerY -= MrGame.doodlerEndScrollSpeed;
        MrGame.doodlerEndScrollingOffset = 0;
        final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
        final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((MrGame.doodlerX >> 13) * 724 >> 9) << 16
                & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((MrGame.doodlerY >> 13) * 724 >> 9) & 0xffff;
        MrGame.doodlerEndScrollX = pos >> 16;
        // The stored end position sits 21 pixels above the screen point of the doodler.
        MrGame.doodlerEndScrollY = (pos << 16 >> 16) - 21;
        // Objects move by the sum of the end scroll speed and the speed before the end.
        // Decorations and the overlay get the opposite sign.
        MrGame.objects_move(-(MrGame.doodlerEndScrollSpeed + speedBeforeEnd));
        MrGame.worldDecorationsMove(MrGame.doodlerEndScrollSpeed + speedBeforeEnd);
        MrGame.viewOffsetGameOverlay(MrGame.doodlerEndScrollSpeed + speedBeforeEnd);
    }

    public static void doodlerEndScene2() {
        // This runs once; later calls do nothing until doodlerEndScroll2 is cleared by
        // doodlerReset.
        if (!MrGame.doodlerEndScroll2) {
            MrGame.doodlerEndScroll2 = true;
            final int gameWidth = (MrGame.dynamic_X_RES << 9) / 724;
            final int pos = (MrGame.dynamic_X_RES - ((gameWidth < 320 ? utilMax(gameWidth, utilMin(gameWidth, 320)) : utilMin(gameWidth, 320)) * 724 >> 9) >> 1) + ((MrGame.doodlerX >> 13) * 724 >> 9) << 16
                    & ~0xffff | MrGame.dynamic_Y_RES - 678 + 678 - ((MrGame.doodlerY >> 13) * 724 >> 9) & 0xffff;
            MrGame.doodlerEndScrollX = pos >> 16;
            MrGame.doodlerEndScrollY = (pos << 16 >> 16) - 21;
            MrGame.logicEndScene();
            resultsSetY(1017);
        }
    }

    /**
     * Slides objects and the results panel by fixed steps while resultsGetY is positive. After
     * that, logicEndEndScene is called on every call.
     */
    public static void doodlerUpdateEndScene2() {
        ++MrGame.doodlerEndScrollTime;
        if (resultsGetY() > 0) {
            MrGame.objects_move(6250);
            resultsMoveY(-7500);
            return;
        }
        MrGame.logicEndEndScene();
    }

/**
 * All doodler state is static, so every caller shares one doodler. doodlerSpeed must hold at least
 * two entries before any method here runs.
 */


	/**
	 * Scroll speed climbs by 8 per call and is clamped at 0, so a negative start decays to rest;
	 * -40 stops after 5 calls. While it is non-zero, results, objects and the overlay all shift by
	 * offset plus speed to stay aligned.
	 */
	public static void doodlerUpdateEndScene() {
		doodlerEndScrollTime++;

        int offset = doodlerSpeed[1];
        doodlerEndScrollSpeed += 8;
        if(doodlerEndScrollSpeed > 0)
        	doodlerEndScrollSpeed = 0;

        doodlerY += -doodlerEndScrollSpeed;
        if(doodlerEndScrollSpeed != 0)
        {
        	logicEndScene();
            resultsMoveY(offset + doodlerEndScrollSpeed);
            objects_move(-(offset + doodlerEndScrollSpeed));
            if(doodlerEndScrollSpeed < -900)
            	worldDecorationsMove(offset + doodlerEndScrollSpeed);
            viewOffsetGameOverlay(doodlerEndScrollSpeed + offset);
        } else
        if(doodlerY > -622592)
        {
            // Once the speed is 0 the offset grows by -59 per call and is added again, so the drop
            // accelerates (-59, -118, -177, ...) until doodlerY reaches -622592 (-76 << 13).
            doodlerEndScrollingOffset -= 59;
            doodlerY += doodlerEndScrollingOffset;
            resultsMoveY(doodlerEndScrollingOffset);
        } else
        {
            logicEndEndScene();
        }
    }

    public static void doodlerUpdate() {
        if(doodlerIsDead) {
            doodlerDieTime++;
        }

        // update powerups
        if(doodlerPowerup > 0) {
            doodlerPowerupTime++;

            // Timers count calls to this method: powerup 2 ends at 3333, 3 at 3000, 6 at 4916, 5
            // at 1150, and 4 after six shoe jumps.
            if(doodlerPowerup == 2 && doodlerPowerupTime >= 3333) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                // doodlerDir > 0 gives dir -1 and leaves the 0x00100000 flag clear for
                // objects_addAnim. Otherwise the flag is set and the offsets are mirrored.
                int dir = doodlerDir > 0 ? -1 : 1;
                // theme dependent width of the doodler sprite border
                int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                        : p_inGame && g_theme == 103 ? 4
                        : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                int spriteOffset;
                if(g_theme == 106) {
                    spriteOffset = themeOffset + 3;
                } else {
                    spriteOffset = themeOffset + 1;
                }
                // With the default themeOffset of 8, spriteOffset is 9, so x = doodlerX + ((9 - 4)
                // << 13) * dir, five units to the side.
                int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                int y = doodlerY + ((g_theme != 106 && g_theme != 104 ? g_theme == 102 ? 35 : g_theme == 108 ? 40 : 37
                        : 42) << 13);

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, -dir * 1474, doodlerSpeed[1] + 983, (dir > 0 ? 0x00100000 : 0x00000000) | 1);
            } else if(doodlerPowerup == 3 && doodlerPowerupTime >= 3000) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                int dir = doodlerDir > 0 ? -1 : 1;
                int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                        : p_inGame && g_theme == 103 ? 4
                        : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                int spriteOffset;
                if(g_theme == 107) {
                    spriteOffset = themeOffset + 22;
                } else if(g_theme == 103) {
                    spriteOffset = themeOffset + 23;
                } else {
                    spriteOffset = themeOffset + 22;
                }
                int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                int y = doodlerY - ((g_theme == 102 ? 27 : g_theme == 107 ? 28 : 26) << 13);

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, 0, doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 2);
            } else if(doodlerPowerup == 4) {
                doodlerShoeTime++;
                // Shoes are shed only once six jumps are counted and doodlerSpeed[1] is negative.
                if(doodlerShoeJumps >= 6 && doodlerSpeed[1] < 0) {
                    doodlerPowerup = 0;
                    doodlerPowerupTime = 0;

                    int dir = doodlerDir > 0 ? -1 : 1;
                    int themeOffset = p_inGame && (g_theme == 0 || g_theme == 102 || g_theme == 108) ? 0
                            : p_inGame && g_theme == 103 ? 4
                            : p_inGame && (g_theme == 104 || g_theme == 106) ? 2 : g_theme == 107 ? 7 : 8;
                    int spriteOffset;
                    if(g_theme != 107 && g_theme != 105) {
                        spriteOffset = themeOffset - 2;
                    } else {
                        spriteOffset = themeOffset - 1;
                    }
                    int x = doodlerX + (spriteOffset << 13) * dir - (themeOffset >> 1 << 13) * dir;
                    int y = doodlerY - 122880;

                    // packed screen position, not used further
                    int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                            ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                            : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                            & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                    achievement_award(0);

                    objects_addAnim(x, y, 0, doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 4);
                }
            } else if(doodlerPowerup == 5) {
                if(doodlerPowerupTime >= 1150) {
                    doodlerPowerup = 0;
                    doodlerPowerupTime = 0;
                } else {
                    // The step keeps 13 fractional bits, which are dropped before it is added to
                    // the angle. Time is incremented first, so the step rises on ticks 1–199 and
                    // falls on 501–899. After tick 899 it is 199 × 3278 − 399 × 2477 = −336001.
                    doodlerRotationAngle += (doodlerRotationStep >> 13);
                    if(doodlerPowerupTime > 500) {
                        if(doodlerPowerupTime < 900) {
                            doodlerRotationStep -= 2477;
                        }
                    } else {
                        if(doodlerPowerupTime < 200) {
                            doodlerRotationStep += 3278;
                        }
                    }
                }
            } else if(doodlerPowerup == 6 && doodlerPowerupTime >= 4916) {
                doodlerPowerup = 0;
                doodlerPowerupTime = 0;

                int dir = doodlerDir > 0 ? -1 : 1;
                int x = doodlerX;
                int y = doodlerY;

                // packed screen position, not used further
                int screenPos = (dynamic_X_RES - (((dynamic_X_RES << 9) / 724 < 320
                        ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320))
                        : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9) >> 1) + ((x >> 13) * 724 >> 9) << 16
                        & ~0xffff | dynamic_Y_RES - 678 + 678 - ((y >> 13) * 724 >> 9) & 0xffff;

                objects_addAnim(x, y, doodlerSpeed[0], doodlerSpeed[1], (dir > 0 ? 0x00100000 : 0x00000000) | 8);
            }
        }

        if(doodlerHasShield) {
            doodlerShieldTime++;
            if(doodlerShieldTime >= 10000) {
                doodlerHasShield = false;
                doodlerShieldTime = 0;
            }
        }

        // A black-hole death waits 333 ticks and a UFO death waits 950 before the second end
        // scene. Until then doodlerX and doodlerY are not changed here. doodlerDie keeps the old
        // doodlerDieType, and with 0 a dead doodler keeps moving.
        if(doodlerIsDead && doodlerDieType == 1 && doodlerDieTime >= 333) {
            doodlerEndScene2();
        } else if(doodlerIsDead && doodlerDieType == 2 && doodlerDieTime >= 950) {
            doodlerEndScene2();
        } else if((doodlerIsDead && doodlerDieType == 2) || (doodlerIsDead && doodlerDieType == 1)) {
            // no movement while being pulled away
        } else {
            doodlerUpdateVelocityY();
            doodlerSetDirection();

            // Horizontal speeds of -1, 0 or 1 are ignored.
            if(utilAbs(doodlerSpeed[0]) > 1) {
                doodlerX += doodlerSpeed[0];
            }
            doodlerY += doodlerSpeed[1];
        }


        // now we have to move the animated objects
        objects_animUpdate();

        // Jump counters grow only while rising. They reset on the first tick that is not rising
        // after a rise.
        if(doodlerSpeed[1] > 0) {
	        doodlerJumpDist += doodlerSpeed[1];
            doodlerJumpFrames++;
            doodlerJumpTime++;
        }
        if(doodlerJumpDist > 0 && doodlerSpeed[1] <= 0) {
            doodlerJumpDist = 0;
            doodlerJumpFrames = 0;
            doodlerJumpTime = 0;
        }

        // wrap around the horizontal screen edges
        if(doodlerX > ((((dynamic_X_RES << 9) / 724) + 320) >> 1) << 13) {
            doodlerX -= ((dynamic_X_RES << 9) / 724) << 13;
        }
        if(doodlerX < ((320 - (dynamic_X_RES << 9) / 724)) >> 1 << 13) {
            doodlerX += ((dynamic_X_RES << 9) / 724) << 13;
        }

        if(doodlerEndScroll) {
            doodlerUpdateEndScene();
        }

        if(doodlerEndScroll2) {
            doodlerUpdateEndScene2();
        }
	}

    public static void doodlerDetectCollision() {
        if(doodlerIsDead) {
            // A dead doodler only checks for falling below -294912 (-36 << 13); all other
            // collisions are skipped.
            if(doodlerY < -294912) {
                doodlerEndScene();
            }

            return;
        }

        // Powerups are checked first, and a hit ends the check for this tick.
        if(doodlerDetectPowerupCollision()) {
            return;
        }

        // Platforms are tested only when not rising, so the doodler passes through them on the way
        // up.
        if(doodlerSpeed[1] <= 0) {
            // 229376 is 28 << 13, on the same fixed-point scale as doodlerX.
            int landingY = objects_collide(doodlerX, 229376, doodlerY);
            if(landingY >= 0) {
                // The jump passes the collide result minus 73728 (9 << 13).
                doodlerJump(landingY - 73728);
            } else if(doodlerY < -294912) {
                doodlerEndScene();
                statsIncrease(17, 1);
            }
        } else {
            // While rising, a jetpack, a shield or a rocket skips monster collision.
            if(doodler_hasJetpack() || doodlerHasShield || doodler_hasRocket()) {
                return;
            }

            objects_collideMonster(doodlerX, 229376, doodlerY, 376832, doodlerPowerup == 2);
        }
    }

    // BLACK HOLE - END OF GAME ANIM
    public static void doodler_dieToBlackHole(int destX, int destY) {
        // Zeroing speed and die time starts the 333-tick countdown in doodlerUpdate from this
        // call.
        doodlerIsDead = true;
        doodlerShootTime = 0;
        doodlerDieTime = 0;
        doodlerDieType = 1;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;
        doodlerDestX = destX;
        doodlerDestY = destY;

        sound_stopLoopingSfx(-1);
    }

    /**
     * Only the target changes; death state and timers stay as they are.
     */
    public static void doodler_setUfoDest(int destX, int destY) {
        doodlerDestX = destX;
        doodlerDestY = destY;
    }

    // UFO - END OF GAME ANIM
    public static void doodler_dieToUfo(int destX, int destY) {
        doodlerIsDead = true;
        doodlerShootTime = 0;
        doodlerDieTime = 0;
        doodlerDieType = 2;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;
        doodlerDestX = destX;
        doodlerDestY = destY;

        sound_stopLoopingSfx(-1);
    }

    // SURVIVE UFO THREAT - DROP DOODLER
    public static void doodler_ufoSurvive() {
        // Speeds are zeroed so the doodler restarts from rest when physics resumes.
        doodlerIsDead = false;
        doodlerDieTime = 0;
        doodlerDieType = 0;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;

        achievement_award(12);
    }

    // DIE - END OF GAME ANIM
    public static void doodlerDie() {
        doodlerIsDead = true;
        doodlerDieTime = 0;
        doodlerShootTime = 0;
        doodlerSpeed[0] = 0;
        doodlerSpeed[1] = 0;

        // Leaving a mini scene sets a 500-tick banner. Looping sound stops either way.
        if(g_isMiniScene) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;

            sound_stopLoopingSfx(-1);
        } else {
            sound_stopLoopingSfx(-1);
        }
    }

    /**
     * Any result other than -1 counts as a hit and ends collision checks, but only non-negative
     * results make the doodler jump.
     */
    public static boolean doodlerDetectPowerupCollision() {
        int powerup = objects_collidePowerup(doodlerX, 229376, doodlerY, 376832);
        if(powerup >= 0) {
            doodlerJump(powerup);
        }

        return powerup != -1;
    }

    public static void doodler_paintDarkOverlay(boolean running) {
    }


/* ============================================================================ */
//                                    DOODLER
/* ============================================================================ */


/* ============================================================================ */
//                                    GAME CONTROLS
/* ============================================================================ */


/* ============================================================================ */
//                                    DOODLER - PAINT
/* ============================================================================ */

public static void doodlerPaint()
{
	if(!logicIsRunning)
		return;
	/* Mirror flag for the draw calls, set while the doodler looks right */
	int mask = (doodlerDir>0) ? 4 : 0;
	int img = theme_getImage(505);
	/* Dying: the sprite moves towards its destination while it shrinks */
	if(((doodlerIsDead && doodlerDieType == 1) || (doodlerIsDead && doodlerDieType==2)  ))
	{
		// Type 1 shrinks in 333 time units. Type 2 shrinks in 950 horizontally but 1215
		// vertically, so it squashes sideways first.
		int timePaint = ((doodlerIsDead && doodlerDieType == 1) ? 333 : 950);
		/* Screen positions, packed as (x << 16) | (y & 0xFFFF) */
		int pos = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerY >> 13) * 724 >> 9)) & 0xFFFF;
		int posDest = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerDestX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerDestY >> 13) * 724 >> 9)) & 0xFFFF;
		
		int posLX = lerp((pos>>16), (posDest>>16), doodlerDieTime, timePaint);
		// Shifting left then right by 16 sign-extends the packed y, so negative y values survive
		// the round trip.
		int posLY = lerp((pos << 16 >> 16), (posDest << 16 >> 16), doodlerDieTime, timePaint);		

		int timePaintY = ((doodlerIsDead && doodlerDieType == 1) ? timePaint : 1215);
		// This is a per-theme sideways sprite offset, flipped by facing. For example, the fallback
		// of 8 becomes 8*724>>9 = 11 pixels.
		if(mask > 0)
			posLX += (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		else
			posLX -= (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		
		// The scale factors run from 65536 (full size) down to 0 across each duration.
		int scaleFactor = lerp(65536, 0, doodlerDieTime , timePaint);
		int factorNewX = scaleFactor;
		scaleFactor = lerp(65536, 0, doodlerDieTime, timePaintY);
	
		egfx_push();
		egfx_stretchAbout(factorNewX, scaleFactor,posLX,posLY);
		p_gfx_drawSubImage(img,posLX,posLY, 0x90 | mask, 4096, 4096,0,0);
		egfx_pop();
	}
	else
	{
		int extraOffsetY = 0;
		int offsetJetPack = g_theme == 102 ? 27 : (g_theme == 107  ? 28 : 26);
		int img2 = 0;
		// This is the gun height above the feet: 40*724>>9 = 56 pixels, or 53 for themes 103 and
		// 107.
		int offset = (((g_theme==107 || g_theme==103) ? 38 : 40)* 724)>>9;
		// At or above this vertical speed the second body frame is used, and the gun, jetpack and
		// body anchors are adjusted to match it.
		if(doodlerSpeed[1] >= 2899)
		{
			img2 = 1;			
			offset = ((((g_theme==107 || g_theme==103) ? 38 : 40) + (g_theme==103 ? 5 : 0))* 724)>>9;
			offsetJetPack -= 4;
			extraOffsetY = -7;
		}
		if(g_theme == 102)
		{
			offset +=0;
		}	
		/* Screen position, packed as (x << 16) | (y & 0xFFFF) */
		int pos = (((dynamic_X_RES - ((((dynamic_X_RES << 9) / 724 < 320) ? utilMax((dynamic_X_RES << 9) / 724, utilMin((dynamic_X_RES << 9) / 724, 320)) : utilMin((dynamic_X_RES << 9) / 724, 320)) * 724 >> 9)) >> 1) + ((doodlerX >> 13) * 724 >> 9)) << 16 & ~0xFFFF
				| (dynamic_Y_RES - 678 + 678 - ((doodlerY >> 13) * 724 >> 9)) & 0xFFFF;
		int posLX = (pos>>16);
		int posLY = (pos << 16 >> 16);
		
		egfx_push();
		/* position back to pixel, but keep the fractional part of the coordinates for the smooth pixel for sub pixel movement */
		double suboffsety =((((double) doodlerY) / 8192.0) * 724.0)/512.0;
		double suboffsetx =((((double) doodlerX) / 8192.0) * 724.0)/512.0;
		suboffsety -= ((doodlerY/8192)* 724)>>9;
		suboffsetx -= ((doodlerX/8192)* 724)>>9;
		p_egfx_coord_move_f((float) suboffsetx, (float) -suboffsety);
		
		if(doodlerShootTime > 0)
			img = theme_getImage(507);
		img += img2;		
		/* The sideways sprite offset only applies while not shooting */
		if(doodlerShootTime <= 0)
		{
			if(mask > 0)
				posLX += (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
			else
				posLX -= (((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) * 724)>>9;
		}
		// This nested push keeps the powerup-5 rotation on the body sprite only.
		egfx_push();
		/* Rotating doodler image */
		 if( doodlerPowerup == 5 && doodlerPowerupTime < 1150)
		{
			int angle = doodlerRotationAngle * doodlerDir;
			// The rotation pivots half the image height above posLY.
			egfx_rotateAbout(angle, posLX, posLY-(t_gfx_getImageHeight(img)>>1));
		} 
		/* Powerup 6 paints its own body further down */
		if(doodlerPowerup != 6)
			p_gfx_drawSubImage(img,posLX,posLY + extraOffsetY, 0x90 | mask, 4096, 4096,0,0);
		egfx_pop();

		if(doodlerShootTime > 0)
		{
			egfx_push();
			egfx_rotateAbout(doodlerShootAngle, posLX, (posLY-offset+14) ); 
			
			p_gfx_drawSubImage(theme_getImage(509),posLX,posLY-offset, 0x90, 4096, 4096,0,0);
			egfx_pop();
		}		
		/* Doodle Powerups */
		if(doodlerPowerup > 0)
		{
			if(doodlerPowerup == 2)
			{		
				img = theme_getImage(511);
				if(mask > 0) 
				{	
					posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==106 ? 3 : 1)) * 724)>>9;
				}
				else
				{
					posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==106 ? 3 : 1)) * 724)>>9;
				}
				extraOffsetY = ((((g_theme==106 || g_theme==104) ? 42 : (g_theme==102 ? 35 : (g_theme==108 ? 40 : 37))) + ((img2 != 0 && g_theme==108) ? 2 : 0)) * 724)>>9;  

				img2 = 1;
				// Frames 1 to 3 advance every 50 time units. From 3325 on, frame 0 is shown.
				img2 += (doodlerPowerupTime/50) % 3;
				if( doodlerPowerupTime >= 3325 )
					img2 = 0;
				// Only this overlay is drawn with the mirror flag inverted.
				mask = mask == 4 ? 0 : 4;
				p_gfx_drawSubImage(img+img2,posLX,posLY-extraOffsetY, 0x90 | mask, 4096, 4096,0,0);
			}
			else if(doodlerPowerup == 3)
			{
				img = theme_getImage(515);
				if(mask > 0) 
				{	
					posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==107 ? 22 :  g_theme==103 ? 23 : 22)) * 724)>>9;
				}
				else
				{
					posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + (g_theme==107 ? 22 :  g_theme==103 ? 23 : 22)) * 724)>>9;
				}
				img2 = 1;
				// Frames 1-3 play before 500, frames 4-6 play until 2834, and then 7 to 9 play
				// once, holding on 9.
				if( doodlerPowerupTime < 500 )
					img2 += ((doodlerPowerupTime/50) % 3);
				else if( doodlerPowerupTime < 2834 )
					img2 += ((doodlerPowerupTime/50) % 3) + 3;
				else 
					img2 += Math.min (2, ((doodlerPowerupTime - 2834 )/50)) + 6;

				if( g_theme != 108)
					p_gfx_drawSubImage(img+img2,posLX,(offsetJetPack* 724>>9)+posLY, 0x90 | mask, 4096, 4096,0,0);
			}
			else if(doodlerPowerup == 4)
			{
				img = theme_getImage(525);
				if(doodlerShootTime <= 0)
				{
					if(mask > 0) 
					{	
						posLX -= ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + ((g_theme==107 || g_theme==105) ? -1 : -2)) * 724)>>9;
					}
					else
					{
						posLX += ((((p_inGame && (g_theme==0 || g_theme==102 || g_theme==108)) ? 0 : ((p_inGame && g_theme==103) ? 4 : ((p_inGame && (g_theme==104 || g_theme==106)) ? 2 : (g_theme==107 ? 7 : 8)))) + ((g_theme==107 || g_theme==105) ? -1 : -2)) * 724)>>9;
					}
				}
				// img2 still holds the body frame (0 or 1) here, so this must come before img2 is
				// reused for the shoe frame.
				extraOffsetY = (img2 == 0) ? -22 : -16;
				if(doodlerSpringShoesOffset > 0)
				{
					// For example, an offset of 4 gives frame 3, and any offset of 8 or more gives
					// frame 2.
					img2 = utilClamp(4-doodlerSpringShoesOffset/4, 2, 3);
				}
				else	
				{
					// The shoe animation steps every 17 time units. Steps past 6 map to frame 0.
					img2 = (doodlerShoeTime/17);
					img2 = doodler_shoesGetFrame(img2);				
				}
				
				p_gfx_drawSubImage(img+img2,posLX,(posLY - extraOffsetY), 0x90 | mask,4096, 4096,0,0);
			}
			else if(doodlerPowerup == 6)
			{	
				img = 290;
				img2 = 1;	
				if( doodlerPowerupTime < 333 )
					img2 += ((doodlerPowerupTime/50) % 3);
				else if( doodlerPowerupTime < 3066 )
					img2 += ((doodlerPowerupTime/50) % 3) + 3;
				else 
					img2 += ((doodlerPowerupTime/50) % 3) + 6;
				// The base image is drawn with flags 0x90 and the animated frame on top of it with
				// 0x10.
				p_gfx_drawSubImage(img,posLX,(posLY), 0x90 | mask, 4096, 4096,0,0);
				p_gfx_drawSubImage(img+img2,posLX,(posLY), 0x10 | mask, 4096, 4096,0,0);				
			}			
		}
		
		/* Shield powerup */
		if(doodlerHasShield)
		{
			img = 531;
			img2 = ((doodlerShieldTime/50) %3);
			// From 8000 on, about one frame in three is skipped at random, so the shield flickers.
			if(doodlerShieldTime >= 8000 && rand()%3==0)
				;
			else
				p_gfx_drawSubImage(img+img2,pos>>16,posLY - 29, 0x30, 4096, 4096,0,0);
		}
		
		/* Death animation */
		if(doodlerIsDead && doodlerDieType == 0)
		{
			// Die type 0 keeps the normal body and adds this 3-frame overlay above it.
			img = 457;
			img2 = ((doodlerDieTime/50) %3);
			int baseX = pos >> 16;
			p_gfx_drawSubImage(img+img2,pos>>16,
					posLY - 46, 0x90, 4096, 4096,0,0);
		}
		egfx_pop();
	}
}

/* ============================================================================ */
//                                    DOODLER - SHOES
/* ============================================================================ */

public static int doodler_shoesGetFrame(int frameNo)
{
	// This maps a shoe time step to a sprite frame: 0→4, 1 and 4→2, 3 and 5→1, and anything
	// else→0.
	switch(frameNo)
	{
		case 0:	
			return 4;
		case 1:
		case 4:
			return 2;
		case 3:
		case 5:
			return 1;
		case 2:
		case 6:
		default:
			break;
	}
	return 0;
}

/* ============================================================================ */
//                                    GAME - LOGIC
/* ============================================================================ */
public static void logicPreinit()
{
	logicScore = 0;
	logicTime = 0;
	// doodlerPaint draws nothing while logicIsRunning is false.
	logicIsRunning = true;
	logicStarted = false;
	
	g_calibration = false;		
}

public static void logicLoad()
{
	
}

public static void logicFree()
{
	worldFree();
	worldUninit();
}

/**
 * This resets score, controls, doodler, objects and view for a new run before the world is loaded
 * and reset.
 */
public static void logicStart()
{
	System.gc();
	
	/* Game Status */
	logicScore = 0;
	logicTime = 0;

	/* Controls */
	logicControlsDestVelocity = 0;							
	logicControlsVelocity = 0;					
	logicControlTime = 0;
	
	/* Doodler */
	doodlerReset();
	
	/* Objects */
	objects_reset();
	
	/* Running */
	logicIsRunning = true;
	logicStarted = false;
	logicIsEndScene = false;
	
	/* Achievements */
	achievement_start();

	/* Stats */
	statsIncrease(0, 1);
	
	logicDuration = 0;
	viewReset();
	viewInitGameOverlay();
	
	scenario_init();
	/* Starts acceleration sensor */
	mrg_startAccelerationSensor();
	
	/* Reset Openfeint load status */
	dopenfeint_loaded = false;

	/* World */
	worldLoad();
	worldReset();
	
	dfb_clear();
}

public static void logicInit()
{
	
}


    public static void
    logicUpdate( int elapsedTime ) {
        int     acceleration, tilt, gain;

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
                gain = p_options[9] * 2 + 110;
                tilt = p_acceleration_x - g_calibrationOffset;
                if ( p_options[9] * 2 > 110 ) {
                    gain += p_options[9] * 2 - 110;
                }
                acceleration = gain * tilt / 100;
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

/**
 * Game state lives in static arrays. Positions are scaled by 8192 (value << 13), so 320 << 13 is
 * the right screen edge and 1.0 unit is 8192.
 */


    public static void objects_reset()
    {
        utilFillIntArray(gameObjects, 0);
        utilFillIntArray(animObjects, 0);
        gameObjectsSize = 0;
        g_newMonsters = 0;
        animSize = 0;
        g_soccerTeam = -1;
        isScenarioAhead = false;
        visibleShield = false;

        // Example: with dynamic_Y_RES 1000, 512000 / 724 gives 707, which is above the 640 floor.
        // 707 + 469 is 1176 units, shifted into the 8192 scale.
        nextScenarioDistance = ((utilMax((dynamic_Y_RES<<9) / 724, 640)) + 469) << 13;
        objectsJetPacksToUse = g_theme == 105 ? 0 : 3;
        objectsRocketToUse = true;
        nextPropellerHeight = 1000 + (rand() % 9000);
        // The propeller height is 1000 to 9999 when rand() is non-negative. So the modulus is at
        // least 2001 and never zero.
        nextJetPackHeight = nextPropellerHeight + (rand() % (12000 - nextPropellerHeight));
        // A jetpack closer than 2000 above the propeller is pushed 2000 higher. An equal height is
        // left as it is.
        if (nextJetPackHeight > nextPropellerHeight && nextJetPackHeight < nextPropellerHeight + 2000) nextJetPackHeight += 2000;

        if (g_calibration) { // create always the same platforms
            int x = 65536 << 2;

            for (int i = 0; i < 5; i++) {
                // This gives five fixed platforms at x = 32, 96, 160, 224 and 288 units, with y
                // alternating between 70 and 75 units.
                objects_addNewPlatform(0x1, 131072 * 4 * i + x, (70 + (i % 2 == 1 ? (5) : 0)) << 13, 0, 0);
            }
        }
        else {
            // Platforms are generated until the top one reaches at least 640 units, or more on
            // taller screens.
            while (objects_getTopPlatformPosition() < (((utilMax((dynamic_Y_RES<<9) / 724, 640)) << 13))) {
                objects_generatePlatform(true, false, true);
            }
        }

        lastDragX = -1;
        lastDragY = -1;
    }

    /** true when no object with the 0x20 flag is left */
    public static boolean objects_isMiniEnd()
    {
        boolean noSceneObjectsLeft = true;
        int id;
        for (int i = 0; i < gameObjectsSize; i++) {
            id = i * 13;
            if ((gameObjects[id] & 0x20) != 0) {
                noSceneObjectsLeft = false;
                break;
            }
        }
        return noSceneObjectsLeft;
    }

    /** per-frame update of platforms, monsters and the other game objects */
    public static void objects_update()
    {
        for (int i = 0; i < gameObjectsSize; i++) {
            int id = i * 13;
            int type = gameObjects[id];

            if ((type & 0x8) != 0) { // moving left or right platforms
                int x = gameObjects[id + 1];
                // 0x100000 flags movement in the negative direction
                int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                x += gameObjects[id + 6] * dir;

                // The bounds are 28.5 and 291.5 units, symmetric around the screen centre of 160.
                // A platform past a bound is clamped to it and its direction bit flips.
                if (x < 233472) {
                    x += (233472 - x);
                    type ^= 0x100000;
                } else if (x > 2387968) {
                    x -= (x - 2387968);
                    type ^= 0x100000;
                }

                gameObjects[id] = type;
                gameObjects[id + 1] = x;
            }
            // The 0x200000 check comes first, so the object keeps rising after 0x400000 is set at
            // frame 50. It is destroyed at frame 883.
            if ((type & 0x200000) != 0) { // rising object, removed after a while
                gameObjects[id + 3]++;
                // up movement
                gameObjects[id + 2] -= 1720;
                if (gameObjects[id + 3] >= 50) {
                    type |= 0x400000;
                    gameObjects[id] = type;
                    if (gameObjects[id + 3] >= 883) {
                        objects_destroyPlatform(i);
                    }
                }
            } else if ((type & 0x400000) != 0) { // broken object recently
                gameObjects[id + 3]++;
                if (gameObjects[id + 3] >= 167) {
                    objects_destroyPlatform(i); // remove object
                }
            } else if ((type & 0x40) != 0) { // moving from up to down and from down to up
                int y = gameObjects[id + 2];
                int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                y += gameObjects[id + 6] * dir;

                final int rangeMax = gameObjects[id + 10];
                final int rangeMin = gameObjects[id + 11];

                // For vertical movers, slots 10 and 11 are the y bounds, not angles.
                if (y > rangeMax) {
                    y = rangeMax;
                    type ^= 0x100000;
                } else if (y < rangeMin) {
                    y = rangeMin;
                    type ^= 0x100000;
                }

                gameObjects[id] = type;
                gameObjects[id + 2] = y;
            } else if ((type & 0x200) == 0 && (type & 0x400) == 0) {
                if ((type & 0x80) != 0) {
                    gameObjects[id + 3]++;
                } else if ((type & 0x20000) != 0 && (type & 0x800000) != 0) {
                    gameObjects[id + 3]++;
                } else if ((type & 0x20) != 0) {  // scenario monsters
                    int scenarioId = gameObjects[id + 5];

                    gameObjects[id + 3]++;

                    if (scenarioId == 7 ||
                            scenarioId == 8 ||
                            scenarioId == 10 ||
                            scenarioId == 11 ||
                            scenarioId == 29 ||
                            scenarioId == 34 ||
                            scenarioId == 36 ||
                            scenarioId == 35) {     // circling monsters
                        int rotX = gameObjects[id + 10];
                        int rotY = gameObjects[id + 11];
                        int lastX = gameObjects[id + 8];
                        int lastY =  gameObjects[id + 9];
                        // The table has 512 entries and each index step is 16 angle units. Only
                        // the change from the last offset in slots 8 and 9 is added, so the base
                        // path is kept without drift. Example: x advances 19 per frame, giving a
                        // cycle of about 431 frames.
                        int x = appSinCosTable[(rotX >> 4) & 511] * 10;
                        int y = appSinCosTable[(rotY >> 4) & 511] * 5;

                        gameObjects[id + 1] += x - lastX;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 8] = x;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 10] += 19;
                        gameObjects[id + 11] += 3;

                    } else if (scenarioId == 9 || scenarioId == 37) { // walk across the screen while bobbing
                        int rotY = gameObjects[id + 11];
                        int lastY =  gameObjects[id + 9];

                        int y = appSinCosTable[(rotY >> 4) & 511] * 10;

                        int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                        int x = gameObjects[id + 1];
                        x += (gameObjects[id + 6] * dir);
                        // This is half the monster width in the 8192 scale, which keeps the whole
                        // sprite on screen.
                        if (x < (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                            x += (((scenario_getMonsterWidth(scenarioId) << 13 >> 1)) - x);
                            type ^= 0x100000;
                        } else if (x > (320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                            x -= (x - ((320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)));
                            type ^= 0x100000;
                        }

                        gameObjects[id] = type;
                        gameObjects[id + 1] = x;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 11] += 11;

                    } else if (scenarioId == 22) {
                        // only moves while below the limit height
                        if (gameObjects[id + 2] < utilMin(480, utilMax((dynamic_Y_RES << 9) / 724, 480)) << 13) {
                            int rotX = gameObjects[id + 10];
                            int lastX = gameObjects[id + 8];
                            int offsetX = appSinCosTable[(rotX >> 4) & 511] * 5;
                            gameObjects[id + 2] += gameObjects[id + 6];

                            int dir = (type & 0x100000) == 0x100000 ? -1 : 1;
                            int x = gameObjects[id + 1];
                            // The horizontal step is fixed at 983, about 0.12 units per frame.
                            // Slot 6 is used for the vertical step instead.
                            x += dir * 983;
                            if (x < (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                                x += ((scenario_getMonsterWidth(scenarioId) << 13 >> 1) - x);
                                type ^= 0x100000;
                            } else if (x > (320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1)) {
                                x -= (x - ((320 << 13) - (scenario_getMonsterWidth(scenarioId) << 13 >> 1))); // avoid slow drift away
                                type ^= 0x100000;
                            }
                            gameObjects[id] = type;
                            gameObjects[id + 1] = x;
                            gameObjects[id + 1] += offsetX - lastX;
                            gameObjects[id + 8] = offsetX;
                            gameObjects[id + 10] += 10;
                        }
                        // Slot 12 counts down and stops at zero.
                        if (gameObjects[id + 12] > 0) {
                            gameObjects[id + 12]--;
                        }

                    } else if (scenarioId == 26 || scenarioId == 30 || scenarioId == 31 || scenarioId == 24 ||
                                scenarioId == 25 || scenarioId == 27 || scenarioId == 33 || scenarioId == 38 ||
                                scenarioId == 28) { // bouncing monsters
                        // Slot 11 is the vertical speed and slot 9 is the height above ground.
                        // Gravity is 3 per frame, with a floor of -1471.
                        int speedY = gameObjects[id + 11];
                        int height = gameObjects[id + 9];
                        speedY -= 3;
                        if (speedY < -1471) {
                            speedY = -1471;
                        }
                        height += speedY;
                        gameObjects[id + 1] += gameObjects[id + 8];
                        gameObjects[id + 2] += speedY;
                        if (height <= 0) { // hit the ground: bounce and turn around
                            // The height is negative here, so subtracting it puts y back at ground
                            // level before the bounce speed of 981 is set.
                            gameObjects[id + 2] -= height;
                            height = 0;
                            speedY = 981;
                            gameObjects[id + 8] *= -1;
                        }
                        gameObjects[id + 11] = speedY;
                        gameObjects[id + 9] = height;
                        if (gameObjects[id + 12] > 0) {
                            gameObjects[id + 12]--;
                        }

                    } else if (scenarioId == 5) {
                        int rotX = gameObjects[id + 10];
                        int rotY = gameObjects[id + 11];
                        int lastX = gameObjects[id + 8];
                        int lastY = gameObjects[id + 9];
                        int x = appSinCosTable[(rotX >> 4) & 511] * 20;
                        // Doubling the y angle makes the vertical sway twice as fast as the
                        // horizontal one. Amplitudes are 20 and 10.
                        int y = appSinCosTable[(rotY << 1 >> 4) & 511] * 10;
                        gameObjects[id + 1] += x - lastX;
                        gameObjects[id + 2] += y - lastY;
                        gameObjects[id + 8] = x;
                        gameObjects[id + 9] = y;
                        gameObjects[id + 10]++;
                        gameObjects[id + 11]++;
                        // UFO
                        if ((type & 0x800000) != 0) {
                            x = gameObjects[id + 1];
                            y = gameObjects[id + 2];

                            doodler_setUfoDest(x, ((g_theme == 108 ? 77 : 90) << 13) + y);
                        }
                    }
                }
            } else if ((type & 0x800000) != 0) { // counting down, then removed with a sound
                // This branch is reached only by objects flagged 0x200 or 0x400, because an
                // earlier branch takes objects with neither flag.
                gameObjects[id + 3]--;
                if (gameObjects[id + 3] <= 0) {
                    if (rand() % 2 == 0) {
                        soundPlaySfx(39, 1);
                    } else {
                        soundPlaySfx(40, 1);
                    }
                    objects_destroyPlatform(i);
                }
            } else { // start the countdown once below the given height
                int y = gameObjects[id + 2];
                // The thresholds are 150 units for 0x200 and 490 units for 0x400. The timer is set
                // to 1000 frames, or to 1000 to 2999 frames.
                if ((type & 0x200) != 0 && y < 1228800) {
                    type |= 0x800000;
                    gameObjects[id + 3] = 1000;
                } else if ((type & 0x400) != 0 && y < 4014080) {
                    type |= 0x800000;
                    gameObjects[id + 3] = rand() % 2000 + 1000;
                }
                gameObjects[id] = type;
            }
        }

        // This runs after all objects have moved, so the banner starts on the frame the last 0x20
        // object goes.
        if (g_isMiniScene && objects_isMiniEnd()) {
            g_isMiniScene = false;
            g_miniSceneBannerTime = 500;
            sound_stopLoopingSfx(-1);
        }
    }

    public static void objects_animUpdate()
    {
        for (int i = 0; i < animSize; i++) {
            int id = animObjects[i * 6];
            // Entries after a zero flags entry are not updated, even if animSize counts them.
            if (id == 0) { // list ended
                break;
            }

            animObjects[5 + i * 6]++; // animation running time

            // Only the lowest set bit among 1, 2, 4 and 8 selects the motion.
            if ((id & 1) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                // The x speed moves by 1 toward zero each frame. At zero it alternates between -1
                // and 0. This type has no fall-speed cap.
                animObjects[3 + i * 6] -= dir * 1;
                animObjects[4 + i * 6] -= 14;

                animObjects[1 + i * 6] += animObjects[3 + i * 6];
                animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 2) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                animObjects[4 + i * 6] -= 14;

                if (animObjects[4 + i * 6] < -2457) animObjects[4 + i * 6] = -2457; // limit

                animObjects[1 + i * 6] += animObjects[3 + i * 6];
                animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 4) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                animObjects[4 + i * 6] -= 14;

                if (animObjects[4 + i * 6] < -2457) animObjects[4 + i * 6] = -2457; // limit

                 animObjects[1 + i * 6] += animObjects[3 + i * 6];
                 animObjects[2 + i * 6] += animObjects[4 + i * 6];
            } else if ((id & 8) != 0) {
                int dir = animObjects[3 + i * 6] < 0 ? -1 : 1;
                // This type falls with a lighter gravity of 8 and a deeper cap of -4096.
                animObjects[4 + i * 6] -= 8;

                 if (animObjects[4 + i * 6] < -4096) animObjects[4 + i * 6] = -4096; // limit

                 animObjects[1 + i * 6] += animObjects[3 + i * 6];
                 animObjects[2 + i * 6] += animObjects[4 + i * 6];
            }
        }
    }

// Drawing of game objects and animated objects, and the per-frame movement of objects that
// scrolls them down and spawns new platforms.


    /**
     * Draws every game object, then every animated object, converting 13-bit fixed-point world
     * positions to screen pixels. A slot whose flags are 0 ends the list.
     */
    public static void objects_paint() {
        final int MIN_UPP_WIDTH = 320;
        // World units are scaled to pixels by 724/512 (about 1.414), and this width in world units
        // is capped at 320. For example, dynamic_X_RES 480 gives 339, capped to 320; that maps
        // back to 452 pixels, so offset_x is (480 - 452) >> 1 = 14.
        int adjusted_x_res = (dynamic_X_RES << 9) / 724;
        adjusted_x_res = adjusted_x_res < MIN_UPP_WIDTH ? utilMax(adjusted_x_res, utilMin(adjusted_x_res, MIN_UPP_WIDTH)) : utilMin(adjusted_x_res, MIN_UPP_WIDTH);
        // horizontal margin that centres the play area on the screen
        int offset_x = (dynamic_X_RES - ((adjusted_x_res * 724) >> 9)) >> 1;
        for (int i = 0; i < gameObjectsSize; i++) {
            int flags = gameObjects[i * 13 + 0];
            // This is a return, not a break, so a zero-flag slot also skips the whole
            // animated-object loop below.
            if (flags == 0) return;
            // screen x in the high 16 bits, screen y in the low 16 bits
            int pos = ((( offset_x + ((( (gameObjects[i*13+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((gameObjects[i*13+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
            // The arithmetic shifts sign-extend both halves, so y can come back negative. Screen y
            // must fit in a signed 16-bit value or x is corrupted.
            int x = (pos >> 16), y = ((pos << 16) >> 16);
            egfx_push();
            // sub-pixel remainder of the scaled position
            double suboffsety = (gameObjects[i*13+2] / 8192.0 * 724 / 512) - (((gameObjects[i*13+2] / (1<<13)) * 724) >> 9);
            // This float difference moves the drawing by the fraction lost to integer scaling, so
            // slow scrolling stays smooth.
            double suboffsetx = (gameObjects[i*13+1] / 8192.0 * 724 / 512) - (((gameObjects[i*13+1] / (1<<13)) * 724) >> 9);
            p_egfx_coord_move_f((float)suboffsetx, -(float)suboffsety);
            int alitrans = 144;
            // Only objects with a positive screen y are drawn; the push and pop around this stay
            // balanced either way.
            if (y > 0) {
                // Flag 0x20 marks an object whose image is chosen by the type in slot 5. Types
                // that match no case leave img at -1 and draw nothing.
                if ((flags & 0x20) != 0) {
                    int img = -1;
                    switch (gameObjects[i * 13 + 5]) {
                        case 4:
                            img = theme_getImage(563);
                            break;
                        case 5:
                            if (g_theme == 102 || g_theme == 107) {
                                // Picked again each frame, so this image flickers between two
                                // frames, one third of the time 564.
                                if (rand() % 3 == 0) img = theme_getImage(564);
                                else img = theme_getImage(565);
                            } else {
                                // The second image is drawn two frames in three, and 564 is then
                                // raised 108 pixels ((77 * 724) >> 9), or 127 pixels ((90 * 724)
                                // >> 9) outside theme 108.
                                if (rand() % 3 != 0) p_gfx_drawSubImage(theme_getImage(565), x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                                img = theme_getImage(564);
                                if (g_theme == 108) {
                                    y -= (((69 + 8) * 724) >> 9);
                                } else {
                                    y -= (((69 + 8 + 13) * 724) >> 9);
                                }
                            }
                            break;
                        case 9:
                            img = theme_getImage(537);
                            // Flag 0x100000 adds bit 4 to the 128 | 16 draw mode for this type and
                            // for type 37.
                            if ((flags & 0x100000) == 0x100000) alitrans |= 4;
                            break;
                        case 7:
                            img = theme_getImage(538);
                            break;
                        case 8:
                            img = theme_getImage(539);
                            break;
                        case 10:
                            {
                                // Slot 3 cycles through five frames: 137 % 250 / 50 = frame 2.
                                int frame = gameObjects[i*13+3] % 250;
                                frame /= 50;
                                img = theme_getImage(540);
                                img += frame;
                            }
                            break;
                        case 11:
                            img = theme_getImage(545);
                            if ((flags & 0x1000000) == 0x1000000) {
                                // Ten frames over a 500 cycle, but only while flag 0x1000000 is
                                // set.
                                int frame = gameObjects[i*13+3] % 500;
                                frame /= 50;
                                img += frame;
                            }
                            break;
                        case 22:
                            {
                                int map[] = {0,1,2,3,4,5};
                                int frame = gameObjects[i*13+3] % 250;
                                frame /= 50;
                                img = theme_getImage(555);
                                // A positive slot 12 holds the sixth frame, which the 250 cycle
                                // alone never reaches.
                                if (gameObjects[i*13+12] > 0) frame = map.length-1;
                                img += map[frame];
                            }
                            break;
                        case 24:
                            img = 284;
                            break;
                        case 25:
                            img = 285;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 26:
                            img = theme_getImage(561);
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 27:
                            img = 287;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) img += 1;
                            break;
                        case 28:
                            img = 566;
                            break;
                        case 38:
                            img = 567;
                            if ((flags & 0x1000000) == 0x1000000 &&
                                    gameObjects[i*13+12] > 0) {
                                img += 1;
                            }
                            break;
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                            img = scenario_getFishyMonsterImg(gameObjects[i*13+5]);
                            break;
                        case 37:
                            img = scenario_getFishyMonsterImg(gameObjects[i*13+5]);
                            if ((flags & 0x100000) == 0x100000) alitrans |= 4;
                            break;
                    }
                    if (img > -1)
                    p_gfx_drawSubImage(img, x, y, alitrans, 1 << 12, 1 << 12, 0, 0);
                } else {
                    int img = theme_getImage(486);
                    int subimg = -1;
                    // Only the first matching flag sets the platform image, in this order: 4,
                    // 0x10, 8, 0x40, then 0x200 or 0x400.
                    if ((flags & 4) != 0) {
                        img = theme_getImage(487);
                    } else if ((flags & 0x10) != 0) {
                        img = theme_getImage(488);
                    } else if ((flags & 8) != 0) {
                        img = theme_getImage(489);
                    } else if ((flags & 0x40) != 0) {
                        img = theme_getImage(490);
                    } else if ((flags & 0x200) != 0 ||
                    ((flags & 0x400) != 0)) {
                        img = theme_getImage(497);
                        if ((flags & 0x800000) != 0) {
                            int MAX = 164;
                            int MIN = 99;
                            int val = gameObjects[i * 13 + 3];
                            // With flag 0x800000, values 100 to 999 give frames 0 to 4 from 1000 -
                            // val capped at 164 (900 gives frame 3). Values 0 to 99 give frames 5
                            // to 8 (0 gives 5 + 99 / 33 = 8). Values of 1000 and above keep the
                            // base frame.
                            if (val < 1000 && val > MIN) {
                                val = 1000 - val;
                                val = val >= MAX? MAX : val;
                                img += val / 33;
                            } else if (val <= MIN) {
                                val = MIN - val;
                                val = val <= 0? 0 : val;
                                img += 5 + val / 33;
                            }
                        }
                        alitrans = 16;
                        y -= 21;
                    }


                    if ((flags & 0x200000) != 0) {
                        int imgl = theme_getImage(491);
                        int imgr = theme_getImage(494);
                        int val = gameObjects[i * 13 + 3];
                        val *= 3;
                        val /= 50;
                        // Side frame from slot 3, capped at 2: 10 gives 0, 17 gives 1, 34 or more
                        // gives 2.
                        val = utilMin(2,val);
                        imgl += val;
                        imgr += val;

                        // Past 833, alpha falls from 255 to 0 over the next 50: 858 gives 128 and
                        // 883 or more gives 0.
                        if (gameObjects[i*13+3] > 5 * 1000 / 6) {
                            val = gameObjects[i * 13 + 3] - 5 * 1000 / 6;
                            val = (255 - (255 * val) / 50);
                            val = val <= 0? 0 : val;
                            gfx_setColorExt(0xFFFFFF | ((val & 0xFF) << 24),18);
                        }

                        egfx_push();
                        // Both sides are placed by half the size of img, not of imgl or imgr.
                        p_gfx_drawSubImage(imgl, x-(t_gfx_getImageWidth(img)>>1), y-(t_gfx_getImageHeight(img)>>1), 0, 1 << 12, 1 << 12, 0, 0);
                        if (g_theme != 108) p_gfx_drawSubImage(imgr, x+(t_gfx_getImageWidth(img)>>1), y-(t_gfx_getImageHeight(img)>>1), 64, 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();

                        // Resets the colour so the tint does not carry over to later draws; keep
                        // this after any tinted draw.
                        gfx_setColorExt(0,0);
                    } else if ((flags & 0x400000) != 0) {
                        int val = gameObjects[i * 13 + 3];
                        // Alpha falls linearly to 0 at 167: slot 3 = 83 gives 255 - 126 = 129.
                        val = (255 - (255 * val) / (167));
                        val = val <= 0? 0 : val;
                        gfx_setColorExt(0xFFFFFF | ((val & 0xFF) << 24),18);
                        egfx_push();
                        p_gfx_drawSubImage(img, x, y, alitrans&(~0)|((0 & (0)) << 30), 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();

                        gfx_setColorExt(0,0);
                    } else {
                        egfx_push();
                        p_gfx_drawSubImage(img, x, y, alitrans&(~0)|((0 & (0)) << 30), 1 << 12, 1 << 12, 0, 0);
                        egfx_pop();
                    }
                    // Raises y by the platform's height so the item below sits on top of it.
                    y -= (t_gfx_getImageHeight(img));

                    // Only the first matching item flag draws. For most items, flag 0x800000 hides
                    // the item (subimg -1).
                    if ((flags & 0x1000) != 0) {
                        subimg = 474;
                        if ((flags & 0x800000) == 0x800000) ++subimg;

                        y += 2;
                    } else if ((flags & 0x4000) != 0) {
                        subimg = theme_getImage(515);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x2000) != 0) {
                        subimg = theme_getImage(511);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                        else y += 2;
                    } else if ((flags & 0x8000) != 0) {
                        subimg = theme_getImage(525);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x20000) != 0) {
                        subimg = theme_getImage(535);
                        if ((flags & 0x800000) == 0x800000) {
                            // With flag 0x800000, below 50 uses the previous frame, 68 to 132 the
                            // next frame, and otherwise the base frame.
                            if (gameObjects[i*13+3] < 50) --subimg;
                            else if (gameObjects[i*13+3] > 67 &&
                                    gameObjects[i*13+3] < 133) {
                                ++subimg;
                            }
                        }
                        y += 2;
                    } else if ((flags & 0x10000) != 0) {
                        subimg = theme_getImage(530);
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    } else if ((flags & 0x40000) != 0) {
                        subimg = 289;
                        if ((flags & 0x800000) == 0x800000) subimg = -1;
                    }

                    if (subimg > -1) if (y > 0) {
                        // Slot 4 shifts the item horizontally, in the same fixed point and scale
                        // as the position. It is added only once the platform has been drawn.
                        x += ((gameObjects[i*13+4] * 724) >> 9) >> 13;
                        p_gfx_drawSubImage(subimg, x,
                                y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    }
                }
            }
            egfx_pop();
        }

        for (int i = 0; i < animSize; i++) {
            int flags = animObjects[i*6+0];
            // A zero-flag slot ends the animated list.
            if (flags == 0) return;

            // The first of flags 1, 2, 8, 4 picks the image and the divisor that turns slot 5 into
            // a rotation. Flag 0x100000 reverses the sign.
            if ((flags & 1) != 0) {
                int img = theme_getImage(511);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int angle = animObjects[i*6+5];
                if ((flags & 0x100000) != 0) angle = -angle;

                // Slot 5 must stay within about ±32767, or the shift by 16 overflows.
                angle = ((angle << 16) / (2000));
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(angle,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 2) != 0) {
                int img = theme_getImage(524);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int angle = animObjects[i*6+5];

                angle = ((angle << 16) / (3000));
                if ((flags & 0x100000) == 0) angle = -angle;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(angle,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16 | ((flags & 0x100000) == 0? 4 : 0), 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 8) != 0) {
                int img = 0x121;

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int angle = animObjects[i*6+5];
                angle = ((angle << 16) / (20000));
                if ((flags & 0x100000) == 0) angle = -angle;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(angle,x,y);
                    p_gfx_drawSubImage(img, x,
                            y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            } else if ((flags & 4) != 0) {
                int img = theme_getImage(525);

                int pos = ((( offset_x + ((( (animObjects[i*6+1] >> (9+4)) * 724) >> (9))) << 16) & 0xFFFF0000) | (dynamic_Y_RES-((((animObjects[i*6+2] >> (9+4)) * 724) >> (9)))) & 0xFFFF);
                int x = (pos >> 16), y = ((pos << 16) >> 16);
                int angle = animObjects[i*6+5];

                angle = ((angle << 16) / (3000));
                if ((flags & 0x100000) == 0) angle = -angle;
                if (y > 0) {
                    egfx_push();
                    egfx_rotateAbout(angle,x,y);
                    p_gfx_drawSubImage(img, x, y, 128 | 16, 1 << 12, 1 << 12, 0, 0);
                    egfx_pop();
                }
            }
        }
    }

    /**
     * Scrolls every object by offsety and removes objects that fell below the view. Unless
     * calibrating, it then adds platforms until one lies above the view, and finally drops
     * animated objects that fell too far.
     */
    public static void objects_move(int offsety) {
        for (int i = 0; i < gameObjectsSize; i++) {
            gameObjects[i*13+2]+=offsety;

            int flags = gameObjects[i*13+0];
            if ((flags & 0x40) != 0) {
                // Objects with flag 0x40 keep two more y values in slots 10 and 11. They must move
                // with the object or they would drift apart from it.
                gameObjects[i*13+10] += offsety;
                gameObjects[i*13+11] += offsety;
            }
        }

        // Objects are taken as ordered by rising y. The scan stops at the first one still above
        // the bottom edge.
        for (int i = 0; i < gameObjectsSize; i++) {
            int flags = gameObjects[i*13+0];
            int y = gameObjects[i*13+2];
            int scenario = gameObjects[i*13+5];
            // Plain platforms go once they are 30 * 4096 below the bottom, which is 15 world
            // units.
            if ((flags & 0x20) == 0 &&
                (flags & 0x800) == 0 &&
                    y < (-30 * (1<<12))) {
                if ((flags & 0x4000) != 0 &&
                    ((flags & 0x800000) == 0)) {
                    achievement_add(11);
                } else if ((flags & 0x10000) != 0 &&
                    ((flags & 0x800000) == 0)) {
                    visibleShield = false;
                }
                objects_destroyPlatform(i);
            } else if ((flags & 0x20) != 0 && y < -(scenario_getMonsterHeight(gameObjects[i*13+5])<<1<<12)) {
                // Types 5, 7 to 11, 22 and 24 and up count for achievements 5 and 6, but not when
                // flag 0x200000 is set.
                if ((scenario == 5 ||
                scenario == 7 ||
                scenario == 8 ||
                scenario == 9 ||
                scenario == 10 ||
                scenario == 11 ||
                        scenario == 22 ||
                scenario == 26 ||
                        (scenario >= 24 &&
                                scenario <= 38) ||
                        scenario >= 33) &&
                        (flags & 0x200000) == 0) {
                    achievement_add(5);
                    achievement_add(6);
                }
                if ((flags & 0x4000) != 0) {
                    achievement_add(11);
                }

                objects_destroyPlatform(i);
            }
            else if (scenario == 7 && y < -(127<<13)) {
               // Type 7 stays until it is 127 units below the bottom.
               objects_destroyPlatform(i);
            }
           else if (scenario != 7 && (flags & 0x800) != 0 &&
                    y < -(30<<13)) {
                // Other objects with flag 0x800 go once they are 30 units below the bottom.
                objects_destroyPlatform(i);
            } else if (y > 0) break;
        }
        boolean generatePlatforms = true;

        // No platforms are generated while g_calibration is set.
        generatePlatforms = (!g_calibration) && generatePlatforms;
        if (generatePlatforms) {
            // keep generating platforms until one lies above the visible area
                while (objects_getTopPlatformPosition()<
                        (utilMax((dynamic_Y_RES << 9) / 724, 640) << 13)) {
                    // A scenario is armed with a 1 in 18 chance per new platform. In theme 105 the
                    // chance is 1 in 32, or 1 in 22 once progress passes 15000.
                    int chance = 18;
                    if (g_theme == 105) {
                        chance = 32;
                        if (doodlerGetProgress() > 15000) chance = 22;
                    }
                    // Powerups 2, 3 and 6 both block arming and hold back an armed scenario. Plain
                    // platforms keep coming meanwhile, and the distance keeps shrinking.
                    if (doodlerGetProgress() > 2531 && rand() % chance == 0 && (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) && !isScenarioAhead) {
                        isScenarioAhead = true;
                        // The scenario starts 469 units beyond the view height. With dynamic_Y_RES
                        // 800, that is (640 + 469) << 13, since the height is at least 640.
                        nextScenarioDistance = (utilMax((dynamic_Y_RES << 9) / 724, 640) + 469) << 13;
                    }
                    boolean shouldGen = isScenarioAhead && nextScenarioDistance <= 90 && (doodlerPowerup != 2 && doodlerPowerup != 3 && doodlerPowerup != 6) ? true : false;
                    if (shouldGen) {

                        // The next scenario is chosen before its platform is generated, and its
                        // objects are added after it.
                        int scenario = scenario_calcNext();
                        objects_generatePlatform(isScenarioAhead, true, false);
                        scenario_addObjects(scenario);
                        isScenarioAhead = false;

                    } else {
                        // The distance shrinks by the height each plain platform adds to the top.
                        // The loop depends on each generation raising the top, or it never ends.
                        int topBefore = objects_getTopPlatformPosition();
                        objects_generatePlatform(isScenarioAhead, false, false);
                        int topAfter = objects_getTopPlatformPosition();
                        nextScenarioDistance -= topAfter - topBefore;
                    }
                }
        }

        for (int i = 0; i < animSize; i++) {
            animObjects[i*6+2]+=offsety;
        }
        int shift = 0;
        // Only the leading run of animated objects more than 50 units below the bottom is counted,
        // since they are taken as ordered by y.
        for (int i = 0; i < animSize; i++) {
            int y = animObjects[i*6+2];
            if (y < -(50<<13)) ++shift;
            else break;
        }
        if (shift > 0) {
            // Shifts the remaining animObjects entries down by shift * 6 ints, 6 per entry, so the
            // array stays packed from index 0.
            utilRemoveElements(animObjects,animSize*6,0,shift*6);
            animSize -= shift;
        }
    }


    // Positions are fixed point with 13 fractional bits
    public static int objects_collide(int x_ship, int wi, int columny) {

            for (int i = gameObjectsSize - 1; i >= 0; i--) {

                    int ox = gameObjects[i * 13 + 1];
                    int oy = gameObjects[i * 13 + 2];
                    int t = gameObjects[i * 13 + 0];
                    int dx = gameObjects[i * 13 + 4];

                    if ((t & 0x20) != 0) {

                            // Monsters are tested only against their hit box, centred vertically
                            // inside the full sprite height. For example, height 40 and box height
                            // 30 move the box top up by 5 units.
                            int monsterId = gameObjects[i * 13 + 5];
                            int h = scenario_getMonsterHeight(monsterId) << 13;
                            int bh = scenario_getMonsterBoxHeight(monsterId) << 13;
                            oy += (h - bh) >> 1;

                            int bw = scenario_getMonsterBoxWidth(monsterId) << 13;

                            if (columny <= oy + bh && columny >= oy) {
                                    if ((wi >> 1) + x_ship >= ox - (bw >> 1) &&
                                                    x_ship - (wi >> 1) <= ox + (bw >> 1)) {
                                            // The black hole does not return, so the scan goes on
                                            // to the remaining objects after the doodler is pulled
                                            // in.
                                            if (monsterId == 4) {
                                                    objects_blackHoleSuck(i);
                                            } else {

                                                    // The UFO beam covers only the lower part of the
                                                    // box, up to 44 units (theme 108) or 34 units below
                                                    // its top. Above that the UFO can be stomped like
                                                    // any other monster.
                                                    if (monsterId == 5 && columny <= (oy + bh - ((g_theme == 108 ? 44 : 34) << 13))) {
                                                            objects_ufoBeamSuck(i);
                                                    } else {
                                                            // Only the first stomp counts, because
                                                            // objects_monsterJump sets a flag that makes later
                                                            // calls return false. A stomped monster stays in
                                                            // place but no longer bounces the doodler.
                                                            if (objects_monsterJump(i, t)) {
                                                                    soundPlaySfx(11, 1);
                                                                    achievement_clearStat(1);
                                                                    achievement_clearStat(2);

                                                                    if (monsterId == 5)
                                                                            statsIncrease(10, 1);
                                                                    else
                                                                            statsIncrease(8, 1);

                                                                    return columny + h;
                                                            }
                                                    }
                                            }

                                    }
                            }


                    } else {

                            // Spring (0x1000): the vertical window runs from 10 units below to 25
                            // units above the object y. The horizontal window is ±9 units around
                            // the spring, which sits at ox plus its offset in slot 4. The bounce
                            // returns oy + 41 units.
                            if ((t & 0x1000) != 0 &&
                                            columny <= oy + 204800 &&
                                            columny >= oy - 81920 &&
                                            (wi >> 1) + x_ship >= ox + dx - 73728 &&
                                            x_ship - (wi >> 1) <= ox + dx + 73728) {
                                    gameObjects[i * 13 + 0] |= 0x800000;

                                    soundPlaySfx(18, 1);

                                    doodlerSetJumpForce(true);

                                    achievement_add(1);
                                    achievement_add(2);

                                    return oy + 335872;

                            }

                            // The 0x80/0x100 window lies above the normal landing strip, from 25
                            // to 40 units. Hitting it turns the object into a plain type 1 and
                            // lifts it 25 units.
                            if (((t & 0x80) != 0 || (t & 0x100) != 0) &&
                                            columny <= oy + 327680 &&
                                            columny >= oy + 204800 &&
                                            (wi >> 1) + x_ship >= ox - 233472 &&
                                            x_ship - (wi >> 1) <= ox + 233472) {

                                    soundPlaySfx(10, 1);

                                    gameObjects[i * 13 + 0] = 1;
                                    gameObjects[i * 13 + 2] += 204800;
                                    doodlerSetJumpForce(false);

                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    return oy + 327680;
                            }

                            // Trampoline-like powerup 0x20000: the window runs from 16 units below
                            // to 31 above, ±14 units around the offset. Slot 3 is zeroed and the
                            // doodler gets powerup 5.
                            if ((t & 0x20000) != 0 &&
                                            columny <= oy + 253952 &&
                                            columny >= oy - 131072 &&
                                            (wi >> 1) + x_ship >= ox + dx - 114688 &&
                                            x_ship - (wi >> 1) <= ox + dx + 114688) {
                                    gameObjects[i * 13 + 0] |= 0x800000;
                                    gameObjects[i * 13 + 3] = 0;

                                    soundPlaySfx(29, 1);

                                    doodlerSetPowerup(5, x_ship, columny);
                                    doodlerSetJumpForce(true);

                                    // achievements
                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    return oy + 253952;
                            }

                            // This is the plain landing strip: 15 units tall, starting at oy,
                            // ±28.5 units wide. Jump force and stats are reset before any powerup
                            // check, even when a powerup then takes over.
                            if (columny <= oy + 122880 &&
                                            columny >= oy &&
                                            (wi >> 1) + x_ship >= ox - 233472 &&
                                            x_ship - (wi >> 1) <= ox + 233472) {
                                    doodlerSetJumpForce(false);

                                    achievement_clearStat(1);
                                    achievement_clearStat(2);

                                    if ((t & 0x1000) != 0 ||
                                                    (t & 0x20000) != 0 ||
                                                    (t & 0x2000) != 0 ||
                                                    (t & 0x4000) != 0 ||
                                                    (t & 0x8000) != 0 ||
                                                    (t & 0x40000) != 0 ||
                                                    (t & 0x10000) != 0) {

                                            // The powerup is hit only if the doodler also overlaps
                                            // its own width around ox + dx. Otherwise control
                                            // falls through to the plain-platform handling below.
                                            // Springs and 0x20000 reach this test but match no
                                            // branch here.
                                            int w = objects_getPowerupWidth(t) << 13;

                                            if (((wi >> 1) + x_ship >= ox + dx - (w >> 1) &&
                                                            x_ship - (wi >> 1) <= ox + dx + (w >> 1))) {


                                                    if ((t & 0x2000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(2, x_ship, columny);

                                                            achievement_add(9);
                                                            // Returns -1, so there is no bounce; the propeller
                                                            // now drives the flight.
                                                            return -1;
                                                    } else if ((t & 0x4000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(3, x_ship, columny);

                                                            // Keeps the jetpack budget in step with
                                                            // objects_generatePlatform, which stops placing
                                                            // jetpacks at zero.
                                                            objectsJetPacksToUse--;
                                                            achievement_add(10);

                                                            return -1;
                                                    } else if ((t & 0x40000) != 0) {

                                                            // The rocket needs the inner half of its width, ±w/4
                                                            // around its centre. A graze outside that lands on
                                                            // the platform instead.
                                                            if ((wi >> 1) + x_ship >= ox + dx - (w >> 2) &&
                                                                            x_ship - (wi >> 1) <= ox + dx + (w >> 2)) {
                                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                                    // The rocket starts from its own centre and the
                                                                    // platform top, not from the doodler position.
                                                                    doodlerSetPowerup(6, ox + dx, oy + 122880);
                                                                    objectsJetPacksToUse--;

                                                                    return -1;
                                                            }

                                                    } else if ((t & 0x8000) != 0) {


                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(4, x_ship, columny);

                                                            soundPlaySfx(30, 1);

                                                            // Unlike the flying powerups, spring shoes and the
                                                            // shield still bounce off the platform top.
                                                            return oy + 122880;

                                                    } else if ((t & 0x10000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;

                                                            doodlerSetShield();
                                                            // Clears the "shield on screen" flag so
                                                            // objects_generatePlatform may place another shield.
                                                            visibleShield = false;

                                                            return oy + 122880;
                                                    }
                                            }
                                    } else if ((t & 0x80) != 0 || (t & 0x100) != 0) {
                                            // Landing on the plain strip of a 0x80/0x100 object
                                            // converts it the same way as the upper window does.
                                            gameObjects[i * 13 + 0] = 1;
                                            gameObjects[i * 13 + 2] += 204800;
                                    }

                                    // Breaking platforms (0x4) and 0x800 objects never return a
                                    // landing. The doodler falls through, and the scan goes on to
                                    // lower objects.
                                    if ((t & 0x4) != 0) {
                                            objects_breakPlatform(i, t);
                                    } else if ((t & 0x800) == 0) {
                                            if ((t & 0x10) != 0) {
                                                    objects_disappearPlatform(i, t);
                                            } else if (doodlerPowerup == 4) {
                                                    soundPlaySfx(30, 1);
                                            } else
                                                    soundPlaySfx(10, 1);

                                            return oy + 122880;
                                    }

                            } else if ((t & 0x4) == 0 && doodlerPowerup == 4) {


                                    if (columny <= oy + 122880 + 98304 &&
                                                    columny >= oy &&
                                                    (wi >> 1) + x_ship >= ox - 233472 &&
                                                    x_ship - (wi >> 1) <= ox + 233472) {


                                            doodlerSpringShoesOffset = -((oy + 122880 - columny) >> 13);
                                            doodlerSpeed[1] = -3276;
                                    }
                            }
                    }
            }

            return -1;
    }

    /**
     * Hit test for a shot point. Only the first monster, in array order, that contains the point
     * takes the hit. The black hole (4) cannot be hit.
     */
    public static boolean objects_checkShoot(int x_ship, int y_ship) {

            for (int i = 0; i < gameObjectsSize; i++) {
                    int t = gameObjects[i * 13 + 0];

                    if ((t & 0x20) != 0) {

                            int monsterId = gameObjects[i * 13 + 5];
                            if (monsterId != 4) {

                                    int h = scenario_getMonsterHeight(monsterId) << 13;
                                    int w = scenario_getMonsterWidth(monsterId) << 13;

                                    int ox = gameObjects[i * 13 + 1];
                                    int oy = gameObjects[i * 13 + 2];

                                    // The UFO's upper 77 units (theme 108) or 90 units are
                                    // excluded, so its beam part cannot be shot.
                                    if (monsterId == 5) {

                                            oy += (g_theme == 108 ? 77 : 90) << 13;
                                            h -= (g_theme == 108 ? 77 : 90) << 13;
                                    }

                                    if (y_ship <= oy + h && y_ship >= oy &&
                                                    x_ship >= ox - (w >> 1) &&
                                                    x_ship <= ox + (w >> 1)) {

                                            // Hit counters live in the type bits 0x1000000 to
                                            // 0x8000000; each shot sets the next free bit.
                                            // Monsters 22/26 die on the fifth hit, 25/27 on the
                                            // third, and 11/38 on the second. Everything else dies
                                            // on the first.
                                            if (monsterId != 11 && monsterId != 38) {
                                                    if (monsterId == 22 || monsterId == 26) {
                                                            // takes five hits
                                                            if ((t & 0x1000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x1000000;
                                                            } else if ((t & 0x2000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x2000000;
                                                            } else if ((t & 0x4000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x4000000;
                                                            } else if ((t & 0x8000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x8000000;
                                                            } else {
                                                                    objects_destroyPlatform(i);
                                                                    achievement_add(7);
                                                                    achievement_add(8);
                                                            }

                                                            // Slot 12 is set to 67 on every hit of a multi-hit
                                                            // monster, including the killing one.
                                                            gameObjects[i * 13 + 12] = 67;
                                                    } else if (monsterId == 25 || monsterId == 27) {
                                                            // takes three hits
                                                            if ((t & 0x1000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x1000000;
                                                            } else if ((t & 0x2000000) == 0) {
                                                                    gameObjects[i * 13 + 0] |= 0x2000000;
                                                            } else {
                                                                    // The three-hit monsters die here without the kill
                                                                    // achievements the others award.
                                                                    objects_destroyPlatform(i);
                                                            }

                                                            gameObjects[i * 13 + 12] = 67;
                                                    } else {
                                                            objects_destroyPlatform(i);
                                                            achievement_add(7);
                                                            achievement_add(8);
                                                    }
                                            } else {
                                                    if ((t & 0x1000000) == 0) {
                                                            gameObjects[i * 13 + 0] |= 0x1000000;

                                                            if (monsterId == 38)
                                                                    gameObjects[i * 13 + 12] = 67;
                                                    } else {
                                                            objects_destroyPlatform(i);
                                                            achievement_add(7);
                                                            achievement_add(8);
                                                    }
                                            }

                                            if (monsterId == 5) {
                                                    // Shooting the UFO while it is carrying the doodler
                                                    // away (die type 2) reverses that death.
                                                    if (doodlerIsDead && doodlerDieType == 2)
                                                            doodler_ufoSurvive();

                                                    soundPlaySfx(20, 1);
                                                    statsIncrease(9, 1);
                                            } else {
                                                    if (monsterId >= 29 && monsterId <= 32)
                                                            soundPlaySfx(34, 1);
                                                    else if (g_theme == 108)
                                                            soundPlaySfx(36, 1);
                                                    else if (g_theme == 0 || g_theme == 103 || g_theme == 105 || g_theme == 108)
                                                            soundPlaySfx(25, 1);
                                                    else
                                                            soundPlaySfx(13, 1);

                                                    statsIncrease(7, 1);
                                            }


                                            return true;
                                    }

                            }
                    }
            }

            return false;
    }

    /**
     * Marks a monster as stomped (0x200000) and zeroes slot 3. Returns true only on the first call
     * for that object, so sound, stats and achievements fire once.
     */
    public static boolean objects_monsterJump(int i, int t) {
            boolean monsterJumped = false;
            if ((t & 0x200000) == 0) {
                    gameObjects[i * 13 + 0] |= 0x200000;
                    gameObjects[i * 13 + 3] = 0;

                    monsterJumped = true;

                    achievement_add(3);
                    achievement_add(4);
            }

            return monsterJumped;
    }

    /**
     * Box-overlap test of a rectangle against monster hit boxes. It handles only the first
     * overlapping monster and then returns. With internal set, the rectangle destroys the monster;
     * otherwise the doodler dies. A black hole is ignored when internal is set, but it still ends
     * the scan.
     */
    public static void objects_collideMonster(int x_ship, int _w, int y_ship, int _h, boolean internal) {

            for (int i = 0; i < gameObjectsSize; i++) {

                    int t = gameObjects[i * 13 + 0];

                    if ((t & 0x20) != 0) {
                            int monsterId = gameObjects[i * 13 + 5];
                            int h = scenario_getMonsterHeight(monsterId) << 13;
                            int bh = scenario_getMonsterBoxHeight(monsterId) << 13;
                            int bw = scenario_getMonsterBoxWidth(monsterId) << 13;
                            int x = gameObjects[i * 13 + 1];
                            int y = gameObjects[i * 13 + 2];
                            y += (h - bh) >> 1;
                            // Internal hits skip the UFO's top 77/90 units, matching
                            // objects_checkShoot.
                            if (internal && monsterId == 5) {
                                    y += (g_theme == 108 ? 77 : 90) << 13;
                                    bh -= (g_theme == 108 ? 77 : 90) << 13;
                            }

                            if (y_ship <= y + bh && y_ship + _h >= y &&
                                            (_w >> 1) + x_ship >= x - (bw >> 1) && x_ship - (_w >> 1) <= x + (bw >> 1)) {

                                    if (monsterId == 4) {
                                            if (!internal)
                                                    objects_blackHoleSuck(i);

                                            return;
                                    } else if (monsterId == 5) {
                                            if (internal) {
                                                    objects_destroyPlatform(i);
                                                    soundPlaySfx(20, 1);
                                            } else {
                                                    objects_ufoBeamSuck(i);
                                            }
                                            return;
                                    }


                                    if (internal) {
                                            objects_destroyPlatform(i);

                                            if (monsterId >= 29 && monsterId <= 32)
                                                    soundPlaySfx(34, 1);
                                            else if (g_theme == 108)
                                                    soundPlaySfx(36, 1);
                                            else if (g_theme == 0 || g_theme == 103 || g_theme == 105 || g_theme == 108)
                                                    soundPlaySfx(25, 1);
                                            else
                                                    soundPlaySfx(13, 1);
                                    } else {
                                            if (monsterId >= 29 && monsterId <= 31)
                                                    soundPlaySfx(33, 1);
                                            else
                                                    soundPlaySfx(12, 1);

                                            doodlerDie();
                                            setVibra(300);
                                            statsIncrease(18, 1);
                                    }

                                    return;
                            }
                    }
            }
    }

    /**
     * Picks up a powerup by body overlap while the doodler has no active powerup (doodlerPowerup
     * <= 0). Returns -2 when a flying powerup starts, else -1.
     */
    public static int objects_collidePowerup(int x_ship, int _w, int y_ship, int _h) {

            for (int i = 0; i < gameObjectsSize; i++) {
                    int t = gameObjects[i * 13 + 0];

                    if (((t & 0x1000) == 0x1000 ||
                                    (t & 0x20000) == 0x20000 ||
                                    (t & 0x2000) == 0x2000 ||
                                    (t & 0x4000) == 0x4000 ||
                                    (t & 0x8000) == 0x8000 ||
                                    (t & 0x40000) == 0x40000 ||
                                    (t & 0x10000) == 0x10000)) {

                            // 1. No using powerups
                            if (doodlerPowerup <= 0) {
                                    int platformX = gameObjects[i * 13 + 1];
                                    // Powerups sit on the platform top, 15 units above the
                                    // platform y.
                                    int powerupY = gameObjects[i * 13 + 2] + 122880;

                                    int w = objects_getPowerupWidth(t) << 13;
                                    int h = objects_getPowerupHeight(t) << 13;
                                    int powerupOffset = gameObjects[i * 13 + 4];

                                    // 1. Crossing rectangles
                                    if (y_ship <= powerupY + h &&
                                                    y_ship + _h >= powerupY &&
                                                    (_w >> 1) + x_ship >= platformX + powerupOffset - (w >> 1) &&
                                                    x_ship - (_w >> 1) <= platformX + powerupOffset + (w >> 1)) {

                                            // 1.1 Propeller picked up
                                            if ((t & 0x2000) == 0x2000) {
                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                    doodlerSetPowerup(2, x_ship, y_ship);

                                                    achievement_add(9);

                                                    return -2;
                                                    // 1.2 shield picked up
                                            } else if ((t & 0x10000) != 0) {
                                                    gameObjects[i * 13 + 0] |= 0x800000;

                                                    doodlerSetShield();

                                                    visibleShield = false;

                                            } else if (y_ship <= powerupY + h && y_ship >= powerupY) {

                                                    // 1.3 Jetpack picked up
                                                    if ((t & 0x4000) != 0) {
                                                            gameObjects[i * 13 + 0] |= 0x800000;
                                                            doodlerSetPowerup(3, x_ship, y_ship);

                                                            objectsJetPacksToUse--;

                                                            achievement_add(10);
                                                            return -2;
                                                    } else if ((t & 0x40000) != 0) {
                                                            // 1.4 Rocket picked up
                                                            if ((_w >> 1) + x_ship >= platformX + powerupOffset - (w >> 2) &&
                                                                            x_ship - (_w >> 1) <= platformX + powerupOffset + (w >> 2) &&
                                                                            y_ship <= powerupY + h * 2 / 3 && y_ship + _h >= powerupY + h / 3) {
                                                                    gameObjects[i * 13 + 0] |= 0x800000;
                                                                    // The rocket launches from its centre, one more
                                                                    // 15-unit step above powerupY.
                                                                    doodlerSetPowerup(6, platformX + powerupOffset, powerupY + 122880);
                                                                    objectsJetPacksToUse--;
                                                                    return -2;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }

            return -1;
    }

    public static void objects_blackHoleSuck(int i) {
            int x = gameObjects[i * 13 + 1];
            // The suck point is the black hole's vertical centre. The height is halved before the
            // shift, so an odd height such as 45 gives 22 units.
            int y = gameObjects[i * 13 + 2] + (scenario_getMonsterHeight(4) >> 1 << 13);

            doodler_dieToBlackHole(x, y);

            soundPlaySfx(6, 1);
    }

    public static void objects_ufoBeamSuck(int i) {
            int x = gameObjects[i * 13 + 1];
            // Beam origin is 77 units (theme 108) or 90 units above the UFO's y, the same cut used
            // for shooting.
            int y = gameObjects[i * 13 + 2] + ((g_theme == 108 ? 77 : 90) << 13);

            gameObjects[i * 13 + 0] |= 0x800000;

            doodler_dieToUfo(x, y);

            soundPlaySfx(19, 1);

            statsIncrease(19, 1);
    }

    /**
     * Appends one 6-int record and does no capacity check. Callers must keep animSize * 6 + 5
     * inside animObjects.
     */
    public static void objects_addAnim(int x, int y, int sx, int sy, int type) {
            animObjects[animSize * 6 + 0] = type;
            animObjects[animSize * 6 + 3] = sx;
            animObjects[animSize * 6 + 4] = sy;
            animObjects[animSize * 6 + 1] = x;
            animObjects[animSize * 6 + 2] = y;
            animObjects[animSize * 6 + 5] = 0;
            animSize++;
    }

    public static boolean isPowerupNearLanding(int y) {
            boolean nearLanding = false;
            // Only flying powerups count; spring shoes (4) and powerup 5 never do. The window runs
            // from 320 units below the computed landing to 40 units above it.
            if (doodlerPowerup > 0 && doodlerPowerup != 4 && doodlerPowerup != 5) {
                    int landing = doodler_calcPowerupLanding();
                    if (y < landing + 327680 && y > landing - 2621440)
                            nearLanding = true;
            }
            return nearLanding;
    }

    public static void objects_generatePlatform(boolean noSprings, boolean possibleShield, boolean onlyGreen) {

            // x is 28 to 290 whole units, shifted to fixed point.
            int x = (rand() % 263 + 28) << 13;
            int y = 0;
            int type = 1;
            int movingSpeed = 0;

            int topPlatformType = objects_getTopPlatformType();
            int powerup = -1;

            boolean nearLanding = isPowerupNearLanding(objects_getTopPlatformPosition());

            // The maximum gap grows with score. For example, score 1500 gives rand() % 11 + 25, so
            // 25 to 35 units, with an overall cap of 90.
            int yDelta = rand() % ((logicGetScore() + 150) / 150) + 25;
            if (yDelta > 90)
                    yDelta = 90;


            if (nearLanding) {
                    // Near a powerup landing, gaps are halved but kept at least 25 units, so the
                    // doodler finds a platform where the flight ends.
                    yDelta = utilMax(yDelta >> 1, 25);
            } else if ((topPlatformType & 0x4) != 0) {
                    // Above a breaking platform the gap is capped at 50 units. Breaking platforms
                    // are never stacked two in a row (see below).
                    if (yDelta > 50)
                            yDelta = 50;
            }

            y = (yDelta << 13) + objects_getTopPlatformPosition();

            if (!onlyGreen) {
                    if ((topPlatformType & 0x4) == 0 && rand() % 5 == 0 && !nearLanding)
                            type |= 0x4;

                    if (doodlerGetProgress() > 5500) {
                            // Moving platforms appear after progress 5500, with a chance of
                            // progress / 400 percent. For example, progress 8000 gives 20 percent.
                            if (rand() % 100 < (doodlerGetProgress() / 400)) {
                                    type |= 0x8;

                                    // The moving speed grows with progress and is capped at 1228
                                    // (about 0.15 units per tick).
                                    movingSpeed = rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000;
                                    if (1228 <= movingSpeed) {
                                            movingSpeed = 1228;
                                    }
                            }
                    }
            }

            // Extra distance above a platform that carries a powerup
            if (!nearLanding && ((topPlatformType & 0x1000) == 0x1000 ||
                            (topPlatformType & 0x20000) == 0x20000 ||
                            (topPlatformType & 0x2000) == 0x2000 ||
                            (topPlatformType & 0x4000) == 0x4000 ||
                            (topPlatformType & 0x8000) == 0x8000 ||
                            (topPlatformType & 0x40000) == 0x40000 ||
                            (topPlatformType & 0x10000) == 0x10000)) {

                    // A shield platform gets no extra room. Other powerup platforms get 15 units
                    // plus a gap of 30 to 70. The propeller adds 10 and the rocket 30 before the
                    // cap.
                    if (!nearLanding && (topPlatformType & 0x10000) == 0) {
                            y += 122880;

                            int h = rand() % ((doodlerGetProgress() + 50) / 50) + 30;

                            if ((topPlatformType & 0x2000) == 0x2000) {
                                    h += 10;
                            }

                            if ((topPlatformType & 0x40000) == 0x40000) {
                                    h += 30;
                            }

                            if (h > 70)
                                    h = 70;

                            y += h << 13;
                    }
            }

            // Powerups are placed only on non-breaking platforms and never near a powerup landing.
            if (!onlyGreen && (type & 0x4) == 0 && !nearLanding) {

                    // select what power up to add
                    if (objectsJetPacksToUse > 0 && nextJetPackHeight < doodlerGetProgress()) {
                            powerup = 0x4000;

                            // A rocket replaces the jetpack with a chance of 1 in the remaining
                            // jetpack count. The count is above zero here, so the modulo is
                            // defined.
                            if (objectsRocketToUse && rand() % objectsJetPacksToUse == 0) {
                                    objectsRocketToUse = false;
                                    powerup = 0x40000;
                            }


                            // The next jetpack height moves 10000 plus a random part that grows
                            // with the current height. If it lands within 2000 above the propeller
                            // height, it is pushed 2000 further.
                            nextJetPackHeight += 10000 + rand() % (nextJetPackHeight + 20000);
                            if (nextJetPackHeight > nextPropellerHeight && nextJetPackHeight < nextPropellerHeight + 2000)
                                    nextJetPackHeight += 2000;

                    } else if (g_theme != 0 &&
                                    g_theme != 103 &&
                                    g_theme != 105 &&
                                    nextPropellerHeight < doodlerGetProgress()) {

                            powerup = 0x2000;
                            nextPropellerHeight += 10000 + rand() % (nextPropellerHeight + 20000);

                            // Propeller heights are kept 3800 clear of the next jetpack height in
                            // the same way.
                            if (nextPropellerHeight > nextJetPackHeight && nextPropellerHeight < nextJetPackHeight + 3800)
                                    nextPropellerHeight += 3800;

                    } else if (!noSprings && rand() % 100 > 90) {
                            powerup = 0x1000;

                            if (rand() % 5 == 0) {
                                    // The 0x20000 variant is used only when neither a jetpack nor
                                    // a propeller is due within the next 800 of progress.
                                    if (nextPropellerHeight > doodlerGetProgress() + 800 && (nextJetPackHeight > (doodlerGetProgress() + 800)))
                                            powerup = 0x20000;
                            }
                    } else {

                            if (possibleShield && g_theme != 0 && g_theme != 103 && g_theme != 104 && g_theme != 106
                                            && g_theme != 108 && g_theme != 105 && isScenarioAhead) {
                                    if (g_newMonsters > 0 && doodlerGetProgress() > 3000) {

                                            // Only one shield at a time: none while the doodler
                                            // holds one, flies a propeller, or one is already on
                                            // screen.
                                            if (!doodlerHasShield && doodlerPowerup != 2 && !visibleShield) {

                                                    // The shield chance falls with progress, from 70
                                                    // percent down to a floor of 10. For example,
                                                    // progress 9990 gives 40.
                                                    int probability =
                                                                    70 - (doodlerGetProgress() / 333);

                                                    if (probability < 10)
                                                            probability = 10;

                                                    if (rand() % 100 < probability) {
                                                            powerup = 0x10000;

                                                            visibleShield = true;
                                                    }
                                            }
                                    }
                            }
                    }
            }

            if (powerup > -1) {
                    int dx = 0;

                    type |= powerup;

                    int w = objects_getPowerupWidth(type);

                    if (powerup == 0x40000) {
                            dx = 0;
                    } else if (powerup == 0x10000) {
                            dx = 1;
                    } else if (powerup != 0x20000) {
                            // The random horizontal offset keeps the item on the platform. `50 - w
                            // >> 1` groups as (50 - w) >> 1. For a jetpack (w = 24), the offset is
                            // rand() % 26 - 13 + 2, so -11 to 14 units. Widths reaching this line
                            // are below 50.
                            dx = rand() % (50 - w) - (50 - w >> 1) + 2;
                    }

                    dx <<= 13;

                    objects_addNewPlatform(type, x, y, dx, movingSpeed);

            } else {
                    objects_addNewPlatform(type, x, y, 0, movingSpeed);
            }
    }

    /**
     * Width in whole units. Flags are tested in this order, and the first match wins. Returns 0
     * for a type without a powerup flag.
     */
    public static int objects_getPowerupWidth(int type) {
            if ((type & 0x1000) != 0)
                    return 18;
            if ((type & 0x4000) != 0)
                    return 24;
            if ((type & 0x2000) != 0)
                    return 32;
            if ((type & 0x8000) != 0)
                    return 27;
            if ((type & 0x20000) != 0)
                    return 28;
            if ((type & 0x10000) != 0)
                    return 36;
            if ((type & 0x40000) != 0)
                    return 72;
            return 0;
    }

    /**
     * Height in whole units, with the same flag order and the same 0 fallback as
     * objects_getPowerupWidth.
     */
    public static int objects_getPowerupHeight(int type) {
            if ((type & 0x1000) != 0)
                    return 10;
            if ((type & 0x4000) != 0)
                    return 36;
            if ((type & 0x2000) != 0)
                    return 25;
            if ((type & 0x8000) != 0)
                    return 21;
            if ((type & 0x20000) != 0)
                    return 16;
            if ((type & 0x10000) != 0)
                    return 35;
            if ((type & 0x40000) != 0)
                    return 105;
            return 0;
    }

	/*
        =============================================================================================================
        ==							     	       OBJECTS						                                ==
        =============================================================================================================
     */

    // attributes


    /**
     * Only fields 0 to 4 and 6 are written. Fields 5 and 7 to 12 keep whatever the slot held
     * before, and nothing checks that the array has room for the slot.
     */
    public static void objects_addNewPlatform(int type, int x, int y, int powerupOffset, int speed) {
        gameObjects[(gameObjectsSize * 13) + 0] = type;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 4] = powerupOffset;
        gameObjects[(gameObjectsSize * 13) + 6] = speed;
        gameObjectsSize++;
    }

    public static void objects_addTutorialPlatform(int id, int x, int y) {
        tutorialAddedObjects++;

        // Tutorial platforms carry type 2048 and their id in field 5.
        gameObjects[(gameObjectsSize * 13) + 0] = 2048;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 5] = id;
        gameObjectsSize++;
    }

    public static void objects_addNewScenarioObject(int scenarioId, int x, int y, int powerupOffset, int speed) {
        // Half the monster height in fixed point. Height 80 gives 40 << 13. An unknown id returns
        // -1, which shifts y by -8192, one unit.
        int monsterOffsetY = scenario_getMonsterHeight(scenarioId) >> 1 << 13;
        y -= monsterOffsetY;

        gameObjects[(gameObjectsSize * 13) + 8] = 0;
        gameObjects[(gameObjectsSize * 13) + 9] = 0;
        gameObjects[(gameObjectsSize * 13) + 10] = 0;
        gameObjects[(gameObjectsSize * 13) + 11] = 0;
        gameObjects[(gameObjectsSize * 13) + 0] = 32;
        gameObjects[(gameObjectsSize * 13) + 1] = x;
        gameObjects[(gameObjectsSize * 13) + 2] = y;
        gameObjects[(gameObjectsSize * 13) + 3] = 0;
        gameObjects[(gameObjectsSize * 13) + 4] = powerupOffset;
        gameObjects[(gameObjectsSize * 13) + 6] = speed;
        gameObjects[(gameObjectsSize * 13) + 7] = 0;
        gameObjects[(gameObjectsSize * 13) + 5] = scenarioId;

        // Id 5 has its own loop. Id 4 and mini scenes start none, and the rest use loop 14 on
        // channel 1.
        if (scenarioId == 5) {
            sound_startLoopingSfxC(21, 1);
        } else if (scenarioId != 4 && !g_isMiniScene) {
            sound_startLoopingSfxC(14, 1);
        }

        if (scenarioId == 26 || scenarioId == 30 || scenarioId == 33 || scenarioId == 24 || scenarioId == 25 || scenarioId == 27) {
            gameObjects[(gameObjectsSize * 13) + 11] = 981;
        } else if (scenarioId == 31 || scenarioId == 28) {
            gameObjects[(gameObjectsSize * 13) + 11] = 981;
            gameObjects[(gameObjectsSize * 13) + 8] = 490;
            // Moves 10 units left. For id 31 this comes on top of the 6 units scenario_setObject
            // already took off.
            gameObjects[(gameObjectsSize * 13) + 1] -= 10 << 13;
            if (scenarioId == 31) {
                gameObjects[(gameObjectsSize * 13) + 2] -= 5 << 13;
            }
        }
        gameObjectsSize++;
    }

    public static void objects_breakPlatform(int index, int type) {
        // The check uses the type passed in, so callers must pass the object's current word. This
        // makes a second call a no-op with no repeated sound.
        if ((type & 0x200000) != 0) {
            return;
        }
        gameObjects[(index * 13) + 0] |= 0x200000;
        gameObjects[(index * 13) + 3] = 0;

        soundPlaySfx(7, 1);
    }

    public static void objects_disappearPlatform(int index, int type) {
        if ((type & 0x400000) != 0) {
            return;
        }
        gameObjects[(index * 13) + 0] |= 0x400000;
        gameObjects[(index * 13) + 3] = 0;

        soundPlaySfx(22, 1);
    }

    public static void objects_destroyPlatform(int index) {
        int type = gameObjects[(index * 13) + 0];
        int sceneId = gameObjects[(index * 13) + 5];
        if ((type & 0x20) != 0) {
            if (sceneId == 5 || sceneId == 7 || sceneId == 8 || sceneId == 9 || sceneId == 10 || sceneId == 11
                    || sceneId == 22 || sceneId == 26 || sceneId >= 24 && sceneId <= 38 || sceneId >= 33) {
                g_newMonsters--;
                if (g_newMonsters <= 0) {
                    sound_stopLoopingSfx(1);
                }
            }
        }

        // Arguments are the ints from this object to the end of the used part, its start offset
        // and the 13-int stride. The count is then lowered by one.
        utilRemoveElements(gameObjects, (13 * gameObjectsSize) - (index * 13), (index * 13), 13);
        gameObjectsSize--;
    }

    public static int objects_getTopPlatformType() {
        // With no objects, type 4 and a position of -25 units act as the floor.
        if (gameObjectsSize == 0) {
            return 4;
        }

        return gameObjects[((gameObjectsSize - 1) * 13) + 0];
    }

    public static int objects_getTopPlatformPosition() {
        if (gameObjectsSize == 0) {
            return -(25 << 13);
        }

        return gameObjects[((gameObjectsSize - 1) * 13) + 2];
    }

    /**
     * Image 279 for index 33, one image per index after it.
     */
    public static int scenario_getFishyMonsterImg(int index) {
        return index + 279 - 33;
    }

    // returns the index of the draggable object under the touch point and marks it as dragged, or -1
    public static int objects_getDraggable(int px, int py) {
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            // A zero type ends the scan, so used objects must be packed with no zero-type slot
            // before the last one.
            if (type == 0) {
                return -1;
            }
            if ((type & 0x80) != 0) {
                // screen position of the object, packed as x in the high and y in the low 16 bits
                int scaledWidth = (dynamic_X_RES << 9) / 724;
                int viewWidth = scaledWidth < 320
                        ? utilMax(scaledWidth, utilMin(scaledWidth, 320))
                        : utilMin(scaledWidth, 320);
                // Screen x = centring margin + world x * 724 / 512. For dynamic_X_RES 480,
                // scaledWidth is 339, viewWidth is capped at 320 and drawn 452 px wide, so the
                // margin is (480 - 452) / 2 = 14.
                int pos = (dynamic_X_RES - (viewWidth * 724 >> 9) >> 1)
                        + ((gameObjects[(obj * 13) + 1] >> 13) * 724 >> 9) << 16 & 0xFFFF0000;
                // Screen y is flipped: dynamic_Y_RES minus the scaled world y. Both values are
                // packed into one int and unpacked below, with the low half sign-extended.
                pos |= dynamic_Y_RES - 678 + 678 - ((gameObjects[(obj * 13) + 2] >> 13) * 724 >> 9) & 0x0000FFFF;

                int posx = pos >> 16;
                int posy = pos << 16 >> 16;

                if (px > posx - 71 && px < posx + 71 && py > posy - 98 && py < posy) {
                    // The whole type word is replaced by the dragging flag 0x100, and
                    // objects_clearDragging puts back exactly 128, so any other bits of a
                    // draggable object are not kept.
                    gameObjects[(obj * 13) + 0] = 256;
                    lastDragX = px;
                    lastDragY = py;
                    return obj;
                }
            }
        }

        return -1;
    }

    public static int objects_getDragging(int px, int py) {
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            if (type == 0) {
                return -1;
            } else if ((type & 0x100) != 0) {
                return obj;
            }
        }
        return -1;
    }

    public static void objects_clearDragging() {
        lastDragX = -1;
        lastDragY = -1;
        for (int obj = 0; obj < gameObjectsSize; obj++) {
            int type = gameObjects[(obj * 13) + 0];
            if (type == 0) {
                return;
            } else if ((type & 0x100) != 0) {
                gameObjects[(obj * 13) + 0] = 128;
            }
        }
    }

    public static boolean objects_isDraggable(int px, int py) {
        return objects_getDraggable(px, py) > -1;
    }

    public static void objects_drag(int px, int py) {
        int index = objects_getDragging(px, py);
        // -1 in lastDragX or lastDragY means no drag start has been recorded since
        // objects_clearDragging.
        if (index > -1 && lastDragX > -1 && lastDragY > -1) {
            int dx = px - lastDragX;
            int dy = py - lastDragY;
            // The screen delta is divided by the 724/512 scale before the shift, so a 1 px move
            // gives 0. lastDragX and lastDragY still advance, so that movement is not carried
            // over.
            gameObjects[(index * 13) + 1] += ((dx << 9) / 724 << 13);
            // Subtracted because screen y grows downward while world y grows upward.
            gameObjects[(index * 13) + 2] -= ((dy << 9) / 724 << 13);
            lastDragX = px;
            lastDragY = py;
        }
    }

    public static void scenario_preinit() {
        scenarioTheme = -1;
        scenarioClassic = false;
        g_isMiniScene = false;
        g_miniSceneSfxTime = 0;
    }

    public static void scenario_load() {
        scenarioIndexArray = p_getFile_short(1, 60, 132, null);
        scenarioMonsterArray = p_getFile_byte(1, 2442, 30, null);
        scenarioArray = p_getFile_short(1, 192, 2250, null);

        underwaterIndexArray = p_getFile_short(1, 3226, 64, null);
        underwaterArray = p_getFile_short(1, 2512, 714, null);
    }

    public static void scenario_init() {
        g_isMiniScene = false;
        g_miniSceneSfxTime = 0;
        scenarioPlayFadeSfx = false;

        // The tables are reloaded only on a theme change or when scenarioClassic is set. The flag
        // is cleared once they are loaded.
        if (scenarioTheme != g_theme || scenarioClassic) {
            scenario_uninit();
            // Maps the theme to a table row. 107 maps to 408, 108 maps to 428, and lower themes to
            // twice their value. Each file takes three ints from offset 144: row + 5 for easy, row
            // + 6 for hard.
            int theme = g_theme * 2;
            if (g_theme == 107) {
                theme = 408;
            } else if (g_theme > 107) {
                theme = (g_theme - 1) * 4;
            }

            scenarioAvailableEasy = p_getFile_byte(p_indexTable3[((theme + 5) * 3) + 0 + 144], p_indexTable3[((theme + 5) * 3) + 1 + 144], p_indexTable3[((theme + 5) * 3) + 2 + 144], null);
            scenarioAvailableHard = p_getFile_byte(p_indexTable3[((theme + 6) * 3) + 0 + 144], p_indexTable3[((theme + 6) * 3) + 1 + 144], p_indexTable3[((theme + 6) * 3) + 2 + 144], null);

            scenarioClassic = false;

            scenarioTheme = g_theme;
        }

        scenarioAddedObjects = 0;
        tutorialAddedObjects = 0;
        g_miniSceneBannerTime = 0;
    }

    public static void scenario_uninit() {
        // Nothing is loaded, so there is nothing to drop.
        if (scenarioTheme == -1) {
            return;
        }
        scenarioAvailableEasy = null;
        scenarioAvailableHard = null;
        scenarioTheme = -1;
    }

    public static void scenario_free() {
        scenarioIndexArray = null;
        scenarioArray = null;
        scenarioMonsterArray = null;
        underwaterIndexArray = null;
        underwaterArray = null;
        scenario_uninit();
    }

    public static void scenario_addEasy() {
        scenario_addObjects(scenario_calcEasy());
    }

    public static void scenario_addHard() {
        scenario_addObjects(scenario_calcHard());
    }

    public static void scenario_add(boolean tutorial) {
        if (tutorial) {
            scenario_addObjects(0);// the tutorial page
            g_tutorialTimes++;
        } else if (doodlerGetProgress() < 15000) {
            scenario_addEasy();
        } else {
            scenario_addHard();
        }
    }

    public static int scenario_calcNext() {
        int index;
        if (doodlerGetProgress() < 15000) {
            index = scenario_calcEasy();
        } else {
            index = scenario_calcHard();
        }
        // Mini scenes (77 to 108) and 121 add no monsters and other underwater pages add one.
        // Lower indexes read their count from scenarioMonsterArray, so they must lie within it.
        g_newMonsters = (index >= 77 && index < 109 || index == 121) ? 0 : (index >= 109 ? 1 : (int) scenarioMonsterArray[index]);
        return index;
    }

    public static int scenario_calcEasy() {
        // The available list must not be empty, or the modulo throws ArithmeticException.
        int index = (rand() % scenarioAvailableEasy.length);
        return (int) scenarioAvailableEasy[index];
    }

    public static int scenario_calcHard() {
        int index = (rand() % scenarioAvailableHard.length);
        return (int) scenarioAvailableHard[index];
    }

    public static void scenario_miniAddObjects(int index) {
    }

    public static void scenario_setObject(int id, int x, int y) {
        int powerupOffset = 0;
        int speed = 0;
        if (id == 0) {
            objects_addNewPlatform(1, x, y - 57344, powerupOffset, speed);
        } else if (id == 1) {
            int posy = y - 57344;
            // Speed rises with progress. At progress 30000 it adds 491 to a base of 245 to 461,
            // and 1228 is the cap.
            if (1228 <= rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000) {
                speed = 1228;
            } else {
                speed = rand() % 10 * 24 + 245 + doodlerGetProgress() * 491 / 30000;
            }
            objects_addNewPlatform(8, x, posy, powerupOffset, speed);
        } else if (id == 2) {
            objects_addNewPlatform(4, x, y - 57344, powerupOffset, speed);
        } else if (id == 3) {
            objects_addNewPlatform(16, x, y - 57344, powerupOffset, speed);
        } else if (id == 6) {
            int type = 1 | 4096;
            int powerupSize = objects_getPowerupWidth(type);
            // The powerup lands at random across a 57-wide platform. For width 17 the offset is
            // rand() % 40 - 20, from -20 to 19 units. A powerup 57 or more wide makes this a
            // modulo by zero or a negative bound.
            powerupOffset = rand() % (57 - powerupSize) - (57 - powerupSize >> 1) << 13;
            objects_addNewPlatform(type, x, y - 106496, powerupOffset, speed);
        } else if (id >= 12 && id <= 15) {
            int posy = y - 57344;
            speed = 491;
            int type = 64;
            if (id != 13 && id != 15) {
                // Fields 10 and 11 are written into the slot at gameObjectsSize before
                // objects_addNewPlatform fills and claims that slot, which leaves them as set. Ids
                // 12 and 14 span posy up to posy + 200 or 130 units; 13 and 15 span downward and
                // get flag 0x100000.
                gameObjects[(gameObjectsSize * 13) + 11] = posy;
                gameObjects[(gameObjectsSize * 13) + 10] = ((id == 14 ? 130 : 200) << 13) + posy;
            } else {
                type |= 0x100000;
                gameObjects[(gameObjectsSize * 13) + 10] = posy;
                gameObjects[(gameObjectsSize * 13) + 11] = posy - ((id == 15 ? 130 : 200) << 13);
            }
            objects_addNewPlatform(type, x, posy, powerupOffset, speed);
        } else if (id == 23) {
            int type = 1 | 32768;
            int powerupSize = objects_getPowerupWidth(type);
            powerupOffset = rand() % (57 - powerupSize) - (57 - powerupSize >> 1) << 13;
            objects_addNewPlatform(type, x, y - 147456, powerupOffset, speed);
        } else if (id == 20) {
            objects_addTutorialPlatform(5, x, y);
        } else if (id == 21) {
            objects_addTutorialPlatform(4, x, y);
        } else if (id == 18) {
            objects_addNewPlatform(128, x, y - 286720, 0, 0);
        } else if (id == 19) {
            objects_addTutorialPlatform(6, x, y);
        } else if (id == 16) {
            objects_addNewPlatform(512, x, y - 57344, powerupOffset, speed);
        } else if (id == 17) {
            objects_addNewPlatform(1024, x, y - 57344, powerupOffset, speed);
        } else if (id == 32) {
            objects_addTutorialPlatform(7, x, y);
        } else {
            if (id == 9 || id == 37 || id == 26 || id == 30 || id == 31 || id == 24 || id == 25 || id == 27 || id == 28) {
                speed = 983;
            } else if (id == 22) {
                speed = 884;
            }
            // some scenario objects come with extra platforms
            if (id == 31) {
                // Id 31 brings two platforms 29 units to each side and 45 units below, and id 30
                // one platform 40 units below.
                objects_addNewPlatform(1, x - 237568, y - 368640, 0, 0);
                objects_addNewPlatform(1, 237568 + x, y - 368640, 0, 0);
                x -= 49152;
            } else if (id == 30) {
                objects_addNewPlatform(1, x, y - 327680, 0, 0);
            }
            scenarioAddedObjects++;
            objects_addNewScenarioObject(id, x, y, powerupOffset, speed);
        }
    }

    public static void scenario_addObjects(int index) {
        // Mini scenes add no objects here. They only count g_soccerTeam and start loop 35 on
        // channel 0.
        if (index >= 77 && index < 109) {
            g_soccerTeam++;
            scenario_miniAddObjects(index - 77);
            sound_startLoopingSfxC(35, 0);
            return;
        }

        boolean underwater = index >= 109;
        // entries are (id, x, y) triples
        int arrayIndex;
        int size;
        if (underwater) {
            // Index entries are (start, count) pairs counted in triples, hence the * 3.
            arrayIndex = underwaterIndexArray[((index - 109) * 2) + 0] * 3;
            size = underwaterIndexArray[((index - 109) * 2) + 1] * 3;
        } else {
            arrayIndex = scenarioIndexArray[(index * 2) + 0] * 3;
            size = scenarioIndexArray[(index * 2) + 1] * 3;
        }

        // New content starts 20 units above the current top object. With an empty list that top is
        // -25, so y0 is -5 units.
        int y0 = objects_getTopPlatformPosition() + 163840;
        if (index == 0) {
            // Four tutorial markers at fixed offsets from y0, from 60 to 440 units up.
            objects_addTutorialPlatform(0, 1843200, 3604480 + y0);
            objects_addTutorialPlatform(1, 1310720, 491520 + y0);
            objects_addTutorialPlatform(2, 983040, y0 + 1310720);
            objects_addTutorialPlatform(3, 1310720, 2457600 + y0);
        }

        for (int i = arrayIndex; i < arrayIndex + size; i += 3) {
            int id;
            int x;
            int y;
            if (underwater) {
                id = underwaterArray[i + 0];
                x = underwaterArray[i + 1] << 13;
                y = y0 + (underwaterArray[i + 2] << 13);
            } else {
                id = scenarioArray[i + 0];
                x = scenarioArray[i + 1] << 13;
                y = y0 + (scenarioArray[i + 2] << 13);
            }
            scenario_setObject(id, x, y);
        }
    }

    public static int scenario_getMonsterBoxHeight(int index) {
        // Index 4 uses half the sprite size and others two thirds, for example 54 to 36. Unknown
        // ids give 0 or -1.
        return index == 4 ? scenario_getMonsterHeight(index) >> 1 : scenario_getMonsterHeight(index) * 2 / 3;
    }

    public static int scenario_getMonsterBoxWidth(int index) {
        return index == 4 ? scenario_getMonsterWidth(index) >> 1 : scenario_getMonsterWidth(index) * 2 / 3;
    }

    public static int scenario_getMonsterHeight(int index) {
        // Ids 7, 9, 25 and 29 to 31 keep the default 50. Any id not listed returns -1.
        int height = 50;
        switch (index) {
            case 4:
                height = 80;
                break;
            case 5:
                height = g_theme == 108 ? 111 : 122;
                break;
            case 7:
            case 9:
            case 25:
            case 29:
            case 30:
            case 31:
                break;
            case 8:
                height = 36;
                break;
            case 10:
                height = 46;
                break;
            case 11:
                height = 61;
                break;
            case 22:
                height = 90;
                break;
            case 24:
                height = 54;
                break;
            case 26:
                height = 30;
                break;
            case 27:
                height = 54;
                break;
            case 28:
                height = 54;
                break;
            case 33:
                height = 55;
                break;
            case 34:
                height = 77;
                break;
            case 35:
                height = 34;
                break;
            case 36:
                height = 88;
                break;
            case 37:
                height = 60;
                break;
            case 38:
                height = 85;
                break;
            default:
                height = -1;
                break;
        }
        return height;
    }

    public static int scenario_getMonsterWidth(int index) {
        int width = 84;
        switch (index) {
            case 4:
                width = 80;
                break;
            case 5:
                width = 76;
                break;
            case 7:
                width = 55;
                break;
            case 8:
                width = 46;
                break;
            case 9:
                width = 37;
                break;
            case 10:
                width = 81;
                break;
            case 11:
            case 27:
                break;
            case 22:
                width = 66;
                break;
            case 24:
                width = 79;
                break;
            case 25:
                width = 81;
                break;
            case 26:
                width = 90;
                break;
            case 28:
                width = 85;
                break;
            case 29:
            case 30:
            case 31:
                width = 50;
                break;
            case 33:
                width = 78;
                break;
            case 34:
                width = 77;
                break;
            case 35:
                width = 44;
                break;
            case 36:
                width = 66;
                break;
            case 37:
                width = 36;
                break;
            case 38:
                width = 63;
                break;
            default:
                width = -1;
                break;
        }
        return width;
    }

    public static void scenario_paintBanner() {
    }

    public static void theme_preinit() {
        g_theme = 0;

        snow_preinit();
    }

    public static void theme_init() {
    }

    public static void theme_free() {
        snow_uninit();
    }

    public static int theme_getImage(int img) {
        int base = 482;
        int theme = g_theme;
        return img - base + base;
    }

    public static int theme_getImage2(int img) {
        return (img);
    }
    /*
    ==============================================================
    ==							SNOW					        ==
    ==============================================================
     */

    // each flake takes 4 ints in snowFlakes: x, y, speed, type
    public static void snow_preinit() {
        // 100 flakes of 4 ints.
        snowFlakes = new int[400];
        snow_reset();
    }

    public static void snow_uninit() {
        snowFlakes = null;
    }

    public static void snow_reset() {
        snowTime = 0;
        for (int i = 0; i < 100; i++) {
            // Positions are fixed point with 13 fraction bits. The resolution must be non-zero
            // before theme_preinit runs, or the modulo throws.
            snowFlakes[(i * 4) + 0] = rand() % (dynamic_X_RES << 13);
            snowFlakes[(i * 4) + 1] = rand() % (dynamic_Y_RES << 13);
            snowFlakes[(i * 4) + 2] = rand() % 8192 + 8192;// speed
            snowFlakes[(i * 4) + 3] = rand() % 4;// flake type
        }
    }

    public static void snow_update(int elapsedTime) {
        // With option 5 off, flakes are neither moved, offset nor drawn, and they keep their last
        // positions.
        if (p_options[5] == 0) {
            return;
        }

        if (elapsedTime > 0) {
            snowTime += elapsedTime;
            for (int i = 0; i < 100; i++) {
                // flakes below the screen start again above it
                if (snowFlakes[(i * 4) + 1] > ((dynamic_Y_RES + 14) << 13)) {
                    snowFlakes[(i * 4) + 1] = -114688;
                    snowFlakes[(i * 4) + 0] = rand() % (dynamic_X_RES << 13);
                    snowFlakes[(i * 4) + 2] = rand() % 8192 + 8192;// speed
                    snowFlakes[(i * 4) + 3] = rand() % 4;// flake type
                }

                // Speed is 8192 to 16383 in fixed point. Speed 8192 with elapsedTime 50 moves
                // 16384, which is 2 px.
                snowFlakes[(i * 4) + 1] += (snowFlakes[(i * 4) + 2] * elapsedTime) / 25;
            }
        }
    }

    public static void snow_offset(int y) {
        if (p_options[5] == 0) {
            return;
        }

        for (int i = 0; i < 100; i++) {
            // The shift is scaled by 724/512, the world-to-screen factor used for objects.
            snowFlakes[(i * 4) + 1] += ((y * 724) >> 9);
        }
    }

    public static void snow_paint() {
        if (p_options[5] == 0) {
            return;
        }

        int i, x, y, type;

        for (i = 0; i < 100; i++) {
            // flakes sway sideways along a sine wave
            x = (snowFlakes[(i * 4) + 0] + (dynamic_X_RES >> 5) * appSinCosTable[snowTime + i * 50 << 1 >> 4 & 0x1ff]) >> 13;
            y = snowFlakes[(i * 4) + 1] >> 13;

            int img = 276;
            type = snowFlakes[(i * 4) + 3];
            if (x <= -t_gfx_getImageWidth(img) >> 1 || x >= dynamic_X_RES + (t_gfx_getImageWidth(img) >> 1)
                    || y <= -t_gfx_getImageHeight(img) >> 1 || y >= dynamic_Y_RES + (t_gfx_getImageHeight(img) >> 1)) {
                continue;
            }

            egfx_push();
            int scale = 65536;
            if (type == 0) {
                // 16.16 scales: type 0 is 0.4, type 1 is 0.6 and type 3 is 0.8. Type 2 is drawn at
                // full size.
                scale = ((65536 * 4) / (10));
            } else if (type == 1) {
                scale = ((65536 * 6) / (10));
            } else if (type == 3) {
                scale = ((65536 * 8) / (10));
            }
            if (type != 2) {
                egfx_scaleAbout(scale, x, y);
            }
            p_gfx_drawSubImage(img, x, y, 48, 4096, 4096, 0, 0);
            egfx_pop();
        }
    }

    public static boolean achievement_isSet(int index) {
        return false;
    }

    public static void achievement_allocate() {

    }

    public static void achievement_free() {

    }

    public static void achievement_clear() {

    }

    public static void achievement_reset() {

    }

    public static void achievement_start() {

    }

    public static void achievement_load() {

    }

    public static void achievement_save() {

    }

    public static void achievement_clearStat(int achievement) {

    }

    public static void achievement_add(int achievement) {

    }


	public static void achievement_award(int prize_id )
	{

	}
	public static String achievement_getText()
	{
		return "";
	}
	public static void achievement_checkAll()
	{
	}
	
	public static void stats_allocate()
	{
		mStatsArray = new int[20];
	}

	public static void stats_free()
	{
		mStatsArray = null;
	}

	public static void stats_clear()
	{
		utilFillIntArray( mStatsArray, 0);
	}

	public static void stats_reset()
	{
		stats_clear();
	}

	public static void stats_read()
	{
		int counter = 0;
		// Clearing first means a read that fails partway leaves the remaining stats at zero.
		// Exceptions are swallowed.
		stats_clear();
		
		try
		{
			for (counter = 0; counter < 20; counter++)
			{
				mStatsArray[counter] = p_bd_dataStream.readInt();
			}
		} catch (Exception e)
		{
			return;
		}
	}

	public static void stats_write()
	{
		int counter = 0;
		
		// A write failure stops at the first failing stat and is not reported.
		try
		{
			for (counter = 0; counter < 20; counter++)
			{
				p_be_dataStream.writeInt(mStatsArray[counter]);
			}
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * increases a stat
	 * 
	 * @param	stat		stat ID
	 * @param	increase	value to increase stat by
	 */
	public static void statsIncrease( int stat, int increase)
	{
		mStatsArray[stat] += increase;
	}

	public static void stats_set( int stat, int set)
	{
		mStatsArray[stat] = set;
	}

	/**
	 * When larger is true this keeps the maximum of the stored value and val; otherwise it keeps
	 * the minimum.
	 */
	public static void stats_condSet( int stat, int val, boolean larger)
	{

		if (larger)
		{
			if (val > mStatsArray[stat])
			{
				mStatsArray[stat] = val;
			}
		}
		else
		{
			if (val < mStatsArray[stat])
			{
				mStatsArray[stat] = val;
			}
		}
	}

	public static void stats_set_average_jumps()
	{
		// Integer average of stat 11 per stat 0. The value is left unchanged while stat 0 is zero,
		// which avoids dividing by zero.
		if (mStatsArray[0] > 0)
		{
			mStatsArray[14] = mStatsArray[11]
					/ mStatsArray[0];
		}
	}
	public static String stats_get_stat( int stat)
	{

		if ((stat == 4)
			|| (stat == 5)
			|| (stat == 6))
		{
			return formatTime(mStatsArray[stat]);
		}

		// Stat 3 is shown as a per-stat-0 average, and as 0 when stat 0 is zero.
		if (stat == 3)
		{
			if (mStatsArray[0] > 0)
			{
				return formatScore(mStatsArray[3]/mStatsArray[0]);
			}
			else
			{
				return formatScore(0);
			}
		}
		return formatScore(mStatsArray[stat]);
	}


	public static void scores_init()
	{
		scoresState = 0;
		scoresType = 0;
		g_scoresError = false;
		scoresAuthenticateType = 0;
		scoresRequest = false;
		scoresIsAuthenticating = false;
		scoresNoThanks = false;
		// An automatic authentication refresh is only pending when the service is available but
		// not yet authenticated.
		scoresAuthenticate = !openfeint_isAuthenticated()
				&& openfeint_isAvailable();
	}

	public static void scores_initAchievements()
	{
		scoresState = 2;
		scoresType = 0;
		scoresRequest = false;
	}

	public static void scores_reset()
	{
		scores_createGui();
	}

	public static void scores_createGui()
	{
		int w,x,y;
		int numElements;
		// Centres the 438-wide menu. For example, X_RES 800 gives x = 181 and w = 800 - 181 - 56 =
		// 563, so each of the three tabs is (563 - 21) / 3 = 180 wide.
		x = (dynamic_X_RES - 438) >> 1;
		w = dynamic_X_RES - x - 56;
		
		//Main Frame
		scoresMainFrame = eg_addFrame(28672, g_menuFrameHandle, x
				+ 56, 166, w, dynamic_Y_RES - 113 - 113 - 42, true);

		eg_addButton(29952, scoresMainFrame, p_allTexts[59], 14, dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);
		eg_addButton(29953, scoresMainFrame, p_allTexts[61], 14+((w-14-7) / 3), dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);
		eg_addButton(29954, scoresMainFrame, p_allTexts[60], 14+(((w-14-7) *2) / 3), dynamic_Y_RES - 113 - 113 - 42 - 84, (w-14-7) / 3, 84);

		scoresSlider = eg_addFrame(28673, scoresMainFrame, 0, 0, w, dynamic_Y_RES - 113 - 113 - 42 - 84, false);


		numElements = 0;
		if (scoresType == 0)
		{
			numElements++;
		}
		if (scoresState == 0)
		{
			if (scoresType == 0)
			{
				numElements += 10;
			}
			else if (!scoresRequest && !scoresAuthenticate && !scoresIsAuthenticating && openfeint_isAvailable())
			{
				// Reserves at least 10 rows even when the leaderboard is shorter.
				// scores_paintScoreItem skips the rows past its size.
				numElements += utilMax(10, dopenfeint_getLeaderboardSize());
			}
			
		}
		else if (scoresState == 1)
		{
			numElements += 25;
		}
		else if (scoresState == 2)
		{
			numElements += 13;
		}

		y = 0;
		if (numElements * 68 > dynamic_Y_RES - 113 - 113 - 42 - 84)
		{
			eg_enableEvent(scoresSlider, 28672);
			// The lower bound is the visible height minus the content height, which is negative.
			// Scrolling is only enabled when rows times 68 exceed the visible height.
			eg_setScrollBounds(scoresSlider, 0, dynamic_Y_RES - 113 - 113 - 42 - 84 - (numElements * 68), 0, 0);
			eg_setScrollParameter(scoresSlider, 17, 32);
			eg_setScrollParameter(scoresSlider, 13, 2048);
		}

		for (int i = 0; i < numElements; i++)
		{

			if (i == 0 && scoresType == 0)
			{
				int frame = eg_addFrame(29696, scoresSlider, 0, y, w, 68, true);
				int _w = (w >> 1) - 1;

				int _x = 0;
				eg_addButton(29697, frame, p_allTexts[55], _x, y, _w, 68);
				_x += _w + 1;
				eg_addButton(29698, frame, p_allTexts[56], _x, y, _w, 68);
			}
			else
			{
				// item ids: scores from 28928, stats from 29184, achievements from 29440
				int elementID = 28928 + (scoresState * 256) + i;
				// With the local tab, row 0 is the scores/stats toggle frame, so ids are shifted
				// down by one so the first real item still decodes to offset 0. Each state owns a
				// block of 256 ids, and scoresPaintSliderItem splits them back apart at 29184 and
				// 29440.
				if (scoresType == 0)
				{
					elementID--;
				}

				eg_addButton(elementID, scoresSlider, "", 0, y, w,
						68);
			}

			y += 68;
		}
	
		
		int overlay = eg_addFrame(28674, scoresSlider, 0, 0, 0, 0, true);
		eg_setLayer(overlay, 100);
		g_scoresOverlayHandle = overlay;
		
		guiHackTabRiseElement = true;
	}

	public static void scoresPaintSliderButtonDividers(int x, int y, int w)
	{
		p_gfx_drawSubImage( 470, x + (w >>1), y, 64, 4096, 4096, 0, 0);
	}
	public static void scoresPaintSliderItemBase(int id, int x, int y, int w, int h)
	{
		int img;

		// Rows lying wholly outside the slider's visible area are not drawn.
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}
		// Alternates between two backgrounds by id parity, tiled out to the right screen edge.
		if (id % 2 == 0)
		{
			img = 465;
		}
		else
		{
			img = 466;
		}

		for (; x < dynamic_X_RES; x += t_gfx_getImageWidth(img))
		{
			p_gfx_drawSubImage( img, x, y, 0, 4096, 4096, 0, 0);
		}
	}
	public static void scoresPaintTab(int eID, int id, int x, int y, int w, int h)
	{
		boolean active;
		String s;
		int img;
		int font;

		s = eg_getCaption( eID);
		active = false;
		// A tab is drawn highlighted when it is the current type or its element state is 1 or 2.
		if (id - 29952 == scoresType || eg_getElementState( eID) == 1 || eg_getElementState(eID) == 2)
		{
			active = true;
		}

		img = 472;
		if (active)
		{
			img++;
		}

		font = 3;
		if (active)
		{
			font = 9;
		}

		gfx_fillAreaWithImage( img, x, y, w, 59);
		gfx_drawString( font, s, x + ((w - gfx_stringWidth(font, s)) >> 1), y + 9, 0);
	}

	public static void scoresPaintSliderItem(int id, int x, int y, int w, int h)
	{
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}

		if (id >= 29440)
		{
			scores_paintAchievementItem(id - 29440, x, y, h);
		}
		else
		if (id >= 29184)
		{
			
			scores_paintStatItem(id - 29184, x, y, w);
		}
		else
		{
			scores_paintScoreItem(id - 28928, x, y, w);
		}
	}


	public static void scoresUpdate()
	{
		boolean update;

		update = false;
		if (scoresRequest && dopenfeint_requestIsReady())
		{
			update = true;
			scoresRequest = false;
		}
		if (scoresAuthenticate && openfeint_isAuthenticated())
		{
			scoresAuthenticate = false;
			update = true;
		}
		if (scoresIsAuthenticating && openfeint_isAuthenticated())
		{
			update = true;
			scoresIsAuthenticating = false;
			// Once a tab-triggered authentication succeeds, the leaderboard for the tab that
			// triggered it is requested.
			scoresRequest = dopenfeint_requestLeaderboard(scoresAuthenticateType == 1);
			scoresAuthenticateType = 0;
		}
		if (update)
		{
			dopenfeint_getScores();
			// The scores frame is added under g_menuFrameHandle, so the menu is rebuilt before the
			// scores GUI. The menu id is the top of the menu stack, or 0 when there is none.
			menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
			scores_createGui();
		}
	}

	public static void scoresOpenfeintCheckAuthenticated()
	{
		int w, x;
		// Authentication ended without success: the user is marked as having declined, and a
		// message box is shown over the list.
		if (scoresIsAuthenticating && openfeint_isAuthenticated() == false)
		{
			scoresIsAuthenticating = false;
			scoresNoThanks = true;
			menu_createGUI(((p_game_menuInited) && (p_em_stackPos >= 0)) ? (p_em_menuStack[p_em_stackPos]) : 0);
			scores_createGui();

			x = (dynamic_X_RES - 438) >> 1;
			w = dynamic_X_RES - x - 56;

			p_tb_makeBordered(3, p_allTexts[125], x + 56, 166, w,
					dynamic_Y_RES - 113 - 113 - 42 - 84, 2, 2, 15, true);
			p_tb_handleInput(-1, true);
		}
		else
		{
			if (openfeint_isAuthenticated())
			{
				scoresNoThanks = false;
			}
		}
	}

	public static void scoresPaintLoading()
	{
		int x,y;
		int rot;
		if (scoresRequest || scoresIsAuthenticating)
		{
			x = eg_getElementScreenX(scoresSlider) + (eg_getElementWidth(scoresSlider) >> 1);
			y = eg_getElementScreenY(scoresSlider) + (eg_getElementHeight(scoresSlider) >> 1);

			egfx_push();

			// The spinner angle repeats every 2048 units of smoothtime.
			rot = smoothtime % 2048;
			rot <<= 5;
			egfx_rotateAbout(rot, x, y);

			p_gfx_drawSubImage(479, x, y, 48, 4096, 4096, 0, 0);
			egfx_pop();

		}
	}

	public static void scoresPressTab(int eID)
	{
		int id = eID;
		int x, w;
		// Tab ids 29952 to 29954 map to scoresType 0 to 2, where 0 is the local table and 1 and 2
		// are the online boards.
		id -= 29952;

		// While a leaderboard request is pending, only the local tab can be selected.
		if (scoresRequest && id != 0)
		{
			return;
		}
		if (id != scoresType)
		{
			if (scoresState == 0)
			{
				if (id != 0)
				{
					if (!openfeint_isAuthenticated() || !openfeint_isAvailable())
					{
						if (openfeint_isAvailable())
						{
							openfeint_reauthenticate();
							scoresIsAuthenticating = true;
							scoresAuthenticateType = id;
						}
						else
						{
							x = (dynamic_X_RES - 438) >> 1;
							w = dynamic_X_RES - x - 56;

							p_tb_makeBordered(3, p_allTexts[124], x + 56, 166, w,
									dynamic_Y_RES - 113 - 113 - 42 - 84, 2, 2, 15, true);
							p_tb_handleInput(-1, true);
						}
					}
					else
					{
						scoresRequest = dopenfeint_requestLeaderboard(id == 1);
					}
				}
			}
		}
		if (id == 0)
		{
			scoresNoThanks = false;
		}
		scoresType = id;
		scoresState = 0;

		menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
		scores_createGui();
	}
	public static void scoresPressButton(int eID)
	{
		// The toggle buttons 29697 and 29698 map directly to scoresState 0 (scores) and 1 (stats).
		scoresState = eID - 29697;
		if (scoresState == 2)
		{
			dopenfeint_checkAchievements();
		}
		menu_createGUI((( p_game_menuInited) && (p_em_stackPos >= 0)) ? ( p_em_menuStack[p_em_stackPos]) : 0);
		scores_createGui();
	}
	public static void scoresPaintSliderButton(int id, int eID, int x, int y, int w, int h)
	{
		if (y + h < eg_getElementScreenY(scoresSlider) || y > eg_getElementScreenY(scoresSlider) + eg_getElementHeight(scoresSlider))
		{
			return;
		}

		boolean active;
		int img;
		int font;
		int xx;

		active = false;
		if ((id - 29697) == scoresState || eg_getElementState( eID) == 1 || eg_getElementState(eID) == 2)
		{
			active = true;
		}

		img = 468;
		if (active)
		{
			img++;
		}

		font = 9;
		if (active)
		{
			font = 3;
		}

		for (xx = x; xx < x + w; xx += t_gfx_getImageWidth(img))
		{
			// The last tile is cropped to the width that remains inside the button.
			if (xx > x + w - t_gfx_getImageWidth(img))
			{
				p_gfx_drawSubImage( img, xx, y, 0, t_gfx_getImageWidth(img) - (xx - (x + w - t_gfx_getImageWidth(img))), t_gfx_getImageHeight(img), 0, 0);
			}
			else
			{
				p_gfx_drawSubImage( img, xx, y, 0, 4096, 4096, 0, 0);
			}
		}

		gfx_drawString( font, eg_getCaption(eID), (w >> 1) + x, y + ((h - gfx_getFontHeight(3)) >> 1), 16);
	}

	public static void scores_paintAchievementItem(int id, int x, int y, int h)
	{
	}

	/**
	 * Draws a string, scrolling it sideways when it is wider than the space left on screen.
	 */
	public static void scores_paintTicker(int font, String s, int x, int y)
	{
		int time;
		int len;
		int point;
		int len_time;
		int clipx;
		int clipy;
		int cliplenx;
		int clipleny;

		len = gfx_stringWidth(font, s);
		clipx = p_clipx0;
		clipy = p_clipy0;
		cliplenx = p_clipx1 - p_clipx0;
		clipleny = p_clipy1 - p_clipy0;
		t_gfx_setClip(x, clipy, dynamic_X_RES - x, clipleny);
		if (len < dynamic_X_RES - x)
		{
			gfx_drawString(font, s, x, y, 0);
		}
		else
		{
			// The text holds still for 3000 ms of each 7000 ms cycle, then scrolls left by point =
			// width + X_RES/16 over 4000 ms. A second copy is drawn point pixels to the right so
			// the text wraps around. For example, width 500 on an 800-wide screen gives point 550,
			// and at time 5000 the text is shifted 2000 * 550 / 4000 = 275 pixels left.
			len_time = 7000;
			time = appModeTime % len_time;
			point = 0;
			// hold still for 3 seconds, then scroll for 4
			if (time >= 3000)
			{
				time -= 3000;
				point = len + (dynamic_X_RES >> 4);
				x -= (time % (4000)) * point / (4000);
			}

			gfx_drawString(font, s, x, y, 0);
			if (point > 0)
			{
				x += point;
				if (x < dynamic_X_RES)
				{
					gfx_drawString(font, s, x, y, 0);
				}

			}
		}
		// Restores the caller's clip, which was saved before it was narrowed.
		t_gfx_setClip(clipx, clipy, cliplenx, clipleny);
	}


	public static void scores_paintScoreItem(int id, int x, int y, int w)
	{
		String s;
		int score;

		s = p_allTexts[118];

		if ((scoresType == 1) || (scoresType == 2))
		{
			if (id >= dopenfeint_getLeaderboardSize())
			{
				return;
			}
			s = txt_stringParam(s, "" + dopenfeint_getRank(id), 1);
			s = txt_stringParam(s, dopenfeint_getName(id), 2);
			score = dopenfeint_getScore(id);
		}
		else
		{
			// Local table: entries 0 to 9 hold scores and entries 10 to 19 hold the value shown in
			// the rank field. A zero score marks an empty row, which is skipped.
			score = hs_data_int[id];
			if (score == 0)
			{
				return;
			}
			s = txt_stringParam(s, "" + hs_data_int[id + 10], 1);
			s = txt_stringParam(s, hs_data_string[id], 2);
		}

		gfx_setColorExt( 0xff000000, 18);
		gfx_drawString( 5, s, x + 11, y + 0, 0);

		gfx_drawString( 5, formatScore(score), x + w - 11, y + 0, 64);
		gfx_setColorExt( 0x00000000, 0);
	}

	public static void scores_paintStatItem(int v, int x, int y, int w)
	{
		String s;

		if ((v != 7) && (v != 12) && (v != 17) && (v != 20))
		{
			if (v == 21)
			{

				gfx_setColorExt( 0xff5a1200, 18);
				gfx_drawString( 5, p_allTexts[117], x + 11, y + 0, 0);
				gfx_setColorExt( 0x00000000, 0);

			}
			else
			{

				// Rows 7, 12, 17 and 20 are blank spacers and 21 is a heading, so later rows are
				// shifted down to index the stat table. The checks run from highest to lowest on
				// the already reduced value. For example, row 13 becomes 11, and row 24 becomes
				// 19, which is the last slot of the 20-entry stats array.
				if (v > 21) v--;
				if (v > 20) v--;
				if (v > 17) v--;
				if (v > 12) v--;
				if (v > 7) v--;

				// normal
				s = p_allTexts[97 + v];


				gfx_setColorExt( 0xff000000, 18);
				gfx_drawString( 5, s, x + 22, y + 0, 0);

				gfx_setColorExt( 0xff7f7f7f, 18);
				gfx_drawString( 5, stats_get_stat(v), x + w - 11, y + 0, 64);
				gfx_setColorExt( 0x00000000, 0);

			}
		}


	}

	public static void scoresPaintFrame(int x, int y, int w, int h)
	{
		scoresFillBox(x, y, w, h- 84);
	}

	public static void scoresFillBox(int x, int y, int w, int h)
	{
		gfx_setColorExt( 0x00405058, 0);
		t_gfx_fillRect(x, y, w, h);
	}

	public static void scoresPaintBg()
	{
	}
	public static void scoresPaintFg()
	{
		int x, y;
		
		x = (dynamic_X_RES - 438) >> 1;
		
		x += 56;
		x -= 14;
		
		y = dynamic_Y_RES - 113;
		
		p_gfx_drawSubImage( 13, x , y, 16, 4096, 4096, 0, 0);
		y -= 21;
		p_gfx_drawSubImage( 435, x, y, 144, 4096, 4096, 0, 0);

	}
	public static void scoresBoxPaint(int x, int y, int w, int h)
	{
		int imgid;
		int t_w, t_h;
		int ww2;
		int hh2, hh3;
		int hh;

		x -= 25;
		y -= 25;
		h += 50;
		imgid = 467;
		t_w = t_gfx_getImageWidth(imgid); 
		t_h = t_gfx_getImageHeight(imgid);

		ww2 = t_w / 2;

		hh2 = t_h / 3;
		hh3 = t_h - (hh2 * 2);

		w += 25;
		w -= ww2;
		hh = h - (hh2 + hh3);

		// When the box is narrower or shorter than the border image, the size is clamped to zero
		// and the box is recentred by half the shortfall.
		if (w < 0)
		{
			x += w >> 1;
			w = 0;
		}
		if (hh < 0)
		{
			y += hh >> 1;
			hh = 0;
			h = hh2 + hh3;
		}
		
		// Top left corner
		p_gfx_drawSubImage( imgid, x, y, 0, ww2, hh2, 0, 0);

		// Bottom left corner
		p_gfx_drawSubImage( imgid, x, y + h - hh3, 0, ww2, hh3, 0, t_h - hh3);

		// Top edge
		fillAreaWithSubImage(imgid, x + ww2, y, w, hh2, ww2, hh2, ww2, 0);
			
		// Left side
		fillAreaWithSubImage(imgid, x, y + hh2, ww2, hh, ww2, hh2, 0, hh2);
			
		// Bottom edge
		fillAreaWithSubImage(imgid, x + ww2, y + h - hh3, w, hh3, ww2, hh3, ww2, t_h - hh3);
	}
	public static void scoresPaintTb()
	{
		t_gfx_setClip(0,0,dynamic_X_RES, dynamic_Y_RES);
		// The text box is shown only on an online tab while the service is unavailable, or after
		// the user declined authentication. p_tb_scroll holds a scaled value, and shifting right
		// by 10 converts it to pixels.
		if (openfeint_isAvailable() == false && (scoresType != 0))
		{
			tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		}
		else if (scoresIsAuthenticating == false && scoresNoThanks)
		{
			tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		}
	}
	public static void scoresPaintBox(int x)
	{
	
		int w, y, h;
		int markX;
		int column;
		
		w = dynamic_X_RES - x;
		
		t_gfx_setClip(0, 0, x + w, dynamic_Y_RES);
		y = 166;
		h = dynamic_Y_RES - 113 - 113 - 42 - 84;
		
		
		scoresBoxPaint(x, y, w, h);

		markX = x + 14;
		w -= 21;

		// Four divider marks are spaced (w - 21) / 3 apart, matching the tab widths.
		for (column = 0; column < 4; column++)
		{
			p_gfx_drawSubImage( 471, markX, y + h, 16, 4096, 4096, 0, 0);
			markX += w / 3;
		}
	}
	
	public static void game_loadingCallback(int total, int cur)
	{
		/*-----------------------------------------------
		 * Force a paint every 200 ms to keep anim going
		 * ---------------------------------------------*/
		
		if (g_lastLoadingTime > smoothtime)
		{
			g_lastLoadingTime = smoothtime - 1000;
		}
		if (smoothtime - g_lastLoadingTime > 200)
		{
			mrg_forcePaintNow();
			g_lastLoadingTime = smoothtime;
		}	
	}
	
	public static void game_forcedPaint()
	{

		int i, x, y, rot;
		
		if (g_inGameLoading)
		{
			/*-----------------------------------------------
			 * In-game loading, just paint black
			 * until blacktimer reaches 1 sec,
			 * then start showing the loading anim
			 * ---------------------------------------------*/

			gfx_setColorExt( 0x00000000, 0);
			t_gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
			// On the first forced paint the timer starts at 200, which matches the paint interval.
			// After that it grows by the real elapsed time.
			g_blackLoadingTimer += (g_blackLoadingTimer <= 0) ? (200) : (smoothtime - g_lastLoadingTime);
			if (g_blackLoadingTimer >= 1000)
			{
				egfx_push();

				rot = smoothtime % 2048;
				rot <<= 5;
				egfx_rotateAbout( rot, dynamic_X_RES >> 1, dynamic_Y_RES >> 1);
				
				p_gfx_drawSubImage( 479, dynamic_X_RES >> 1, dynamic_Y_RES >> 1, 48, 4096, 4096, 0, 0);
				egfx_pop();
			}
		
		}
		else
		{
		
		/*-----------------------------------------------
		 * Paint Main Menu
		 * ---------------------------------------------*/
		int paint_counter = smoothtime >> 3;
		viewPaintMenuBg( 0);
		
		/*-----------------------------------------------
		 * If loaded, paint logo & loading screen items
		 * ---------------------------------------------*/
		if (p_mainGroupsLoaded)
		{
			viewPaintLogo();
			viewPaintLoadingScreenItems(true);
			int menuX;
			
			menuX = (dynamic_X_RES - 438) >> 1;
			
			p_gfx_drawSubImage( 14, menuX + 21, dynamic_Y_RES - 7, 128, 4096, 4096, 0, 0);
			p_gfx_drawSubImage( 15, menuX + 438 - 21, dynamic_Y_RES - 8, 192, 4096, 4096, 0, 0);

		}
		/*-----------------------------------------------
		 * Paint loading squares
		 * ---------------------------------------------*/
		else
		{
		gfx_setColorExt( 0x00ffffff, 0);
		int iter = 3;

		for (i = 0; i < iter; i++)
		{
			// Draws three 6x23 bars, 12 pixels apart, sweeping across the middle half of the
			// screen and wrapping at its end.
			x = ((paint_counter + i * 12) % (dynamic_X_RES >> 1)) + ((dynamic_X_RES >> 1) >> 1);
			y = (dynamic_Y_RES >> 1) - 12;
			t_gfx_fillRect(x, y, 6, 23);
		}
		
		}
		}
	}
	public static int game_hs_defaultscore(int arg0, int arg1)
	{
		return 0;
	}

	public static int game_hs_defaultextra(int arg0, int arg1)
	{
		return 0;
	}

	public static String game_hs_defaultname(int arg0, int arg1)
	{
		return "";
	}

	public static void highscore_preinit()
	{
		hs_load(0);
	}

	public static void highscore_free()
	{
		hs_unload();
	}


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


		public static void highscore_add(int score){
			hs_addScore(0,g_name,score,0,0,null);
			dopenfeint_reportResult(score);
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
		 for(int nr=0;nr<dopenfeint_achievements.length;nr++)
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
		for(int nr=0;nr<dopenfeint_achievements.length;nr++)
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
		 if(openfeint_achievement_isCompleted(achievementKey)) achievement_award(nr);
		 }
	 public static void dopenfeint_reportResult(int result )
		 {
		 openfeint_leaderboard_reportScore("988156",result);
		 }
	 public static boolean dopenfeint_requestLeaderboard(boolean friends)
	 {
		return openfeint_leaderboard_load("988156",friends);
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
		p_andstatus.change(ANDROID_STATUSBIT_SURFACE_AVAILABLE,ANDROID_STATUSBIT_SURFACE_AVAILABLE);
		// showNotify is only called once the activity is initialized.
		if(activityInited)
			p_mrgame.showNotify();
		}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
		{
		// This flags the destroy and then blocks until another thread clears bit 32, so the
		// surface is not released while still in use.
		p_andstatus.change(ANDROID_STATUSBIT_SURFACE_DYING,ANDROID_STATUSBIT_SURFACE_DYING);
		p_andstatus.waitFor(ANDROID_STATUSBIT_SURFACE_AVAILABLE,0);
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
		int soundEntry;
		if(soundIndex>-1)
			soundEntry=p_indexTable2[soundIndex+7279];
			else soundEntry=-1;
		int[] csound=null;
		// short sounds are decoded once and kept in a soft cache
		if(soundIndex>-1 && p_indexTable3[soundEntry+97]<20000)
			{
			if(cachedsound[soundEntry]!=null)
				csound=(int[])cachedsound[soundEntry].get();
			if(csound==null)
				{
				csound=new int[p_indexTable3[soundEntry+97]*2];
				cachedsound[soundEntry]=new SoftReference<int[]>(csound);
				cached[soundEntry]=false;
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
		int chunk;
		for(;cnt>0;cnt-=chunk)
			{
			// A chunk never crosses loopend, so the loop or end handling runs exactly at the
			// boundary.
			if(position+cnt>loopend)
				chunk=loopend-position;
				else chunk=cnt;
			// If position is already at or past loopend, the rest of the buffer is left unwritten.
			if(chunk<=0) break;
			if(soundIndex>-1)
				{
				// The cache is read only after one full pass has filled it, which is marked where
				// position reaches loopend. Until then every chunk is decoded from the file and
				// copied in.
				if(cached[soundEntry] && csound!=null)
					System.arraycopy(csound,position,buffer,bstart,chunk);
					else
						{
						p_mixeri_readSoundFile(soundIndex,position>>1,tmpbytebuf,0,(chunk+1)>>1);
						int state1=decodeadpcm(tmpbytebuf,0,buffer,bstart,(chunk+1)>>1,adpcmstate);
						if(csound!=null)
							System.arraycopy(buffer,bstart,csound,position,chunk);
						adpcmstate=state1;
						}
				position+=chunk;
				if(position==loopend)
					{
					if(csound!=null)
						cached[soundEntry]=true;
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
					for(int i=0;i<chunk;i++)
						buffer[i]=0;
					}
			bstart+=chunk;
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
					int gain=(int)(((long)vols[i+1]*vols[0])>>16);
					// The first input that produces data overwrites the buffer and later ones add
					// to it, so the caller need not clear it. If no input produces data, the
					// buffer is untouched and false is returned.
					if(somethingdone)
						{
						for(int j=0;j<cnt;j++)
							buffer[bstart+j]+=(int)(((long)tmpbuf[j]*gain)>>16);
						}
						else
							{
							for(int j=0;j<cnt;j++)
								buffer[bstart+j]=(int)(((long)tmpbuf[j]*gain)>>16);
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


public static class DataByteInput extends ByteInput
	{
	 @Override
	 void fillbuf(int needed)
		{
		int count=0;
		try
			{
			// A pos beyond limit means a jump past the buffered bytes, so the gap is skipped in
			// the stream.
			while(pos>limit)
				{
				count=(int)dis.skip(pos-limit);
				if(count<=0) break;
				filepos+=count;
				pos-=count;
				}
			// Unread bytes move to the front so that reads can append after them.
			System.arraycopy(buf,pos,buf,0,limit-pos);
			limit-=pos;
			pos=0;
			// Reading stops at end of stream or on error, so fewer than needed bytes may be
			// buffered.
			while(pos+needed>limit)
				{
				count=dis.read(buf,limit,buf.length-limit);
				if(count<=0) break;
				filepos+=count;
				limit+=count;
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
		DataByteInput result=this;
		if(p_cachedInput==null)
			{
			p_cachedInput=this;
			result=null;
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
		return(result);
		}

	InputStream dis;
	String fname;
	int filepos;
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

	/**
	 * Shows the text input over the game view while p_andtexinput_doTextinput is set (first post of
	 * mrp_textinput) and removes it again on the second post, leaving the typed text in the EditText.
	 */
	static class EditorCallback implements Runnable
	{
		public void run()
		{
			if (p_andtexinput_doTextinput)
			{
				p_andtexinput_editCaption.setText(p_andtexinput_textCaption);
				p_andtexinput_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(p_andtexinput_maxLength) });
				p_andtexinput_editText.setText(p_andtexinput_defaultText);
				p_andtexinput_editText.setSelection(p_andtexinput_editText.length());
				p_andtexinput_button.setText(p_andtexinput_okText);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (p_android_dimView.getParent() == null)
					p_android_viewGroup.addView(p_android_dimView, lp);
				if (p_android_linearLayout.getParent() == null)
					p_android_viewGroup.addView(p_android_linearLayout, lp);
				p_andtexinput_editText.requestFocus();
				((InputMethodManager) p_andtexinput_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(p_andtexinput_editText, 0);
			}
			else
			{
				p_android_viewGroup.removeView(p_android_linearLayout);
				p_android_viewGroup.removeView(p_android_dimView);
			}
		}
	}

	/** Shows the video view and starts it while p_andvideo_videoPlaying, else stops it and shows the game. */
	static class VideoCallback implements Runnable
	{
		public void run()
		{
			if (p_andvideo_videoPlaying)
			{
				p_android_viewAnimator.setDisplayedChild(ANDROID_VIDEOVIEW);
				p_andvideo_videoView.start();
			}
			else
			{
				p_andvideo_videoView.stopPlayback();
				p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);
			}
			p_andvideo_videoCallback_called = true;
		}
	}

	/** Parks the game thread during a call: status bit 8 is set while a call rings or is off-hook. */
	static class MrgCallStateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			p_andstatus.change(ANDROID_STATUSBIT_INCALL, state == TelephonyManager.CALL_STATE_IDLE ? 0 : ANDROID_STATUSBIT_INCALL);
		}
	}

	/**
	 * Accelerometer values in 16.16 fixed point, 65536 per g. The sign is turned so that tilting the
	 * right edge down gives a positive p_acceleration_x, which steers right.
	 */
	static class MrgSensorListener implements SensorEventListener
	{
		public void onSensorChanged(SensorEvent event)
		{
			final float k = 65536f / SensorManager.GRAVITY_EARTH;
			p_acceleration_x = (int) (-event.values[0] * k);
			p_acceleration_y = (int) (-event.values[1] * k);
			p_acceleration_z = (int) (-event.values[2] * k);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	}
}
