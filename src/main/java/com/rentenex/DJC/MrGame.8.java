package com.rentenex.DJC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import org.json.JSONObject;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
  public static MrGame p_mrgame;
  public static boolean repaintAll;
  public static boolean p_gameDisplay;

  public static byte[] p_indexTable1;
  public static short[] p_indexTable2;
  public static int[] p_indexTable3;
  public static boolean[] p_android_workerThreadThrottle = {false};

  public static class ByteInput {
    byte[] buf;
    int flags;
    int limit;
    int pos;
    void fillbuf(int size) {}
    ByteInput close() {
      return this;
    }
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
    int flags;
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
                flags = 3;
              } else {
                flags = 2;
              }
            } else {
              flags = 1;
            }
          } else {
            flags = 0;
          }
          chr &= 127 >> flags;
          for (; flags > 0; flags--) {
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

  public static byte[] p_options;

  public static EmergeFBConnect p_facebook_data;
  static String p_facebook_sys_lastError;
  static int p_facebook_sys_publishState;

  static String p_facebook_sys_getLastError() {
    return p_facebook_sys_lastError;
  }

  static int p_facebook_sys_publish_getState() {
    return p_facebook_sys_publishState;
  }

  public static final Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

  static void p_facebook_sys_init() {
        p_facebook_sys_publishState = 4;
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
                      // A missing JSON key throws here; it is only printed, and the state stays 4.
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
      return null;
    }
    record = new byte[size];
    try {
      fis.read(record);
      fis.close();
    } catch (Exception e) {
      e.printStackTrace();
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
    byte[] mappiBitti = baos.toByteArray();
    try {
      fos.write(mappiBitti);
      fos.flush();
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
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


public static String AndroidGetModelID = Build.MODEL;
public static boolean and_g1, and_myTouch, and_droid, and_nexusOne, and_eris, and_behold, and_galaxy, and_tattoo, and_pulse, and_g2hero, and_incredible;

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



// AUDIO ADPCM
public static int[] adpcm_indtbl = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
public static int[] adpcm_prec_deltas;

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

  public static boolean preinit_done;
  public static int p_sfx_sampleRate;

  public static RandomAccessFile p_soundRAF;
  public static int p_soundFilePos;
  public static AudioTrack p_audioTrack;
  public static int p_channelprios[];
  public static Sampler p_samplers[];
  public static Mixer p_mixer;

  public static AndroidStatus p_andstatus = new AndroidStatus();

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
                File cachef = new File(p_mrgame.getCacheDir(), "s");
                
                // The extracted copy is reused on later starts; it is written only when absent.
                if (!cachef.exists()) {
                    InputStream in = p_mrgame.getClass().getResourceAsStream("/assets/data/s");
                    
                    if (in == null) {
                    in = p_mrgame.getClass().getResourceAsStream("/assets/data/s.uncomp"); // retry with uncomp-version 
                    }
                    
                    OutputStream out = new FileOutputStream(cachef);
                    
                    int readed = 0;
                    byte shovel[] = new byte[32768];
                    while ((readed = in.read(shovel)) > 0)
                    {
                        out.write(shovel, 0, readed);
                    }

                    in.close();
                    out.close();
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

                  int mf = 512;
                  int[] ibuf = new int[mf];
                  short[] sbuf = new short[ibuf.length];
                  short[] silence = new short[ibuf.length];
                  while (true) {
                          p_andstatus.waitFor(2, 0);
                          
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
                                              int a = ibuf[i] >> 8;
                                              // Clamps symmetrically to +-32767.
                                              if (a > 32767)
                                                    a = 32767;
                                              else if (a < -32767)
                                                    a = -32767;
                                              sbuf[i] = (short) a;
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

  public static void sfx_stopGroup(int sfx) {
    int first = p_indexTable2[sfx + 7277];
    // The group's first sound and its count both come from the index tables; each sound in the
    // range is stopped separately.
    for(int i = first; i < first + p_indexTable2[sfx + 7275]; i++) {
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

// VC
public static byte VC_defaultVolume;

}
