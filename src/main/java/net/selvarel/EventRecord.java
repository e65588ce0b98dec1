/*
 * The two-argument constructor stamps time with System.currentTimeMillis(); the no-argument one
 * leaves key and identifier null and time 0.
 */
package net.selvarel;

/** A server event (download done and so on) about one item. */
public class EventRecord extends StructBase {
    String key;
    String identifier;
    long time;

    public EventRecord() {
    }

    public EventRecord(String key, String identifier) {
        this.key = key;
        this.identifier = identifier;
        this.time = System.currentTimeMillis();
    }
}
