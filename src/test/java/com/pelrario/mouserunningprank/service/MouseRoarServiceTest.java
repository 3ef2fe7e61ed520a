/*
 * Configures the roar prank through MouseRoarActivity as a user would, then runs MouseRoarService
 * with the service intent that the save produced. Overlays are told apart from activity windows by
 * being MouseCustomAnimationView instances. media.playing shows whether the roar sound plays. The
 * tests cover an immediate roar with and without sound, a 30-second delay, cancelling a roar that
 * is still waiting, and the notification screen opened once the roar ends.
 */
package com.pelrario.mouserunningprank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrario.mouserunningprank.Host;
import com.pelrario.mouserunningprank.Media;
import com.pelrario.mouserunningprank.MousePrankNotificationActivity;
import com.pelrario.mouserunningprank.MouseRoarActivity;
import com.pelrario.mouserunningprank.R;
import com.pelrario.mouserunningprank.view.MouseCustomAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MouseRoarServiceTest {

    private final Media media = new Media();

    /** The roar overlays among the windows (the activities' windows stay listed too). */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : Host.windows()) {
            if (view instanceof MouseCustomAnimationView) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Sets hissing and the delay in MouseRoarActivity and saves, as a user would. */
    private Intent save(boolean hissing, int radioButton) {
        MouseRoarActivity activity = Robolectric.buildActivity(MouseRoarActivity.class).setup().get();
        ((CompoundButton) activity.findViewById(R.id.enableHissingSoundToggle)).setChecked(hissing);
        // The delay is chosen in a dialog: its radio button sets the delay, and its own save
        // button confirms it before the activity's Save is clicked.
        activity.findViewById(R.id.mouseRoarDelay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioButton).performClick();
        dialog.findViewById(R.id.dialogue_save_button).performClick();
        Host.click(activity.getWindow().getDecorView(), "Save");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The service intent that Save started is returned so the test can deliver it to the
        // service itself.
        return shadowOf(activity).getNextStartedService();
    }

    private ServiceController<MouseRoarService> run(Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(MouseRoarService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void immediateRoarShowsWithSoundThenOpensPrankStoppedScreen() throws Exception {
        ServiceController<MouseRoarService> controller = run(save(true, R.id.radiobutton1));
        // With the first radio button the roar is posted without waiting, so idling the looper
        // once shows it.
        ShadowLooper.idleMainLooper();

        assertEquals(1, overlays().size());
        // A positive width shows the overlay has been laid out, not just added.
        assertTrue(overlays().get(0).getWidth() > 0);
        assertTrue(media.playing(R.raw.mouse_roar));

        // Drawing the overlay through its animation must remove it and make the service stop
        // itself.
        Host.draw(overlays().get(0), 100, 200);
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The stopped screen is started from the service, so its intent is read from the
        // application's queue rather than from an activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MousePrankNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intentfromservice", false));

        AppCompatActivity screen = Robolectric.buildActivity(MousePrankNotificationActivity.class, next).setup().get();
        assertEquals("Mouse Roar Prank", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Mouse roar prank has stopped", ((TextView) screen.findViewById(R.id.toptxt)).getText().toString());
        assertEquals("Mouse in phone prank", ((TextView) screen.findViewById(R.id.textmouseprank)).getText().toString());
    }

    @Test
    public void roarShowsWithoutSoundWhileHissingIsOff() {
        run(save(false, R.id.radiobutton1));
        ShadowLooper.idleMainLooper();

        assertEquals(1, overlays().size());
        assertFalse(media.playing(R.raw.mouse_roar));
    }

    @Test
    public void roarWaitsTheChosenDelayWhichTheScreenShowsAgain() {
        run(save(true, R.id.radiobutton2));
        // With the second radio button, nothing shows after 29 seconds and the overlay appears at
        // 30 seconds.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(0, overlays().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, overlays().size());

        MouseRoarActivity again = Robolectric.buildActivity(MouseRoarActivity.class).setup().get();
        // Reopening the screen must show the saved delay again.
        assertEquals("In 30 seconds", ((TextView) again.findViewById(R.id.mouseRoarText)).getText().toString());
    }

    @Test
    public void savingAgainWhileTheRoarWaitsStopsIt() {
        ServiceController<MouseRoarService> controller = run(save(true, R.id.radiobutton3));
        // Marks the service as running, so the second Save sends a stop instead of a new start.
        Host.running(MouseRoarService.class);

        MouseRoarActivity again = Robolectric.buildActivity(MouseRoarActivity.class).setup().get();
        Host.click(again.getWindow().getDecorView(), "Save");
        Intent stop = shadowOf(again).getNextStartedService();
        assertEquals(ServiceActions.stopForegroundAction, stop.getAction());
        // Delivers the stop intent to the same service instance as start id 2.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // After two minutes of idling, still no overlay exists, so the pending roar went away with
        // the service.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(0, overlays().size());
    }
}
