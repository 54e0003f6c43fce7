package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

/**
 * Main game class.
 */
public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static int p_tbCurrentLine;
    public static int p_cal_day;



    //-----------------------------------------------------------------------------------------------
    // Textbox draw
    //-----------------------------------------------------------------------------------------------

    public static int p_tbMaxLineWidth;
    public static int p_tb_stuffHeight;
    public static int p_tb_realLineCount;
    public static short[] p_tb_lines = new short[200];   // [0] = first line, [1] = second line, ...
    public static int p_tbFont;
    public static int p_tbBorderX, p_tbBorderY, p_tbBorderWidth, p_tbBorderHeight;
    public static int p_tbTextX, p_tbTextY;
    public static int p_tbBackupBorderX, p_tbBackupBorderY, p_tbBackupBorderWidth, p_tbBackupBorderHeight;
    public static int p_tbBackupTextX, p_tbBackupTextY;
    public static int tb_numPages, tb_lScrollLine;

    public static int p_tb_scroll, p_tb_boxSizeHeight;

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

    public static void p_facebook_publish_blocking(String name, String caption) {
        MrGame.p_facebook_sys_publish(name, caption);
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

    public static boolean p_inputtingText = false; // true while a text input dialog is active

    //-----------------------------------------------------------------------------------------------
    // Facebook
    //-----------------------------------------------------------------------------------------------

// internal data

    public static EmergeFBConnect p_facebook_data;
    public static boolean p_fbmodule_inited;

    public static ByteArrayInputStream p_bd_byteStream;
    public static DataInputStream p_bd_dataStream;
    public static ByteArrayOutputStream p_be_byteStream;
    public static DataOutputStream p_be_dataStream;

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

    public static int p_cal_month, p_cal_year, p_cal_secs;
    public static String p_cal_tmpstr;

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

    public static void p_cal_fmt(int i, int n, int width) {
        String par = "" + n;
        p_cal_tmpstr = txt_stringParam(p_cal_tmpstr, par, i);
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

    public static MrGame p_mrgame;
    public static String[] p_allTexts = new String[175];

    public static String p_andtexinput_textCaption;
    public static String p_andtexinput_defaultText;
    public static String p_andtexinput_okText;
    public static int p_andtexinput_maxLength;
    public static EditText p_andtexinput_editText;
    public static MrGame.EditorCallback p_andtexinput_editorCallback;
    public static boolean p_andtexinput_doTextinput;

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

    public static byte[] p_indexTable1;
    public static short[] p_indexTable2;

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
        int charwidth;
        for (int si = 0; si < string.length(); si++) {
            char c = string.charAt(si);
            int ci = p_bmfont_characterIndex_slow(font, c);
            charwidth = p_indexTable1[p_indexTable2[(font - (3)) + (36)] + ci + ((0))];
            width += charwidth;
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

    public static int abs(int base) {
        // abs(Integer.MIN_VALUE) stays negative, because its negation overflows.
        if (base < 0) return -base;
        return base;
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

    public static Random rand_randomi;

    public static int rand() {
        if (rand_randomi == null) {
            rand_randomi = new Random();
        }
        // The range is 0 to 2^31 - 1. The Random is created on the first call.
        return rand_randomi.nextInt() & 0x7fffffff; // mask away the sign bit to get a positive random
    }

    public static short[] allocSinCosTable(int sfbits, boolean sine) {
        int iType;
        int i, t;
        long s1, s2, s3;
        short[] ctbl;

        // The 512 entries cover a full turn: entry k holds cos(k*PI/256) scaled by 2^sfbits.
        // Indexes are masked with 511, so the table wraps.
        ctbl = new short[512]; // will fill the entire thing

        iType = 0;
        // The sine table writes the same values starting at entry 128, so entry k holds
        // cos((k-128)*PI/256) = sin(k*PI/256).
        if (sine) iType = 128;

        // sfbits can be at most 14. With 15, cos(0) = 1 << 15 does not fit a short and wraps to
        // -32768.
        t = 30 - sfbits;

        s1 = (1L << 30);
        s2 = 1073660973L; // cos(1/256 PI) with 30 fractional bits

        ctbl[iType + 0] = (short) (s1 >> t);  // cos(0 PI)
        ctbl[iType + 1] = (short) (s2 >> t);  // cos(1/256 PI)

        // Uses cos((n+1)x) = 2cos(x)cos(nx) - cos((n-1)x) with x = PI/256. Values stay at 30
        // fractional bits in longs and are shifted only on store, so bits lost to the shift never
        // feed back into the recurrence.
        for (i = 2; i < 128; i++) { // rest of the first quadrant
            s3 = ((s2 * 2147321946L) >> 30) - s1; // 2 * cos(1/256 PI) with 30 fractional bits
            ctbl[(iType + i) & 511] = (short) (s3 >> t);
            s1 = s2;
            s2 = s3;
        }

        // cos(PI - x) = -cos(x) fills entries 129 to 256 from 127 down to 0. Entry 128 comes from
        // the recurrence.
        for (i = 127; i >= 0; i--) // second quadrant
            ctbl[(iType + (256 - i)) & 511] = (short) -ctbl[(iType + i) & 511];

        // cos(PI + x) = -cos(x) fills entries 257 to 511 from 1 to 255, all of which the loops
        // above have already written.
        for (i = 255; i > 0; i--) // third quadrant
            ctbl[(iType + (256 + i)) & 511] = (short) -ctbl[(iType + i) & 511];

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
        String s = sb.toString();

        return s;
    }

    public static String txt_addThousandSeparator_s(int i, String separator) {
        return txt_addThousandSeparator_s("" + i, separator);
    }

    //-----------------------------------------------------------------------------------------------
// Wrappers
//-----------------------------------------------------------------------------------------------

    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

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
        int x, y, w, h, xx, yy;

        w = t_gfx_getImageWidth(imageIndex); // tile horizontal size
        h = t_gfx_getImageHeight(imageIndex); // tile vertical size

        yy = yp;
        while (yy < (yp + height)) {
            xx = xp;
            while (xx < (xp + width)) {
                // Edge tiles are cut to the space left. A 100-wide area with a 32-wide tile draws
                // tiles at offsets 0, 32 and 64 and a 4-wide piece at 96.
                x = (w < ((xp + width) - xx) ? w : ((xp + width) - xx));
                y = (h < ((yp + height) - yy) ? h : ((yp + height) - yy));
                p_gfx_drawSubImage(imageIndex, xx, yy, 0, x, y, 0, 0);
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
}
