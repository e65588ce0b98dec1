/*
 * Static helpers that treat a null collection or map as empty instead of throwing, plus lookup,
 * mapping, copying and map-merging helpers. The lookup and mapping helpers take two small callback
 * interfaces: KeyExtractor gives find the key to match, and Transformer gives transform each
 * output element. Several methods are aliases of one implementation.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-safe collection helpers. */
public final class CollectionUtils {

    /** Gives the key an element is looked up by. */
    public interface KeyExtractor<T, K> {
        K getKey(T item);
    }

    public interface Transformer<F, T> {
        T apply(F from);
    }

    private CollectionUtils() {
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(Map<?, ?> m) {
        return m == null ? 0 : m.size();
    }

    public static int sizeOf(Collection<?> c) { return size(c); }

    public static boolean isEmpty(Collection<?> c) {
        return size(c) == 0;
    }

    /** Number of non-null elements, 0 for null. */
    public static int nonNull(Collection<?> c) {
        int n = 0;
        if (c != null) {
            for (Object o : c) {
                if (o != null) {
                    n++;
                }
            }
        }
        return n;
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    /** A fresh list with the same elements; empty for null. */
    public static <T> List<T> copyOf(Collection<? extends T> c) {
        return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
    }

    public static <T> List<T> copyList(Collection<? extends T> c) { return copyOf(c); }

    /** First element whose key equals the given key (null matches null), or null. */
    public static <T, K> T find(Iterable<T> items, K key, KeyExtractor<? super T, ? extends K> extractor) {
        if (items != null) {
            for (T item : items) {
                K k = extractor.getKey(item);
                // equals is called on the searched key, so the extractor may return null without
                // failing; a null or empty iterable gives null, and the extractor must not be null
                // once there are elements.
                if (key == null ? k == null : key.equals(k)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <T, K> T findByKey(Iterable<T> items, K key, KeyExtractor<? super T, ? extends K> extractor) { return find(items, key, extractor); }

    public static <F, T> List<T> transform(Collection<? extends F> c, Transformer<? super F, ? extends T> t) {
        // The list is presized from size(c), and a null collection yields an empty list, never
        // null.
        List<T> out = new ArrayList<T>(size(c));
        if (c != null) {
            for (F f : c) {
                out.add(t.apply(f));
            }
        }
        return out;
    }

    /** Copies every entry of from into to; a later call wins for a key already present. */
    public static <K, V> void mergeInto(Map<? extends K, ? extends V> from, Map<K, V> to) {
        if (from != null && to != null) {
            // If either map is null nothing happens; entries of from overwrite entries of to that
            // have the same key.
            to.putAll(from);
        }
    }

    /** Maps each value of from back to its key in to, so every variant of a resource finds its base id. */
    public static <K, V> void putAllInto(Map<? extends K, ? extends V> from, Map<V, K> to) {
        // Inverts the mapping so each value becomes a key. When two keys share a value, the one
        // iterated last wins, e.g. {a=1, b=1} leaves 1 pointing to a or b depending on iteration
        // order. Neither map may be null.
        for (Map.Entry<? extends K, ? extends V> e : from.entrySet()) {
            to.put(e.getValue(), e.getKey());
        }
    }

    public static boolean isEqual(Collection<?> a, Collection<?> b) {
        return a == null ? b == null : a.equals(b);
    }
}
