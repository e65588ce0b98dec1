package net.selvarel;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

/** Compares a stored table with its record class. */
public class SqlUpgradeHelper {
    /** ALTER TABLE statements adding the columns the class has and the table lacks; null if none. */
    public static UpgradeStatement createUpgradeStatement(Database db, Class<?> type) {
        Database.Meta meta = Database.meta(type);
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + meta.table + "\")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex));
            }
        } finally {
            c.close();
        }
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < meta.columns.length; i++) {
            // columns[i] and fields[i] must describe the same column. Example: a table with a and
            // b, and a class mapping a, b and c, gives one statement that adds c.
            if (!existing.contains(meta.columns[i])) {
                sql.append("ALTER TABLE \"").append(meta.table).append("\" ADD COLUMN \"").append(meta.columns[i])
                        .append("\" ").append(Database.sqlType(meta.fields[i].getType())).append(';');
            }
        }
        return sql.length() == 0 ? null : new UpgradeStatement(sql.toString());
    }
}
