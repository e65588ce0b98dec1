/*
 * Extends an update entry with one extra string; every other field comes from UpdateEntry.
 */
package net.selvarel;

/** The update info of the remote config; dateString is the gray date of external emotions. */
public class UpdateInfo extends UpdateEntry {
    String dateString;

    public String getDateString() {
        return dateString;
    }
}
