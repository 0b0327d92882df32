/*
 * Downloads one remote file, either a named file or a numbered dataset (public, or private with an
 * email and password), as a stream of 16-byte headers and CRC32-checked data beads over repeated
 * HTTP GET requests. Callers call setBaseUrl, then setEAD or setPA, with setUserInfo after setPA
 * for private data. They then call startDownload to run on a BeadThread or doDownload to run on
 * the calling thread. downloadBeadFile repeats downloadBead, each request resuming at
 * file_bytes_received and appending verified beads to a temp file, then checks total size and
 * checksum and unzips or renames the result. All state is static, so only one download can run at
 * a time, and progress is read through status and the getters.
 */
package com.miterix.ead21;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Downloads a file from the server as a sequence of checksummed beads.
 *
 */
@SuppressWarnings("StringConcatenationMissingWhitespace")
public class Bead2 {

    /**
     * Server root substituted as the first %s of every request URL.
     */
    private static String baseUrl;

    private static boolean ead;            // true for a named remote file, false for a dataset
    private static String remote_filename = "";
    private static File localFile;      // full pathname of the file to be downloaded/extracted
    private static int version;
    private static int datasetId;       // database dataset ID

    private static boolean personal;
    private static String emailAddress;    // user info for private file
    private static String password;

    /**
     * Parent of localFile; holds the temp file and is the target when a zip is unpacked.
     */
    private static File localDir;
    /**
     * Opened by downloadBeadFile and written by downloadBead, one verified bead at a time, in
     * offset order.
     */
    private static FileOutputStream outStream;
    /**
     * Set by startDownload and cleared by BeadThread when its run ends, so null means no
     * background download is active.
     */
    private static Thread downloadThread;

    /**
     * Total length from the start-of-file header; 0 means not yet known, which keeps
     * downloadBeadFile's loop requesting.
     */
    private static int file_size;
    /**
     * Count of verified bytes written; it is both the offset sent with the next request and the
     * offset each bead header must carry.
     */
    private static int file_bytes_received;
    /**
     * CRC32 sent in the end-of-file header, compared with the finished temp file.
     */
    private static int file_checksum;
    public static int bead_error;

    /**
     * Volatile because cancel() and the status getters may run on another thread than the download
     * loops that test it.
     */
    public static volatile int status;
    public static final int BS_IDLE = 0;
    public static final int BS_RUNNING = 1;
    public static final int BS_FINISHED = 3;
    public static final int BS_FINISHED_ERROR = 4;
    public static final int BS_CANCELLED = 5;

    /**
     * Filled in by downloadBead with the resume offset, bead size, platform name, last error_code
     * and the attempt counter, after the name or dataset fields.
     */
    private static final String EAD_URL = "%s/online/getbead2.php?fn=%s&off=%d&nb=%d&pl=%s&ec=%d&att=%d";
    private static final String PA_PERSONAL_URL = "%s/online/getdataset.php?ver=%d&id=%d&email=%s&pw=%s&off=%d&nb=%d&pl=%s&ec=%d&att=%d";
    private static final String PA_PUBLIC_URL = "%s/online/getdataset.php?ver=%d&id=%d&off=%d&nb=%d&pl=%s&ec=%d&att=%d";

    private static final String FILE_TEMP_FILENAME = "bead2.tmp";

    /**
     * Limit on consecutive failed requests; a request that ends without error resets the count.
     */
    private static final int MAX_RETRIES = 10;

    /**
     * 0 means the last request ended without error; the value is also sent back to the server in
     * the next URL, and values from 100 up carry a code from a server error header.
     */
    private static int error_code;
    private static final int INCORRECT_HEADER_SIZE = 1;
    private static final int INCORRECT_FILE_HEADER_MARKER = 2;
    private static final int INCORRECT_DATA_HEADER_SIZE = 3;
    private static final int INCORRECT_BEAD_LENGTH = 4;
    private static final int INCORRECT_BEAD_OFFSET = 5;
    private static final int INCORRECT_BEAD_CHECKSUM = 6;
    private static final int INCORRECT_HEADER_MARKER = 7;
    private static final int TEMP_FILE_ERROR = 8;
    private static final int TEMP_FILE_CREATION_ERROR = 9;
    private static final int TEMP_FILE_CLOSE_ERROR = 10;
    private static final int NO_DATA_RECEIVED = 11;
    private static final int INCORRECT_FILE_SIZE = 12;
    private static final int INCORRECT_FILE_CHECKSUM = 13;

    private static final int IO_EXCEPTION = 14;
    private static final int FILE_NOT_FOUND = 100;

    static final int IN_BUFFER_BYTES = 32 * 1024;     // 32kb read chunk
    private static final int BEAD_SIZE = 16384;
    /**
     * Four 32-bit little-endian ints: marker, offset, size, checksum.
     */
    private static final int HEADER_SIZE = 16;
    private static final long HEADER_MARKER_BEAD     = -1437226411;     // a bead follows
    private static final long HEADER_MARKER_FILE     = 1437226410;      // start of file
    private static final long HEADER_MARKER_EOS      = -1600106416;     // end of stream
    private static final long HEADER_MARKER_EOF      = -1431677611;     // end of file
    private static final long HEADER_MARKER_ERROR    = -5570646;        // download failed

    /**
     * Buffer between the HTTP stream and getBlock; in_buffer_bytes is how much of it was filled by
     * the last read and in_buffer_used how much getBlock has consumed.
     */
    private static byte[] in_buffer;
    private static int in_buffer_bytes;
    private static int in_buffer_used;

    /**
     * Incremented on every request and sent as att=.
     */
    private static int attempt = 1000;

    private static String userAgent;

    public static void setBaseUrl(String url, String agent) {
        baseUrl = url;
        userAgent = agent;
    }

    /**
     * A name containing ".zip" is unpacked into localDir at the end instead of being renamed to
     * file.
     */
    public static void setEAD(String name, File file) {
        ead = true;
        remote_filename = name;
        localFile = file;
    }

    /**
     * Clears personal, so setUserInfo must come after this call for a private dataset.
     */
    public static void setPA(int version_code, int dataset_id, File file) {
        ead = false;
        personal = false;
        datasetId = dataset_id;
        version = version_code;
        localFile = file;
    }

    public static void setUserInfo(String email, String pw) {
        personal = true;
        emailAddress = email;
        password = pw;
    }

    /**
     * Resets counters, creates the target directory and returns at once while a BeadThread runs
     * downloadBeadFile; poll getStatus for the outcome.
     */
    public static void startDownload() {
        status = BS_IDLE;
        file_size = 0;
        file_bytes_received = 0;
        file_checksum = 0;
        error_code = 0;
        localDir = localFile.getParentFile();
        //noinspection ResultOfMethodCallIgnored
        localDir.mkdirs();
        downloadThread = new BeadThread();
        downloadThread.start();
    }

    /**
     * Same reset as startDownload, but downloads on the calling thread and returns only when
     * downloadBeadFile has finished.
     */
    public static void doDownload() {
        status = BS_IDLE;
        file_size = 0;
        file_bytes_received = 0;
        file_checksum = 0;
        error_code = 0;
        localDir = localFile.getParentFile();
        //noinspection ResultOfMethodCallIgnored
        localDir.mkdirs();
        downloadBeadFile();
    }

    public static int getStatus() {
        return status;
    }

    public static int getBytesReceived() {
        return file_bytes_received;
    }

    public static int getFileSize() {
        return file_size;
    }

    /**
     * Example: 2,500,000 bytes of a 5,000,000-byte file gives "2.5Mb, " plus 2500000/(5000000/100)
     * = 50 percent; sizes under 100 multiply first because file_size/100 would be 0.
     */
    public static String getProgressMessage(Context context) {
        String msg;
        int bytes = file_bytes_received;
        if (bytes == 0)
            msg = context.getString(R.string.connecting);
        else {
            if (bytes > 1000000)
                msg = String.format("%.01fMb, ", (float)bytes / 1000000.0);
            else
                msg = String.format("%dkb, ", bytes / 1024);
            if (file_size > 0) {
                int percent = file_size >= 100 ? file_bytes_received / (file_size / 100)
                                               : file_bytes_received * 100 / file_size;
                msg = msg + String.format(" %d%%", percent);
            }
        }
        return msg;
    }

    /**
     * Empty when no error has been recorded.
     */
    public static String getErrorMessage(Context context) {
        return error_code > 0 ?
                String.format(context.getString(R.string.bead_error), error_code) : "";
    }

    /**
     * Only sets the flag; downloadBead and downloadBeadFile stop at their next status test, so the
     * current bead still completes and no crash log is written for a cancelled incomplete file.
     */
    public static void cancel() {
        status = BS_CANCELLED;
    }


    //=== General Functions ========================================================================


    //--- check - check for error and set code
    private static boolean check(boolean test, int error) {
        // Records the code only on failure and returns the test, so checks chain with &=; a later
        // failing check overwrites an earlier code.
        if (!test)
            error_code = error;
        return test;
    }


    //--- getInt - get an int from the input buffer
    private static int getInt(byte[] buffer, int start, int fin) {
        // Reads bytes from fin down to start, so buffer[start] is the lowest byte: bytes
        // 0x01,0x02,0x00,0x00 give 0x0201 = 513.
        int value = 0;
        for (int i = fin; i >= start; i--)
            value = (value << 8) + (buffer[i] & 0xff);
        return value;
    }


    //--- getBlock - get a block of length bytes from the input stream; wait if the data isn't available yet
    private static int getBlock(InputStream in, byte[] buffer, int length) throws IOException {
        // Returns the number of bytes copied, which is less than length if the stream ends or 200
        // empty reads with 100 ms sleeps (about 20 seconds) pass.
        int avail, delay_count = 0;

        // Allocated lazily because downloadBead drops the buffer at the start of each request.
        if (in_buffer == null) {
            in_buffer = new byte[IN_BUFFER_BYTES];
            in_buffer_bytes = 0;
            in_buffer_used = 0;
        }

        int pos = 0;
        while (pos < length && delay_count < 200) {         // allow 20 seconds for file transfer
            if (in_buffer != null) {
                avail = in_buffer_bytes - in_buffer_used;
                if (avail > 0) {
                    int len = length - pos;
                    if (avail <= len)
                        len = avail;
                    System.arraycopy(in_buffer, in_buffer_used, buffer, pos, len);
                    in_buffer_used += len;
                    pos += len;
                } else {
                    // Refill only once every buffered byte is consumed; a read of -1 marks the end
                    // of the stream.
                    in_buffer_bytes = in.read(in_buffer, 0, IN_BUFFER_BYTES);
                    in_buffer_used = 0;
                    if (in_buffer_bytes == 0) {
                        delay_count++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignore){}
                    }
                    if (in_buffer_bytes == -1)
                        break;
                }
            } else
                break;
        }

        return pos;
    }


    //--- getHeader - get header from the input stream, check it is the correct size
    private static BeadHeader getHeader(InputStream in) throws IOException {
        byte[] buffer = new byte[HEADER_SIZE];
        BeadHeader header = null;
        // A short read yields null, which callers report as a header-size error and retry.
        if (getBlock(in, buffer, HEADER_SIZE) == HEADER_SIZE) {
            header = new BeadHeader();
            header.marker = getInt(buffer, 0, 3);
            header.offset = getInt(buffer, 4, 7);
            header.size = getInt(buffer, 8, 11);
            header.checksum = getInt(buffer, 12, 15);
        }
        return header;
    }


    /**
     * One HTTP request: it expects a start-of-file header giving the total size, then reads
     * headers until end-of-stream, end-of-file, a server error or a failed check. Each bead is
     * checked for length, offset and CRC32 before being appended, and error_code is left 0 only if
     * no check failed.
     */
    private static void downloadBead() {
        String platform = "android";             // platform name
        int size = BEAD_SIZE;                    // 16kb
        byte[] buffer = new byte[size];
        // Discards bytes buffered from the previous connection so they are not read as this
        // response.
        in_buffer = null;

        // Build the request URL
        String urlString;
        if (ead)
            urlString = String.format(Locale.ENGLISH, EAD_URL, baseUrl, remote_filename,
                                      file_bytes_received, size, platform, error_code, attempt++);
        else if (personal)
            urlString = String.format(Locale.ENGLISH, PA_PERSONAL_URL, baseUrl,
                                version, datasetId, Uri.encode(emailAddress), Uri.encode(password),
                                file_bytes_received, size, platform, error_code, attempt++);
        else
            urlString = String.format(Locale.ENGLISH, PA_PUBLIC_URL, baseUrl,
                                version, datasetId,
                                file_bytes_received, size, platform, error_code, attempt++);
        // keep the password out of the log
        String logString = urlString;
        // Matches the encoded form, since that is what appears in urlString.
        if (!ead && personal)
            logString = urlString.replace("&pw=" + Uri.encode(password) + "&", "&pw=***&");
        System.out.println(logString);

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(30000);         // 30 seconds
            conn.setConnectTimeout(30000);      // 30 seconds
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200 counts as an I/O failure, so downloadBeadFile retries it.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();

                boolean ok;
                BeadHeader header = getHeader(in);
                // An error marker in the first header means the server refused; its size field
                // holds the server's code, stored as 100 plus that code, and BS_FINISHED_ERROR
                // ends downloadBeadFile's loop without retries.
                if (ok = check(header != null, INCORRECT_HEADER_SIZE))
                    if (!(ok = header.marker != HEADER_MARKER_ERROR)) {
                        status = BS_FINISHED_ERROR;
                        error_code = FILE_NOT_FOUND + header.size;        // = error code from server
                    }
                if (ok)
                    ok = check(header.marker == HEADER_MARKER_FILE ,INCORRECT_FILE_HEADER_MARKER);
                // Set on every request, so the total is known after the first successful one.
                if (ok)
                    file_size = header.size;
                // Testing status each time round lets cancel() stop the stream between beads.
                while (ok && status == BS_RUNNING ) {
                    header = getHeader(in);
                    if (!check(header != null, INCORRECT_DATA_HEADER_SIZE))
                        break;
                    else if (!(ok = header.marker != HEADER_MARKER_ERROR)) {
                        status = BS_FINISHED_ERROR;
                        bead_error = header.size;
                        break;
                    } else if (header.marker == HEADER_MARKER_EOS)
                        break;
                    else if (header.marker == HEADER_MARKER_EOF) {
                        file_checksum = header.checksum;
                        break;
                    } else if (header.marker == HEADER_MARKER_BEAD){
                        int len = 0;
                        // A bead larger than BEAD_SIZE is not read, so len stays 0 and fails the
                        // length check.
                        if (header.size <= BEAD_SIZE)
                            len = getBlock(in, buffer, header.size);
                        ok = check(len == header.size, INCORRECT_BEAD_LENGTH);
                        // Requiring the offset to equal the bytes already written keeps beads in
                        // order with no gap or duplicate.
                        ok &= check(header.offset == file_bytes_received, INCORRECT_BEAD_OFFSET);
                        CRC32 crc = new CRC32();
                        crc.reset();
                        crc.update(buffer, 0, len);
                        // The CRC32 value is cast to int to match the signed checksum read from
                        // the header.
                        ok &= check(header.checksum == (int)crc.getValue(), INCORRECT_BEAD_CHECKSUM);
                        if (ok) {
                            outStream.write(buffer, 0, len);
                            file_bytes_received += len;
                            // Clears the code left by the previous request once a good bead
                            // arrives; a later failure in this response sets it again.
                            error_code = 0;
                        }
                    } else
                        check(false, INCORRECT_HEADER_MARKER);
                }
                if (in != null)
                    in.close();
            } else {
                System.out.println("HTTP response code= " + conn.getResponseCode());
                error_code = IO_EXCEPTION;
            }
        } catch (IOException e) {
            // Also covers the 30-second connect and read timeouts.
            System.out.println("IO Exception: " + e.toString());
            error_code = IO_EXCEPTION;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }


    //--- checksumFile - get checksum for a file
    private static int checksumFile(File file) {
        // Reads in 16 KB chunks; on an I/O error it sets TEMP_FILE_ERROR and returns 0.
        byte[] buffer = new byte[BEAD_SIZE];
        CRC32 crc = new CRC32();
        crc.reset();
        try {
            FileInputStream inStream = new FileInputStream(file);
            int len = 0;
            while ((len = inStream.read(buffer)) > 0) {
                crc.update(buffer, 0, len);
            }
            inStream.close();
        } catch (IOException e) {
            error_code = TEMP_FILE_ERROR;
            return 0;
        }
        return (int)crc.getValue();
    }


    //--- downloadBeadFile - single attempt to download a new (or corrupted) file
    static void downloadBeadFile() {
        // Drives the whole download: opens the temp file, repeats downloadBead with backoff until
        // done, cancelled or out of retries, then checks size and checksum and moves the result
        // into place. A failure other than cancellation writes a crash log.
        bead_error = 0;
        File tempFile = new File(localDir, FILE_TEMP_FILENAME);
        try {
            outStream = new FileOutputStream(tempFile);
            // RUNNING is set only after the temp file opens; otherwise the request loop is skipped
            // and the run ends in error.
            status = BS_RUNNING;
        } catch (IOException e) {
            error_code = TEMP_FILE_CREATION_ERROR;
            status = BS_FINISHED_ERROR;
        }

        int count = 0;
        // Keeps requesting while running, while the size is unknown or not yet reached, and while
        // fewer than MAX_RETRIES failures have come in a row.
        while (status == BS_RUNNING
                            && (file_size == 0 || file_bytes_received != file_size) && count < MAX_RETRIES) {
            downloadBead();
            if (error_code != 0) {
                count++;
                try {
                    // The first retry is immediate, retries 2 to 5 wait 5 s and later ones 10 s,
                    // so ten straight failures spend 4×5 + 5×10 = 70 s waiting.
                    if (count > 5)
                        Thread.sleep(10000);
                    else if (count > 1)
                        Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            } else
                count = 0;
        }

        try {
            if (outStream != null)
                outStream.close();
        } catch (IOException e) {
            error_code = TEMP_FILE_CLOSE_ERROR;
        }
        boolean ok;
        // A recorded error skips the final checks; otherwise size, byte count and the end-of-file
        // checksum must all agree.
        if (error_code != 0)
            ok = false;
        else {
            ok = check(file_size > 0, NO_DATA_RECEIVED);
            ok &= check(file_bytes_received == file_size, INCORRECT_FILE_SIZE);
            ok &= check(file_checksum == checksumFile(tempFile), INCORRECT_FILE_CHECKSUM);
        }
        if (ok) {
            if (ead && remote_filename.contains(".zip")) {
                Unzip.unpackZipFile(localDir, tempFile);
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
                status = BS_FINISHED;                            // finished

            } else {
                //noinspection ResultOfMethodCallIgnored
                localFile.delete();
                //noinspection ResultOfMethodCallIgnored
                tempFile.renameTo(localFile);
                status = BS_FINISHED;                            // finished
            }
        } else if (status != BS_CANCELLED) {
            String msg = String.format("Bead download error: code %d", error_code);
            CrashLog.createCrashLog(new Exception(msg));
            status = BS_FINISHED_ERROR;
        }

        //noinspection ResultOfMethodCallIgnored
        tempFile.delete();
        // Frees the read buffer between downloads.
        in_buffer = null;
    }

    public static Thread getDownloadThread() {
        return downloadThread;
    }

    public static void destroy() {}


    //=== Static classes ===========================================================================

    static public class BeadThread extends Thread {
        @Override
        public void run() {
            downloadBeadFile();
            downloadThread = null;
        }
    }


    /**
     * Fields in wire order; size is the total length in a start-of-file header, the data length in
     * a bead header and the server's code in an error header.
     */
    private static class BeadHeader {
        int marker;
        int offset;
        int size;
        int checksum;
    }

}
