/*
 * Callbacks a GIF panel uses to report a picked category or closing.
 */
package net.selvarel;

public interface GifSelectionListener {
	void onGifSelected(String arg);
	void onClose();
}
