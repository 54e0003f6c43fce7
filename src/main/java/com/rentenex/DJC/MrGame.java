package com.rentenex.DJC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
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
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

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
        boolean allowOfflineAccess;
        boolean allowPublishStream;
        String firstName;
        int httpRequestId;
        boolean isAppUser;
        String lastName;
        int loginState;
        String name;
        String pictureUrl;
        int sessionExpires;
        String sessionKey;
        int systemState;
        String token;
        String userId;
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
    public static class GuiElement {
        String caption;
        int[] childHandles;
        int childHandles_size;
        int elType;
        int[] eventTimeList;
        int flags;
        int h;
        int handle;
        int layer;
        int listenEvents;
        int parentHandle;
        int[] priv;
        int privFlags;
        int priv_size;
        int removalTime;
        boolean removed;
        int requestedRemoval;
        int[] scrollParams;
        int state;
        int stateTime;
        int[] user;
        int user_size;
        int w;
        int x;
        int y;
    }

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
    public static int[] animObjects;
    public static int animSize;
    public static short[] appGameSoftkeys;
    public static int[] appModeStack;
    public static int appModeStackPtr;
    public static int appModeTime;
    public static int appResourcesInUse;
    public static boolean appRunning;
    public static short[] appSinCosTable;
    public static int appSoftkeyPrimary;
    public static int appSoftkeySecondary;
    public static int calibration_themeSave;
    public static boolean cursorBlink;
    public static int doodlerBulletBubbleTime;
    public static int[] doodlerBullets;
    public static int doodlerBulletsSize;
    public static int doodlerDestX;
    public static int doodlerDestY;
    public static int doodlerDieTime;
    public static int doodlerDieType;
    public static int doodlerDir;
    public static int doodlerDirDest;
    public static boolean doodlerEndScroll;
    public static boolean doodlerEndScroll2;
    public static int doodlerEndScrollSpeed;
    public static int doodlerEndScrollTime;
    public static int doodlerEndScrollX;
    public static int doodlerEndScrollY;
    public static int doodlerEndScrollingOffset;
    public static int doodlerFrame;
    public static boolean doodlerHasShield;
    public static boolean doodlerIsDead;
    public static int doodlerJumpDist;
    public static int doodlerJumpForce;
    public static int doodlerJumpFrames;
    public static int doodlerJumpTime;
    public static int doodlerJumps;
    public static int doodlerPowerup;
    public static boolean doodlerPowerupDoSpeedDecrease;
    public static int doodlerPowerupSpeed;
    public static int doodlerPowerupTime;
    public static int doodlerProgress;
    public static int doodlerProgressPlus_fp;
    public static int doodlerRotationAngle;
    public static int doodlerRotationStep;
    public static int doodlerShieldTime;
    public static int doodlerShoeJumps;
    public static int doodlerShoeTime;
    public static int doodlerShootAngle;
    public static int doodlerShootTime;
    public static int[] doodlerSpeed;
    public static int doodlerSpringShoesOffset;
    public static int doodlerX;
    public static int doodlerY;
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
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    public static int eg_bbox_x_max;
    public static int eg_bbox_x_min;
    public static int eg_bbox_y_max;
    public static int eg_bbox_y_min;
    public static int elfAnimShockTime;
    public static int elfAnimShockTo;
    public static int elfAnimTime;
    public static boolean exitGame;
    public static int[] formatArray;
    public static int frameNum;
    public static int fscore;
    public static int g_backButtonHandle;
    public static int g_blackLoadingTimer;
    public static boolean g_calibration;
    public static int g_calibrationOffset;
    public static boolean g_doResetSaveGame;
    public static boolean g_gameStarted;
    public static boolean g_inGameLoading;
    public static boolean g_isMiniScene;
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
    public static int g_miniSceneBannerTime;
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
    public static int g_theme;
    public static int g_tutorialTimes;
    public static int[] gameObjects;
    public static int gameObjectsSize;
    public static int gametime;
    public static boolean gametimePaused;
    public static boolean guiHackTabRiseElement;
    public static int hs_currentTable;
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
    public static int mUtilPseudoRandSeed;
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
    public static boolean p_andtexinput_doTextinput;
    public static TextView p_andtexinput_editCaption;
    public static EditText p_andtexinput_editText;
    public static EditorCallback p_andtexinput_editorCallback;
    public static int p_andtexinput_maxLength;
    public static String p_andtexinput_okText;
    public static String p_andtexinput_textCaption;
    public static int p_andvideo_currentVideoId;
    public static VideoCallback p_andvideo_videoCallback;
    public static boolean p_andvideo_videoCallback_called;
    public static boolean p_andvideo_videoPlaying;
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
    public static int p_clipx0;
    public static int p_clipx1;
    public static int p_clipy0;
    public static int p_clipy1;
    public static int p_color;
    public static int p_confirmationPage;
    public static ByteInput p_data_istream;
    public static int p_eg_bindAmount;
    public static int[] p_eg_containerIdLookUp;
    public static int p_eg_controller;
    public static int p_eg_currentHandle;
    public static int p_eg_dbg_scrx;
    public static int p_eg_dbg_scry;
    public static int p_eg_defaultElement;
    public static int p_eg_elementAmount;
    /**
     * The elements of a new GuiElement[] are all null until each slot is given its own GuiElement
     * instance.
     */
    public static GuiElement[] p_eg_elementContainer;
    public static int[] p_eg_eventParams;
    /**
     * p_eg_freeSlots is paired with p_eg_freeSlots_size, and that count, not the array length,
     * tells how many entries are in use.
     */
    public static int[] p_eg_freeSlots;
    public static int p_eg_freeSlots_size;
    public static boolean p_eg_initialized;
    public static boolean p_eg_insideCallback;
    public static GuiKeyBind[] p_eg_keyBinds;
    public static int p_eg_keyElement;
    public static int p_eg_naviHeuristics;
    public static int p_eg_physicsCounter;
    public static int p_eg_pointerDraggingHoriz;
    public static int p_eg_pointerDraggingVert;
    public static int p_eg_pointerPrevHoverElement;
    public static int p_eg_pointerPrevX;
    public static int p_eg_pointerPrevY;
    public static int p_eg_pointerState;
    public static int p_eg_pointerStateTime;
    public static int p_eg_pointerVX;
    public static int p_eg_pointerVY;
    public static int p_eg_pointerXOnStateChange;
    public static int p_eg_pointerYOnStateChange;
    public static int p_eg_prevLogicDTime;
    public static int p_eg_tracedElement;
    public static int p_egfx_sp;
    public static float[] p_egfx_stack;
    public static EGL10 p_egl;
    public static EGLConfig p_eglconfig;
    public static EGLContext p_eglctx;
    public static EGLDisplay p_egldpy;
    public static EGLSurface p_eglsurface;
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
    public static int p_em_stackPos;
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
    public static boolean p_gl_is_nonconforming;
    public static boolean p_gl_is_softonly;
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
    public static boolean p_inGame;
    /**
     * The three index tables use byte, short and int elements. Byte and short entries are signed
     * in Java, so values above 127 or 32767 need masking when they are read as unsigned.
     */
    public static byte[] p_indexTable1;
    public static short[] p_indexTable2;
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
    public static MrGame p_mrgame;
    public static int p_mspf;
    public static boolean p_newKeyEvent;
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
    public static Bitmap p_shitmap;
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
    public static int p_tbCurrentLine;
    public static int p_tbFont;
    public static int p_tbMaxLineWidth;
    public static int p_tbTextX;
    public static int p_tbTextY;
    public static int p_tb_anchorCount;
    public static int p_tb_avgLinesPerPage;
    public static int p_tb_backupConfirmHandleFlags;
    public static int p_tb_boxSizeHeight;
    public static int p_tb_changeTime;
    public static int p_tb_currenBoxId;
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
    public static int resultsFrameHandle;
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
    public static int smoothtime;
    public static int[] snowFlakes;
    public static int snowTime;
    public static int[] soundLoopingPausedSfx;
    public static int[] soundLoopingSfx;
    public static int soundMusicIndex;
    public static int soundMusicLoopCount;
    public static boolean soundResume;
    public static boolean soundResumeMusicInNextUpdate;
    public static int tb_lScrollLine;
    public static boolean tb_loadFinished;
    public static int tb_maxLines;
    public static int tb_numLines;
    public static int tb_numPages;
    public static int[] tempArray;
    public static int timedelta;
    public static int[] tmpXmasImages;
    public static int[] tmpXmasOffset;
    public static byte[] tmpbytebuf;
    public static short[] tmpshortbuf;
    public static short[] tmpshortbuf2;
    public static int tutorialAddedObjects;
    public static short[] underwaterArray;
}
