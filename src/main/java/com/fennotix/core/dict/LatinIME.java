/*
 * Ties the framework's input method life cycle to InputLogic, KeyboardSwitcher and the dictionary
 * loader. Each editor start rebuilds the DictionaryConfig, reloads the dictionary only when the
 * locale or the contacts preference changed, restarts composing and reloads the keyboard. Key
 * codes from the keyboard view go through InputLogic, whose InputTransaction tells afterInput
 * whether to update shift and suggestions. The switcher then gets the code, together with the caps
 * mode computed after the edit. SuggestionPanel, a main-thread Handler, debounces suggestion
 * updates, shift refreshes, resumes and selection retries, so each kind has at most one message
 * pending.
 */
package com.fennotix.core.dict;

import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.fennotix.core.dict.suggestions.SuggestionStripView;
import com.fennotix.ui.widget.EditTextToolBarView;

import net.selvarel.AccelerationUtils;
import net.selvarel.AppLog;
import net.selvarel.DictionaryConfig;
import net.selvarel.EmojiToken;
import net.selvarel.FeedbackManager;
import net.selvarel.InputEvent;
import net.selvarel.InputLogic;
import net.selvarel.InputTransaction;
import net.selvarel.Keyboard;
import net.selvarel.KeyboardListener;
import net.selvarel.KeyboardSet;
import net.selvarel.KeyboardSwitcher;
import net.selvarel.LanguageManager;
import net.selvarel.LanguagePickerDialog;
import net.selvarel.LatinImeNativeLoader;
import net.selvarel.PointerBuffer;
import net.selvarel.SettingsManager;
import net.selvarel.ShareHelper;
import net.selvarel.SuggestionCallback;
import net.selvarel.TypingSettings;

import java.util.Locale;

/**
 * The input method service. It builds the keyboard through KeyboardSwitcher, hands the keys the
 * keyboard view reports to InputLogic, which edits the text field through its InputConnection,
 * keeps the keyboard's shift state in step with the text, switches languages and shows the
 * suggestions InputLogic makes.
 */
public class LatinIME extends InputMethodService implements SuggestionStripView.SuggestionListener, SuggestionCallback {
    /** Suggestion request style while typing. */
    private static final int STYLE_TYPING = 3;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
     * lifetime.
     */
    private static LatinIME instance;

    /** Runs suggestion updates and gesture results on the main thread. */
    public final SuggestionPanel suggestionPanel = new SuggestionPanel();
    private KeyboardSwitcher switcher;
    private InputLogic inputLogic;
    /**
     * The dictionary loader; InputLogic receives the same object in onCreate.
     */
    private AppLog dictionary;
    private DictionaryConfig config;
    /**
     * The locale and contacts setting of the last load that was started; updateConfig compares
     * against them to skip reloads.
     */
    private Locale dictionaryLocale;
    private boolean dictionaryUsesContacts;

    /** The running keyboard service, or null. */
    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Native code and the singletons go first, since the switcher and InputLogic made next
        // depend on them.
        LatinImeNativeLoader.preload();
        FeedbackManager.init(this);
        KeyboardSwitcher.init(this);
        switcher = KeyboardSwitcher.getInstance();
        dictionary = new AppLog();
        inputLogic = new InputLogic(this, this, dictionary);
        inputLogic.addKeyListener(new KeyboardListener() {
            @Override
            public void onUpdateMainDictionaryAvailability(boolean available) {
                // A dictionary that became available resumes suggestions at once; losing it
                // changes nothing here.
                if (available) {
                    suggestionPanel.postResumeSuggestions(false, false);
                }
            }
        });
        // No editor yet; dictionaryLocale is still null, so this call always starts the first
        // dictionary load.
        updateConfig(null);
    }

    @Override
    public void onDestroy() {
        switcher.destroy();
        instance = null;
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        return switcher.onCreateInputView(AccelerationUtils.enableHardwareAcceleration(this));
    }

    private void updateConfig(EditorInfo info) {
        // A fresh config is built on each call and handed to the settings and feedback singletons,
        // so they never keep a stale one.
        config = new DictionaryConfig(this, info);
        SettingsManager.getInstance().setConfig(config);
        FeedbackManager.getInstance().setListener(config);
        Locale locale = getLocale();
        boolean useContacts = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_key_use_contacts_dict", false);
        // For example, switching from en_US to de_DE, or turning the contacts option on, reloads;
        // starting input again in the same language with the same option does not.
        if (!locale.equals(dictionaryLocale) || useContacts != dictionaryUsesContacts) {
            // The values are recorded before loading finishes, so a second call during the load
            // does not start another one.
            dictionaryLocale = locale;
            dictionaryUsesContacts = useContacts;
            dictionary.startLoading(this, locale, useContacts, true, false, new AppLog.LoadCallback() {
                @Override
                public void onLoaded(final boolean available) {
                    // On the loader thread: the dictionary listeners (the strip's refresh) run on the main one.
                    suggestionPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            inputLogic.setDictionaryEnabled(available);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The config is rebuilt first because startComposing and loadKeyboard below both read it.
        updateConfig(info);
        switcher.updateKeyboardTheme();
        // The switcher may have no view yet; the new view is installed before the keyboard is
        // loaded into it.
        if (switcher.getInputView() == null) {
            setInputView(onCreateInputView());
        }
        inputLogic.startComposing(combiningSpec(), config);
        loadKeyboard();
        switcher.onStartInputView(info, restarting);
        switcher.refreshOnShow();
        // Each editor starts with an empty, hidden strip.
        hideSuggestions();
    }

    private String combiningSpec() {
        InputMethodSubtype subtype = LanguageManager.getInstance().getCurrentSubtype();
        // The current subtype's extra value is handed to InputLogic as is; without a subtype it is
        // null.
        return subtype == null ? null : subtype.getExtraValue();
    }

    private void loadKeyboard() {
        // Before the input view exists there is nothing to load into, so the call does nothing.
        if (switcher.getInputView() != null) {
            switcher.loadKeyboard(getCurrentInputEditorInfo(), config, getAutoCaps(), getRecapitalize());
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The word in progress is finished while the editor connection is still valid, before the
        // view and the framework finish.
        inputLogic.finishInput();
        if (switcher.getInputView() != null) {
            switcher.onFinishInputView(finishingInput);
        }
        super.onFinishInputView(finishingInput);
    }

    /** The keyboard went away: the next start closes any top panel, and no key stays pressed. */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        switcher.markNeedsReset();
        switcher.resetMainKeyboard();
    }

    @Override
    public void onFinishInput() {
        // cancel drops only a pending suggestion update; shift, resume and retry messages stay
        // queued.
        inputLogic.finishInput();
        suggestionPanel.cancel();
        super.onFinishInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // InputLogic returns true only when the move calls for a shift change, so other selection
        // changes leave the keyboard alone.
        if (inputLogic.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, config)) {
            switcher.requestShiftUpdate(getAutoCaps(), getRecapitalize());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.getInstance().onConfigurationChanged(newConfig);
        // Switcher state is saved before the keyboard is rebuilt for the new configuration.
        switcher.saveState();
        if (isInputViewShown()) {
            loadKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed only when the switcher handles it; otherwise the framework's default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInputViewShown() && switcher.handleBackPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** While the tool bar's search field waits for text (GIF search), the keys type into it. */
    @Override
    public InputConnection getCurrentInputConnection() {
        // switcher is null until onCreate runs; while the tool bar field is editing, all key input
        // goes to it instead of the editor.
        EditTextToolBarView field = switcher == null ? null : switcher.getEditTextToolbar();
        return field != null && field.isEditing() ? field.getInputConnection() : super.getCurrentInputConnection();
    }

    /**
     * The keys move between the editor and the search field: the word in progress is finished
     * where it was typed, and typing starts afresh at the new place.
     */
    public void moveTyping(Runnable move) {
        // The three steps run in this order so that the pending word is committed to the old
        // connection and composing restarts on the new one.
        inputLogic.finishInput();
        move.run();
        inputLogic.startComposing(combiningSpec(), config);
    }

    /** The language typed in. */
    public Locale getLocale() {
        // Falls back to the device locale only while no config exists; updateConfig assigns config
        // before it reads the locale.
        return config != null ? config.locale : Locale.getDefault();
    }

    public boolean isHardKeyboard() {
        Configuration c = getResources().getConfiguration();
        // Counts as a hard keyboard only when the device has keys and they are exposed.
        return c.keyboard != Configuration.KEYBOARD_NOKEYS && c.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    /** KeyboardSet flags of the keyboard to build: the language key when languages can be switched. */
    public int getKeyboardFlags() {
        return TypingSettings.getInstance().hasMultipleLanguages(true) ? KeyboardSet.FLAG_LANGUAGE_KEY : 0;
    }

    /** The centres of the keys typing the code points, as x, y pairs; null without a keyboard. */
    public int[] getKeyCoordinates(int[] codePoints) {
        Keyboard keyboard = switcher.getCurrentKeyboard();
        return keyboard == null ? null : keyboard.getKeyCoordinates(codePoints);
    }

    /** The event InputLogic runs before a sentence end: it brings the keyboard view up to date. */
    public EmojiToken getRefreshEventBeforeSentenceEnd() {
        return EmojiToken.ofKey(-10, -1, -1, false);
    }

    /** The event InputLogic runs after a sentence end in fields that capitalise sentences: the keyboard view's refresh. */
    public EmojiToken getRefreshEventAfterSentenceEnd() {
        return EmojiToken.ofKey(-10, -1, -1, false);
    }

    private int getAutoCaps() {
        return inputLogic.getCapsMode(config);
    }

    private int getRecapitalize() {
        return inputLogic.getBatchInputIndex();
    }

    /** Shifts the keyboard as the text before the cursor asks. */
    public void updateInputView() {
        switcher.requestShiftUpdate(getAutoCaps(), getRecapitalize());
    }

    // ---- keys from the keyboard view and the panels

    /** A key went down on the keyboard view. */
    public void onPressKey(int code, boolean singlePointer) {
        FeedbackManager.getInstance().playFeedback(code, 0, 0);
        switcher.onPressKey(code, singlePointer, getAutoCaps(), getRecapitalize());
    }

    /** A key went up; withSliding when the finger slid onto it. */
    public void onReleaseKey(int code, boolean withSliding) {
        switcher.onReleaseKey(code, withSliding, getAutoCaps(), getRecapitalize());
    }

    /** The finger that slid over keys went up. */
    public void onFinishSlidingInput() {
        switcher.onFinishSlidingInput(getAutoCaps(), getRecapitalize());
    }

    /**
     * A key was typed: a character (positive code) or one of the KeyCodes (-1 shift, -3 symbols,
     * -5 delete, -10 next language, -25 back to the keys, the panel keys...).
     */
    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        // -25 is handled before InputLogic, so neither InputLogic nor the switcher's onCodeInput
        // sees it.
        if (code == -25) {
            switcher.handleBack();
            return;
        }
        // -10 switches language first, then still goes through InputLogic and the switcher like
        // any key.
        if (code == -10) {
            LanguageManager.getInstance().switchLanguageByOffset(this, 1);
        }
        // The switcher is told of the code after the edit, so the caps mode it gets reflects the
        // new text.
        afterInput(inputLogic.handleKeyEventInput(config, EmojiToken.ofKey(code, x, y, isKeyRepeat),
                switcher.getKeyboardMode(), STYLE_TYPING, suggestionPanel));
        switcher.onCodeInput(code, getAutoCaps(), getRecapitalize());
    }

    /** A key typing a text (".com") was typed. */
    public void onTextInput(String text) {
        // -4 marks text input, both in the event and in what the switcher is told.
        afterInput(inputLogic.handleTextInput(config, EmojiToken.fromSequence(text, -4),
                switcher.getKeyboardMode(), suggestionPanel));
        switcher.onCodeInput(-4, getAutoCaps(), getRecapitalize());
    }

    private void afterInput(InputTransaction transaction) {
        // Shift update 1 refreshes at once; 2 waits 100 ms through MSG_SHIFT, after the editor has
        // applied the edit.
        if (transaction.getShiftUpdate() == 1) {
            updateInputView();
        } else if (transaction.getShiftUpdate() == 2) {
            suggestionPanel.sendEmptyMessageDelayed(SuggestionPanel.MSG_SHIFT, 100);
        }
        if (transaction.needsSuggestions()) {
            // Posting replaces any pending update, so a burst of keys gives a single suggestion
            // request.
            suggestionPanel.postUpdateSuggestions(STYLE_TYPING);
        }
    }

    /** Commits text to the field, as typed (an emoji, a clipboard item). */
    @Override
    public void commitText(String text) {
        // Committed text takes the same path as a text key, so InputLogic and the shift state stay
        // in step.
        onTextInput(text);
    }

    /** Commits recognised speech. */
    public void commitVoiceText(String text) {
        onTextInput(text);
    }

    /** Sends a picture to the app being typed in. */
    @Override
    public void sendImage(String path) {
        EditorInfo info = getCurrentInputEditorInfo();
        try {
            // Without editor info the package is null; if no app handles the share, onShareFailed
            // runs instead.
            ShareHelper.shareToPackage(this, path, info == null ? null : info.packageName);
        } catch (ActivityNotFoundException e) {
            ShareHelper.onShareFailed(this);
        }
    }

    @Override
    public void onSuggestionPicked(InputEvent.SuggestedWord suggestion) {
        afterInput(inputLogic.handleSuggestionPicked(config, suggestion, switcher.getKeyboardMode(),
                STYLE_TYPING, suggestionPanel));
    }

    // ---- gestures

    public void onStartBatchInput() {
        inputLogic.onStartBatchInput(config, switcher, suggestionPanel);
    }

    public void onUpdateBatchInput(PointerBuffer batch) {
        inputLogic.onUpdateBatchInput(config, batch, switcher);
    }

    public void onEndBatchInput(PointerBuffer batch) {
        inputLogic.onEndBatchInput(batch);
    }

    public void onCancelBatchInput() {
        inputLogic.onCancelBatchInput(suggestionPanel);
    }

    // ---- languages and settings

    /** The language changed: the keyboard and dictionaries follow it. */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        // The word in progress is finished under the old language, then config, composing and the
        // keyboard are rebuilt for the new one.
        inputLogic.finishInput();
        updateConfig(getCurrentInputEditorInfo());
        inputLogic.startComposing(combiningSpec(), config);
        loadKeyboard();
    }

    /** The language key held down: the picker of the keyboard's languages, over the keyboard. */
    public void showLanguagePicker() {
        new LanguagePickerDialog(this, LanguageManager.getInstance().getAvailableLanguages(), this, 0)
                .showAt(switcher.getInputView());
    }

    /** The settings or enabled languages changed. */
    public void refreshSettings() {
        updateConfig(getCurrentInputEditorInfo());
        // The new config reaches the switcher before the main keyboard settings are refreshed and
        // the keyboard is reloaded.
        switcher.onSettingsChanged(config);
        switcher.refreshMainKeyboardSettings();
        loadKeyboard();
    }

    // ---- the suggestion strip

    /** New suggestions from InputLogic. */
    @Override
    public void onSuggestions(InputEvent suggestions) {
        // InputLogic records the suggestions before the strip shows them.
        inputLogic.setSuggestedWords(suggestions, config, suggestionPanel);
        showSuggestionStrip(suggestions);
    }

    @Override
    public void onDismiss() {
        hideSuggestions();
    }

    public void hideSuggestions() {
        // Hiding means sending empty suggestions, which both clears InputLogic's list and hides
        // the strip.
        onSuggestions(InputEvent.EMPTY);
    }

    private void showSuggestionStrip(InputEvent suggestions) {
        SuggestionStripView strip = switcher.getSuggestionStrip();
        if (strip != null) {
            strip.setSuggestions(switcher, suggestions, false, false, false);
            // The strip is visible only when there are suggestions.
            strip.setStripVisibility(!suggestions.isEmpty(), suggestions.isEmpty());
        }
    }

    /** What InputLogic asks of the suggestion strip and of the keyboard while it works. */
    public interface InputCallback {
        /** Drops the suggestion update asked for. */
        void cancel();

        /** Asks for a suggestion update of the given style. */
        void postUpdateSuggestions(int inputStyle);

        /**
         * True while a suggestion update is waiting to run.
         */
        boolean isPending();

        /** Shows suggestions (during a gesture, tail true for the final ones). */
        void showSuggestions(InputEvent suggestions, boolean tail);

        /** Resumes the suggestions for the word at the cursor, at once or a little later. */
        void postResumeSuggestions(boolean fromTypedText, boolean later);

        /** Tries again, soon, to read the editor after the cursor moved. */
        void retrySelectionUpdateLater(boolean resume, int remainingTries);
    }

    /**
     * Bound to the main looper, so every handler runs on the UI thread whatever thread posted it;
     * each post first removes the pending message of its kind.
     */
    public final class SuggestionPanel extends Handler implements InputCallback {
        static final int MSG_UPDATE = 1, MSG_SHIFT = 2, MSG_RESUME = 3, MSG_RETRY = 4;

        SuggestionPanel() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // arg1 carries the input style given to postUpdateSuggestions.
                    inputLogic.updateSuggestionsOrPredictions(config, msg.arg1);
                    break;
                case MSG_SHIFT:
                    updateInputView();
                    break;
                case MSG_RESUME:
                    // arg1 is 1 when resuming from typed text.
                    inputLogic.restartSuggestionsAtCursor(config, msg.arg1 == 1, 0);
                    break;
                case MSG_RETRY:
                    // arg1 is the resume flag and arg2 the tries left; the panel passes itself so
                    // InputLogic can post the next try.
                    inputLogic.retrySelectionUpdate(msg.arg1 == 1, msg.arg2, this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void cancel() {
            removeMessages(MSG_UPDATE);
        }

        @Override
        public void postUpdateSuggestions(int inputStyle) {
            removeMessages(MSG_UPDATE);
            // A 100 ms debounce: three keys typed 40 ms apart give one update, 100 ms after the
            // last key.
            sendMessageDelayed(obtainMessage(MSG_UPDATE, inputStyle, 0), 100);
        }

        @Override
        public boolean isPending() {
            return hasMessages(MSG_UPDATE);
        }

        @Override
        public void showSuggestions(InputEvent suggestions, boolean tail) {
            // The tail flag is ignored; interim and final gesture suggestions are shown the same
            // way.
            showSuggestionStrip(suggestions);
        }

        @Override
        public void postResumeSuggestions(boolean fromTypedText, boolean later) {
            removeMessages(MSG_RESUME);
            // later waits 500 ms; otherwise the delay is 0, which still runs after the current
            // message rather than inside this call.
            sendMessageDelayed(obtainMessage(MSG_RESUME, fromTypedText ? 1 : 0, 0), later ? 500 : 0);
        }

        @Override
        public void retrySelectionUpdateLater(boolean resume, int remainingTries) {
            removeMessages(MSG_RETRY);
            // Each retry replaces the pending one and runs 100 ms later, with the number of tries
            // left carried in arg2.
            sendMessageDelayed(obtainMessage(MSG_RETRY, resume ? 1 : 0, remainingTries), 100);
        }

        /** Asks for a suggestion update of the given style (a recorrection, 5, when the cursor left the words). */
        public void setState(int inputStyle) {
            postUpdateSuggestions(inputStyle);
        }

        /** Resumes the suggestions of the word at the cursor. */
        public void showSuggestions(boolean fromTypedText, boolean later) {
            postResumeSuggestions(fromTypedText, later);
        }

        /** The suggestions of a finished gesture: the first one is committed. */
        public void showTail(InputEvent suggestions) {
            // Passes the final gesture suggestions to InputLogic together with the switcher.
            inputLogic.onTailBatchInputCompleted(config, suggestions, switcher);
        }

        public void setSuggestions(InputEvent suggestions, boolean show) {
            inputLogic.setSuggestedWords(suggestions, config, this);
            // With show false the suggestions are only recorded in InputLogic and the strip is
            // left as it is.
            if (show) {
                showSuggestionStrip(suggestions);
            }
        }

        /** Suggestions for the word the cursor went back to. */
        public void updateSuggestions(InputEvent suggestions) {
            setSuggestions(suggestions, true);
        }
    }
}
