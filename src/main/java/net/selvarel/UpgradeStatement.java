package net.selvarel;

/** SQL that brings a table up to its record class; statements are separated by ';'. */
public class UpgradeStatement {
    final String sql;

    public UpgradeStatement(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
