package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user searched from the suggestion strip, newest last, kept in preferences.
 */
public final class WordHistory {
    private static final int MAX_WORDS = 20;
    private static final String KEY = "words";
    private final SharedPreferences prefs;

    public WordHistory(Context context) {
        prefs = context.getSharedPreferences("word_history", Context.MODE_PRIVATE);
    }

    public List<String> getWords() {
        List<String> words = new ArrayList<String>();
        for (String word : prefs.getString(KEY, "").split("\n")) {
            if (word.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }

    /** Adds the word at the end; the oldest words go beyond 20. */
    public void addWord(String word) {
        List<String> words = getWords();
        words.add(word.replace('\n', ' '));
        save(words.subList(Math.max(0, words.size() - MAX_WORDS), words.size()));
    }

    public void removeWord(String word) {
        List<String> words = getWords();
        words.remove(word);
        save(words);
    }

    private void save(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            sb.append(word).append('\n');
        }
        prefs.edit().putString(KEY, sb.toString()).apply();
    }
}
