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
	private MouseGameManager game;
	private int width;
	private int bgResId;
	private boolean typeGame;

	public CustomAnimationView(Context context) {
		super(context);
		gameModeRunning = true;
		// Delay in milliseconds between redraws; setSPEED overrides it.
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		gameModeRunning = true;
		frameDelay = 10L;
	}

	public void stopAnimation() {
		if (game != null)
			game.releaseResources();
	}

	/**
	 * Replaces any previous game, so the old one is not stopped here. Every prank count
	 * currently builds the same manager with the same sprite sheet and arguments, so the branches
	 * differ only in the count they test.
	 */
	public void initAnimation(int width, int height) {
		this.width = width;
		this.height = height;
		if (typeGame) {
			game = new MouseGameManager(true);
			// Background, listener and type must be set before this call, since the manager copies
			// them when it is built.
			game.setBgResId(bgResId);
			game.setGameOverListener(hitListener);
			game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
		} else {
			if (SettingsStore.getPrankCount(getContext()) == 1) {
				game = new MouseGameManager(true);
				game.setBgResId(bgResId);
				game.setGameOverListener(hitListener);
				game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 2) {
				game = new MouseGameManager(true);
				game.setBgResId(bgResId);
				game.setGameOverListener(hitListener);
				game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 3) {
				game = new MouseGameManager(true);
				game.setBgResId(bgResId);
				game.setGameOverListener(hitListener);
				game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
			} else if (SettingsStore.getPrankCount(getContext()) == 4) {
				game = new MouseGameManager(true);
				game.setBgResId(bgResId);
				game.setGameOverListener(hitListener);
				game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
			} else {
				game = new MouseGameManager(true);
				game.setBgResId(bgResId);
				game.setGameOverListener(hitListener);
				game.startGame(getContext(), R.drawable.sprite, width, height, 3, 1, 2, typeGame);
			}

		}
		// Starts the redraw loop that onDraw keeps alive.
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The redraw is posted even while paused or without a game, so the loop never stops
		// while the view is attached.
		if (gameModeRunning && game != null)
			game.drawGame(canvas);
		// Keep redrawing at the configured frame delay
		postInvalidateDelayed(frameDelay);
	}

	/**
	 * Touches are always consumed; only game mode reports a hit, passing 1 for a hit and 0 for a
	 * miss.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int hits = 0;
		if (typeGame) {
			if (game != null)
				hits += game.handleTouch(event) ? 1 : 0;
			if (hitListener != null)
				hitListener.onHit(hits);
		}

		return true;
	}

	public void setBgResId(int bgResId) {
		this.bgResId = bgResId;
	}

	/**
	 * Also forwarded to an existing game; a game created later takes its own running state
	 * from the manager.
	 */
	public void setGameModeRunning(boolean gameModeRunning) {
		this.gameModeRunning = gameModeRunning;
		if (game != null)
			game.setRunning(gameModeRunning);
	}

	public void setHitListener(HitListener hitListener) {
		this.hitListener = hitListener;
	}

	public void setSPEED(long frameDelay) {
		this.frameDelay = frameDelay;
	}

	public void setTypeGame(boolean typeGame) {
		this.typeGame = typeGame;
	}
}
