/*
 * Answers system spell-check requests from the keyboard's own dictionaries. Each session owns one
 * AppLog and one SuggestionSession. Every request first calls followKeyboard, which starts a new
 * load when the language changed or the last load failed, then blocks up to 30 seconds for it.
 * Word requests answer from that dictionary. Sentence requests split each text into words, check
 * them through the word path and rebuild one result per sentence.
 */
package net.selvarel;

import android.preference.PreferenceManager;
import android.service.textservice.SpellCheckerService;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The system spell checker. A word is looked up in the keyboard's own dictionaries (AppLog) of the
 * keyboard's current language, which LanguageManager keeps loaded; a sentence is split into words
 * and put back together by SuggestionSession. Each request follows the keyboard's language and
 * waits for its dictionaries; with none loaded no word is called a typo.
 */
public class SpellCheckService extends SpellCheckerService {

    @Override
    public Session createSession() {
        return new SpellCheckSession();
    }

    class SpellCheckSession extends Session {
        private final AppLog dictionary = new AppLog();
        private SuggestionSession sentences;
        /**
         * Written by the load callback, which may run on another thread, and read by the request
         * thread.
         */
        private volatile boolean available;

        @Override
        public void onCreate() {
            followKeyboard();
        }

        /**
         * Loads the dictionaries again when the keyboard's language is not the session's, or when the
         * last load found no main dictionary, then waits for them; true when there is one to look in.
         */
        private boolean followKeyboard() {
            Locale locale = DictionaryConfig.parseLocale(LanguageManager.getCurrentLocale());
            // The call from onCreate makes sentences non-null, so the sentence path can use it
            // even when no dictionary loaded.
            if (sentences == null || !available || !locale.equals(dictionary.getLocale())) {
                sentences = new SuggestionSession(getResources(), locale);
                boolean useContacts = PreferenceManager.getDefaultSharedPreferences(SpellCheckService.this)
                        .getBoolean("pref_spellcheck_use_contacts", true);
                // Cleared before the new load starts, so the wait below yields false until this
                // load's callback reports success.
                available = false;
                dictionary.startLoading(SpellCheckService.this, locale, useContacts, true, false,
                        new AppLog.LoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                available = loaded;
                            }
                        });
            }
            try {
                // The flag is checked as well as the wait's result, because a finished load may
                // still have found no main dictionary.
                return dictionary.waitForLoading(30, TimeUnit.SECONDS) && available;
            } catch (InterruptedException e) {
                // Catching the exception clears the interrupt flag; setting it again lets callers
                // further up still see the interruption.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        /**
         * A known word is in the dictionary; any other looks like a typo, with the ranked corrections.
         * Without a dictionary a word gets no attribute.
         */
        @Override
        public SuggestionsInfo onGetSuggestions(TextInfo textInfo, int suggestionsLimit) {
            String word = TextInfoCompat.getText(textInfo).toString();
            if (!followKeyboard()) {
                return new SuggestionsInfo(0, null);
            }
            if (dictionary.isValidWord(word, true)) {
                return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, null);
            }
            BatchInputEvent composer = new BatchInputEvent();
            // The word's code points become the composer's input, as if the word had been typed.
            composer.setCodePoints(CodePointStringUtils.toCodePointArray(word), null);
            ArrayList<String> words = new ArrayList<String>();
            for (InputEvent.SuggestedWord result : dictionary.getSuggestions(composer, SuggestionContext.DEFAULT, null, null, 0)) {
                // Keeps only the first suggestionsLimit results, in the order getSuggestions
                // returns them. A limit of 0 or less gives an empty array, but the word is still
                // marked as a typo.
                if (words.size() < suggestionsLimit) {
                    words.add(result.word);
                }
            }
            return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, words.toArray(new String[0]));
        }

        /**
         * One result per sentence, holding one result per word. Without a dictionary the words are
         * not looked up (each lookup would load again), so each gets no attribute.
         */
        @Override
        public SentenceSuggestionsInfo[] onGetSentenceSuggestionsMultiple(TextInfo[] textInfos, int suggestionsLimit) {
            if (textInfos == null || textInfos.length == 0) {
                return SuggestionSession.emptyArray();
            }
            // Checked once per batch. The per-word path called below runs followKeyboard again for
            // each word, through onGetSuggestions.
            boolean dictionaryLoaded = followKeyboard();
            SentenceSuggestionsInfo[] results = new SentenceSuggestionsInfo[textInfos.length];
            for (int i = 0; i < textInfos.length; i++) {
                SuggestionSession.ParsedSentence sentence = sentences.splitSentence(textInfos[i]);
                // Only the first wordCount parsed words are checked, and the result array lines up
                // with them by index.
                TextInfo[] words = new TextInfo[sentence.wordCount];
                for (int j = 0; j < words.length; j++) {
                    words[j] = sentence.words.get(j).info;
                }
                // Without a dictionary, an array of nulls with one slot per word is passed, so
                // buildSentenceSuggestions gets the right length with nothing looked up.
                results[i] = SuggestionSession.buildSentenceSuggestions(sentence,
                        dictionaryLoaded ? onGetSuggestionsMultiple(words, suggestionsLimit, true) : new SuggestionsInfo[words.length]);
            }
            return results;
        }

        @Override
        public void onClose() {
            // Releases this session's dictionary. Each new session loads its own in onCreate.
            dictionary.clear();
        }
    }
}
