/*
 * Starts UiGLService with the start action and checks its overlay window, its foreground
 * notification and the order in which it plays the twelve side clips. setUp maps each clip's
 * DataSource to its asset name. Media's transform names a source by its offset, so each clip is
 * identified by where it lies in the apk. Media records each MediaPlayer created, so the tests can
 * read which clip each player got and its state after the service stops.
 */
package com.pelrario.mouserunningprank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;

import com.pelrario.mouserunningprank.Host;
import com.pelrario.mouserunningprank.Media;
import com.pelrario.mouserunningprank.MousePrankNotificationActivity;
import com.pelrario.mouserunningprank.R;
import com.pelrario.mouserunningprank.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UiGLServiceTest {

    private static final List<String> CLIPS = Arrays.asList("left1.webm", "left2.webm", "left3.webm",
            "right1.webm", "right2.webm", "right3.webm", "top1.webm", "top2.webm", "top3.webm",
            "bottom1.webm", "bottom2.webm", "bottom3.webm");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Media media = new Media();
    private final List<MediaPlayer> players = media.players;
    private final Map<DataSource, String> clipNames = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        for (String clip : CLIPS) {
            // Media.source closes the asset descriptor after reading its offset and length. The
            // key then depends only on the clip's offset, so a player given the same asset region
            // yields an equal key in clipOf.
            clipNames.put(Media.source(context.getAssets().openFd(clip)), clip);
        }
    }

    private ServiceController<UiGLService> start() {
        Intent intent = new Intent(context, UiGLService.class).setAction(ServiceActions.startForegroundAction);
        return Robolectric.buildService(UiGLService.class, intent).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        return Host.windows();
    }

    private String clipOf(MediaPlayer player) {
        // Returns null for a player whose source is none of the twelve clips.
        return clipNames.get(shadowOf(player).getDataSource());
    }

    @Test
    public void startShowsOverlayAndTapToStopNotification() {
        UiGLService service = start().get();

        assertEquals(1, overlays().size());
        assertNotNull(overlays().get(0).findViewById(R.id.surface));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tap to stop the prank", shadowOf(notification).getContentText().toString());
        // Tapping the notification must lead to the screen that stops the prank.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MousePrankNotificationActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTurnedOff() {
        // Turning the setting off before start suppresses the notification, while the overlay
        // still shows.
        SettingsStore.setNotification(context, false);
        UiGLService service = start().get();

        assertEquals(1, overlays().size());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void playsClipsInTheirFixedChainAndStopReleasesAll() {
        ServiceController<UiGLService> controller = start();
        TextureView textureView = overlays().get(0).findViewById(R.id.surface);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The host hands the TextureView its surface and tells the listener.
        textureView.setSurfaceTexture(surface);
        // The surface is 360 by 640, and from then on the service can begin playing clips.
        controller.get().onSurfaceTextureAvailable(surface, 360, 640);

        List<String> played = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Media gives every clip a 1000 ms duration, so each 1100 ms step lets one clip finish
            // and the next player be created. players.get(i) is the i-th clip played.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            played.add(clipOf(players.get(i)));
        }
        // The first clip is not fixed; only membership in CLIPS is checked.
        assertTrue(CLIPS.contains(played.get(0)));
        Map<String, String> next = new HashMap<>();
        // Pairs of clip and the clip that must follow it. For example, right1 leads to top3, then
        // left1, then bottom3, then back to right1, which is why four steps return to the start.
        String[] table = {"right1.webm", "top3.webm", "right2.webm", "bottom2.webm", "right3.webm", "top1.webm",
                "top1.webm", "left3.webm", "top2.webm", "right2.webm", "top3.webm", "left1.webm",
                "bottom1.webm", "right3.webm", "bottom2.webm", "left2.webm", "bottom3.webm", "right1.webm",
                "left1.webm", "bottom3.webm", "left2.webm", "top2.webm", "left3.webm", "bottom1.webm"};
        for (int i = 0; i < table.length; i += 2) {
            next.put(table[i], table[i + 1]);
        }
        for (int i = 1; i < 5; i++) {
            assertEquals(next.get(played.get(i - 1)), played.get(i));
        }
        // Each chain visits the four sides and comes back to its first clip.
        assertEquals(played.get(0), played.get(4));

        // The newest player is the clip playing now.
        MediaPlayer current = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(current).getState());
        // A repeated start command, start id 2, comes before the stop action, start id 3; the stop
        // must still end the service.
        controller.startCommand(0, 2);
        controller.get().onStartCommand(new Intent(ServiceActions.stopForegroundAction), 0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // END means the current player was released when the service was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(current).getState());
        assertEquals(0, overlays().size());
    }
}
