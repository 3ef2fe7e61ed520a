/*
 * Checks the order of frames SpriteAnimation draws. The three 10-pixel-wide frames sit side by
 * side, so each frame is recognised by the left edge of its source rectangle divided by 10. With
 * ping-pong on, the order runs forward and back without repeating the end frames; with it off, the
 * order wraps to the start; a single frame simply repeats.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Rect;

import com.pelrario.mouserunningprank.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpriteAnimationTest {

    private static final List<Rect> FRAMES = Arrays.asList(new Rect(0, 0, 10, 10), new Rect(10, 0, 20, 10), new Rect(20, 0, 30, 10));

    /** The frames that count draws show, by index. */
    private static int[] shown(SpriteAnimation animation, int count) {
        Host.Frames canvas = new Host.Frames(300, 300);
        int[] shown = new int[count];
        for (int i = 0; i < count; i++) {
            // Clearing the log makes source(0) the first call of this draw only.
            canvas.drawn.clear();
            animation.draw(canvas, null);
            // For example, a source left edge of 20 gives frame index 2.
            shown[i] = canvas.source(0).left / 10;
        }
        return shown;
    }

    @Test
    public void pingPongPlaysForwardThenBackWithoutRepeatingTheEnds() {
        assertArrayEquals(new int[]{0, 1, 2, 1, 0, 1, 2, 1},
                shown(new SpriteAnimation(FRAMES, 300, 300, 0, true), 8));
        assertArrayEquals(new int[]{0, 1, 2, 0, 1, 2},
                shown(new SpriteAnimation(FRAMES, 300, 300, 0, false), 6));
        assertArrayEquals(new int[]{0, 0, 0},
                shown(new SpriteAnimation(FRAMES.subList(0, 1), 300, 300, 0, true), 3));
    }
}
