/*
 * Maps a timestamp to a label and reports whether it lies in an active window.
 */
package net.selvarel;

public interface VariantWindow {

    public String labelAt(long timestamp);

    public boolean isActiveAt(long timestamp);

}
