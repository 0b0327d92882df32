package com.miterix.ead21;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds one server host name per fetch type, indexed by BEAD, SOUND and CRASHLOG, and switches
 * them using the info page that each server returns. All state is static, so it is shared across
 * the whole app.
 */
public class NetServer {
    private static final String URL_END = "</span>";

    public static final String MAIN_SERVER = "www.primary-server.example";
    private static final String ALT_SERVER = "www.mirror-server.example";
    private static final String DEV_SERVER = "dev-server.example";

    /**
     * These constants index urls, URL_STARTS and SUPPORTED_STARTS, so all three must list the
     * types in the same order, with MAX_TYPES as their length.
     */
    public static final int BEAD = 0, SOUND = 1, CRASHLOG = 2, MAX_TYPES = 3;

    /**
     * A type's preferred host is the text between its start tag and the next URL_END. For example,
     * "<span id='soundurl'>a.example</span>" gives "a.example".
     */
    private static final String[] URL_STARTS = new String[]{ "<span id='beadurl'>",
                                          "<span id='soundurl'>",
                                          "<span id='crashlogurl'>"};
    private static final String[] SUPPORTED_STARTS = new String[]{ "<span id='beadsupported'>",
                                          "<span id='soundsupported'>",
                                          "<span id='crashlogsupported'>"};
    private static Thread thread = null;
    private static int checkType;

    private static String[] urls = new String[MAX_TYPES];

    private static boolean initialised = false;

    private static class SelectServerTask extends Thread {
        // This is run as a separate thread. If it can't get the current best server, it keeps
        // the current servers in place.

        @Override
        public void run() {
            // This reads urls[BEAD] before the thread starts, so initialise() must fill urls
            // first. The bead server's info page is taken to name the hosts for every type.
            String firstUrl = urls[BEAD];
            String bcInfo = getUrlInfo(firstUrl);
            boolean updateOK = false;
            if (bcInfo != null)
                updateOK = findBestUrls(bcInfo);

            // If the first server didn't work we should try the other one.

            if (!updateOK) {
                // The fallback is whichever major server is not already the bead host. Any host
                // other than ALT_SERVER falls back to ALT_SERVER.
                String secondServer = firstUrl.equals(ALT_SERVER) ? MAIN_SERVER : ALT_SERVER;
                String bcInfo2 = getUrlInfo(secondServer);
                if (bcInfo2 != null)
                    updateOK = findBestUrls(bcInfo2);
            }
            // The date is stamped only on success, so initialise() tries again on the next launch
            // of a later day and also retries on a later launch of the same day after a failure.
            if (updateOK)
                Pref.setUrlDate(DayNumber.today());

        }
    }

    /**
     * This runs once per process. It loads the stored hosts and, when online, refreshes them in
     * the background at most once per day.
     */
    public static void initialise(Context context){
        if (initialised) return;
        initialised = true;
        for (int i=0; i< MAX_TYPES; i++)
            urls[i] = Pref.getUrl(i);
        if (isOnline(context)) {
            int urlDate = Pref.getUrlDate();
            if (urlDate != DayNumber.today()) {
                thread = new Thread(new SelectServerTask());
                thread.start();
            }
        }
    }

    /**
     * Unlike initialise(), this skips the online and date checks and can start a second thread
     * while another is still running.
     */
    static void update(){
        thread = new Thread(new SelectServerTask());
        thread.start();
    }

    /*********************** checkUrl(urlType) *********************
     *  Returns true if the current server is still OK. If not,
     *  returns true and sets the server to the first server that
     *  is OK, otherwise returns false. Failure doesn't necessarily
     *  mean the server has been taken down, just that it can't
     *  be reached. This could be a temporary outage, so in this case
     *  we return false and the caller is expected to try again later
     *  by calling checkUrl() again.
     ****************************************************/

    public static boolean checkUrl(int urlType) {

        String currentUrl = urls[urlType];

        String server = null;
        String entryUrl, entryInfo;

        // Find the server that the info server names as preferred for this type
        // of fetch. If this is what we're already using, we don't need to do
        // anything more. If it's not we'll try to connect to it.

            entryUrl = null;
            // This does network I/O on the calling thread for up to about a minute per host, given
            // the timeouts in getUrlInfo().
            String serverInfo1 = getUrlInfo(currentUrl);
            if (serverInfo1 != null) {
                if (findSupported(serverInfo1, urlType))
                    server = urls[urlType];
                entryUrl = findPreferred(serverInfo1, urlType);
            }

            // The preferred host is only used if it also reports this type as supported.
            if (entryUrl != null && !entryUrl.equals(currentUrl)) {
                String entryInfo2 = getUrlInfo(entryUrl);
                if (entryInfo2 != null && findSupported(entryInfo2, urlType))
                    server = entryUrl;
            }

        // Only if neither the present entry nor the preferred choice is OK
        // do we look at the info for the other major server.

        if (server == null) {
            // This is reached only when neither the current host nor the preferred host supports
            // the type.
            entryUrl = ALT_SERVER;
            if (currentUrl.equals(ALT_SERVER))
                entryUrl = MAIN_SERVER;
            entryInfo = getUrlInfo(entryUrl);
            if (entryInfo != null && findSupported(entryInfo, urlType))
                server = entryUrl;
        }

            /*
             *  If the current server is OK but the server info
             *  prefers a different server that we can't contact,
             *  we'll continue on this server, but next time we
             *  check we'll try again to contact the preferred server.
             */

        if (server != null && !server.equals(currentUrl)) {
            // This stores entryUrl, not server. When server came from the preferred-host check,
            // entryUrl still holds that host, because the fallback block is skipped.
            synchronized (NetServer.class) {
                urls[urlType] = entryUrl;
                Pref.setUrl(urlType, entryUrl);
            }
        }

        // False means no candidate could be confirmed. urls is then left unchanged, so the caller
        // can call again later.
        return server != null;
    }

    /******************* findBestUrls(info) **************
     *   Choose best servers according to rules. If these servers work, return
     *   true, else return false.
     *****************************************************/

    public static synchronized boolean findBestUrls(String info){
        // Each type is updated on its own, so a missing tag for one type leaves that entry as it
        // was while still changing the others. Hosts are stored without being contacted.
        boolean result = true;
        for (int i=0; i<MAX_TYPES; i++) {
            String entryUrl = findPreferred(info, i);
            if (entryUrl != null) {
                if (!entryUrl.equals(urls[i])) {
                    urls[i] = entryUrl;
                    Pref.setUrl(i, entryUrl);
                }
            }
            else
                result = false;  // No info on this, so we can't configure this one
        }
        return result;
    }

    /**************** findPreferred(info, dataType) **********
     * Extract the name of the always preferred server for this
     * data type from the serverInfo string returned from
     * getUrlInfo(). Return the name extracted, or null if not found.
     *****************************************************/

    public static String findPreferred(String info, int dataType){
        String entryStatus = null;
        String fullStart = URL_STARTS[dataType];
        // If start is -1, indexOf searches from index 0. The start check below still rejects that
        // match.
        int start = info.indexOf(fullStart);
        int end = info.indexOf(URL_END, start);
        if (start != -1 && end != -1){
            entryStatus = info.substring(start + fullStart.length(), end);
        }
        return entryStatus;
    }

    /**************** findSupported(info, dataType) **********
     * Extract the server status for this data type from
     * the serverInfo string returned from getUrlInfo().
     * Return true if service is supported. False if not.
     *****************************************************/

    public static boolean findSupported(String info, int dataType){
        String entryStatus = null;
        String fullStart = SUPPORTED_STARTS[dataType];
        int start = info.indexOf(fullStart);
        int end = info.indexOf(URL_END, start);
        if (start != -1 && end != -1){
            entryStatus = info.substring(start + fullStart.length(), end);
        }
        // Only an exact "yes" counts. A missing tag, an unclosed tag or any other text counts as
        // unsupported.
        return entryStatus != null && entryStatus.equals("yes");
    }

    /**************** getUrlInfo(urlName) *********************
     * Connect to the specified server with the getcountry script and return
     * the info that comes back. If no info is returned, return null.
     **********************************************************/

    public static String getUrlInfo(String urlName){
        String urlInfo = null;
        HttpURLConnection conn = null;
        try {
            // The same path serves both the bead, sound and crashlog preferences and the supported
            // flags.
            URL url = new URL("https://" + urlName + "/online/getcountry.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000); /* milliseconds */
            conn.setConnectTimeout(30000); /* milliseconds */
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", Version.getUserAgent());

            // Any status other than 200, and any exception, gives null. Callers treat null as the
            // server being unreachable.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                //Read the response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer resultbuffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped, so a tag split across lines is joined without a
                    // separator.
                    resultbuffer.append(line);
                }
                reader.close();
                urlInfo = resultbuffer.toString(); // add to data
            } else {
                // Server returned HTTP error code.
                System.out.println("HTTP response code= " + conn.getResponseCode());
            }
        } catch (Exception e) {
            System.out.println("IO Exception: " + e.toString());
        } finally {
            // Disconnecting also closes the response stream that the reader wraps.
            if (conn != null)
                conn.disconnect();
        }
        return urlInfo;
    }

    /*********************** isOnline() *********************
     * Return true if there is a network connection available.
     ****************************************************/

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The caller needs the network-state permission, and a connection that is still connecting
        // counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /*********************** getBeadUrl() *********************
     * Return the URL of the best available server to connect to for
     * a bead fetch.
     *****************************************************/

    public static synchronized String getBeadUrl(){
        return "https://" + urls[BEAD];
    }

    /*********************** getSoundUrl() *********************
     * Return the name of the best available server to connect to for
     * a sound fetch
     *****************************************************/

    public static synchronized String getSoundUrl(){
        return "https://" + urls[SOUND];
    }

    /*********************** getCrashLogUrl() *********************
     * Return the name of the best available server to connect to for
     * a CrashLog fetch
     *****************************************************/

    public static synchronized String getCrashLogUrl(){
        return "https://" + urls[CRASHLOG];
    }

}
