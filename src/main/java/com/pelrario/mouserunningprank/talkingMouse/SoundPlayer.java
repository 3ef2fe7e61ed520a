package com.pelrario.mouserunningprank.talkingMouse;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Wraps a MediaPlayer. The playing flag keeps play and pause from starting or pausing twice.
 */
public class SoundPlayer {
    private boolean playing = false;
    private boolean looping = false;
    private MediaPlayer m;

    public SoundPlayer(Context con, int resID) {
        m = MediaPlayer.create(con, resID);
        // MediaPlayer volume is a 0 to 1 scale, so values above 1 amount to full volume.
        m.setVolume(1000.0F, 1000.0F);

        m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The first sound to finish after a dance ends clears the quiet wait, and its end
                // time starts the 1-second gap before recording resumes.
                if (TalkingMouseActivity.quietPending) {
                    TalkingMouseActivity.quietPending = false;
                    TalkingMouseActivity.lastPlayTime = System.currentTimeMillis();
                }

                playing = false;
                // Looping is done by restarting on completion, not with MediaPlayer's own looping.
                if (looping) {
                    playing = true;
                    mp.start();
                }
            }
        });
    }

    public synchronized void play() {
        if (!playing && m != null) {
            playing = true;
            m.start();
        }
    }

    public synchronized void pause() {
        if (playing && m != null) {
            playing = false;
            m.pause();
        }
    }

    /**
     * Pauses rather than stops, so the player stays ready to start again; a later play resumes
     * from where it paused.
     */
    public synchronized void stop() {
        try {
            looping = false;
            if (playing) {
                playing = false;
                m.pause();
            }
        } catch (Exception ex) {
            Log.v("KM", "Audio Stop failed", ex);
        }
    }

    /**
     * Frees the player for good; the sound cannot be played after this.
     */
    public synchronized void release() {
        if (m != null) {
            m.release();
            m = null;
        }
    }

    /**
     * Starts even if already playing, unlike play.
     */
    public synchronized void playLooping() {
        looping = true;
        playing = true;
        m.start();
    }
}
