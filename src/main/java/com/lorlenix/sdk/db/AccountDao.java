/*
 * Static helpers over the SQLite "account" table, each opening a DatabaseHelper on the app
 * context. saveAccount updates the row for a uid or inserts one when none exists. updatePassword
 * and updateToken only update an existing row, so an unknown uid writes nothing. Each of these
 * three writers stamps timestamp with the current epoch milliseconds, and queryAccounts sorts by
 * it descending, so the account written last comes first. The writers close their cursor and
 * helper, while the cursor from queryAccounts stays open for the caller.
 */
package com.lorlenix.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.lorlenix.sdk.utils.SdkUtils;

import java.util.Date;

public class AccountDao {

    /**
     * 查询
     *
     * @return cursor 的 count为0表示没有查询到
     */
    public static Cursor queryAccounts() {
        DatabaseHelper dbHelper = new DatabaseHelper(SdkUtils.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null columns select every column. The caller must close the returned cursor, and an
        // empty table gives a count of 0.
        Cursor cursor = db.query("account", null, null, null, null, null, "timestamp DESC");
        return cursor;
    }

    public static void updatePassword(@NonNull String uid, @NonNull String pwd) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("pwd", pwd);
        // Refreshing the timestamp moves this account to the top of queryAccounts.
        values.put("timestamp", new Date().getTime());

        DatabaseHelper dbHelper = new DatabaseHelper(SdkUtils.getAppContext());
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        Cursor cursor = dataBase.query("account", null, "uid = ?", new String[]{uid}, null, null, null);
        // The query only checks that the uid exists. If it does not, nothing is updated or
        // inserted.
        if (cursor.getCount() > 0) {
            dataBase.update("account", values, "uid = ?", new String[]{uid}); //执行更新操作并交给系统完成
        }
        cursor.close();
        dbHelper.close();
    }

    public static void saveAccount(@NonNull String uid, @NonNull String account, @NonNull String pwd, @NonNull String token, @NonNull String loginType, @NonNull String phone) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());
        values.put("login_type", loginType);
        values.put("phone", phone);

        DatabaseHelper dbHelper = new DatabaseHelper(SdkUtils.getAppContext());
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        Cursor cursor = dataBase.query("account", null, "uid = ?", new String[]{uid}, null, null, null);
        // On a match, every listed column is overwritten, including token and phone; otherwise a
        // new row is inserted with the same values.
        if (cursor.getCount() > 0) {
            dataBase.update("account", values, "uid = ?", new String[]{uid}); //执行更新操作并交给系统完成
        } else {
            dataBase.insert("account", null, values);
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * whereClause and whereArgs pass straight to SQLiteDatabase.delete, where a null whereClause
     * deletes every row.
     */
    public static void deleteAccount(String whereClause, String[] whereArgs) {
        DatabaseHelper dbHelper = new DatabaseHelper(SdkUtils.getAppContext());
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.delete("account", whereClause, whereArgs);
        dbHelper.close();
    }

    public static void updateToken(@NonNull String uid, @NonNull String token) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("token", token);
        // The token update also refreshes timestamp, so this account sorts first afterwards.
        values.put("timestamp", new Date().getTime());

        DatabaseHelper dbHelper = new DatabaseHelper(SdkUtils.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("account", null, "uid = ?", new String[]{uid}, null, null, null);
        if (cursor.getCount() > 0) {
            db.update("account", values, "uid = ?", new String[]{uid});    //执行更新操作并交给系统完成
        }
        cursor.close();
        dbHelper.close();
    }
}
