/*
 * Defines how to decide whether a query in a locale is a distracter, with hooks to clear state and
 * to react to changed input method subtypes. NO_OP answers false to every query and ignores both
 * hooks.
 */
package net.selvarel;

import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Locale;

public interface DistracterFilter {
  public static final DistracterFilter NO_OP = new DistracterFilter() {
    @Override
    public boolean isDistracter(SuggestionContext sc, String query, Locale locale) {
      return false;
    }

    @Override
    public void reset() {}

    @Override
    public void onSubtypesChanged(List<InputMethodSubtype> subtypes) { }
  };

  void reset();

  void onSubtypesChanged(List<InputMethodSubtype> subtypes);

  boolean isDistracter(SuggestionContext sc, String query, Locale locale);
}
