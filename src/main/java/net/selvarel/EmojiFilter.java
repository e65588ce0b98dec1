/*
 * Declares only the contract: process gets the list of events already given out along with the new
 * one, and reset clears whatever the filter holds back.
 */
package net.selvarel;

import java.util.ArrayList;

/**
 * A step that key events pass through before they reach the text: it may hold events back and
 * give them out joined or reordered.
 */
public interface EmojiFilter {
    /** Takes the next event, with the events given out so far; returns the event to apply. */
    EmojiToken process(ArrayList<EmojiToken> all, EmojiToken token);

    /** The text the filter holds back. */
    CharSequence getText();

    void reset();
}
