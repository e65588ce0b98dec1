/*
 * Returns fixed defaults, a null key and source id and false for both flags, so a subclass
 * overrides only what sets it apart and callers must handle the nulls.
 */
package net.selvarel;

/**
 * Base of the emoji palette's categories (see EmotionUtil): a plain page unless a subclass says
 * it is the settings or the ad page, or that it comes from an image pack.
 */
public abstract class EmotionCategoryItem extends AbstractSuggestionGroup {
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getSourceId() {
        return null;
    }

    @Override
    public boolean isSetting() {
        return false;
    }

    @Override
    public boolean isAd() {
        return false;
    }
}
