/*
 * Runs the talking mouse screen: a touch plays a roar and a hurt animation, a hard shake starts
 * looping dance music and a dance animation, and speech from the microphone is saved as a WAV file
 * and played back at a lower rate. Timer threads, AsyncTask threads, the sensor callback and touch
 * all write shared boolean flags; each uiHandler message reads them and shows one animation by
 * priority: talking, listening, hurt, dancing, then normal. onStart starts the timers, the sensor
 * and StartTask, which launches the listening loop; onStop ends the loop, playback, timers, sensor
 * and dance music.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dexati.adclient.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrario.mouserunningprank.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TalkingMouseActivity extends Activity implements SensorEventListener {
    /**
     * Cleared in onStop; the playback loop checks it after each chunk, so leaving the screen cuts
     * playback short.
     */
    private boolean running = true;

    private CustomAnimationView animationView;

    /**
     * Set in onStart so the first uiHandler message puts back the normal animation even while
     * initializing is still true.
     */
    private boolean redrawPending = false;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Timer timer;

    private SoundPlayer roarSound;

    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Last accepted accelerometer reading, which onSensorChanged compares with the next one to
     * measure a shake.
     */
    private float prevX;
    private float prevY;
    private float prevZ;
    private float shakeLevel;

    /**
     * True from onStart until StartTask's background step; while set, uiHandler shows no state
     * animation and touches are ignored.
     */
    boolean initializing = true;
    /**
     * Counted by DanceTimerTask every 250 ms; a dance ends at 36 ticks, about nine seconds.
     */
    int danceTicks = 0;
    private boolean talking = false;
    /**
     * When set, the next ResetTimerTask run turns it into needsReset and posts a message.
     */
    private boolean resetPending = false;
    private boolean hurt = false;
    private boolean dancing = false;
    private boolean bored = false;
    /**
     * Static so SoundPlayer's completion listener can clear it; while true, the recording loop
     * only sleeps.
     */
    public  static boolean quietPending = false;
    /**
     * The recording loop stays quiet until at least 1000 ms after this time.
     */
    public  static long lastPlayTime = System.currentTimeMillis();

    private File recordingFile;
    private SoundPlayer danceSound;
    /**
     * True from the moment speech is detected until the phrase is saved; isRecording instead keeps
     * the microphone loop alive.
     */
    boolean recording = false;
    /**
     * Asks uiHandler to switch back to the normal animation once, after no other state is active.
     */
    boolean needsReset = false;
    /**
     * Created in onCreate on the main thread, so its messages run there whichever thread sends
     * them.
     */
    Handler uiHandler = null;

    private final int modeNormal = 0;
    private final int modeTalking = 1;
    private final int modeHurt = 2;

    /**
     * Starting at -1 lets the first sensor event pass the 100 ms check; its huge time gap gives a
     * speed near zero.
     */
    private long lastSensorTime = -1;
    private long currentSensorTime = -1;

    private Point screenSize;

    /**
     * prepare runs on a background thread: it posts a message for the pending redraw, sets
     * isRecording before the loop starts and clears initializing. onPostExecute then starts
     * RecordingTask from the main thread.
     */
    private class StartTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            prepare(params);
            return null;
        }

        protected String prepare(String[] params) {
            uiHandler.sendMessage(uiHandler.obtainMessage());
            isRecording = true;
            initializing = false;

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            launchRecording(result);
        }

        protected void launchRecording(String result) {
            RecordingTask recordingTask = new RecordingTask();
            recordingTask.execute();
        }
    }

    private int sampleRate = 11025;
    /**
     * 11025 / 2 is 5512 by integer division, below the 8000 Hz capture rate, so playback stretches
     * the voice by about 1.45 and lowers its pitch.
     */
    private int trackSampleRate = sampleRate /2;
    private int trackChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int trackAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Keeps recordVoice's loop running; StartTask sets it, onStop clears it, and the loop checks
     * it once per pass.
     */
    private boolean isRecording = false;
    private AdView adView = null;

    /**
     * Capture format is 8000 Hz, mono, 16-bit, which is 16000 bytes per second of audio.
     */
    private final int recordBitDepth = 16;
    private int recordSampleRate = 8000;
    private int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int recordEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Display.getSize is missing on old platform levels; the NoSuchMethodError fallback reads the
     * older width and height getters.
     */
    private Point getScreenSize(Display display) {
        Point size = new Point();

        try {
            display.getSize(size);
        } catch (NoSuchMethodError err) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    private class RecordingTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("NewApi")
        protected Void recordAudio(Void... params) {
            // Catches every Throwable, so a microphone failure is only logged and the activity
            // keeps running without listening.
            try {
                recordVoice();
            } catch (Throwable t) {
                Log.e("KM", "Recording Failed:", t);
            }

            return null;
        }

        /**
         * Run in the UI thread after calling doInBackground() - may be empty
         *
         * @param result Result of the action
         */
        protected void finishRecording(Void result) {

        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            return recordAudio(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRecording(result);
        }
    }

    private void recordVoice() {
        // The minimum buffer size is also the read chunk; each pass reads one chunk and turns it
        // into one loudness value.
        int bufferSize = AudioRecord.getMinBufferSize(recordSampleRate, recordChannelConfig, recordEncoding);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recordSampleRate, recordChannelConfig, recordEncoding, bufferSize);

        audioRecord.startRecording();

        byte[] buffer = new byte[bufferSize];
        // Holds the last three chunk averages, written round-robin by counter % 3.
        float[] avgs = new float[3];

        int counter = 0;
        int offset = 0;

        // Holds the captured voice until it is saved
        int size = (60 * 60 * 1470);
        // 60 * 60 * 1470 is 5,292,000 bytes, about 330 seconds at 16000 bytes per second; offset
        // marks where the next chunk goes.
        byte[] bytes = new byte[size];
        // Counts consecutive quiet chunks during a phrase; the phrase ends on the 21st.
        int timesDetectedBelowThresholds = 0;

        while(isRecording) {
            // Stay quiet while the mouse is busy or a sound has just finished
            if(talking || hurt || dancing || quietPending || (System.currentTimeMillis() - lastPlayTime) < 1000){
                // Sleeps a second and checks again; no microphone data is read while these
                // conditions hold.
                try {
                    Thread.sleep(1000);
                } catch (Throwable t){}
                continue;
            }

            float average = 0.0f;

            // Number of bytes read; the average below divides by inputLength / 2 samples.
            int inputLength = audioRecord.read(buffer, 0, bufferSize);

            // Each sample is little-endian signed 16-bit: the low byte is masked, and the high
            // byte keeps its sign when shifted. Bytes 0x10, 0xFF give -240, counted as 240. The
            // result is the chunk's mean absolute amplitude.
            for (int t = 0; t < bufferSize; t += 2)
                average += (float) Math.abs((short) ((buffer[t] & 0xff) | (buffer[t+1] << 8))) / (inputLength / 2);

            avgs[counter % 3] = average;

            float movingAvg = 0.0f;

            // movingAvg is the sum of the three averages, not their mean, so averages of 200, 200
            // and 150 give 550 and cross the 500 start level.
            for (int i = 0; i < 3; i++)
                movingAvg += avgs[i];

            // Quiet chunks before speech are dropped, so the saved audio starts with the chunk
            // that first crosses 500.
            if (movingAvg >= 0.0f && movingAvg <= 500.0f && !recording) {
                // Silence...
                counter++;
                continue;
            }

            if (movingAvg > 500.0f && !recording) {
                // Posts to uiHandler for the listening animation; this chunk then falls to the
                // else branch below and is stored.
                recording = true;

                uiHandler.sendMessage(uiHandler.obtainMessage());
            }

            // The stop level of 400 is below the start level of 500, so sums between them keep the
            // phrase going and are stored. The post-increment test continues for counts 0 to 19.
            // That continue also skips counter++, so quiet chunks keep overwriting the same avgs
            // slot, and they are not stored.
            if (movingAvg >= 0.0 && movingAvg <= 400.0 && recording) {
                // Silence detected...
                if (timesDetectedBelowThresholds++ < 20)
                    continue;

                recording = false;

                Log.i("TAG", "Save audio to file. " + movingAvg);

                // The data chunk is offset bytes and chunkSize counts everything after the first 8
                // bytes, so the file is 44 + offset bytes. byteRate is 16 * 8000 * 1 / 8 = 16000.
                int subChunk2Size = offset;
                int chunkSize = 36 + subChunk2Size;
                long longSampleRate = recordSampleRate;
                int channels = 1;
                long byteRate = recordBitDepth * recordSampleRate * channels / 8;

                byte[] wavBytes = new byte[44 + subChunk2Size];

                // "RIFF"
                wavBytes[0] = 'R';
                wavBytes[1] = 'I';
                wavBytes[2] = 'F';
                wavBytes[3] = 'F';

                // Multi-byte header fields are little-endian, low byte first.
                wavBytes[4] = (byte) (0xff & (chunkSize));
                wavBytes[5] = (byte) (0xff & (chunkSize >> 8));
                wavBytes[6] = (byte) (0xff & (chunkSize >> 16));
                wavBytes[7] = (byte) (0xff & (chunkSize >> 24));

                // "WAVEfmt "
                wavBytes[8] = 'W';
                wavBytes[9] = 'A';
                wavBytes[10] = 'V';
                wavBytes[11] = 'E';
                wavBytes[12] = 'f';
                wavBytes[13] = 'm';
                wavBytes[14] = 't';
                wavBytes[15] = ' ';

                // 4 bytes, size of 16 in this case
                wavBytes[16] = (byte) 0x10;
                wavBytes[17] = 0x0;
                wavBytes[18] = 0x0;
                wavBytes[19] = 0x0;

                // 2 bytes, audio format
                wavBytes[20] = (byte) 1;
                wavBytes[21] = 0;

                // 2 bytes, number of channels
                wavBytes[22] = (byte) channels;
                wavBytes[23] = 0x0;

                // 4 bytes, sample rate
                wavBytes[24] = (byte) (0xff & (longSampleRate));
                wavBytes[25] = (byte) (0xff & (longSampleRate >> 8));
                wavBytes[26] = (byte) (0xff & (longSampleRate >> 16));
                wavBytes[27] = (byte) (0xff & (longSampleRate >> 24));

                // 4 bytes, byte rate
                wavBytes[28] = (byte) (0xff & (byteRate));
                wavBytes[29] = (byte) (0xff & (byteRate >> 8));
                wavBytes[30] = (byte) (0xff & (byteRate >> 16));
                wavBytes[31] = (byte) (0xff & (byteRate >> 24));

                // 2 bytes, block align: bytes per sample frame
                wavBytes[32] = (byte) (channels * recordBitDepth / 8);
                wavBytes[33] = 0x0;

                // 2 bytes, number of bits
                wavBytes[34] = (byte) recordBitDepth;
                wavBytes[35] = 0x0;

                // "data"
                wavBytes[36] = 'd';
                wavBytes[37] = 'a';
                wavBytes[38] = 't';
                wavBytes[39] = 'a';

                // 4 bytes, size of data
                wavBytes[40] = (byte) (0xff & (subChunk2Size));
                wavBytes[41] = (byte) (0xff & (subChunk2Size >> 8));
                wavBytes[42] = (byte) (0xff & (subChunk2Size >> 16));
                wavBytes[43] = (byte) (0xff & (subChunk2Size >> 24));

                // Copy recorded audio to wav byte array
                for (int i = 0; i < offset; i++) {
                    // Audio starts right after the 44-byte header, and only the first offset bytes
                    // of the buffer belong to this phrase.
                    wavBytes[i + 44] = bytes[i];
                }

                try {
                    // Each phrase overwrites the same cache file.
                    FileOutputStream dataOut = new FileOutputStream(recordingFile);
                    try {
                        dataOut.write(wavBytes);
                        dataOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Set before playback so touch, shake and the loop's guard all hold off while the
                // mouse talks.
                talking = true;

                PlaybackTask playbackTask = new PlaybackTask();
                // The microphone is freed before playback begins.
                audioRecord.release();

                // This thread is still inside RecordingTask's doInBackground; on these versions
                // execute() would queue behind it on the serial executor, so the thread pool is
                // used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    playbackTask.execute();
                }

                // Ends this listening pass; PlaybackTask starts a fresh RecordingTask once
                // playback finishes.
                break;
            }
            else {
                // Any loud chunk restarts the count of quiet chunks.
                timesDetectedBelowThresholds = 0;

                Log.i("TAG", "Recording Sound. " + movingAvg);

                // Appends the chunk at offset, which then grows by inputLength.
                for (int i = 0; i < inputLength; i++) {
                    bytes[offset + i] = buffer[i];
                }

                offset += inputLength;
            }

            counter++;
        }
        // Frees the mic when onStop ends the loop; after a saved phrase it is freed already.
        audioRecord.release();
    }

    private class PlaybackTask extends AsyncTask<Void, Void, Void> {
        /**
         * Streams recordingFile to an AudioTrack in min-buffer chunks, then clears talking, asks
         * for the normal animation and starts listening again.
         */
        protected Void playAudio(Void... params) {
            Log.v("KM", "Talking start...");

            AudioTrack track = null;

            try {
                int minBuffer = AudioTrack.getMinBufferSize(trackSampleRate, trackChannelConfig, trackAudioFormat);
                byte[] buffer = new byte[minBuffer];
                DataInputStream inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(recordingFile)));

                // In MODE_STREAM, write blocks until the data is queued, so the loop below
                // advances at playback speed.
                track = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        trackSampleRate,
                        trackChannelConfig,
                        trackAudioFormat,
                        minBuffer,
                        AudioTrack.MODE_STREAM);

                track.play();

                // Reading stops when the file is used up or when onStop clears running.
                while(inputStream.available() > 0 && running) {
                    // The last chunk may be shorter than the buffer, so only the bytes read are
                    // written.
                    int read = inputStream.read(buffer);

                    // Write out the buffer
                    track.write(buffer, 0, read);
                    Log.v("KM", "Talking still...");
                }

                try {
                    inputStream.close();
                }
                catch (Exception ex) {}
                try { Thread.sleep(100); } catch (Exception e) {}
                // Clearing talking and setting needsReset lets the next uiHandler message show the
                // normal animation.
                talking = false;
                needsReset = true;
            }
            catch (Throwable t) {
                // The flags are still cleared so the mouse does not stay talking. This return
                // skips the restart below, so listening resumes only when onStart runs StartTask
                // again.
                Log.e("KM", "Playback Failed");
                talking = false;
                needsReset = true;
                return null;
            }

            // Frees the track and starts a new listening pass.
            try {
                track.stop();
                track.release();

                RecordingTask recordingTask = new RecordingTask();

                if(recordingTask.getStatus() != Status.RUNNING) {
                    recordingTask.execute();
                }
            }
            catch (Throwable t) {}

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return playAudio(params);
        }
    }

    protected SoundPlayer createSound(int rawId) {
        return new SoundPlayer(this, rawId);
    }

    @Override
    public void onBackPressed() {
        // AdHelper decides whether an ad is shown before the normal back handling.
        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talking_mouse);

        animationView = findViewById(R.id.custom_animation_view);

        screenSize = getScreenSize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());

        animationView.loadSprites(screenSize.x, screenSize.y);

        // AD
        adView = findViewById(R.id.adView);
        final AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the system music stream, which the AudioTrack playback uses, to its maximum
        // volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        try {
            // A new, uniquely named file in the cache directory holds each saved phrase for this
            // activity instance.
            recordingFile = File.createTempFile("recording", ".pcm", getCacheDir());
        }
        catch (IOException e) {
            throw new RuntimeException("Couldn't create file on SD card", e);
        }

        // Picks one animation per message from the flags, in order: talking, listening, hurt,
        // dancing, then reset.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Handled before the initializing check, so the first redraw happens even before
                // StartTask finishes.
                if(redrawPending) {
                    animationView.setNormalEnable(true);
                    animationView.invalidate();
                    redrawPending = false;
                }

                if(initializing)
                {
                    return;
                }

                Log.i("KM", "currentBottom =" +
                        ", talkingActive=" + talking +
                        ", hurtActive=" + hurt +
                        ", danceActive= " + dancing +
                        " ,boredActive=" + bored +
                        " ,recording=" + recording +
                        ", reset=" + needsReset);

                try {
                    if(talking) {
                        animationView.setTalkingEnable(true);
                        animationView.invalidate();
                    }
                    else if(recording) {
                        animationView.setListeningEnable(true);
                        animationView.invalidate();
                    }
                    else if (hurt) {
                        Log.i("KM", "Showing Hurt Animation");
                        animationView.setHurtEnable(true);
                        animationView.invalidate();
                    }
                    else if (dancing) {
                        animationView.setDancingEnable(true);
                        animationView.invalidate();
                    }
                    else if(needsReset) {
                        animationView.setNormalEnable(true);
                        animationView.invalidate();
                        needsReset = false;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // A press is ignored while talking, dancing, listening or starting up. Returning false for
        // ACTION_DOWN means the view gets no further events of that gesture.
        animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = false;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (talking || dancing || recording || initializing) {
                        return false;
                    }

                    bored = false;
                    hurt = true;
                    // Each touch gets its own Timer, ticking every 350 ms from now; HurtTimerTask
                    // cancels itself on its 14th run, about 4.5 seconds later.
                    Timer hurtTimer = new Timer();
                    hurtTimer.schedule(new HurtTimerTask(), new Date(), 350);
                    try {
                        roarSound.play();
                    } catch (Exception ex) {
                    }

                    touched=true;
                }
                return touched;
            }

        });
        try {
            // Each sound has its own try, so one failing resource leaves the other usable; a
            // failed one stays null.
            danceSound = createSound(R.raw.dance);
        }
        catch(Throwable t) {
            Log.i("KM", "Error Creating Sounds", t);
        }

        try {
            roarSound = createSound(R.raw.mouse_roar);
        }
        catch(Throwable t) {
            Log.i("KM", "Error Creating Sounds", t);
        }

        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Uses the first accelerometer; with none, mAccelerometer stays null and onStart registers
        // no listener, so shaking has no effect.
        List<Sensor> accelerometers = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(accelerometers.size() > 0) {
            mAccelerometer = accelerometers.get(0);
        }

        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        animationView.stopAllSprites();
        try{ danceSound.release(); } catch (Throwable t) {}
        try{ roarSound.release(); } catch (Throwable t) {}
        super.onDestroy();

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Shakes count only while the mouse is idle.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3 && !talking && !hurt && !recording && !dancing) {

            currentSensorTime = System.currentTimeMillis();
            // Readings less than 100 ms after the last accepted one are skipped.
            if((currentSensorTime - lastSensorTime) > 100) {

                long diffTime = (currentSensorTime - lastSensorTime);
                lastSensorTime = currentSensorTime;

                accelX = event.values[0];
                accelY = event.values[1];
                accelZ = event.values[2];

                // Speed is the change in the summed axes per millisecond, times 10000: a change of
                // 15 over 110 ms gives about 1364, above the 1300 threshold.
                float speed = Math.abs(accelX + accelY + accelZ - prevX - prevY - prevZ)/ diffTime * 10000;

                shakeLevel = speed;

                float threshold = 1300;

                if (shakeLevel > threshold) {

                    bored = false;
                    // dancing blocks further sensor handling until DanceTimerTask ends the dance.
                    dancing = true;
                    danceSound.playLooping();
                }

                prevX = accelX;
                prevY = accelY;
                prevZ = accelZ;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are not used
    }

    @Override
    public void onStart() {
        super.onStart();

        redrawPending = true;
        initializing=true;
        running=true;

        timer = new Timer();
        // Both tasks share one Timer thread, so they run one after the other, every 250 ms
        // starting now.
        timer.schedule(new ResetTimerTask(), new Date(), 250);
        timer.schedule(new DanceTimerTask(), new Date(), 250);

        if(mAccelerometer != null ) {
            mSensorManager.registerListener(TalkingMouseActivity.this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        StartTask startTask = new StartTask();
        startTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();

        // running ends playback after its current chunk; isRecording ends the microphone loop at
        // its next check, which can be up to a second later while it sleeps.
        running = false;
        isRecording = false;

        // STOP ALL TIMERS, TASKS AND SENSOR MANAGERS HERE -- MAKE SURE IF
        // ANY ARE NULL THAT THEY ARE CAUGHT
        try{ timer.cancel(); } catch (Throwable t) {}
        try{ mSensorManager.unregisterListener(this); } catch (Throwable t) {}
        // pause stops the music, and stop clears looping so it is not restarted.
        try{ danceSound.pause(); } catch (Throwable t) {}
        try{ danceSound.stop(); } catch (Throwable t) {}
    }

    private class HurtTimerTask extends TimerTask {
        int ticks = 0;

        @Override
        public void run() {
            if(hurt) {
                // ticks++ == 13 is true on the 14th run, which ends the hurt state and requests a
                // reset; every run, including that one, posts a message.
                if(ticks++ == 13) {
                    ticks=0;
                    this.cancel();
                    hurt = false;
                    needsReset = true;
                }
                animationView.setHurtEnable(true);
                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
        }
    }

    private class DanceTimerTask extends TimerTask {

        @Override
        public void run() {
            if(dancing) {
                // Ends the dance on the 36th tick; quietPending then makes the recording loop wait
                // until a SoundPlayer completion clears it.
                if(++danceTicks >= 36) {
                    dancing=false;
                    danceTicks=0;
                    quietPending = true;
                    try{ danceSound.pause(); } catch (Throwable t) {}
                    try{ danceSound.stop(); } catch (Throwable t) {}
                    needsReset=true;
                }

                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
        }
    }

    private class ResetTimerTask extends TimerTask {

        @Override
        public void run() {
            // Posts a message on every run except when nothing is talking or listening while hurt,
            // dancing or bored is set; hurt and dance have their own timers posting then.
            if (resetPending) {
                resetPending = false;
                needsReset=true;
                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
            else if (!talking && !hurt && !dancing && !recording && !bored) {
                Log.e("KM", "reset in talking=");

                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
            else if(!talking) {
                if(!hurt && !dancing && !recording && !bored) {
                    Log.e("KM", "reset in talking=");

                    uiHandler.sendMessage(uiHandler.obtainMessage());
                }
                if(recording) {
                    uiHandler.sendMessage(uiHandler.obtainMessage());
                }
            }
            // Talking: keep refreshing the animation
            else {
                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
        }
    }
}
