/*
 * Builds the app's options menu and turns a chosen item into an action. menuCreate adds items
 * tagged with the id constants below. From API 11 it builds a flat list plus one help submenu;
 * below API 11 it builds "Views" and "Help" submenus. menuSelect maps a selected id to an activity
 * launch, a help page or a process exit. It hands the view ids and the current-view help id to
 * mainMenuSelect, the only place helpAnchor is used. All methods are static and share no state;
 * the id constants are the only link between building the menu and handling a selection.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.SubMenu;

/**
 * Handles main menu generation and selection.
 * Available menus depend on SDK version.
 */
public class MainMenu {
    /**
     * Ids are offsets from Menu.FIRST. Every constant in this class is also a case label in
     * menuSelect, so each value must stay distinct or that switch will not compile.
     */
    private static final int MENU_ID_SETTINGS = Menu.FIRST + 1;
    private static final int MENU_ID_DOWNLOAD = Menu.FIRST + 2;
    private static final int MENU_ID_VERSION_INFO = Menu.FIRST + 4;
    private static final int MENU_ID_EXIT = Menu.FIRST + 5;
    private static final int MENU_ID_ALT_DB = Menu.FIRST + 17;

    // Views menu.
    public static final int MENU_ID_VIEW_SEARCH = Menu.FIRST + 10;
    public static final int MENU_ID_VIEW_THESAURUS = Menu.FIRST + 11;
    public static final int MENU_ID_VIEW_VOCAB = Menu.FIRST + 12;
    public static final int MENU_ID_VIEW_EXAMPLES = Menu.FIRST + 13;
    public static final int MENU_ID_VIEW_RANK = Menu.FIRST + 14;
    private static final int MENU_ID_VIEW_READ = Menu.FIRST + 15;
    private static final int MENU_ID_VIEW_PRONOUNCE = Menu.FIRST + 16;
    public static final int MENU_ID_VIEW_DICTIONARY = Menu.FIRST + 18;

    // Help menu.
    public static final int MENU_ID_HELP_ACTIVITY = Menu.FIRST + 21;
    /**
     * Only the pre-API-11 branch of menuCreate adds this id. From API 11 the app-help label is
     * bound to MENU_ID_HELP_ACTIVITY instead.
     */
    private static final int MENU_ID_HELP_APP = Menu.FIRST + 20;
    public static final int MENU_ID_HELP_PRONUNCIATION = Menu.FIRST + 22;
    public static final int MENU_ID_HELP_ABBREVIATIONS = Menu.FIRST + 23;
    public static final int MENU_ID_HELP_ABOUT = Menu.FIRST + 24;
    public static final int MENU_ID_HELP_COPYRIGHT = Menu.FIRST + 25;
    private static final int MENU_ID_HELP_GRAMMAR = Menu.FIRST + 26;
    private static final int MENU_ID_HELP_ARABIC = Menu.FIRST + 27;

    /**
     * Generate main menus.
     * @param menu Menu to add to.
     */
    public static void menuCreate(Menu menu) {
        // Every item uses group 0 and order 0, so items appear in the order they are added.
        if (Build.VERSION.SDK_INT >= 11) {
            // Honeycomb 3.0+.
            menu.add(0, MENU_ID_VIEW_SEARCH, 0, R.string.search);
            // Only the API 11 branch adds the dictionary view.
            menu.add(0, MENU_ID_VIEW_DICTIONARY, 0, R.string.dictionary);
            menu.add(0, MENU_ID_VIEW_THESAURUS, 0, R.string.thesaurus);
            menu.add(0, MENU_ID_VIEW_VOCAB, 0, R.string.learn_vocab);
            menu.add(0, MENU_ID_VIEW_EXAMPLES, 0, R.string.examples);
            menu.add(0, MENU_ID_VIEW_READ, 0, R.string.read_write);
            menu.add(0, MENU_ID_VIEW_PRONOUNCE, 0, R.string.pronunciation_title);
            // Grammar reuses a help id, so selecting it opens contents.html through startHelp
            // rather than switching to a view.
            menu.add(0, MENU_ID_HELP_GRAMMAR, 0, R.string.grammar);
            menu.add(0, MENU_ID_SETTINGS, 0, R.string.settings_title);
            menu.add(0, MENU_ID_DOWNLOAD, 0, R.string.update_title);
            SubMenu helpMenu = menu.addSubMenu(R.string.help_subtitle);
            // On this branch the app-help label carries MENU_ID_HELP_ACTIVITY, so it opens
            // help.html followed by the current view's anchor.
            helpMenu.add(0, MENU_ID_HELP_ACTIVITY, 0, R.string.app_help);
            helpMenu.add(0, MENU_ID_HELP_ARABIC, 0, R.string.writing_help);
            helpMenu.add(0, MENU_ID_HELP_PRONUNCIATION, 0, R.string.pronunciation_help);
            helpMenu.add(0, MENU_ID_HELP_ABBREVIATIONS, 0, R.string.abbreviation_help);
            helpMenu.add(0, MENU_ID_HELP_ABOUT, 0, R.string.about_help);
            helpMenu.add(0, MENU_ID_HELP_COPYRIGHT, 0, R.string.copyright_help);
            helpMenu.add(0, MENU_ID_VERSION_INFO, 0, R.string.version_info);
        } else {
            // The submenu title is a literal string rather than a resource, so it does not follow
            // the resource language.
            SubMenu viewsMenu = menu.addSubMenu("Views...");
            viewsMenu.add(0, MENU_ID_VIEW_SEARCH, 0, R.string.search);
            viewsMenu.add(0, MENU_ID_VIEW_THESAURUS, 0, R.string.thesaurus);
            viewsMenu.add(0, MENU_ID_VIEW_VOCAB, 0, R.string.vocab_title);
            viewsMenu.add(0, MENU_ID_VIEW_EXAMPLES, 0, R.string.examples);
            viewsMenu.add(0, MENU_ID_VIEW_READ, 0, R.string.read_write);
            viewsMenu.add(0, MENU_ID_VIEW_PRONOUNCE, 0, R.string.pronunciation_title);
            SubMenu helpMenu = menu.addSubMenu(R.string.help_subtitle);
            // Here current-view help and general app help are separate items: the first appends
            // the anchor, the second opens plain help.html.
            helpMenu.add(0, MENU_ID_HELP_ACTIVITY, 0, R.string.current_view);
            helpMenu.add(0, MENU_ID_HELP_APP, 0, R.string.app_help);
            helpMenu.add(0, MENU_ID_HELP_GRAMMAR, 0, R.string.grammar);
            helpMenu.add(0, MENU_ID_HELP_ARABIC, 0, R.string.writing_help);
            menu.add(0, MENU_ID_SETTINGS, 0, R.string.settings_title);
            menu.add(0, MENU_ID_DOWNLOAD, 0, R.string.update_title);
            // Both branches open AboutActivity for the version-info id; only the label differs.
            menu.add(0, MENU_ID_VERSION_INFO, 0, R.string.about_title);
        }
    } // menuCreate

    /**
     * Start HelpActivity with given filename.
     * @param activity
     * @param filename
     */
    public static void startHelp(Activity activity, String filename) {
        // The file name travels under the "Filename" key, the same key mainMenuSelect uses for
        // current-view help.
        Intent intent = new Intent(activity, HelpActivity.class);
        Bundle b = new Bundle();
        b.putString("Filename", filename);
        intent.putExtras(b);
        activity.startActivity(intent);
    } // startHelp

    /**
     * Select the given menu item.
     * @param id Menu id.
     * @param helpAnchor Appended to the help file name for the current view.
     */
    public static void menuSelect(Activity activity, int id, String helpAnchor) {
        Intent intent;
        // Ids with no case fall to default and are ignored, so passing ids from other menus here
        // is harmless.
        switch (id) {
            case MENU_ID_VERSION_INFO:
                intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;
            case MENU_ID_VIEW_SEARCH:
            case MENU_ID_VIEW_VOCAB:
            case MENU_ID_VIEW_EXAMPLES:
            case MENU_ID_VIEW_THESAURUS:
            case MENU_ID_VIEW_DICTIONARY:
            case MENU_ID_HELP_ACTIVITY:
                // The help anchor only reaches mainMenuSelect and only affects
                // MENU_ID_HELP_ACTIVITY.
                mainMenuSelect(activity, id, helpAnchor);
                break;
            case MENU_ID_SETTINGS:
                intent = new Intent(activity, SettingsActivity.class);
                // Request code 100 identifies the settings result when it returns to the calling
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 100);
                break;
            case MENU_ID_HELP_ARABIC:
                startHelp(activity, "arabic.html");
                break;
            case MENU_ID_HELP_GRAMMAR:
                startHelp(activity, "contents.html");
                break;
            case MENU_ID_HELP_APP:
                startHelp(activity, "help.html");
                break;
            case MENU_ID_HELP_PRONUNCIATION:
                startHelp(activity, "pronunciation.html");
                break;
            case MENU_ID_HELP_ABBREVIATIONS:
                startHelp(activity, "abbreviations.html");
                break;
            case MENU_ID_HELP_ABOUT:
                startHelp(activity, "about.html");
                break;
            case MENU_ID_HELP_COPYRIGHT:
                startHelp(activity, "copyright.html");
                break;
            case MENU_ID_DOWNLOAD:
                intent = new Intent(activity, UpdateActivity.class);
                activity.startActivity(intent);
                break;
            case MENU_ID_VIEW_READ:
                intent = new Intent(activity, ReadLearnActivity.class);
                activity.startActivity(intent);
                break;
            case MENU_ID_VIEW_PRONOUNCE:
                intent = new Intent(activity, PronunciationActivity.class);
                activity.startActivity(intent);
                break;
            case MENU_ID_VIEW_RANK:
                intent = new Intent(activity, UsageActivity.class);
                activity.startActivity(intent);
                break;
            case MENU_ID_EXIT:
                // Ends the whole process with status 0.
                System.exit(0);
                break;
            case MENU_ID_ALT_DB:
                intent = new Intent(activity, GetAltDbActivity.class);
                activity.startActivity(intent);
                break;
            default:
                break;
        } // switch id.
    } // menuSelect

    /**
     * Process main menu selection for the view and current-view help items.
     * @param ctx Application context.
     * @param id Menu id.
     * @param helpAnchor Appended to the help file name.
     */
    public static void mainMenuSelect(Context ctx, int id, String helpAnchor) {
        Intent i;

        // Takes a Context rather than an Activity, so only the view and current-view help ids are
        // handled; any other id does nothing.
        switch (id) {
            // Help for the current view.
            case MainMenu.MENU_ID_HELP_ACTIVITY:
                // The file name is "help.html" followed by the anchor; for example an anchor of
                // "#search" gives "help.html#search", with the anchor after the extension.
                i = new Intent(ctx, HelpActivity.class);
                // b is declared in this case but stays in scope for the later cases. They assign a
                // fresh Bundle before use because a switch shares one scope but not
                // initialisation.
                Bundle b = new Bundle();
                // A null anchor concatenates as the text "null", giving "help.htmlnull".
                b.putString("Filename", ("help.html" + helpAnchor));
                i.putExtras(b);
                ctx.startActivity(i);
                break;
            case MENU_ID_VIEW_SEARCH:
                i = new Intent(ctx, SearchActivity.class);
                // CLEAR_TOP finishes any activities above an existing instance in the task. Search
                // and dictionary also add NEW_TASK, which the vocab, thesaurus and examples cases
                // do not.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
                break;
            case MENU_ID_VIEW_DICTIONARY:
                i = new Intent(ctx, DictionaryActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
                break;
            case MENU_ID_VIEW_VOCAB:
                i = new Intent(ctx, VocabLearningActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(i);
                break;
            case MENU_ID_VIEW_THESAURUS:
                i = new Intent(ctx, ThesaurusActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                b = new Bundle();
                // This menu path always passes ThesaurusId 0.
                b.putInt("ThesaurusId", 0);
                i.putExtras(b);
                ctx.startActivity(i);
                break;
            case MENU_ID_VIEW_EXAMPLES:
                i = new Intent(ctx, ExampleActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                b = new Bundle();
                // Examples always open in EXAMPLE_MODE_ALL from this menu.
                b.putInt("Mode", ExampleActivity.EXAMPLE_MODE_ALL);
                i.putExtras(b);
                ctx.startActivity(i);
                break;
            default:
                break;
        } // switch.
    } // mainMenuSelect
} // class MainMenu
