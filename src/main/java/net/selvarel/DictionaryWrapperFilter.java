/*
 * Wraps another DistracterFilter so that a query found in the given Dictionary is never a
 * distracter. Every other query goes to the delegate with the same arguments. reset and
 * onSubtypesChanged do nothing here, so the delegate does not receive them through this wrapper.
 */
package net.selvarel;

import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Locale;

public class DictionaryWrapperFilter implements DistracterFilter {

  private final Dictionary dictionary;
  private final DistracterFilter delegate;

  public DictionaryWrapperFilter(DistracterFilter delegate, Dictionary dictionary) {
    this.delegate = delegate;
    this.dictionary = dictionary;
  }

  @Override
  public boolean isDistracter(SuggestionContext sc, String query, Locale locale) {
    final boolean isInDictionary = dictionary.isInDictionary(query);
    if (isInDictionary) {
      return false;
    }
    return delegate.isDistracter(sc, query, locale);
  }

  @Override
  public void reset() {
    // No op
  }

  @Override
  public void onSubtypesChanged(List<InputMethodSubtype> subtypes) {
    // No op
  }
}
