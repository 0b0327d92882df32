package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/*
 **********************************************************************************************************************
 * The Help Activity shows the help web pages that support the app.
 **********************************************************************************************************************
 */

public class HelpActivity extends Activity {
    /**
     * Grammar version this build requires.
     */
    public static final int REQ_GRAMMAR_VERSION = 3;       // Required grammar version
    public static final String APP_CONTENTS = "help.html#contents";
    public static final String GRAMMAR_CONTENT = "android EG";      // content version string for android EG english grammar

    private String contentsUrl;         // URL for contents page
    private String currentUrl;          // URL for current page
    /**
     * Static, so this and arabic are shared by every HelpActivity instance and outlive any one of
     * them; saved and restored with the instance state.
     */
    private static boolean trans;       // Show transliteration (or pronunciation)
    private static boolean arabic;      // Is Arabic script being shown?

    private JavaScriptInterface javaScriptInterface;    // Object to respond to commands from java script in web page
    private Playsound playSound;                        // For playing sound

    /**
     * Set to null in onDestroy, so code running after destroy must check it for null.
     */
    private WebView webView;                // The web view with the web page

    final static public String BUNDLE_FILENAME = "Filename";        // key for bundle for the file name to be loaded.

    // activity calls
    final static public String DICTIONARY_ACTIVITY = "#dictionary";
    final static public String WORD_ACTIVITY = "#word";
    final static public String VERB_ACTIVITY = "#verb";
    final static public String EXAMPLE_ACTIVITY = "#examples";
    final static public String SOUND_ACTIVITY = "#sound";
    final static public String VOCAB_ACTIVITY = "#vocabulary";
    final static public String PRONUNCIATION_ACTIVITY = "#pronounce";
    final static public String ALT_DB_ACTIVITY = "#altdb";
    final static public String VOCAB_ADD_ACTIVITY = "#vocabadd";
    final static public String VOCAB_PLAYER_ACTIVITY = "#vocabplayer";
    final static public String READ_OPTIONS_ACTIVITY = "#readoptions";
    final static public String READ_WRITE_ACTIVITY = "#readwrite";
    final static public String READ_LEARN_ACTIVITY = "#readlearn";
    final static public String SEARCH_ACTIVITY = "#search";
    final static public String SETTINGS_ACTIVITY = "#settings";
    final static public String UPDATE_ACTIVITY = "#update";
    final static public String VOCAB_OPTIONS_ACTIVITY = "#vocaboptions";
    final static public String THESAURUS_ACTIVITY = "#thesaurus";
    final static public String HELP_ACTIVITY = "#help";

    // Help files used with help.html
    final static public String APP = "help.html";
    final static public String ABBREVIATIONS = "abbreviations.html";
    final static public String ABOUT = "about.html";
    final static public String COPYRIGHT = "copyright.html";

    // Grammar content files
    final static public String GRAMMAR = "contents.html";
    final static public String PRONUNCIATION = "pronunciation.html";
    final static public String ARABIC = "arabic.html";

    final static private String HELP_DIR = "help";                      // help directory
    final static private String GRAMMAR_DIR = "grammar";                // grammar directory
    final static private String IMAGES_DIR = "images";                  // help/grammar image directory
    final static private String HELP_ZIP_FILENAME = "android_help.zip"; // android help zipped file name
    final static private String HELP_VERSION_FILENAME = "help_version.txt"; // file with help version information
    final static private String GRAMMAR_VERSION_FILENAME = "grammar_version.txt"; // file with grammar version information
    final static public String FILE_DESCRIPTOR = "file://";             // for the file web page filename

    // Bundle ids for instance state
    final static public String STATE_CONTENTS_URL = "contentsUrl";
    final static public String STATE_CURRENT_URL = "currentUrl";
    final static public String STATE_TRANS = "trans";
    final static public String STATE_ARABIC = "arabic";

    // Files that are shown from the help directory
    final static public String help_files[] = {
            "help.html",
            "abbreviations.html",
            "about.html",
            "copyright.html",
    };

    /**
     * Contents button listener.
     */
    View.OnClickListener contentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The web view may already have been released by onDestroy.
            if (webView != null) {
                webView.loadUrl(contentsUrl);
            }
        }
    };

    /**
     * Arabic button listener.
     */
    View.OnClickListener arabicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arabic = !arabic;
            update_buttons();
            setArabic();
        }
    };

    /**
     * Trans button listener.
     */
    View.OnClickListener transListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trans = !trans;
            update_buttons();
            setTrans();
        }
    };

    /**
     * Next button listener.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calls nextChapter() defined in the loaded page; pages without it ignore the call.
            webView.loadUrl("javascript:nextChapter()");
        }
    };

    /**
     * onCreate override
     * @param savedInstanceState : previously saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Initialise.init(this);

        // On a fresh start the page is chosen from the intent; on re-creation the URLs and toggles
        // come from the saved bundle.
        if (savedInstanceState == null ) {
            // Only intialise on first call, otherwise allow interface to be restored
            String filename = getIntent().getExtras().getString(BUNDLE_FILENAME);
            File directory = null;
            String contentsName = null;
            boolean isHelp = false;

            // Substring match, so any filename containing a help file name is loaded from the help
            // directory.
            for(int k=0; k<help_files.length; k++) {
                if (filename.contains(help_files[k])) {
                    isHelp = true;
                }
            }
            if (isHelp) {
                // This is one of the help pages
                directory = new File(this.getFilesDir(), HELP_DIR);
                contentsName = APP_CONTENTS;
            } else if (filename.contains(ARABIC) || filename.contains(PRONUNCIATION)) {
                // This is one of the Arabic script files
                directory = new File(this.getFilesDir(), GRAMMAR_DIR);
                contentsName = ARABIC;
            } else {
                // else this is one of the english grammar files
                directory = new File(this.getFilesDir(), GRAMMAR_DIR);
                contentsName = GRAMMAR;
            }
            currentUrl = FILE_DESCRIPTOR + (new File (directory, filename)).getAbsolutePath();
            contentsUrl = FILE_DESCRIPTOR + (new File (directory, contentsName)).getAbsolutePath();
            arabic = Pref.getShowArabic();
            // Transliteration is shown only when the European setting is 2; any other value shows
            // pronunciation.
            trans = (Pref.getShowEuropean () == Pref.EU_TRANSLITERATED);
        } else {
            contentsUrl = savedInstanceState.getString(STATE_CONTENTS_URL);
            currentUrl = savedInstanceState.getString(STATE_CURRENT_URL);
            trans = savedInstanceState.getBoolean(STATE_TRANS);
            arabic = savedInstanceState.getBoolean(STATE_ARABIC);
        }

        ActionBarListener.open(this, R.layout.action_help, HELP_ACTIVITY);
        ActionBarListener.setOnClickListener(this, R.id.contents, contentsListener);
        ActionBarListener.setOnClickListener(this, R.id.arabic, arabicListener);
        ActionBarListener.setOnClickListener(this, R.id.no_arabic, arabicListener);
        ActionBarListener.setOnClickListener(this, R.id.trans, transListener);
        ActionBarListener.setOnClickListener(this, R.id.pronounced, transListener);
        ActionBarListener.setOnClickListener(this, R.id.next, nextListener);

        // currentUrl must be set before the title and buttons are derived from it.
        url_to_title();
        update_buttons();
        // Help files must be unpacked before refreshHelp loads currentUrl from disk.
        updateHelp();
        refreshHelp();
    }

    @Override
    public void onDestroy() {
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(STATE_CONTENTS_URL, contentsUrl);
        savedInstanceState.putString(STATE_CURRENT_URL, currentUrl);
        savedInstanceState.putBoolean(STATE_TRANS, trans);
        savedInstanceState.putBoolean(STATE_ARABIC, arabic);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Create the menu.
     * @param menu  : menu to be created.
     * @return      : true to show the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainMenu.menuCreate (menu);
        return true;
    }

    /**
     * Handle Menu selection.
     * @param item  : menu item selected.
     * @return      : true because selection handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainMenu.menuSelect (this, item.getItemId(), HELP_ACTIVITY);
        return true;
    }

    /**
     * Refresh the view.
     */
    private void refreshHelp() {
        LinearLayout layout = new LinearLayout(HelpActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A new web view is built each time and replaces the previous reference.
        webView = new WebView(HelpActivity.this);
        layout.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new HelpWebViewClient());

        javaScriptInterface = new JavaScriptInterface();
        // Page scripts reach playGrammar and playWord through the name AndroidFunction.
        webView.addJavascriptInterface(javaScriptInterface, "AndroidFunction");

        webView.loadUrl(currentUrl);
        webView.setWebChromeClient(new WebChromeClient());

        setContentView(layout);
    }

    /**
     * JavaScript interface to play sounds
     */
    private class JavaScriptInterface {
        @JavascriptInterface            // annotation needed for API >= 17
        public void playGrammar(String dbIndex) {
            playSound = new Playsound(HelpActivity.this);
            // Integer.parseInt throws NumberFormatException if the page passes a non-numeric
            // index.
            playSound.playGrammar(Integer.parseInt(dbIndex));
        }

        @JavascriptInterface            // annotation needed for API >= 17
        public void playWord(String wordIndex) {
            playSound = new Playsound(HelpActivity.this);
            playSound.play(Integer.parseInt(wordIndex));
        }
    }

    /**
     * WebViewClient to create a web view with the input root directory and filename.
     */
    private class HelpWebViewClient extends WebViewClient {
        /**
         * onPageStarted override.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every navigation updates currentUrl, so the title, the buttons and the saved state
            // follow the page shown.
            currentUrl = url;
            url_to_title ();
            update_buttons ();
        }

        /**
         * onPageFinished override.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only grammar and Arabic pages receive the script and transliteration calls, once the
            // page has loaded its scripts; the web view may already have been released.
            if (webView != null && (currentUrl.contains(GRAMMAR) || currentUrl.contains(ARABIC))) {
                setArabic();
                setTrans();
            }
        }
    }

    /**
     * Set title: in action bar.
     * Get title from the current URL.
     */
    private void url_to_title () {
        int lastSlash = currentUrl.lastIndexOf ('/');
        int lastDot = currentUrl.lastIndexOf ('.');

        // Sets a title only if a name lies between the last slash and the last dot, e.g.
        // ".../help/about.html" gives "about". Otherwise the previous title stays.
        if (lastDot > lastSlash + 1) {
            String title = currentUrl.substring(lastSlash + 1, lastDot);
            ActionBarListener.setTitle(this, title);
        }
    }

    /**
     * Update state of buttons.
     */
    private void update_buttons () {
        // Help pages hide every script toggle and the next button.
        if (currentUrl.contains(APP)) {
            ActionBarListener.hideOption(this, R.id.arabic);
            ActionBarListener.hideOption(this, R.id.no_arabic);
            ActionBarListener.hideOption(this, R.id.trans);
            ActionBarListener.hideOption(this, R.id.pronounced);
            ActionBarListener.hideOption(this, R.id.next);
        } else {
            // Each pair shows exactly one of its two icons, chosen by the current flag.
            ActionBarListener.showOption(this, R.id.arabic, arabic);
            ActionBarListener.showOption(this, R.id.no_arabic, !arabic);
            ActionBarListener.showOption(this, R.id.trans, trans);
            ActionBarListener.showOption(this, R.id.pronounced, !trans);
        }
    }

    /**
     * Update state of arabic script in page.
     */
    private void setArabic () {
        if (arabic) {
            webView.loadUrl("javascript:show_arabic()");
        } else {
            webView.loadUrl ("javascript:hide_arabic()");
        }
    }

    /**
     * Update state of transliteration in page.
     */
    private void setTrans () {
        if (trans) {
            webView.loadUrl("javascript:show_transliterated ()");
        } else {
            webView.loadUrl ("javascript:show_pronounced ()");
        }
    }

    /**
     * Called when a key is pressed.
     * @param keyCode   : The keyCode of the key pressed.
     * @param event     : The event.
     * @return          : true if event handled, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and leaves the activity only when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)){
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copy the asset files with the given extension from an asset folder to the specified directory.
     * @param context       : Application context.
     * @param destDir       : The destination directory in which to create the new files.
     * @param assetFolder   : The source folder within /assets to copy from.
     * @param extension     : filename extension to match.
     * @return              : true if the folder was read without an I/O error.
     */
    private static boolean unpackAsset(Context context, File destDir, String assetFolder, String extension) {
        boolean success = false;
        try {
            AssetManager assetManager = context.getResources().getAssets();

            String[] files = assetManager.list(assetFolder);
            for(String fileName : files) {
                if (fileName.endsWith(extension)) {
                    // An empty assetFolder means the asset root, where names carry no prefix.
                    String filePath = assetFolder.length() == 0 ? fileName : assetFolder + "/" + fileName;
                    String[] assetPaths = assetManager.list(filePath);
                    // An asset path that lists no children is treated as a file. A matching empty
                    // folder would look the same.
                    if (assetPaths.length == 0) {
                        // Assume that if the assetPath has nothing further in it, it's a file, not a folder.
                        InputStream is = assetManager.open(filePath);
                        File outFile = new File(destDir, fileName);
                        FileOutputStream fos = new FileOutputStream(outFile);
                        byte[] buffer = new byte[100000];
                        int count;
                        // read returns -1 at end of stream, which ends the copy.
                        while ((count = is.read(buffer)) >0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.close();
                        is.close();
                    }
                }
            }
            success = true;
        } catch (IOException e) {

        }
        return success;
    }

    /**
     * Create a directory and delete its contents.
     * @param destDir   : The destination directory to be cleared and created
     */
    private static void makeAndClearDir (File destDir) {
        // Deletes only direct children. A non-empty subdirectory survives, which is why images is
        // cleared by its own call.
        destDir.mkdirs();
        File[] list = destDir.listFiles();
        if (list != null) {
            for (File file : list) {
                file.delete();
            }
        }
    }

    /**
     * Unpack contents of help asset.
     */
    private void updateHelp() {
        // 99 is used if the package lookup fails.
        int appVersion = 99;

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        int helpVersion = getHelpVersionInt(this);
        // Unpacks again whenever the stored help version differs from the app version code,
        // including when the version file is missing (version 0).
        if (helpVersion != appVersion) {
            File directory = new File(this.getFilesDir(), HELP_DIR);
            makeAndClearDir(directory);
            makeAndClearDir(new File(directory, IMAGES_DIR));
            Unzip.unpackZipAsset(this, directory, HELP_ZIP_FILENAME);
        }
    }

    /**
     * Unpack contents of grammar assets.
     */
    public static void updateGrammar(Context context) {
        File directory = new File(context.getFilesDir(), GRAMMAR_DIR);
        makeAndClearDir(directory);
        makeAndClearDir(new File(directory, IMAGES_DIR));
        // Copies only the .ttf files from the asset root.
        unpackAsset(context, directory, "", "ttf");
    }

    /**
     * Get the grammar file
     * @param context   : Application context.
     * @return          : the grammar file.
     */
    public static File getGrammarFile(Context context) {
        File directory = new File(context.getFilesDir(), GRAMMAR_DIR);
        return new File(directory, GRAMMAR);
    }

    /**
     * Get contents of a version file.
     * @param directory : directory in which file is.
     * @param filename  : filename.
     * @return          : file contents.
     */
    private static String getVersionText(File directory, String filename) {
        StringBuilder text = new StringBuilder();

        File file = new File(directory, filename);
        if (file.exists()) {
            try {
                FileInputStream input = new FileInputStream(file);
                // Each byte becomes one char, so the version file must be single-byte text.
                while (input.available() > 0) {
                    text.append((char) input.read());
                }
                input.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

    /**
     * Get date from version file.
     * @param directory : directory in which file is.
     * @param filename  : filename.
     * @return          : date of file.
     */
    public static int getVersionDateInt(File directory, String filename) {
        // The version file holds "<version> <date>", e.g. "3 17000" gives date 17000. Everything
        // after the first space must parse as an int, or parseInt throws.
        int date = 0;

        String header = getVersionText(directory, filename);
        int space = header.indexOf(" ");
        // With no space, or a space at position 0, the result is 0.
        if (space > 0) {
            date = Integer.parseInt(header.substring(space + 1));
        }
        return date;
    }

    /**
     * Get version from version file.
     * @param directory : directory in which file is.
     * @param filename  : filename.
     * @return          : version of file.
     */
    public static int getVersionInt(File directory, String filename) {
        int version = 0;

        String header = getVersionText(directory, filename);
        int space = header.indexOf(" ");
        if (space > 0) {
            // For "3 17000" this gives version 3.
            version = Integer.parseInt(header.substring(0, space));
        }
        return version;
    }

    /**
     * Get the grammar date.
     * @param context   : Application context.
     * @return          : the last date grammar was updated.
     */
    public static int getGrammarDateInt(Context context) {
        File directory = new File(context.getFilesDir(), GRAMMAR_DIR);
        return getVersionDateInt(directory, GRAMMAR_VERSION_FILENAME);
    }

    /**
     * Get the grammar date.
     * @param context   : Application context.
     * @return          : the last date grammar was updated.
     */
    public static Date getGrammarDate(Context context) {
        File directory = new File(context.getFilesDir(), GRAMMAR_DIR);
        int dayCount = getVersionDateInt(directory, GRAMMAR_VERSION_FILENAME);
        // The date counts days since the epoch, a day number; the date is local midnight of that day.
        return DayNumber.toCalendar(dayCount).getTime();
    }

    /**
     * Get the grammar version.
     * @param context   : Application context.
     * @return          : the version of the grammar files.
     */
    public static int getGrammarVersionInt(Context context) {
        File directory = new File(context.getFilesDir(), GRAMMAR_DIR);
        return getVersionInt(directory, GRAMMAR_VERSION_FILENAME);
    }

    /**
     * Get the help version.
     * @param context   : Application context.
     * @return          : the version of the help files.
     */
    public static int getHelpVersionInt(Context context) {
        File directory = new File(context.getFilesDir(), HELP_DIR);
        return getVersionInt(directory, HELP_VERSION_FILENAME);
    }
}
