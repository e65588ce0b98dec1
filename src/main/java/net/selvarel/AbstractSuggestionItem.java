/*
 * Gives EmojiItem implementations an empty label and an empty description.
 */
package net.selvarel;

public abstract class AbstractSuggestionItem implements EmojiItem {

	@Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }
    
}
