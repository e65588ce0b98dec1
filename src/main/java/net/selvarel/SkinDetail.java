/*
 * Single accessor for the image URL the reward screen loads.
 */
package net.selvarel;

/** What the reward screen shows of a store skin. */
public interface SkinDetail {
    String getImageUrl();
}
