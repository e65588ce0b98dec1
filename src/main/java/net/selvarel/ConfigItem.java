/*
 * Holds one item's settings as plain fields with getters and no setters. The defaults make an item
 * usable without remote data: it is enabled, its count is 1, both texts are empty strings, and
 * both vectors are empty rather than null.
 */
package net.selvarel;

import java.util.Vector;

/** Config of one notification kind: switch, daily count, priority, texts and look. */
public class ConfigItem extends StructBase {
    boolean enabled = true;
    /** Showings per day; without a remote config each kind shows once a day. */
    int count = 1;
    int priority;
    boolean ongoing;
    boolean largeIcon;
    boolean largeLayout;
    boolean smallIcon;
    /**
     * Read through usesBigPicture, not through a getter named after the field.
     */
    boolean set;
    int imageIndex;
    String defaultText = "";
    String messageText = "";
    Vector<Integer> codePoints = new Vector<>();
    Vector<Integer> messageCodePoints = new Vector<>();

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean hasLargeIcon() {
        return largeIcon;
    }

    public boolean hasLargeLayout() {
        return largeLayout;
    }

    public boolean hasSmallIcon() {
        return smallIcon;
    }

    /** Whether the notification uses the big-picture style rather than the note style (with an extra button). */
    public boolean usesBigPicture() {
        return set;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Returns the field's own Vector, not a copy, so a caller's changes alter this item.
     */
    public Vector<Integer> getCodePoints() {
        return codePoints;
    }

    public Vector<Integer> getMessageCodePoints() {
        return messageCodePoints;
    }
}
