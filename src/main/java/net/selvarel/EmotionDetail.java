/*
 * EmotionPackageSpec implements it by returning its descImgUrl.
 */
package net.selvarel;

/** What the reward screen shows of a sticker package. */
public interface EmotionDetail {
    String getImageUrl();
}
