/*
 * Records up to two seconds of mono 16-bit microphone audio at 44100 Hz on a worker thread and
 * later plays it back on a second thread. The status field moves from IDLE to RECORDING to READY,
 * then to REPLAYING and back to READY, with ERROR kept until getError is called; callers poll
 * getStatus to follow it. While recording, the peak amplitude of each of 100 slices is stored so
 * updateProgressImage can paint a bar into the static image that makeProgressImage must create
 * first. After recording, the buffer is trimmed by ClipSound.clip when that returns a result, and
 * replay plays whatever the buffer then holds.
 */
package com.miterix.ead21;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RecordSound
{
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_REPLAYING = 3;
    public static final int STATUS_ERROR = 5;

    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // Save data as shorts, 2 bytes/short
    private static final int RECORDER_SAMPLERATE = 44100; // Standard rate
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int RECORDER_SLICES = 100; // to show how much recorded on a  progress bar
    private static final int RECORDER_TIME = 2; // maximum length in seconds
    /**
     * 44100 × 2 = 88200 samples for the full recording.
     */
    private static final int RECORDER_SAMPLES = RECORDER_SAMPLERATE * RECORDER_TIME;
    /**
     * 88200 / 100 = 882 samples, so each progress slice covers 20 ms.
     */
    private static final int RECORDER_SAMPLES_PER_SLICE = RECORDER_SAMPLES / RECORDER_SLICES;
    /**
     * 88200 / 10 = 8820 samples of lead-in read before the slices.
     */
    private static final int PRE_RECORDER_SAMPLES = RECORDER_SAMPLES / 10; // a fifth of a second

    private AudioRecord recorder = null;
    private AudioTrack player = null;
    private Thread recordingThread = null;
    private Thread replayThread = null;
    /**
     * Volatile because the recording and replay threads write it while the UI thread polls it.
     */
    private volatile int status = STATUS_IDLE;

    private String error_message = "";
    private short[] recordBuffer;
    /**
     * Also the slice loop counter, so another thread reading it sees how many slices have been
     * filled.
     */
    private volatile int no_of_slices;
    /**
     * Peak absolute amplitude of each slice, used only for the progress colours.
     */
    private short[] recordSliceMax;

    /**
     * Static, so every instance shares one progress image; it is set only by makeProgressImage.
     */
    private static Canvas progressCanvas;
    private static Bitmap progressBitmap;
    private static ImageView progressImage;
    private static int progressWidth;
    private static int progressHeight;
    /**
     * Index of the first slice not yet painted, so each slice is drawn once.
     */
    private static int prevProgress;

    //===========================================================================
    //
    //      Recording
    //
    //===========================================================================

    public int getStatus()
    {
        return status;
    }

    public void start()
    {
        // The buffer size, 2 × 44100 × 2 = 176400 bytes, holds the whole two seconds.
        recorder = new AudioRecord (MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,
                BYTES_PER_SAMPLE * RECORDER_SAMPLERATE * RECORDER_TIME );
        // A microphone that can't be opened (no permission, held by another app) leaves the
        // recorder uninitialised; it is released and reported.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            error_message = "Cannot start audio recorder";
            status = STATUS_ERROR;
        } else {
            // Status is set before the thread starts, so a poll right after start already sees
            // RECORDING.
            status = STATUS_RECORDING;
            recordingThread = new Thread(new Runnable()
            {
                public void run()
                {
                    recordAudioData();
                }
            }, "AudioRecorder Thread");
            recordingThread.start();
        }
    }

    private void recordAudioData ()
    {
        short [] tempBuffer = new short [RECORDER_SAMPLERATE * RECORDER_TIME];
        recordBuffer = new short [RECORDER_SAMPLERATE * RECORDER_TIME];
        recordSliceMax = new short[RECORDER_SLICES];

        recorder.startRecording();
        // The lead-in lands at the start of recordBuffer and is then overwritten by slice 0, so it
        // is in effect discarded.
        recorder.read(recordBuffer, 0, PRE_RECORDER_SAMPLES);

        // Read maximum amplitude for each slice, and save all data too
        for (no_of_slices = 0; no_of_slices < RECORDER_SLICES; no_of_slices++) {
            // For example slice 3 starts at 3 × 882 = 2646.
            int offset = no_of_slices * RECORDER_SAMPLES_PER_SLICE;
            recorder.read(tempBuffer, 0, RECORDER_SAMPLES_PER_SLICE);
            short max = 0;
            for (int i = 0; i < RECORDER_SAMPLES_PER_SLICE; i++) {
                recordBuffer[offset + i] = tempBuffer[i];
                // max tracks the largest absolute value: positive samples are compared directly
                // and negative ones against -max.
                if (tempBuffer[i] > max) {
                    max = tempBuffer[i];
                } else if (tempBuffer[i] < -max) {
                    max = (short) -tempBuffer[i];
                }
                recordSliceMax[no_of_slices] = max;
            }
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        recordingThread = null;

        // When ClipSound.clip returns null, the full untrimmed recording is kept.
        short [] shortenedBuffer = ClipSound.clip(recordBuffer);
        if (shortenedBuffer != null) {
            recordBuffer = shortenedBuffer;
        }
        // READY is set last, so replay is only offered once the final buffer is in place.
        status = STATUS_READY;
    }

    public static ImageView makeProgressImage(Context context)
    {
        progressHeight = Font.getImageSize(Font.LARGE);
        // The bar is five times as wide as it is high, and each slice gets a hundredth of that
        // width.
        progressWidth = 5 * progressHeight;
        prevProgress = 0;

        progressImage = new ImageView(context);
        progressBitmap = Bitmap.createBitmap(progressWidth, progressHeight, Bitmap.Config.ARGB_8888);
        progressCanvas = new Canvas(progressBitmap);
        Paint paint = new Paint();

        paint.setStrokeWidth (5);
        paint.setColor(Colour.getControlBackground());
        progressCanvas.drawRect(0, 0, progressWidth -1, progressHeight -1, paint);
        paint.setColor(Colour.getLabel());
        paint.setTextSize(progressHeight/2);
        // The label's baseline sits at 7/8 of the height, starting 5 px from the left.
        progressCanvas.drawText(context.getString(R.string.record), 5, 7*progressHeight/8, paint );

        progressImage.setImageBitmap(progressBitmap);
        progressImage.setLayoutParams(new LinearLayout.LayoutParams(progressWidth, progressHeight));
        progressImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return progressImage;
    }

    public void clearProgressImage()
    {
        Paint paint = new Paint();
        paint.setStrokeWidth (1);
        paint.setColor(Color.rgb(0, 0, 0));
        // Paint's default fill style means the whole bar is painted black.
        progressCanvas.drawRect(0, 0, progressWidth -1, progressHeight -1, paint);
    }

    public void updateProgressImage()
    {
        Paint paint = new Paint();
        int slices;
        // no_of_slices is read into slices at each loop test, so slices finished while drawing are
        // included and prevProgress ends at the last count seen.
        for (int i = prevProgress; i < (slices = no_of_slices); i++) {
            if (recordSliceMax[i] < 32000) {
                // Green brightness scales with the log of the peak: a peak of 1000 gives 255 × ln
                // 1000 / ln 32000 ≈ 169; peaks of 32000 or more are drawn red.
                paint.setColor(Color.rgb(0, (int) (255 * Math.log(recordSliceMax[i]) / Math.log(32000)), 0));
            } else {
                paint.setColor(Color.rgb(255, 0, 0));
            }
            progressCanvas.drawRect(i * progressWidth / RECORDER_SLICES, 0, (i+1) * progressWidth / RECORDER_SLICES, progressHeight - 1, paint);
        }
        prevProgress = slices;
        // postInvalidate can be called from a thread other than the UI thread.
        progressImage.postInvalidate ();
    }

    //===========================================================================
    //
    //      Replay
    //
    //===========================================================================

    public void replay()
    {
        // Stream mode with the minimum buffer size; the recording is fed in by write on the replay
        // thread.
        int buffersize = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RECORDER_SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);

        if (player.getState() != AudioTrack.STATE_INITIALIZED) {
            player.release();
            player = null;
            error_message = "Cannot start audio player";
            status = STATUS_ERROR;
        } else {
            status = STATUS_REPLAYING;
            replayThread = new Thread(new Runnable()
            {
                public void run()
                {
                    replayAudioData();
                }
            }, "AudioReplay Thread");
            replayThread.start();
        }
    }

    public String getError()
    {
        // Reading the error also resets status to IDLE, so a caller polling for ERROR sees it only
        // once.
        status = STATUS_IDLE;
        return error_message;
    }

    private void replayAudioData()
    {
        player.play();
        // In stream mode this write blocks until the whole recording has been handed to the track.
        player.write(recordBuffer, 0, recordBuffer.length);
        player.stop();
        player.release();
        player = null;
        replayThread = null;
        status = STATUS_READY;
    }


}
