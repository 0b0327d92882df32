/*
 * Runs one background job at a time, a server check or a file download, and exposes its state
 * through static fields that the UI polls. The start methods set mode and a running status before
 * starting the thread, so the first poll already sees the job as running; the worker publishes its
 * final status last and then clears thread. A finished sound delta download switches mode before
 * the delta is applied, so polling shows row progress for that step.
 */
package com.miterix.ead21;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class Updater {
    /**
     * The mode picks which progress views getProgress fills and whether cancel and getErrorMessage
     * act.
     */
    protected static final int MODE_NONE     = 0;
    protected static final int MODE_SERVER   = 1;
    protected static final int MODE_DOWNLOAD = 2;
    protected static final int MODE_APPLY_DELTA = 3;

    /**
     * Volatile because worker threads write these while the UI thread reads them.
     */
    protected static volatile int mode = MODE_NONE;
    protected static volatile int status;

    protected static Update update;
    protected static File targetFile;
    protected static String lastError;
    protected static volatile Thread thread;
    protected static String userAgent;

	public static void startServer() {  // Check server
        mode = MODE_SERVER;
        status = Bead2.BS_RUNNING;
        thread = new Thread(new ServerRunnable());
        thread.start();
    }

    /**
     * Reports success or failure of reaching the server as the final status.
     */
    public static class ServerRunnable implements Runnable {
        public void run() {
            status = NetServer.checkUrl(NetServer.BEAD) ? Bead2.BS_FINISHED : Bead2.BS_FINISHED_ERROR;
            thread = null;
        }
    }

    public static void startDownload(Update upd, File file) {  // File content
        mode = MODE_DOWNLOAD;
        update = upd;
        targetFile = file;
        status = Bead2.BS_RUNNING;
        thread = new Thread(new DownloadRunnable());
        thread.start();
    }

    public static class DownloadRunnable implements Runnable {
        public void run() {
            Bead2.setBaseUrl(NetServer.getBeadUrl(), Version.getUserAgent());
            Bead2.setEAD(update.filename, targetFile);
            Bead2.doDownload();
            // Only a finished delta download is applied; the status published below is the
            // download's status, read after the apply.
            if (Bead2.getStatus() == Bead2.BS_FINISHED && update.type == Update.SOUND_DELTA) {
                mode = MODE_APPLY_DELTA;
                SoundDelta.apply(update.content);
            }
            status = Bead2.getStatus();
            thread = null;
        }
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Fills whichever views are non-null for the current mode; an unknown mode, such as none,
     * changes nothing.
     */
    public static void getProgress(Context context, ProgressBar progressBar, TextView action, TextView progress, TextView error) {
        switch(mode) {
            case MODE_SERVER:
                if (action != null) action.setText(R.string.check_server);
                if (progress != null) progress.setText("");
                if (error != null) error.setText("");
                break;
            case MODE_DOWNLOAD:
                int fileSize = Bead2.getFileSize();
                // A size of 0 means no size is known yet, so "connecting" is shown; e.g. size 2000
                // with 500 received sets the bar to 500 of 2000.
                if (fileSize == 0) {
                    if (progress != null) progress.setText(context.getString(R.string.connecting));
                } else {
                    if (progressBar != null) {
                        progressBar.setMax(fileSize);
                        progressBar.setProgress(Bead2.getBytesReceived());
                    }
                    if (progress != null) progress.setText(Bead2.getProgressMessage(context));
                }
                if (error != null) error.setText(Bead2.getErrorMessage(context));
                break;
            case MODE_APPLY_DELTA:
                if (progressBar != null) {
                    progressBar.setMax(SoundDelta.getDeltaNoOfRows());
                    progressBar.setProgress(SoundDelta.getDeltaRowNo());
                }
                if (action != null) action.setText(R.string.apply_updates);
                if (progress != null) progress.setText(String.format(context.getString(R.string.delta_progress), SoundDelta.getDeltaRowNo(), SoundDelta.getDeltaNoOfRows()));
                if (error != null) error.setText("");
                break;
        }
    }

    /**
     * Only download mode has error text; every other mode returns an empty string.
     */
    static String getErrorMessage(Context context) {
        switch(mode) {
            case MODE_DOWNLOAD:
                return Bead2.getErrorMessage(context);
        }
        return "";
    }

    public static void destroy() {
    }

    /**
     * Busy exactly while a worker thread has not yet cleared thread.
     */
    public static boolean isBusy() {
        return thread != null;
    }

    /**
     * Only a download can be cancelled; other modes ignore the call.
     */
    public static void cancel() {
        switch(mode) {
            case MODE_DOWNLOAD: Bead2.cancel(); break;
        }
    }

}
