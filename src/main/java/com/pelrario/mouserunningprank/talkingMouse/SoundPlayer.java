/*
 * Wraps one MediaPlayer built from a raw resource. A playing flag makes repeated play or pause
 * calls do nothing, and a looping flag makes the completion listener start the sound again. When a
 * sound ends, the listener clears TalkingMouseActivity.quietPending and stamps lastPlayTime, which
 * the voice-recording loop waits on. After release the player is null, so play and pause become
 * no-ops.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class SoundPlayer {
    private boolean playing = false;
    private boolean looping = false;
    private MediaPlayer player;

    public SoundPlayer(Context context, int resId) {
        player = MediaPlayer.create(context, resId);
        player.setVolume(1000.0F, 1000.0F);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (TalkingMouseActivity.quietPending) {
                    TalkingMouseActivity.quietPending = false;
                    TalkingMouseActivity.lastPlayTime = System.currentTimeMillis();
                }

                playing = false;
                if (looping) {
                    playing = true;
                    mp.start();
                }
            }
        });
    }

    public synchronized void play() {
        if (!playing && player != null) {
            playing = true;
            player.start();
        }
    }

    public synchronized void pause() {
        if (playing && player != null) {
            playing = false;
            player.pause();
        }
    }

    public synchronized void stop() {
        try {
            // Pausing instead of calling MediaPlayer.stop keeps the player prepared, so start can
            // run again without prepare, and the next play resumes where it stopped. looping is
            // cleared first so a completion cannot restart the sound.
            looping = false;
            if (playing) {
                playing = false;
                player.pause();
            }
        } catch (Exception ex) {
            Log.v("KM", "Audio Stop failed", ex);
        }
    }

    /**
     * Frees the player for good; the sound cannot be played after this.
     */
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public synchronized void playLooping() {
        looping = true;
        playing = true;
        player.start();
    }
}
