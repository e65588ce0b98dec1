/*
 * packages has no initializer, so getPackages returns null until the field is filled.
 */
package net.selvarel;

import java.util.Vector;

/** The emoji plugin catalogue. */
public class EmotionEmojiResponse extends BatchResponse {
    Vector<EmojiPackageInfo> packages;

    public Vector<EmojiPackageInfo> getPackages() {
        return packages;
    }
}
