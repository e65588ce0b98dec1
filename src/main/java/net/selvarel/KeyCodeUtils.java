/*
 * Classifies code points: only '.', '?' and '!' end a sentence, while punctuation is whatever the
 * KeyCodes punctuation set contains.
 */
package net.selvarel;

/** Character classes of key codes. */
public final class KeyCodeUtils {
    public static boolean isSentenceEnd(int codePoint) {
        return codePoint == '.' || codePoint == '?' || codePoint == '!';
    }

    public static boolean isPunct(int codePoint) {
        return KeyCodes.PunctuationCodes.punctuationCodes.contains(codePoint);
    }
}
