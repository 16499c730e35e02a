package app.common;

import android.media.AudioManager;

import app.core.AppContextHolder;

public abstract class AudioUtil {
    public static boolean isVoiceVolumeZero() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService("audio");
        // Stream 2 is STREAM_RING. A missing AudioManager counts as false, as in the checks below.
        return audioManager != null && audioManager.getStreamVolume(2) == 0;
    }

    public static boolean isVibrateMode() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService("audio");
        // Ringer mode 1 is RINGER_MODE_VIBRATE.
        if(audioManager != null && audioManager.getRingerMode() == 1) {
            return true;
        }

        return false;
    }

    public static boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService("audio");
        // Ringer mode 2 is RINGER_MODE_NORMAL.
        if(audioManager != null && audioManager.getRingerMode() == 2) {
            return true;
        }

        return false;
    }
}
