/*
 * Custom view that hosts a BasicMouseGame. startAnimation builds and starts a game for the given
 * size, and onDraw hands the canvas to that game and schedules the next redraw. In game mode,
 * touch events are passed to the game and each result is reported to the hit listener.
 */
package com.pelrario.mouserunningprank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.mouserunningprank.BasicMouseGame;
import com.pelrario.mouserunningprank.R;
import com.pelrario.mouserunningprank.utils.HitListener;

public class MouseCustomAnimationView extends View {

    /**
     * Delay in milliseconds before the next redraw; 200 gives about five redraws a second.
     */
    private long speed = 200;
    private BasicMouseGame game;
    private boolean gameModeRunning = true;
    private int width;
    private int height;
    private HitListener hitListener;
    private boolean typeGame;

    public MouseCustomAnimationView(Context context) {
        super(context);
    }

    public MouseCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MouseCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MouseCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Releases the current game's resources, and does nothing before the first startAnimation.
     */
    public void reset() {
        if (this.game != null) {
            this.game.releaseResources();
        }
    }


    /**
     * Builds a new game on every call without releasing the previous one; call reset() first if a
     * game already exists.
     */
    public void startAnimation(int width, int height) {
        this.width = width;
        this.height = height;
        this.game = new BasicMouseGame(true);

        // The listener is copied at creation, so calling setHitListener after startAnimation does
        // not reach this game.
        this.game.setGameOverListener(hitListener);

        game.startGame(getContext(),
                R.drawable.mouse_roar_sprite, width, height,
                7, 1, 7, false, true, true);
        invalidate();
    }

    public long getSPEED() {
        return speed;
    }

    public void setSPEED(long speed) {
        this.speed = speed;
    }

    public void setTypeGame(boolean type) {
        this.typeGame = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.game != null) {
            this.game.drawGame(canvas);
        }
        // Each draw schedules the next one, so redrawing goes on at this delay even while no game
        // exists. A changed speed takes effect from the next frame.
        postInvalidateDelayed(speed);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event even when touches are off, so nothing underneath
        // receives it.
        if (!typeGame)
            return true;
        // count is 0 or 1 for this single event, not a running total. onHit fires for every event
        // type, including moves and lifts.
        int count = 0;
        if (this.game != null) {
            boolean hit = this.game.handleTouch(event);
            if (hit)
                count ++;
        }
        if (hitListener != null) {
            hitListener.onHit(count);
        }
        return true;
    }

    /**
     * Only a game that already exists gets the new state; startAnimation does not pass it to a
     * game it creates later.
     */
    public void setGameModeRunning(boolean gameModeRunning) {
        this.gameModeRunning = gameModeRunning;
        if (this.game != null) {
            this.game.setRunning(gameModeRunning);
        }
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }
}
