/*
 * Implementations pair a type number with that tab's list of EmojiCategory entries.
 */
package net.selvarel;

import java.util.List;

/**
 * One tab of the emoji palette: its type (0 emoji, 1 symbol, 2 combined text, 3 image packs)
 * and its categories.
 */
public interface EmotionTypeInfo {
    int getType();

    List<EmojiCategory> getCategories();
}
