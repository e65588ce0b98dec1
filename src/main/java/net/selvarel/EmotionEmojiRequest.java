/*
 * Fills the inherited clientInfo and name; the no-argument constructor leaves both for the caller
 * to set.
 */
package net.selvarel;

/** The emoji plugin catalogue request as EmotionManager builds it. */
public class EmotionEmojiRequest extends ExternalEmotionEmojiRequest {
    public EmotionEmojiRequest() {
    }

    public EmotionEmojiRequest(ClientInfo clientInfo, String name) {
        this.clientInfo = clientInfo;
        this.name = name;
    }
}
