/*
 * Gives EmojiCategory implementations fixed defaults: an empty title, summary and label for every
 * language, and a category that is neither visible nor expandable.
 */
package net.selvarel;

public abstract class AbstractSuggestionGroup implements EmojiCategory {

	@Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public String getLabelFor(String inWhatLanguage) {
        return "";
    }

    @Override
    public boolean isExpandable() {
        return false;
    }
    
}
