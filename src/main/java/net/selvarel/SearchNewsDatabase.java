package net.selvarel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

/* Stores the news search terms entered by the user in a single table.
   Each record holds one search term in the "name" column.
 */
public class SearchNewsDatabase extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "search_news.db"; //Unique file name
    private static Integer DATABASE_VERSION = 1;
    private SQLiteDatabase database;                        // Raw connection

    public SearchNewsDatabase(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version alone would leave the schema
        // unchanged.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Start db - have only one table type
    @Override
    public void onCreate(SQLiteDatabase database) {
        // addRecord never fills the tab column.
        database.execSQL("create table records (id integer primary key autoincrement, name varchar(200),tab varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    //Self-explanatory names - remove name(search term) from db
    public void deleteRecord(String name) {
        database = getWritableDatabase();
        // Duplicates are allowed on insert, so this removes every copy of the term.
        database.delete("records", "name = ?", new String[]{name});
        database.close();
    }

    //Returns all the elements present in the SQL database
    public ArrayList<String> getRecords() {
        ArrayList<String> result = new ArrayList<String>();
        database = getReadableDatabase();
        // There is no ORDER BY here. The newest-first reversal depends on rows coming back in
        // insertion order.
        Cursor cursor = database.rawQuery("select name from records", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // Rows with a null name are left out.
            if (name != null) {
                result.add(name);
            }
        }

        Collections.reverse(result); //Reorder to make the newest elements at the beginning of the list
        cursor.close();
        database.close();
        return result;
    }

    //Add name(search term) to db
    public void addRecord(String name) {
        // A fresh connection is opened and closed on every call.
        database = getWritableDatabase();
        database.execSQL("insert into records(name) values(?)", new Object[]{name});
        database.close();
    }
}
