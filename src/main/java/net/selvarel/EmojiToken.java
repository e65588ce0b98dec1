/*
 * Built only through the static factories, which fix the kind and fill unused fields with -1, 0 or
 * null. The kind then decides isText, isFunctional, isPicked and text(). Every field except next
 * is final.
 */
package net.selvarel;

/**
 * One input event: a key press carrying a code point (or, for functional keys, a negative key
 * code), a text, or a suggestion picked from the strip. A combiner may chain events through next.
 */
public final class EmojiToken {
    private static final int KEY = 1, TEXT = 2, PICKED = 3;

    /** -1 for functional keys and for texts. */
    public final int codePoint;
    /** The negative code of a functional key, 0 otherwise. */
    public final int keyCode;
    public final int touchX, touchY;
    public final InputEvent.SuggestedWord suggestion;
    /**
     * The only mutable field; nothing in this class sets it, so it stays null unless a caller
     * links another token.
     */
    public EmojiToken next;
    private final int kind;
    private final boolean repeat;
    private final CharSequence text;

    private EmojiToken(int kind, int codePoint, int keyCode, int x, int y, boolean repeat,
                       CharSequence text, InputEvent.SuggestedWord suggestion) {
        this.kind = kind;
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.touchX = x;
        this.touchY = y;
        this.repeat = repeat;
        this.text = text;
        this.suggestion = suggestion;
    }

    public static EmojiToken fromCodePoint(int codePoint, int keyCode, int x, int y, boolean repeat) {
        return new EmojiToken(KEY, codePoint, keyCode, x, y, repeat, null, null);
    }

    /** A key of the soft keyboard: positive codes are characters, the others functional keys. */
    public static EmojiToken ofKey(int code, int x, int y, boolean repeat) {
        // Codes of 0 or less are functional: 97 gives codePoint 97 and keyCode 0, while -5 gives
        // codePoint -1 and keyCode -5.
        return code > 0 ? fromCodePoint(code, 0, x, y, repeat) : fromCodePoint(-1, code, x, y, repeat);
    }

    public static EmojiToken fromSequence(CharSequence text, int keyCode) {
        return new EmojiToken(TEXT, -1, keyCode, -1, -1, false, text, null);
    }

    /** The event was taken in by a combiner: it types nothing by itself. */
    public static EmojiToken fromToken(EmojiToken token) {
        // Keeps the original key code and touch point but types empty text and is never a repeat;
        // null in gives null out.
        return token == null ? null
                : new EmojiToken(TEXT, -1, token.keyCode, token.touchX, token.touchY, false, "", null);
    }

    /** A one-character suggestion, replayed as the key of that character. */
    public static EmojiToken ofSingleChar(InputEvent.SuggestedWord word) {
        // Only the first code point is used; an empty word makes codePointAt throw.
        return fromCodePoint(word.word.codePointAt(0), 0, -1, -1, false);
    }

    public static EmojiToken fromWord(InputEvent.SuggestedWord word) {
        return new EmojiToken(PICKED, -1, 0, -1, -1, false, word.word, word);
    }

    /** True for an auto-repeated key (a held delete key). */
    public boolean isRepeat() {
        return repeat;
    }

    public boolean isText() {
        return kind == TEXT;
    }

    public boolean isFunctional() {
        // Text and picked tokens also have codePoint -1, yet the kind check keeps them from
        // counting as functional.
        return kind == KEY && codePoint == -1;
    }

    /** True for a suggestion picked from the strip. */
    public boolean isPicked() {
        return kind == PICKED;
    }

    public CharSequence text() {
        // For a functional key codePoint is -1, which makes Character.toChars throw
        // IllegalArgumentException, so check isFunctional first.
        return kind == KEY ? new String(Character.toChars(codePoint)) : text;
    }
}
