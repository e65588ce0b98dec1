/*
 * Code points above 0xFFFF become two-char surrogate pairs; invalid ones throw
 * IllegalArgumentException.
 */
package net.selvarel;

/**
 * Text form of emoji code points.
 */
public final class ExpressionCodes {
    private ExpressionCodes() {
    }

    public static String codeToString(int code) {
        return new String(Character.toChars(code));
    }
}
