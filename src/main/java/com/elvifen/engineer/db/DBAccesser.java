/*
 * Gives the app one shared gateway to the local engineer-info table. Callers get the single
 * instance through getInstance, then read, insert, update or delete rows, which are matched by
 * phone number except in deleteUserInfo. Each data method wraps its work in openDatabase and
 * closeDatabase. These two share a reference counter, so overlapping callers reuse one writable
 * connection that is closed only after the last of them finishes. Database exceptions are printed
 * and swallowed: getUserInfo reports them as null, and the write methods return nothing.
 */
package com.elvifen.engineer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DBAccesser {
    /**
     * Helper built once in the private constructor; it creates the schema and hands out the
     * writable database on first use.
     */
    public DBOpenHelper openHelper;
    /**
     * Connection shared by all callers while mOpenCounter is above zero; it is replaced only when
     * the counter climbs from 0 back to 1.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static DBAccesser dbAccesser;

    private DBAccesser(Context context) {
        openHelper = new DBOpenHelper(context);
    }

    /**
     * Synchronized so two threads can't both see null and build two instances. Only the context
     * from the first call is used; later contexts are ignored.
     */
    public synchronized static DBAccesser getInstance(Context context) {
        if (dbAccesser == null) {
            dbAccesser = new DBAccesser(context);
        }
        return dbAccesser;
    }


    /**
     * Only the caller that lifts the counter from 0 to 1 asks the helper for a database. For
     * example, A opens (count 1, connection fetched), then B opens (count 2, same connection
     * returned). The counter is raised before getWritableDatabase, so if that call throws, the
     * caller's finally-block closeDatabase still brings the count back down.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = openHelper.getWritableDatabase();
        }
        LogUtil.v("---Database open counter: " + mOpenCounter.get());
        return mDatabase;
    }

    /**
     * Closes only when the count falls to 0. Continuing the example, A closes (count 1, connection
     * stays open for B), then B closes (count 0, connection closed). The null check covers a first
     * open that failed before mDatabase was ever set.
     */
    private synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
        LogUtil.v("---Database open counter: " + mOpenCounter.get());
    }


    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo(String phone) {
        // Stays null when no row matches the phone, so callers must handle a null result.
        UserInfo user = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();

            String selection = DBConstantDefine.EngineerInfoColumns.PHONE + " = ?";
            String[] selectionArgs = {phone};
            cursor = db.query(DBConstantDefine.ENGINEER_INFO_TABLE, null,
                    selection, selectionArgs, null, null, null);
            // Only the first matching row is read; any other rows with the same phone are ignored.
            if (cursor.moveToFirst()) {
                user = new UserInfo();
                user.setPhone(cursor.getString(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.PHONE)));
                user.setNickname(cursor.getString(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.NICK_NAME)));
                user.setHeadImage(cursor.getString(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.HEAD_IMAGE)));
                user.setNameAuth(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.NAME_AUTH)));
                user.setSkillAuth(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.SKILL_AUTH)));
                user.setMoneyAuth(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.MONEY_AUTH)));
                user.setPraise(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.PRAISE_NUM)));
                user.setGeneral(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.GENERAL_NUM)));
                user.setPoor(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.POOR_NUM)));
                user.setVolume(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.VOLUME)));
                user.setAmount(cursor.getInt(cursor
                        .getColumnIndex(DBConstantDefine.EngineerInfoColumns.AMOUNT)));
                // Read as a long to match the long-typed setter, while the other counters go
                // through getInt.
                user.setMoney(cursor.getLong(cursor.getColumnIndex(DBConstantDefine.EngineerInfoColumns.MONEY)));
                user.setInvitationCode(cursor.getString(cursor.getColumnIndex(DBConstantDefine.EngineerInfoColumns.INVITE_CODE)));
                user.setEngineerId(cursor.getString(cursor.getColumnIndex(DBConstantDefine.EngineerInfoColumns.ENGINEER_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a partly filled object, is reported to the caller as a null
            // user.
            user = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the cursor is closed, so the shared connection can't be closed under an
            // open cursor.
            closeDatabase();
        }
        return user;
    }

    /**
     * Writes one column, named by the caller, on every row whose phone matches. The value is
     * always stored as a string, and if no row matches nothing changes.
     */
    public void updateEngineerInfo(String phone, String columnName, String columnValue) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put(columnName, columnValue);
            String whereClause = DBConstantDefine.EngineerInfoColumns.PHONE + " = ?";
            String[] whereArgs = {phone};
            db.update(DBConstantDefine.ENGINEER_INFO_TABLE, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void deleteUserInfo() {
        try {
            SQLiteDatabase db = openDatabase();
            // A null where clause removes every row, not just one user's.
            db.delete(DBConstantDefine.ENGINEER_INFO_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * With isInsert true, all 14 mapped columns are inserted as a new row without checking for an
     * existing phone. With isInsert false, an existing row found by phone is updated.
     */
    public void saveEngineerInfo(UserInfo user, boolean isInsert) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            if (isInsert) {
                values.put(DBConstantDefine.EngineerInfoColumns.PHONE, user.getPhone());
                values.put(DBConstantDefine.EngineerInfoColumns.NICK_NAME, user.getNickname());
                values.put(DBConstantDefine.EngineerInfoColumns.HEAD_IMAGE, user.getHeadImage());
                values.put(DBConstantDefine.EngineerInfoColumns.NAME_AUTH, user.getNameAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.SKILL_AUTH, user.getSkillAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.MONEY_AUTH, user.getMoneyAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.PRAISE_NUM, user.getPraise());
                values.put(DBConstantDefine.EngineerInfoColumns.GENERAL_NUM, user.getGeneral());
                values.put(DBConstantDefine.EngineerInfoColumns.POOR_NUM, user.getPoor());
                values.put(DBConstantDefine.EngineerInfoColumns.VOLUME, user.getVolume());
                values.put(DBConstantDefine.EngineerInfoColumns.AMOUNT, user.getAmount());
                values.put(DBConstantDefine.EngineerInfoColumns.MONEY, user.getMoney());
                values.put(DBConstantDefine.EngineerInfoColumns.INVITE_CODE, user.getInvitationCode());
                values.put(DBConstantDefine.EngineerInfoColumns.ENGINEER_ID, user.getEngineerId());
                db.insert(DBConstantDefine.ENGINEER_INFO_TABLE, null, values);
            } else {
                // The update path leaves phone, nickname, inviteCode and engineerId unchanged, so
                // a changed nickname must be saved through updateEngineerInfo or by inserting.
                values.put(DBConstantDefine.EngineerInfoColumns.HEAD_IMAGE, user.getHeadImage());
                values.put(DBConstantDefine.EngineerInfoColumns.NAME_AUTH, user.getNameAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.SKILL_AUTH, user.getSkillAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.MONEY_AUTH, user.getMoneyAuth());
                values.put(DBConstantDefine.EngineerInfoColumns.PRAISE_NUM, user.getPraise());
                values.put(DBConstantDefine.EngineerInfoColumns.GENERAL_NUM, user.getGeneral());
                values.put(DBConstantDefine.EngineerInfoColumns.POOR_NUM, user.getPoor());
                values.put(DBConstantDefine.EngineerInfoColumns.VOLUME, user.getVolume());
                values.put(DBConstantDefine.EngineerInfoColumns.AMOUNT, user.getAmount());
                values.put(DBConstantDefine.EngineerInfoColumns.MONEY, user.getMoney());
                String whereClause = DBConstantDefine.EngineerInfoColumns.PHONE + " = ?";
                // The user's own phone selects the row, so a phone not already stored updates
                // nothing.
                String[] whereArgs = {user.getPhone()};
                db.update(DBConstantDefine.ENGINEER_INFO_TABLE, values,
                        whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
}
