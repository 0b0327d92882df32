/*
 * Drives the update screen: it checks a server, downloads a fresh list of available updates,
 * offers at most one app, dictionary or grammar upgrade or else a row per sound pack, and then
 * runs the chosen download. Work is split with Updater, which runs each job on its own thread,
 * while this activity polls it once a second from a Timer and redraws on the UI thread. The job
 * description, timer, content list and progress views are static, so a recreated activity that
 * finds Updater still running reattaches to the same job. Each finished server check chains
 * straight into downloading the update list, and each finished download redraws the offer form
 * from that list.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * A scale gesture only triggers a rebuild of the offer form; dispatchTouchEvent feeds every
     * touch to the detector that uses this listener.
     */
    private Stretcher stretcher = new Stretcher() {
        @Override
        public void reDraw(boolean stretching) {
            displayForm();
        }
    };

    private ScaleGestureDetector scaleDetector;
    private Permissions permission;

    /**
     * The job that startUpdate hands to Updater; the tick reads its type to choose the next step,
     * so it must name the running job.
     */
    private static Update update;
    private static List<Content> contents;

    /**
     * Non-null only while a job is being polled; every path that ends polling cancels it and sets
     * it back to null.
     */
    private static Timer progressTimer;

    private static ProgressBar progressBar;
    private static TextView actionText;
    /**
     * Label text for the running job, set in startUpdate before displayProgress reads it, and kept
     * across recreation so a reattached screen shows the same label.
     */
    private static String actionInfo = "";
    private static TextView progressText;
    private static TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialise.init(this);
        ActionBarListener.open(this, R.layout.action_leaf, "#update");
        ActionBarListener.setTitle(this, R.string.update_title);
        scaleDetector = new ScaleGestureDetector(this, stretcher);
        createContents();
        // A job from an earlier instance is still running: show its progress and resume polling
        // instead of starting a new check.
        if (Updater.getStatus() == Bead2.BS_RUNNING) {
            displayProgress();
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
        } else {
            // A fresh visit always starts with the server check; its success leads on to the
            // update-list download.
            update = new Update(Update.SERVER);
            startUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling so no tick runs against a destroyed activity; the Updater thread itself
        // keeps running.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainMenu.menuCreate(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainMenu.menuSelect(this, item.getItemId(), "#sound");
        return true;
    }

    /**
     * Normal dispatch runs first so views still get the event, but the result returned is the
     * scale detector's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return scaleDetector.onTouchEvent(ev);
	}

    /**
     * Rebuilds the progress screen and stores its views in the static fields that each tick passes
     * to Updater.getProgress; it must run after actionInfo is set.
     */
    private void displayProgress() {
        Maker maker = new Maker(this);
        LinearLayout top = maker.makeVerticalLayout(this);
        top.setBackgroundColor(Colour.getBackground());
		actionText = maker.makeTextView(actionInfo, Font.getMediumSize(), Colour.getText());
        actionText.setPadding(0,20,0,0);
        actionText.setGravity(Gravity.CENTER);
		top.addView(actionText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setPadding(10,20,10,0);
		top.addView(progressBar);
        progressText = maker.makeTextView(getString(R.string.connecting), Font.getMediumSize(), Colour.getText());
        progressText.setPadding(0,20,0,0);
        progressText.setGravity(Gravity.CENTER);
		top.addView(progressText);
        errorText = maker.makeTextView("",Font.getMediumSize(), Colour.getWarning());
        errorText.setPadding(0,20,0,0);
        errorText.setGravity(Gravity.CENTER);
		top.addView(errorText);
		// A centred row holding the cancel image.
		LinearLayout line = maker.makeHorizLayout(top);
	    line.setLayoutParams(maker.makeLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        line.setGravity(Gravity.CENTER);
		line.addView(maker.makeImageView(Image.CANCEL, Font.getImageSize(Font.LARGE), cancelListener));
    }

    /**
     * Ends the job from the user's side: drops the keep-screen-on flag, stops polling, asks
     * Updater to cancel and shows the offer form.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            // Updater.cancel only acts in download mode, so a running server check is left to
            // finish unseen.
            Updater.cancel();
            displayForm();
        }
    };

    /**
     * Timer callbacks run on the timer's thread, so the work is posted to the UI thread where
     * views may be touched.
     */
    class ProgressTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(UpdateTimerTick);
        }
    }

    /**
     * One poll of Updater's status; only a finished or failed status stops the timer, anything
     * else just refreshes the progress views.
     */
    private Runnable UpdateTimerTick = new Runnable() {
        public void run() {
            switch(Updater.getStatus()) {
                case Bead2.BS_FINISHED:
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    // A finished server check is followed by downloading the update list; any
                    // other finished job shows the refreshed form.
                    if (update.type == Update.SERVER) {
                        update = new Update(Update.UPDATE);
                        // startUpdate sets up a new timer and the progress view of the download.
                        startUpdate();
                    } else
                        DownloadComplete();
                    break;
                // On failure the message screen offers a retry and shows Updater's error text.
                case Bead2.BS_FINISHED_ERROR:
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    displayMessage(R.string.error, true);
                    break;
                default:
                    // Still running: copy bytes, rows or messages from Updater into the stored
                    // views.
                    Updater.getProgress(UpdateActivity.this, progressBar, actionText, progressText, errorText);
            }
        }
    };

    /**
     * Shows a title, the message for resId and a retry button; when error is true, Updater's error
     * text is added below.
     */
    private void displayMessage(int resId, boolean error) {
        String infoText;
        Maker  maker = new Maker(this);
        LinearLayout top = maker.makeVerticalScroll(this);
        top.setBackgroundColor(Colour.getBackground());
        // Title
        infoText = getString(R.string.before_sound);
        top.addView(maker.makeTextView(infoText, Font.getSmallSize(), Colour.getText()));
        top.addView(maker.makeHorizLine(2, Colour.getTitle()));
        // Message
        top.addView(maker.makeTextView(getString(resId), Font.getMediumSize(), Colour.getText()));
		LinearLayout line = maker.makeHorizLayout(top);
	    line.setLayoutParams(maker.makeLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        line.setGravity(Gravity.CENTER);
		// Retry re-runs startUpdate with the same static update, so it repeats the job that failed
		// or was blocked.
		line.addView(maker.makeTextButtonView(R.string.retry, retryListener));
        if (error) {
            top.addView(maker.makeTextView(Updater.getErrorMessage(this), Font.getMediumSize(), Colour.getText()));
        }
    }

    /**
     * Builds the offer screen from the update database; it also runs after every download, so a
     * newly fetched list shows up at once.
     */
    private void displayForm() {
        Maker maker = new Maker(this);
        LinearLayout top = maker.makeVerticalScroll(this);
        top.setBackgroundColor(Colour.getBackground());
        // Title
        top.addView(maker.makeTextView(getString(R.string.before_sound), Font.getSmallSize(), Colour.getText()));
        top.addView(maker.makeHorizLine(2, Colour.getTitle()));
        UpdateDb db = new UpdateDb(this);
        // The checks run in order, no network, app, dictionary, grammar, and the first that
        // applies sets done, so at most one upgrade is offered; sound rows appear only when none
        // apply.
        boolean done = false;

        // No network
        if (!NetServer.isOnline(this)) {
            top.addView(maker.makeTextView(getString(R.string.no_network), Font.getMediumSize(), Colour.getText()));
            done = true;
        }
        // Check EAD app
        if (!done) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                // A local, like the offers below: the static update still names the finished job
                // when a tick that was already queued reads it.
                Update update = db.getAppLatest();
                // The app is offered only when the newest listed version code is strictly higher
                // than the installed one, e.g. 42 against 41; equal codes show nothing.
                if (update != null && update.version > pi.versionCode) {
                    top.addView(maker.makeTextView(R.string.update_app_info, Font.getMediumSize(), Colour.getText()));
                    LinearLayout line = maker.makeHorizLayout(top);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    Button button = maker.makeTextButtonView(R.string.update_app, updateAppListener);
                    button.setPadding(20, 0, 20, 0);
                    button.setBackgroundResource(R.drawable.ifx_button4);
                    line.setGravity(Gravity.CENTER);
                    line.addView(button);
                    done = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Check dictionary
        if (!done) {
            // The newest dictionary for the required version and dialect is offered only when its
            // date is later than the installed dictionary's date.
            Update update = db.getDictLatest(DictDb.REQ_DB_VERSION, "EN-EG");
            DictDb dictDb = new DictDb();
            int date = dictDb.getDictDateInt();
            dictDb.close();
            if (update != null && update.date > date) {
                top.addView(maker.makeTextView(R.string.update_dict_info, Font.getMediumSize(), Colour.getText()));
                LinearLayout line = maker.makeHorizLayout(top);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Button button = maker.makeTextButtonView(getString(R.string.update_dict, update.size), UpdateListener);
                // The button id carries the update's rowid so UpdateListener can reload the full
                // record.
                button.setId(update.rowid);
                button.setPadding(20, 0, 20, 0);
                button.setBackgroundResource(R.drawable.ifx_button4);
                line.setGravity(Gravity.CENTER);
                line.addView(button);
                done = true;
            }
        }
        // Check grammar
        if (!done) {
            // Same date test as the dictionary, against the installed grammar's date.
            Update update = db.getGrammarLatest(HelpActivity.REQ_GRAMMAR_VERSION, "android EG");
            int date = HelpActivity.getGrammarDateInt(this);
            if (update != null && update.date > date) {
                top.addView(maker.makeTextView(R.string.update_grammar_info, Font.getMediumSize(), Colour.getText()));
                LinearLayout line = maker.makeHorizLayout(top);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Button button = maker.makeTextButtonView(getString(R.string.update_grammar, update.size), UpdateListener);
                button.setId(update.rowid);
                button.setPadding(20, 0, 20, 0);
                button.setBackgroundResource(R.drawable.ifx_button4);
                line.setGravity(Gravity.CENTER);
                line.addView(button);
                done = true;
            }
        }
        // Check sounds
        if (!done) {
            // One row per content entry that has a sound update listed; entries with none are
            // skipped.
            for (int i=0; i<contents.size(); i++) {
                Content content = contents.get(i);
                int date = Playsound.getDbDate(this, content.soundCode);
                Update update = db.getSoundLatest(content.soundCode, Playsound.REQ_DB_VERSION);
                if (update != null) {
                    // A non-zero installed date older than the newest update looks for a delta
                    // starting at that date, e.g. installed 5, newest 9: a delta row with
                    // delta_from 5 replaces the full update and its size is shown instead; a date
                    // of 0 skips the lookup.
                    if (date != 0 && date < update.date) {
                        Update delta = db.getSoundDelta(content.soundCode, Playsound.REQ_DB_VERSION, date);
                        if (delta != null) update = delta;
                    }
                    Layout layout = new Layout(this);
                    String txt = String.format(getString(R.string.sounds), content.name);
                    // A matching date shows OK; any other date shows the size with a download icon
                    // whose id is the rowid.
                    if (date == update.date) {
                        layout.addTV(maker.makeTextView(txt, Font.getMediumSize(), Colour.getLabel()), Layout.LEFT);
                        layout.addTV(maker.makeTextView(R.string.ok, Font.getMediumSize(), Colour.getText()), Layout.RIGHT);
                    } else {
                        layout.addTV(maker.makeTextView(txt+String.format(getString(R.string.file_size), update.size), Font.getMediumSize(), Colour.getText()), Layout.LEFT);
                        ImageView imageView = maker.makeImageView(Image.DOWNLOAD, Font.getImageSize(Font.LARGE), UpdateListener);
                        imageView.setId(update.rowid);
                        layout.addIV(imageView, Layout.RIGHT);
                    }
                    // In right-to-left layouts the label and the status or icon change sides.
                    if (maker.isRtl()) layout.swapSides();
                    layout.generate(top, getResources().getDisplayMetrics().widthPixels);
                }
            }
        }
        // The database is closed only after all queries; every branch above reads from it.
        db.close();
    }

    /**
     * One entry per language from Language.getIndexes in index order, then a final grammar entry,
     * so the list is never empty.
     */
    private void createContents() {
        contents = new ArrayList<Content>();
        Maker maker = new Maker(this);
        List<Language> languages = Language.getIndexes();
        for (int i=0; i<languages.size(); i++) {
            Content content = new Content();
            content.languageCode = languages.get(i).getCode();
            content.soundCode = languages.get(i).getSoundCode();
            content.name = languages.get(i).getName(maker.isArabic());
            contents.add(content);
        }
        // The grammar sounds entry has an empty language code and the fixed sound code "grammar".
        Content content = new Content();
        content.languageCode = "";
        content.soundCode = "grammar";
        content.name = getString(R.string.egyptian_grammar);
        contents.add(content);
    }

    private class Content {
        String languageCode;
        String soundCode;
        String name;
    }

    /**
     * Opens the store listing for this package, preferring the market URI.
     */
    private View.OnClickListener updateAppListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // When no activity handles the market URI, the web listing is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    /**
     * Reloads the update named by the clicked view's id and starts it; a rowid with no record does
     * nothing.
     */
    private View.OnClickListener UpdateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            UpdateDb db = new UpdateDb(UpdateActivity.this);
            update = db.getUpdate(v.getId());
            db.close();
            if (update != null) startUpdate();
        }
    };

    /**
     * Checks network, battery and, for sound downloads, storage permission; a failed check shows a
     * message or asks for permission and starts nothing, otherwise the job matching update.type is
     * started and polling begins.
     */
    private void startUpdate() {
        boolean go = true;
        if (!NetServer.isOnline(this)) {
            displayMessage(R.string.no_network, false);
            go = false;
        } else if (!Battery.startDownloadOK(this)) {
            displayMessage(R.string.connect_charger, false);
            go = false;
        } else if ((update.type == Update.SOUND || update.type == Update.SOUND_DELTA) &&
                !Permissions.hasPermission(this, Permissions.WRITE_EXTERNAL)) {
            // Nothing starts yet; onRequestPermissionsResult calls back here if the permission is
            // granted, with the same static update.
            go = false;
            Permissions.requestPermission(this, Permissions.WRITE_EXTERNAL);
        }
        if (go) {
            // The matching entry is found by comparing soundCode with update.content; if none
            // matches, the first entry stays, and only the sound cases read its name.
            Content content = contents.get(0); // not used in some modes
            for (int i=0; i<contents.size(); i++) {
                if (contents.get(i).soundCode.equals(update.content)) {
                    content = contents.get(i);
                }
            }
            // Each type picks the label text and the file the download writes to; SERVER passes no
            // file.
            switch(update.type) {
                case Update.SERVER:
                    actionInfo = getString(R.string.check_server);
                    Updater.startServer();
                    break;
                case Update.UPDATE:
                    actionInfo = getString(R.string.download_info);
                    Updater.startDownload(update, UpdateDb.getFile(this));
                    break;
                case Update.DICTIONARY:
                    actionInfo = getString(R.string.update_dict, update.size);
                    Updater.startDownload(update, DictDb.getDbFile(this));
                    break;
                case Update.GRAMMAR:
                    actionInfo = getString(R.string.update_grammar, update.size);
                    Updater.startDownload(update, HelpActivity.getGrammarFile(this));
                    break;
                case Update.SOUND:
                    actionInfo = String.format(getString(R.string.download_sound), content.name, update.size);
                    Updater.startDownload(update, Playsound.getDbFile(update.content));
                    break;
                case Update.SOUND_DELTA:
                    actionInfo = String.format(getString(R.string.update_sound), content.name, update.size);
                    Updater.startDownload(update, Playsound.getDbDeltaFile(update.content));
                    break;
            }
            // Keeps the screen on while the transfer runs; the flag is cleared on completion, on
            // failure or on cancel.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            displayProgress();
            // Polling starts at once with no delay, then repeats every 1000 ms.
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
        }
    }

    /**
     * Only a granted result restarts the job; a denial leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Permissions.checkPermissionResult(permissions, grantResults)) {
            startUpdate();
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            startUpdate();
		}
	};

    /**
     * Ends a successful download by dropping the keep-screen-on flag and redrawing the offers from
     * the update database.
     */
    private void DownloadComplete() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        displayForm();
    }

}
