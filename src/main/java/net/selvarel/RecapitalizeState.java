/*
 * Tracks one text range and cycles its case through the original, lower, capitalized and upper
 * forms, one step per rotate call. start records the range and text, classifies the text's current
 * case so that rotation begins just past it, and sets started. rotate rewrites currentText and
 * moves endIndex to fit the new text. trim narrows the range to its non-whitespace core, stop
 * clears started, and disable makes later start calls do nothing.
 */
package net.selvarel;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecapitalizeState {

    static final Logger LOG = LoggerFactory.getLogger("RecapitalizeStatus");

    private static final int MODE_DEFAULT_ROTATION_MODE = 0;
    private static final int MODE_LOWER_CASE = 1;
    private static final int MODE_UPPER_CASE = 3;
    private static final int MODE_CAPITALIZE = 2;
    /**
     * Rotation follows the order of this array, not the constants' values; getCurrentMode returns
     * the constant at rotationIndex.
     */
    private static final int[] ROTATION_MODES = new int[]{
            MODE_DEFAULT_ROTATION_MODE, MODE_LOWER_CASE, MODE_CAPITALIZE, MODE_UPPER_CASE
    };
    private static final int[] EMPTY_INTS = new int[0];

    private int startIndex;
    private int endIndex;
    private String currentText;
    private boolean started;

    // save the original start
    private int sourceStart;

    private String sourceText;
    private Locale locale;
    private boolean enabled = true;
    /**
     * Set when the text already matched one case form, so the original slot is skipped because
     * another mode reproduces that text.
     */
    private boolean skipsZeroMode;
    private int rotationIndex;
    private int[] exceptionIds;

    public RecapitalizeState() {
        // Initialize to a non-crash-causing state
        start(-1, -1, "", Locale.getDefault(), EMPTY_INTS);
        stop();
    }

    /**
     * Upper case is tested first, then lower, then capitalized; anything else counts as the
     * default, unclassified case.
     */
    private static final int classify(final String text, final int[] exceptionIds) {
        if (CodePointStringUtils.isUpperCase(text)) {
            return MODE_UPPER_CASE;
        } else if (CodePointStringUtils.isLowerCase(text)) {
            return MODE_LOWER_CASE;
        } else if (CodePointStringUtils.isCapitalized(text, exceptionIds)) {
            return MODE_CAPITALIZE;
        } else {
            return MODE_DEFAULT_ROTATION_MODE;
        }
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void enable() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("enable");
        }
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void trim() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("trim");
        }

        // trim whitespace
        final int sourceLength = sourceText.length();

        // These locals shadow the fields and are offsets inside sourceText. They step by whole
        // code points, so surrogate pairs are never split.
        int startIndex = 0;
        int endIndex = sourceLength;

        int codePoint;

        while (startIndex < sourceLength) {
            codePoint = sourceText.codePointAt(startIndex);
            if (!Character.isWhitespace(codePoint)) {
                break;
            }
            startIndex = sourceText.offsetByCodePoints(startIndex, 1);
        }

        while (endIndex > 0) {
            codePoint = sourceText.codePointBefore(endIndex);
            if (!Character.isWhitespace(codePoint)) {
                break;
            }
            endIndex = sourceText.offsetByCodePoints(endIndex, -1);
        }

        // Returns when there is nothing to trim. An all-whitespace text leaves startIndex >=
        // endIndex below, so the state stays unchanged.
        if (startIndex == 0 && sourceLength == endIndex) {
            return;
        }

        if (startIndex < endIndex) {
            // re-calculate the end position
            this.endIndex = this.sourceStart + endIndex;
            // Local offsets are shifted by sourceStart to absolute positions. With sourceStart 10
            // and text "  ab ", the range becomes 12..14 and the text becomes "ab". currentText is
            // reset to the trimmed source, which drops any case change already applied, while
            // rotationIndex is kept.
            this.startIndex = this.sourceStart + startIndex;
            this.sourceStart = this.startIndex;
            this.currentText = (this.sourceText = this.sourceText.substring(
                    startIndex, endIndex)
            );
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getCurrentText() {
        return currentText;
    }

    public void stop() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("stop");
        }
        started = false;
    }

    public void start(final int indexStart, final int indexEnd, final String text,
                      final Locale locale, final int[] exceptionIds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("start enabled:" + enabled);
        }
        // While disabled, the previous range, text and started flag are all kept.
        if (!enabled) {
            return;
        }

        // save the original start
        sourceStart = indexStart;
        this.startIndex = indexStart;
        this.endIndex = indexEnd;
        this.currentText = (sourceText = text);

        int overrideCapitalizeMode = classify(sourceText, exceptionIds);
        this.locale = locale;
        this.exceptionIds = exceptionIds;

        if (overrideCapitalizeMode == MODE_DEFAULT_ROTATION_MODE) {
            // don't skip anything
            rotationIndex = 0;
            skipsZeroMode = false;
        } else {
            // here we find the normal ROTATION_MODES index and can skip that we
            // already have
            int i = ROTATION_MODES.length - 1;
            // Finds the index of the classified mode. A capitalized text gets index 2, so rotate
            // steps to upper, jumps over the original slot, then goes to lower and back to
            // capitalized.
            while (i > 0 && ROTATION_MODES[i] != overrideCapitalizeMode) {
                i--;
            }
            rotationIndex = i;
            skipsZeroMode = true;
        }

        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True only when both ends equal the tracked range, including an endIndex already moved by
     * rotate or trim.
     */
    public boolean matchesRange(final int otherStartIdx, final int otherEndIdx) {
        return otherStartIdx == this.startIndex && otherEndIdx == this.endIndex;
    }

    public int getCurrentMode() {
        return ROTATION_MODES[rotationIndex];
    }

    public void disable() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("disable");
        }
        enabled = false;
    }

    public void rotate() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("rotate");
        }

        final String oldText = currentText;
        int loopCount = 0;
        // Keeps advancing while the new text equals the old one, so modes that change nothing are
        // passed over. loopCount caps this at five tries, so a text that every mode leaves
        // unchanged still ends the loop.
        do {
            rotationIndex = (rotationIndex + 1) % ROTATION_MODES.length;

            if (ROTATION_MODES[rotationIndex] == MODE_DEFAULT_ROTATION_MODE && skipsZeroMode) {
                rotationIndex = (rotationIndex + 1) % ROTATION_MODES.length;
            }
            loopCount += 1;

            switch (ROTATION_MODES[rotationIndex]) {
                case MODE_DEFAULT_ROTATION_MODE:
                    currentText = sourceText;
                    break;
                case MODE_CAPITALIZE:
                    currentText = CodePointStringUtils.capitalize(sourceText, exceptionIds, locale);
                    break;
                case MODE_LOWER_CASE:
                    currentText = sourceText.toLowerCase(locale);
                    break;
                case MODE_UPPER_CASE:
                    currentText = sourceText.toUpperCase(locale);
                    break;
                default:
                    // Swallow
                    currentText = sourceText;
                    break;
            }
        } while (currentText.equals(oldText) && loopCount < ROTATION_MODES.length + 1);

        // Case mapping can change the length, as upper-casing "ß" gives "SS", so the end is
        // recomputed from startIndex.
        endIndex = startIndex + currentText.length();
    }

}
