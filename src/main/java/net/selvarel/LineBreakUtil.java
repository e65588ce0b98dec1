/*
 * Text-position helpers for input. findBreakPoint decides which of the character, word and
 * sentence capitalisation flags in an input type apply at the end of the given text, by skipping
 * trailing spaces and closing quotes and then inspecting the punctuation and word before them. Its
 * result is always masked by the input type, so it returns only flags the caller set or the
 * sentence flag it adds itself. The other two helpers classify character classes and detect a
 * trailing space after punctuation.
 */
package net.selvarel;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;

public final class LineBreakUtil {

    /**
     * Used only in forward mode to strip openers typed after the last word; for example, "Hello.
     * (" is judged as "Hello. ".
     */
    private static boolean isOpeningPunctuation(int c) {
        // Includes the characters " ' [Ps] 0xBF 0xA1
        return (c == 0x22 || c == 0x27 || c == 0xBF || c == 0xA1
                || Character.getType(c) == Character.START_PUNCTUATION);
    }

    // Bits 0x1000, 0x2000 and 0x4000 of the input type are the character, word and sentence caps flags.
    public static int findBreakPoint(CharSequence text, int inputType, CharFilter filter, boolean reverse) {
        // Stays 0 when the locale uses a complex script, so no caps flags are returned.
        int canBreak = 0;
        final int variation = inputType & EditorInfo.TYPE_MASK_VARIATION;
        final boolean isSpecial = InputTypeUtils.isPasswordInputType(inputType) || InputTypeUtils.isVisiblePassword(inputType) ||
                InputTypeUtils.isEmailVariation(variation) || EditorInfo.TYPE_TEXT_VARIATION_URI == variation;
        // True when the caller requested none of the three caps flags; such input gets sentence
        // caps added below unless it is a password, email or URI type.
        final boolean isLimit = (inputType & 0x7000) == 0;
        final LanguageManager instance = LanguageManager.getInstance();
        final String locale = instance.getCurrentSubtype().getLocale();
        final boolean aSCII = LanguageUtil.isNotComplexScript(locale);
        if (aSCII) {
            if (isLimit && !isSpecial && aSCII) {
                inputType |= EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
            if ((inputType & 0x6000) != 0) {
                int length;
                // Reverse mode keeps trailing openers and sets length one past nodePos, so the
                // inside-a-word check below never fires.
                if (reverse) {
                    length = text.length() + 1;
                } else {
                    for (length = text.length(); length > 0; --length) {
                        if (isOpeningPunctuation(text.charAt(length - 1))) {
                            continue;
                        }
                        break;
                    }
                }
                char c = ' ';
                int nodePos;
                if (reverse) {
                    nodePos = length - 1;
                } else {
                    nodePos = length;
                }
                // Skips spaces and tabs only; a newline stops the loop and is handled by the
                // whitespace branch further down.
                while (nodePos > 0) {
                    c = text.charAt(nodePos - 1);
                    if (Character.isSpaceChar(c) || '\t' == c) {
                        --nodePos;
                        continue;
                    }
                    break;
                }
                if (nodePos > 0 && !Character.isWhitespace(c)) {
                    // With no space between the end and the last character, the position is inside
                    // a word, so only character caps can apply.
                    if (length == nodePos) {
                        return inputType & 0x1000;
                    }
                    // After a space with sentence caps not requested, character and word caps
                    // apply.
                    if ((inputType & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) == 0) {
                        return inputType & 0x3000;
                    }
                    if (filter.skipQuotes) {
                        while (nodePos > 0) {
                            c = text.charAt(nodePos - 1);
                            if ('"' == c || '\'' == c || Character.getType(c) == Character.END_PUNCTUATION) {
                                --nodePos;
                            } else {
                                break;
                            }
                        }
                    }
                    // Only quotes or closing brackets were left before the spaces, so only
                    // character caps apply.
                    if (nodePos <= 0) {
                        return inputType & 0x1000;
                    }
                    --nodePos;
                    c = text.charAt(nodePos);
                    // A question or exclamation mark ends a sentence: character and sentence caps
                    // apply, but not the word bit.
                    if ('?' == c || '!' == c) {
                        return inputType & 0x5000;
                    }
                    // Walks backward over the word before the period. State 0 checks the character
                    // right before the period; 1 means letters of a plain word; 2 means just past
                    // an inner period; 3 means letters of a dotted word; 4 means digits. Example:
                    // "Hi there. " stops in state 1 at the space before "there" and returns all
                    // three flags.
                    if (filter.isPeriod(c) && nodePos > 0) {
                        int state = 0;
                        while (nodePos > 0) {
                            --nodePos;
                            c = text.charAt(nodePos);
                            switch (state) {
                                case 0: {
                                    if (Character.isLetter(c)) {
                                        state = 1;
                                        break;
                                    } else if (Character.isWhitespace(c)) {
                                        // A space right before the period, as in " .", is not
                                        // treated as a sentence end.
                                        return inputType & 0x3000;
                                    } else if (Character.isDigit(c) && filter.allowDigits) {
                                        state = 4;
                                        break;
                                    } else {
                                        return inputType & 0x7000;
                                    }
                                }
                                case 1: {
                                    if (Character.isLetter(c)) {
                                        state = 1;
                                        break;
                                    } else if (filter.isPeriod(c)) {
                                        state = 2;
                                        break;
                                    } else {
                                        return inputType & 0x7000;
                                    }
                                }
                                case 2: {
                                    if (Character.isLetter(c)) {
                                        state = 3;
                                        break;
                                    } else {
                                        return inputType & 0x7000;
                                    }
                                }
                                case 3: {
                                    if (Character.isLetter(c)) {
                                        state = 3;
                                        break;
                                    } else if (filter.isPeriod(c)) {
                                        state = 2;
                                        break;
                                    } else {
                                        // A space before a dotted word such as " a.b." means no
                                        // sentence caps.
                                        return inputType & 0x3000;
                                    }
                                }
                                case 4: {
                                    if (Character.isLetter(c)) {
                                        state = 1;
                                        break;
                                    } else if (Character.isDigit(c)) {
                                        state = 4;
                                        break;
                                    } else {
                                        // Digits preceded by a non-letter, as in " 12.", are not
                                        // treated as a sentence end.
                                        return inputType & 0x3000;
                                    }
                                }
                            }

                        }
                        // Reaching the start in states 1, 2 or 4 counts as a sentence end; state 3
                        // does not. Example: "e.g." walks through 1, 2, 3 and gives 0x3000, when
                        // filter.isPeriod accepts '.'.
                        if (state != 0 && 3 != state) {
                            return inputType & 0x7000;
                        }
                        return inputType & 0x3000;
                    }
                    return inputType & 0x3000;
                }
                // Reached at the start of text or when the last character before the end is a
                // newline or other non-space whitespace. With allowDigits, a comma followed by a
                // newline suppresses sentence caps, so "a,\n" returns only the character and word
                // flags.
                if (filter.allowDigits) {
                    boolean hasEnter = false;
                    while (--nodePos >= 0 && Character.isWhitespace(c)) {
                        if ('\n' == c) {
                            hasEnter = true;
                        }
                        c = text.charAt(nodePos);
                    }
                    if (',' == c && hasEnter) {
                        return inputType & 0x3000;
                    }
                }
                // At the start of text or of a fresh line, all requested flags apply.
                canBreak = inputType & 0x7000;
            } else {
                // Neither word nor sentence caps are present, so at most the character flag
                // applies.
                canBreak = inputType & 0x1000;
            }
        }
        return canBreak;
    }

    public static boolean isBreakingClass(int charClass) {
        return 5 == charClass || 7 == charClass;
    }

    /**
     * Checks preText, or lookAhead when preText is null or empty; text shorter than three
     * characters gives false, even though only the last two are examined. Example: "ok, " is true
     * if KeyCodeUtils.isPunct accepts the comma.
     */
    public static boolean endsWithSpacePunct(CharSequence preText, CharSequence lookAhead) {
        CharSequence chunk = (preText != null && preText.length() != 0) ? preText : lookAhead;
        if (chunk.length() >= 3) {
            final char pre = chunk.charAt(chunk.length() - 1);
            final char other = chunk.charAt(chunk.length() - 2);
            return Character.isSpaceChar(pre) && KeyCodeUtils.isPunct(other);
        } else {
            return false;
        }
    }
}
