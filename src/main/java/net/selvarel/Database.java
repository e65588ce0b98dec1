/*
 * Maps plain Java objects to SQLite rows by reflection. meta scans a class once and caches its
 * field and column arrays and its key index. ensureTable turns that metadata into CREATE TABLE and
 * CREATE INDEX statements once per class per instance. query, insert, update and delete then build
 * their SQL from the same metadata, converting field values to SQLite through values and back
 * through value. Only create opens a connection; a Database made with new has a null db.
 */
package net.selvarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small ORM over one SQLite database. A record class maps to a table (Table/DbTable, else its
 * simple name) whose columns are its instance fields (Column/DbColumn/DbField/Property/PrimaryKey
 * give the names; static, transient and Ignore fields are left out). A table is created the first
 * time its class is used. Values always go to SQLite as bound arguments.
 */
public class Database {
    static final String TAG = "Database";

    /**
     * Called from SQLiteOpenHelper.onUpgrade, inside the helper's upgrade transaction, with a
     * Database already pointing at the upgrading connection, so it may run execSql, dropTable or
     * queries for the migration.
     */
    public interface DatabaseListener {
        void onUpgrade(Database database, int oldVersion, int newVersion);
    }

    /** Table layout of a record class. */
    static final class Meta {
        String table;
        Field[] fields;
        String[] columns;
        /**
         * Index into fields and columns, which are parallel arrays in table order. It stays -1
         * when no key is found, and then queryById, update and delete fail with
         * ArrayIndexOutOfBoundsException.
         */
        int key = -1;
        boolean autoIncrement;
    }

    /**
     * Shared by every Database instance and touched only inside the synchronized meta, so each
     * class is scanned once per process.
     */
    static final Map<Class<?>, Meta> METAS = new HashMap<>();

    SQLiteDatabase db;
    /**
     * Per instance, the classes whose table ensureTable has already created; dropTable removes an
     * entry, so the next use creates the table again.
     */
    final Map<Class<?>, Boolean> created = Collections.synchronizedMap(new HashMap<Class<?>, Boolean>());
    /**
     * Read only by insertAll.
     */
    boolean allowTransaction;
    boolean debug;

    /** Opens (and creates or upgrades) the database file; the listener handles version upgrades. */
    public static Database create(Context context, String name, int version, final DatabaseListener listener) {
        final Database database = new Database();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            // Empty because tables are created lazily by ensureTable when a class is first used.
            @Override
            public void onCreate(SQLiteDatabase sqlite) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion) {
                // Set before the listener runs because getWritableDatabase has not returned yet;
                // without it, the listener's calls would find db still null.
                database.db = sqlite;
                if (listener != null) {
                    listener.onUpgrade(database, oldVersion, newVersion);
                }
            }
        };
        database.db = helper.getWritableDatabase();
        return database;
    }

    public void setAllowTransaction(boolean allow) {
        allowTransaction = allow;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    static synchronized Meta meta(Class<?> type) {
        Meta m = METAS.get(type);
        if (m != null) {
            return m;
        }
        m = new Meta();
        Table t = type.getAnnotation(Table.class);
        DbTable dt = type.getAnnotation(DbTable.class);
        // Precedence is a non-empty Table name, then a non-empty DbTable name, then the simple
        // class name.
        m.table = t != null && !t.name().isEmpty() ? t.name() : dt != null && !dt.name().isEmpty() ? dt.name() : type.getSimpleName();
        List<Field> fields = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        int autoKey = -1;
        // Superclass columns first, so the base record's columns lead the table.
        List<Class<?>> chain = new ArrayList<>();
        // Walking up the hierarchy and inserting each class at index 0 puts the root first, e.g.
        // [Base, Record], stopping before Object.
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            chain.add(0, k);
        }
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                // Lets read, values and insert later get and set private fields.
                f.setAccessible(true);
                // A PrimaryKey field takes precedence, and if several carry it, the last one wins.
                // An AutoIncrement field without PrimaryKey is only remembered as a fallback, and
                // again the last one wins.
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    m.key = fields.size();
                } else if (f.isAnnotationPresent(AutoIncrement.class)) {
                    autoKey = fields.size();
                }
                fields.add(f);
                columns.add(columnName(f));
            }
        }
        if (m.key < 0) {
            // Fallback order: the AutoIncrement field, else a column named "id", else -1 from
            // indexOf.
            m.key = autoKey >= 0 ? autoKey : columns.indexOf("id");
        }
        m.fields = fields.toArray(new Field[0]);
        m.columns = columns.toArray(new String[0]);
        // Example: @PrimaryKey @AutoIncrement long id gives true; the same annotations on a String
        // field give false, so the table gets a plain PRIMARY KEY.
        m.autoIncrement = m.key >= 0 && m.fields[m.key].isAnnotationPresent(AutoIncrement.class)
                && "INTEGER".equals(sqlType(m.fields[m.key].getType()));
        METAS.put(type, m);
        return m;
    }

    static String columnName(Field f) {
        String n = null;
        // Only the first annotation present, in this order, is read, so Column(name="") beside
        // DbColumn(name="x") still yields the field name.
        if (f.isAnnotationPresent(Column.class)) n = f.getAnnotation(Column.class).name();
        else if (f.isAnnotationPresent(DbColumn.class)) n = f.getAnnotation(DbColumn.class).name();
        else if (f.isAnnotationPresent(DbField.class)) n = f.getAnnotation(DbField.class).name();
        else if (f.isAnnotationPresent(Property.class)) n = f.getAnnotation(Property.class).name();
        else if (f.isAnnotationPresent(PrimaryKey.class)) n = f.getAnnotation(PrimaryKey.class).name();
        return n == null || n.isEmpty() ? f.getName() : n;
    }

    static String sqlType(Class<?> c) {
        if (c == String.class) return "TEXT";
        if (c == byte[].class) return "BLOB";
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) return "REAL";
        // Every other type, including int, long, boolean and any unlisted class, becomes INTEGER,
        // but value can read back only the types it lists.
        return "INTEGER";
    }

    /** Creates the table of a class and its indexes if they are missing. */
    void ensureTable(Class<?> type) {
        if (created.containsKey(type)) {
            return;
        }
        Meta m = meta(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(m.table).append("\" (");
        for (int i = 0; i < m.fields.length; i++) {
            Field f = m.fields[i];
            sql.append(i == 0 ? "" : ", ").append('"').append(m.columns[i]).append("\" ").append(sqlType(f.getType()));
            if (i == m.key) {
                sql.append(m.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            if (f.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        // IF NOT EXISTS leaves an existing table untouched, so a field added to a class gets no
        // column there unless an ALTER TABLE adds one, for instance from the listener's onUpgrade.
        exec(sql.append(')').toString());
        for (int i = 0; i < m.fields.length; i++) {
            if (m.fields[i].isAnnotationPresent(Index.class)) {
                exec("CREATE INDEX IF NOT EXISTS \"idx_" + m.table + "_" + m.columns[i] + "\" ON \"" + m.table + "\" (\"" + m.columns[i] + "\")");
            }
        }
        // Recorded only after every statement succeeded; if one throws, the class is tried again
        // on its next use.
        created.put(type, Boolean.TRUE);
    }

    void exec(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
        db.execSQL(sql);
    }

    Cursor rawQuery(String sql, String[] args) {
        if (debug) {
            Log.d(TAG, sql);
        }
        return db.rawQuery(sql, args);
    }

    /** Runs SQL given by the code; several statements may be separated by ';'. */
    public void execSql(String sql) {
        // Splits on every ';' with no regard to quoting and skips blank pieces, e.g. "A; B;" runs
        // "A" and then " B".
        for (String statement : sql.split(";")) {
            if (!statement.trim().isEmpty()) {
                exec(statement);
            }
        }
    }

    public boolean tableExists(Class<?> type) {
        // Reads sqlite_master without calling ensureTable, so it reports the real state and
        // creates nothing.
        Cursor c = rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {meta(type).table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public void dropTable(Class<?> type) {
        exec("DROP TABLE IF EXISTS \"" + meta(type).table + "\"");
        created.remove(type);
    }

    public <T> List<T> queryAll(Class<T> type) {
        return query(QueryBuilder.from(type));
    }

    public <T> List<T> queryAll(QueryBuilder<T> query) {
        return query(query);
    }

    public <T> List<T> queryList(QueryBuilder<T> query) {
        return query(query);
    }

    public <T> List<T> query(QueryBuilder<T> query) {
        // Creating the table first means that querying a class never used before yields an empty
        // list instead of a no-such-table error.
        ensureTable(query.type);
        Meta m = meta(query.type);
        String where = query.where.getSql();
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(m.table).append('"');
        // A null WHERE text omits the clause and a negative limit omits LIMIT; orderBy is appended
        // as raw SQL text.
        if (where != null) sql.append(" WHERE ").append(where);
        if (query.orderBy != null) sql.append(" ORDER BY ").append(query.orderBy);
        if (query.limit >= 0) sql.append(" LIMIT ").append(query.limit);
        Cursor c = rawQuery(sql.toString(), query.where.getArgs());
        try {
            List<T> list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                list.add(read(query.type, m, c));
            }
            return list;
        } finally {
            c.close();
        }
    }

    /** The first matching row, or null. */
    public <T> T queryFirst(QueryBuilder<T> query) {
        List<T> list = query(query.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(QueryBuilder<T> query) {
        return queryFirst(query);
    }

    public <T> T queryById(Class<T> type, Object id) {
        Meta m = meta(type);
        // Matches on the key column, so the class needs a key.
        return queryFirst(QueryBuilder.from(type).where(m.columns[m.key], "=", id));
    }

    private <T> T read(Class<T> type, Meta m, Cursor c) {
        try {
            // Needs a no-argument constructor of any visibility; a missing one, or any other
            // reflective failure, surfaces as the IllegalStateException below.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (int i = 0; i < m.fields.length; i++) {
                int col = c.getColumnIndex(m.columns[i]);
                // A column that is absent from the cursor or holds NULL leaves the field at
                // whatever the constructor set.
                if (col >= 0 && !c.isNull(col)) {
                    m.fields[i].set(obj, value(m.fields[i].getType(), c, col));
                }
            }
            return obj;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + type.getName(), e);
        }
    }

    private static Object value(Class<?> t, Cursor c, int col) {
        if (t == String.class) return c.getString(col);
        if (t == byte[].class) return c.getBlob(col);
        if (t == long.class || t == Long.class) return c.getLong(col);
        if (t == int.class || t == Integer.class) return c.getInt(col);
        if (t == short.class || t == Short.class) return c.getShort(col);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(col);
        // Any non-zero integer reads as true, matching the 1 and 0 that values writes.
        if (t == boolean.class || t == Boolean.class) return c.getInt(col) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(col);
        if (t == float.class || t == Float.class) return c.getFloat(col);
        // Reached for field types that sqlType maps to INTEGER but that have no reader here; read
        // wraps the exception.
        throw new IllegalArgumentException("column type " + t);
    }

    /** The given columns (all when none are named) of obj, except an auto-increment key still unset. */
    private ContentValues values(Object obj, Meta m, String... only) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < m.fields.length; i++) {
            // Column names must match exactly; an empty only array keeps every column.
            if (only.length > 0 && !contains(only, m.columns[i])) {
                continue;
            }
            Object v = StructBase.get(m.fields[i], obj);
            // An unset key, null or 0, is left out so SQLite assigns the next id; a non-zero key
            // is written as given.
            if (i == m.key && m.autoIncrement && (v == null || ((Number) v).longValue() == 0)) {
                continue;
            }
            String column = m.columns[i];
            // Booleans are stored as 1 or 0 and Float or Double as double; every other value is
            // taken as a Number and stored as long.
            if (v == null) cv.putNull(column);
            else if (v instanceof String) cv.put(column, (String) v);
            else if (v instanceof byte[]) cv.put(column, (byte[]) v);
            else if (v instanceof Boolean) cv.put(column, (Boolean) v ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(column, ((Number) v).doubleValue());
            else cv.put(column, ((Number) v).longValue());
        }
        return cv;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) return true;
        }
        return false;
    }

    private long insert(Object obj, int conflict) {
        Class<?> type = obj.getClass();
        ensureTable(type);
        Meta m = meta(type);
        // Returns the new rowid; with CONFLICT_IGNORE, a row that was not inserted because of a
        // conflict gives -1.
        long row = db.insertWithOnConflict(m.table, null, values(obj, m), conflict);
        // A new auto-increment key is given back to the record.
        if (row != -1 && m.autoIncrement) {
            try {
                Field f = m.fields[m.key];
                Object v = f.get(obj);
                // Only a still-unset key is overwritten. Example: an int id of 0 and rowid 42
                // leave id == 42; a long field gets the rowid unchanged.
                if (v == null || ((Number) v).longValue() == 0) {
                    Class<?> t = f.getType();
                    f.set(obj, t == int.class || t == Integer.class ? (Object) (int) row : (Object) row);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return row;
    }

    /** Inserts a row; a row with the same key is an error. */
    public long insert(Object obj) {
        return insert(obj, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Inserts a row unless one with the same key exists. */
    public long insertOrIgnore(Object obj) {
        return insert(obj, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Inserts a row, replacing one with the same key. */
    public long replace(Object obj) {
        return insert(obj, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long save(Object obj) {
        // REPLACE removes a row with the same key before inserting, so save on a record whose
        // auto-increment key is 0 always adds a new row.
        return replace(obj);
    }

    public long saveOrUpdate(Object obj) {
        return replace(obj);
    }

    /** Inserts every record, in one transaction when transactions are allowed. */
    public void insertAll(List<?> list) {
        // With transactions allowed, a failing insert ends the transaction without marking it
        // successful, so every row of the list is rolled back; without them, rows inserted before
        // the failure stay.
        if (allowTransaction) {
            db.beginTransaction();
        }
        try {
            for (Object obj : list) {
                insert(obj);
            }
            if (allowTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                db.endTransaction();
            }
        }
    }

    /** Writes the named columns (all when none are named) of the row with obj's key. */
    public int update(Object obj, String... columns) {
        Class<?> type = obj.getClass();
        ensureTable(type);
        Meta m = meta(type);
        ContentValues cv = values(obj, m, columns);
        // The key only selects the row and is never rewritten; if no other column remains,
        // SQLiteDatabase.update throws for the empty values.
        cv.remove(m.columns[m.key]);
        // Returns the number of rows changed, which is 0 when no row has that key.
        return db.update(m.table, cv, "\"" + m.columns[m.key] + "\" = ?", new String[] {keyOf(obj, m)});
    }

    public int delete(Object obj) {
        Class<?> type = obj.getClass();
        ensureTable(type);
        Meta m = meta(type);
        return db.delete(m.table, "\"" + m.columns[m.key] + "\" = ?", new String[] {keyOf(obj, m)});
    }

    public int delete(Class<?> type, WhereClause where) {
        ensureTable(type);
        // A null WHERE text deletes every row of the table.
        return db.delete(meta(type).table, where.getSql(), where.getArgs());
    }

    public int deleteWhere(Class<?> type, WhereClause where) {
        return delete(type, where);
    }

    public int deleteAll(Class<?> type) {
        ensureTable(type);
        return db.delete(meta(type).table, null, null);
    }

    private static String keyOf(Object obj, Meta m) {
        Object v = StructBase.get(m.fields[m.key], obj);
        // The key is sent as text, and SQLite applies the INTEGER column's affinity, so "5" still
        // matches 5. Booleans become "1" or "0", as values stores them, and a null key becomes the
        // text "null".
        return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
    }
}
