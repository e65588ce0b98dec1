/*
 * Sits between gesture input and suggestions: start arms it only when an InputLogic exists, each
 * update copies the trail into the composing word and requests suggestions, and the tail result
 * disarms it and passes the words to InputLogic. The active flag is the only state; cancel and
 * reset both clear it, and updates that arrive while inactive are dropped.
 */
package net.selvarel;

import com.fennotix.core.dict.LatinIME;

/**
 * Turns the pointer trail of a gesture into suggestions while the gesture runs, and into the
 * word to commit when it ends. IDLE is the processor of an input logic that has not started.
 */
public final class BatchInputProcessor {
    /**
     * With a null InputLogic, start never activates and request answers InputEvent.EMPTY at once.
     */
    public static final BatchInputProcessor IDLE = new BatchInputProcessor(null);
    /** Suggestion request styles: while a gesture goes on, and when it has ended. */
    static final int UPDATE_BATCH = 4, TAIL_BATCH = 5;

    private final InputLogic inputLogic;
    private boolean active;

    public BatchInputProcessor(InputLogic inputLogic) {
        this.inputLogic = inputLogic;
    }

    public boolean isActive() {
        return active;
    }

    public void start() {
        active = inputLogic != null;
    }

    public void cancel() {
        active = false;
    }

    public void reset() {
        active = false;
    }

    /** The gesture goes on: shows the suggestions for the trail so far. */
    public void updateBatchInput(PointerBuffer batch, int sequence) {
        update(batch, sequence, false);
    }

    /** The gesture ended: its best suggestion gets committed. */
    public void end(PointerBuffer batch, int sequence) {
        update(batch, sequence, true);
    }

    public void request(int style, int sequence, SuggestionGenerator.SuggestionCallback callback) {
        if (inputLogic == null) {
            // Here the callback runs synchronously, before request returns.
            callback.onSuggestions(InputEvent.EMPTY);
        } else {
            inputLogic.requestSuggestions(style, sequence, callback);
        }
    }

    private void update(PointerBuffer batch, int sequence, final boolean tail) {
        // Drops updates after the tail result or a cancel, so late trail events leave the
        // composing word alone.
        if (!active) {
            return;
        }
        // setBatchPoints also marks the composing word as a gesture.
        inputLogic.composingWord.setBatchPoints(batch);
        request(tail ? TAIL_BATCH : UPDATE_BATCH, sequence, new SuggestionGenerator.SuggestionCallback() {
            @Override
            public void onSuggestions(InputEvent suggestions) {
                LatinIME.getInstance().suggestionPanel.showSuggestions(suggestions, tail);
                // active is cleared only when the tail result arrives, so updates sent before then
                // are still processed.
                if (tail) {
                    active = false;
                    inputLogic.showTailBatchInputResult(suggestions);
                }
            }
        });
    }
}
