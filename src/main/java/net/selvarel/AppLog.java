/*
 * Despite its name, this class merges the dictionaries of one language for suggestions and word
 * checks, and learns from what is typed. startLoading runs on a single daemon thread. It opens the
 * user and contact dictionaries, swaps them into volatile fields and opens a new latch, which
 * waitForLoading awaits. Each read goes through dictionaries(), which builds a fresh list every
 * time: main, add-ons, contacts, user.
 */
package net.selvarel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;

import com.fennotix.core.keyboard.ProximityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dictionaries of one language seen as one: the main dictionary that LanguageManager loads,
 * the add-on dictionaries of DictionaryManager, the words of the contacts' names and the user's own
 * words, which it learns from what is typed. Also holds the shared keyboard logger.
 */
public class AppLog {
    /**
     * Shared with other classes, so it is public.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("AppLog");

    /**
     * The size each getSuggestions result is created with.
     */
    private static final int MAX_RESULTS = 18;
    // Frequency of a word the user adds, and the steps by which typed words and pairs are learned.
    private static final int USER_WORD_FREQUENCY = 250;
    /**
     * Every contact-name word is written with this same frequency.
     */
    private static final int CONTACT_WORD_FREQUENCY = 200;
    /**
     * Each time a word is learned its frequency rises by this step, capped at 255. After seven
     * times it is 255 (6 × 40 = 240, then capped).
     */
    private static final int LEARN_STEP = 40;
    private static final int PAIR_STEP = 20;
    /**
     * A single thread runs loads one at a time in call order; as a daemon it does not keep the
     * process alive.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppLog-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Told when the main dictionary of a language has been loaded. */
    public interface LoadCallback {
        void onLoaded(boolean available);
    }

    /**
     * Written on the loader thread and read from callers, hence volatile.
     */
    private volatile Locale locale = Locale.getDefault();
    /**
     * Starts with count 0, so waitForLoading returns true at once before any load.
     */
    private volatile CountDownLatch loading = new CountDownLatch(0);
    private volatile BinaryDictionary userDictionary;
    private volatile BinaryDictionary contactsDictionary;

    /**
     * Loads the dictionaries of the locale in the background. The user's words are kept only
     * with usePersonalizedDicts, the words of the contacts' names only with useContactsDict (and
     * READ_CONTACTS); the main dictionary is reloaded only when the locale changed.
     */
    public void startLoading(final Context context, final Locale locale, final boolean useContactsDict,
            final boolean usePersonalizedDicts, boolean forceReload, final LoadCallback callback) {
        // Each call makes a new latch; waitForLoading awaits whichever latch is current when it is
        // called.
        final CountDownLatch latch = new CountDownLatch(1);
        // Set right away on the caller's thread, so reads switch to the new locale before the load
        // has run.
        this.locale = locale;
        this.loading = latch;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Used here only to report whether the main dictionary is available.
                    Dictionary main = LanguageManager.getInstance().loadDictionary(locale, null);
                    // The field is switched to the new dictionary before the old one is closed.
                    BinaryDictionary old = userDictionary;
                    userDictionary = usePersonalizedDicts ? openUserDictionary(context, locale) : null;
                    IoUtils.closeQuietly(old);
                    old = contactsDictionary;
                    contactsDictionary = useContactsDict ? openContactsDictionary(context, locale) : null;
                    IoUtils.closeQuietly(old);
                    // The callback runs on the loader thread, not the UI thread.
                    if (callback != null) {
                        callback.onLoaded(main != null && main.isInitialized());
                    }
                } catch (RuntimeException e) {
                    LOGGER.warn("loading dictionaries failed", e);
                } finally {
                    // In finally, so a failed load never leaves waiters blocked.
                    latch.countDown();
                }
            }
        });
    }

    /**
     * False when the timeout passes first.
     */
    public boolean waitForLoading(long timeout, TimeUnit unit) throws InterruptedException {
        return loading.await(timeout, unit);
    }

    public Locale getLocale() {
        return locale;
    }

    private static BinaryDictionary openUserDictionary(Context context, Locale locale) {
        // One file per locale, named from Locale.toString(), e.g. user_words_en_US.txt. A missing
        // file has length 0.
        File file = new File(context.getFilesDir(), "user_words_" + locale + ".txt");
        return new BinaryDictionary(file.getAbsolutePath(), 0L, file.length(), true, locale, "user");
    }

    /**
     * The words of the device's contact names, written to a word list that is read as a
     * dictionary; null without READ_CONTACTS or when the contacts can't be read.
     */
    private static BinaryDictionary openContactsDictionary(Context context, Locale locale) {
        // Without the permission no contacts dictionary exists, even when it was asked for.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // FileOutputStream truncates, so the list is rewritten from scratch on every load.
        File file = new File(context.getCacheDir(), "contacts_words.txt");
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    // Splits on runs of anything but letters, apostrophes and hyphens: "Mary-Jane
                    // O'Neil (work)" gives Mary-Jane, O'Neil, work.
                    for (String word : name == null ? new String[0] : name.split("[^\\p{L}'-]+")) {
                        // A name starting with a separator yields a leading empty string, which is
                        // skipped here.
                        if (word.length() > 0) {
                            // One line per word: the word, a tab, the frequency.
                            writer.write(word + "\t" + CONTACT_WORD_FREQUENCY + "\n");
                        }
                    }
                }
            } finally {
                // The writer is closed first; the outer finally then closes the cursor on every
                // path, including an IOException.
                writer.close();
            }
        } catch (IOException e) {
            // On a write failure, no contacts dictionary is used.
            LOGGER.warn("writing the contacts' words failed", e);
            return null;
        } finally {
            cursor.close();
        }
        return new BinaryDictionary(file.getAbsolutePath(), 0L, file.length(), false, locale, "contacts");
    }

    /** The dictionaries to read, main dictionary first; an unloaded main one is loaded later. */
    private List<Dictionary> dictionaries() {
        List<Dictionary> list = new ArrayList<Dictionary>();
        // Uses the locale field at the time of the call, which startLoading may already have
        // changed.
        Dictionary main = LanguageManager.getInstance().getOrLoadDictionary(locale, null);
        if (main != null) {
            list.add(main);
        }
        DictionaryManager cells = DictionaryManager.getInstance();
        if (cells != null) {
            list.addAll(cells.getDictionaryThreads());
        }
        if (contactsDictionary != null) {
            list.add(contactsDictionary);
        }
        if (userDictionary != null) {
            list.add(userDictionary);
        }
        return list;
    }

    public SuggestionResults getSuggestions(BatchInputEvent composer, SuggestionContext context,
            ProximityInfo proximityInfo, SettingsSnapshot settings, int sessionId) {
        SuggestionResults results = new SuggestionResults(MAX_RESULTS);
        for (Dictionary dictionary : dictionaries()) {
            // Results from every dictionary go into one SuggestionResults, main dictionary first.
            results.addAll(dictionary.getSuggestions(composer, context, proximityInfo, settings, sessionId, null));
        }
        return results;
    }

    /**
     * True when a dictionary already has the word, so it is neither added to the user's words nor
     * taken for a slip of another word.
     */
    public boolean isValidWord(CharSequence word, boolean ignoreCase) {
        // Null and empty words are never valid.
        if (word == null || word.length() == 0) {
            return false;
        }
        String text = word.toString();
        // Lower case follows the current locale's rules.
        String lower = text.toLowerCase(locale);
        for (Dictionary dictionary : dictionaries()) {
            // ignoreCase only adds the lower-case form: "HELLO" can match "hello", but "paris"
            // will not match a stored "Paris".
            if (dictionary.isInDictionary(text) || (ignoreCase && dictionary.isInDictionary(lower))) {
                return true;
            }
        }
        return false;
    }

    public int getFrequency(String word) {
        // Stays -1 when no dictionary is open.
        int max = -1;
        for (Dictionary dictionary : dictionaries()) {
            max = Math.max(max, dictionary.getFrequency(word));
        }
        return max;
    }

    /** Highest frequency of the words that equal this one when case and accents are ignored. */
    public int getMaxFrequency(String word) {
        // Stays -1 when no dictionary is open.
        int max = -1;
        for (Dictionary dictionary : dictionaries()) {
            max = Math.max(max, dictionary.getMaxFrequencyOfExactMatches(word));
        }
        return max;
    }

    /** Closes the user's and the contacts' words; the main and add-on dictionaries belong to their managers. */
    public void clear() {
        // Each field is cleared before its dictionary is closed.
        BinaryDictionary user = userDictionary;
        userDictionary = null;
        IoUtils.closeQuietly(user);
        BinaryDictionary contacts = contactsDictionary;
        contactsDictionary = null;
        IoUtils.closeQuietly(contacts);
    }

    /** The user's words are kept and learned. */
    public boolean isLearning() {
        return userDictionary != null;
    }

    /** Adds a word the user asked for to the user's words. */
    public void addWord(Context context, String word) {
        // Opens the user dictionary if needed, even with learning off; after that isLearning is
        // true.
        BinaryDictionary user = userDictionary;
        if (user == null) {
            userDictionary = user = openUserDictionary(context, locale);
        }
        // Never lowers a frequency: a stored 300 stays 300, and a new word gets 250.
        user.addWord(word, Math.max(USER_WORD_FREQUENCY, user.getFrequency(word)));
    }

    /**
     * Learns a committed word: a word no dictionary has becomes more likely each time, and the
     * pair it forms with the word before it feeds next-word predictions. A word capitalized only
     * because it starts a sentence is learned in lower case when that form is known. Timestamps
     * and the offensive-word setting don't apply: learned words carry no age and no such flag.
     */
    public void record(String word, boolean autoCapitalized, SuggestionContext context, int timestamp,
            boolean blockOffensive) {
        BinaryDictionary user = userDictionary;
        if (user == null || word == null || word.length() == 0) {
            return;
        }
        String lower = word.toLowerCase(locale);
        // Example: "The" auto-capitalized at a sentence start is learned as "the" when some
        // dictionary has "the".
        if (autoCapitalized && !word.equals(lower) && isValidWord(lower, false)) {
            word = lower;
        }
        // Learned when no dictionary has it, or when the user's words already hold it.
        if (!isValidWord(word, false) || user.isInDictionary(word)) {
            // Negative frequencies count as 0, so a new word starts at 40; 230 becomes 255.
            user.addWord(word, Math.min(255, Math.max(0, user.getFrequency(word)) + LEARN_STEP));
        }
        String previous = context == null ? null : context.getPreviousWord();
        if (previous != null) {
            // The pair is stored as one entry, "previous word", in the same dictionary. It is
            // learned even when the word itself was not.
            String pair = previous + " " + word;
            user.addWord(pair, Math.min(255, Math.max(0, user.getFrequency(pair)) + PAIR_STEP));
        }
    }

    /** Forgets a learned word, as when the user undoes it. */
    public void recordRemoved(String word) {
        BinaryDictionary user = userDictionary;
        if (user != null) {
            // Does nothing while the user's words are not kept.
            user.removeWord(word);
        }
    }
}
