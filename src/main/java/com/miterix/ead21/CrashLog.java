/*
 * Captures uncaught exceptions as stack-trace files in an app-private directory and later uploads
 * them to a web server, deleting each file the server accepts. initialise must run first, because
 * it sets logDir, which the other methods read, and installs the handler that calls
 * createCrashLog. sendLogs lists the pending files and hands them to one background thread. That
 * thread posts each file as a form and then clears crashLogThread, so a later sendLogs call can
 * start another.
 */
package com.miterix.ead21;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CrashLog {
    private static final String CRASHLOG_DIR = "crashlog";
	private static final String STACK_TRACE_EXTENSION = ".stack";
    private static final String CRASHLOG_PHP = "/online/crashlog.php";
	private static File logDir;
    /**
     * Filled from the package's versionName by sendLogs just before the upload thread starts; it
     * stays "" if the lookup fails.
     */
    private static String version = "";
    /**
     * Non-null while an upload thread runs; run() sets it back to null after its last file.
     */
    private static Thread crashLogThread;

    public static void initialise(Context context) {
        logDir = new File(context.getFilesDir(), CRASHLOG_DIR);
        //noinspection ResultOfMethodCallIgnored
        logDir.mkdirs();
        UncaughtExceptionHandler currentHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // Skips the install when a CustomExceptionHandler is already the default, so repeated
        // calls don't chain the handler to itself and write each crash twice.
        if (!(currentHandler instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CustomExceptionHandler());
        }
    }

    // Send all collected crash logs to the web server
    public static void sendLogs(Context context) {
        // Make sure only one crash log send thread is running at a time
        if (crashLogThread == null) {
            File[] list = logDir.listFiles();
            // Nothing starts when there are no files or no connection; the files stay for a later
            // call.
            if (list != null && list.length > 0 && NetServer.isOnline(context)) {
                version = "";
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The thread gets only the files listed here, so traces written after this point
                // wait for the next call.
                crashLogThread = new CrashLogThread(list);
                crashLogThread.start();
            }
        }
    }

    // Upload crash logs
    private static class CrashLogThread extends Thread {
        File[] logFiles;

        public CrashLogThread(File[] list) {
            logFiles = list;
        }

        public void run() {
            HttpURLConnection connection = null;
            for (File logFile : logFiles) {
                String logText = getTraceText(logFile);
                // Names come from createCrashLog as yyyyMMdd-kkmm.stack, so characters 0–7 are the
                // date and 9–12 are the hour and minute, skipping the dash at position 8.
                String logDate = logFile.getName().substring(0, 8);
                String logTime = logFile.getName().substring(9, 13);
                try {
                    URL url = new URL(NetServer.getCrashLogUrl() + CRASHLOG_PHP);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", Version.getUserAgent());
                    connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

                    String platform = "platform=android&";
                    String os = "os=" + android.os.Build.VERSION.SDK_INT + "&";
                    String ver = "version=" + Uri.encode(version) + "&";
                    String date = "date=" + logDate + "&";
                    String time = "time=" + logTime + "&";
                    // The trace text is sent as the last field; it and the version are URL-encoded
                    // so that their characters cannot split or end a form field.
                    String info = "info=" + Uri.encode(logText);
                    connection.setDoOutput(true);
                    try (DataOutputStream wr = new DataOutputStream(
                            connection.getOutputStream())) {
                        // writeBytes sends only the low byte of each char; every field here is
                        // ASCII, because the free-text fields have been URL-encoded.
                        wr.writeBytes(platform + os + ver + date + time + info);
                        wr.flush();
                    }
                    // Only a 200 reply deletes the file; after any other reply or an exception the
                    // file remains and is sent again by a later sendLogs.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        logFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }

            // Indicate that this thread is finished
            crashLogThread = null;
        }
    }

	public static void createCrashLog(Throwable ex) {
		System.out.println("createCrashLog");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // kk gives hours 1–24; the fixed US English locale keeps the name in the digit layout that
        // CrashLogThread cuts apart.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-kkmm", new Locale("en", "US"));
		StringBuilder buffer = new StringBuilder();
		buffer.append(formatter.format(cal.getTime()));
		buffer.append(STACK_TRACE_EXTENSION);
        try {
            File file = new File(logDir, buffer.toString());
            PrintWriter pw = new PrintWriter(file);
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        System.out.println(getTraceCount());
	}

	public static class CustomExceptionHandler implements
			UncaughtExceptionHandler {
		private UncaughtExceptionHandler defaultUEH;

		// Remember the handler that was installed before this one
		public CustomExceptionHandler() {
			// Runs inside initialise before setDefaultUncaughtExceptionHandler, so this captures
			// the handler that was the default before it.
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}

		public void uncaughtException(Thread t, Throwable ex) {
			CrashLog.createCrashLog(ex);
			// Pass the exception on to the previous default handler
			defaultUEH.uncaughtException(t, ex);
		}
	}

    public static int getTraceCount() {
        return logDir.listFiles().length;
    }

    public static String getTrace(int index) {
        // The index counts into listFiles order, which File does not sort; an out-of-range index
        // gives an empty string.
        File[] logFiles = logDir.listFiles();
        if (index >= 0 && index < logFiles.length)
            return getTraceText(logFiles[index]);
        else
            return "";
    }

    /**
     * Reads the whole file in 100-char chunks into one string; any read error is printed and
     * yields "", not partial text.
     */
    public static String getTraceText(File file) {
        String result = "";
        try {
            FileReader reader = new FileReader(file);
            char[] buf = new char[100];
            int count;
            StringBuilder sb = new StringBuilder();
            while ((count = reader.read(buf)) > 0)
                for (int i = 0; i < count; i++)
                    sb.append(buf[i]);
            result = sb.toString();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
