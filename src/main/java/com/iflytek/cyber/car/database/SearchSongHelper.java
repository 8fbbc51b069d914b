/*
 * Keeps a history of searched song names in a local SQLite table and returns up to 20 distinct
 * names. insert passes each song name through StringUtils.deleteBracket and stamps it with the
 * current time, query reads rows ordered by descending id, and clear deletes every row.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSongHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "search_song.db";

    private static final String TABLE_NAME = "search_song";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String TIME = "time";

    public SearchSongHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The autoincrement id follows insertion order, and query sorts on it in descending order.
        String sql = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, "
                + NAME + " text, " + TIME + " text" + ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public void insert(@NonNull Song song) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, StringUtils.deleteBracket(song.name));
        // Epoch milliseconds are stored as text, so a time of 1000 ms is saved as the string
        // "1000".
        values.put(TIME, "" + System.currentTimeMillis());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public List<String> query() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select distinct " + NAME + " from " +
                TABLE_NAME + " order by " + ID + " desc limit 20";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(NAME));
            list.add(name);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void clear() {
        SQLiteDatabase db = getReadableDatabase();
        // Deletes all rows but leaves the table, so later inserts keep working.
        String sql = "delete from " + TABLE_NAME;
        db.execSQL(sql);
    }
}
