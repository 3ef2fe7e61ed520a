/*
 * Robolectric tests of the launcher screen. Each test taps buttons by their labels and checks what
 * follows: an activity, the overlay settings screen, a microphone request or a service stop. The
 * overlay and microphone permissions are set through shadows.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelrario.mouserunningprank.service.UiGLService;
import com.pelrario.mouserunningprank.talkingMouse.TalkingInstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * setup takes the activity to resumed and visible, so its buttons can be found and clicked.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the labelled control, then pops the intent of the next activity it started.
     */
    private static Intent tap(Activity activity, String button) {
        Host.click(activity.getWindow().getDecorView(), button);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Both permissions are granted, so each button goes straight to its screen. The two
        // overlay pranks are started for a result and read from that record, and the other two
        // through tap.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = open();

        Host.click(activity.getWindow().getDecorView(), "Mouse in phone prank");
        ShadowActivity.IntentForResult setUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetUpMouseActivity.class.getName(), setUp.intent.getComponent().getClassName());
        Host.click(activity.getWindow().getDecorView(), "Mouse roar prank");
        ShadowActivity.IntentForResult roar = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MouseRoarActivity.class.getName(), roar.intent.getComponent().getClassName());
        assertEquals(GameOptionSelectionActivity.class.getName(),
                tap(activity, "Mouse smash game").getComponent().getClassName());
        assertEquals(TalkingInstructionActivity.class.getName(),
                tap(activity, "Talking mouse").getComponent().getClassName());
    }

    @Test
    public void overlayPranksAskForTheOverlayPermissionFirst() {
        // Without overlay permission, both overlay pranks open the system overlay settings for
        // this package instead of their own screens.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();

        for (String prank : new String[]{"Mouse in phone prank", "Mouse roar prank"}) {
            Intent intent = tap(activity, prank);
            assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", intent.getAction());
            assertEquals("package:com.pelrario.mouserunningprank", intent.getDataString());
        }
    }

    @Test
    public void talkingMouseAsksForTheMicrophoneWithRationaleAfterARefusal() {
        MainActivity activity = open();
        View screen = activity.getWindow().getDecorView();

        Host.click(screen, "Talking mouse");
        // The first tap, with no rationale due, requests RECORD_AUDIO under request code 1004.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1004, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Refused once: the rationale comes first, and its action asks again.
        activity.onRequestPermissionsResult(1004, request.requestedPermissions, new int[]{-1});
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Host.click(screen, "Talking mouse");
        // With the rationale flag set, the tap shows the rationale text instead of requesting, and
        // its Allow button then requests again with the same code.
        assertNotNull(Host.findText(screen, application.getString(R.string.permission_rationale_rw)));
        Host.click(screen, "Allow");
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the permission is granted, the result opens the talking mouse screen.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1004, request.requestedPermissions, new int[]{0});
        assertEquals(TalkingInstructionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheLauncherStopsARunningMouseInPhonePrank() {
        // ActivityManager reports UiGLService as the only running service, and opening the
        // launcher stops it.
        Host.running(UiGLService.class);
        MainActivity activity = open();

        assertEquals(UiGLService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
