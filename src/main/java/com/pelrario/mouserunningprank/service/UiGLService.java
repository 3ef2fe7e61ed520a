/*
 * Plays a chain of video clips from the app's assets in a full-screen translucent overlay window,
 * drawn through a GLRenderer onto a TextureView's surface. A start command adds the overlay once
 * and, if settings allow, posts a foreground notification. A stop command or a null intent stops
 * the service. When the overlay's surface texture becomes available, a MediaPlayer plays one clip,
 * and its completion listener releases that player and starts the next clip on the same texture.
 * The renderer, player, asset descriptor and prepared flag are shared fields, torn down when the
 * surface is destroyed and in onDestroy.
 */
package com.pelrario.mouserunningprank.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.mouserunningprank.MousePrankNotificationActivity;
import com.pelrario.mouserunningprank.R;
import com.pelrario.mouserunningprank.gl.GLRenderer;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class UiGLService extends Service implements
                                         TextureView.SurfaceTextureListener {

    /**
     * Clip names under assets. onCreate copies them into shuffleList, so shuffling never reorders
     * this array.
     */
    private static String[] videoFiles = new String[]{
            "left1.webm",
            "left2.webm",
            "left3.webm",
            "right1.webm",
            "right2.webm",
            "right3.webm",
            "top1.webm",
            "top2.webm",
            "top3.webm",
            "bottom1.webm",
            "bottom2.webm",
            "bottom3.webm"
    };
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private TextureView textureView;
    private GLRenderer renderer;
    private boolean drawPending;
    private WindowManager.LayoutParams overlayParams;
    private View overlayView;
    /**
     * Size reported by onSurfaceTextureAvailable. It is given to a newly built renderer and passed
     * to setViewSize each time a clip starts.
     */
    private int surfaceWidth, surfaceHeight;
    /**
     * Set only after addView succeeds, so a failed addView lets a later start command try again.
     * onDestroy resets it.
     */
    private boolean overlayAdded;
    private MediaPlayer mediaPlayer;
    /**
     * Null until the first clip is chosen. After that it selects the fixed successor in playVideo.
     */
    private String currentVideo;
    private ArrayList<String> shuffleList;
    /**
     * Descriptor of the loaded clip. It is closed after its player is released on the completion,
     * failure and teardown paths.
     */
    private AssetFileDescriptor videoFd;
    /**
     * True from onPrepared until teardown. stop() is called only while this is set, because
     * stopping a MediaPlayer that was never prepared is an illegal state.
     */
    private boolean videoPrepared;
    // Rebuilds the overlay view so that a new surface becomes available for playback
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The renderer is released first because it was built on the old surface texture. The
            // new TextureView gets this service as its listener, so its onSurfaceTextureAvailable
            // builds a new renderer and restarts playback. Any exception here is swallowed.
            try {
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                windowManager.removeView(overlayView);
                overlayView = layoutInflater.inflate(R.layout.main,
                        null);
                textureView = overlayView.findViewById(R.id.surface);
                textureView.setSurfaceTextureListener(
                        UiGLService.this);
                windowManager.addView(overlayView, overlayParams);
            } catch (Exception ex) {

            }
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    private void showForegroundNotification() {
        // When notifications are disabled in settings, startForeground is never called and the
        // service runs without a notification.
        if (SettingsStore.isNotificationEnabled(this)) {
            // Tapping the notification opens MousePrankNotificationActivity with two boolean
            // extras set to true, one under the stopForegroundAction key.
            Intent notificationIntent = new Intent(this, MousePrankNotificationActivity.class);
            notificationIntent.putExtra("com.pelrario.mouseprank.service.action.stopPrank", true);
            notificationIntent.putExtra(ServiceActions.stopForegroundAction, true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With request code 0 and FLAG_UPDATE_CURRENT, a repeated start command updates the
            // existing PendingIntent's extras instead of adding another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(getString(R.string.tap_to_stop))
                    .build();
            // The fixed id 999 means repeated start commands replace this notification rather than
            // stacking new ones.
            startForeground(999, notification);

        }
    }

    private void startPlayback(SurfaceTexture surfaceTexture) {
        // TextureView exists from API 14. The isAvailable check skips playback when the view
        // currently has no surface texture, which ends the clip chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && textureView.isAvailable()) {
            playVideo(surfaceTexture);
        }
    }

    private int getNotificationIcon() {
        // Lollipop (API 21) and later get the white icon; older versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }

    private void playVideo(final SurfaceTexture surfaceTexture) {
        // The renderer is built once per surface and reused by later clips. The rebuild handler
        // and the surface-destroyed path set it to null, so a new surface gets a new renderer.
        if (renderer == null) {
            renderer = new GLRenderer(this,
                    surfaceTexture, surfaceWidth, surfaceHeight);
        }
        // Each clip gets a fresh MediaPlayer. The previous one was released in the completion
        // listener before this chain step ran.
        mediaPlayer = new MediaPlayer();
        String nextVideoToSet = null;
        try {

            if (this.currentVideo == null) {
                // Seeded from nanoTime so the first clip varies between runs. Only index 0 of the
                // shuffled list is used.
                Collections.shuffle(shuffleList, new Random(System.nanoTime()));
                nextVideoToSet = shuffleList.get(0);
            } else {
                // Each clip is followed by a fixed successor clip
                switch (currentVideo) {
                    // The successors form three closed loops of four clips. For example, right1 →
                    // top3 → left1 → bottom3 → right1. After the random first pick, playback
                    // cycles within that clip's loop.
                    case "right1.webm":
                        nextVideoToSet = "top3.webm";
                        break;
                    case "right2.webm":
                        nextVideoToSet = "bottom2.webm";
                        break;
                    case "right3.webm":
                        nextVideoToSet = "top1.webm";
                        break;
                    case "top1.webm":
                        nextVideoToSet = "left3.webm";
                        break;
                    case "top2.webm":
                        nextVideoToSet = "right2.webm";
                        break;
                    case "top3.webm":
                        nextVideoToSet = "left1.webm";
                        break;
                    case "bottom1.webm":
                        nextVideoToSet = "right3.webm";
                        break;
                    case "bottom2.webm":
                        nextVideoToSet = "left2.webm";
                        break;
                    case "bottom3.webm":
                        nextVideoToSet = "right1.webm";
                        break;
                    case "left1.webm":
                        nextVideoToSet = "bottom3.webm";
                        break;
                    case "left2.webm":
                        nextVideoToSet = "top2.webm";
                        break;
                    case "left3.webm":
                        nextVideoToSet = "bottom1.webm";
                        break;
                    // Any name outside the twelve falls back to left1.
                    default:
                        nextVideoToSet = "left1.webm";
                        break;
                }
            }
            currentVideo = nextVideoToSet;
            // openFd works only on assets stored uncompressed in the APK. Its IOException reaches
            // the RuntimeException below.
            videoFd = this.getAssets().openFd(nextVideoToSet);
            videoPrepared = false;
            // The offset and length are needed because the descriptor covers the whole APK file,
            // and the clip is only that range of it.
            mediaPlayer.setDataSource(videoFd.getFileDescriptor(),
                    videoFd.getStartOffset(),
                    videoFd.getLength());
            // The player keeps its own hold on the surface, so this Surface object can go.
            Surface surface = new Surface(renderer.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            surface.release();
            // prepareAsync returns at once. Playback begins in this callback, which also marks the
            // player as prepared so teardown knows stop() is allowed.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    videoPrepared = true;
                }
            });
            mediaPlayer.prepareAsync();
            renderer.setViewSize(surfaceWidth, surfaceHeight);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting and releasing the player happens before its descriptor is closed.
                    // startPlayback on the same texture then chains the next clip.
                    if (mp != null) {
                        try {
                            mp.reset();
                            mp.release();
                            videoFd.close();
                            System.gc();
                        } catch (IOException e) {

                        }
                    }
                    startPlayback(surfaceTexture);
                }
            });
        } catch (IOException e) {
            // Turns the checked exception into an unchecked one, which propagates out of the
            // surface callback or completion listener that started this clip.
            throw new RuntimeException("Could not open input video!:" + nextVideoToSet);
        } catch (IllegalArgumentException e) {

            // On an IllegalArgumentException during setup, this player is discarded and the
            // handler's overlay rebuild is scheduled 10 ms later, so playback retries on a fresh
            // surface.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    videoFd.close();
                    System.gc();
                } catch (IOException ex) {

                }
            }
            handler.sendEmptyMessageDelayed(0, 10);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A separate mutable copy, shuffled in place by playVideo.
        shuffleList = new ArrayList<String>(Arrays.asList(videoFiles));
    }

    @Override
    public void onDestroy() {
        try {
            // Pending rebuild messages are removed first so a delayed rebuild cannot add the
            // overlay back after the service is destroyed.
            handler.removeCallbacksAndMessages(null);
            if (windowManager != null && overlayView != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                // stop() only when prepared. Reset and release follow in every case, and the
                // descriptor is closed only after the player is released.
                if (videoPrepared) {
                    mediaPlayer.stop();
                    videoPrepared = false;
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                videoFd.close();
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }

        } catch (Exception ex) {

        } finally {
            // Cleared even if teardown threw partway.
            overlayAdded = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The start action adds the overlay only once per service instance but re-posts the
            // notification on every start command.
            if (intent.getAction().equals(ServiceActions.startForegroundAction)) {
                if (!overlayAdded) {
                    addOverlayView();
                }
                showForegroundNotification();
            } else if (intent.getAction().equals(ServiceActions.stopForegroundAction)) {
                stopForeground(true);
                stopSelf();
            }
        } else {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private void addOverlayView() {
        overlayView = layoutInflater.inflate(R.layout.main, null);
        textureView = overlayView.findViewById(R.id.surface);
        textureView.setSurfaceTextureListener(this);
        overlayParams = createOverlayParams();
        try {
            windowManager.addView(overlayView, overlayParams);
            overlayAdded = true;
        } catch (Exception ex) {

        }
    }

    /**
     * The overlay's window, which MouseRoarService's overlay shares.
     */
    static WindowManager.LayoutParams createOverlayParams() {
        // A full-screen, translucent, non-focusable system overlay window, so the clips draw over
        // other apps without taking input focus.
        WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        overlayParams.gravity = Gravity.CENTER;
        // Requests portrait orientation while the overlay is shown.
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        overlayParams.x = 0;
        overlayParams.y = 0;
        return overlayParams;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Cancels any pending overlay rebuild, since a usable surface has just arrived.
        handler.removeCallbacksAndMessages(null);
        surfaceWidth = width;
        surfaceHeight = height;
        startPlayback(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                if (videoPrepared) {
                    mediaPlayer.stop();
                    videoPrepared = false;
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                videoFd.close();
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            System.gc();
        } catch (Exception ex) {

        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (drawPending) {
            startPlayback(surface);
            drawPending = false;
        }
    }
}
