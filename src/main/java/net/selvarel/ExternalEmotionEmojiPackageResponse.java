package net.selvarel;

/** The emoji plugin catalogue response. */
public class ExternalEmotionEmojiPackageResponse extends EmotionEmojiResponse {
}
