package net.selvarel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "column op ?" conditions joined by AND; the values go to SQLite as bound arguments. */
public class WhereClause {
    static final List<String> OPERATORS = Arrays.asList("=", "==", "!=", "<>", "<", "<=", ">", ">=", "like", "LIKE");

    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public static WhereClause of(String column, String op, Object value) {
        return new WhereClause().and(column, op, value);
    }

    public WhereClause and(String column, String op, Object value) {
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("operator " + op);
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        if (value == null) {
            sql.append('"').append(column).append("\" IS ").append("!=".equals(op) || "<>".equals(op) ? "NOT NULL" : "NULL");
        } else {
            sql.append('"').append(column).append("\" ").append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    String getSql() {
        return sql.length() == 0 ? null : sql.toString();
    }

    String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
