/*
 * SQLite helper that keeps a list of name strings in one "records" table. Each public method opens
 * the database, runs one statement and closes it again; the shared database field only holds that
 * connection in between.
 */
package net.selvarel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

public class RecentGifHistory extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "haha.db";

    private static Integer DATABASE_VERSION = 1;

    private SQLiteDatabase database;

    public RecentGifHistory(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table records (id integer primary key autoincrement, name varchar(200),tab varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public void deleteRecord(String name) {
        database = getWritableDatabase();
        // Removes every row with this name, which matters because addRecord does not prevent
        // duplicates.
        database.delete("records", "name = ?", new String[]{name});
        database.close();
    }

    public ArrayList<String> getRecords() {
        ArrayList<String> result = new ArrayList<String>();
        database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select name from records", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (name != null) {
                result.add(name);
            }
        }

        // Rows are reversed from the query's order, so when the query returns them in id order the
        // latest insert comes first. Null names were already skipped.
        Collections.reverse(result);
        cursor.close();
        database.close();
        return result;
    }

    public void addRecord(String name) {
        database = getWritableDatabase();
        database.execSQL("insert into records(name) values(?)", new Object[]{name});
        database.close();
    }
}
