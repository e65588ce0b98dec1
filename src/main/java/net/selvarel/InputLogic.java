/*
 * Turns keyboard input into edits of the target editor's text. Key and text events enter through
 * handleKeyEventInput and handleTextInput, picked suggestions through handleSuggestionPicked, and
 * gestures through the onStart, onUpdate and onEndBatchInput callbacks. Those three non-gesture
 * entry points copy spaceState into an InputTransaction, wrap their edits in a batch edit on
 * inputConnection, and return the transaction so the caller can apply the shift and suggestion
 * updates it asks for. The composing word, pendingCommit (the undo record of the last committed
 * word) and spaceState are shared by every path and decide what the next space, punctuation mark
 * or backspace does. Suggestions come back through setSuggestedWords, which also sets the
 * auto-correction that the next separator commits.
 */
package net.selvarel;

import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.SuggestionSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.fennotix.core.dict.LatinIME;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies key, text and suggestion events to the text field of the target application
 * through {@link InputConnectionWrapper}, and keeps the composing word and suggestions in sync.
 */
public final class InputLogic {
    private static final Logger logger = LoggerFactory.getLogger(InputLogic.class.getSimpleName());

    /**
     * Counts backspaces in the current burst. handleKeyEventInput resets it on any other key, or
     * when more than 200 ms have passed since the previous event, and startComposing resets it
     * too. So it goes above 20 only on a held or quickly repeated backspace, which is when
     * handleBackspaceEvent deletes two code points per event.
     */
    private int backspaceCount;
    /**
     * Uptime of the last space typed, set by setLastKeyTime and compared against the next space in
     * isInDoubleSpaceWindow. resetLastKeyTime sets it to 0, which puts any later timestamp outside
     * the window once uptime is past the timeout. That way a non-space key, or a double space that
     * has just fired, keeps the next space from counting.
     */
    private long lastInputTime;
    // 0 is no space state, 4 is a phantom space; other values are set after swaps and double spaces.
    private int spaceState;
    /**
     * Timestamp of the previous key event, used only to judge whether a backspace follows the last
     * event within 200 ms.
     */
    private long lastKeyEventTime;
    /**
     * Text that handleTextInput committed in one piece. A backspace straight after it deletes the
     * whole text in one step, but only if the text before the cursor still ends with it.
     * handleKeyEventInput clears it on any key other than backspace, and startComposing clears it
     * as well.
     */
    private String lastRevertableWord;
    /**
     * Whether the current suggestions say the composing word will be auto-corrected.
     * maybeStyleText styles the composing text only while this is true. setSuggestedWords updates
     * it, and it is reset when a key event arrives with no word being composed.
     */
    private boolean composingWillAutoCorrect;
    /**
     * Starts as the IDLE sentinel. The first startComposing call replaces it with a processor
     * bound to this object, and later calls only reset that processor.
     */
    private BatchInputProcessor batchInputProcessor = BatchInputProcessor.IDLE;
    /**
     * Last suggestions stored by setSuggestedWords. Space handling, the phrase-gesture paths and
     * the fallback in updateSuggestionsOrPredictions all read it.
     */
    public InputEvent suggestedWords = InputEvent.EMPTY;
    /**
     * Word-add notifications from the facilitator go through addWordToUserDictionary, so they
     * apply the same lowercasing and the same finish-composing refresh as words learned here.
     */
    private final DictionaryFacilitator dictionaryFacilitator = new DictionaryFacilitator(new DictionaryFacilitator.DictionaryListener() {

        @Override
        public void onAddWord(String word) {
            addWordToUserDictionary(word);
        }
    });
    /**
     * Undo record of the last committed word, set by commitChosenWord. While it can revert, a
     * backspace restores the typed text through applyPendingSuggestion. handleKeyEventInput
     * deactivates it after any event that did not store a new one, except the -1, -2 and -3 keys.
     */
    public CommitState pendingCommit = CommitState.EMPTY;
    /**
     * Tracks the selected range and its text for the -1 key, which cycles the selection through
     * the forms this object produces. It is disabled while onUpdateSelection finishes composing
     * and is stopped by startComposing.
     */
    private final RecapitalizeState inputHistory = new RecapitalizeState();
    public final TreeSet<Long> batchTimestamps = new TreeSet<>();
    /**
     * Sequence number for gesture input. It starts at 1 and goes up at each gesture start, at each
     * gesture end and at each early word commit in onUpdateBatchInput. Suggestions whose sequence
     * number is lower are treated as stale.
     */
    private int batchSequence = 1;
    private final LatinIME latinIME;
    private KeyboardSwitcher keyboardSwitcher;
    private final SuggestionCallback suggestionView;
    final BatchInputEvent composingWord;
    public final InputConnectionWrapper inputConnection;
    public final SuggestionGenerator suggestionGenerator;
    private final AppLog userDictionary;
    private SettingsManager settingsManager;

    /**
     * Keeps the given dictionary both as the user dictionary and as the source for the suggestion
     * generator, and takes the keyboard and settings singletons once.
     */
    public InputLogic(final LatinIME latinIME, final SuggestionCallback suggestionView, final AppLog dictionary) {
        this.latinIME = latinIME;
        this.keyboardSwitcher = KeyboardSwitcher.getInstance();
        this.suggestionView = suggestionView;
        this.composingWord = new BatchInputEvent();
        inputConnection = new InputConnectionWrapper(latinIME);
        batchInputProcessor = BatchInputProcessor.IDLE;
        suggestionGenerator = new SuggestionGenerator(dictionary);
        userDictionary = dictionary;
        this.settingsManager = SettingsManager.getInstance();
    }

    /**
     * For text such as ".com", this drops the leading period when the editor already has a period
     * just before the cursor, so "example." plus ".com" does not give two periods. Any text that
     * starts with a period followed by a letter clears spaceState, even when nothing is removed.
     * This also stops handleTextInput from inserting a phantom space before it.
     */
    private String removeLeadingPeriod(String text) {
        if(text.length()>1 && '.' == text.charAt(0) && Character.isLetter(text.charAt(1))){
            spaceState = 0;
            if ('.'==inputConnection.getCodePointBeforeCursor()){
                text = text.substring(1);
            }
        }
        return text;
    }

    /**
     * Sends a matched down and up pair for one virtual soft-keyboard key. The up event reuses the
     * down time as its downTime and takes a fresh event time, so the editor sees a single press.
     */
    private void sendKeyPress(final int keyCode) {
        final long now = SystemClock.uptimeMillis();
        inputConnection.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        inputConnection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), now,
                KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * Replaces the selected text with the next form from inputHistory and selects it again. The
     * history restarts when it has not started yet, or when the selection no longer matches the
     * range it tracks. An empty selected text returns before anything in the editor changes.
     */
    private void rememberBatchInput(final DictionaryConfig spacingAndPunctuations) {
        if(inputConnection.hasSelection() && inputHistory.isEnabled()){
            int start =inputConnection.getSelectionStart() ;
            int end =inputConnection.getSelectionEnd();
            int length =end -start;
            // Selections longer than 102400 chars are left untouched.
            if(length<=102400){
                if(!inputHistory.isStarted()||!inputHistory.matchesRange(start, end)){
                    CharSequence selected = inputConnection.getSelectedText(0);
                    if ( TextUtils.isEmpty(selected)) return;
                    inputHistory.start(start, end, selected.toString(), spacingAndPunctuations.locale, spacingAndPunctuations.charFilter.wordSeparators);
                    inputHistory.trim();
                }
                // The order matters. The composing text is flushed first, then the cursor is
                // collapsed to the selection end so that deleting length chars before it removes
                // exactly the old selection. The new text is committed in that place, and the
                // range the history reports is selected so the next -1 press matches it.
                inputConnection.flushComposingText();
                inputHistory.rotate();
                inputConnection.setSelection(end,end);
                inputConnection.deleteSurrounding( length,0);
                inputConnection.commitText(inputHistory.getCurrentText(),0);
                inputConnection.setSelection(inputHistory.getStartIndex(),inputHistory.getEndIndex());
            }
        }
    }

    /**
     * Routes one code point to the editor. On a soft keyboard a digit is sent as a key event: '7'
     * gives 7 - '0' + KEYCODE_0, which is KEYCODE_7. A newline becomes KEYCODE_ENTER when the
     * config sends key events, and anything else is committed as text.
     */
    private void handleRegularKey(final DictionaryConfig spacingAndPunctuations, final int codePoint) {
        if (codePoint >= '0' && codePoint <= '9' && !LatinIME.getInstance().isHardKeyboard()) {
            sendKeyPress(codePoint - '0' + KeyEvent.KEYCODE_0);
        } else {
            if ('\n' == codePoint && spacingAndPunctuations.sendsKeyEvents()) {
                sendKeyPress(KeyEvent.KEYCODE_ENTER);
            } else {
                inputConnection.commitText(CodePointStringUtils.fromCodePoint(codePoint), 1);
            }
        }
    }

    /**
     * Despite its name, this also gets code points that are not word separators. Those, except
     * OTHER_SYMBOL chars, go to handleNonSeparatorEvent; separators and OTHER_SYMBOL chars go to
     * handleSpaceAfterWord. With a phantom space pending, the composing word is committed before
     * the non-separator path runs.
     */
    private void handleSeparatorEvent(final EmojiToken separator,
            final InputTransaction inputTransaction, final LatinIME.InputCallback inputCallback) {
        if (!composingWord.isComposing()) {
            inputConnection.finishComposingText();
        }

        final int codePoint = separator.codePoint;

        // The field is cleared here, but the checks below read inputTransaction.spaceState, the
        // copy taken when the transaction was built. They still see the state that was in force
        // before this event.
        spaceState = 0;
        if (!inputTransaction.config.isWordSeparator(codePoint)
                && (Character.getType(codePoint)!=Character.OTHER_SYMBOL)) {
            if (4 == inputTransaction.spaceState) {
                logger.debug( "SpaceState.PHANTOM == inputTransaction.mSpaceState");
                if (composingWord.isCursorInside()) {
                    commitComposingText(inputConnection.getSelectionStart(), inputConnection.getSelectionEnd(), true);
                } else {
                    onTextCommitted(inputTransaction.config, "");
                }
            }
            logger.debug( "SpaceState.PHANTOM != inputTransaction.mSpaceState");
            handleNonSeparatorEvent(separator, inputTransaction.config,inputTransaction);
        } else {
            logger.debug( "isWordSeparator::handleSeparatorEvent");
            handleSpaceAfterWord(separator, inputTransaction, inputCallback);
        }

    }

    /**
     * Clears the composing word. With reset true it also drops the undo record, so a later
     * backspace cannot revert the previous commit.
     */
    private void resetComposingWord(boolean reset) {
        composingWord.clear();
        if (reset) {
            pendingCommit = CommitState.EMPTY;
        }
    }

    /**
     * Returns true only when the last event left state 2 or 3, the key was picked, and the char is
     * usually followed by a space but not preceded by one. The caller may then swap the char in
     * front of the trailing space. A picked key that is usually followed by no space only deletes
     * the last char, which is the space in these states, and returns false.
     */
    private boolean handleAutoCorrectionKey(final EmojiToken key, final InputTransaction inputTransaction) {
        boolean ret=false;
        final int codePoint = key.codePoint;
        boolean isPicked = key.isPicked();
        // A newline in state 2 removes the last char and stops there, so no swap happens.
        if ('\n' == codePoint && 2 == inputTransaction.spaceState ) {
            inputConnection.clearLastChar();
            return ret;
        }
        if ((3 == inputTransaction.spaceState || 2 ==inputTransaction.spaceState)
                && isPicked && !inputTransaction.config.isUsuallyPrecededBySpace(codePoint)){
            if (inputTransaction.config.isUsuallyFollowedBySpace(codePoint)){
                ret=true;
                return ret;
            }
            inputConnection.clearLastChar();
        }
       return ret;

    }

    /**
     * Only commit type 5 is resolved against the editor's caps mode. CAP_MODE_CHARACTERS in the
     * caps bits gives 7, any other non-zero caps gives 5, and 0 gives 0. Every other commit type
     * is returned unchanged.
     */
    private int resolveShiftAction(DictionaryConfig dictionaryConfig, int commitType) {
        if (5 == commitType){
            int caps=getCapsMode(dictionaryConfig);
            if ((caps & TextUtils.CAP_MODE_CHARACTERS) != 0) {
                commitType = 7;
            } else if (caps != 0) {
                commitType = 5;
            } else {
                commitType = 0;
            }
        }
        return commitType;
    }

    private EditorInfo getEditorInfo(){
        return latinIME.getCurrentInputEditorInfo();
    }

    /**
     * The composing word is styled only while the current suggestions say it will be
     * auto-corrected.
     */
    private CharSequence maybeStyleText(String text) {
        return composingWillAutoCorrect ? TextStyler.style(latinIME,text):text;
    }

    /**
     * A token that parses as an int is treated as an emoji code point. It is reported to the stats
     * and emoji-usage helpers and turned into its UTF-16 chars, so "128512" becomes a two-char
     * string. Tokens that are not numbers come back unchanged.
     */
    private String toCodePointString(String keyToken){
        try{
            int emoji = Integer.parseInt(keyToken);
            StatUtil.reportEmojiYClick();
            EmotionUtil.onEmojiUsed(emoji);
            keyToken = new String(Character.toChars(emoji));
        }catch (NumberFormatException ignored){
        }
        return keyToken;
    }

    /**
     * Builds a suggestion list headed by the typed text, followed by the given words. An empty
     * word list is first replaced by EMPTY, and the source flags are taken from it.
     */
    private InputEvent createSuggestions(String originalText, InputEvent otherWords) {
        if (otherWords.isEmpty()) {
            otherWords = InputEvent.EMPTY;
        }
        ArrayList<InputEvent.SuggestedWord> list= InputEvent.of(originalText, otherWords);
        return new InputEvent(list,null,false,false,true,otherWords.sourceFlags);
    }

    private void performKeyAction(int action){
        inputConnection.sendAction(action);
    }

    /**
     * Ends composing without committing a chosen word: it clears the word and the undo record,
     * then updates the tracked selection. keep true also dismisses the suggestion view.
     */
    private void commitComposingText(int start,int end,boolean keep){
        // Read before the reset, because clearing the word would always make it false.
        boolean isComposingWord = composingWord.isComposing();
        resetComposingWord(true);
        if(keep) {
            suggestionView.onDismiss();
        }
        inputConnection.updateSelection(start, end, isComposingWord);
    }

    private void setComposingText(CharSequence text, int currentKeyboardCode){
        setHighlightedText(text,currentKeyboardCode,0,text.length());
    }

    /**
     * A color of 0 means no highlight. Otherwise a background span covers the first len chars,
     * capped at the text length, so in applyPendingSuggestion only the restored word is colored
     * and its separator is not.
     */
    private void setHighlightedText(CharSequence text, int currentKeyboardCode, int color, int len) {
        if(color!=0){
            SpannableString builder = new SpannableString(text);
            BackgroundColorSpan span = new BackgroundColorSpan(color);
            // SPAN_EXCLUSIVE_EXCLUSIVE | SPAN_COMPOSING
            builder.setSpan(span,0,Math.min(len,builder.length()),289);
            text = builder;
        }
        inputConnection.setComposingText(text, currentKeyboardCode);
    }

    /**
     * Commits the chosen word with its suggestions attached as spans. It then records the use in
     * the user dictionary and stores the undo record that a later backspace can use to bring back
     * the typed text. The separator is not committed here; it is only kept in the undo record.
     */
    private void commitChosenWord(final DictionaryConfig dictionaryConfig,final String chosenWord,int commitType,final String separatorString) {
        InputEvent suggestion = suggestedWords;
        boolean isRecording = dictionaryConfig.autoCorrectOnSeparator;
        InputStats.onCommit(TextUtils.isEmpty(chosenWord) ? "" : chosenWord, suggestion);
        CharSequence styledWord = TextStyler.styleWithSuggestions(latinIME, chosenWord, suggestion);
        // The context is built before the commit, so it describes the words before the chosen one.
        // Flags 2 is used while a word is composing, otherwise 1.
        SuggestionContext context = inputConnection.buildContext(dictionaryConfig.charFilter, composingWord.isComposing() ? 2 : 1);
        inputConnection.commitText(styledWord, 1);
        recordWordUsage(dictionaryConfig, chosenWord, context);
        // Replaces the undo record. handleKeyEventInput keeps it alive only because it is a new
        // object, different from the record the event started with.
        pendingCommit = composingWord.commitChosen(commitType, styledWord, separatorString, context);
        if(logger.isDebugEnabled()) {
            logger.debug( "commitChosenWord: chosenWord:" + chosenWord + " commitType:" + commitType + " separatorString" + separatorString + " isCollect" + isRecording + " suggestedWords: " + suggestedWords);
        }
    }

    /**
     * Commits the auto-correction, or the typed word when there is none, with commit type 2. A
     * suggestion update still pending is cancelled and run right away first, so the
     * auto-correction reflects the latest keys.
     */
    private void commitAutoCorrection(final DictionaryConfig dictionaryConfig, final String separator, final LatinIME.InputCallback inputCallback) {
        if(inputCallback.isPending()) {
            inputCallback.cancel();
            updateSuggestionsOrPredictions(dictionaryConfig, 1);
        }

        String autoCorrection = composingWord.getAutoCorrection();
        String typedWord = composingWord.getTypedWord();
        if(autoCorrection == null) {
            autoCorrection = typedWord;
        }
        if(autoCorrection != null) {
            if(TextUtils.isEmpty(typedWord)) {
                // An auto-correction with an empty typed word throws here rather than committing.
                throw new RuntimeException("We have an auto"+
                        "-correction but the typed word is empty? Impossible! I must commit suicide.");
            }
            commitChosenWord(dictionaryConfig, autoCorrection, 2, separator);
            if(!typedWord.equals(autoCorrection)) {
                // When the word changed, for example "teh" to "the", the editor gets a
                // CorrectionInfo. Its offset is the cursor end minus the length of the corrected
                // word, which is where that word now starts.
                inputConnection.commitCorrection(new CorrectionInfo(
                        inputConnection.getSelectionEnd() - autoCorrection.length(), typedWord, autoCorrection));
            }
        }
    }

    /**
     * Sends the word to the user dictionary only when auto-correction on separator or suggestions
     * are on and the word is not empty. The word counts as automatic when it was auto-capitalized
     * and is not mostly caps.
     */
    private void recordWordUsage(DictionaryConfig dictionaryConfig, String chosenWord, SuggestionContext context) {
        if ((dictionaryConfig.autoCorrectOnSeparator || dictionaryConfig.suggestEnabled)&&!TextUtils.isEmpty(chosenWord) ){
            boolean isAutomatic = composingWord.wasAutoCapitalized()&& !composingWord.isMostlyCaps();
            // Whole seconds since the epoch, cast to int.
            int timestamp = (int) TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis());
            userDictionary.record(chosenWord,isAutomatic,context,timestamp, dictionaryConfig.blockOffensive);
        }
    }

    /**
     * Handles a char that may extend or start a composing word. A pending phantom space is
     * inserted first, and a word the cursor sits inside is committed. The char then joins the
     * composing word, or it is typed directly, possibly swapped in front of a trailing space.
     */
    private void handleNonSeparatorEvent(EmojiToken event,
            DictionaryConfig spacingAndPunctuations, InputTransaction inputTransaction) {
        logger.trace( "handleNonSeparatorEvent");
        final int codePoint = event.codePoint;
        boolean isComposingWord = composingWord.isComposing();
        logger.debug( "isComposingWord="+isComposingWord);
        // A phantom space turns into a real space only before a char that is not a word connector,
        // and only when the config needs spaces. A word cannot be composing at this point; a
        // composing word throws instead.
        if (4 == inputTransaction.spaceState && !spacingAndPunctuations.isWordConnector(codePoint, latinIME.getLocale() )&&spacingAndPunctuations.needsSpace) {
            if(isComposingWord)
                throw new RuntimeException("Should not be composing here");
            maybeInsertAutoSpace(spacingAndPunctuations);
            logger.debug( "promotePhantomSpace="+isComposingWord);
        }
        if (composingWord.isCursorInside()) {
            logger.debug( "isCursorFrontOrMiddleOfComposingWord="+isComposingWord);
            commitComposingText(inputConnection.getSelectionStart(),inputConnection.getSelectionEnd(),true);
            isComposingWord = false;
        }
        // A new word starts only for a word char where composing is allowed, and only when the
        // cursor is not already on a word or the script does not use spaces. A connector char
        // still clears the old word but does not start composing.
        if(!isComposingWord && spacingAndPunctuations.isWordChar(codePoint,latinIME.getLocale()) && spacingAndPunctuations.isComposingAllowed()
                && (!inputConnection.isCursorOnWord(spacingAndPunctuations.charFilter) ||!spacingAndPunctuations.charFilter.usesSpaces )) {
            isComposingWord = !spacingAndPunctuations.charFilter.isWordConnector(codePoint);
            resetComposingWord(false);
            logger.debug( "resetComposingState="+isComposingWord);
        }
        if(isComposingWord) {
            logger.debug( "isComposingWord3="+isComposingWord);
            composingWord.appendKey(event);
            // The caps mode is recorded only for the first char of the word.
            if(composingWord.isSingle())
                composingWord.setCapsMode(inputTransaction.capsMode);
            setComposingText(maybeStyleText(composingWord.getTypedWord()), 1);
        } else {
            // The swap runs only when handleAutoCorrectionKey allows it and a space is really
            // before the cursor. It sets state 3; otherwise the char is typed as is.
            if(handleAutoCorrectionKey(event , inputTransaction) && insertWordWithSpace(event, inputTransaction)) {
                spaceState = 3;
            }else{
                handleRegularKey(spacingAndPunctuations, codePoint);
            }
        }
        inputTransaction.requireSuggestionsUpdate();
    }

    /**
     * Commits the token's text, then writes the composing word again if one is active, so
     * composing stays on the word after text is inserted.
     */
    private void handleTextEvent(final EmojiToken event, final InputTransaction inputTransaction) {
        CharSequence text = event.text();
        if (!TextUtils.isEmpty(text)){
            inputConnection.commitText(text,1);
            inputTransaction.markTextChanged();
        }
        if(composingWord.isComposing()){
            setComposingText(maybeStyleText(composingWord.getTypedWord()), 1);
            inputTransaction.markTextChanged();
            inputTransaction.requireSuggestionsUpdate();
        }
    }

    /**
     * Tries each kind of undo in turn and stops at the first that applies: edit the composing
     * word, revert the last commit, delete the last committed text, undo a double-space period
     * (state 1), undo a punctuation swap (state 2), delete the selection. Only then does it delete
     * characters.
     */
    private void handleBackspaceEvent(final EmojiToken event,
                                      final InputTransaction inputTransaction,
                                      final int currentKeyboardCode) {
        spaceState = 0;
        backspaceCount++;
        // A shifted backspace with the cursor past position 0 asks for shift update 2.
        // With state 2, a backspace lock makes the key do nothing below.
        inputTransaction.requireShiftUpdate(event.isRepeat() && inputConnection.getSelectionStart() > 0
                ? 2 : 1);
        if(composingWord.isCursorInside()) {
            commitComposingText(inputConnection.getSelectionStart(),inputConnection.getSelectionEnd(),true);
        }
        // Backspace inside a composing word is resolved in that word. A gesture word is
        // removed whole, kept as rejected and reported as removed. Otherwise the backspace is
        // appended as a key. The text is committed as empty only when nothing is left composing.
        if(composingWord.isComposing()) {
            if(composingWord.isGestureWord()) {
                String cachedWord = composingWord.getTypedWord();
                composingWord.clear();
                composingWord.setRejected(cachedWord);
                if (!TextUtils.isEmpty(cachedWord)) {
                    userDictionary.recordRemoved(cachedWord);
                }
            } else {
                composingWord.appendKey(event);
            }
            if(composingWord.isComposing()) {
                setComposingText(maybeStyleText(composingWord.getTypedWord()), 1);
            } else {
                inputConnection.commitText("", 1);
            }
            inputTransaction.requireSuggestionsUpdate();
            return;
        }
        // Any commit still able to revert gets its typed text restored, instead of losing one
        // char.
        if(pendingCommit.canRevert()){
            applyPendingSuggestion(inputTransaction, inputTransaction.config);
            return;
        }
        // Text from handleTextInput is deleted whole, but only while the editor text still ends
        // with it.
        if(lastRevertableWord != null && inputConnection.endsWithText(lastRevertableWord)) {
            inputConnection.deleteSurrounding(lastRevertableWord.length(),0);
            lastRevertableWord = null;
            return;
        }
        if(1 == inputTransaction.spaceState) {
            resetLastKeyTime();
            if(inputConnection.revertDoubleSpacePeriod()) {
                inputTransaction.requireSuggestionsUpdate();
                composingWord.setCapsMode(0);
                return;
            }
        } else if(2 == inputTransaction.spaceState && inputConnection.revertSwappedPunctuation()) {
            return;
        }
        // A selection is deleted by collapsing the cursor to its end and deleting its length
        // before it.
        if(inputConnection.hasSelection()) {
            int selectionLength = inputConnection.getSelectionEnd() - inputConnection.getSelectionStart();
            inputConnection.setSelection(inputConnection.getSelectionEnd(), inputConnection.getSelectionEnd());
            inputConnection.deleteSurrounding(selectionLength, 0);
        } else {
            if(-1 == inputConnection.getSelectionEnd()) {
                logger.error( "Backspace when we don't know the selection position");
            }
            // Chars are deleted through the input connection unless the config or settings ask for
            // key events. Then a DEL key press is sent instead.
            if(!inputTransaction.config.sendsKeyEvents() && !inputTransaction.config.settings.isKeyEventMode()) {
                int codePointBeforeCursor = inputConnection.getCodePointBeforeCursor();
                // When the char before the cursor is unknown (-1), exactly one UTF-16 unit is
                // deleted.
                if(codePointBeforeCursor == -1){
                    inputConnection.deleteSurrounding(1, 0);
                    return;
                }
                // A code point above U+FFFF takes two UTF-16 units, so emoji are removed whole
                // rather than split into half a surrogate pair.
                int lengthToDelete = Character.isSupplementaryCodePoint(codePointBeforeCursor) ? 2 : 1;
                inputConnection.deleteSurrounding(lengthToDelete, 0);
                // Holding backspace deletes two characters at a time.
                if(backspaceCount>20){
                    int nextCodePointBeforeCursor = inputConnection.getCodePointBeforeCursor();
                    if(nextCodePointBeforeCursor != -1){
                        lengthToDelete = Character.isSupplementaryCodePoint(nextCodePointBeforeCursor) ? 2 : 1;
                        inputConnection.deleteSurrounding(lengthToDelete, 0);
                    }
                }
            } else {
                this.sendKeyPress(KeyEvent.KEYCODE_DEL);
                if(backspaceCount>20){
                    this.sendKeyPress(KeyEvent.KEYCODE_DEL);
                }
            }
        }
        // Deleting may leave the cursor inside a word, so suggestions are rebuilt for it. This
        // only happens when the language uses spaces and the cursor is not empty.
        if(inputTransaction.config.areSuggestionsShown() && inputTransaction.config.charFilter.usesSpaces && !inputConnection.isWordPartAfterCursor(inputTransaction.config.charFilter)) {
            restartSuggestionsAtCursor(inputTransaction.config, true, currentKeyboardCode);
        }
    }

    /**
     * Handles the keys that are not chars. The listed negative codes do nothing here, and a code
     * not listed throws. -12 acts as a newline separator, -10 asks for a view update, -9 and -8
     * send editor actions 7 and 5, and -5 is backspace.
     */
    private void handleCodePointEvent(final EmojiToken event,final InputTransaction inputTransaction, final int currentKeyboardCode, final LatinIME.InputCallback inputCallback) {
        switch(event.keyCode){
            case -34:
            case -33:
            case -31:
            case -30:
            case -29:
            case -28:
            case -27:
            case -26:
            case -25:
            case -24:
            case -23:
            case -22:
            case -21:
            case -20:
            case -19:
            case -18:
            case -17:
            case -16:
            case -14:
            case -13:
            case -11:
            case -7:
            case -6:
            case -3:
            case -2:
                break;
            case -12:
                // The newline token keeps the original key code, touch position and repeat flag.
                handleSeparatorEvent(EmojiToken.fromCodePoint('\n',
                        event.keyCode,event.touchX,event.touchY,event.isRepeat()),inputTransaction,inputCallback);
                inputTransaction.markTextChanged();
                break;
            case -10:
                requestInputViewUpdate();
                break;
            case -9:
                performKeyAction(7);
                break;
            case -8:
                performKeyAction(5);
                break;
            case -5:
                handleBackspaceEvent(event, inputTransaction, currentKeyboardCode);
                inputTransaction.markTextChanged();
                break;
            // Uses the current selection's history, then asks for shift update 1. It
            // asks for a suggestions update only when the current suggestions are predictions.
            case -1:
                rememberBatchInput(inputTransaction.config);
                inputTransaction.requireShiftUpdate(1);
                if(suggestedWords.isPrediction()) {
                    inputTransaction.requireSuggestionsUpdate();
                }
                break;
            default:
                throw new RuntimeException("Unknown key code : "+event.keyCode);
        }
    }

    /**
     * Handles tokens that are neither text nor marked functional; all of them count as changing
     * the text. Codes other than a newline go to separator handling. For a newline, the editor's
     * IME action decides: code 256 sends the editor's own actionId, any code other than 1 is sent
     * as the action, and code 1 types the newline as a separator.
     */
    private void handleFunctionalKey(final EmojiToken event,
                                     final InputTransaction inputTransaction,
                                     final LatinIME.InputCallback inputCallback) {
        inputTransaction.markTextChanged();
        switch(event.codePoint) {
            case '\n':
                EditorInfo imeOptions = getEditorInfo();
                int code = InputTypeUtils.getImeAction(imeOptions);
                if(256 == code) {
                    performKeyAction(imeOptions.actionId);
                } else if(1 != code) {
                    performKeyAction(code);
                } else {
                    handleSeparatorEvent(event, inputTransaction, inputCallback);
                }
                break;
            default:
                handleSeparatorEvent(event, inputTransaction, inputCallback);
                break;
        }
    }

    /**
     * Undoes the last commit. It deletes the committed word and its separator, then puts back the
     * typed text followed by the same separator. For example, "teh" committed as "the" with a
     * space deletes 4 chars and restores "teh ". The removed word is reported to the user
     * dictionary so it is not learned from this commit.
     */
    private void applyPendingSuggestion(final InputTransaction inputTransaction,final DictionaryConfig config) {
        final CommitState commit = pendingCommit;
        String prefix = commit.beforeText != null? commit.beforeText.toString():"";
        String removed = commit.afterText.toString();
        // remove the committed word and its separator
        int deleteLength = commit.afterText.length()+commit.suffix.length();
        inputConnection.deleteSurrounding(deleteLength,0);
        if (!TextUtils.isEmpty(commit.afterText)) {
            userDictionary.recordRemoved(removed);
        }
        String typed = prefix+commit.suffix;
        SpannableString builder = new SpannableString(typed);
        // copy span attrs
        if(commit.afterText instanceof SpannableString){
            SpannableString spanned = (SpannableString)commit.afterText;
            Object []spans = spanned.getSpans(0,commit.afterText.length(),Object.class);
            final int last = builder.length()-1;
            ArrayList<String> sorted = new ArrayList<>();
            sorted.add(removed);
            for(Object instance:spans){
                if(instance instanceof SuggestionSpan){
                    SuggestionSpan ss = (SuggestionSpan)instance;
                    if(ss.getLocale().equals(inputTransaction.config.locale.toString())){
                        final String[] predefined = ss.getSuggestions();
                        for(String value:predefined){
                            if(!value.equals(removed)){
                                sorted.add(value);
                            }
                        }
                    }
                }else {
                    builder.setSpan(instance,0,last,spanned.getSpanFlags(instance));
                }
            }
            // merge with the supplied suggestions
            builder.setSpan(new SuggestionSpan(inputTransaction.config.locale, sorted.toArray(new String[sorted.size()]),0),0,last,0);
        }
        final boolean autoCorrective = isAutoCorrectionCandidate(pendingCommit, config);
        // In scripts that use spaces the restored text is committed, highlighted when it is worth
        // learning. In other scripts it becomes the composing word again, with the key coordinates
        // of its code points.
        if(inputTransaction.config.charFilter.usesSpaces){
            if (autoCorrective){
                inputConnection.commitHighlighted(builder, 1, config.highlightColor, prefix.length());
            }else{
                inputConnection.commitText(builder, 1);
            }
        }else{
            int[] points = CodePointStringUtils.toCodePoints(typed);
            composingWord.setCodePoints(points, latinIME.getKeyCoordinates(points));
            if (autoCorrective) {
                setHighlightedText(builder, 1, config.highlightColor, prefix.length());
            }else {
                setComposingText(builder, 1);
            }
        }
        // Cleared before learning, so addWordToUserDictionary sees pendingCommit.capsMode of the
        // EMPTY state rather than the undone commit.
        pendingCommit = CommitState.EMPTY;
        // The restored word is learned only when isAutoCorrectionCandidate holds. The facilitator
        // is told of the commit only when the separator is not blank.
        if (autoCorrective) {
            if(!CodePointStringUtils.isBlank(commit.suffix)){
                dictionaryFacilitator.onCommit(prefix, inputConnection.getSelectionStart(), inputConnection.getSelectionEnd());
            }
            addWordToUserDictionary(prefix);
        }

        inputTransaction.requireSuggestionsUpdate();
    }

    /**
     * Chars after which a quick second space becomes the double-space text: letters, digits, ' and
     * ", closing brackets, '>', '+', '%' and OTHER_SYMBOL chars such as emoji.
     */
    private static boolean isWordCharacter(int code) {
        return Character.isLetterOrDigit(code) || code == '\''
                || code == '"'
                || code == ')'
                || code == ']'
                || code == '}'
                || code == '>'
                || code == '+'
                || code == '%'
                || Character.getType(code) == Character.OTHER_SYMBOL;
    }

    /**
     * An undone auto-correction is worth learning only if all of these hold: the cursor is at the
     * end of the line, auto-space is on, the typed text is not empty and differs from what was
     * committed, the dictionary is learning, and the typed text is not already a valid word.
     */
    private boolean isAutoCorrectionCandidate(CommitState commit,DictionaryConfig config){
        return inputConnection.isAtEndOfLine()
                &&config.autoSpace
                &&!TextUtils.isEmpty(commit.beforeText)
                &&!TextUtils.equals(commit.beforeText,commit.afterText)
                &&userDictionary.isLearning()
                &&!userDictionary.isValidWord(commit.beforeText,true);
    }

    /**
     * Only suggestions of kind 0 or 10 that the dictionary does not already know are learned, and
     * only while it is learning.
     */
    private boolean shouldLearnWord(InputEvent.SuggestedWord suggestion) {
        return (suggestion.isKind(0)||suggestion.isKind(10))&&!userDictionary.isValidWord(suggestion.word,true)&&userDictionary.isLearning();
    }

    /**
     * A word can become a composing word again only if its first code point is a word char other
     * than an apostrophe or a hyphen.
     */
    private static boolean isWordStartCodePoint(DictionaryConfig config, String typedWord, Locale locale) {
        int firstChar = typedWord.codePointAt(0);
        return config.isWordChar(firstChar, locale) && '\'' != firstChar && '-' != firstChar;
    }

    /**
     * When a space is just before the cursor, it is replaced with the token's text plus a space.
     * For example, "hello " with ',' becomes "hello, ". The shift update is requested and true is
     * returned; otherwise nothing changes.
     */
    private boolean insertWordWithSpace(EmojiToken keyToken, InputTransaction inputTransaction) {
        boolean ret=false;
        if(' ' == inputConnection.getCodePointBeforeCursor()) {
            inputConnection.deleteSurrounding(1,0);
            String text=keyToken.text() + " ";
            inputConnection.commitText(text,1);
            inputTransaction.requireShiftUpdate(1);
            ret=true;
        }
        return ret;
    }

    /**
     * Types a real space through handleRegularKey when the config needs an auto space, the script
     * uses spaces, and the cursor does not follow a URL or e-mail address.
     */
    private void maybeInsertAutoSpace(DictionaryConfig config) {
        if(config.needsAutoSpace()
                &&config.charFilter.usesSpaces
                &&!inputConnection.isAfterUrlOrEmail()){
            handleRegularKey(config,' ');
        }
    }

    /**
     * Handles a separator after a word. It commits the composing word, auto-corrected when that is
     * enabled, and may promote a phantom space. Then it picks one outcome: double-space text
     * (state 1), punctuation swapped before the space (state 2), a plain space (state 3 when
     * suggestions exist), or another separator, which may leave a phantom space (state 4).
     */
    private void handleSpaceAfterWord(final EmojiToken event,
            final InputTransaction inputTransaction, final LatinIME.InputCallback inputCallback) {
        final int codePoint = event.codePoint;
        DictionaryConfig dictionaryConfig = inputTransaction.config;
        boolean isComposingWord = composingWord.isComposing();
        // A space in a script without spaces only confirms the composing word. The empty separator
        // and the skipped handleRegularKey mean no space is typed.
        boolean canPick = ' ' == codePoint && !dictionaryConfig.charFilter.usesSpaces && isComposingWord;
        if (composingWord.isCursorInside()) {
            commitComposingText(inputConnection.getSelectionStart(),inputConnection.getSelectionEnd(),true);
        }
        if(composingWord.isComposing()) {
            if (dictionaryConfig.autoCorrectOnSeparator) {
                commitAutoCorrection(dictionaryConfig, canPick ? "" : CodePointStringUtils.fromCodePoint(codePoint), inputCallback);
                inputTransaction.markAutoCorrected();
            }else {
                onTextCommitted(dictionaryConfig, CodePointStringUtils.fromCodePoint(codePoint));
            }
        }
        // Evaluated before any auto space is inserted, so it looks at the text as it was when the
        // separator was typed.
        boolean isAutoCorrect = handleAutoCorrectionKey(event, inputTransaction);
        boolean isQuoteAfterWord = '"' == codePoint && inputConnection.isInsideQuotesOrAfterDigit();
        // With a phantom space pending, an opening quote gets a space before it, while a quote
        // that closes quoted text or follows a digit does not. Any other char gets one only if it
        // is usually preceded by a space, and never when both it and the char before the cursor
        // are separators.
        if (4 == inputTransaction.spaceState
                && ('"' == codePoint
                        ? !isQuoteAfterWord
                        : !(dictionaryConfig.charFilter.isSeparator(codePoint)
                                && dictionaryConfig.charFilter.isSeparator(inputConnection.getCodePointBeforeCursor()))
                                && dictionaryConfig.isUsuallyPrecededBySpace(codePoint))) {
            maybeInsertAutoSpace(dictionaryConfig);
        }
        // The double-space check comes first, so a quick second space after a word becomes the
        // double-space text rather than a plain space.
        if (handleAutoCorrectionKeyToken(event, inputTransaction)) {
            spaceState = 1;
            inputTransaction.requireSuggestionsUpdate();
        } else if (isAutoCorrect && insertWordWithSpace(event, inputTransaction)) {
            spaceState = 2;
            suggestionView.onDismiss();
        } else if (' ' == codePoint) {
            if (!suggestedWords.isEmpty()) {
                spaceState = 3;
            }
            setLastKeyTime(inputTransaction);
            if (isComposingWord || suggestedWords.isNullResult()) {
                inputTransaction.requireSuggestionsUpdate();
            }
            if (!canPick) {
                handleRegularKey(dictionaryConfig, codePoint);
            }
        } else {
            // A separator usually followed by a space sets a phantom space after a pending one; so
            // does a closing quote. The space is then added before the next word instead of being
            // typed now.
            if ((4 == inputTransaction.spaceState
                    && dictionaryConfig.isUsuallyFollowedBySpace(codePoint)) || isQuoteAfterWord) {
                spaceState = 4;
            }
            handleRegularKey(dictionaryConfig, codePoint);
            suggestionView.onDismiss();
        }
        // Every separator ends with a shift update, since it may have ended a sentence.
        inputTransaction.requireShiftUpdate(1);
    }

    // Turns a quick double space after a word into the configured suffix.
    private boolean handleAutoCorrectionKeyToken(
            final EmojiToken event,
            final InputTransaction inputTransaction) {
        // Looks at up to 3 chars before the cursor, and the last must be the first space. For "ab
        // " the char before the space is 'b'. If the first two chars form a surrogate pair, as
        // with an emoji and then a space, the code point is read from the start.
        final DictionaryConfig dictionaryConfig=inputTransaction.config;
        final int codePoint=event.codePoint;
        // Only a space typed within the double-space timeout after the previous space qualifies,
        // and only when doubleSpacePeriod is on.
        if (dictionaryConfig.doubleSpacePeriod && ' ' == codePoint&& isInDoubleSpaceWindow(inputTransaction)) {
            final CharSequence lastChars = inputConnection.getTextBeforeCursor(3,0);
            if (null == lastChars) return false;
            int length = lastChars.length();
            if (length < 2) return false;
            if (lastChars.charAt(length - 1) != ' ') return false;
            int codePointBeforeLastSpace;
            if (Character.isSurrogatePair(lastChars.charAt(0), lastChars.charAt(1))) {
                codePointBeforeLastSpace = Character.codePointAt(lastChars, length - 3);
            } else {
                codePointBeforeLastSpace = lastChars.charAt(length - 2);
            }
            // The space is replaced by the filter's doubleSpaceText only after a word-like char.
            // resetLastKeyTime keeps a third space from triggering again.
            if (isWordCharacter(codePointBeforeLastSpace)) {
                resetLastKeyTime();
                inputConnection.deleteSurrounding(1,0);
                String revert = inputTransaction.config.charFilter.doubleSpaceText;
                inputConnection.commitText(revert,1);
                inputTransaction.requireShiftUpdate(1);
                inputTransaction.requireSuggestionsUpdate();
                return true;
            }else{
                return false;
            }
        }
        return false;

    }

    private void requestInputViewUpdate() {
        latinIME.updateInputView();
    }

    /**
     * Takes the double-space window away from the next space.
     */
    public void resetLastKeyTime() {
        this.lastInputTime = 0L;
    }

    /**
     * Finishes any current input, keeping its composing text in the editor, then resets all state
     * for a new field.
     */
    public void startComposingWord(String word, DictionaryConfig dictionaryConfig) {
        finishInput();
        startComposing(word, dictionaryConfig);
    }

    /**
     * Turns the word under the cursor back into the composing word without showing any
     * suggestions. It returns early, with state unchanged, when there is a selection, the cursor
     * position is unknown or negative, a gesture is active, the script has no spaces, or the word
     * has links or a bad first char.
     */
    public void restartSuggestionsAtCursorN(DictionaryConfig dictionaryConfig, boolean isSourceText, int currentKeyboardCode) {
        logger.debug( "restartSuggestionsOnWordTouchedByCursorN");
        if (dictionaryConfig.isFinished()||!dictionaryConfig.charFilter.usesSpaces || !dictionaryConfig.isComposingAllowed() || batchInputProcessor.isActive() || inputConnection.hasSelection() || inputConnection.getSelectionStart()<0) {
            logger.debug("set suggest is empty");
            return;
        }
        int cursorPosition= inputConnection.getSelectionStart();
        if (!inputConnection.isCursorOnWord(dictionaryConfig.charFilter)) {
            composingWord.setCapsMode(0);
            return;
        }
        SuggestedSpan suggestedSpan = inputConnection.getSuggestedSpan(dictionaryConfig.charFilter, currentKeyboardCode);
        if(suggestedSpan ==null || suggestedSpan.length()<=0 ||suggestedSpan.hasLinks){
            return;
        }
        // The word's start is the cursor minus the chars before it. That count must not be more
        // than the cursor position, or the span would start before the text.
        final int off= suggestedSpan.charsBeforeCursor();
        if(off>cursorPosition){
            return;
        }
        String text = suggestedSpan.text.toString();
        Locale locale = latinIME.getLocale();
        if (!isWordStartCodePoint(dictionaryConfig, text, locale)) {
            return;
        }
        int[] points = CodePointStringUtils.toCodePoints(text);
        composingWord.setCodePoints(points, latinIME.getKeyCoordinates(points));
        // The cursor offset inside the word is counted in code points. The span is set in UTF-16
        // chars from the cursor position minus off to the cursor position plus the chars after it.
        int offset=text.codePointCount(0,off);
        composingWord.setCursorOffset(offset);
        inputConnection.resetTracking();
        inputConnection.setComposingSpan(cursorPosition-off,cursorPosition+suggestedSpan.charsAfterCursor());
    }

    /**
     * Returns the history's current mode while the tracked range still matches the selection, and
     * -1 otherwise.
     */
    public int getBatchInputIndex(){
        return inputHistory.isStarted() && inputHistory.matchesRange(inputConnection.getSelectionStart(), inputConnection.getSelectionEnd())
                ? inputHistory.getCurrentMode() : -1;
    }

    /**
     * Returns 0 when auto-capitalization is off or no editor info is available. Otherwise the caps
     * mode comes from the editor's input type, and a pending phantom space is passed along.
     */
    public int getCapsMode(final DictionaryConfig dictionaryConfig){
        int ret=0;
        if(dictionaryConfig.autoCapitalize){
            EditorInfo info = getEditorInfo();
            if (null==info) return ret;
            int inputType = info.inputType;
            return inputConnection.computeCapsMode(inputType,
                    dictionaryConfig.charFilter,4 ==spaceState);
        }
        return ret;
    }

    /**
     * In scripts with spaces the context is read from the text before the cursor. In other scripts
     * the text of the last commit is the only context entry. With neither, the result is EMPTY.
     */
    public SuggestionContext getTypedWordInfo(CharFilter filter, int flags){
        SuggestionContext ret = SuggestionContext.EMPTY;
        if (filter.usesSpaces){
            ret = inputConnection.buildContext(filter, flags);
        }else if(CommitState.EMPTY != pendingCommit){
            SuggestionContext.Entry entry = new SuggestionContext.Entry(pendingCommit.afterText.toString());
            ret=new SuggestionContext(entry);
        }
        return ret;
    }

    /**
     * Commits a picked suggestion. A one-char word with no suggestions on show is handled as a key
     * press instead. Otherwise it inserts a pending phantom space and commits either an editor
     * completion or the word. The word leaves a phantom space behind, so the next word is
     * separated automatically.
     */
    public InputTransaction handleSuggestionPicked(DictionaryConfig dictionaryConfig, final InputEvent.SuggestedWord keyToken, int commitType, int currentKeyboardCode, final LatinIME.InputCallback inputCallback){
        final InputEvent suggestion = suggestedWords;
        final String replacement=keyToken.word;
        if(replacement.length() == 1 && suggestion.isEmpty()) {
            return handleKeyEventInput(dictionaryConfig, EmojiToken.ofSingleChar(keyToken), commitType, currentKeyboardCode, inputCallback);
        }
        EmojiToken emojiToken =EmojiToken.fromWord(keyToken);
        InputTransaction transaction = new InputTransaction(dictionaryConfig, emojiToken,SystemClock.uptimeMillis(), spaceState,commitType);
        transaction.markTextChanged();
        inputConnection.beginBatchEdit();
        // The phantom space is inserted before the picked word unless the composing word is a
        // gesture word. A leading separator only gets it if it is separator-only.
        if(4 == spaceState && replacement.length()>0
                &&!composingWord.isGestureWord()) {
            int codePoint = Character.codePointAt(replacement, 0);
            if (!dictionaryConfig.isWordSeparator(codePoint) || dictionaryConfig.isUsuallyPrecededBySpace(codePoint)){
                maybeInsertAutoSpace(dictionaryConfig);
            }
        }
        // Kind 6 commits as an editor completion and skips the user dictionary.
        if(keyToken.isKind(6)) {
            this.suggestedWords = InputEvent.EMPTY;
            this.suggestionView.onDismiss();
            transaction.requireShiftUpdate(1);
            resetComposingWord(true);
            inputConnection.commitCompletion(keyToken.completionInfo);
            inputConnection.endBatchEdit();
        } else {
            // Decided before the commit, so the check sees the dictionary as it was before
            // recordWordUsage records the word.
            boolean keepRecord = shouldLearnWord(keyToken);
            String toCommit= toCodePointString(replacement);
            commitChosenWord(dictionaryConfig, toCommit, 1, "");
            inputConnection.endBatchEdit();
            // The undo record stored just before is deactivated at once.
            pendingCommit.deactivate();
            spaceState = 4;
            transaction.requireShiftUpdate(1);
            if(keepRecord) {
                addWordToUserDictionary(toCommit);
            }
            inputCallback.postUpdateSuggestions(0);
        }
        return transaction;
    }

    /**
     * Main entry point for a key event. The composing word may turn the key into a chain of tokens
     * linked by next. Each token goes to the text, functional or separator path, inside one batch
     * edit, and the transaction gathers the updates they ask for.
     */
    public InputTransaction handleKeyEventInput(DictionaryConfig dictionaryConfig, EmojiToken event, final int commitType,final int currentKeyboardCode,final LatinIME.InputCallback inputCallback) {

        EmojiToken multiple = composingWord.processKey(event);

        final InputTransaction transaction = new InputTransaction(dictionaryConfig,multiple,SystemClock.uptimeMillis(), spaceState,resolveShiftAction(dictionaryConfig,commitType));
        final CommitState previousCommit = pendingCommit;

        // A backspace within 200 ms of the previous event continues the burst; any other key, or a
        // slower backspace, starts the count again.
        if(multiple.keyCode != -5 || transaction.timestamp > this.lastKeyEventTime + 200L) {
            backspaceCount = 0;
        }
        lastKeyEventTime = transaction.timestamp;

        inputConnection.beginBatchEdit();
        if(!composingWord.isComposing()) {
            composingWillAutoCorrect = false;
        }
        // Only spaces keep the double-space window open, so the two spaces must come one right
        // after the other.
        if (multiple.codePoint!=' '){
            resetLastKeyTime();
        }
        // A sentence end in a field with sentence capitalisation first sends a view refresh when
        // there is a word at the cursor. A second refresh is sent after the token loop.
        if(KeyCodeUtils.isSentenceEnd(multiple.codePoint)&&(getEditorInfo().inputType&InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)!=0&&hasTextBeforeCursor()){
            logger.debug("needInputSpace:!CAP_MODE_SENTENCES:hasPeriodBefore");
            // The selection is set to (-1, 0) before the refresh event is sent.
            inputConnection.setSelection(-1,0);
            handleCodePointEvent(latinIME.getRefreshEventBeforeSentenceEnd(), transaction, currentKeyboardCode, inputCallback);
        }

        for(EmojiToken token = multiple; token!=null; token=token.next){
            if(token.isText()){
                handleTextEvent(token,transaction);
            }else if(token.isFunctional()){
                handleCodePointEvent(token,transaction,currentKeyboardCode,inputCallback);
            }else{
                handleFunctionalKey(token,transaction,inputCallback);
            }
        }

        // The pending undo state survives only events that committed a new one and the -1, -2 and
        // -3 keys; any other event drops it.
        if(pendingCommit == previousCommit
                && multiple.keyCode != -1 && multiple.keyCode != -2 && multiple.keyCode != -3){
            pendingCommit.deactivate();
        }

        // Only a backspace straight after handleTextInput can delete the whole text, so any other
        // key forgets it.
        if(-5 != multiple.keyCode) {
            lastRevertableWord = null;
        }
        if(KeyCodeUtils.isSentenceEnd(multiple.codePoint)&&(getEditorInfo().inputType&InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)!=0){
            handleCodePointEvent(latinIME.getRefreshEventAfterSentenceEnd(),transaction,currentKeyboardCode,inputCallback);
        }
        inputConnection.endBatchEdit();
        return transaction;
    }

    /**
     * Commits a block of text, such as a pasted string. A composing word is first committed with
     * the text as its separator. removeLeadingPeriod runs before the phantom-space check, so text
     * like ".com" clears spaceState and gets no space in front of it.
     */
    public InputTransaction handleTextInput(DictionaryConfig dictionaryConfig, EmojiToken multiple, final int commitType,final LatinIME.InputCallback inputCallback) {
        final String text = multiple.text().toString();
        final InputTransaction transaction = new InputTransaction(dictionaryConfig,multiple,SystemClock.uptimeMillis(), spaceState,resolveShiftAction(dictionaryConfig,commitType));
        inputConnection.beginBatchEdit();
        if(composingWord.isComposing()){
            commitAutoCorrection(dictionaryConfig,text,inputCallback);
        }else{
            resetComposingWord(true);
        }
        inputCallback.postUpdateSuggestions(1);
        String newText = removeLeadingPeriod(text);
        if(4==spaceState){
            maybeInsertAutoSpace(dictionaryConfig);
        }
        inputConnection.commitText(newText,1);
        inputConnection.endBatchEdit();
        spaceState = 0;

        // Kept so that a backspace right after this can delete the whole text.
        lastRevertableWord = newText;
        transaction.markTextChanged();
        transaction.requireShiftUpdate(1);
        return transaction;
    }

    /**
     * The composing text is flushed before the reset, so it stays in the editor as typed.
     */
    public void finishInput() {
        if (composingWord.isComposing()) {
            inputConnection.flushComposingText();
        }
        resetComposingWord(true);
        batchInputProcessor.reset();
    }

    /**
     * Answers EMPTY at once when there is no keyboard. Otherwise it sets the word's shift mode
     * from the keyboard mode and starts generating with the current config. The context flags are
     * 2 while a word is composing and 1 otherwise.
     */
    public void requestSuggestions(int mode, int sequence, SuggestionGenerator.SuggestionCallback callback) {
        Keyboard keyboard = keyboardSwitcher.getCurrentKeyboard();
        if (keyboard == null) {
            callback.onSuggestions(InputEvent.EMPTY);
        } else {
            DictionaryConfig dictionaryConfig = settingsManager.getConfig();
            composingWord.setShiftMode(resolveShiftAction(dictionaryConfig, keyboardSwitcher.getKeyboardMode()));
            suggestionGenerator.generate(composingWord,
                    getTypedWordInfo(dictionaryConfig.charFilter, composingWord.isComposing() ? 2 : 1),
                    keyboard.getProximityInfo(),
                    new SuggestionOptions(dictionaryConfig.blockOffensive, dictionaryConfig.phraseGesturesEnabled,
                            dictionaryConfig.autoCorrectEnabled, dictionaryConfig.nextWordEnabled, dictionaryConfig.emojiEnabled),
                    dictionaryConfig.autoCorrectOnSeparator, dictionaryConfig.suggestEnabled, mode, sequence, callback);
        }
    }

    public void onCancelBatchInput(LatinIME.InputCallback inputCallback) {
        if (logger.isDebugEnabled()) {
            logger.debug("onCancelBatchInput");
        }
        batchInputProcessor.cancel();
        inputCallback.showSuggestions(InputEvent.EMPTY, true);
    }

    /**
     * After adding the word, composing is finished and the facilitator reset, so the learned word
     * is not edited further as a composing word.
     */
    public void addWordToUserDictionary(String keyToken) {
        if(logger.isDebugEnabled()) {
            logger.debug( "addWordToUserDictionary:" + keyToken);
        }
        if(!TextUtils.isEmpty(keyToken)) {
            // Lowercases the word when the pending commit's caps mode calls for it. Empty words are
            // ignored.
            String word = CaseUtils.shouldLowercase(pendingCommit.capsMode) ? keyToken.toLowerCase(latinIME.getLocale()) : keyToken;
            userDictionary.addWord(latinIME, word);
            finishComposingAndRefresh();
        }
    }

    /**
     * Resets all state for a new field: composing word, undo record, counters, space state,
     * selection history, gesture timestamps, suggestions and selection tracking. The editor's
     * cache is reset only when auto-space is on.
     */
    public void startComposing(String possible,DictionaryConfig dictionaryConfig) {
        lastRevertableWord = null;
        composingWord.restartCombining(possible);
        resetComposingWord(true);
        backspaceCount = 0;
        spaceState = 0;
        inputHistory.stop();
        batchTimestamps.clear();
        suggestedWords = InputEvent.EMPTY;
        inputConnection.resetSelection();
        resetLastKeyTime();
        if (BatchInputProcessor.IDLE == batchInputProcessor){
            batchInputProcessor = new BatchInputProcessor(this);
        }else{
            batchInputProcessor.reset();
        }
        if (dictionaryConfig.autoSpace){
            inputConnection.resetCache(true, true);
        }
        dictionaryFacilitator.reset();
    }

    /**
     * The sequence moves on after the gesture ends, so later results tagged with this gesture's
     * number count as stale in onUpdateBatchInput.
     */
    public void onEndBatchInput(PointerBuffer batchData) {
        if (logger.isDebugEnabled()) {
            logger.debug("onEndBatchInput");
        }
        batchInputProcessor.end(batchData, batchSequence);
        batchSequence++;
    }

    public void showTailBatchInputResult(InputEvent suggestions) {
        if(logger.isDebugEnabled()) {
            logger.debug( "showTailBatchInputResult");
        }
        latinIME.suggestionPanel.showTail(suggestions);
    }

    /**
     * Stores new suggestions and sets the composing word's auto-correction: word 1 when the list
     * will auto-correct, otherwise the raw text. EMPTY leaves the auto-correction as it was.
     */
    public void setSuggestedWords(InputEvent suggestedWords, DictionaryConfig dictionaryConfig,final LatinIME.InputCallback inputCallback) {
        if (InputEvent.EMPTY !=suggestedWords){
            String inputText = suggestedWords.willAutoCorrect?suggestedWords.getWord(1): suggestedWords.rawText;
            composingWord.setAutoCorrection(inputText);
        }
        this.suggestedWords = suggestedWords;
        boolean willAutoCorrect = suggestedWords.willAutoCorrect;
        // The composing text is written again only when the auto-correct flag changes, so its
        // styling follows the flag.
        if(composingWillAutoCorrect != willAutoCorrect && composingWord.isComposing()) {
            composingWillAutoCorrect = willAutoCorrect;
            setComposingText(maybeStyleText(composingWord.getTypedWord()), 1);
        }
    }

    public void setSuggestions(InputEvent suggestions, boolean show) {
        latinIME.suggestionPanel.setSuggestions(suggestions, show);
    }

    public void addKeyListener(KeyboardListener listener){
        dictionaryFacilitator.addListener(listener);
    }

    /**
     * Deletes the selection, or one char before the cursor, then drops the undo record, the
     * composing word and the suggestions.
     */
    public void onDeleteSelection(SettingsManager settings) {
        if (inputConnection.hasSelection()) {
            int selectionLength = inputConnection.getSelectionEnd() - inputConnection.getSelectionStart();
            inputConnection.setSelection(inputConnection.getSelectionEnd(), inputConnection.getSelectionEnd());
            inputConnection.deleteSurrounding(selectionLength, 0);
        } else {
            inputConnection.deleteCharBeforeCursor();
        }
        pendingCommit.deactivate();
        resetComposingWord(true);
        this.suggestedWords = InputEvent.EMPTY;
        suggestionView.onDismiss();
    }

    public void finishComposingWord(DictionaryConfig dictionaryConfig) {
        if (composingWord.isComposing()){
            inputConnection.beginBatchEdit();
            onTextCommitted(dictionaryConfig,"");
            inputConnection.endBatchEdit();
        }
    }

    /**
     * Shows EMPTY when composing is not allowed, and dismisses the view when nothing is composing
     * and suggestions are off. Otherwise it asks the processor for suggestions and blocks for up
     * to 200 ms. A null result shows EMPTY.
     */
    public void updateSuggestionsOrPredictions(DictionaryConfig dictionaryConfig, final int currentKeyboardCode) {
        if (!dictionaryConfig.isComposingAllowed()) {
            if (composingWord.isComposing()) {
                logger.warn( "Called updateSuggestionsOrPredictions but suggestions were not requested!");
            }
            suggestionView.onSuggestions(InputEvent.EMPTY);
        }else if(!composingWord.isComposing() && !dictionaryConfig.suggestEnabled){
            suggestionView.onDismiss();
        }else {
            final BlockingResult<InputEvent> result = new BlockingResult<>();
            batchInputProcessor.request(currentKeyboardCode, -1, new SuggestionGenerator.SuggestionCallback() {
                @Override
                public void onSuggestions(InputEvent suggestions) {
                    String typedWord = composingWord.getTypedWord();
                    // A result with at most one entry for a typed word longer than one char is
                    // replaced by the typed word plus the previous suggestions. For example, "teh"
                    // with a single result shows "teh" followed by the old list.
                    if (suggestions.size()<=1 && typedWord.length()>1){
                        result.complete(createSuggestions(typedWord,suggestedWords));
                    } else {
                        result.complete(suggestions);
                    }
                }
            });
            InputEvent suggestions = result.awaitResult(null,200L);
            if(suggestions!=null){
                suggestionView.onSuggestions(suggestions);
            }else{
                suggestionView.onSuggestions(InputEvent.EMPTY);
            }
        }
    }

    /**
     * Commits the typed word as is with commit type 0; an empty typed word commits nothing.
     */
    public void onTextCommitted(DictionaryConfig dictionaryConfig, String separatorString) {
        if(composingWord.isComposing()){
            String word = composingWord.getTypedWord();
            if(word.length()>0){
                commitChosenWord(dictionaryConfig, word, 0, separatorString);
            }
        }
    }

    /**
     * With phrase gestures on, the first word of a fresh suggestion is committed while the gesture
     * continues. Its pointer data up to that word's timestamp is dropped, a phantom space is left,
     * and the sequence moves on so the same result is not committed twice.
     */
    public void onUpdateBatchInput(DictionaryConfig dictionaryConfig, PointerBuffer batchData, KeyboardSwitcher keyboardSwitcher) {
        if (dictionaryConfig.phraseGesturesEnabled) {
            InputEvent.SuggestedWord word = suggestedWords.getFirst();
            // commit the first word of a gesture as soon as its suggestion allows it
            if (word!=null && suggestedWords.sequenceNumber >= batchSequence && word.source.shouldAutoCommit(word)) {
                // Only the text before the first space is committed. "good morning" commits
                // "good".
                String[] words = word.word.split(" ", 2);
                batchData.dropFirst(word.timestamp);
                maybeInsertAutoSpace(dictionaryConfig);
                inputConnection.commitText(words[0],0);
                spaceState = 4;
                keyboardSwitcher.requestShiftUpdate(getCapsMode(dictionaryConfig), getBatchInputIndex());
                composingWord.setCapsMode(resolveShiftAction(dictionaryConfig,keyboardSwitcher.getKeyboardMode()));
                batchSequence++;
            }
        }
        batchInputProcessor.updateBatchInput(batchData,batchSequence);
    }

    /**
     * Commits the final gesture result. A null result or an empty word does nothing.
     */
    public void onTailBatchInputCompleted(DictionaryConfig dictionaryConfig, InputEvent suggestions, KeyboardSwitcher keyboardSwitcher) {
        if(logger.isDebugEnabled()){
            logger.debug("onUpdateTailBatchInputCompleted");
        }

        String inputTail = suggestions.isNullResult() ?null:suggestions.getWord(0);
        if(!TextUtils.isEmpty(inputTail)){
            inputConnection.beginBatchEdit();
            if (4==spaceState){
                maybeInsertAutoSpace(dictionaryConfig);
            }

            InputEvent.SuggestedWord first = suggestedWords.getFirst();
            if (dictionaryConfig.phraseGesturesEnabled && first!=null){
                // With phrase gestures, everything up to and including the last space is committed
                // and the last word becomes the composing word. For "good morning", "good " is
                // committed and "morning" composed. With no space, the index is 0, nothing is
                // committed and the whole tail is composed.
                final int beforeText=inputTail.lastIndexOf(' ')+1;
                if (beforeText!=0){
                    inputConnection.commitText(inputTail.substring(0, beforeText), 1);
                    InputEvent remaining = suggestions.dropLast();
                    latinIME.onSuggestions(remaining);
                }
                String afterText=inputTail.substring(beforeText);
                composingWord.setComposingWord(afterText);
                setComposingText(afterText, 1);
            }else{
                composingWord.setComposingWord(inputTail);
                setComposingText(inputTail, 1);
            }
            inputConnection.endBatchEdit();
            spaceState = 4;
            keyboardSwitcher.requestShiftUpdate(getCapsMode(dictionaryConfig), getBatchInputIndex());
        }
    }

    /**
     * Clears the suggestions, cancels pending updates and moves the sequence on. The current word
     * is then committed in the way that fits: composing ended, word with the cursor inside
     * committed, a single-char word auto-corrected, or the typed word committed.
     */
    public void onStartBatchInput(DictionaryConfig dictionaryConfig, KeyboardSwitcher keyboardSwitcher,LatinIME.InputCallback inputCallback) {
        if (logger.isDebugEnabled()) {
            logger.debug( "onStartBatchInput");
        }
        batchInputProcessor.start();
        inputCallback.showSuggestions(InputEvent.EMPTY,false);
        inputCallback.cancel();
        batchSequence++;
        inputConnection.beginBatchEdit();
        if (!composingWord.isComposing()){
            inputConnection.finishComposingText();
        }else if (composingWord.isCursorInside()) {
            commitComposingText(inputConnection.getSelectionStart(),inputConnection.getSelectionEnd(),true);
        }else if(composingWord.isSingle()){
            commitAutoCorrection(dictionaryConfig,"",inputCallback);
        }else{
            onTextCommitted(dictionaryConfig,"");
        }
        int cursorPointBefore = inputConnection.getCodePointBeforeCursor();
        // After a letter, digit or a char usually followed by a space, a phantom space is set so
        // the gesture word is separated from it. -1 for an unknown char matches neither test.
        if(Character.isLetterOrDigit(cursorPointBefore) || dictionaryConfig.isUsuallyFollowedBySpace(cursorPointBefore)){
            boolean caps = keyboardSwitcher.getKeyboardMode()==getCapsMode(dictionaryConfig);
            spaceState = 4;
            if(caps)
                keyboardSwitcher.requestShiftUpdate(getCapsMode(dictionaryConfig), getBatchInputIndex());
        }
        inputConnection.endBatchEdit();
        composingWord.setCapsMode(resolveShiftAction(dictionaryConfig,keyboardSwitcher.getKeyboardMode()));
        InputStats.onBatchStart();
    }

    /**
     * Turns the word under the cursor back into the composing word and shows suggestions for it.
     * The suggestions are taken from the word's SuggestionSpans, or requested when none remain.
     */
    public void restartSuggestionsAtCursor(DictionaryConfig dictionaryConfig, final boolean isSourceText, int currentKeyboardCode) {
        logger.debug( "restartSuggestionsOnWordTouchedByCursor");
        if (dictionaryConfig.isFinished()||!dictionaryConfig.charFilter.usesSpaces || !dictionaryConfig.isComposingAllowed() || batchInputProcessor.isActive() || inputConnection.hasSelection() || inputConnection.getSelectionStart()<0) {
            suggestionView.onDismiss();
            logger.debug("set suggest is empty 1");
            return;
        }
        int cursorPosition= inputConnection.getSelectionStart();
        if (!inputConnection.isCursorOnWord(dictionaryConfig.charFilter)) {
            composingWord.setCapsMode(0);
            latinIME.suggestionPanel.setState(5);
            return;
        }
        SuggestedSpan suggestedSpan = inputConnection.getSuggestedSpan(dictionaryConfig.charFilter, currentKeyboardCode);
        if(suggestedSpan ==null) {
            return;
        }
        if(suggestedSpan.length()<=0){
            logger.debug("set suggest is empty 2");
            latinIME.hideSuggestions();
            return;
        }
        if(suggestedSpan.hasLinks){
           return;
        }
        final int off= suggestedSpan.charsBeforeCursor();
        if(off>cursorPosition){
            return;
        }
        ArrayList<InputEvent.SuggestedWord> list=new ArrayList<>();
        String text = suggestedSpan.text.toString();
        if (isSourceText) {
            // With isSourceText the word itself heads the list with score 37.
            list.add(new InputEvent.SuggestedWord(text, 37, 0, SuggestionSource.DICTIONARY_USER_TYPED,-1,-1));
        }
        Locale locale = latinIME.getLocale();
        if (!isWordStartCodePoint(dictionaryConfig, text, locale)) {
            logger.debug(" is not ResumableWord :"+text);
            suggestionView.onDismiss();
            return;
        }else  {
            logger.debug(" isResumableWord :"+text);
        }
        int counter = 0;
        String[] batch;
        String suggest;
        for(SuggestionSpan span:suggestedSpan.getSpans()){
            batch=span.getSuggestions();
            for(int j=0,len=batch.length; j< len; j++){
                suggest=batch[j];
                // Scores fall with each span entry, counting the skipped copies of the word too.
                // For spans ["teh", "tea"] on "teh", "teh" is skipped and "tea" gets 36 - 2 = 34.
                counter++;
                if(!TextUtils.equals(suggest,text)){
                    list.add(new InputEvent.SuggestedWord(suggest, 36 - counter, 9, SuggestionSource.DICTIONARY_RESUMED,-1,-1));
                }
            }
        }
        int[] points = CodePointStringUtils.toCodePoints(text);
        getTypedWordInfo(dictionaryConfig.charFilter,off==0?1:2);
        composingWord.setCodePoints(points, latinIME.getKeyCoordinates(points));
        int offset=text.codePointCount(0,off);
        composingWord.setCursorOffset(offset);
        inputConnection.resetTracking();
        inputConnection.setComposingSpan(cursorPosition-off,suggestedSpan.charsAfterCursor()+cursorPosition);
        // When the spans added nothing beyond the source entry, suggestions are generated instead.
        // The typed entry is stripped from results with more than one entry when the word itself
        // is not to be shown.
        if(list.size()<=(isSourceText?1:0)){
            batchInputProcessor.request(0, -1, new SuggestionGenerator.SuggestionCallback() {
                @Override
                public void onSuggestions(InputEvent suggestions) {
                    InputEvent shown = suggestions.size()>1 && !isSourceText ? suggestions.stripTyped() : suggestions;
                    composingWillAutoCorrect = false;
                    latinIME.suggestionPanel.updateSuggestions(shown);
                }
            });
        }else{
            InputEvent event = new InputEvent(list, null, text, false,false,false,5, -1,false,false,null);
            composingWillAutoCorrect =false;
            latinIME.suggestionPanel.updateSuggestions(event);
        }
    }

    public void setLastKeyTime(InputTransaction transaction){
        this.lastInputTime = transaction.timestamp;
    }

    public void addSuggestionListener(SuggestionListener listener) {
        dictionaryFacilitator.addSuggestionListener(listener);
    }

    public void setDictionaryEnabled(boolean enabled) {
        dictionaryFacilitator.setEnabled(enabled);
    }

    public boolean hasTextBeforeCursor() {
        return inputConnection.isWordAtCursor();
    }

    /**
     * Returns true only when the selection change was not one the wrapper was expecting. In that
     * case the space state is cleared, and the composing word is kept or committed. On SDK
     * versions below 16 the compat matcher is also checked so changes it matches are ignored.
     */
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, DictionaryConfig dictionaryConfig) {
        boolean forced = false;
        if (inputConnection.isExpectedUpdate(oldSelStart,newSelStart,oldSelEnd,newSelEnd)){
            if (logger.isDebugEnabled()) {
                logger.debug( "isBelatedExpectedUpdate");
            }
            if (Build.VERSION.SDK_INT < 16) {
                InputConnectionWrapper.InputConnectionCompat.matchesSelection(newSelStart,newSelEnd);
            }
        }else if(Build.VERSION.SDK_INT < 16 && InputConnectionWrapper.InputConnectionCompat.matchesSelection(newSelStart,newSelEnd)){
            if (logger.isDebugEnabled()) {
                logger.debug( "onUpdateSelection ignore");
            }
        }else{
            spaceState =0;
            boolean composingUnmoved = oldSelStart == newSelStart
                    && oldSelEnd == newSelEnd && composingWord.isComposing();
            boolean noSelection = oldSelStart == oldSelEnd && newSelStart == newSelEnd;
            // Composing can go on only with no selection before or after and composing allowed.
            // Either nothing moved while a word is composing, or the word accepts the move: a
            // cursor going from 5 to 7 calls moveCursorBy(2).
            boolean mayKeepComposing = noSelection && dictionaryConfig.isComposingAllowed()
                    && (composingUnmoved || composingWord.moveCursorBy(newSelStart - oldSelStart));

            if(mayKeepComposing){
                inputConnection.updateSelection(newSelStart, newSelEnd, false);
            } else {
                commitComposingText(newSelStart, newSelEnd, false);
            }
            // The history is disabled while composing is finished and the panel refreshed, then
            // enabled again.
            inputHistory.disable();
            dictionaryFacilitator.reset();
            inputConnection.finishComposingText();
            latinIME.suggestionPanel.showSuggestions(false,true);
            inputHistory.enable();
            forced = true;
        }
        return  forced;
    }

    /**
     * True when this event came less than the config's timeout after the last space, in uptime
     * milliseconds.
     */
    public boolean isInDoubleSpaceWindow(InputTransaction transaction) {
        return transaction.timestamp - lastInputTime < transaction.config.doubleSpaceTimeout;
    }

    /**
     * Succeeds when the tracked selection updates, forced to empty when there is a selection or
     * the cursor position is unknown. It also ends when the last argument, used as a retry count,
     * is at most 0. Otherwise it asks for a later retry with the count lowered by one, so a count
     * of 3 retries at most three more times.
     */
    public boolean retrySelectionUpdate(boolean isEnding, int currentKeyboardCode, final LatinIME.InputCallback inputCallback){
        boolean finished=false;
        final boolean forceEmpty = inputConnection.hasSelection()||!inputConnection.isCursorPositionKnown();
        if(inputConnection.updateSelection(inputConnection.getSelectionStart(), inputConnection.getSelectionEnd(),forceEmpty) || currentKeyboardCode<=0){
            inputConnection.resetSelection();
            if (isEnding) {
                inputCallback.postResumeSuggestions(true, true);
            }
            finished = true;
        } else {
            inputCallback.retrySelectionUpdateLater(isEnding, currentKeyboardCode-1);
        }
        return finished;
    }

    /**
     * Ends composing in the editor and resets the facilitator.
     */
    public void finishComposingAndRefresh() {
        inputConnection.finishComposingText();
        dictionaryFacilitator.reset();
    }
}
