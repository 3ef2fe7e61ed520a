/*
 * Runs a touch game in which a growing number of Snake sprites are drawn from one sprite sheet
 * inside a fixed game rectangle. startGame must come first: it stores the options, decodes the
 * sheet and slices it into grid cells, then creates the first sprite. Each drawGame call first
 * prunes sprites through SnakeUtils, then either reports the end to the listener or adds one
 * sprite while below maxMice, and finally draws every sprite. The spawn handler raises maxMice and
 * speed over time, a touch that hits a sprite adds another, and releaseResources stops the handler
 * and frees the sound and bitmap.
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
import android.view.MotionEvent;

import com.pelrario.mouserunningprank.utils.HitListener;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class BasicMouseGame {
    private Bitmap spriteSheet;
    private RectF gameBounds;
    private Context context;
    private MediaPlayer hitSound;
    private boolean looping;
    private boolean resetOnStart;
    private List<Rect> gridCells = new ArrayList<Rect>();
    private List<Snake> mice = new ArrayList<>();
    /**
     * Stays -1 until startGame copies the caller's value; every Snake receives it.
     */
    private int frameCount = -1;
    private float mouseSpeed = 6;
    private boolean running = true;
    private HitListener gameOverListener;
    private boolean soundEnabled;
    /**
     * The cap that checkSpawn compares against; it only grows through addTicks, and startGame
     * resets it to 1 when resetOnStart or endOnIdle is set.
     */
    private int maxMice = 1;

    /**
     * While running, each tick adds 1 to speed with no cap and allows one more mouse, then
     * reschedules every 5 s, even when paused, until the resources are released.
     */
    private Handler spawnHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(running){
                mouseSpeed = mouseSpeed + 1;
                addTicks(1);
            }
            spawnHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });
    private boolean endOnIdle;
    private boolean liveWallpaper;

    public BasicMouseGame(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public BasicMouseGame() {

    }

    /**
     * Cells are appended row by row, e.g. a 400x200 sheet with 4 columns and 2 rows gives 100x100
     * cells, and index 5 is row 1, column 1 at (100,100,200,200). The int casts truncate, so
     * fractional cell sizes can leave cells a pixel apart. A second call appends a second set
     * rather than replacing the first.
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

    private void tick() {
        checkSpawn();
    }

    /**
     * Does nothing until startGame has set the bounds and loaded cells. Each new Snake takes the
     * current mouseSpeed, so later spawns run faster.
     */
    private void spawnMouse() {
        if (gameBounds != null && gridCells != null && gridCells.size() > 0) {
            Snake snake = new Snake(gridCells, gameBounds.width(), gameBounds.height(), SettingsStore.getSize(context), frameCount, resetOnStart, mouseSpeed, endOnIdle, liveWallpaper, looping);
            snake.setListener(gameOverListener);
            mice.add(snake);
        }
    }

    public void checkSpawn(){
        // The bounds check runs first; when it returns true the listener fires and neither the
        // finished check nor a spawn happens this frame.
        if (SnakeUtils.removeOutOfBounds(gameBounds, mice)) {
            if (gameOverListener != null) {
                gameOverListener.onFinish();
            }
        } else {
            boolean finished = SnakeUtils.removeFinished(mice);
            if(endOnIdle && finished){
                if (gameOverListener != null) {
                    gameOverListener.onFinish();
                }
            }else if(mice.size() < maxMice) {
                // Adds at most one sprite per call, so raising the cap from 1 to 3 takes two
                // frames to fill.
                spawnMouse();
            }
        }
    }

    public void addTicks(int count){
        maxMice+=count;
    }

    public void startGame(Context context, int resource, int width, int height, int columns, int rows, int frameCount, boolean resetOnStart, boolean endOnIdle, boolean looping) {
        this.endOnIdle = endOnIdle;
        this.looping = looping;
        this.resetOnStart = resetOnStart;
        // The speed-up loop only starts here, first firing after 500 ms; without resetOnStart,
        // maxMice changes only through outside addTicks calls.
        if (this.resetOnStart) {
            maxMice = 1;
            spawnHandler.sendEmptyMessageDelayed(0, 500);
        }
        this.context = context;
        gameBounds = new RectF(0, 0, width, height);
        this.frameCount = frameCount;
        loadGrid(context, resource, columns, rows);

        if(endOnIdle){
            maxMice = 1;
        }
        // Both the stored setting and the constructor flag must be on; the no-argument constructor
        // leaves soundEnabled false, so that game has no sound.
        if (SettingsStore.isHissingEnabled(context) && soundEnabled) {
            hitSound = MediaPlayer.create(context, R.raw.hitmouse);
        }
        // The first sprite is created at once instead of waiting for the first draw.
        spawnMouse();
    }

    public void drawGame(Canvas canvas) {
        // Pruning runs before drawing so removed sprites are not drawn; later list entries are
        // drawn over earlier ones.
        tick();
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
            boolean hit = SnakeUtils.handleTouch(mice, event);
            if(hit){
                if (hitSound != null) {
                    hitSound.start();
                }
                // A hit adds a sprite at once even if that takes the count past maxMice;
                // checkSpawn then adds none until removals bring it back below.
                spawnMouse();
            }
            return hit;
        }
    }

    public void releaseResources() {
        spawnHandler.removeCallbacksAndMessages(null);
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
}
