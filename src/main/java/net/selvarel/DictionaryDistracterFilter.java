/*
 * Decides whether a typed query is a distracter in a locale by combining the dictionary
 * facilitator with a keyboard layout for that locale. isDistracter switches to the requested
 * locale when the facilitator reports a different one, which selects a keyboard and loads
 * dictionaries. It then tries a small cache of positive answers, the word's frequency, its
 * validity and finally how closely the top suggestion for the query, replayed as batch input on
 * the keyboard, matches it. onSubtypesChanged registers the usable locales, and any locale without
 * a registered subtype is rejected. The lock guards the subtype map, locale switching and
 * suggestion lookups.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.util.LruCache;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.fennotix.util.BinaryDictionaryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DictionaryDistracterFilter implements DistracterFilter {
  private static final String TAG = DictionaryDistracterFilter.class.getSimpleName();

  private final Context context;
  /**
   * Read by switchLocale before it builds a keyboard; cleared whenever the set of subtypes
   * changes.
   */
  private final Map<Locale, Keyboard> dictsByLocale;
  /**
   * Holds one subtype per locale, the first one seen in the list given to onSubtypesChanged;
   * isDistracter rejects locales absent from it.
   */
  private final Map<Locale, InputMethodSubtype> subtypeByLocale;
  private final AppLog facilitator;
  /**
   * Only true results are stored, up to 512 queries, and only for the locale currently loaded,
   * because it is emptied on each locale switch.
   */
  private final LruCache<String, Boolean> distracterCache;
  private final Object lock = new Object();

  /**
   * Supplies key coordinates and proximity info to checkNormalizedScore; while it is null, that
   * check answers false.
   */
  private Keyboard currentDictionary;

  public DictionaryDistracterFilter(Context context) {
    this.context = context;
    subtypeByLocale = new HashMap<Locale, InputMethodSubtype>();
    this.dictsByLocale = new HashMap<Locale, Keyboard>();
    this.facilitator = new AppLog();
    this.distracterCache = new LruCache<String, Boolean>(512);
    currentDictionary = null;
  }

  /**
   * Blocks for up to 120 seconds while the dictionaries load; an interrupt propagates to
   * isDistracter, which then answers false.
   */
  private void loadDictionary(Locale locale) throws InterruptedException {
    facilitator.startLoading(context, locale, false, false, false, null);
    facilitator.waitForLoading(120L, TimeUnit.SECONDS);
  }

  /**
   * Replays the query as if it were gestured over the current keyboard, using its code points and
   * their key coordinates, and counts a match when the top suggestion's normalized score against
   * the query exceeds 0.4.
   */
  private boolean checkNormalizedScore(String query) {
    if (currentDictionary == null) {
      return false;
    }
    SettingsSnapshot currentSettings = new SettingsSnapshot(
        false,false,null,false,false);

    // If countTrailingSymbols returns 2 for "hello!!", the comparison uses "hello" while all seven
    // code points still form the batch input.
    int symbolCount = CodePointStringUtils.countTrailingSymbols(query);
    final String withoutSymbols =
        symbolCount > 0 ? query.substring(0, query.length() - symbolCount) : query;
    final BatchInputEvent batchInputEvent = new BatchInputEvent();
    int[] codePoints = CodePointStringUtils.toCodePointArray(query);
    synchronized (lock) {
      batchInputEvent.setCodePoints(codePoints, currentDictionary.getKeyCoordinates(codePoints));

      SuggestionResults suggestions =
          facilitator.getSuggestions(batchInputEvent, SuggestionContext.DEFAULT,
              currentDictionary.getProximityInfo(), currentSettings, 0);
      // With no suggestion, nothing could be confused with the query.
      if (suggestions.isEmpty()) {
        return false;
      } else {
        return isSimilarEnough(
            suggestions.first(), withoutSymbols, 0.4F);
      }
    }
  }

  /**
   * Uses a cached keyboard when one exists, otherwise builds a text-class keyboard set at screen
   * width and keyboard height from the locale's subtype and takes its keyboard 0. With neither,
   * currentDictionary keeps its previous value.
   */
  private void switchLocale(Locale locale) {
    final Keyboard dict = this.dictsByLocale.get(locale);
    if (dict != null) {
      currentDictionary = dict;
    } else {
      InputMethodSubtype subtype;
      synchronized (lock) {
        subtype = subtypeByLocale.get(locale);
      }
      if (subtype != null) {
        final EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT;
        final KeyboardSet.KeyboardSetBuilder builder =
            new KeyboardSet.KeyboardSetBuilder(context, editorInfo);
        final Resources resources = context.getResources();
        builder.setDimensions(
            DisplayUtils.getScreenWidthPixels(resources),
            DisplayUtils.getKeyboardHeight(resources));
        builder.setSubtype(subtype);
        builder.setHasAutoSpace(false);

        KeyboardSet set = builder.build();
        currentDictionary = set.getKeyboard(0);
      }
    }
  }

  /**
   * Clears only the facilitator; the distracter cache and the current keyboard stay as they are.
   */
  @Override
  public void reset() {
    facilitator.clear();
  }

  /**
   * Builds a fresh map keeping the first subtype per locale, and a null list gives an empty map.
   * The stored maps are replaced, and cached keyboards dropped, only when the new map differs, so
   * repeated identical notifications keep the existing state.
   */
  @Override
  public void onSubtypesChanged(List<InputMethodSubtype> subtypes) {
    Map<Locale, InputMethodSubtype> subtypeByLocale = new HashMap<Locale, InputMethodSubtype>();
    if (subtypes != null) {
      for (InputMethodSubtype subtype : subtypes) {
        final Locale locale = DebugUtils.getLocaleOf(subtype);
        if (!subtypeByLocale.containsKey(locale)) {
          subtypeByLocale.put(locale, subtype);
        }
      }
    }
    // The comparison runs outside the lock, but the replacement happens under it, so
    // isDistracter's lookup under the same lock never sees a half-filled map.
    if (!this.subtypeByLocale.equals(subtypeByLocale)) {
      synchronized (lock) {
        this.subtypeByLocale.clear();
        this.subtypeByLocale.putAll(subtypeByLocale);
        dictsByLocale.clear();
      }
    }
  }

  @Override
  public boolean isDistracter(SuggestionContext sc, String query, Locale locale) {
    if (locale == null) {
      return false;
    }
    // Consecutive queries in one locale skip the switch and the load entirely.
    Locale currentLocale = facilitator.getLocale();
    if (!locale.equals(currentLocale)) {
      synchronized (lock) {
        if (!subtypeByLocale.containsKey(locale)) {
          Log.e(TAG, "Locale " + locale + " is not enabled.");
          return false;
        }
        switchLocale(locale);
        try {
          // Cached verdicts belong to the previous locale, so they are dropped before the new one
          // loads.
          distracterCache.evictAll();
          loadDictionary(locale);
        } catch (InterruptedException e) {
          Log.e(TAG, "Interrupted while waiting for loading dicts in DistracterFilter", e);
          return false;
        }
      }
    }
    // Only true is ever stored, so a miss falls through to the full checks.
    final Boolean cachedValue = distracterCache.get(query);
    if (cachedValue != null && cachedValue) {
      return true;
    }
    // A cached or below-frequency hit returns true before the valid-word check is reached.
    if (isBelowFrequency(query)) {
      distracterCache.put(query, true);
      return true;
    }
    // A valid word is never treated as a distracter.
    if (facilitator.isValidWord(query, false)) {
      return false;
    }
    if (checkNormalizedScore(query)) {
      distracterCache.put(query, true);
      return true;
    }
    return false;
  }

  /**
   * True when the query's frequency is lower than the maximum the facilitator reports for it; for
   * example, frequency 10 against a maximum of 200 gives true.
   */
  private boolean isBelowFrequency(String query) {
    final int frequency = facilitator.getFrequency(query);
    final int maxFrequency = facilitator.getMaxFrequency(query);
    return frequency < maxFrequency;
  }

  /**
   * A null suggestion never matches, and the normalized score must be strictly above the
   * threshold, so a score of exactly 0.4 does not count.
   */
  private static boolean isSimilarEnough(
      InputEvent.SuggestedWord suggestedWord, String inputText, float threshold) {
    if (suggestedWord != null) {
      int score = suggestedWord.score;
      float normalizedScore = BinaryDictionaryUtils.calcNormalizedScore(inputText, suggestedWord.word, score);
      if (normalizedScore > threshold) {
        return true;
      }
    }
    return false;
  }
}
