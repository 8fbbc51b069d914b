/*
 * Creates the search history database with a single table and shares one helper instance across
 * the process. The table and column names are public so other code can build its queries.
 */
package com.iflytek.cyber.car.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库，单例。文件名含 "search_history"，退出登录时由 LoginCleaner 删除。
 */
public class SearchHistoryOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "search_history.db";

    public static final String TABLE_NAME = "search_history";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TIME = "time";

    private static SearchHistoryOpenHelper instance;

    private SearchHistoryOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SearchHistoryOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds no activity.
            instance = new SearchHistoryOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, "
                + NAME + " text, " + TIME + " text" + ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
