/*
 * Robolectric tests drive the talking mouse screen through faked hardware: a shadow microphone
 * source gives a set number of loud 16-bit reads and then silence, an audio-track listener
 * captures the played bytes and their sample rate, and an accelerometer is registered before the
 * activity is built. setUp sends the screen's AsyncTasks to a pool owned by each test and waits
 * for the start task before idling the main looper. Tests then poll with waitFor on completed task
 * counts, played bytes or view flags. tearDown closes a still-live activity and requires the pool
 * to end within five seconds.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.pelrario.mouserunningprank.Media;
import com.pelrario.mouserunningprank.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkingMouseActivityTest {

    private static final int LOUD_READS = 3;
    /**
     * 0x4000 is 16384, half of the 16-bit range; written low byte first it becomes 0x00 then 0x40.
     */
    private static final short LOUD = 0x4000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Media media = new Media();
    /**
     * The test thread sets it and the threads reading the microphone decrement it, so it is
     * atomic.
     */
    private final AtomicInteger loudReadsLeft = new AtomicInteger();
    /**
     * Filled as microphones are created and read later by the test thread, hence a concurrent set.
     */
    private final Set<AudioRecord> mics = new CopyOnWriteArraySet<>();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final AtomicInteger playedRate = new AtomicInteger();
    private Sensor accelerometer;
    private ThreadPoolExecutor tasks;
    private ActivityController<TalkingMouseActivity> controller;
    private CustomAnimationView mouse;

    @Before
    public void setUp() throws Exception {
        // The microphone hears loudReadsLeft loud reads, then silence.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The counter keeps falling below zero once used up, so with 3 the reads see 3, 2,
                // 1 (loud) and then 0, -1 and so on (silent).
                short sample = loudReadsLeft.getAndDecrement() > 0 ? LOUD : 0;
                // Only whole two-byte samples are written, low byte first; an odd trailing byte is
                // left as is.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                // Reporting the full size means a read never comes back short.
                return size;
            }
        };
        // Each microphone gets the same source and is kept so a test can check that it was
        // released.
        ShadowAudioRecord.setSourceProvider(mic -> {
            mics.add(mic);
            return source;
        });
        // The rate is that of the last track played, while the bytes of every track pile up in one
        // stream.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            playedRate.set(track.getSampleRate());
            played.write(data, 0, data.length);
        });
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // The screen's tasks run on threads of this test alone, so none outlives it.
        tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        controller = Robolectric.buildActivity(TalkingMouseActivity.class).setup();
        mouse = controller.get().findViewById(R.id.custom_animation_view);
        // The screen listens once its start task has run.
        waitFor(() -> tasks.getCompletedTaskCount() > 0);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        // The closing test destroys the activity itself, so only a live one is torn down here.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        tasks.shutdown();
        // A task still running after five seconds, such as a recording loop, fails the test.
        assertTrue(tasks.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** Lets the app's own threads and timers run, with the main looper and its clock, until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, each moving the looper clock 100 ms and sleeping 50 ms: about 30 s
        // of looper time and 15 s of real time.
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checking once more makes a timeout fail instead of passing silently.
        assertTrue(done.call());
    }

    @Test
    public void phraseIsSavedAsWavAndPlayedBackSlower() throws Exception {
        File[] recordings = context.getCacheDir().listFiles((dir, name) -> name.startsWith("recording"));
        // Setup leaves exactly one cache file whose name starts with "recording".
        assertEquals(1, recordings.length);
        // The expected sizes assume each microphone read fills this many bytes.
        int readSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        loudReadsLeft.set(LOUD_READS);
        // Enough played bytes for the 44-byte header plus the whole loud part.
        waitFor(() -> played.size() >= 44 + LOUD_READS * readSize);

        byte[] wav = Files.readAllBytes(recordings[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts every byte after its first eight.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // Format 1 is plain PCM, followed by a channel count of 1.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        // Byte rate is 8000 samples times 2 bytes, and a block is one 2-byte sample of 16 bits.
        assertEquals(16000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        int dataSize = header.getInt(40);
        assertEquals(wav.length - 44, dataSize);
        // The phrase keeps the loud part and the first two quiet reads after it.
        assertEquals((LOUD_READS + 2) * readSize, dataSize);
        for (int i = 0; i < dataSize / 2; i++) {
            // With 3 loud reads the first 3 * readSize / 2 samples hold LOUD and the rest hold 0.
            assertEquals(i < LOUD_READS * readSize / 2 ? LOUD : 0, header.getShort(44 + 2 * i));
        }

        // Half of the 11025 Hz track rate: the voice comes back slower.
        assertEquals(5512, playedRate.get());
        byte[] heard = played.toByteArray();
        // The played stream must begin with the saved file byte for byte, header included.
        byte[] start = new byte[wav.length];
        System.arraycopy(heard, 0, start, 0, wav.length);
        assertArrayEquals(wav, start);
    }

    @Test
    public void mouseTakesTouchesAgainWhenItsPhraseCannotBePlayed() throws Exception {
        // The system clears the app's cache, so the phrase can be neither saved nor played.
        for (File file : context.getCacheDir().listFiles()) {
            // Files go first because a directory must be empty before it can be deleted.
            assertTrue(file.delete());
        }
        assertTrue(context.getCacheDir().delete());
        loudReadsLeft.set(LOUD_READS);
        // Start, recording and playback tasks
        waitFor(() -> tasks.getCompletedTaskCount() == 3);

        // True means the touch was handled, not ignored while a phrase was pending.
        assertTrue(mouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void closingTheScreenFreesTheMicrophoneThenTheSounds() throws Exception {
        // Recording has begun once some microphone exists.
        waitFor(() -> !mics.isEmpty());
        controller.pause().stop();
        // Start and recording tasks
        waitFor(() -> tasks.getCompletedTaskCount() == 2);
        for (AudioRecord mic : mics) {
            // A released AudioRecord reports the uninitialized state.
            assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
        }

        controller.destroy();
        // Only after destroy are both tracked players expected to have reached END.
        assertEquals(2, media.players.size());
        for (MediaPlayer player : media.players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void touchShowsTheHurtMouseWithTheRoar() throws Exception {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The down event must be handled, start the roar and in time turn on the hurt picture.
        assertTrue(mouse.dispatchTouchEvent(down));
        assertTrue(media.playing(R.raw.mouse_roar));
        waitFor(mouse::isHurtEnabled);
    }

    @Test
    public void shakeMakesTheMouseDance() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The first reading is the device at rest, with gravity on z alone.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        // Both the looper clock and real time move 200 ms between the two readings.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        // An x jump from 0 to 60 is the shake that should start the dance sound and animation.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{60, 0, 9.8f}).build());

        assertTrue(media.playing(R.raw.dance));
        waitFor(mouse::isDancingEnabled);
    }
}
