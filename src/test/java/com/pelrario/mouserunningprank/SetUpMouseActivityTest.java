/*
 * Exercises SetUpMouseActivity. The side buttons and switches are expected to write SettingsStore
 * at once, and the start, stop and side buttons to send start or stop actions to UiGLService.
 * nextServiceAction consumes the next started service and checks that it targets UiGLService, so
 * calls must follow the order in which the activity started services.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.service.UiGLService;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetUpMouseActivityTest {

    private SetUpMouseActivity open() {
        return Robolectric.buildActivity(SetUpMouseActivity.class).setup().get();
    }

    private static String nextServiceAction(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(UiGLService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    @Test
    public void sideButtonsAndSwitchesAreStored() {
        SetUpMouseActivity activity = open();
        View screen = activity.getWindow().getDecorView();
        String[] sides = {"Left", "Right", "Top", "Bottom", "All sides"};
        // Stored direction codes, in the order of sides: Left 0, Right 1, Top 2, Bottom 3, All
        // sides -1.
        int[] directions = {0, 1, 2, 3, -1};
        for (int i = 0; i < sides.length; i++) {
            Host.click(screen, sides[i]);
            assertEquals(directions[i], SettingsStore.getDirection(activity));
        }

        ((CompoundButton) activity.findViewById(R.id.enableHissingSoundToggle)).setChecked(true);
        assertTrue(SettingsStore.isHissing(activity));
        ((CompoundButton) activity.findViewById(R.id.showNotificationToggle)).setChecked(false);
        assertFalse(SettingsStore.isNotificationEnabled(activity));
    }

    @Test
    public void sideButtonRestartsARunningPrank() {
        Host.running(UiGLService.class);
        SetUpMouseActivity activity = open();
        // Lets any work the activity posted on opening run. The clear then drops services started
        // so far, so only the click's intents remain.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        shadowOf(activity).clearStartedServices();

        Host.click(activity.getWindow().getDecorView(), "Top");
        // A side change on a running prank is a stop followed by a start. The start only appears
        // after the looper has advanced, so it is posted rather than sent at once.
        assertEquals(ServiceActions.stopForegroundAction, nextServiceAction(activity));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(ServiceActions.startForegroundAction, nextServiceAction(activity));
    }

    @Test
    public void startStopButtonStartsOrStopsThePrank() {
        SetUpMouseActivity activity = open();
        Host.click(activity.getWindow().getDecorView(), "Start");
        assertEquals(ServiceActions.startForegroundAction, nextServiceAction(activity));
        // Starting the prank reports RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // With the prank running, the same button reads "Stop" and sends the stop action.
        Host.running(UiGLService.class);
        activity = open();
        Host.click(activity.getWindow().getDecorView(), "Stop");
        assertEquals(ServiceActions.stopForegroundAction, nextServiceAction(activity));
        assertTrue(activity.isFinishing());
    }
}
