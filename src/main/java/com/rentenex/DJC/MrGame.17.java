package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	// ** misc **

	public static class GuiElement {
		int state, stateTime;
		int elType;
		int handle;
		int parentHandle;
		int[] childHandles;
		int childHandles_size;
		int flags;
		int layer;
		boolean removed;
		int removalTime;
		int requestedRemoval;
		int[] user, priv;
		int user_size, priv_size;
		int privFlags, listenEvents;
		int[] eventTimeList;

		// **** CONTAINER DATA ****

		int[] scrollParams;

		// **** GENERAL DATA / GENERAL ELEMENT ****

		int x, y, w, h;
		String caption;
	}
	public static GuiElement[] p_eg_elementContainer;

	public static int p_pointer_y, p_pointer_lastPress_y;

	public static void eg_util_setSliderScrollParams (int element) {
		int p_cnt_1 = 0;
		int e;
		int minx = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int miny = Integer.MAX_VALUE;
		int maxy = Integer.MIN_VALUE;
		// The index wraps with % so that the final increment does not read past the child array.
		// With no children the body never runs.
		for (p_cnt_1 = 0, e = (p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size > 0 ? p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[0] : - 1); p_cnt_1 < p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size; e = p_eg_elementContainer[p_eg_getContainerId(element)].childHandles[++p_cnt_1 % p_eg_elementContainer[p_eg_getContainerId(element)].childHandles_size]) {
			int cx = eg_getElementLocalX(e) + (eg_getElementWidth(e) >> 1);
			int cy = eg_getElementLocalY(e) + (eg_getElementHeight(e) >> 1);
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
		GuiElement data = p_eg_elementContainer[p_eg_getContainerId(element)];
		// The first scroll parameter keeps 6 fractional bits, so shifting by 6 gives the
		// whole-unit position that sel is compared against.
		int cur = data.scrollParams[1 - 1] >> 6;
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
		int p_cnt_151 = 0;
		int child;
		int mx = 0, my = 0;
		for (p_cnt_151 = 0, child = (p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size > 0 ? p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[0] : - 1); p_cnt_151 < p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size; child = p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[++p_cnt_151 % p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size]) {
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

	public static int hs_currentTable;
	/**
	 * Ten rows per column. Ints hold score at 0, position at 10, extra at 20, time in seconds at
	 * 30 and session id at 40. Strings hold name at 0 and checksum at 10.
	 */
	public static int[] hs_data_int;
	public static String[] hs_data_string;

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
					int sessionExists = - 1;
					// The last match wins, so sessionExists is the lowest-ranked row with this
					// session id.
					for (int j = 0; j < 10; j++) {
						if (hs_data_int[40 + j] == sessionID)
							sessionExists = j;
					}
					if (sessionExists == - 1) {
						// case 1: session not found in highscore list yet
						// open a slot for the new entry as usual
						for (int j = 10 - 2; j >= i; j--) {
							for (int k = 0; k < 5; k++)
								hs_data_int[j + 1 + k * 10] = hs_data_int[j + k * 10];
							for (int k = 0; k < 2; k++)
								hs_data_string[j + 1 + k * 10] = hs_data_string[j + k * 10];
						}
					} else if (sessionExists < i) {
						// case 2: the session still has an active upper score
						// which is higher than the new score
						// so we dont add the new score in this case
						break;
					} else if (sessionExists > i) {
						// case 3: the session has entrys closer to the top
						// of the highscore table
						// so we move those down some ranks
						for (int j = sessionExists - 1; j >= i; j--) {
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
		int old = hs_currentTable;
		// Only table 0 is reset. The table number is restored, but the arrays still hold table 0's
		// defaults.
		for (int i = 0; i < 1; i++)
			p_hs_reset(i);
		hs_currentTable = old;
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
		if (hs_currentTable != table)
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

	public static ByteArrayOutputStream p_be_byteStream;
	public static DataOutputStream p_be_dataStream;
	public static ByteArrayInputStream p_bd_byteStream;
	public static DataInputStream p_bd_dataStream;

	public static int smoothtime = 0;
	public static int timedelta = 0;

	public static int p_tb_lineCount, p_tb_changeTime, p_tb_scroll, p_tb_scrollTime, p_tb_origScroll, p_tb_scrollHeight,
			p_tb_scrollVelocity, p_tb_timeLeft;

	public static short[] p_tb_lines = new short[200];

	public static int p_tbCurrentLine;

	public static String p_tb_text;

	public static int p_tb_inputHandleFlags, p_tbBackupHandleFlags;
	public static boolean p_tb_pointerPressedInside, p_tb_pointerHandleRelease;
	public static int p_tb_pointerOrigScroll, p_tb_pointerLastY, p_tb_pointerLastYSpeed;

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
}
