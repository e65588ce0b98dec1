/*
 * Only forwards maxSize; each entry counts 1 unless sizeOf is overridden, so 50 means 50 entries.
 */
package net.selvarel;

import android.support.v4.util.LruCache;

/**
 * LruCache whose capacity is a count of entries by default; subclasses give sizeOf, create and
 * entryRemoved.
 */
public class SizedLruCache<K, V> extends LruCache<K, V> {

    public SizedLruCache(int maxSize) {
        super(maxSize);
    }
}
