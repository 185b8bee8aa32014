/*
 * Holds the engineer-info table name, its CREATE statement and the column-name constants. The
 * DBOpenHelper uses the CREATE statement to build the schema, and DBAccesser uses the constants
 * for every query. Because both share these strings, renaming a constant changes the schema only
 * on a new install, while an existing database keeps its old columns.
 */
package com.elvifen.engineer.db;

public class DBConstantDefine {
    public static final String ENGINEER_INFO_TABLE = "tab_engineer_info";
    /**
     * IF NOT EXISTS lets the statement run again without failing on an existing table. The id
     * column is filled automatically, so DBAccesser never writes it.
     */
    public static final String create_table_engineer_info = "CREATE TABLE IF NOT EXISTS " + ENGINEER_INFO_TABLE
            + " (" + EngineerInfoColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + EngineerInfoColumns.PHONE + " VARCHAR(12),"
            + EngineerInfoColumns.NICK_NAME + " VARCHAR(64),"
            + EngineerInfoColumns.HEAD_IMAGE + " VARCHAR(256),"
            + EngineerInfoColumns.LOCAL_IMAGE + " VARCHAR(256),"
            + EngineerInfoColumns.NAME_AUTH + " VARCHAR(1),"
            + EngineerInfoColumns.SKILL_AUTH + " VARCHAR(1),"
            + EngineerInfoColumns.MONEY_AUTH + " VARCHAR(1),"
            + EngineerInfoColumns.PRAISE_NUM + " INTEGER,"
            + EngineerInfoColumns.GENERAL_NUM + " INTEGER,"
            + EngineerInfoColumns.POOR_NUM + " INTEGER,"
            + EngineerInfoColumns.VOLUME + " INTEGER,"
            + EngineerInfoColumns.AMOUNT + " INTEGER,"
            + EngineerInfoColumns.MONEY + " INTEGER,"
            + EngineerInfoColumns.INVITE_CODE + " VARCHAR(64),"
            + EngineerInfoColumns.ENGINEER_ID + " VARCHAR(64)"
            + ");";


    /**
     * Column names shared by the schema string above and by every Cursor and ContentValues access
     * in DBAccesser. Of these, localImage and id are only in the schema and are never read or
     * written by DBAccesser.
     */
    public static final class EngineerInfoColumns {
        public static final String ID = "id";
        public static final String PHONE = "phone";
        public static final String NICK_NAME = "nickName";
        public static final String HEAD_IMAGE = "headImage";
        public static final String LOCAL_IMAGE = "localImage";
        public static final String NAME_AUTH = "nameAuth";
        public static final String SKILL_AUTH = "skillAuth";
        public static final String MONEY_AUTH = "moneyAuth";
        public static final String PRAISE_NUM = "praiseNum";
        public static final String GENERAL_NUM = "generalNum";
        public static final String POOR_NUM = "poorNum";
        public static final String VOLUME = "volume";
        public static final String AMOUNT = "amount";
        public static final String MONEY = "money";
        public static final String INVITE_CODE = "inviteCode";
        public static final String ENGINEER_ID = "engineerId";
    }
}
