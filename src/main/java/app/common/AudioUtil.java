/*
 * Reads ringer state from the system AudioManager, fetched anew from the app context on each call;
 * each check returns false when the service is unavailable.
 */
package app.common;

import android.content.Context;
import android.media.AudioManager;

import app.core.AppContextHolder;

public abstract class AudioUtil {
    public static boolean isVoiceVolumeZero() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as false, as in the checks below.
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0;
    }

    /**
     * True only in vibrate mode; silent mode makes this and isRingerNormal both false.
     */
    public static boolean isVibrateMode() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        }

        return false;
    }

    public static boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            return true;
        }

        return false;
    }
}
