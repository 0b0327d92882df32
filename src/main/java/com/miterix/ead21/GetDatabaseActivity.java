package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GetDatabaseActivity extends Activity {

	private static Timer progressTimer = null;
	private static TextView progressText, explainText, errorText;
	private static ProgressBar progressBar;
	private static View StartDownloadButton, StartHelpButton, StartDictButton, SendEmailButton;

	private static Update update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise generic stuff
		Initialise.init(this);

	    // When start bead want log to diagnose problems with initial connection
	    CaptureLog.open();

	    showControls();
	}

    public void showControls() {
		setContentView(R.layout.getdatabase);
		explainText = findViewById(R.id.explain);
		StartDownloadButton = findViewById(R.id.start_down);
		StartHelpButton = findViewById(R.id.start_help);
		StartDictButton = findViewById(R.id.start_dict);
		SendEmailButton = findViewById(R.id.send_email);

		progressBar = findViewById(R.id.progressBar1);
		progressText = findViewById(R.id.progressText);
		errorText = findViewById(R.id.errorText);

		// status 1: download running
		boolean downloading = Updater.getStatus() == Bead2.BS_RUNNING;
		StartDownloadButton.setEnabled(! downloading);
		StartHelpButton.setEnabled(false);
		StartDictButton.setEnabled(false);
		SendEmailButton.setEnabled(false);

		if (downloading)
			startProgress();

		explainText.setText(getString(R.string.before_download));
    }
	  
	@Override
	public void onStop() {
	    // Closing the capture log on stop means the email text needs the log to have been captured
	    // while the activity was visible.
	    CaptureLog.close();
        super.onStop();
	}

	// ------------- BACKGROUND DOWNLOADING -------------------
    private void startProgress() {
    	// Cancels any earlier timer so two timers never poll at once.
    	if (progressTimer != null)
    		progressTimer.cancel();
    	progressTimer = new Timer();
    	progressTimer.schedule(new progressTimerTask(), 0, 1000);
    }
    
	/**
	 * when timer ticks, this runs on thread
	 */
	
	class progressTimerTask extends TimerTask {
		public void run() { TimerMethod();}
	}

	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

    /*
     * This runs on UI thread to update progress bar.
     * Status 3: task finished, so send off next task; after the dictionary the user decides.
     * Status 4: finished with error. Anything else: busy.
     */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// check for each task if progress/status updated
			int status = Updater.getStatus();
			switch (status) {
			default:
				// progress
				int fileSize = Bead2.getFileSize();
				if (fileSize == 0)
					progressText.setText("Connecting...");
				else {
					progressBar.setMax(fileSize);
					progressBar.setProgress(Bead2.getBytesReceived());
					progressText.setText(Bead2.getProgressMessage(GetDatabaseActivity.this));
				}
				errorText.setText(Bead2.getErrorMessage(GetDatabaseActivity.this));
				break;
			case Bead2.BS_FINISHED:
				// status is for last job
				switch (update.type) {
				case Update.SERVER:
					// server info done; get update info
					startUpdate(Update.UPDATE);
					break;
				case Update.UPDATE:
					// go straight to grammar
					startUpdate(Update.GRAMMAR);
					break;
				case Update.GRAMMAR:
					// go straight to ead
					startUpdate(Update.DICTIONARY);
					break;
				case Update.DICTIONARY:
					// finished; let user decide next step
					progressTimer.cancel();
					// The download button stays off after success; the user goes on via help or
					// the dictionary.
					StartDownloadButton.setEnabled(false);
					StartHelpButton.setEnabled(true);
					StartDictButton.setEnabled(true);
					progressText.setText("");
					errorText.setText("");
					explainText.setText(R.string.after_download);
					break;
				}
			break;
				// On failure the user can retry or send an email with the error and captured log.
				case Bead2.BS_FINISHED_ERROR:
				// stop progress, enable start again
				progressTimer.cancel();
				StartDownloadButton.setEnabled(true);
				SendEmailButton.setEnabled(true);
				explainText.setText(R.string.download_failed);
				progressText.setText("");
				errorText.setText(Updater.getErrorMessage(GetDatabaseActivity.this));
				break;
			}
		}
	};
	
	// ------------- HANDLE BUTTONS -------------------

	public void startHelp(View view) {
		Intent intent;
		intent = new Intent(this, HelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Filename", "help.html");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	public void startDictionary(View view) {
		startActivity(new Intent(this, SearchActivity.class));
		finish();
	}

	public void sendEmail(View view) {
		String[] addresses = { "info@dictionary.example" };
		
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
		String subject = "Problems with download";
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String info = String.format("Problems with initial download\nMessage: %s\nDevice: %s\nServer: %s\n\nPlease help!\n\n", 
				Updater.getErrorMessage(this), Version.getUserAgent(), NetServer.getBeadUrl());
		// Closing the capture log returns its text, which is appended to the message body.
		info += CaptureLog.close();
		emailIntent.putExtra(Intent.EXTRA_TEXT, info);
		startActivity(Intent.createChooser(emailIntent, this.getString(R.string.send_email)));
	}

	// ------------- UPDATE METHODS ------------------------	
	public void downloadDatabase(View view) {
		StartDownloadButton.setEnabled(false);
		SendEmailButton.setEnabled(false);
		if (NetServer.isOnline(this)) 
			startUpdate(Update.SERVER);
		else 
			explainText.setText("No network connection available. Start network and try again");
	}
	
	// steps in order: 99 server info, 1 update info, 6 grammar, 3 dictionary
	private void startUpdate(int type) {
		switch (type) {
		case Update.SERVER:
			explainText.setText(getString(R.string.check_server));
			// Server info comes first; later steps read their sizes from the update data this
			// chain downloads.
			update = new Update(Update.SERVER);
			Updater.startServer();
			break;
		case Update.GRAMMAR:
			HelpActivity.updateGrammar(this);
			// The grammar entry is read from the update data that step 1 downloaded into
			// UpdateDb's file.
			UpdateDb updb = new UpdateDb(this);
			update = updb.getGrammarLatest(HelpActivity.REQ_GRAMMAR_VERSION, "android EG");
			updb.close();
			explainText.setText(getString(R.string.update_grammar, update.size));
			Updater.startDownload(update, HelpActivity.getGrammarFile(this));
			break;
		case Update.DICTIONARY:
			updb = new UpdateDb(this);
			update = updb.getDictLatest(DictDb.REQ_DB_VERSION, "EN-EG");
			updb.close();
			explainText.setText(getString(R.string.update_dict, update.size));
			Updater.startDownload(update, DictDb.getDbFile(this));
			break;
		case Update.UPDATE:
			explainText.setText(getString(R.string.download_info));
			update = new Update(Update.UPDATE);
			Updater.startDownload(update, UpdateDb.getFile(this));
			break;
		}
		// Every step, including 99, is followed by polling so its completion drives the next step.
		startProgress();
	}

	@Override
	protected void onDestroy() {
		// Stops polling, so no tick holds or updates this activity; a recreated activity polls
		// again while the download runs. Bead2.destroy() leaves a running download alone.
		if (progressTimer != null)
			progressTimer.cancel();
		Bead2.destroy();
		super.onDestroy();
	}
}
