/*
 * Opens or creates the local SQLite file that holds the device table, and creates tbDevice the
 * first time the file is opened.
 */
package com.norrovik.jingcaiyi.leddevice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class dbCreat extends SQLiteOpenHelper {
    private static final String TAG = dbCreat.class.getSimpleName();
    private static final String DATABASE_NAME = "milight.db";
    /**
     * Raising this makes the helper call onUpgrade on existing files instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TB_DEVICE = "tbDevice";

    public dbCreat(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file does not exist yet; the statements execute in list
        // order.
        ArrayList<String> tableSqls = createTables();
        int size = tableSqls.size();
        for (int i = 0; i < size; i++) {
            db.execSQL(tableSqls.get(i));

        }

    }

    private ArrayList<String> createTables() {
        ArrayList<String> sqls = new ArrayList<String>();
        // Every column except _id is not null, and mac has no unique constraint, so the same mac
        // can be stored more than once.
        String tbDeviceSql = "create table if not exists tbDevice(_id integer primary key autoincrement,mac varchar(32) not null,name varchar(32) not null,status smallint not null,onoff smallint not null,cpassword varchar(32) not null,devicenum varchar(32) not null,devicetimeon varchar(32) not null,devicetimeoff varchar(32) not null,password varchar(32) not null)";
        sqls.add(tbDeviceSql);
        Log.d("debug", "creat sql");
        return sqls;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
