package net.selvarel;

/** An emoji plugin as the catalogue sends it. */
public class EmojiPackageInfo extends EmotionEmojiPackageSpec {
}
