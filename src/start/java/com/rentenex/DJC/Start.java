package com.rentenex.DJC;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.rentenex.DJC.host.ShadowAudioOutput;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start: hosts MrGame under Robolectric as Android would (create, resume, surface callbacks,
 * accelerometer, main looper) and hands it the commands typed on standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static ActivityController<MrGame> controller;
    static SensorManager sensors;
    static Sensor accelerometer;
    static Float tilt;
    static final String[] KEY_NAMES = {"back", "up", "down", "left", "right", "enter", "space"};
    static final int[] KEY_CODES = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SPACE};
    /** The app's files kept between two starts, as a phone keeps them between launches. */
    static final File KEPT_FILES = new File("target/app-files");

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** Launches MrGame and idles until its game thread has loaded the data and built the main menu. */
    public static MrGame launch() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller = Robolectric.buildActivity(MrGame.class).create().start().resume().visible();
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) MrGame.mSurfaceHolder;
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, MrGame.dynamic_X_RES, MrGame.dynamic_Y_RES);
        if (!idleUntil(() -> MrGame.activityInited && MrGame.p_em_stackPos >= 0 && !MrGame.p_em_introMode, 60000))
            throw new IllegalStateException("the game did not reach its main menu");
        return controller.get();
    }

    /** Runs the main looper for ms milliseconds while the game thread runs. */
    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Runs the main looper until cond holds or ms milliseconds have passed; tells whether it holds. */
    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            if (MrGame.p_thread != null && !MrGame.p_thread.isAlive() && MrGame.activityInited)
                throw new IllegalStateException("the game thread died");
            shadowOf(Looper.getMainLooper()).idle();
            sendTilt();
            SystemClock.sleep(5);
        }
        return true;
    }

    /** Sets the sideways tilt in m/s², positive to the right (right edge down); it is sent while idling. */
    public static void tilt(float a) {
        tilt = a;
        sendTilt();
    }

    static void sendTilt() {
        if (tilt != null) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-tilt, 0, SensorManager.GRAVITY_EARTH}).build());
    }

    static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        ((View) MrGame.p_android_mrgView).dispatchTouchEvent(ev);
        ev.recycle();
        idle(60);
    }

    /** A finger down and up at x, y. */
    public static void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down at x1, y1, moved in steps to x2, y2 and lifted there. */
    public static void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 8; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** A key pressed and released on the activity. */
    public static void key(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(60);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(60);
    }

    /** Types text into the text input once it is shown, then presses its OK button. */
    public static boolean type(String text) {
        if (!idleUntil(() -> MrGame.p_android_linearLayout.getParent() != null, 3000)) return false;
        MrGame.p_andtexinput_editText.setText(text);
        MrGame.p_andtexinput_button.performClick();
        idleUntil(() -> MrGame.p_android_linearLayout.getParent() == null, 3000);
        return true;
    }

    /** The screen as text: which screen is up, each visible GUI button, and the text input while shown. */
    public static String look() {
        for (int i = 0; ; i++) {
            try {
                return screen();
            } catch (RuntimeException rebuilding) { // the game thread was rebuilding the GUI
                if (i == 20) throw rebuilding;
                idle(10);
            }
        }
    }

    static String screen() {
        StringBuilder sb = new StringBuilder();
        int mode = MrGame.modeGet();
        if (MrGame.p_gameDisplay && mode == 4000) sb.append("run: score ").append(MrGame.logicGetScore());
        else if (MrGame.p_gameDisplay && mode == 4001) sb.append("results: score ").append(MrGame.formatScore(MrGame.logicGetScore())).append(", best ")
                .append(MrGame.formatScore(MrGame.mStatsArray[1])).append(", name ").append(MrGame.g_name);
        else sb.append("menu ").append(MrGame.p_em_menuStack[Math.max(0, MrGame.p_em_stackPos)])
                .append(": ").append(MrGame.p_allTexts[MrGame.p_em_currentMenuTopic]);
        sb.append('\n');
        for (MrGame.GuiElement el : MrGame.p_eg_elementContainer) {
            if (el.removed || el.handle <= 0 || el.state == 4 || (el.flags & 0x1080) == 0 || !shown(el)) continue;
            int x = MrGame.eg_getElementScreenX(el.handle), y = MrGame.eg_getElementScreenY(el.handle);
            if (x + el.w <= 0 || y + el.h <= 0 || x >= MrGame.dynamic_X_RES || y >= MrGame.dynamic_Y_RES) continue;
            sb.append("button ").append(el.caption != null && !el.caption.isEmpty() ? el.caption : "#" + el.user[0])
                    .append(" [").append(x).append(',').append(y).append(' ').append(el.w).append('x').append(el.h).append(']');
            if (el.user[0] == 14) sb.append(' ').append(choices(el.user[1]));
            if (el.user[0] == 20) sb.append(' ').append(MrGame.eg_el_slider_getValue(el.handle));
            sb.append('\n');
            // the row painter draws only the rows that lie in the scores slider's area
            String row = el.user[0] >= 28928 && el.user[0] < 29440 && y + el.h >= MrGame.eg_getElementScreenY(MrGame.scoresSlider)
                    && y <= MrGame.eg_getElementScreenY(MrGame.scoresSlider) + MrGame.eg_getElementHeight(MrGame.scoresSlider) ? row(el.user[0]) : null;
            if (row != null) sb.append("row: ").append(row).append('\n');
        }
        String text = text();
        if (text != null) sb.append("text: ").append(text.replace("\n", "\\n")).append('\n');
        if (MrGame.p_android_linearLayout.getParent() != null)
            sb.append("text input: ").append(MrGame.p_andtexinput_editCaption.getText()).append(" [")
                    .append(MrGame.p_andtexinput_editText.getText()).append("] ").append(MrGame.p_andtexinput_button.getText()).append('\n');
        if (MrGame.p_gameDisplay && mode == 4000)
            sb.append("figure: x ").append(MrGame.doodlerX >> 13).append(", bullets ").append(MrGame.doodlerBulletsSize).append('\n');
        return sb.toString();
    }

    /** The two choices of option element elId in upper case as its painter draws them, the one it draws in font 3 in brackets. */
    static String choices(int elId) {
        int value = MrGame.p_options[MrGame.p_indexTable2[elId * 4 + 1 + 7378]];
        String first = MrGame.p_allTexts[elId == 23 ? 54 : 11].toUpperCase(), second = MrGame.p_allTexts[elId == 23 ? 131 : 10].toUpperCase();
        return (value == 0 ? "[" + first + "]" : first) + " " + (value == 1 || value == 3 ? "[" + second + "]" : second);
    }

    /** What the scores row painter draws for a local score or a stat row (the online tabs have no rows while offline). */
    static String row(int id) {
        if (id >= 29184) {
            int v = id - 29184;
            if (v == 7 || v == 12 || v == 17 || v == 20) return null;
            if (v == 21) return MrGame.p_allTexts[117];
            if (v > 21) v--;
            if (v > 20) v--;
            if (v > 17) v--;
            if (v > 12) v--;
            if (v > 7) v--;
            return MrGame.p_allTexts[97 + v] + " " + MrGame.stats_get_stat(v);
        }
        int i = id - 28928;
        if (MrGame.hs_data_int[i] == 0) return null;
        return MrGame.txt_stringParam(MrGame.txt_stringParam(MrGame.p_allTexts[118], "" + MrGame.hs_data_int[i + 10], 1), MrGame.hs_data_string[i], 2)
                + " " + MrGame.formatScore(MrGame.hs_data_int[i]);
    }

    /** The text that a popup or a text box shows (confirmation, help page, calibration hint, online tabs), else null. */
    static String text() {
        if (!MrGame.tb_loadFinished) return null;
        if (MrGame.popupQueueHead != MrGame.popupQueueTail && MrGame.popupQueue[MrGame.popupQueueHead].state > 0) return MrGame.p_tb_text;
        if (MrGame.p_gameDisplay) return null;
        int menu = MrGame.p_game_menuInited && MrGame.p_em_stackPos >= 0 ? MrGame.p_em_menuStack[MrGame.p_em_stackPos] : 0;
        int type = MrGame.em_getMenuType(menu);
        return type == 1 || type == 4 || menu == 7 || menu == 6 && (!MrGame.openfeint_isAvailable() && MrGame.scoresType != 0
                || !MrGame.scoresIsAuthenticating && MrGame.scoresNoThanks) ? MrGame.p_tb_text : null;
    }

    static boolean shown(MrGame.GuiElement el) {
        for (; el != null; el = el.parentHandle < 0 ? null : MrGame.p_eg_elementContainer[MrGame.p_eg_getContainerId(el.parentHandle)])
            if ((el.flags & 1) == 0) return false;
        return true;
    }

    /** Carries out one typed command; false for quit. */
    static boolean command(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
                case "tilt": tilt(Float.parseFloat(w[1])); break;
                case "key":
                    int k = Arrays.asList(KEY_NAMES).indexOf(w[1]);
                    if (k < 0) System.out.println("unknown key: " + w[1] + " (" + String.join(", ", KEY_NAMES) + ")");
                    else key(KEY_CODES[k]);
                    break;
                case "type":
                    if (!type(line.trim().substring(4).trim())) System.out.println("no text input is shown");
                    break;
                case "wait": idle(Long.parseLong(w[1])); break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "call":
                    if (w.length < 2 || !w[1].matches("ringing|idle")) System.out.println("call takes ringing or idle");
                    else shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                            .setCallState(w[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE, null);
                    break;
                case "focus":
                    if (w.length < 2 || !w[1].matches("on|off")) System.out.println("focus takes on or off");
                    else controller.windowFocusChanged(w[1].equals("on"));
                    break;
                case "size":
                    int width = Integer.parseInt(w[1]), height = Integer.parseInt(w[2]);
                    if (width <= 0 || height <= 0) System.out.println("size takes a width and a height above 0");
                    else ((ShadowSurfaceView.FakeSurfaceHolder) MrGame.mSurfaceHolder).emitSurfaceChanged(PixelFormat.RGBX_8888, width, height);
                    break;
                case "look": System.out.print(look()); break;
                case "devices": System.out.println("sound " + ShadowAudioOutput.nonSilentSamples + ", vibration " + new ShadowVibrator().getMilliseconds()); break;
                case "quit": return false;
                case "": break;
                default: System.out.println("unknown command: " + w[0]);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println("bad or missing number in: " + line.trim());
        }
        System.out.flush();
        return true;
    }

    /** Replaces the files in folder to with copies of those in folder from. */
    static void mirror(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : to.listFiles(File::isFile)) f.delete();
        File[] files = from.listFiles(File::isFile);
        if (files != null) for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath());
    }

    /** Runs the typed commands until quit, the end of input or the app's exit (it kills its process); keeps the app's files. */
    @Test
    public void run() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        mirror(KEPT_FILES, files);
        launch();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (IOException | InterruptedException e) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (!ShadowProcess.wasKilled(Process.myPid())) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line != null && !command(line)) break;
        }
        mirror(files, KEPT_FILES);
    }
}
