/*
 * Keeps the app's user settings in static fields that start at built-in defaults, so callers read
 * a setting through a plain getter with no database call. initialise loads the stored options once
 * through PersDb and then deletes the legacy show-arabic key. setIntOption and setStringOption put
 * loaded values into fields without saving them, except the legacy key. Each setX updates its
 * field and writes it straight back through saveIntOption or saveStringOption. Every setting lives
 * under a fixed integer key: booleans are stored as 1 or 0, and URLs are stored as strings.
 */
package com.miterix.ead21;

import android.util.Log;

public class Pref
{
   /**
    * Set to true on the first initialise call, so later calls skip the database load.
    */
   private static boolean initialised = false;

   /**
    * Persisted under OPTION_SHOW_ARABIC (11), not under the legacy key 0 that initialise deletes.
    */
   private static boolean ShowArabic = true;

   /**
    * Neither setTextSize nor setIntOption applies MIN_TEXTSIZE or MAX_TEXTSIZE, so the stored
    * value is whatever was passed in.
    */
   private static int TextSize = 25;
   public static final int MIN_TEXTSIZE = 15;
   public static final int MAX_TEXTSIZE = 50;

   private static int Tashkyl = 1;
   private static int Database = 0;

   /**
    * -1 means no keyboard has been chosen for that side yet, and getSearchKeyboard then falls back
    * to the caller's default.
    */
   private static int SearchKeyboardEN = -1;
   private static int SearchKeyboardAR = -1;
   private static int SearchIndex = 0;
   private static int ColourScheme = 1;

   /**
    * These numbers are the keys rows are stored under, so renumbering one would cut it off from
    * values already saved. Keys that share a switch in setIntOption or setStringOption must
    * differ, or the duplicate case labels fail to compile.
    */
   private static final int OPTION_OLD_SHOW_ARABIC = 0;
   private static final int OPTION_TEXT_SIZE = 1;
   private static final int OPTION_TASHKYL = 2;
   private static final int OPTION_SEARCH_KEYBOARD_EN = 4;
   private static final int OPTION_SEARCH_KEYBOARD_AR = 5;
   private static final int OPTION_SEARCH_INDEX = 6;
   private static final int OPTION_SHOW_IMPOLITE = 8;
   private static final int OPTION_COLOUR_SCHEME = 9;

   /**
    * Values for ShowEuropean. setIntOption's legacy branch maps old stored values onto 1 and 2 by
    * adding one.
    */
   public static final int EU_HIDE = 0;
   public static final int EU_PRONOUNCED = 1;
   public static final int EU_TRANSLITERATED = 2;

   private static int ShowEuropean = EU_PRONOUNCED;
   private static final int OPTION_SHOW_EUROPEAN = 10;
   private static final int OPTION_SHOW_ARABIC = 11;

   /**
    * Unlike the private keys above, these are public, but they are read and written through
    * setIntOption and saveIntOption in the same way.
    */
   public static final int OPTION_VOCAB_SINCE = 12;
   public static final int OPTION_VOCAB_DIRECTION = 13;
   public static final int OPTION_VOCAB_RANDOM = 14;
   public static final int OPTION_VOCAB_PLAY_SOUND = 15;
   public static final int OPTION_VOCAB_SHOW_HIDDEN = 16;
   public static final int OPTION_JOIN_WORDS = 17;
   public static final int OPTION_SHOW_PHONETIC = 18;
   public static final int OPTION_READ_GROUP = 19;
   public static final int OPTION_READ_KEYBOARD = 20;
   public static final int OPTION_READ_SOUND = 21;
   public static final int OPTION_READ_WORD = 22;
   public static final int OPTION_READ_HINT = 23;
   public static final int OPTION_DATABASE = 24;
   public static final int OPTION_VOCAB_FROM_DATE = 25;
   public static final int OPTION_VOCAB_TO_DATE = 26;
   public static final int OPTION_PRONOUNCE_LANGUAGE = 27;
   public static final int OPTION_PRONOUNCE_SELECTION = 28;
   public static final int OPTION_CAPITALISE_ALVEOLAR = 29;

   private static boolean ShowImpolite = false;
   private static int VocabSince = 0;
   private static int VocabDirection = 0;
   private static boolean VocabRandom = false;
   private static boolean VocabPlaySound = false;
   private static boolean VocabShowHidden = false;
   private static boolean JoinWords = false;
   private static boolean ShowPhonetic = true;
   private static int ReadGroup = 1;
   /**
    * Defaults come from ReadOptionsActivity's IDO_ constants, so these fields hold the same codes
    * that class uses.
    */
   private static int ReadKeyboard = ReadOptionsActivity.IDO_KEYBOARD_BOTH;
   private static int ReadSound = ReadOptionsActivity.IDO_SOUND_AUTO;
   private static int ReadWord = ReadOptionsActivity.IDO_WORD_SHOW;
   private static int ReadHint = ReadOptionsActivity.IDO_HINT_GROUP;
   private static int VocabFromDate = 0;
   private static int VocabToDate = 0;
   private static int PronounceLanguage = 1;
   /**
    * Starts at 1 because static fields initialise in textual order and PronounceLanguage is
    * declared above. Referring to it from a line above its declaration would be an illegal forward
    * reference.
    */
   private static int PronounceSelection = PronounceLanguage;
   private static boolean CapitaliseAlveolar = true;
   private static final int OPTION_BEAD_URL = 43;
   private static final int OPTION_SOUND_URL = 30;
   private static final int OPTION_DOWNLOAD_URL = 31;
   private static final int OPTION_CRASHLOG_URL = 34;
   /**
    * Indexed by NetServer.BEAD, NetServer.SOUND and NetServer.CRASHLOG, so the array needs one
    * slot per index those constants use.
    */
   private static String[] Urls = {"www.dictionary.example", "www.dictionary.example", "www.dictionary.example"};
   /**
    * Parallel to Urls: setUrl saves Urls[which] under urlOptions[which], and setStringOption loads
    * each key back into Urls through the NetServer constants. Each key must therefore sit at the
    * same index as the NetServer constant its case uses, or a saved URL reloads into a different
    * slot.
    */
   private static final int[] urlOptions = {OPTION_BEAD_URL, OPTION_SOUND_URL, OPTION_CRASHLOG_URL};
   /**
    * Kept as a plain int and saved under OPTION_URL_DATE by setUrlDate, separately from the URL
    * strings.
    */
   private static int UrlDate = 0;
   private static final int OPTION_URL_DATE = 32;

   private static final int OPTION_EXPAND_FORMS = 33;
   private static int ExpandForms = 1;

   private static boolean LeftHanded = false;
   private static final int OPTION_LEFT_HANDED = 35;
   private static int AskTime = 3;
   private static int AnswerTime = 3;
   private static final int OPTION_ASK_TIME = 36;
   private static final int OPTION_ANSWER_TIME = 37;

   private static int MaxVocabCycleWords = 10; // words per cycle
   private static final int OPTION_MAX_VOCAB_CYCLE_WORDS = 38;
   private static int MaxVocabCycles = 3;      // number of cycles
   private static final int OPTION_MAX_VOCAB_CYCLES = 39;

   public static final int MIN_TIME = 1;
   public static final int MAX_TIME = 10;

   private static boolean VocabPlayExamples = true;
   private static final int OPTION_VOCAB_PLAY_EXAMPLES = 40;

   private static int VocabSwipeRating = 5;
   private static final int OPTION_VOCAB_SWIPE_RATING = 41;

   private static boolean TouchWordMenu = false;
   private static final int OPTION_TOUCH_WORD_MENU = 42;

   /**
    * Call this before relying on getters for stored values; until then every getter returns the
    * default declared above.
    */
   public static void initialise()
   {
      // Get persistent options
      if (!initialised) {
         // The flag is raised before the load starts, so a nested or later call returns at once
         // instead of loading twice.
         initialised = true;
         PersDb db = new PersDb();
         db.getAllOptions();
         // Deleting the legacy row after the load means the conversion in setIntOption runs at
         // most once for it. The converted value has already been saved under
         // OPTION_SHOW_EUROPEAN.
         db.deleteIntOption(OPTION_OLD_SHOW_ARABIC);
         db.close();
      }
   }

   /**
    * Applies one loaded value to its field without saving it again, except the legacy show-arabic
    * value, which is saved under its new key. Boolean options treat any value above zero as true.
    * An unknown key is logged and ignored rather than failing the load.
    */
   public static void setIntOption(int option, int value)
   {
      switch (option) {
         case OPTION_OLD_SHOW_ARABIC:
            // Legacy mapping: a stored 0 becomes 1 (EU_PRONOUNCED) and a stored 1 becomes 2
            // (EU_TRANSLITERATED), saved because initialise deletes the legacy row.
            setShowEuropean(value + 1);
            break;
         case OPTION_TEXT_SIZE:
            TextSize = value;
            break;
         case OPTION_TASHKYL:
            Tashkyl = value;
            break;
         case OPTION_SEARCH_KEYBOARD_EN:
            SearchKeyboardEN = value;
            break;
         case OPTION_SEARCH_KEYBOARD_AR:
            SearchKeyboardAR = value;
            break;
         case OPTION_SEARCH_INDEX:
            SearchIndex = value;
            break;
         case OPTION_VOCAB_SINCE:
            VocabSince = value;
            break;
         case OPTION_VOCAB_DIRECTION:
            VocabDirection = value;
            break;
         // The loaded value is stored without checking it against EU_HIDE to EU_TRANSLITERATED.
         case OPTION_SHOW_EUROPEAN:
            ShowEuropean = value;
            break;
         case OPTION_SHOW_ARABIC:
            // Pairs with the setters saving booleans as 1 or 0: a stored 1 reads back as true, and
            // 0 or any negative value reads back as false.
            ShowArabic = (value > 0);
            break;
         case OPTION_VOCAB_PLAY_SOUND:
            VocabPlaySound = (value > 0);
            break;
         case OPTION_VOCAB_SHOW_HIDDEN:
            VocabShowHidden = (value > 0);
            break;
         case OPTION_JOIN_WORDS:
            JoinWords = (value > 0);
            break;
         case OPTION_SHOW_PHONETIC:
            ShowPhonetic = (value > 0);
            break;
         case OPTION_VOCAB_RANDOM:
            VocabRandom = (value > 0);
            break;
         case OPTION_READ_GROUP:
            ReadGroup = value;
            break;
         case OPTION_READ_KEYBOARD:
            ReadKeyboard = value;
            break;
         case OPTION_READ_SOUND:
            ReadSound = value;
            break;
         case OPTION_READ_WORD:
            ReadWord = value;
            break;
         case OPTION_READ_HINT:
            ReadHint = value;
            break;
         case OPTION_DATABASE:
            Database = value;
            break;
         case OPTION_SHOW_IMPOLITE:
            ShowImpolite = (value > 0);
            break;
         case OPTION_COLOUR_SCHEME:
            ColourScheme = value;
            break;
         case OPTION_VOCAB_FROM_DATE:
            VocabFromDate = value;
            break;
         case OPTION_VOCAB_TO_DATE:
            VocabToDate = value;
            break;
         case OPTION_PRONOUNCE_LANGUAGE:
            PronounceLanguage = value;
            break;
         case OPTION_PRONOUNCE_SELECTION:
            PronounceSelection = value;
            break;
         case OPTION_CAPITALISE_ALVEOLAR:
            CapitaliseAlveolar = (value > 0);
            break;
         case OPTION_URL_DATE:
            UrlDate = value;
            break;
         case OPTION_EXPAND_FORMS:
            ExpandForms = value;
            break;
         case OPTION_LEFT_HANDED:
            LeftHanded = (value > 0);
            break;
         case OPTION_ASK_TIME:
            AskTime = value;
            break;
         case OPTION_ANSWER_TIME:
            AnswerTime = value;
            break;
         case OPTION_MAX_VOCAB_CYCLE_WORDS:
            MaxVocabCycleWords = value;
            break;
         case OPTION_MAX_VOCAB_CYCLES:
            MaxVocabCycles = value;
            break;
         case OPTION_VOCAB_PLAY_EXAMPLES:
            VocabPlayExamples = (value > 0);
            break;
         case OPTION_VOCAB_SWIPE_RATING:
            VocabSwipeRating = value;
            break;
         case OPTION_TOUCH_WORD_MENU:
            TouchWordMenu = (value > 0);
            break;
         // Keys that have no int case, including the string URL keys, end up here and change no
         // field.
         default:
            Log.w("Pref", "Unhandled int option " + option);
      }
   }

   /**
    * Applies one loaded string option; every string option is a server URL. As with
    * setIntOption's current keys, nothing is saved back.
    */
   public static void setStringOption(int option, String url)
   {
      switch (option) {
         case OPTION_BEAD_URL:
            Urls[NetServer.BEAD] = url;
            break;
         case OPTION_SOUND_URL:
            Urls[NetServer.SOUND] = url;
            break;
         case OPTION_DOWNLOAD_URL:
            // accepted but not stored
            break;
         case OPTION_CRASHLOG_URL:
            Urls[NetServer.CRASHLOG] = url;
            break;
         default:
            Log.w("Pref", "Unhandled string option " + option);
      }
   }

   /**
    * Opens a new PersDb for every write and closes it afterwards, so each setter saves on its own.
    * Ten setter calls mean ten open/close cycles.
    */
   public static void saveIntOption(int option, int value)
   {
      PersDb db = new PersDb();
      db.saveIntOption(option, value);
      db.close();
   }

   /**
    * Same pattern as saveIntOption, used only by setUrl in this class.
    */
   public static void saveStringOption(int option, String value)
   {
      PersDb db = new PersDb();
      db.saveStringOption(option, value);
      db.close();
   }

   public static void setShowEuropean(int val)
   {
      // The field changes before the save, so getShowEuropean returns the new value even while the
      // write is still under way.
      ShowEuropean = val;
      saveIntOption(OPTION_SHOW_EUROPEAN, ShowEuropean);
   }

   public static int getShowEuropean()
   {
      return ShowEuropean;
   }

   public static void setShowArabic(boolean value)
   {
      ShowArabic = value;
      // true is saved as 1 and false as 0; every boolean setter below uses the same encoding.
      saveIntOption(OPTION_SHOW_ARABIC, ShowArabic ? 1 : 0);
   }

   public static boolean getShowArabic()
   {
      return ShowArabic;
   }

   public static void setTextSize(int value)
   {
      // The field is assigned before Image.initialise(true) runs, so anything that call reads
      // through getTextSize already sees the new size.
      TextSize = value;
      Image.initialise(true);
      saveIntOption(OPTION_TEXT_SIZE, TextSize);
   }

   public static int getTextSize()
   {
      return TextSize;
   }

   public static int getTashkyl()
   {
      return Tashkyl;
   }

   public static void setTashkyl(int value)
   {
      Tashkyl = value;
      saveIntOption(OPTION_TASHKYL, Tashkyl);
   }

   public static int getSearchIndex()
   {
      return SearchIndex;
   }

   public static void setSearchIndex(int index)
   {
      SearchIndex = index;
      // Saves the argument itself rather than the field, which is the same value here.
      saveIntOption(OPTION_SEARCH_INDEX, index);
   }

   /**
    * Returns the stored keyboard for the chosen side, or the caller's default when that side is
    * still -1. That value means nothing has been chosen yet.
    */
   public static int getSearchKeyboard(int defaultKeyboard, boolean arabic)
   {
      // Example: with SearchKeyboardAR still at its starting -1, getSearchKeyboard(3, true)
      // returns 3; after setSearchKeyboard(5, true) it returns 5, and the English side is
      // unaffected.
      int kb;
      if (arabic) {
         kb = SearchKeyboardAR;
      }
      else {
         kb = SearchKeyboardEN;
      }
      if (kb != -1) {
         return kb;
      }
      else {
         return defaultKeyboard;
      }
   }

   /**
    * Writes to the same field that getSearchKeyboard reads for the same arabic flag, so a set
    * followed by a get returns the saved value.
    */
   public static void setSearchKeyboard(int keyboard, boolean arabic)
   {
      if (arabic) {
         SearchKeyboardAR = keyboard;
         // Each side has its own key, so choosing the Arabic keyboard never overwrites the English
         // one.
         saveIntOption(OPTION_SEARCH_KEYBOARD_AR, SearchKeyboardAR);
      }
      else {
         SearchKeyboardEN = keyboard;
         saveIntOption(OPTION_SEARCH_KEYBOARD_EN, SearchKeyboardEN);
      }
   }

   public static void setShowImpolite(boolean value)
   {
      ShowImpolite = value;
      saveIntOption(OPTION_SHOW_IMPOLITE, ShowImpolite ? 1 : 0);
   }

   public static boolean getShowImpolite()
   {
      return ShowImpolite;
   }

   public static void setColourScheme(int value)
   {
      // Image.initialise(true) is called here before ColourScheme takes the new value.
      Image.initialise(true);
      ColourScheme = value;
      saveIntOption(OPTION_COLOUR_SCHEME, ColourScheme);
   }

   public static int getColourScheme()
   {
      return ColourScheme;
   }

   public static void setVocabSince(int value)
   {
      VocabSince = value;
      // Like the other int setters, the value is stored as given, with no range check.
      saveIntOption(OPTION_VOCAB_SINCE, VocabSince);
   }

   public static int getVocabSince()
   {
      return VocabSince;
   }

   public static void setVocabDirection(int value)
   {
      VocabDirection = value;
      saveIntOption(OPTION_VOCAB_DIRECTION, VocabDirection);
   }

   public static int getVocabDirection()
   {
      return VocabDirection;
   }

   public static void setVocabRandom(boolean value)
   {
      VocabRandom = value;
      saveIntOption(OPTION_VOCAB_RANDOM, VocabRandom ? 1 : 0);
   }

   public static boolean getVocabRandom()
   {
      return VocabRandom;
   }

   public static void setVocabPlaySound(boolean value)
   {
      VocabPlaySound = value;
      saveIntOption(OPTION_VOCAB_PLAY_SOUND, VocabPlaySound ? 1 : 0);
   }

   public static boolean getVocabPlaySound()
   {
      return VocabPlaySound;
   }

   public static void setVocabShowHidden(boolean value)
   {
      VocabShowHidden = value;
      saveIntOption(OPTION_VOCAB_SHOW_HIDDEN, VocabShowHidden ? 1 : 0);
   }

   public static boolean getVocabShowHidden()
   {
      return VocabShowHidden;
   }

   public static void setJoinWords(boolean value)
   {
      JoinWords = value;
      saveIntOption(OPTION_JOIN_WORDS, JoinWords ? 1 : 0);
   }

   public static boolean getJoinWords()
   {
      return JoinWords;
   }

   public static void setShowPhonetic(boolean value)
   {
      ShowPhonetic = value;
      saveIntOption(OPTION_SHOW_PHONETIC, ShowPhonetic ? 1 : 0);
   }

   public static boolean getShowPhonetic()
   {
      return ShowPhonetic;
   }

   public static void setReadGroup(int value)
   {
      ReadGroup = value;
      saveIntOption(OPTION_READ_GROUP, ReadGroup);
   }

   public static int getReadGroup()
   {
      return ReadGroup;
   }

   public static void setReadKeyboard(int value)
   {
      ReadKeyboard = value;
      saveIntOption(OPTION_READ_KEYBOARD, ReadKeyboard);
   }

   public static int getReadKeyboard()
   {
      return ReadKeyboard;
   }

   public static void setReadSound(int value)
   {
      ReadSound = value;
      saveIntOption(OPTION_READ_SOUND, ReadSound);
   }

   public static int getReadSound()
   {
      return ReadSound;
   }

   public static void setReadWord(int value)
   {
      ReadWord = value;
      saveIntOption(OPTION_READ_WORD, ReadWord);
   }

   public static int getReadWord()
   {
      return ReadWord;
   }

   public static void setReadHint(int value)
   {
      ReadHint = value;
      saveIntOption(OPTION_READ_HINT, ReadHint);
   }

   public static int getReadHint()
   {
      return ReadHint;
   }

   public static void setDatabase(int db)
   {
      // Only records the choice and saves it.
      Database = db;
      saveIntOption(OPTION_DATABASE, Database);
   }

   public static int getDatabase()
   {
      return Database;
   }

   public static void setVocabFromDate(int date)
   {
      VocabFromDate = date;
      saveIntOption(OPTION_VOCAB_FROM_DATE, VocabFromDate);
   }

   public static int getVocabFromDate()
   {
      return VocabFromDate;
   }

   public static void setVocabToDate(int date)
   {
      VocabToDate = date;
      saveIntOption(OPTION_VOCAB_TO_DATE, VocabToDate);
   }

   public static int getVocabToDate()
   {
      return VocabToDate;
   }

   public static void setPronounceLanguage(int language)
   {
      // Only PronounceLanguage changes; PronounceSelection took PronounceLanguage's value once at
      // class load and is not updated here.
      PronounceLanguage = language;
      saveIntOption(OPTION_PRONOUNCE_LANGUAGE, PronounceLanguage);
   }

   public static int getPronounceLanguage()
   {
      return PronounceLanguage;
   }

   public static void setPronounceSelection(int selection)
   {
      PronounceSelection = selection;
      saveIntOption(OPTION_PRONOUNCE_SELECTION, PronounceSelection);
   }

   public static int getPronounceSelection()
   {
      return PronounceSelection;
   }

   public static void setCapitaliseAlveolar(boolean capitalise)
   {
      CapitaliseAlveolar = capitalise;
      saveIntOption(OPTION_CAPITALISE_ALVEOLAR, CapitaliseAlveolar ? 1 : 0);
   }

   public static boolean getCapitaliseAlveolar()
   {
      return CapitaliseAlveolar;
   }

   public static void setUrl(int which, String sUrl)
   {
      // which must be a NetServer index of 0 to 2; any other value throws
      // ArrayIndexOutOfBoundsException at this line, before anything is saved.
      Urls[which] = sUrl;
      saveStringOption(urlOptions[which], sUrl);
   }

   public static String getUrl(int which)
   {
      // Returns the placeholder host above until a URL is loaded or set for that index.
      return Urls[which];
   }

   public static void setUrlDate(int date)
   {
      UrlDate = date;
      saveIntOption(OPTION_URL_DATE, UrlDate);
   }

   public static int getUrlDate()
   {
      return UrlDate;
   }

   public static void setExpandForms(int expand)
   {
      ExpandForms = expand;
      saveIntOption(OPTION_EXPAND_FORMS, ExpandForms);
   }

   public static int getExpandForms()
   {
      return ExpandForms;
   }

   public static void setAskTime(int seconds)
   {
      // MIN_TIME and MAX_TIME are not applied here, so the seconds are saved as given.
      AskTime = seconds;
      saveIntOption(OPTION_ASK_TIME, AskTime);
   }

   public static int getAskTime()
   {
      return AskTime;
   }

   public static void setAnswerTime(int seconds)
   {
      AnswerTime = seconds;
      saveIntOption(OPTION_ANSWER_TIME, AnswerTime);
   }

   public static int getAnswerTime()
   {
      return AnswerTime;
   }

   public static void setMaxVocabCycleWords(int words)
   {
      // The words-per-cycle and cycle-count limits are saved under separate keys, 38 and 39.
      MaxVocabCycleWords = words;
      saveIntOption(OPTION_MAX_VOCAB_CYCLE_WORDS, MaxVocabCycleWords);
   }

   public static int getMaxVocabCycleWords()
   {
      return MaxVocabCycleWords;
   }

   public static void setMaxVocabCycles(int cycles)
   {
      MaxVocabCycles = cycles;
      saveIntOption(OPTION_MAX_VOCAB_CYCLES, MaxVocabCycles);
   }

   public static int getMaxVocabCycles()
   {
      return MaxVocabCycles;
   }

   public static void setVocabPlayExamples(boolean value)
   {
      VocabPlayExamples = value;
      saveIntOption(OPTION_VOCAB_PLAY_EXAMPLES, VocabPlayExamples ? 1 : 0);
   }

   public static boolean getVocabPlayExamples()
   {
      return VocabPlayExamples;
   }

   public static void setVocabSwipeRating(int value)
   {
      // Saved as a plain int, unlike the boolean options, so any integer round-trips unchanged.
      VocabSwipeRating = value;
      saveIntOption(OPTION_VOCAB_SWIPE_RATING, VocabSwipeRating);
   }

   public static int getVocabSwipeRating()
   {
      return VocabSwipeRating;
   }

   public static void setLeftHanded(boolean enable)
   {
      // Same 1/0 encoding as the other booleans; setIntOption reads any positive value back as
      // true.
      LeftHanded = enable;
      saveIntOption(OPTION_LEFT_HANDED, LeftHanded ? 1 : 0);
   }

   public static boolean getLeftHanded()
   {
      return LeftHanded;
   }

   public static void setTouchWordMenu(boolean enable)
   {
      TouchWordMenu = enable;
      saveIntOption(OPTION_TOUCH_WORD_MENU, TouchWordMenu ? 1 : 0);
   }

   public static boolean getTouchWordMenu()
   {
      return TouchWordMenu;
   }
}
