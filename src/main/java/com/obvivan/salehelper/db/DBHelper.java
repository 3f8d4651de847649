/*
 * Base class for table managers: it opens a database from the given SQLiteOpenHelper at
 * construction and leaves query, insert, update and delete to subclasses, which all work through
 * the shared db field.
 */
package com.obvivan.salehelper.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public abstract class DBHelper<T> {
    protected SQLiteDatabase db;
    protected SQLiteOpenHelper mOpenHelper;

    public DBHelper(SQLiteOpenHelper mOpenHelper) {
        this.mOpenHelper = mOpenHelper;
        getConnection();
    }

    /**
     * 获取链接
     */
    public void getConnection() {
        // After disConnection the field still holds a closed database, so the isOpen check is what
        // lets this call reopen it.
        if (db == null || !db.isOpen()) {
            db = mOpenHelper.getReadableDatabase();
        }
    }

    /**
     * 断开链接
     */
    public void disConnection() {
        if (db != null) {
            db.close();
        }
    }

    public abstract List<T> query();

    public abstract T query(int _id);

    public abstract long insert(T t);

    public abstract int update(int _id, ContentValues cv);

    public abstract int update(T t);

    public abstract int delete(int _id);

    public abstract int delete(T t);

}
