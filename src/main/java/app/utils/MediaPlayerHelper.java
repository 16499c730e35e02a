/*
 * Plays one sound resource at a time through a single MediaPlayer owned by a lazily created
 * singleton. play is synchronized. It ignores requests while a sound is playing, and otherwise
 * releases any stale player before creating a new one.
 */
package app.utils;

import android.media.MediaPlayer;

import cn.velverio.component.log.FtLog;

import app.core.AppContextHolder;

import R.LazySingleton;

public final class MediaPlayerHelper {
    private MediaPlayer player;

    private static final LazySingleton<MediaPlayerHelper, Void> instanceHolder = new LazySingleton<MediaPlayerHelper, Void>() {

        @Override
        protected MediaPlayerHelper create(Void args) {
            return new MediaPlayerHelper();
        }

    };

    private MediaPlayerHelper() {
    }

    public static MediaPlayerHelper getInstance() {
        return instanceHolder.get(null);
    }

    public synchronized void play(int resId, boolean isLoop) {
        try {
            if (player != null) {
                // already playing, ignore
                if (player.isPlaying()) {
                    return;
                }

                try {
                    player.release();
                } catch (Exception e) {
                } finally {
                    player = null;
                }
            }

            // create can return null, and play then gives up without logging.
            player = MediaPlayer.create(AppContextHolder.getContext(), resId);
            if (player == null) {
                return;
            }

            // Releasing and clearing the field on completion lets the next play build a fresh
            // player. This callback does not take the instance lock.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    player = null;
                }
            });

            // Looping is set after start, and any exception in this block is only logged.
            player.start();
            player.setLooping(isLoop);
        } catch (Exception e) {
            FtLog.e("MediaPlayerHelper", "mediaPlayerStart --> Exception" + e.toString());
        }
    }
}
