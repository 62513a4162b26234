/*
 * Wraps a query cursor and builds a UserInfo from its current row. Each column is looked up by
 * name, so the column order of the query does not matter; timestamp is read as a long and every
 * other column as a string.
 */
package com.lorlenix.sdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.sdk.api.info.UserInfo;

/**
 * 把 AccountDao 查询出的一行转成 UserInfo
 */
public class UserInfoCursor extends CursorWrapper {

    public UserInfoCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads whichever row the cursor is on, so the caller must first move it onto a row
     * (moveToFirst or moveToNext). Before the first row or after the last, the Cursor contract
     * raises an exception.
     */
    public UserInfo getUserInfo() {
        return new UserInfo(getString(getColumnIndex("uid")),
                getString(getColumnIndex("account")),
                getString(getColumnIndex("pwd")),
                getString(getColumnIndex("token")),
                getString(getColumnIndex("login_type")),
                getString(getColumnIndex("phone")),
                getLong(getColumnIndex("timestamp")));
    }
}
