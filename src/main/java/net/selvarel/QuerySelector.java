/*
 * Only forwards from to QueryBuilder.from, giving the same builder.
 */
package net.selvarel;

/** Another entry to QueryBuilder. */
public class QuerySelector {
    public static <T> QueryBuilder<T> from(Class<T> type) {
        return QueryBuilder.from(type);
    }
}
