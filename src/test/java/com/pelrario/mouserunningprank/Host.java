package com.pelrario.mouserunningprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrario.mouserunningprank.a.ScoreDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What Android and the user do around the app that Robolectric leaves to the tests.
 */
public class Host {

    /** ActivityManager lists these services, and only these, as running. */
    public static void running(Class<?>... services) {
        Context context = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Every window added to the WindowManager, the activities' windows among them. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /** Each test is a new process: ScoreDatabase's single instance goes with the old one. */
    public static void newProcess() throws Exception {
        Field instance = ScoreDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The shown TextView (or Button) whose text is text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control labelled text. */
    public static void click(View root, String text) {
        findText(root, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen's frame loop: draws view count times, msPerFrame apart, and keeps what was drawn. */
    public static Frames draw(View view, int count, long msPerFrame) {
        Frames frames = new Frames(view.getWidth(), view.getHeight());
        for (int i = 0; i < count; i++) {
            frames.drawn.clear();
            view.draw(frames);
            ShadowLooper.idleMainLooper(msPerFrame, TimeUnit.MILLISECONDS);
        }
        return frames;
    }

    /** A canvas that keeps each sprite cell drawn in the last frame: where from, where to, how opaque. */
    public static class Frames extends Canvas {
        public final List<Object[]> drawn = new ArrayList<>();

        public Frames(int width, int height) {
            super(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            drawn.add(new Object[]{new Rect(src), new RectF(dst), paint == null ? 255 : paint.getAlpha()});
            if (bitmap != null) {
                super.drawBitmap(bitmap, src, dst, paint);
            }
        }

        public Rect source(int i) {
            return (Rect) drawn.get(i)[0];
        }

        public RectF target(int i) {
            return (RectF) drawn.get(i)[1];
        }

        public int alpha(int i) {
            return (Integer) drawn.get(i)[2];
        }
    }
}
