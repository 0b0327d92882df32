package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends Activity {
    /**
     * Filled in by displayAbout from the package manager and reused by the mail listener as the
     * subject suffix, so it stays empty until the screen has been drawn once, and it keeps its old
     * value if the package lookup fails.
     */
    private static String VersionName = "";
    /**
     * Static so the diagnostic view stays open when the activity is recreated; only the server
     * listener resets it.
     */
    private static boolean opened = false;

    /**
     * Reused for each diagnostic row, so only the last row built stays referenced.
     */
    TextView tv;

    private View.OnClickListener urlListener = new View.OnClickListener(){
        public void onClick(View view) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dictionary.example"));
            startActivity(browserIntent);
        }
    };

    /**
     * Opens a chooser for a mailto send, with the address passed through EXTRA_EMAIL and the app
     * name plus version as the subject.
     */
    private View.OnClickListener mailListener = new View.OnClickListener(){
        public void onClick(View view) {
            String[] addr = {"info@dictionary.example"};
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, addr);
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.android_app) + VersionName);
            startActivity(Intent.createChooser(email,getString(R.string.send_email)));
        }
    };

    private View.OnClickListener crashListener = new View.OnClickListener(){
        public void onClick(View view) {
            String bomb[] = new String[10];
            bomb[11] = "foo"; // this will cause ArrayIndexOutOfBoundsException thus crashing the program
        }
    };

    /**
     * Tapping the "-oOo-" line switches to the diagnostic view and redraws the screen.
     */
    private View.OnClickListener openListener = new View.OnClickListener(){
        public void onClick(View view) {
            AboutActivity.opened = true;
            displayAbout();
        }
    };

    /**
     * Tapping any server line asks NetServer to update, closes the diagnostic view and redraws, so
     * the user must reopen it to see the addresses again.
     */
    private View.OnClickListener serverListener = new View.OnClickListener(){
        public void onClick(View view) {
            NetServer.update();
            AboutActivity.opened = false;
            displayAbout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initialisation fails, the activity returns with no content set.
        if (!Initialise.init(this)) return;
        displayAbout();
    }

    private void displayAbout() {
        LinearLayout ll0;

        ScrollView sl = new ScrollView(this);
        sl.setBackgroundColor(Colour.getBackground());

        ll0 = new LinearLayout(this);
        sl.addView(ll0);
        ll0.setOrientation(LinearLayout.VERTICAL);
        ll0.setGravity(Gravity.CENTER);

        TextView tv0 = new TextView(this);
        tv0.setTypeface(null, Typeface.BOLD);
        tv0.setTextColor(Colour.getText());
        tv0.setTextSize(25);
        tv0.setGravity(Gravity.CENTER);
        tv0.setText(getString(R.string.app_title));
        ll0.addView(tv0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int wi = metrics.widthPixels;
        int he = metrics.widthPixels;
        // The logo box is four fifths of the screen width wide and a fifth of that tall; a
        // 1080-pixel-wide screen gives 864 by 172 pixels, and CENTER_CROP fills the box without
        // distortion.
        wi = wi * 4 / 5;
        he = wi / 5;

        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.ead_logo);
        iv.setLayoutParams(new LinearLayout.LayoutParams( wi, he));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ll0.addView(iv);

        // On NameNotFoundException the previous VersionName is kept, and the version line and mail
        // subject show that value.
        try {
            VersionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Date buildDate = BuildConfig.BUILD_TIME;

        tv0 = new TextView(this);
        tv0.setTextSize(20);
        tv0.setTextColor(Colour.getText());
        tv0.setGravity(Gravity.CENTER);
        tv0.setText(getString(R.string.app_version)+VersionName+" "+SimpleDateFormat.getDateInstance().format(buildDate));
        ll0.addView(tv0);

        tv0 = new TextView(this);
        tv0.setTextSize(20);
        tv0.setTextColor(Colour.getText());
        tv0.setGravity(Gravity.CENTER);
        // A database handle is opened only to read the version and date, and it is closed before
        // the row is added.
        DictDb dict = new DictDb();
        tv0.setText(getString(R.string.database_version)+dict.getDictVersion()+" "+SimpleDateFormat.getDateInstance().format(dict.getDictDate()));
        dict.close();
        ll0.addView(tv0);

        tv0 = new TextView(this);
        tv0.setTextSize(20);
        tv0.setTextColor(Colour.getText());
        tv0.setGravity(Gravity.CENTER);
        tv0.setText(getString(R.string.grammar_version)+HelpActivity.getGrammarVersionInt(this)+" "+SimpleDateFormat.getDateInstance().format(HelpActivity.getGrammarDate(this)));
        ll0.addView(tv0);

        tv0 = new TextView(this);
        tv0.setTypeface(null, Typeface.ITALIC);
        tv0.setTextColor(Colour.getText());
        tv0.setTextSize(20);
        tv0.setGravity(Gravity.CENTER);
        tv0.setText(getString(R.string.copyright));
        ll0.addView(tv0);

        tv0 = new TextView(this);
        tv0.setTextSize(20);
        tv0.setTextColor(Color.GREEN);
        tv0.setGravity(Gravity.CENTER);
        tv0.setText("www.dictionary.example");
        tv0.setOnClickListener(urlListener);
        ll0.addView(tv0);

        tv0 = new TextView(this);
        tv0.setTextSize(20);
        tv0.setTextColor(Color.GREEN);
        tv0.setGravity(Gravity.CENTER);
        tv0.setText("info@dictionary.example");
        tv0.setOnClickListener(mailListener);
        ll0.addView(tv0);

        // The diagnostic rows set no text colour, so they use the TextView default rather than the
        // Colour theme.
        if (opened) {
            tv = new TextView(this);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setText("Sound "+NetServer.getSoundUrl());
            tv.setOnClickListener(serverListener);
            ll0.addView(tv);

            tv = new TextView(this);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setText("Bead "+NetServer.getBeadUrl());
            tv.setOnClickListener(serverListener);
            ll0.addView(tv);

            tv = new TextView(this);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setText("CrashLog "+NetServer.getCrashLogUrl());
            tv.setOnClickListener(serverListener);
            ll0.addView(tv);

            // Only the trace at index nentry-1 is shown: with 3 traces stored, getTrace(2) is
            // displayed, capped at five lines and scrolled sideways instead of wrapped.
            int nentry = CrashLog.getTraceCount();

            tv = new TextView(this);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setText(String.format("%d stack traces", nentry));
            ll0.addView(tv);

            if (nentry > 0) {
                tv = new TextView(this);
                tv.setTextSize(20);
                tv.setMaxLines(5);
                tv.setHorizontallyScrolling(true);
                String msg = CrashLog.getTrace(nentry-1);
                tv.setText(msg);
                ll0.addView(tv);
            }

        } else {
            tv = new TextView(this);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setText("-oOo-");
            tv.setOnClickListener(openListener);
            ll0.addView(tv);
        }

        // Replaces whatever content was shown before with the freshly built tree.
        setContentView(sl);
    }
}
