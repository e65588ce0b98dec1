/*
 * Wraps BinarySwypeDictionary and routes calls through a read-write lock: lookups take the read
 * lock with tryLock, while addWord, removeWord and close block on the write lock. Many lookups may
 * run together; a write waits for the running ones, and lookups that start during a write or close
 * return their fallback instead of waiting. isInDictionary is derived from getFrequency, so it
 * reads false whenever the lock is busy.
 */
package net.selvarel;

import com.fennotix.core.dict.BinarySwypeDictionary;
import com.fennotix.core.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A dictionary file ("main" language dictionaries, "cell" add-on dictionaries, the "user"
 * dictionary) read under a lock, so closing never races a read. Reads use tryLock and give up at
 * once (-1, false or null) while the dictionary is being closed or written.
 */
public class BinaryDictionary extends Dictionary {
    protected final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    protected final BinarySwypeDictionary mDict;

    public BinaryDictionary(String path, long offset, long size, boolean isUpdatable,
            Locale locale, String dictType) {
        super(dictType, locale);
        mDict = new BinarySwypeDictionary(path, offset, size, isUpdatable, locale, dictType, false);
    }

    @Override
    public ArrayList<InputEvent.SuggestedWord> getSuggestions(BatchInputEvent composer,
            SuggestionContext context, ProximityInfo proximityInfo, SettingsSnapshot settings,
            int sessionId, float[] weights) {
        // tryLock without a timeout fails at once if a writer holds the lock; null then means no
        // result, which differs from an empty list.
        if (mLock.readLock().tryLock()) {
            try {
                return mDict.getSuggestions(composer, context, proximityInfo, settings, sessionId, weights);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return null;
    }

    @Override
    public boolean isInDictionary(String word) {
        // Any non-negative frequency, 0 included, counts as present; the -1 returned while the
        // lock is busy counts as absent.
        return getFrequency(word) >= 0;
    }

    @Override
    public int getFrequency(String word) {
        if (mLock.readLock().tryLock()) {
            try {
                return mDict.getFrequency(word);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return -1;
    }

    @Override
    public int getMaxFrequencyOfExactMatches(String word) {
        if (mLock.readLock().tryLock()) {
            try {
                return mDict.getMaxFrequencyOfExactMatches(word);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return -1;
    }

    @Override
    public boolean shouldAutoCommit(InputEvent.SuggestedWord suggestion) {
        // Delegates without the lock, unlike the lookups above, so it can run during a write or
        // close.
        return mDict.shouldAutoCommit(suggestion);
    }

    public int getFormatVersion() {
        return mDict.getFormatVersion();
    }

    /** Version given by the dictionary file's header, 0 when it has none. */
    public int getVersion() {
        return mDict.getVersion();
    }

    public boolean isValid() {
        return mDict.isValidDictionary();
    }

    @Override
    public boolean isInitialized() {
        // Initialised means the wrapped file was found valid.
        return isValid();
    }

    /** Adds or updates a word of an updatable dictionary and saves it. */
    public boolean addWord(String word, int frequency) {
        // Blocks until running lookups finish; lookups that start while it waits fail fast.
        mLock.writeLock().lock();
        try {
            return mDict.addWord(word, frequency);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public boolean removeWord(String word) {
        mLock.writeLock().lock();
        try {
            return mDict.removeWord(word);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void close() {
        // The write lock waits for lookups in flight, so the dictionary is never closed under a
        // running read.
        mLock.writeLock().lock();
        try {
            mDict.close();
        } finally {
            mLock.writeLock().unlock();
        }
    }
}
