/*
 * Every method returns a fixed default, a null path and id and priority 0, so a subclass overrides
 * only what differs and callers must accept the nulls.
 */
package net.selvarel;

/**
 * Base of the emoji palette's items (see EmotionUtil). Only image items from a pack have an item
 * path and an id; items are listed in their category's order.
 */
public abstract class EmotionItemBase extends AbstractSuggestionItem {
    @Override
    public String getItemPath() {
        return null;
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
