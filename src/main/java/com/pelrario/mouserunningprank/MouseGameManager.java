/*
 * Runs a level-based game in which mice sit at obstacle positions from ObstacleLayout and pop up
 * one at a time. startGame loads and slices the sheet, creates one autoSpawn Mouse per obstacle,
 * and schedules a random one to rise after spawnDelay. Each hit handled in handleTouch schedules
 * another pop-up, and each drawGame first looks for a FINISHED mouse, which ends the game through
 * the listener, then draws all mice. A five-second loop, started only with resetOnStart, raises
 * pop-up speed to at most 10 and shortens spawnDelay and each mouse's hold time by 100 ms.
 */
package com.pelrario.mouserunningprank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.pelrario.mouserunningprank.b.Obstacle;
import com.pelrario.mouserunningprank.b.ObstacleLayout;
import com.pelrario.mouserunningprank.utils.HitListener;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MouseGameManager {
    private Bitmap spriteSheet;
    private RectF gameBounds;
    private Context context;
    private MediaPlayer hitSound;
    private boolean resetOnStart;
    private List<Rect> gridCells = new ArrayList<Rect>();
    private List<Mouse> mice = new ArrayList<>();
    private int mouseSide = -1;
    /**
     * The speed handed to each mouse as it is restarted; it starts at 6.
     */
    private float spawnSpeed = 6;
    private boolean running = true;
    private HitListener gameOverListener;
    private boolean soundEnabled;
    /**
     * Chooses the obstacle layout, so it must be set before startGame.
     */
    private int level;
    private int bgResId;


    /**
     * Speed reaches 10 after four running ticks and spawnDelay falls from 1000 to its floor of 100
     * after nine. This handler also runs the Runnables posted by scheduleSpawn, so one
     * removeCallbacksAndMessages cancels both.
     */
    private Handler gameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (running) {
                spawnSpeed = spawnSpeed < 10 ? spawnSpeed + 1 : spawnSpeed;
                spawnDelay = spawnDelay > 100 ? spawnDelay - 100 : spawnDelay;
                shortenDelays();
                addTicks(1);
            }
            gameHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });
    private long spawnDelay = 1000;
    private int tickCount = 1;

    public MouseGameManager(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public MouseGameManager() {

    }

    /**
     * Same row-major slicing; each Mouse gets the whole list and uses its first three cells.
     */
    private void loadGrid(Context context, int resource, int columns, int rows) {
        spriteSheet = BitmapFactory.decodeResource(context.getResources(), resource);

        float width = spriteSheet.getWidth();
        float height = spriteSheet.getHeight();
        float cellWidth = width / columns;
        float cellHeight = height / rows;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Rect rect = new Rect((int) (column * cellWidth), (int) (row * cellHeight), (int) (column * cellWidth + cellWidth), (int) (row * cellHeight + cellHeight));
                gridCells.add(rect);
            }
        }
    }

    private void shortenDelays() {
        for (int i = 0; i < mice.size(); i++) {
            mice.get(i).shortenDelay(100);
        }
    }

    private void checkGameOver() {
        endGameIfDone();
    }

    private void scheduleSpawn() {
        gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The mouse is chosen when the Runnable runs, not when it is posted, and may
                // already be up, in which case restart runs it again from below. The list needs at
                // least one mouse by then, because nextInt(0) throws.
                int index = new Random().nextInt(mice.size());
                mice.get(index).setSpeed(spawnSpeed);
                mice.get(index).restart();
            }
        }, spawnDelay);
    }

    private void spawnMice() {
        for (Obstacle obstacle : ObstacleLayout.createObstacles(level, gameBounds)) {
            if (gameBounds != null && gridCells != null && gridCells.size() > 0) {
                // The obstacle's x and y become the centre and its width the size; the fixed speed
                // 5 is replaced by spawnSpeed on each restart.
                Mouse mouse = new Mouse(gridCells, (int) obstacle.getX(), (int) obstacle.getY(), gameBounds.width(), gameBounds.height(), SettingsStore.getSize(context), obstacle.getWidth(), 2000, true, 5);
                mice.add(mouse);
            }
        }
        // Posted even when the guard created no mice.
        scheduleSpawn();
    }

    public void endGameIfDone() {
        // releaseFinishedMouse reactivates the first finished mouse it finds, so each call reports
        // at most one.
        if (MouseGeometry.releaseFinishedMouse(mice)) {
            Log.e("lp", "on game over");
            if (gameOverListener != null) {
                gameOverListener.onFinish();
            }
        }
    }

    public void addTicks(int count) {
        tickCount += count;
    }

    public void startGame(Context context, int resource, int width, int height, int columns, int rows, int mouseSide, boolean resetOnStart) {

        this.resetOnStart = resetOnStart;
        // Without resetOnStart the speed-up loop never starts and difficulty stays fixed.
        if (this.resetOnStart) {
            tickCount = 1;
            gameHandler.sendEmptyMessageDelayed(0, 5000);
        }
        this.context = context;
        gameBounds = new RectF(0, 0, width, height);
        this.mouseSide = mouseSide;
        loadGrid(context, resource, columns, rows);
        if (SettingsStore.isHissing(context) && soundEnabled) {
            hitSound = MediaPlayer.create(context, R.raw.hitmouse);
        }
        spawnMice();
    }

    public void drawGame(Canvas canvas) {
        checkGameOver();
        for (int i = 0; i < mice.size(); i++) {
            mice.get(i).draw(canvas, spriteSheet);
        }
    }

    public void setGameOverListener(HitListener gameOverListener) {
        this.gameOverListener = gameOverListener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean handleTouch(MotionEvent event) {
        synchronized (this) {
            boolean hit = MouseGeometry.hitMouse(mice, event);
            if (hit) {
                // The setting is read again on each hit, so a change made after start takes
                // effect, and the player is created lazily.
                if (SettingsStore.isHissing(context) && soundEnabled) {
                    if (hitSound == null) {
                        hitSound = MediaPlayer.create(context, R.raw.hitmouse);
                    }
                    hitSound.start();
                }
                // Each hit posts exactly one more pop-up, after the current spawnDelay.
                scheduleSpawn();
            }
            return hit;
        }
    }

    /**
     * Ends the speed-up loop and any scheduled spawn, clears lists and recycles the bitmap;
     * drawing afterwards with the recycled sheet is not possible.
     */
    public void releaseResources() {
        gameHandler.removeCallbacksAndMessages(null);
        if (hitSound != null)
            hitSound.release();
        if (mice != null)
            mice.clear();
        if (gridCells != null)
            gridCells.clear();
        if (spriteSheet != null && !spriteSheet.isRecycled())
            spriteSheet.recycle();
        System.gc();
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
