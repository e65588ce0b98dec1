/*
 * Holds the language packages a catalogue response lists; getLanguages hands back the stored
 * Vector itself, null until filled.
 */
package net.selvarel;

import java.util.Vector;

/** The language catalogue. */
public class LanguageResponse extends TypedResponse {
    Vector<LanguageSpec> languages;

    public Vector<LanguageSpec> getLanguages() {
        return languages;
    }
}
