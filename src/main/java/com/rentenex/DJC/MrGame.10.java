package com.rentenex.DJC;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import java.lang.reflect.Method;

/**
 * Static state shared by all menu code. The menu logic reads p_indexTable2 as element records of
 * four shorts from offset 7378 (type, value, visibility, text id) and menu records reached through
 * the offset table at 7370.
 */
public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
    // Main Activity
    public static MrGame p_mrgame;

    // Screen size
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

    // Indargroups

    public static boolean p_mainGroupsLoaded;

    // Game state
    public static boolean p_inGame;
    public static boolean repaintScreen;
    public static short[] p_indexTable2;
    public static byte[] p_options;
    public static int p_pointer_x;
    public static int p_pointer_y;

    // Android specific
    public static int p_android_api_version;
    public static RelativeLayout p_android_viewGroup;
    public static ImageView p_android_dimView;
    public static ColorDrawable p_android_dimRect;
    public static MrgView p_android_mrgView;
    public static LinearLayout p_android_linearLayout;
    public static ViewAnimator p_android_viewAnimator;
    public static EditText p_andtexinput_editText;
    public static TextView p_andtexinput_editCaption;
    public static Button p_andtexinput_button;
    public static EditorCallback p_andtexinput_editorCallback;
    public static boolean p_andtexinput_doTextinput;
    public static VideoView p_andvideo_videoView;
    public static VideoCallback p_andvideo_videoCallback;
    public static boolean p_andvideo_videoPlaying;
    public static boolean p_andvideo_videoCallback_called;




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
                Method al_mutate = alclass.getDeclaredMethod("mutate", IBinder.class);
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
        p_android_viewAnimator.addView(p_android_viewGroup, 0, alp);
        p_android_viewAnimator.addView(p_andvideo_videoView, 1, alp);
    }



    /*
     * ------------------------------------------------------------------------------------------------------------
     * //
     */

    // Indarmenu

    public static String[] p_allTexts = new String[175];

    // Indarmenu2
    public static int p_em_stackPos;
    /**
     * The menu stack holds at most five levels. p_em_stackPos is -1 when it is empty, and a sixth
     * push would index past the array.
     */
    public static int[] p_em_menuStack = new int[5];
    public static int p_em_maxLines;
    public static int p_em_confirmElement;
    public static String p_em_confirmText;
    public static boolean p_em_confirming;
    public static int p_confirmationPage;
    public static int p_em_currentMenuType;
    public static int p_em_currentMenuTopic;
    public static int p_em_currentMenuLength;
    public static int p_em_currentMenuScroll;
    /**
     * Pointer saved per stack level through em_storeActiveElement and restored by em_popMenu.
     */
    public static int[] p_em_pointerStack = new int[5];
    public static int p_em_currentMenuPointer;
    /**
     * Holds up to ten visible elements of a list menu. A menu with more visible entries would
     * overflow it.
     */
    public static int[] p_em_currentMenuElements = new int[10];
    public static String p_em_currentMenuTextboxString;
    public static int p_em_textboxCurrentLine;
    public static int p_em_origScroll;
    public static int p_em_scroll;
    public static int p_em_scrollVelocity;
    public static int p_em_scrollTimeLeft;
    public static boolean p_em_scrolled;
    public static int p_em_cursorY;
    public static boolean p_em_gotoGame;
    public static int p_em_specialStartMenu;
    public static int p_em_specialIngameMenu;
    public static int p_tb_inputHandleFlags;
    public static int p_tb_backupConfirmHandleFlags;
    public static boolean p_gameIntroInited;
    public static boolean p_game_menuInited;
    public static boolean p_em_softkeysPaintedInThisFrame;
    public static boolean p_em_introMode;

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
            int type_h = p_indexTable2[elId * 4 + 1 + 7378];
            if (type_h == 1)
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

        int type_h = p_indexTable2[elementid * 4 + 1 + 7378];
        if (!p_em_confirming && type_h == 1) // confirmation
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
        int type_l = p_indexTable2[elementid * 4 + 7378];
        int type_h = p_indexTable2[elementid * 4 + 1 + 7378];

        // Each branch keys on a single type value, so at most one of them runs.
        if (type_l == 1 && action == 1) // menu
            em_pushMenu(type_h);
        if (type_l == 4 && action == 1) // toggles
        {
            // This assumes the option byte is 0 or 1, so that 1 - x flips it.
            p_options[type_h] = (byte) (1 - p_options[type_h]);
            // The option is saved before the sound, vibration and notify side effects run.
            mrg_saveOptions();
            if (type_h == 0)
                sfx_stopAll();
            if (type_h == 1 && p_options[1] != 0)
                setVibra(200);
            emi_optionNotify(type_h);
        }
        if (type_l == 2 && action == 1 && em_confirm(elementid)) // run function
            p_em_runkoAction(elementid);

        if (type_l == 3 && action == 1 && em_confirm(elementid)) // ingame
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
                            boolean thing = p_em_isPointerOnArrow(1);
                            if (thing)
                                p_mrgame.keyPressed(304);
                            thing = p_em_isPointerOnArrow(0);
                            if (thing)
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
        int menuType = p_indexTable2[0 + 7326 + menuindex];
        int ret = 0;
        if (menuType == 0 || menuType == 5)
        {
            // Slot 2 holds the element count and the ids start at slot 3. Ids of -1 and elements
            // whose visibility field is 2 are skipped.
            for (int i = 3; i < p_indexTable2[2 + 7326 + menuindex] + 3; i++)
            {
                int x = p_indexTable2[i + 7326 + menuindex];
                if (x != -1)
                    if (p_indexTable2[x * 4 + 2 + 7378] != 2) ret++;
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
                int x = p_indexTable2[i + 7326 + menuindex];
                if (x != -1)
                    if (p_indexTable2[x * 4 + 2 + 7378] != 2)
                    {
                        p_em_currentMenuElements[p_em_currentMenuLength] = x;
                        if (firstOk == -1 && p_indexTable2[x * 4 + 2 + 7378] == 0)
                            firstOk = p_em_currentMenuLength;
                        p_em_currentMenuLength++;
                    }
            }
        }
        else if (p_em_currentMenuType == 1)
        {
            String p_em_textboxText = "";
            // In a textbox menu, slot 2 holds the content kind instead of an element count.
            int type = p_indexTable2[2 + 7326 + menuindex];
            int text_id = p_indexTable2[3 + 7326 + menuindex];
            switch (type)
            {
                case 1: // text
                    p_em_textboxText = p_allTexts[text_id];
                    if (menuid == 3)
                        p_em_textboxText += "\n\n" + p_allTexts[168];
                    break;
                case 2: // highscore
                    // High score text is produced only for ids below 256. Any other id leaves the
                    // text empty.
                    if (text_id < 256)
                        p_em_textboxText = hs_getHighscore_text(text_id);
                    break;
            }
            p_em_currentMenuTextboxString = p_em_textboxText;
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
}
