/*
 * Installs a custom action bar layout and routes taps on its navigation buttons to MainMenu. open
 * must run first: it inflates the layout into the bar, wires whichever of the six known button ids
 * the layout contains, and tags the help button with the help activity name. The other methods
 * then reach into that same custom view to set the left and right titles, toggle button visibility
 * or attach other listeners. Every method does nothing below Honeycomb, where ActionBar is
 * unavailable.
 */
package com.miterix.ead21;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

// only do this for version >= Honeycomb

public class ActionBarListener {
    /**
     * Shared by all wired buttons; it maps the tapped view's id to a MainMenu constant, using -1
     * for any other id, and passes the view's tag along, which open sets only on the help button.
     */
    private static View.OnClickListener optionMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
            final int id;
            switch (v.getId()) {
                case R.id.search:       id = MainMenu.MENU_ID_VIEW_SEARCH; break;
                case R.id.thesaurus:    id = MainMenu.MENU_ID_VIEW_THESAURUS; break;
                case R.id.vocabulary:   id = MainMenu.MENU_ID_VIEW_VOCAB; break;
                case R.id.examples:     id = MainMenu.MENU_ID_VIEW_EXAMPLES; break;
                case R.id.dictionary:   id = MainMenu.MENU_ID_VIEW_DICTIONARY; break;
                case R.id.help:         id = MainMenu.MENU_ID_HELP_ACTIVITY; break;
                default:                id = -1; break;
            }
            MainMenu.mainMenuSelect(v.getContext(), id, (String) v.getTag());
        }
    };

    /**
     * resource is a layout id for the custom view; helpActivity becomes the help button's tag and
     * so reaches MainMenu when help is tapped.
     */
    public static void open(Activity activity, int resource, String helpActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(resource);
                View v = actionBar.getCustomView();
                // Each id is looked up separately and skipped when absent, so a layout may contain
                // any subset of the buttons.
                v = v.findViewById(R.id.search);
                if (v != null) {
                    v.setOnClickListener(optionMenuListener);
                }
                v = actionBar.getCustomView().findViewById(R.id.dictionary);
                if (v != null) {
                    v.setOnClickListener(optionMenuListener);
                }
                v = actionBar.getCustomView().findViewById(R.id.thesaurus);
                if (v != null) {
                    v.setOnClickListener(optionMenuListener);
                }
                v = actionBar.getCustomView().findViewById(R.id.vocabulary);
                if (v != null) {
                    v.setOnClickListener(optionMenuListener);
                }
                v = actionBar.getCustomView().findViewById(R.id.examples);
                if (v != null) {
                    v.setOnClickListener(optionMenuListener);
                }
                v = actionBar.getCustomView().findViewById(R.id.help);
                if (v != null) {
                    v.setTag(helpActivity);
                    v.setOnClickListener(optionMenuListener);
                }
                // DISPLAY_SHOW_CUSTOM is what makes the custom view appear; the home and title
                // stay shown beside it.
                actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    /**
     * Unlike open, this and the methods below do not check getActionBar or getCustomView for null,
     * so they expect open to have installed a custom view on an activity that has a bar.
     */
    public static void setTitle(Activity activity, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TextView v = activity.getActionBar().getCustomView().findViewById(R.id.title);
            if (v != null) {
                v.setText(text);
            }
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static void setTitle(Activity activity, int id) {
        setTitle(activity, activity.getString(id));
    }

    public static void setRightTitle(Activity activity, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TextView v = activity.getActionBar().getCustomView().findViewById(R.id.right_title);
            if (v != null) {
                v.setText(text);
            }
        }
    }

    /**
     * GONE also frees the space the option took, so the remaining items close up.
     */
    public static void hideOption(Activity activity, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = activity.getActionBar().getCustomView().findViewById(id);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public static void showOption(Activity activity, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = activity.getActionBar().getCustomView().findViewById(id);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Combines the two setters: true shows the option, and false hides it as GONE.
     */
    public static void showOption(Activity activity, int id, boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = activity.getActionBar().getCustomView().findViewById(id);
            if (v != null) {
                v.setVisibility(show?View.VISIBLE:View.GONE);
            }
        }
    }

    /**
     * Replaces the listener set by open, so a button can be routed somewhere other than MainMenu.
     */
    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = activity.getActionBar().getCustomView().findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }
}
