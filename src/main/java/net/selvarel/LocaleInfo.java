/*
 * The three setters store language, country and variant, each null until set, and nothing in this
 * class reads them back.
 */
package net.selvarel;

/** The locale part of ClientInfo. */
public class LocaleInfo extends StructBase {
    String language;
    String country;
    String variant;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
