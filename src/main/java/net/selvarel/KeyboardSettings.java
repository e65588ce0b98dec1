/*
 * Funnels every keyboard action into three calls: onCodeInput, commitText and sendImage. The extra
 * default methods are aliases that forward to onCodeInput unchanged, so an implementer writes only
 * the three abstract methods. getInstance picks the running LatinIME or falls back to the no-op
 * DEFAULT.
 */
package net.selvarel;

import com.fennotix.core.dict.LatinIME;

/**
 * The keyboard's action listener: panels and tool bars send key codes, text and images through it
 * to the editor. LatinIME implements it; DEFAULT (also named INSTANCE) ignores everything until a
 * real listener is set.
 */
public interface KeyboardSettings {
    KeyboardSettings DEFAULT = new KeyboardSettings() {
        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void commitText(String text) {
        }

        @Override
        public void sendImage(String path) {
        }
    };
    /**
     * Interface fields are constants, so INSTANCE is always the same no-op object as DEFAULT;
     * getInstance is the call that reaches a running service.
     */
    KeyboardSettings INSTANCE = DEFAULT;

    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void commitText(String text);

    void sendImage(String path);

    // The panels send the same key code under these names.
    default void sendKey(int code, int x, int y, boolean isKeyRepeat) {
        onCodeInput(code, x, y, isKeyRepeat);
    }

    default void sendKeyEvent(int code, int x, int y, boolean isKeyRepeat) {
        onCodeInput(code, x, y, isKeyRepeat);
    }

    default void sendKeyCode(int code, int x, int y, boolean isKeyRepeat) {
        onCodeInput(code, x, y, isKeyRepeat);
    }

    default void handleKeyCode(int code, int x, int y, boolean isKeyRepeat) {
        onCodeInput(code, x, y, isKeyRepeat);
    }

    default void i(int code, int x, int y, boolean isKeyRepeat) {
        onCodeInput(code, x, y, isKeyRepeat);
    }

    default KeyboardConfig getConfig() {
        // Builds a fresh KeyboardConfig on every call from the gesture setting current at that
        // moment.
        return new KeyboardConfig(InputSettings.getInstance().isGestureInputEnabled());
    }

    /** The running keyboard service, or DEFAULT while none runs. */
    static KeyboardSettings getInstance() {
        LatinIME ime = LatinIME.getInstance();
        // Never returns null, so callers can call through the result without a check.
        return ime != null ? ime : DEFAULT;
    }
}
