/*
 * Declares the rongyundata.db database at schema version 1 and, when the database file is first
 * created, builds the single tablerongyun table whose columns are listed in onCreate.
 */
package com.obvivan.salehelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RongYunDataOpenHelper extends SQLiteOpenHelper{

    public static final String KEY_ROWID = "_id";
    public static final String KEY_RONGYUN = "tablerongyun";

	public RongYunDataOpenHelper(Context context) {
		super(context, "rongyundata.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // _id is the integer primary key and userId is declared UNIQUE, so SQLite rejects a second
        // row carrying an existing userId.
        String sql = "CREATE TABLE "
                + RongYunDataOpenHelper.KEY_RONGYUN
                + "(" + RongYunDataOpenHelper.KEY_ROWID + " INTEGER PRIMARY KEY,"
                + "content" + " TEXT ,"
                + "title" + " TEXT ,"
                + "count" + " INTEGER ,"
                + "up_time" + " long ,"
                + "type" + " INTEGER ,"
                + "name" + " TEXT ,"
                + "headImageUrl" + " TEXT ,"
                + "isTop" + " INTEGER ,"
                + "currentUser" + " INTEGER ,"
                + "userId" + " INTEGER UNIQUE"
                + ",message TEXT "
                + ",position INTEGER "
                +")";
        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
