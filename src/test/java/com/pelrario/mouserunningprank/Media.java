package com.pelrario.mouserunningprank;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets Robolectric's MediaPlayer play every sound and clip for a second and keeps each player
 * made; clips are told apart by where their data lies in the resources apk.
 */
public class Media {
    public final List<MediaPlayer> players = new ArrayList<>();

    public Media() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    public static DataSource source(AssetFileDescriptor afd) throws IOException {
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        return source;
    }

    /** Whether a player of the raw sound rawId is playing now. */
    public boolean playing(int rawId) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == rawId && player.isPlaying()) {
                return true;
            }
        }
        return false;
    }
}
