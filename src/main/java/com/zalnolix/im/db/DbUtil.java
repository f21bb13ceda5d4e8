/*
 * Opens the app's account database with a fixed file name and schema version, creating the
 * accounts table on first use. When the stored version is older than 2, onUpgrade drops and
 * recreates the table, so every saved account is lost.
 */
package com.zalnolix.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @功能描述 数据库存放账号信息
 *
 */
public class DbUtil extends SQLiteOpenHelper {
    private static final String DATABSE_NAME = "db_zalnolix_im.db";
    private static final int DATABASE_VERSION = 2;//数据库版本

    public DbUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABSE_NAME, null, DATABASE_VERSION);
    }

    public DbUtil(Context context) {
        super(context, DATABSE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: DbService inserts values by position as _id, username, headimg,
        // flag, password.
        String createAccounts = "CREATE TABLE  accounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE,headimg TEXT ,flag TEXT ,password TEXT)";
        db.execSQL(createAccounts);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS  accounts");
        onCreate(db);
    }

}
