package com.fenvofen.dvrlib.module;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Holds the SoundPool for the app's sounds. No sound is loaded into it yet; the shutter sound
 * is played through MediaActionSound.
 */
public class SoundPlay {
    private SoundPool soundPool;

    public SoundPlay(Context context) {
    }

    public void initSoundPool() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .build())
                .build();
    }

    public void release() {
        soundPool.release();
    }
}
