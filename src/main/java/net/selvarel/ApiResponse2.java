package net.selvarel;

import java.util.Vector;

/** The language catalogue. */
public class ApiResponse2 extends TypedResponse {
    Vector<LanguageSpec> languages;

    public Vector<LanguageSpec> getLanguages() {
        return languages;
    }
}
