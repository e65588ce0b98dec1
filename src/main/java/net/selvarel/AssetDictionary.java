/*
 * Wraps a main binary dictionary together with a gesture-typing dictionary built over the same
 * native data, and guards its lookups with the inherited read-write lock. Read paths use a
 * non-blocking tryLock, so a query made while another thread holds the write lock returns a
 * fallback (-1, false or null) instead of waiting. close takes the write lock to shut both
 * dictionaries down together. Suggestions are routed by input kind: gestures go to the swype
 * dictionary, other input to the main one.
 */
package net.selvarel;

import com.fennotix.core.dict.BinarySwypeDictionary;
import com.fennotix.core.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.Locale;

public final class AssetDictionary extends BinaryDictionary {
    /**
     * Built over the native dictionary of mDict, so it is closed under the same write lock as
     * mDict in close.
     */
    protected final BinarySwypeDictionary binaryDict;

    public AssetDictionary(String dictType, long offset, long size, boolean isUpdatable,
            Locale locale, String dictFilename, String dirPath) {
        super(dictType, offset, size, isUpdatable, locale, dictFilename);
        // The native handle comes from the inherited mDict, which must already be set by the
        // superclass constructor, so both dictionaries read the same native data.
        binaryDict = new BinarySwypeDictionary(dirPath, offset, size, isUpdatable, locale,
                dictFilename, false, mDict.getNativeDict());
    }

    @Override
    public void close() {
        // Blocks until every reader holding the read lock has finished, so no lookup is still
        // using either dictionary when they close.
        mLock.writeLock().lock();
        try {
            mDict.close();
            binaryDict.close();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public int getFrequency(String word) {
        int returnValue = -1;
        // tryLock returns at once; if the write lock is held, for example during close, the method
        // returns -1 without querying.
        if (mLock.readLock().tryLock()) {
            try {
                returnValue = mDict.getFrequency(word);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return returnValue;
    }

    @Override
    public int getMaxFrequencyOfExactMatches(final String word) {
        int returnValue = -1;
        if (mLock.readLock().tryLock()) {
            try {
                returnValue = mDict.getMaxFrequencyOfExactMatches(word);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return returnValue;
    }

    // Gesture input is served by the swype dictionary only; other input by the main dictionary.
    @Override
    public ArrayList<InputEvent.SuggestedWord> getSuggestions(final BatchInputEvent batchInputEvent,
            final SuggestionContext suggestionContext, final ProximityInfo proximityInfo, final SettingsSnapshot currentSettings,
            final int prevWordCount, final float[] additionalFeaturesOptions) {
        ArrayList<InputEvent.SuggestedWord> result = null;
        if (mLock.readLock().tryLock()) {
            try {
                // A gesture with an invalid swype dictionary yields null rather than falling back
                // to the main dictionary; null is also returned when the read lock is unavailable.
                if (batchInputEvent.isGesture() && binaryDict.isValidDictionary()) {
                    result = binaryDict.getSuggestions(batchInputEvent,
                            suggestionContext, proximityInfo, currentSettings, prevWordCount,
                            additionalFeaturesOptions);
                } else if (batchInputEvent.isGesture()) {
                    result = null;
                } else {
                    result = mDict.getSuggestions(batchInputEvent, suggestionContext,
                            proximityInfo, currentSettings, prevWordCount, additionalFeaturesOptions);
                }
            } finally {
                mLock.readLock().unlock();
            }
        }
        return result;
    }

    @Override
    public int getFormatVersion() {
        int returnValue = -1;
        if (mLock.readLock().tryLock()) {
            try {
                returnValue = mDict.getFormatVersion();
            } finally {
                mLock.readLock().unlock();
            }
        }
        return returnValue;
    }

    @Override
    public boolean isValid() {
        // Reads validity without taking the lock, unlike the other queries.
        return mDict.isValidDictionary();
    }

    @Override
    public boolean isInDictionary(String word) {
        // Stays false when the read lock cannot be acquired, so a word may be reported absent
        // while the dictionary is being closed.
        boolean returnValue = false;
        if (mLock.readLock().tryLock()) {
            try {
                returnValue = mDict.isInDictionary(word);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return returnValue;
    }

    @Override
    public boolean shouldAutoCommit(InputEvent.SuggestedWord bestSuggestion) {
        boolean returnValue = false;
        if (mLock.readLock().tryLock()) {
            try {
                returnValue = mDict.shouldAutoCommit(bestSuggestion);
            } finally {
                mLock.readLock().unlock();
            }
        }
        return returnValue;
    }
}
