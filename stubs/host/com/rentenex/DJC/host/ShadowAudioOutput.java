/*
 * Stand-in for the audio device, on the test class path only: Robolectric leaves AudioTrack's native
 * 16-bit write unshadowed (it would return 0 and the game's audio thread would spin). This takes the
 * samples at the device's pace, 44100 per second, and counts those that are not silent.
 */
package com.rentenex.DJC.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioOutput extends ShadowAudioTrack {
    public static volatile long samples;
    public static volatile long nonSilentSamples;

    @Implementation
    protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        int loud = 0;
        for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) if (audioData[i] != 0) loud++;
        nonSilentSamples += loud;
        samples += sizeInShorts;
        try {
            Thread.sleep(sizeInShorts * 1000L / 44100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
