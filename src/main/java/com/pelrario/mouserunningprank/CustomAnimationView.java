package com.pelrario.mouserunningprank;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.mouserunningprank.utils.HitListener;
import com.pelrario.mouserunningprank.utils.SettingsStore;

/**
 * Self-redrawing view that hosts one MouseGameManager; initAnimation must run before anything is
 * drawn or touched.
 */
public class CustomAnimationView extends View {
	private boolean gameModeRunning;
	private HitListener hitListener;
	private long frameDelay;
	private int height;
	private MouseGameManager sprite;
	private int width;
	private int bgResId;
	private boolean typeGame;

	public CustomAnimationView(Context context) {
		super(context);
		gameModeRunning = true;
		// Delay in milliseconds between redraws; setSPEED overrides it.
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attributeset, int i, int j) {
		super(context, attributeset, i, j);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public void stopAnimation() {
		if (sprite != null)
			sprite.releaseResources();
	}

	/**
	 * Replaces any previous sprite, so the old one is not stopped here. Every prank count
	 * currently builds the same manager with the same sprite sheet and arguments, so the branches
	 * differ only in the count they test.
	 */
	public void initAnimation(int i, int j) {
		width = i;
		height = j;
		if (typeGame) {
			sprite = new MouseGameManager(true);
			// Background, listener and type must be set before this call, since the manager copies
			// them when it is built.
			sprite.setBgResId(bgResId);
			sprite.setGameOverListener(hitListener);
			sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
		} else {
			if (SettingsStore.getPrankCount(getContext()) == 1) {
				sprite = new MouseGameManager(true);
				sprite.setBgResId(bgResId);
				sprite.setGameOverListener(hitListener);
				sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 2) {
				sprite = new MouseGameManager(true);
				sprite.setBgResId(bgResId);
				sprite.setGameOverListener(hitListener);
				sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 3) {
				sprite = new MouseGameManager(true);
				sprite.setBgResId(bgResId);
				sprite.setGameOverListener(hitListener);
				sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 4) {
				sprite = new MouseGameManager(true);
				sprite.setBgResId(bgResId);
				sprite.setGameOverListener(hitListener);
				sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
			} else {
				sprite = new MouseGameManager(true);
				sprite.setBgResId(bgResId);
				sprite.setGameOverListener(hitListener);
				sprite.startGame(getContext(), R.drawable.sprite, i, j, 3, 1, 2, typeGame);
			}

		}
		// Starts the redraw loop that onDraw keeps alive.
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The redraw is posted even while paused or without a sprite, so the loop never stops
		// while the view is attached.
		if (gameModeRunning && sprite != null)
			sprite.drawGame(canvas);
		// Keep redrawing at the configured frame delay
		postInvalidateDelayed(frameDelay);
	}

	/**
	 * Touches are always consumed; only game mode reports a hit, passing 1 for a hit and 0 for a
	 * miss.
	 */
	public boolean onTouchEvent(MotionEvent motionevent) {
		int i = 0;
		if (typeGame) {
			if (sprite != null)
				i += sprite.handleTouch(motionevent) ? 1 : 0;
			if (hitListener != null)
				hitListener.onHit(i);
		}

		return true;
	}

	public void setBgResId(int i) {
		bgResId = i;
	}

	/**
	 * Also forwarded to an existing sprite; a sprite created later takes its own running state
	 * from the manager.
	 */
	public void setGameModeRunning(boolean flag) {
		gameModeRunning = flag;
		if (sprite != null)
			sprite.setRunning(flag);
	}

	public void setHitListener(HitListener hitlistener) {
		hitListener = hitlistener;
	}

	public void setSPEED(long l) {
		frameDelay = l;
	}

	public void setTypeGame(boolean flag) {
		typeGame = flag;
	}
}
