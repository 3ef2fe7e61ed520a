/*
 * Plays the whack-a-mouse game in MouseSmashActivity by drawing its animation view frame by frame
 * through Host.draw. The recorded draw calls are searched for a mouse fully out of its hole, and
 * its centre is tapped. setUp reaches the game as a user would, through the Play button of
 * GameOptionSelectionActivity. The tests cover scoring, game over and the saved high score, the
 * pause menu shown by GameOverActivity, the hit-sound toggle, and that nothing stays queued after
 * destroy.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrario.mouserunningprank.a.ScoreDatabase;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MouseSmashActivityTest {

    private final Media media = new Media();
    private ActivityController<MouseSmashActivity> controller;
    private MouseSmashActivity game;
    private View gameView;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Activity menu = Robolectric.buildActivity(GameOptionSelectionActivity.class).setup().get();
        Host.click(menu.getWindow().getDecorView(), "Play");
        Intent play = shadowOf(menu).getNextStartedActivity();
        // The game is built from the intent the menu actually started, so it receives whatever
        // extras the menu sets.
        assertEquals(MouseSmashActivity.class.getName(), play.getComponent().getClassName());
        controller = Robolectric.buildActivity(MouseSmashActivity.class, play).setup();
        game = controller.get();
        gameView = game.findViewById(R.id.animation_view);
    }

    /** Centre of a live mouse that stands fully out of its hole in the last frame, or null. */
    private static PointF risen(Host.Frames frames) {
        // Each mouse draws its hole's back, itself, then the hole's front.
        for (int i = 0; i + 2 < frames.drawn.size(); i += 3) {
            // A mouse counts as risen when its drawn top is at or above the top of its hole's back
            // and it is drawn fully opaque. For example, a hole back at top 400 with the mouse at
            // 380 counts; a mouse at 420 is still partly inside. The loop steps by three and
            // requires i + 2 < size, so only complete back/mouse/front triples are read.
            if (frames.target(i + 1).top <= frames.target(i).top && frames.alpha(i + 1) == 255) {
                return new PointF(frames.target(i).centerX(), frames.target(i).centerY());
            }
        }
        return null;
    }

    private PointF waitForRisenMouse() {
        // Checks up to 500 successive draws before failing. This bounds the wait while the game
        // randomly picks and raises a mouse.
        for (int i = 0; i < 500; i++) {
            PointF mouse = risen(Host.draw(gameView, 1, 10));
            if (mouse != null) {
                return mouse;
            }
        }
        throw new AssertionError("no mouse rose");
    }

    private void tap(PointF point) {
        // A lone ACTION_DOWN, with no matching UP, is what the game scores on, as the first test
        // shows.
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
    }

    private String score() {
        return ((TextView) game.findViewById(R.id.scoreTextView)).getText().toString();
    }

    /**
     * The pause menu reuses GameOverActivity. It must be started for result under request code
     * 1001, so choose can hand its answer back.
     */
    private ShadowActivity.IntentForResult pause(Runnable how) {
        how.run();
        ShadowActivity.IntentForResult menu = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameOverActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(1001, menu.requestCode);
        return menu;
    }

    /** Opens the pause menu from intent, taps label there and hands its result back to the game. */
    private void choose(Intent intent, String label) {
        Activity menu = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
        // The "Paused" title tells the pause variant apart from "Game over" on the same screen.
        assertEquals("Paused", ((TextView) menu.findViewById(R.id.textViewGameOverTile)).getText().toString());
        Host.click(menu.getWindow().getDecorView(), label);
        assertTrue(menu.isFinishing());
        // Feeds the menu's result code and data to the game, as the framework would when the menu
        // finishes.
        shadowOf(game).receiveResult(intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void tapOnRisenMouseScoresAndUnhitMouseEndsTheGame() {
        // (1, 1) lies outside every mouse, so the miss leaves the score at 0.
        tap(new PointF(1, 1));
        assertEquals("0", score());
        tap(waitForRisenMouse());
        assertEquals("1", score());

        // The next mouse rises, waits and sinks back unhit.
        waitForRisenMouse();
        Intent over = null;
        // Keeps drawing until the game starts an activity, which happens once the unhit mouse has
        // sunk. If that never happens within 500 draws, over stays null and the next assertion
        // fails.
        for (int i = 0; i < 500 && over == null; i++) {
            Host.draw(gameView, 1, 10);
            over = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("the game did not end", over);
        assertTrue(game.isFinishing());
        // The game must store its final score of 1 before it finishes.
        assertEquals(1, ScoreDatabase.getInstance(game).getHighScore().getScore());

        Activity overScreen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
        assertEquals("Game over", ((TextView) overScreen.findViewById(R.id.textViewGameOverTile)).getText().toString());
        assertEquals("1", ((TextView) overScreen.findViewById(R.id.textViewScore)).getText().toString());
        Host.click(overScreen.getWindow().getDecorView(), "PLAY AGAIN");
        assertEquals(MouseSmashActivity.class.getName(),
                shadowOf(overScreen).getNextStartedActivity().getComponent().getClassName());

        Activity menu = Robolectric.buildActivity(GameOptionSelectionActivity.class).setup().get();
        // A freshly built menu reads the stored high score back.
        assertEquals("1", ((TextView) menu.findViewById(R.id.textHighScore)).getText().toString());
    }

    @Test
    public void pauseMenuResumesTheSameGameOrSavesAndLeaves() {
        tap(waitForRisenMouse());
        ShadowActivity.IntentForResult paused = pause(() -> Host.click(game.getWindow().getDecorView(), "Pause"));
        // While paused, the view draws nothing at all.
        assertTrue(Host.draw(gameView, 1, 10).drawn.isEmpty());
        choose(paused.intent, "RESUME");
        assertFalse(Host.draw(gameView, 1, 10).drawn.isEmpty());
        assertEquals("1", score());
        assertFalse(game.isFinishing());

        // The back key must open the same pause menu as the Pause button.
        paused = pause(() -> game.onBackPressed());
        choose(paused.intent, "EXIT");
        assertTrue(game.isFinishing());
        // EXIT saves the score as well, even though the game never ended by a miss.
        assertEquals(1, ScoreDatabase.getInstance(game).getHighScore().getScore());
    }

    @Test
    public void volumeIconTurnsTheHitSoundOnAndOff() {
        ImageView volume = game.findViewById(R.id.imgSoundOnOff);
        // The hit sound starts off, and the icon shows the muted drawable.
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        tap(waitForRisenMouse());
        assertFalse(media.playing(R.raw.hitmouse));

        volume.performClick();
        // The icon writes the same hissing flag that SettingsStore keeps for the pranks.
        assertTrue(SettingsStore.isHissing(game));
        assertEquals(R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        tap(waitForRisenMouse());
        assertTrue(media.playing(R.raw.hitmouse));

        volume.performClick();
        assertFalse(SettingsStore.isHissing(game));
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingRightAfterAHitLeavesNothingToRunLater() {
        tap(waitForRisenMouse());
        // Tearing down right after a hit, then idling 30 seconds, runs everything that was due. A
        // next scheduled task time of zero means the game left no delayed callback posted.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
