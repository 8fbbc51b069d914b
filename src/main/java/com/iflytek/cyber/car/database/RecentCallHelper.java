/*
 * Keeps a local SQLite table of placed calls. insert adds one row per call. query returns every
 * row mapped back to RecentCall, newest first.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.iflytek.cyber.car.database.entity.RecentCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the calls placed from the app in its own SQLite database.
 */
public class RecentCallHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "recent_call.db";

    private static final String TABLE_NAME = "recent_call";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String TIME = "time";

    public RecentCallHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id is auto-incremented and time is stored as an integer of milliseconds.
        String sql = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, "
                + NAME + " text, " + PHONE + " text, " + TIME + " integer" + ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public void insert(@NonNull RecentCall recentCall) {
        // Each insert opens the helper's writable database and adds a new row. Duplicate calls
        // become separate rows.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, recentCall.name);
        values.put(PHONE, recentCall.phone);
        values.put(TIME, recentCall.time);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * All calls, newest first.
     */
    public List<RecentCall> query() {
        List<RecentCall> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                TIME + " desc, " + ID + " desc");
        while (cursor.moveToNext()) {
            RecentCall call = new RecentCall();
            call.name = cursor.getString(cursor.getColumnIndex(NAME));
            call.phone = cursor.getString(cursor.getColumnIndex(PHONE));
            call.time = cursor.getLong(cursor.getColumnIndex(TIME));
            list.add(call);
        }
        cursor.close();
        return list;
    }
}
