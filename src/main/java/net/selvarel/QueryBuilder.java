/*
 * Builds a SELECT for one record class. where and and both add to one WhereClause, orderBy keeps
 * only the latest ordering, and limit sets the row count. Each returns this, so calls chain.
 */
package net.selvarel;

/** A SELECT over the table of a record class: where/and conditions, one ORDER BY and a LIMIT. */
public class QueryBuilder<T> {
    final Class<T> type;
    final WhereClause where = new WhereClause();
    String orderBy;
    /**
     * Stays -1 until limit is called, which by limit's rule means no limit.
     */
    int limit = -1;

    QueryBuilder(Class<T> type) {
        this.type = type;
    }

    public static <T> QueryBuilder<T> from(Class<T> type) {
        return new QueryBuilder<>(type);
    }

    public static <T> QueryBuilder<T> forClass(Class<T> type) {
        return from(type);
    }

    public static <T> QueryBuilder<T> of(Class<T> type) {
        return from(type);
    }

    public QueryBuilder<T> where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public QueryBuilder<T> and(String column, String op, Object value) {
        return where(column, op, value);
    }

    /** True sorts descending (newest first for ids and times). */
    public QueryBuilder<T> orderBy(String column, boolean descending) {
        // Example: orderBy("id", true) stores "id" DESC, with the column wrapped in double quotes.
        orderBy = '"' + column + (descending ? "\" DESC" : "\" ASC");
        return this;
    }

    /** A negative count means no limit. */
    public QueryBuilder<T> limit(int count) {
        limit = count;
        return this;
    }
}
