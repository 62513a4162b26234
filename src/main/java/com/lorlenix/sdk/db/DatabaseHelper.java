/*
 * Opens the local SQLite account database and creates the account table the first time the file is
 * made.
 */
package com.lorlenix.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wy_sdk_account.db";

    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run without failing on a database that already has the
        // table; _id is assigned automatically.
        db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, account TEXT, pwd TEXT, token TEXT, timestamp INTEGER, login_type TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
