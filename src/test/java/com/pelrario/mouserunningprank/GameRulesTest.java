/*
 * Robolectric tests of the game rules: obstacle scaling, angle conventions, a mouse's rise, hold,
 * sink and fade, hit testing, one-per-call removal, snake frame order, and the running game's
 * speed and spawn timing. Time moves only when ShadowLooper idles the main looper. Sprites are
 * drawn into a Host.Frames canvas, and its recorded cells give positions and alpha.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.pelrario.mouserunningprank.b.Obstacle;
import com.pelrario.mouserunningprank.b.ObstacleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    // Front, mouse and back cells of a sprite sheet
    private static final List<Rect> CELLS = Arrays.asList(new Rect(0, 0, 10, 10), new Rect(10, 0, 20, 10), new Rect(20, 0, 30, 10));

    /**
     * Shared 480 x 856 canvas; the helpers clear its record before each draw, so indices refer to
     * one frame.
     */
    private final Host.Frames frames = new Host.Frames(480, 856);

    /** A mouse in a 40 px hole centred at (100, 100), holding 500 ms, rising 5 px a frame. */
    private static Mouse mouse() {
        return new Mouse(CELLS, 100, 100, 480, 856, 2, 40f, 500, true, 5);
    }

    /**
     * Returns where the second cell drawn landed, which the tests treat as the mouse's visible
     * rectangle.
     */
    private RectF drawVisible(Mouse mouse) {
        frames.drawn.clear();
        mouse.draw(frames, null);
        return frames.target(1);
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Steps of 100 ms let the 500 ms hold pass; a 1 x 1 canvas suffices because nothing drawn is
     * read.
     */
    private static void finish(Mouse mouse) {
        mouse.restart();
        while (!mouse.isFinished()) {
            mouse.draw(new Host.Frames(1, 1), null);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void obstaclesScaleFromTheReferenceLayoutIntoTheBounds() {
        // The bounds are 960 x 1712 from origin (10, 20); expected values read as origin plus
        // twice a reference value, as written for the last obstacle.
        List<Obstacle> obstacles = ObstacleLayout.createObstacles(0, new RectF(10, 20, 970, 1732));

        assertEquals(8, obstacles.size());
        assertEquals(490f, obstacles.get(0).getX(), 0.01f);
        assertEquals(628f, obstacles.get(0).getY(), 0.01f);
        assertEquals(200f, obstacles.get(0).getWidth(), 0.01f);
        assertEquals(10 + 2 * 412f, obstacles.get(7).getX(), 0.01f);
    }

    @Test
    public void anglesCountClockwiseFromThreeOClock() {
        assertEquals(90, MouseGeometry.angleDegrees(new PointF(0, 1)), 0.01);
        assertEquals(180, MouseGeometry.angleDegrees(new PointF(-1, 0)), 0.01);
        assertEquals(270, MouseGeometry.angleDegrees(new PointF(0, -1)), 0.01);
        // angleOf uses the opposite vertical sense: (0, -1) gives 90 where angleDegrees gives 270.
        assertEquals(90, MouseGeometry.angleOf(new PointF(0, -1)), 0.01);
    }

    @Test
    public void mouseRisesHoldsAndSinksBackToFinish() {
        Mouse mouse = mouse();
        // Idle, the top sits at 120, which is the hole centre 100 plus half of 40.
        assertEquals(120f, drawVisible(mouse).top, 0.01f);
        assertTrue(mouse.isIdle());

        mouse.restart();
        assertEquals(115f, drawVisible(mouse).top, 0.01f);
        for (int i = 0; i < 10; i++) {
            drawVisible(mouse);
        }
        // At 5 px a frame, eleven draws would reach 65, but the rise stops at the hole's top, 80,
        // after eight.
        assertEquals(80f, drawVisible(mouse).top, 0.01f);
        // The mouse stays up 400 ms into the 500 ms hold; after that it sinks 5 px a frame, from
        // 85 back to 120 in seven more draws.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(80f, drawVisible(mouse).top, 0.01f);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(85f, drawVisible(mouse).top, 0.01f);
        for (int i = 0; i < 8 && !mouse.isFinished(); i++) {
            drawVisible(mouse);
        }
        assertTrue(mouse.isFinished());
    }

    @Test
    public void hitMouseFadesOutAndGoesIdle() {
        Mouse mouse = mouse();
        mouse.restart();
        drawVisible(mouse);
        mouse.kill(true);
        drawVisible(mouse);
        // Alpha drops 10 a frame: 245 on the first draw after the hit, then 245 - 24 * 10 = 5,
        // then the mouse resets to idle at full alpha.
        assertEquals(245, frames.alpha(1));
        for (int i = 0; i < 24; i++) {
            drawVisible(mouse);
        }
        assertEquals(5, frames.alpha(1));
        assertEquals(120f, drawVisible(mouse).top, 0.01f);
        assertEquals(255, frames.alpha(1));
        assertTrue(mouse.isIdle());
        assertTrue(mouse.isHit());
    }

    @Test
    public void onlyADownOnAnActiveUnhitMouseHits() {
        Mouse idle = mouse();
        Mouse up = mouse();
        up.restart();
        drawVisible(up);
        List<Mouse> mice = Arrays.asList(idle, up);

        // A move misses, and so does a far-off down. The down at (100, 117) lies inside the risen
        // mouse, whose top is 115, but above the idle one's top of 120; a mouse already hit cannot
        // be hit again.
        assertFalse(MouseGeometry.hitMouse(mice, touch(MotionEvent.ACTION_MOVE, 100, 117)));
        assertFalse(MouseGeometry.hitMouse(mice, touch(MotionEvent.ACTION_DOWN, 300, 300)));
        assertTrue(MouseGeometry.hitMouse(mice, touch(MotionEvent.ACTION_DOWN, 100, 117)));
        assertTrue(up.isHit());
        assertFalse(idle.isHit());
        assertFalse(MouseGeometry.hitMouse(mice, touch(MotionEvent.ACTION_DOWN, 100, 117)));
    }

    @Test
    public void finishedMiceAreReleasedOneACall() {
        Mouse first = mouse();
        Mouse second = mouse();
        finish(first);
        finish(second);
        List<Mouse> mice = Arrays.asList(first, second);

        // Each call returns one finished mouse to idle, first in list order; it returns false once
        // none is left.
        assertTrue(MouseGeometry.releaseFinishedMouse(mice));
        assertTrue(first.isIdle());
        assertTrue(second.isFinished());
        assertTrue(MouseGeometry.releaseFinishedMouse(mice));
        assertFalse(MouseGeometry.releaseFinishedMouse(mice));
    }

    @Test
    public void snakesAreRemovedOneACall() {
        List<Snake> snakes = new ArrayList<>();
        // Prank snakes sit in the middle of their screen: the last two of a screen ten times larger.
        Snake inside = new Snake(CELLS, 480, 856, 2, 3, false, 6, true, false, true);
        snakes.add(inside);
        snakes.add(new Snake(CELLS, 4800, 8560, 2, 3, false, 6, true, false, true));
        snakes.add(new Snake(CELLS, 4800, 8560, 2, 3, false, 6, true, false, true));
        RectF bounds = new RectF(0, 0, 480, 856);

        // Each call removes one out-of-bounds snake, so two calls clear both large-screen snakes
        // and a third finds none.
        assertTrue(SnakeUtils.removeOutOfBounds(bounds, snakes));
        assertEquals(2, snakes.size());
        assertTrue(SnakeUtils.removeOutOfBounds(bounds, snakes));
        assertFalse(SnakeUtils.removeOutOfBounds(bounds, snakes));
        assertEquals(Arrays.asList(inside), snakes);

        snakes.add(new Snake(CELLS, 480, 856, 2, 3, false, 6, true, false, true));
        // Nothing is removed before the snakes start; 2 s after starting, both have finished and
        // again go one per call.
        assertFalse(SnakeUtils.removeFinished(snakes));
        snakes.get(0).start(true);
        snakes.get(1).start(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(SnakeUtils.removeFinished(snakes));
        assertEquals(1, snakes.size());
        assertTrue(SnakeUtils.removeFinished(snakes));
        assertTrue(snakes.isEmpty());
    }

    @Test
    public void loopingSnakeThatIsNoPrankPlaysForwardAndBackAgain() {
        Snake snake = new Snake(CELLS, 480, 856, 2, 3, false, 0, false, false, true);
        int[] shown = new int[8];
        for (int i = 0; i < shown.length; i++) {
            frames.drawn.clear();
            snake.draw(frames, null);
            // Cells are 10 px wide, so left / 10 is the cell index; the run 0, 1, 2, 1, 0, 0 shows
            // the first cell twice at the turn and the last only once.
            shown[i] = frames.source(0).left / 10;
        }
        assertArrayEquals(new int[]{0, 1, 2, 1, 0, 0, 1, 2}, shown);
    }

    @Test
    public void releasedEndlessGameEndsItsSpawnLoop() {
        BasicMouseGame game = new BasicMouseGame(true);
        game.startGame(RuntimeEnvironment.getApplication(), R.drawable.mouse_roar_sprite, 480, 856, 7, 1, 7, true, false, false);
        game.releaseResources();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Zero means no task is left on the main looper, so the spawn loop ended with the release.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Pixels a frame that the mouse now rising moves up, from two frames of the game. */
    private float riseStep(MouseGameManager game) {
        // Compares each mouse cell's top, at indices 1, 4, 7 and on, across two frames; a top of
        // 500 and then 494 gives 6. Returns 0 when no mouse moves up.
        frames.drawn.clear();
        game.drawGame(frames);
        List<Object[]> before = new ArrayList<>(frames.drawn);
        frames.drawn.clear();
        game.drawGame(frames);
        for (int i = 1; i < before.size(); i += 3) {
            float step = ((RectF) before.get(i)[1]).top - frames.target(i).top;
            if (step > 0) {
                return step;
            }
        }
        return 0;
    }

    /** Hits the mouse now rising; the next one rises after the spawn delay. */
    private void hitRisingMouse(MouseGameManager game) {
        // Reads the frame kept by the last riseStep, so it must come after one. A mouse counts as
        // rising when it reaches above the bottom of the cell drawn just before it and is fully
        // opaque, not fading.
        for (int i = 1; i < frames.drawn.size(); i += 3) {
            RectF visible = frames.target(i);
            if (frames.target(i - 1).bottom > visible.top && frames.alpha(i) == 255) {
                assertTrue(game.handleTouch(touch(MotionEvent.ACTION_DOWN, visible.centerX(), visible.top + 1)));
                return;
            }
        }
        throw new AssertionError("no mouse rising");
    }

    @Test
    public void gameSpeedsUpEveryFiveSecondsUpToItsLimitsWhileRunning() {
        MouseGameManager game = new MouseGameManager(true);
        game.startGame(RuntimeEnvironment.getApplication(), R.drawable.sprite, 480, 856, 3, 1, 2, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(6f, riseStep(game), 0.01f);

        // Eight ticks: the speed stops at 10 and the spawn delay at 200 ms.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        // Hitting the current mouse makes the next one rise after the capped 200 ms delay, so its
        // step shows the top speed.
        hitRisingMouse(game);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(10f, riseStep(game), 0.01f);
    }

    @Test
    public void pausedGameKeepsItsSpeed() {
        MouseGameManager game = new MouseGameManager(true);
        game.startGame(RuntimeEnvironment.getApplication(), R.drawable.sprite, 480, 856, 3, 1, 2, true);
        // Stopped before any time passes, so none of the five-second ticks apply.
        game.setRunning(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        riseStep(game);

        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        hitRisingMouse(game);
        // The next mouse waits the starting delay: nothing rises 999 ms after the hit, and at 1000
        // ms one rises at the starting 6 px.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0f, riseStep(game), 0.01f);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(6f, riseStep(game), 0.01f);
    }
}
