/*
 * Opens the app's own SQLite database, ketangwai, which holds per-user learning progress and daily
 * statistics, as opposed to the word data read from FilePath.DB.
 */
package com.solritra.words4.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUserHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    /**
     * Package-visible so that DBWord.isTableExistes can find this database's file through
     * Context.getDatabasePath.
     */
    static final String DATABASE_NAME = "ketangwai";

    public static final String LearnProgressTable = "LearnProgress";

    public DBUserHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // l_submit and is_submit default to 0 when an insert leaves them out.
        String sql = "CREATE TABLE LearnProgress(l_id\tINTEGER PRIMARY KEY  AUTOINCREMENT, u_email\tnvarchar(50)," +
                "l_unit\tint,l_time\tdatetime,l_submit\tint default(0))";

        db.execSQL(sql);


        sql = "create table LearnStatistics(t_id\tINTEGER PRIMARY KEY  AUTOINCREMENT,l_date\tdate,t_num\tint,email nvarchar(50)," +
                "is_submit\tint default(0))";


        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS LearnProgress");

    }

}
