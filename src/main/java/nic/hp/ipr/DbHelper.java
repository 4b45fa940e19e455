package nic.hp.ipr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

public class DbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = decode("cHJlc3NyZWxlYXNlcy5kYg==");
    public static final String TABLE_NAME_GAZETTES = decode("cmVsZWFzZXM=");
    public static final String COLUMN_NAME_ID = decode("aWQ=");
    public static final String COLUMN_NAME_TITLE = decode("dGl0bGU=");
    public static final String COLUMN_NAME_NUMBER = decode("bnVtYmVy");
    public static final String COLUMN_NAME_OTHER = decode("b3RoZXI=");
    public static final String COLUMN_NAME_LANG = decode("bGFuZw==");
    public static final String COLUMN_IMAGE_URL = decode("dXJs");
    public static final String TABLE_NAME_LAST_UPDATE = decode("bGFzdHVwZGF0ZQ==");
    public static final String COLUMN_NAME_LAST_UPDATE = decode("cmVmcmVzaGVk");
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String PRIMARY_KEY_AUTO_INCREMENT = " INTEGER primary key autoincrement ";
    public static final String TAG_DEBUG = "DEBUG";
    private static String decode(String base64)
    {
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        return new String(decodedBytes);
    }
    private static final String SQL_CREATE_TABLE_ANNOUNCEMENT =
            "CREATE TABLE " + DbHelper.TABLE_NAME_GAZETTES + " (" +
                    DbHelper.COLUMN_NAME_ID  + PRIMARY_KEY_AUTO_INCREMENT + COMMA_SEP +
                    DbHelper.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    DbHelper.COLUMN_NAME_NUMBER + TEXT_TYPE + COMMA_SEP +
                    DbHelper.COLUMN_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    DbHelper.COLUMN_NAME_LANG + TEXT_TYPE + COMMA_SEP +
                    DbHelper.COLUMN_NAME_OTHER + TEXT_TYPE +
                    " )";
    private static final String SQL_CREATE_TABLE_LAST_UPDATE =
            "CREATE TABLE " + DbHelper.TABLE_NAME_LAST_UPDATE + " (" +
                    DbHelper.COLUMN_NAME_ID  + PRIMARY_KEY_AUTO_INCREMENT + COMMA_SEP +
                    DbHelper.COLUMN_NAME_LAST_UPDATE + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ANNOUNCEMENT =
            "DROP TABLE IF EXISTS " + DbHelper.TABLE_NAME_GAZETTES;

    private static final String SQL_DELETE_LAST_UPDATE =
            "DROP TABLE IF EXISTS " + DbHelper.TABLE_NAME_LAST_UPDATE;

    DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        db.rawQuery("PRAGMA journal_mode=DELETE", null).close();
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ANNOUNCEMENT);
        db.execSQL(SQL_CREATE_TABLE_ANNOUNCEMENT);
        db.execSQL(SQL_DELETE_LAST_UPDATE);
        db.execSQL(SQL_CREATE_TABLE_LAST_UPDATE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
