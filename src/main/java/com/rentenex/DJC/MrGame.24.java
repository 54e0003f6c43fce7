package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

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
	public static int menu_addSecondarySoftkey( String caption, int imagen ){
		int iw;
		int ih;
		if( imagen!=-1){
			iw = t_gfx_getImageWidth(imagen);
			ih = t_gfx_getImageHeight(imagen);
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
		if   (imagen==453) {
            x = 0;
            x = dynamic_X_RES+x-iw-14;
            y = 0;
        } else if ( imagen !=451 && ( ( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 1 || (p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)==6 || em_getMenuType( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)==1 || em_getMenuType( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 4) ){
            x= (dynamic_X_RES - 438) >> 1;
            x= x + 438 - 33 - iw - 0;
        	}

		String s = caption.toLowerCase();
        // On menu 0 outside a game, the 451 key is still added, but off-screen with zero size and
        // no caption or image, so a button id is still returned.
        if (!p_inGame && ( p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 0 && imagen==451 ) {
            x = -1;
            y = -1;
            iw = 0;
            ih = 0;
            s = "";
            imagen = -1;
        }
		int b = eg_addButton( 8, 0, s, x, y, iw, ih );
		eg_setUser( b, 1, imagen );
		eg_setAttribute( b, 128, false);
		eg_bindKey( b, 196631, 1 );
		eg_setLayer( b, 7427351);
		return b;
		}
	public static void menu_paintSoftkey( int softkeyID, int x, int y, int w, int h){
		if( w > 0 && h > 0 ){
			int s = eg_getElementState(softkeyID);
			int i = eg_getUser( softkeyID, 1 );
			
			if( i != -1 ) {
                int xc = x + (w >> 1);
				int yc = y + (h >> 1);
				egfx_push();
				// State 2 draws the icon scaled about its centre.
				if( s == 2 ) egfx_scaleAbout( 81920 , xc, yc);
				if (i == 453 && p_inGame
                        && (g_theme == 105 || g_theme == 106)) ++i;
				p_gfx_drawSubImage( i, xc, yc, 48, 4096, 4096, 0, 0 );
				egfx_pop();
				}
			else {
				viewDrawButton(x,y,w,h,s==2);
				// Subtraction binds tighter than the shift, so this centres the text vertically; h
				// 56 with font height 20 gives y + 18.
				gfx_drawString( 8,eg_getCaption(softkeyID), x+(w>>1), y+(h-gfx_getFontHeight(8)>>1), 16 );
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

	public static boolean exitGame;

	public static boolean g_gameStarted;
	public static int g_lastLoadingTime;
	public static int g_loadingCounter;
	public static int g_blackLoadingTimer;
	public static boolean g_isTransitionToMenu;
	public static boolean g_doResetSaveGame;
	public static boolean g_inGameLoading;
	public static boolean g_skipModes;
	public static int appModeTime;
	public static boolean appRunning;
	public static int timedelta;
	public static int g_modeChangeRequest;
	public static boolean g_isResourcesLoaded;
	public static boolean g_modeFxEnabled;
	public static int g_menuSubMenuFrame;
	public static int appModeStackPtr;
	public static int[] appModeStack;
	public static int[] tempArray;
	public static short[] appSinCosTable;
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	public static short[] appGameSoftkeys;
	public static int appSoftkeyPrimary;
	public static int appSoftkeySecondary;
	public static boolean soundResume;
	public static boolean repaintAll;
	public static boolean repaintScreen;
	public static boolean soundResumeMusicInNextUpdate;
	public static int doodlesteinTimer;
	public static boolean isElectricShock;
	public static int rainStartCounter;
	public static int[] viewOptionsDecorations;
	public static int elfAnimTime,elfAnimShockTime, elfAnimShockTo;
	public static boolean p_pointer_dragged;
	public static boolean p_pointer_moved;
	public static int p_pointer_x;
	public static int p_pointer_y;

	public static int appResourcesInUse;
	public static boolean p_game_menuInited;
	public static boolean p_em_gotoGame;
	public static int p_em_stackPos;
	public static int[] p_em_menuStack = new int[5];
	public static short[] p_indexTable2;
	public static byte[] p_options;
	public static int g_theme;
	public static String[] p_allTexts = new String[175];

	public static int p_tbBorderX, p_tbBorderWidth, p_tbBorderY, p_tbBorderHeight;
	public static boolean p_inGame;
	public static boolean p_gameDisplay;
	public static int p_clipx0, p_clipy0, p_clipx1, p_clipy1;
	public static int[] mStatsArray;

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
		elfAnimShockTo = ( (int) ( rand() % 20000) +5000);
		}

	public static void view_load(){
		}
	public static void view_free(){
		viewOptionsDecorations = null;
		}
	public static void viewReset(){
		doodlesteinTimer = 0;
		// This gives 15000 to 44999 under the same condition on rand().
		rainStartCounter = ( (int) ( rand() % 30000) + 15000);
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
				elfAnimShockTo = ( (int) ( rand() % 20000) +5000);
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
		int xt = p_clipx0;
		int yt = p_clipy0;
		int wt = p_clipx1 - p_clipx0;
		int ht = p_clipy1 - p_clipy0;
		t_gfx_setClip(x,y,w,ht);
		int iw = t_gfx_getImageWidth(imageID);
		for( int xx=x; xx < x+w; xx+=iw) p_gfx_drawSubImage( imageID, xx, y, transform | 0, 4096, 4096, 0,0 );
		// This restores the clip saved on entry.
		t_gfx_setClip(xt,yt,wt,ht);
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
			int tdTMP = 100 > timedelta ? timedelta : 100;
			if ( g_modeChangeRequest != -1)
				mode_update(tdTMP);
			else {
				appModeTime += tdTMP;
				mainModeUpdate(modeGet(), tdTMP);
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
		int n = menu_addPrimarySoftkey( p_allTexts[textID], menu_getSoftkeyTextIcon(textID) );
		appSoftkeyPrimary = n;
		}

		public static void appSetSoftkeySecondary( int textID){
		    int n = menu_addSecondarySoftkey( p_allTexts[textID], menu_getSoftkeyTextIcon(textID) );
		appSoftkeySecondary = n;
		}

}
