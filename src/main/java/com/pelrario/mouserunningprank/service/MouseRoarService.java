package com.pelrario.mouserunningprank.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelrario.mouserunningprank.MousePrankNotificationActivity;
import com.pelrario.mouserunningprank.R;
import com.pelrario.mouserunningprank.utils.HitListener;
import com.pelrario.mouserunningprank.utils.SettingsStore;
import com.pelrario.mouserunningprank.view.MouseCustomAnimationView;

/**
 * Roar prank: after the stored delay a full-screen overlay shows the roaring mouse, with the roar
 * sound while hissing is enabled; when the roar has faded the prank-stopped screen opens.
 */
public class MouseRoarService extends Service implements HitListener {

    private WindowManager windowManager;
    private MouseCustomAnimationView roarView;
    private MediaPlayer roarSound;
    // Shows the roar once the delay chosen in MouseRoarActivity has passed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showRoar();
            return true;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ServiceActions.startForegroundAction.equals(intent.getAction())) {
            handler.sendEmptyMessageDelayed(0, SettingsStore.getRoarDelayTime(this));
        } else {
            removeRoar();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Same window as UiGLService's overlay; the animation starts once the overlay has its size.
     */
    private void showRoar() {
        roarView = new MouseCustomAnimationView(this);
        roarView.setHitListener(this);
        roarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                roarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                roarView.startAnimation(roarView.getWidth(), roarView.getHeight());
            }
        });
        windowManager.addView(roarView, UiGLService.createOverlayParams());
        if (SettingsStore.isHissingEnabled(this)) {
            roarSound = MediaPlayer.create(this, R.raw.mouse_roar);
            if (roarSound != null) {
                roarSound.start();
            }
        }
    }

    /**
     * Cancels a roar still waiting, removes the overlay and releases the view and the sound.
     */
    private void removeRoar() {
        handler.removeCallbacksAndMessages(null);
        if (roarView != null) {
            windowManager.removeView(roarView);
            roarView.reset();
            roarView = null;
        }
        if (roarSound != null) {
            roarSound.release();
            roarSound = null;
        }
    }

    @Override
    public void onHit(int count) {
    }

    /**
     * The roar has faded: the overlay goes and the prank-stopped screen tells which prank ended.
     */
    @Override
    public void onFinish() {
        removeRoar();
        Intent intent = new Intent(this, MousePrankNotificationActivity.class);
        intent.putExtra("intentfromservice", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        removeRoar();
        super.onDestroy();
    }
}
