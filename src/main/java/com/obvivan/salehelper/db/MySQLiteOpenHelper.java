/*
 * Opens the file users.db at schema version 1 and builds table tb_users only when the database is
 * first created.
 */
package com.obvivan.salehelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机账号库：表 tb_users(AccountManage)，"houses" 存在 signtime 列
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context) {
		super(context, "users.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tb_users(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, password TEXT, "
				+ "username TEXT, avatar TEXT, token TEXT, signtime TEXT)");
	}

	/**
	 * With the version fixed at 1 this never runs. If the version is raised, an existing tb_users
	 * stays as it is, because nothing here alters it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
