/*
 * Stores Account objects as rows of tb_users through the db handle opened by DBHelper, mapping
 * each Account property to a column named by the constants below. Rows are addressed either by the
 * integer _id or by the account text, and the Account overloads of update and delete pass through
 * to the _id versions. insertOrUpdate looks a row up by account, then either updates it or inserts
 * a new one, so account serves as the merge key.
 */
package com.obvivan.salehelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obvivan.salehelper.entity.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountManage extends DBHelper<Account> {

    private static final String T_USERS = "tb_users";

    private static final String _ID = "_id";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String USERNAME = "username";
    private static final String AVATAR = "avatar";
    private static final String TOKEN = "token";
    /**
     * The Houses property is kept in the column named signtime.
     */
    private static final String HOUSE = "signtime";

    public AccountManage(Context context) {
        super(new MySQLiteOpenHelper(context));
    }

    @Override
    public List<Account> query() {
        // Null columns, selection and order read every column of every row, and an empty table
        // yields an empty list.
        Cursor cursor = db.query(T_USERS, null, null, null, null, null, null);
        Account user;
        List<Account> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            user = new Account();
            user.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
            user.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
            user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            user.setName(cursor.getString(cursor.getColumnIndex(USERNAME)));
            user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
            user.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            user.setHouses(cursor.getString(cursor.getColumnIndex(HOUSE)));
            list.add(user);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    @Override
    public Account query(int _id) {
        return null;
    }

    @Override
    public long insert(Account account) {

        // _id is left out so the database assigns it, and the return is the new row id, or -1 on
        // failure.
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, account.getAccount());
        cv.put(PASSWORD, account.getPassword());
        cv.put(USERNAME, account.getName());
        cv.put(AVATAR, account.getAvatar());
        cv.put(TOKEN, account.getToken());
        cv.put(HOUSE, account.getHouses());
        return db.insert(T_USERS, null, cv);
    }

    /**
     * Matches on the account text rather than _id, so every row with that account changes, and the
     * count of affected rows is returned.
     */
    public int update(String acc, ContentValues cv) {
        return db.update(T_USERS, cv, ACCOUNT + " = ?", new String[]{acc});
    }

    @Override
    public int update(int _id, ContentValues cv) {
        return db.update(T_USERS, cv, _ID + " = ?", new String[]{_id + ""});
    }

    @Override
    public int update(Account account) {
        // All six data columns are overwritten from the object, and the target row is picked only
        // by getId, so the Account must carry the id of an existing row.
        int id = account.getId();
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, account.getAccount());
        cv.put(PASSWORD, account.getPassword());
        cv.put(USERNAME, account.getName());
        cv.put(AVATAR, account.getAvatar());
        cv.put(TOKEN, account.getToken());
        cv.put(HOUSE, account.getHouses());

        return update(id, cv);
    }

    @Override
    public int delete(int _id) {
        return db.delete(T_USERS, _ID + " = ?", new String[]{_id + ""});
    }

    @Override
    public int delete(Account account) {
        int id = account.getId();
        return delete(id);
    }

    public int delete(String account) {
        return db.delete(T_USERS, ACCOUNT + " = ?", new String[]{account});
    }

    public void insertOrUpdate(Account account) {
        String querySql = "SELECT * FROM " + T_USERS + " WHERE " + ACCOUNT + " = ?";
        Cursor c = db.rawQuery(querySql, new String[]{account.getAccount()});
        if (c.getCount() >= 1) {
            c.moveToFirst();
            // The stored _id is copied into the caller's Account so that update targets this row;
            // with several matches only the first is used.
            account.setId(c.getInt(c.getColumnIndex(_ID)));
            this.update(account);
        } else {
            insert(account);
        }
        if (c != null) {
            c.close();
        }
    }
}
