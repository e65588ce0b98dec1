/*
 * Re-exposes RecordFlag.FEATURED as a constant; it is the same enum value.
 */
package net.selvarel;

/** The RecordFlag values DictionaryManager tests with ConfigFactory.hasFlag. */
public interface RecordFlags {
    RecordFlag FEATURED = RecordFlag.FEATURED;
}
