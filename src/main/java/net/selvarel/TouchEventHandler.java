/*
 * Tracks two things, which layout is visible and how the letters are shifted, and turns key
 * presses, typed codes and auto-caps requests into calls on the listener. Shift has four states:
 * off, a one-shot shift set by the user, one set by auto caps, and locked. Auto caps never
 * overrides a user-set or locked shift, while auto and one-shot shift drop after the next typed
 * letter. A saved snapshot lets a newly loaded keyboard reopen symbols or locked capitals.
 */
package net.selvarel;

/**
 * The keyboard's state machine: which keyboard shows (letters, shifted or locked letters, symbols,
 * more symbols) as keys are pressed and typed and as the text asks for capitals, and which panel
 * a panel key opens. The switcher carries the changes out.
 */
public final class TouchEventHandler {
    /** What the state machine asks of the keyboard switcher. */
    public interface PanelActionListener {
        /** Asks for a shift update by the text: auto caps mode and recapitalize mode. */
        void requestShiftUpdate(int autoCaps, int recapitalize);

        /** The double-tap time of the shift key is running. */
        boolean isInDoubleTapShiftTimeout();

        void startDoubleTapShiftTimer();

        void cancelDoubleTapShiftTimer();

        void showAlphaKeyboard();

        void showShiftedKeyboard();

        /** The shifted letters: 1 by the shift key, 2 by the text (auto caps), 3 locked. */
        void showShiftedKeyboard(int shiftMode);

        void showSymbolsKeyboard();

        void showMoreSymbolsKeyboard();

        void showPhoneKeyboard();

        void showNumpadKeyboard();

        void showEmojiKeyboard();

        void showTopPanel();

        void showClipboardPanel();

        void toggleNotesFragment();

        void toggleAdjustKeyboardHeightFragment();

        void toggleVoiceToolFragment();

        void toggleKeyboardModeFragment();

        void toggleClipboardFragment();

        void toggleGifViewFragment();

        void toggleEmotionImageFragment();

        void toggleCustomEmotionFragment();

        void toggleMenuFragment();

        void toggleMenuSkinFragment();

        void onSettingsChanged(DictionaryConfig config);
    }

    /**
     * MANUAL and AUTO are one-shot, and a positive typed code clears them. LOCKED survives typing
     * and the return from symbols.
     */
    private static final int OFF = 0, MANUAL = 1, AUTO = 2, LOCKED = 3;

    private final PanelActionListener listener;
    /**
     * slidingFromSymbols is set when code -3 goes down on the letters, and it survives only while
     * every later release came by sliding.
     */
    private boolean symbols, moreSymbols, slidingFromSymbols;
    private int shift;
    /**
     * A snapshot written by saveState and read once by onLoadKeyboard, which then clears it.
     */
    private boolean savedSymbols, savedMore, savedLocked;

    public TouchEventHandler(PanelActionListener listener) {
        this.listener = listener;
    }

    private void showLetters() {
        symbols = false;
        if (shift == OFF) {
            listener.showAlphaKeyboard();
        } else {
            // Maps internal states to the listener's modes: AUTO gives 2, LOCKED 3 and MANUAL 1.
            listener.showShiftedKeyboard(shift == AUTO ? 2 : shift == LOCKED ? 3 : 1);
        }
    }

    private void showSymbols(boolean more) {
        symbols = true;
        moreSymbols = more;
        if (more) {
            listener.showMoreSymbolsKeyboard();
        } else {
            listener.showSymbolsKeyboard();
        }
    }

    private void toLetters(int autoCaps, int recapitalize) {
        // Any one-shot shift is dropped on the return to the letters, and auto caps may then set
        // AUTO again; a locked shift stays.
        shift = shift == LOCKED ? LOCKED : OFF;
        showLetters();
        updateShiftState(autoCaps, recapitalize);
    }

    /** A keyboard was loaded for a field: it starts as saved, else with the letters. */
    public void onLoadKeyboard(int autoCaps, int recapitalize) {
        if (savedSymbols) {
            showSymbols(savedMore);
        } else {
            // Setting shift first lets toLetters keep a saved lock, because toLetters resets every
            // state but LOCKED.
            shift = savedLocked ? LOCKED : OFF;
            toLetters(autoCaps, recapitalize);
        }
        // Cleared so the snapshot applies to one load only. savedMore is read only when
        // savedSymbols is set, so it is left as it is.
        savedSymbols = savedLocked = false;
    }

    /** Remembers the state for the next load. */
    public void saveState() {
        savedSymbols = symbols;
        savedMore = moreSymbols;
        savedLocked = shift == LOCKED;
    }

    /** Back to the letters. */
    public void resetToLetters(int autoCaps, int recapitalize) {
        toLetters(autoCaps, recapitalize);
    }

    /** Shifts the letters as the text asks, unless the user shifted or locked them. */
    public void updateShiftState(int autoCaps, int recapitalize) {
        // On symbols, or when the user chose the shift, the text's request is ignored.
        if (symbols || shift == MANUAL || shift == LOCKED) {
            return;
        }
        // Any non-zero autoCaps means capitals, and 0 turns an AUTO shift back off. The keyboard
        // is redrawn only when the state changes.
        int wanted = autoCaps != 0 ? AUTO : OFF;
        if (wanted != shift) {
            shift = wanted;
            showLetters();
        }
    }

    /** A key went down. Shift acts at once; tapped twice quickly it locks the capitals. */
    public void onPressKey(int code, boolean singlePointer, int autoCaps, int recapitalize) {
        // Code -1 on the letters cycles the shift. Example: from off, a tap gives MANUAL and
        // starts the timer; a second tap before the timer ends gives LOCKED; a later tap gives
        // OFF. A tap from MANUAL after the timer has ended also gives OFF.
        if (code == -1 && !symbols) {
            if (listener.isInDoubleTapShiftTimeout() && shift == MANUAL) {
                listener.cancelDoubleTapShiftTimer();
                shift = LOCKED;
            } else {
                listener.startDoubleTapShiftTimer();
                // AUTO counts as off here, so a tap while auto-capitalized keeps the capitals but
                // as a user shift, which auto caps will not clear.
                shift = shift == OFF || shift == AUTO ? MANUAL : OFF;
            }
            showLetters();
        } else if (code == -3 && !symbols) {
            // Marks a possible slide from the symbols key; onReleaseKey and onFinishSlidingInput
            // decide whether it ends on the letters.
            slidingFromSymbols = true;
        }
    }

    /** A key went up; withSliding if the finger came onto it from another key. */
    public void onReleaseKey(int code, boolean withSliding, int autoCaps, int recapitalize) {
        if (code != -3) {
            // A release reached without sliding cancels the pending return; releases of -3 itself
            // leave the flag as it is.
            slidingFromSymbols = slidingFromSymbols && withSliding;
        }
    }

    /** The finger that slid from the symbols key onto a symbol went up: back to the letters. */
    public void onFinishSlidingInput(int autoCaps, int recapitalize) {
        // Returns to the letters only when the slide began on -3 and symbols are showing by now.
        if (slidingFromSymbols && symbols) {
            toLetters(autoCaps, recapitalize);
        }
        slidingFromSymbols = false;
    }

    /** A key's code was typed. */
    public void onCodeInput(int code, int autoCaps, int recapitalize) {
        switch (code) {
            case -1:
                if (symbols) {
                    // On symbols, -1 flips between the two symbol pages instead of shifting.
                    showSymbols(!moreSymbols);
                }
                break;
            case -2:
                // Toggles the lock directly, with no double tap, and always ends on the letters,
                // even from symbols.
                shift = shift == LOCKED ? OFF : LOCKED;
                showLetters();
                break;
            case -3:
                // Typing -3 cancels any pending return from a slide, since the switch happens
                // here.
                slidingFromSymbols = false;
                if (symbols) {
                    toLetters(autoCaps, recapitalize);
                } else {
                    showSymbols(false);
                }
                break;
            case -14:
                // -14 always returns to the letters and keeps a lock.
                toLetters(autoCaps, recapitalize);
                break;
            case -4:
                // -4 leaves the keyboard state unchanged.
                break;
            case -6:
            case -22:
                listener.toggleMenuFragment();
                break;
            case -11:
                listener.showTopPanel();
                break;
            case -16: // the tool bar's skin button (its icon is the skin's keyboardBkSkin)
                listener.toggleMenuSkinFragment();
                break;
            case -17:
                listener.toggleVoiceToolFragment();
                break;
            case -21:
                listener.toggleClipboardFragment();
                break;
            case -24:
                listener.showClipboardPanel();
                break;
            case -26:
                listener.toggleAdjustKeyboardHeightFragment();
                break;
            case -27:
                listener.toggleCustomEmotionFragment();
                break;
            case -29:
                listener.toggleGifViewFragment();
                break;
            case -31:
                listener.toggleNotesFragment();
                break;
            case -33:
                listener.toggleEmotionImageFragment();
                break;
            case -34: // the sticker panel's new-packages button; the packages panel's -33 leads back
                listener.toggleKeyboardModeFragment();
                break;
            default:
                if (symbols) {
                    // On symbols, a space or a newline closes the symbols and returns to the
                    // letters; any other symbol stays on the symbols.
                    if (code == ' ' || code == '\n') {
                        toLetters(autoCaps, recapitalize);
                    }
                } else if (code > 0 && (shift == MANUAL || shift == AUTO)) {
                    shift = OFF;
                    showLetters();
                    updateShiftState(autoCaps, recapitalize);
                } else {
                    // Otherwise only the text's caps request is applied, so an off or locked shift
                    // stays as it is.
                    updateShiftState(autoCaps, recapitalize);
                }
        }
    }
}
