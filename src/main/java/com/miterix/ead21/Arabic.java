package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

/*
 * Arabic text in the dictionary's own letter code ("inter"): one printable character per letter
 * or mark, the letter number n plus '0' (inter(n) == (char) ('0' + n)). The table below is the
 * whole code; letter numbers not listed are not used.
 *
 *  n  char  script            trans  pronounced              notes
 *  1  '1'   U+064E fatha      a      a                       vowel mark
 *  2  '2'   U+0627 alef       aa     aa (a after fatha,      the alef that is typed; long aa
 *                                    at word start/end)
 *  3  '3'   U+0649 alef maq.  aa     a                       written variant of 2 (ى); typed 2 is
 *                                                            accepted for it, a query with 2 finds it
 *  4  '4'   U+0623 alef+hamza 'a     a (initial), 'a         أ; implied a unless a mark, or a و
 *                                                            said uu, follows (4\K1[ is uuDa)
 *  5  '5'   U+0622 alef madda 'aa    aa (initial), 'aa       آ
 *  6  '6'   U+0626 yaa+hamza  '      '                       ئ
 *  7  '7'   U+0650 kasra      i      i                       vowel mark
 *  8  '8'   U+0627 alef       a      i (dropped, see join)   alef of the article il- (8V = ال)
 *  9  '9'   U+0625 alef+hamza 'i     i (initial), 'i         إ; implied i unless a mark follows
 * 10  ':'   U+064F damma      u      u                       vowel mark
 * 11  ';'   U+0652 sukun      (none) (none)                  mark: no vowel
 * 12  '<'   U+064B fathatan   an     an                      mark
 * 13  '='   U+0628 baa        b      b
 * 14  '>'   U+062A taa        t      t
 * 15  '?'   U+062B thaa       th     s
 * 16  '@'   U+062C giim       g      g                       Egyptian g
 * 17  'A'   U+062D Haa        H      H
 * 18  'B'   U+062C (jyn)      j      j                       ج with three dots, shown as ج
 * 19  'C'   U+062E khaa       K      kh
 * 20  'D'   U+062F daal       d      d
 * 21  'E'   U+0630 dhaal      dh     z
 * 22  'F'   U+0631 raa        r      r
 * 23  'G'   U+0632 zaay       z      z
 * 24  'H'   U+0633 siin       s      s
 * 25  'I'   U+0634 shiin      sh     sh
 * 26  'J'   U+0635 Saad       S      S (or U+1E63)           emphatic: capital or dot below
 * 27  'K'   U+0636 Daad       D      D (or U+1E0D)           emphatic
 * 28  'L'   U+0637 Taa        T      T (or U+1E6D)           emphatic
 * 29  'M'   U+0638 Zaa        Z      Z (or U+1E93)           emphatic
 * 30  'N'   U+0639 ain        A      U+0295 (ʕ)
 * 31  'O'   U+063A ghain      G      gh
 * 32  'P'   U+0641 faa        f      f
 * 33  'Q'   U+0621 hamza      '      '                       ء
 * 34  'R'   U+0642 qaaf       Q      q                       ق said q (the key of the writing
 *                                                            keyboard); a query with 34 finds 35 too
 * 35  'S'   U+0642 qaaf       Q      '                       ق said as a glottal stop (Egyptian);
 *                                                            the search keyboard's ق, typed ق gives 35
 * 37  'U'   U+0643 kaaf       k      k
 * 38  'V'   U+0644 laam       l      l
 * 39  'W'   U+0645 miim       m      m
 * 40  'X'   U+0646 nuun       n      n
 * 42  'Z'   U+0647 haa        h      h
 * 43  '['   U+0629 taa marb.  h      a (none after fatha)    ة
 * 44  '\'   U+0648 waaw       w      w, or uu as a vowel     و
 * 45  ']'   U+0624 waaw+hamza '      '                       ؤ
 * 46  '^'   U+0648 waaw       w      u                       و for a short final u (9X>^ = إنتو)
 * 47  '_'   U+064A yaa        y      y, or ii as a vowel     ي
 * 51  'c'   U+0651 shadda     (doubles)                      the "double the last letter" key; words
 *                                                            store the letter twice, shown letter+shadda
 * 52  'd'   U+0640 tatweel    -      -                       joiner: neighbour takes its joined form;
 *                                                            no word space follows it
 * 67  's'   U+0020 space      space  space
 * 68  't'   (nothing)         -      -                       link: the article joined to its word
 *                                                            (8Vt = ال before the noun)
 * 69  'u'   U+060C comma      ,      ,                       punctuation
 * 70  'v'   U+002E full stop  .      .
 * 71  'w'   U+061F question   ?      ?
 * 72  'x'   U+0021 exclaim    !      !
 * 73  'y'   '['               [      [                       opens a highlight (Render.highlight)
 * 74  'z'   ']'               ]      ]                       closes a highlight
 *
 * A doubled consonant is stored as two letters and shown as one letter with shadda. Vowel marks
 * (1, 7, 10, 11, 12) are shown only when tashkyl (the position in tashkyl_array) is not 0: 0 none,
 * 1 shown; shadda is always shown, since it stands for a letter. Codes outside the table are
 * dropped. The article is 8Vt before its word (8VtIWH = الشمس, said ish-shams). A word written
 * joined to the next (bi- in بالبيت) ends in the joiner: =7d8Vt=_> is two words, =7d and 8Vt=_>.
 * Typed Arabic comes back through KeyboardToInter to the same codes, except that ا is always 2,
 * ق always 35, و always 44, and the link (68) is not seen.
 */
public class Arabic {

    /**
     * Each constant is a letter number; its code char is '0' + number, so FATHA is '1' and CLOSE
     * is 'z'.
     */
    private static final int FATHA = 1, ALEF = 2, ALEF_MAQSURA = 3, HAMZA_ALEF = 4, MADDA_ALEF = 5,
            KASRA = 7, ARTICLE_ALEF = 8, HAMZA_ALEF_BELOW = 9, DAMMA = 10, SUKUN = 11, FATHATAN = 12,
            TAA_MARBUTA = 43, WAAW = 44, SHORT_U = 46, YAA = 47, SHADDA = 51, JOINER = 52, SPACE = 67,
            LINK = 68, COMMA = 69, QUESTION = 71, EXCLAIM = 72, OPEN = 73, CLOSE = 74;
    private static final char TATWEEL = '\u0640', SHADDA_MARK = '\u0651';

    // Script, transliteration and pronunciation of each letter number (null: not used)
    private static final String[] SCRIPT = new String[75];
    private static final String[] TRANS = new String[75];
    private static final String[] PRON = new String[75];

    private static void letter(int n, char script, String trans, String pron) {
        SCRIPT[n] = String.valueOf(script);
        TRANS[n] = trans;
        PRON[n] = pron;
    }

    static {
        letter(FATHA, '\u064e', "a", "a");
        letter(ALEF, '\u0627', "aa", "aa");
        // This PRON value is never used as is: interToPronounced works out an alef's sound from
        // its neighbours.
        letter(ALEF_MAQSURA, '\u0649', "aa", "aa");
        // TRANS holds only the hamza. interToTrans adds the vowel when no mark follows.
        letter(HAMZA_ALEF, '\u0623', "'", "'");
        letter(MADDA_ALEF, '\u0622', "'aa", "'aa");
        letter(6, '\u0626', "'", "'");
        letter(KASRA, '\u0650', "i", "i");
        // Said "i", but interToPronounced drops it after a vowel when words are joined.
        letter(ARTICLE_ALEF, '\u0627', "a", "i");
        letter(HAMZA_ALEF_BELOW, '\u0625', "'", "'");
        letter(DAMMA, '\u064f', "u", "u");
        // Empty in Latin, so a sukun adds nothing to the transliteration or the pronunciation.
        letter(SUKUN, '\u0652', "", "");
        letter(FATHATAN, '\u064b', "an", "an");
        letter(13, '\u0628', "b", "b");
        letter(14, '\u062a', "t", "t");
        letter(15, '\u062b', "th", "s");
        letter(16, '\u062c', "g", "g");
        letter(17, '\u062d', "H", "H");
        letter(18, '\u062c', "j", "j");
        letter(19, '\u062e', "K", "kh");
        letter(20, '\u062f', "d", "d");
        letter(21, '\u0630', "dh", "z");
        letter(22, '\u0631', "r", "r");
        letter(23, '\u0632', "z", "z");
        letter(24, '\u0633', "s", "s");
        letter(25, '\u0634', "sh", "sh");
        letter(26, '\u0635', "S", "S");
        letter(27, '\u0636', "D", "D");
        letter(28, '\u0637', "T", "T");
        letter(29, '\u0638', "Z", "Z");
        letter(30, '\u0639', "A", "\u0295");
        letter(31, '\u063a', "G", "gh");
        letter(32, '\u0641', "f", "f");
        letter(33, '\u0621', "'", "'");
        // 34 and 35 share the script letter. fromKeyboard never returns 34, so typed qaaf is
        // always 35.
        letter(34, '\u0642', "Q", "q");
        letter(35, '\u0642', "Q", "'");
        letter(37, '\u0643', "k", "k");
        letter(38, '\u0644', "l", "l");
        letter(39, '\u0645', "m", "m");
        letter(40, '\u0646', "n", "n");
        letter(42, '\u0647', "h", "h");
        letter(TAA_MARBUTA, '\u0629', "h", "a");
        letter(WAAW, '\u0648', "w", "w");
        letter(45, '\u0624', "'", "'");
        letter(SHORT_U, '\u0648', "w", "u");
        letter(YAA, '\u064a', "y", "y");
        letter(SHADDA, SHADDA_MARK, "", "");
        letter(JOINER, TATWEEL, "-", "-");
        letter(SPACE, ' ', " ", " ");
        // letter() takes a char, so the link gets a space and is then emptied. In script it draws
        // nothing; in Latin it shows '-'.
        letter(LINK, ' ', "-", "-");
        SCRIPT[LINK] = "";
        letter(COMMA, '\u060c', ",", ",");
        letter(70, '.', ".", ".");
        letter(QUESTION, '\u061f', "?", "?");
        letter(EXCLAIM, '!', "!", "!");
        letter(OPEN, '[', "[", "[");
        letter(CLOSE, ']', "]", "]");
    }

    // The emphatic consonants as a dot below, when they are not written as capitals
    private static final String EMPHATIC_CODES = "JKLM";
    /**
     * Same order as EMPHATIC_CODES: J, K, L, M map to the dotted S, D, T, Z.
     */
    private static final String[] EMPHATIC_DOTTED = {"\u1e63", "\u1e0d", "\u1e6d", "\u1e93"};
    // Letters that the article's l is said as (il-shams is said ish-shams)
    private static final String SUN_CODES = ">?DEFGHIJKLMVX";

    private static String consonant(int n, boolean capitaliseAlveolar) {
        int e = EMPHATIC_CODES.indexOf(inter(n));
        return (e >= 0 && !capitaliseAlveolar) ? EMPHATIC_DOTTED[e] : PRON[n];
    }

    static char inter(int n) {
        return (char) ('0' + n);
    }

    private static int code(String s, int i) {
        // Gives -1 outside the string, so isBoundary treats both ends of the text as word
        // boundaries.
        return (i >= 0 && i < s.length()) ? s.charAt(i) - '0' : -1;
    }

    private static boolean isMark(int n) {
        return n == FATHA || n == KASRA || n == DAMMA || n == SUKUN || n == FATHATAN;
    }

    // Consonants, which show a doubling as one letter with shadda
    private static boolean isConsonant(int n) {
        // Hamza (33), taa marbuta, waaw+hamza (45) and short u are left out, so a repeat of them
        // is never drawn as shadda.
        return n >= 13 && n <= 47 && SCRIPT[n] != null && n != 33 && n != TAA_MARBUTA && n != 45
                && n != SHORT_U;
    }

    // Anything that ends a word: space, joiner, link, punctuation, the ends of the text
    private static boolean isBoundary(int n) {
        // COMMA..EXCLAIM is 69 to 72, so the full stop (70) is included. Highlight codes are not
        // boundaries.
        return n < 0 || n == SPACE || n == JOINER || n == LINK || (n >= COMMA && n <= EXCLAIM);
    }

    // Whether the waaw or yaa at position i is said as a consonant (w, y), not as a vowel
    private static boolean isGlide(String inter, int i) {
        int n = code(inter, i), p = prev(inter, i), q = next(inter, i);
        // && binds tighter than ||. The letter is a glide at word start, before a vowel mark other
        // than sukun, before alef, alef maqsura or taa marbuta, when doubled, after alef or fatha,
        // or after the other vowel's mark (waaw after kasra, yaa after damma). "=1_;>" is said
        // bayt.
        return isBoundary(p) || isMark(q) && q != SUKUN || q == ALEF || q == ALEF_MAQSURA
                || q == TAA_MARBUTA || q == n || p == n || p == ALEF || p == FATHA
                || p == ((n == WAAW) ? KASRA : DAMMA);
    }

    // The code before or after position i, passing over the highlight codes
    private static int prev(String s, int i) {
        int n;
        // Skipping highlight codes means a '[' or ']' inside a word does not change how its
        // letters are said.
        do n = code(s, --i); while (n == OPEN || n == CLOSE);
        return n;
    }

    private static int next(String s, int i) {
        return code(s, nextAt(s, i));
    }

    // The position of that next code
    private static int nextAt(String s, int i) {
        // The result can be s.length(); code() then gives -1, a boundary.
        do i++; while (code(s, i) == OPEN || code(s, i) == CLOSE);
        return i;
    }

    private static boolean isArabicLetter(char c) {
        return c >= '\u0621' && c <= '\u0652';
    }

    /**
     * Arabic script. A doubled consonant is one letter with shadda; the joiner is a tatweel, unless
     * it stands between two letters, which join anyway; vowel marks show only when tashkyl is not
     * 0, and a mark with no letter before it sits on a tatweel so that it shows.
     */
    static String interToArabic(String inter, int tashkyl) {
        StringBuilder sb = new StringBuilder();
        boolean doubled = false;
        for (int i = 0; i < inter.length(); i++) {
            int n = code(inter, i);
            if (n < 0 || n >= SCRIPT.length || SCRIPT[n] == null)
                continue;
            // a mark belongs to the letter before it, even with a highlight code between them
            int k = sb.length() - 1;
            while (k >= 0 && (sb.charAt(k) == '[' || sb.charAt(k) == ']')) k--;
            // lone: nothing drawn yet, or the last drawn char is a space or punctuation, so a mark
            // would have nothing to sit on.
            boolean lone = k < 0 || !isArabicLetter(sb.charAt(k)) && sb.charAt(k) != TATWEEL;
            if (isMark(n)) {
                if (tashkyl == 0)
                    continue;
                // KeyboardToInter drops this tatweel again when it starts a word.
                if (lone)
                    sb.append(TATWEEL);
            } else if (n == SHADDA) {
                if (lone)
                    sb.append(TATWEEL);
            } else if (n == JOINER) {
                // isLetter includes the vowel marks, so a joiner after a marked letter is dropped
                // too.
                if (isLetter(prev(inter, i)) && isLetter(next(inter, i)))
                    continue;
            } else if (isConsonant(n) && !doubled && code(inter, i - 1) == n) {
                sb.append(SHADDA_MARK);
                doubled = true;
                continue;
            }
            doubled = false;
            sb.append(SCRIPT[n]);
        }
        return sb.toString();
    }

    // A letter or a mark on a letter: anything drawn in Arabic script
    private static boolean isLetter(int n) {
        return n > 0 && n <= YAA && SCRIPT[n] != null;
    }

    /**
     * Latin letter for letter, as the search keyboard's keys name them; vowel marks give their
     * vowel, and a hamza on alef gives its own vowel unless a mark follows.
     */
    static String interToTrans(String inter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inter.length(); i++) {
            int n = code(inter, i);
            if (n < 0 || n >= TRANS.length || TRANS[n] == null)
                continue;
            sb.append(TRANS[n]);
            // "4" alone gives "'a"; in "41" the fatha supplies the a instead.
            if ((n == HAMZA_ALEF || n == HAMZA_ALEF_BELOW) && !isMark(next(inter, i)))
                sb.append(n == HAMZA_ALEF ? "a" : "i");
        }
        return sb.toString();
    }

    /**
     * The Egyptian pronunciation in Latin letters. Long vowels are written double and shortened at
     * the end of a word, as Egyptian says them; the article's l takes the sound of a sun letter.
     * joinWords runs a word that starts with the article on to the word before it, as it is said
     * (ism il-faa&#x295;il becomes ismil-faa&#x295;il, fi il-beet becomes fil-beet).
     * capitaliseAlveolar writes the emphatic consonants as capitals (S D T Z), otherwise with a dot
     * below.
     */
    static String interToPronounced(String inter, boolean joinWords, boolean capitaliseAlveolar) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inter.length(); i++) {
            int n = code(inter, i);
            if (n < 0 || n >= PRON.length || PRON[n] == null)
                continue;
            int p = prev(inter, i), q = next(inter, i);
            boolean initial = isBoundary(p), last = isBoundary(q);
            String out = PRON[n];
            switch (n) {
                case SPACE:
                case JOINER:
                    // Together with the ARTICLE_ALEF case, "fi il-beet" becomes "fil-beet" and
                    // "ism il-" becomes "ismil-"; the i is kept after a consonant.
                    if (joinWords && q == ARTICLE_ALEF)
                        out = "";
                    break;
                case ARTICLE_ALEF:
                    if (joinWords && (p == SPACE || p == JOINER) && sb.length() > 0
                            && "aeiou".indexOf(sb.charAt(sb.length() - 1)) >= 0)
                        out = "";
                    break;
                case ALEF:
                case ALEF_MAQSURA:
                    // After a fatha the alef only lengthens it: mid-word "a" (fatha + alef = aa),
                    // nothing at word end. Without a fatha it is "aa" mid-word and "a" at the end.
                    boolean longVowel = p != FATHA;
                    if (p == FATHATAN)          // the alef that carries -an is not said
                        out = "";
                    else if (initial)
                        out = "a";
                    else if (last)
                        out = longVowel ? "a" : "";
                    else
                        out = longVowel ? "aa" : "a";
                    break;
                case HAMZA_ALEF:
                case HAMZA_ALEF_BELOW:
                case MADDA_ALEF:
                    // At word start the leading "'" is dropped: initial 5 is said "aa".
                    if (initial)
                        out = out.substring(1);
                    // the vowel is said by a following long vowel (إيه is iih, أوضة is uuDa)
                    if (n != MADDA_ALEF && !isMark(q) && !(n == HAMZA_ALEF_BELOW && q == YAA)
                            && !(n == HAMZA_ALEF && q == WAAW && !isGlide(inter, nextAt(inter, i))))
                        out += (n == HAMZA_ALEF) ? "a" : "i";
                    break;
                case TAA_MARBUTA:
                    // The fatha before it has already given the a.
                    if (p == FATHA)
                        out = "";
                    break;
                case WAAW:
                case YAA:
                    if (!isGlide(inter, i)) {
                        String v = (n == WAAW) ? "u" : "i";
                        boolean marked = p == ((n == WAAW) ? DAMMA : KASRA);
                        // As a vowel: "uu"/"ii" mid-word, "u"/"i" at word end. After its own mark
                        // (damma, kasra), which already says one vowel, it adds one mid-word and
                        // nothing at the end.
                        out = last ? (marked ? "" : v) : (marked ? v : v + v);
                    }
                    break;
                case 38:
                    // The link is skipped to reach the noun. In 8VtIWH the l takes shiin's sound,
                    // giving ish-shams.
                    int after = (q == LINK) ? next(inter, nextAt(inter, i)) : q;
                    if (p == ARTICLE_ALEF && after >= 0 && SUN_CODES.indexOf(inter(after)) >= 0)
                        out = consonant(after, capitaliseAlveolar);
                    break;
                default:
                    out = consonant(n, capitaliseAlveolar);
            }
            sb.append(out);
        }
        return sb.toString();
    }

    /**
     * Text typed on a device keyboard (Arabic letters, marks, spaces) back to the letter code: the
     * reverse of interToArabic. A shadda doubles the letter before it, or is the shadda key's own
     * code when no letter comes before it; a tatweel carrying a mark at the start of a word was put
     * there by interToArabic and is dropped. Anything else is left out.
     */
    static String KeyboardToInter(String typed) {
        // NFKC turns Arabic presentation forms into the base letters that fromKeyboard knows.
        String text = java.text.Normalizer.normalize(typed, java.text.Normalizer.Form.NFKC);
        StringBuilder sb = new StringBuilder();
        int lastLetter = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == SHADDA_MARK) {
                // The copy goes right after the letter, ahead of marks typed since: fatha then
                // shadda after baa gives "==1". After a space or alef, the shadda key's own code
                // is stored.
                if (lastLetter >= 0)
                    sb.insert(lastLetter + 1, sb.charAt(lastLetter));
                else
                    sb.append(inter(SHADDA));
                continue;
            }
            // fromKeyboard is checked for >= 0 first, so isMark never sees -1 for a char with no
            // code.
            if (c == TATWEEL && (sb.length() == 0 || sb.charAt(sb.length() - 1) == inter(SPACE))
                    && i + 1 < text.length() && fromKeyboard(text.charAt(i + 1)) >= 0
                    && (isMark(fromKeyboard(text.charAt(i + 1))) || text.charAt(i + 1) == SHADDA_MARK))
                continue;
            int n = fromKeyboard(c);
            if (n < 0)
                continue;
            if (isConsonant(n))
                lastLetter = sb.length();
            else if (!isMark(n))
                lastLetter = -1;
            sb.append(inter(n));
        }
        return sb.toString();
    }

    // The code of one typed character, -1 when it has none
    private static int fromKeyboard(char c) {
        switch (c) {
            case '\u0642': return 35;         // typed qaaf is the Egyptian one, as the search keys give
            case '\u0627': return ALEF;
            // Alef wasla is the article alef. The loop below never returns 8, since 8 draws a
            // plain alef.
            case '\u0671': return ARTICLE_ALEF;
            case '\u0686': return 18;
            case '\u06cc': return YAA;        // Persian yeh
            case '\u06a9': return 37;         // keheh
            case ' ': return SPACE;
            case ',': return COMMA;
            case '?': return QUESTION;
        }
        // The exclusions keep duplicate script letters (8, 18, 34, 46) from being chosen: ج is 16
        // and و is 44. The empty link script never matches.
        for (int n = 1; n < SCRIPT.length; n++)
            if (SCRIPT[n] != null && SCRIPT[n].length() == 1 && SCRIPT[n].charAt(0) == c
                    && n != ARTICLE_ALEF && n != 18 && n != 34 && n != SHORT_U)
                return n;
        return -1;
    }

    /**
     * An example sentence split into its words, in order, one for each ex_word row of the
     * sentence. A word is split off after a space or a joiner; each word keeps the spaces and
     * punctuation that follow it, so the words joined again give the whole sentence. For words
     * drawn one by one in Arabic script (forScript), the spaces are left off, since the layout
     * spaces the words itself; no word is then empty.
     */
    static List<String> splitWords(String inter, boolean forScript) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean hasLetter = false, ended = false;
        for (int i = 0; i < inter.length(); i++) {
            int n = code(inter, i);
            boolean isLetter = !isBoundary(n) && n != OPEN && n != CLOSE;
            // A new word starts at the first letter after a space or joiner. "=7d8Vt=_>" splits
            // into "=7d" and "8Vt=_>".
            if (isLetter && ended && hasLetter) {
                words.add(finish(word, forScript));
                word.setLength(0);
                hasLetter = false;
            }
            if (isLetter) {
                hasLetter = true;
                ended = false;
            } else if (n == SPACE || n == JOINER) {
                // Punctuation and the link are boundaries but do not end a word, so letter, comma,
                // letter stays one word.
                ended = true;
            }
            word.append(inter.charAt(i));
        }
        // Spaces or punctuation after the last letter are already in the last word. A text with no
        // letter gives an empty list.
        if (hasLetter)
            words.add(finish(word, forScript));
        return words;
    }

    private static String finish(StringBuilder word, boolean forScript) {
        String s = word.toString();
        if (forScript) {
            char space = inter(SPACE);
            // Only spaces are trimmed; punctuation stays on its word.
            int a = 0, b = s.length();
            while (a < b && s.charAt(a) == space) a++;
            while (b > a && s.charAt(b - 1) == space) b--;
            s = s.substring(a, b);
        }
        return s;
    }
}
