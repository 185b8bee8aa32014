/*
 * Opens the engineer.db file and builds its schema through a single version-step path. A fresh
 * install goes through onCreate, which forwards to onUpgrade from version 0, so a new install and
 * an upgrade run the same table-creation step.
 */
package com.elvifen.engineer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvifen.engineer.util.LogUtil;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBOpenHelper";

    private static final String DBNAME = "engineer.db";
    private static final int CURRENT_DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, CURRENT_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "create database version " + CURRENT_DB_VERSION);
        // Old version 0 meets the check below for version 1, so the table gets created.
        onUpgrade(db, 0, CURRENT_DB_VERSION);
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade, so an older
     * build opens a newer file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "update database from " + oldVersion + " to " + newVersion);
        // Creates the table only when crossing into version 1. Going from 1 to 1 or higher has no
        // step and runs no SQL.
        if ((oldVersion < CURRENT_DB_VERSION)
                && (newVersion >= CURRENT_DB_VERSION)) {
            LogUtil.i(TAG, "update database: " + CURRENT_DB_VERSION);
            db.execSQL(DBConstantDefine.create_table_engineer_info);
        }
    }
}
