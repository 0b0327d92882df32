/*
 * Lets the user make an alternative dictionary current, or download one that is missing. onCreate
 * shows either the list form or, if a Bead2 download is already running, a progress form. The
 * progress form is polled once a second by a Timer whose task posts Timer_Tick to the UI thread.
 * Tapping a download icon configures Bead2, starts it and switches to the progress form.
 * Finishing, failing or cancelling stops the timer, clears downloadDb and rebuilds the list form.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Download alternative dictionaries, or select one already downloaded
 */

public class GetAltDbActivity extends Activity {

	/**
	 * Static, so the timer, progress views and downloadDb outlive a single activity instance; each
	 * displayProgress call replaces the views.
	 */
	private static Timer progressTimer = null;
	private static ProgressBar progressBar;
	private static TextView progressText, errorText;
	private static AltDb downloadDb = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise generic stuff
		Initialise.init(this);

		ActionBarListener.open(this, R.layout.action_leaf, "#sound");
        ActionBarListener.setTitle(this, "Download alternative dictionaries");
        // status 1: download running
        if (Bead2.getStatus() == Bead2.BS_RUNNING) {
        	displayProgress();
        	progressTimer = new Timer();
        	// Delay 0 makes the first tick run at once, then every 1000 ms.
        	progressTimer.schedule(new progressTimerTask(), 0, 1000);
		} else {
    		displayForm();
		}
    }
    
	@Override
	protected void onDestroy() {
		// Stops this activity's polling; a recreated activity starts its own timer.
		if (progressTimer != null)
			progressTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {			
		super.onResume();
	}

    /* overriding Menu
     * 1. onCreate, must call MainMenu.menuCreate
     * 2. onOptionSelected, must call MainMenu.menuSelect
     */
    // Create the menu, superclass needs to know which menu to use
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        MainMenu.menuSelect(this, item.getItemId(), "#altdb");
        return true;
	}
	
	/*
	 * Initial form
	 */
	
	private void displayForm() {
		Maker maker = new Maker(this);
		// generate the necessary views
		LinearLayout optionsView = maker.makeVerticalScroll(this);
		optionsView.setBackgroundColor(Colour.getBackground());
		String helpText = getString(R.string.before_sound);
		optionsView.addView(maker.makeTextView(helpText, Font.getSmallSize(), Colour.getText()));	
		optionsView.addView(maker.makeHorizLine(2, Colour.getTitle()));
		// When offline, only a no-network message is shown, so nothing can be selected or
		// downloaded.
		if ( NetServer.isOnline(this) ) {
			for (int idb=0; idb<AltDb.getCount(); idb++) {
				AltDb altDb = AltDb.get(idb);
				Layout layout = new Layout(this);
				layout.addTV(maker.makeTextView(altDb.name, Font.getMediumSize(), Colour.getText()), Layout.LEFT);
				// Each row gets at most one icon: OK when the local file exists, download when it
				// does not and the code is non-empty, none otherwise. The icon's id is the AltDb
				// index, which the listeners use to look the entry up.
				if ( checkDbExists(altDb.getCode()) ) {
  					ImageView iv = maker.makeImageView(Image.OK, Font.getImageSize(Font.LARGE), selectListener);
  					iv.setId(idb);
					layout.addIV(iv, Layout.RIGHT);
				} else if (altDb.code.length() > 0) {
   					ImageView iv = maker.makeImageView(Image.DOWNLOAD, Font.getImageSize(Font.LARGE), downloadListener);
  					iv.setId(idb);
					layout.addIV(iv, Layout.RIGHT);
				}
				layout.generate(optionsView, getResources().getDisplayMetrics().widthPixels);
			}
		} else {
			optionsView.addView(maker.makeTextView(getString(R.string.no_network), Font.getMediumSize(), Colour.getText()));	
		}
	}
	
	/*
	 * On clicking download icon (icon id is the index of the AltDb)
	 */
	private View.OnClickListener downloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			downloadDb = AltDb.get(v.getId());
			// The remote name carries "_v10" but the local file does not. For code X,
			// "ead_mobile_v10X.db" is fetched and saved as db/ead_mobileX.db, the name
			// checkDbExists looks for.
			String filename = "ead_mobile_v10" + downloadDb.code + ".db";
			File filesDir = new File(getFilesDir(), "db");
			// Creates the db folder under the app's files directory if it does not exist yet.
			filesDir.mkdirs();
	    	File dbFile = new File(filesDir, "ead_mobile" + downloadDb.code + ".db");
	    	// Base URL and target file are set before startDownload, which uses them.
	    	Bead2.setBaseUrl(NetServer.getBeadUrl(), Version.getUserAgent());
	    	Bead2.setEAD(filename, dbFile);

	    	Bead2.startDownload();
	    	// downloadDb was set above because displayProgress reads its name.
	    	displayProgress();
	    	progressTimer = new Timer();
        	progressTimer.schedule(new progressTimerTask(), 0, 1000);
		}
	};
	
	private View.OnClickListener selectListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Stores the tapped index as current; the toast reads the name back through
			// getCurrent.
			AltDb.setCurrent(v.getId());
			Toast.makeText(GetAltDbActivity.this, "Dictionary changed to " + AltDb.get(AltDb.getCurrent())
					.getName(), Toast.LENGTH_SHORT).show();
		}
	};
	
	/*
	 * Progress form
	 * 1. Display progress bar until completed
	 * 2. Timer Tick calls runnable to update progressBar and 2 status lines via short queries to Bead
	 * 3. When finished, the initial form is shown again
	 * 4. Can be cancelled
	 */
	private void displayProgress() {
		Maker maker = new Maker(this);
		LinearLayout progressLayout = maker.makeVerticalLayout(this);
		progressLayout.setBackgroundColor(Colour.getBackground());
		progressLayout.addView(maker.makeTextView(String.format("Downloading %s database", downloadDb.name), 
				Font.getMediumSize(), Colour.getText()));
		// Uses the horizontal style so that setMax and setProgress show a determinate bar.
		progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
		progressBar.setPadding(10, 20, 10, 0);
		progressLayout.addView(progressBar);
		progressText = maker.makeTextView("connecting...", Font.getMediumSize(), Colour.getText());
		progressText.setPadding(0, 20, 0, 0);
		progressText.setGravity(Gravity.CENTER);
		progressLayout.addView(progressText);
		errorText = maker.makeTextView("", Font.getMediumSize(), Colour.getWarning());
		errorText.setPadding(0, 20, 0, 0);
		errorText.setGravity(Gravity.CENTER);
		progressLayout.addView(errorText);

		LinearLayout buttonLayout = maker.makeHorizLayout(progressLayout);
		buttonLayout.setLayoutParams(maker.makeLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.setGravity(Gravity.CENTER);
		ImageView iv = maker.makeImageView(Image.CANCEL, Font.getImageSize(Font.LARGE), cancelListener);
		buttonLayout.addView(iv);
	}
    

    /*
     * Timer repeats at intervals while download in progress.
     * Status 3: finished, 4: finished with error, anything else: busy
     */	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			int status = Bead2.getStatus();
			// Every status other than the two finished ones, including running, only refreshes the
			// progress form.
			switch (status) {
			default:
				int fileSize = Bead2.getFileSize();
				// A size of 0 means the total is not known yet, so the bar is left unchanged.
				// Otherwise max is the file size and progress the bytes received; for example,
				// 2000000 and 500000 fill a quarter of the bar.
				if (fileSize == 0)
					progressText.setText("Connecting...");
				else {
					progressBar.setMax(fileSize);
					progressBar.setProgress(Bead2.getBytesReceived());
					progressText.setText(Bead2.getProgressMessage(GetAltDbActivity.this));
				}
				errorText.setText(Bead2.getErrorMessage(GetAltDbActivity.this));
				break;
			case Bead2.BS_FINISHED:
				// The timer is cancelled before the form is rebuilt, so no further tick overwrites
				// it. The error case below is handled the same way apart from the log line.
				progressTimer.cancel();
				downloadDb = null;
				displayForm();
				break;
			case Bead2.BS_FINISHED_ERROR:
				Log.w("GetAltDbActivity", "Finished with error");
				progressTimer.cancel();
				downloadDb = null;
				displayForm();
				break;
			}
		}
	};
	
	/**
	 * when timer ticks, this runs on thread
	 */
	class progressTimerTask extends TimerTask {
		public void run() {
			// TimerTask runs on the Timer's background thread, so the work is posted to the UI
			// thread, the only thread allowed to touch the views.
			runOnUiThread(Timer_Tick);
		}
	}
	
	/*
	 * Cancel button stops progress and returns to the initial form
	 */
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	// Stops both the polling and the Bead2 download, then returns to the list form.
	    	progressTimer.cancel();
	    	Bead2.cancel();
	    	downloadDb = null;
	    	displayForm();
		}
	};
	
	/*
	 * Utility subroutines
	 */

	private boolean checkDbExists(String code) {
		File filesDir = new File(getFilesDir(), "db");
    	// Builds the same local path that the download listener writes to.
    	File fullEadFile = new File(filesDir, "ead_mobile" + code + ".db");
    	return fullEadFile.exists();
	}
	
	/**
	 * Make a back listener
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Hands back RESULT_OK with an empty Intent before closing.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	};
}
