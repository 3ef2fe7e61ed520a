/*
 * Draws one of five sprite animations: talking, dancing, roar, normal or listening. Boolean state
 * flags choose which one. loadSprites sets up each AnimationRenderer with its drawable and the
 * shared frame size. The setters clear every flag before setting their own, so at most one flag is
 * true. onDraw draws the sprite of whichever flag is set. stopAllSprites releases all five
 * renderers.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pelrario.mouserunningprank.R;

public class CustomAnimationView extends View {
    private boolean talkingEnabled;
    private boolean normalEnabled;
    private boolean dancingEnabled;
    private boolean listeningEnabled;
    /**
     * Selects roarSprite in onDraw.
     */
    private boolean hurtEnabled;
    private final AnimationRenderer talkingSprite = new AnimationRenderer();
    private final AnimationRenderer dancingSprite = new AnimationRenderer();
    private final AnimationRenderer roarSprite = new AnimationRenderer();
    private final AnimationRenderer normalSprite = new AnimationRenderer();
    private final AnimationRenderer listeningSprite = new AnimationRenderer();
    private int frameWidth;
    private int frameHeight;

    public CustomAnimationView(Context context) {
        super(context);
    }

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called by every setter, so switching states never leaves two sprites drawn at once.
     */
    private void clearEnables() {
        dancingEnabled = false;
        hurtEnabled = false;
        listeningEnabled = false;
        normalEnabled = false;
        talkingEnabled = false;
    }

    /**
     * Releases the renderers only. The state flags are left unchanged.
     */
    public void stopAllSprites() {
        if (listeningSprite != null) {
            listeningSprite.release();
        }
        if (normalSprite != null) {
            normalSprite.release();
        }
        if (roarSprite != null) {
            roarSprite.release();
        }
        if (dancingSprite != null) {
            dancingSprite.release();
        }
        if (talkingSprite != null) {
            talkingSprite.release();
        }
    }

    /**
     * All five sprites share one frame size. The trailing invalidate makes the view redraw with
     * the current flag once the sprites are set up.
     */
    public void loadSprites(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        talkingSprite.setup(getContext(),
                R.drawable.talking_sprite,
                frameWidth,
                frameHeight,
                6,
                1, true);
        dancingSprite.setup(getContext(),
                R.drawable.dancing_sprite,
                frameWidth,
                frameHeight,
                4,
                1, true);
        roarSprite.setup(getContext(),
                R.drawable.mouse_roar_sprite,
                frameWidth,
                frameHeight,
                7,
                1, true);
        normalSprite.setup(getContext(),
                R.drawable.mouse_normal,
                frameWidth,
                frameHeight,
                1,
                1, false);
        listeningSprite.setup(getContext(),
                R.drawable.listening_mouse,
                frameWidth,
                frameHeight,
                1,
                1, false);
        invalidate();
    }

    public boolean isTalkingEnabled() {
        return talkingEnabled;
    }

    public boolean isNormalEnabled() {
        return normalEnabled;
    }

    public boolean isDancingEnabled() {
        return dancingEnabled;
    }

    public boolean isListeningEnabled() {
        return listeningEnabled;
    }

    public boolean isHurtEnabled() {
        return hurtEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The setters leave at most one flag true, so at most one sprite is drawn per frame. With
        // none set, nothing beyond the view's background is drawn.
        if (talkingSprite != null && isTalkingEnabled()) {
            talkingSprite.draw(canvas);
        }
        if (dancingSprite != null && isDancingEnabled()) {
            dancingSprite.draw(canvas);
        }
        if (roarSprite != null && isHurtEnabled()) {
            roarSprite.draw(canvas);
        }

        if (normalSprite != null && isNormalEnabled()) {
            normalSprite.draw(canvas);
        }
        if (listeningSprite != null && isListeningEnabled()) {
            listeningSprite.draw(canvas);
        }
    }

    /**
     * Passing false clears every state, leaving nothing drawn. None of the setters calls
     * invalidate, so a change shows only at the next redraw.
     */
    public void setDancingEnable(boolean enabled) {
        clearEnables();
        this.dancingEnabled = enabled;
    }

    public void setHurtEnable(boolean enabled) {
        clearEnables();
        this.hurtEnabled = enabled;
    }

    public void setListeningEnable(boolean enabled) {
        clearEnables();
        this.listeningEnabled = enabled;
    }

    public void setNormalEnable(boolean enabled) {
        clearEnables();
        this.normalEnabled = enabled;
    }

    public void setTalkingEnable(boolean enabled) {
        clearEnables();
        this.talkingEnabled = enabled;
    }
}
