package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

/**
 * English example sentences, split into words as the Arabic class splits Arabic ones.
 */
public class English {

    /**
     * The sentence split at spaces into its words, in order, one for each ex_word row of the
     * sentence. Each word keeps the spaces after it, so the words joined again give the whole
     * sentence; punctuation standing on its own between spaces belongs to the word before it.
     */
    static List<String> splitWords(String sentence) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean hasLetter = false;
        int i = 0;
        while (i < sentence.length()) {
            // one piece: the characters up to a space, with the spaces that follow
            int start = i;
            boolean letters = false;
            while (i < sentence.length() && !Character.isWhitespace(sentence.charAt(i)))
                letters |= Character.isLetterOrDigit(sentence.charAt(i++));
            while (i < sentence.length() && Character.isWhitespace(sentence.charAt(i)))
                i++;
            // A piece with no letter or digit joins the word before it: "Hi , you" gives "Hi , "
            // and "you". At the start of the sentence such a piece stays with the first word.
            if (letters && hasLetter) {
                words.add(word.toString());
                word.setLength(0);
            }
            hasLetter |= letters;
            word.append(sentence, start, i);
        }
        // A sentence with no letters at all gives a single word; an empty one gives none.
        if (word.length() > 0)
            words.add(word.toString());
        return words;
    }
}
