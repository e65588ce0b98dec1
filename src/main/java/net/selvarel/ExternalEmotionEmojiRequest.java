package net.selvarel;

/** The emoji plugin catalogue request. */
public class ExternalEmotionEmojiRequest extends BatchRequest {
}
