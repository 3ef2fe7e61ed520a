/*
 * Drives MousePrankNotificationActivity under Robolectric. Each test builds the activity with or
 * without the "intentfromservice" extra, then checks which services it sends stop actions to, the
 * texts it shows, and which screens its buttons start. The helpers are shared by all tests.
 * assertStops and tap each consume the next queued intent, so calls must follow the order in which
 * the activity started them. The overlay permission is set through ShadowSettings before opening,
 * because the prank button takes a different path without it.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelrario.mouserunningprank.service.MouseRoarService;
import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.service.UiGLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MousePrankNotificationActivityTest {

    private static MousePrankNotificationActivity open(boolean fromRoar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MousePrankNotificationActivity.class);
        if (fromRoar) {
            // Only the roar service's variant carries this extra set to true. When it is absent,
            // the activity is expected to treat itself as opened for the in-phone prank.
            intent.putExtra("intentfromservice", true);
        }
        // setup() runs create, start and resume, so any services the activity stops on opening are
        // already queued when the assertions read them.
        return Robolectric.buildActivity(MousePrankNotificationActivity.class, intent).setup().get();
    }

    private static void assertTexts(MousePrankNotificationActivity activity, String title, String stopped, String other) {
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        assertEquals(stopped, ((TextView) activity.findViewById(R.id.toptxt)).getText().toString());
        assertEquals(other, ((TextView) activity.findViewById(R.id.textmouseprank)).getText().toString());
    }

    /**
     * getNextStartedService removes the intent it returns. Two calls in a row therefore check the
     * first and second services stopped, in that order.
     */
    private static void assertStops(Activity activity, Class<?> service) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(ServiceActions.stopForegroundAction, intent.getAction());
    }

    /**
     * Clicks the view with the given id and checks the screen it started for result. This consumes
     * that intent, so a later getNextStartedActivityForResult sees the following one.
     */
    private static ShadowActivity.IntentForResult tap(Activity activity, int id, Class<?> opens, int requestCode) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(opens.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void openedWhileMouseInPhoneRunsItStopsBothPranksAndSaysSo() {
        // Reports the in-phone prank as running, so the activity is expected to stop UiGLService
        // first and then MouseRoarService.
        Host.running(UiGLService.class);
        MousePrankNotificationActivity activity = open(false);

        assertStops(activity, UiGLService.class);
        assertStops(activity, MouseRoarService.class);
        assertTexts(activity, "Mouse In Phone Prank", "Mouse in phone prank has stopped", "Mouse roar prank");
    }

    @Test
    public void openedByTheRoarItStopsTheRoarAndSaysSo() {
        Host.running(MouseRoarService.class);
        MousePrankNotificationActivity activity = open(true);

        assertStops(activity, MouseRoarService.class);
        assertTexts(activity, "Mouse Roar Prank", "Mouse roar prank has stopped", "Mouse in phone prank");
    }

    @Test
    public void buttonsOpenTheRightScreens() {
        // With the permission granted, the prank button opens a screen instead of the overlay
        // settings.
        ShadowSettings.setCanDrawOverlays(true);
        MousePrankNotificationActivity inPhone = open(false);
        // In the in-phone variant, the button offers the roar prank under request code 1000.
        tap(inPhone, R.id.mouseprank, MouseRoarActivity.class, 1000);
        // "Start it again" is expected to reopen SetUpMouseActivity for result, restarting the
        // prank this screen reports as stopped.
        Host.click(inPhone.getWindow().getDecorView(), "Start it again");
        ShadowActivity.IntentForResult again = shadowOf(inPhone).getNextStartedActivityForResult();
        assertEquals(SetUpMouseActivity.class.getName(), again.intent.getComponent().getClassName());
        Host.click(inPhone.getWindow().getDecorView(), "Play the game");
        assertEquals(GameOptionSelectionActivity.class.getName(),
                shadowOf(inPhone).getNextStartedActivity().getComponent().getClassName());
        // A prank started from the screen it opened closes this one.
        shadowOf(inPhone).receiveResult(again.intent, Activity.RESULT_OK, null);
        // A RESULT_OK for the restart request must finish this screen.
        assertTrue(inPhone.isFinishing());

        // The roar variant swaps the targets: the button opens SetUpMouseActivity under code 1001,
        // and "Start it again" opens MouseRoarActivity.
        MousePrankNotificationActivity roar = open(true);
        tap(roar, R.id.mouseprank, SetUpMouseActivity.class, 1001);
        Host.click(roar.getWindow().getDecorView(), "Start it again");
        assertEquals(MouseRoarActivity.class.getName(),
                shadowOf(roar).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The home (up) item is expected to start MainActivity.
        roar.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(roar).getNextStartedActivity().getComponent().getClassName());

        // Without overlay permission, the same button is expected to send the user to the system
        // overlay-permission settings instead.
        ShadowSettings.setCanDrawOverlays(false);
        MousePrankNotificationActivity noOverlay = open(false);
        noOverlay.findViewById(R.id.mouseprank).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(noOverlay).getNextStartedActivity().getAction());
    }
}
