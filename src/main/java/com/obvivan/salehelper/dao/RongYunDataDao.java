/*
 * Stores a per-login-user list of conversation rows (HomeData) in the SQLite table tablerongyun.
 * One shared instance, built by getInstance, owns a RongYunDataOpenHelper and a database handle.
 * openDB must set that handle before any query or update runs, and close clears it again. insert
 * tags every row with currentUser taken from User.getUserId(), and the other queries and updates
 * filter by a currentUser argument, so rows of different logins stay apart. The service (客服)
 * methods select rows with userId < 0, and queryAllDataTwo keeps only userId > 0. Both list
 * queries put pinned rows first.
 */
package com.obvivan.salehelper.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvivan.salehelper.bean.HomeData;
import com.obvivan.salehelper.db.RongYunDataOpenHelper;
import com.obvivan.salehelper.manage.User;

import java.util.LinkedList;

/**
 * 融云数据表的数据操作类
 */
public class RongYunDataDao {
	/**
	 * Lazily created shared instance; every caller after the first receives this same object.
	 */
	private static RongYunDataDao instance = null;
	/**
	 * Null until openDB runs and set back to null by close; the query and update methods use it
	 * directly, so they need openDB to have been called first.
	 */
	private SQLiteDatabase db;
	RongYunDataOpenHelper dbOpenHelper;

	// 类私有化
	private RongYunDataDao(Context context) {
		dbOpenHelper = new RongYunDataOpenHelper(context);
	}

	public static RongYunDataDao getInstance(Context context) {		     //这种实现方式只能在第一次调用的时候有效，之后的调用，就算实参不同，也只会走第一次
		if (instance == null) {
			synchronized (RongYunDataDao.class) {                          //通过线程同步来获取实例锁
				if (instance == null) {                                    //考虑到线程安全，只能在第一次调用的时候被实例化
					instance = new RongYunDataDao(context);
				}
			}
		}
		return instance;
	}
	/**
	* 打开数据库
	*/
	public void openDB() {
		// Each call replaces the held handle with the helper's writable database, so calling it
		// again simply points db at that database once more.
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * 获取SQLiteDatabase对象
	 */
	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The null check turns a repeated close into a no-op. A close failure is only logged, and
		// db is still cleared so a later openDB starts fresh.
		if (db != null) {
			try {
				db.close();
			} catch (Throwable t) {
				Log.e("dbclose_error", "dbclose_error");
			}
			db = null;
		}
	}

	/**
	 * 插入数据 currentUser 字段是为区分不同登录用户
	 */
	public void insert(HomeData body) {
		// Inserts unconditionally, so inserting twice for the same userId and currentUser leaves
		// two rows; the single-row queries below then read only the first match.
		ContentValues values = new ContentValues();
		values.put("content", body.getContent());
		values.put("title", body.getTitle());
		values.put("count", body.getCount());
		values.put("up_time", body.getUp_time());
		values.put("type", body.getType());
		values.put("name", body.getName());
		values.put("headImageUrl", body.getHeadImageUrl());
	    values.put("isTop", body.getIsTop());
	    values.put("userId", body.getUserId());
	    values.put("message", body.getMessage());
	    values.put("position", body.getPosition());
	    // The owner comes from the logged-in user, not from body, so a row is tagged to whoever is
	    // logged in at insert time and later lookups must pass that same id.
	    values.put("currentUser", Integer.valueOf(User.getUserId()));
		db.insert("tablerongyun", null, values);
	}
	/**
	 * 查询所有的数据
	 */
	public LinkedList<HomeData> queryAllData(int currentUser) {
		LinkedList<HomeData> bodys = new  LinkedList<HomeData>();
		// Sorts by isTop descending, then up_time descending. For example, a row with isTop 2
		// lists above every row with isTop 0, whatever their times, and rows with equal isTop
		// appear newest first.
		Cursor cursor = db.rawQuery("select * from tablerongyun where currentUser = ?  order by isTop desc,up_time desc", new String[] {String.valueOf(currentUser)});
		while (cursor.moveToNext()) {
			HomeData item = new HomeData();
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			String up_time = cursor.getString(cursor.getColumnIndex("up_time"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String headImageUrl = cursor.getString(cursor.getColumnIndex("headImageUrl"));
		    int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
		    int userId = cursor.getInt(cursor.getColumnIndex("userId"));
		    String message = cursor.getString(cursor.getColumnIndex("message"));
		    int position = cursor.getInt(cursor.getColumnIndex("position"));
		    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		    int rowCurrentUser = cursor.getInt(cursor.getColumnIndex("currentUser"));
		    item.setCurrentUser(rowCurrentUser);
		    item.set_id(_id);
			item.setContent(content);
			item.setTitle(title);
			item.setCount(count);
			item.setUp_time(up_time);
			item.setType(type);
			item.setName(name);
			item.setHeadImageUrl(headImageUrl);
			item.setIsTop(isTop);
			item.setUserId(userId);
			item.setMessage(message);
			item.setPosition(position);
			bodys.add(item);
		}
		// Closed only after the whole result has been copied into HomeData objects; the returned
		// list is empty, never null, when no rows match.
		cursor.close();
		return bodys;
	}
	/**
	 * 查询所有用户数据，不包括客服数据
	 */
	public LinkedList<HomeData> queryAllDataTwo(int currentUser) {
		LinkedList<HomeData> bodys = new  LinkedList<HomeData>();
		// userId > 0 drops both the service rows (userId < 0) and any row whose userId is 0;
		// otherwise this matches queryAllData, including its ordering.
		Cursor cursor = db.rawQuery("select * from tablerongyun where userId > 0 and currentUser = ?  order by isTop desc,up_time desc", new String[]{String.valueOf(currentUser)});
		while (cursor.moveToNext()) {
			HomeData item = new HomeData();
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			String up_time = cursor.getString(cursor.getColumnIndex("up_time"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String headImageUrl = cursor.getString(cursor.getColumnIndex("headImageUrl"));
		    int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
		    int userId = cursor.getInt(cursor.getColumnIndex("userId"));
		    String message = cursor.getString(cursor.getColumnIndex("message"));
		    int position = cursor.getInt(cursor.getColumnIndex("position"));
		    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		    int rowCurrentUser = cursor.getInt(cursor.getColumnIndex("currentUser"));
		    item.setCurrentUser(rowCurrentUser);
		    item.set_id(_id);
			item.setContent(content);
			item.setTitle(title);
			item.setCount(count);
			item.setUp_time(up_time);
			item.setType(type);
			item.setName(name);
			item.setHeadImageUrl(headImageUrl);
			item.setIsTop(isTop);
			item.setUserId(userId);
			item.setMessage(message);
			item.setPosition(position);
			bodys.add(item);
		}
		cursor.close();
		return bodys;
	}
	/**
	 * 查询表 tablerongyun 中，是否存在数据
	 * 参数：userId 为 userId 字段的值
	 */
	public boolean isHaveDataInTable(String userId, int currentUser) {
		try {
			// Any matching row gives true. An exception, including one thrown because openDB was
			// never called, is printed and reported as false, so false can also mean the query
			// failed.
			Cursor cursor = db.rawQuery("select _id from tablerongyun where userId = ? and currentUser = ?",
					new String[] { userId, String.valueOf(currentUser) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 查询表 tablerongyun 中，是否存在 服务器（表示：客服）数据 
	 */
	public boolean isHaveDataServerInTable(int currentUser) {
		try {
			// Same pattern as isHaveDataInTable, but it checks for any service row, meaning any
			// negative userId, belonging to this login.
			Cursor cursor = db.rawQuery("select _id from tablerongyun where userId < 0 and currentUser = ?", new String[]{String.valueOf(currentUser)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 按 userId 字段删除 userId 的一行数据
	 */
	public void deleteDataByuserId(String userId, int currentUser) {
		// Removes every row that matches, so duplicates left by repeated inserts all go in one
		// call.
		db.execSQL("delete from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
	}
	/**
	 * 删除客服数据
	 */
	public void deleteServerData(int currentUser) {
		// Deletes every negative-userId row of this login; the Integer argument is bound as a
		// parameter.
		db.execSQL("delete from tablerongyun where userId < 0 and currentUser = ?",new Object[]{currentUser});
	}

	/**
	 * 查询userId 所有数据
	 */
	public HomeData querySingleData(String userId, int currentUser) {
		HomeData item = null;
		Cursor cursor = db.rawQuery("select * from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
		// Reads only the first matching row. When none match, item stays null and null is
		// returned.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			item = new HomeData();
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			String up_time = cursor.getString(cursor.getColumnIndex("up_time"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String headImageUrl = cursor.getString(cursor.getColumnIndex("headImageUrl"));
		    int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
		    int rowUserId = cursor.getInt(cursor.getColumnIndex("userId"));
		    String message = cursor.getString(cursor.getColumnIndex("message"));
		    int position = cursor.getInt(cursor.getColumnIndex("position"));
		    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		    int rowCurrentUser = cursor.getInt(cursor.getColumnIndex("currentUser"));
		    item.setCurrentUser(rowCurrentUser);
		    item.set_id(rowId);
		    item.setContent(content);
			item.setTitle(title);
			item.setCount(count);
			item.setUp_time(up_time);
			item.setType(type);
			item.setName(name);
			item.setHeadImageUrl(headImageUrl);
			item.setIsTop(isTop);
			item.setUserId(rowUserId);
			item.setMessage(message);
			item.setPosition(position);
		}
		if (cursor != null) {
			cursor.close();
		}
		return item ;
	}
	/**
	 * 查询某条的 未读消息个数
	 */
	public int querySingleDataCount(String userId, int currentUser) {
		// Returns 0 both when no row exists and when the stored count is 0, so callers cannot tell
		// the two apart from the result.
		int count = 0;
		Cursor cursor = db.rawQuery("select count from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}
	/**
	 * 查询某条数据的用户名
	 */
	public String querySingleName(String userId, int currentUser) {
		// Returns null if the conversation row does not exist or if its name column holds null.
		String name = null;
		Cursor cursor = db.rawQuery("select name from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}
	/**
	 * 查询某条数据的用户头像URL
	 */
	public String querySingleImageUrl(String userId, int currentUser) {
		String imageUrl = null;
		Cursor cursor = db.rawQuery("select headImageUrl from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			imageUrl = cursor.getString(cursor.getColumnIndex("headImageUrl"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return imageUrl;
	}
	/**
	 * 查询某条数据的 是否置顶值
	 */
	public int querySingleDataTop(String userId, int currentUser) {
		// Defaults to 0, the same value updateNotTopByUserId writes, so a missing row reads as not
		// pinned.
		int top = 0;
		Cursor cursor = db.rawQuery("select isTop from tablerongyun where userId = ? and currentUser = ?", new String[]{userId, String.valueOf(currentUser)});
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			top = cursor.getInt(cursor.getColumnIndex("isTop"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return top;
	}
	/**
	 * 根据userId 更新未读消息个数 count 字段数据
	 */
	public void updateCountByUserId(int count, int userId, int currentUser) {
		// When no row matches, nothing changes and no error is raised. userId is an int here,
		// while the query methods take it as a String.
		db.execSQL("update tablerongyun set count = ?  where userId = ? and currentUser = ?",
				new Object[] { count, userId, currentUser });
	}
	
	/**
	 * 根据userId 更新消息 message 字段数据
	 */
	public void updateMessageByUserId(String msg, int userId, int currentUser) {
		db.execSQL("update tablerongyun set message = ?  where userId = ? and currentUser = ?",
				new Object[] { msg, userId, currentUser });
	}

	/**
	 * 根据userId 更新名称和头像 字段数据
	 */
	public void updateUserNameAndImage_ByUserId(String name, String imageUrl,
			String userId, int currentUser) {
		db.execSQL("update tablerongyun set name = ? ,headImageUrl = ? where userId = ? and currentUser = ?",
				new Object[] { name, imageUrl,userId, currentUser });
	}
	/**
	 * 更新 最后一条消息的 时间
	 */
	public void updateTimeByUserId(String uptime, int userId, int currentUser) {
		db.execSQL("update tablerongyun set up_time = ?  where userId = ? and currentUser = ?",
				new Object[] { uptime, userId, currentUser });
	}
	/**
	 * 根据userId 更新是否置顶值
	 */
	public void updateTopValueUserId(int value, int userId, int currentUser) {
		// Stores any value given. Because lists sort by isTop descending, a larger value ranks
		// higher; for example 5 sorts above 2, and 2 above 0.
		db.execSQL("update tablerongyun set isTop = ?  where userId = ? and currentUser = ?",
				new Object[]{value, userId, currentUser});
	}
	/**
	 * 置顶否定
	 */
	public void updateNotTopByUserId(int userId, int currentUser) {
		// Writes 0, the lowest value the pin methods in this class use, which sends the row to the
		// unpinned group in list order.
		db.execSQL("update tablerongyun set isTop = 0  where userId = ? and currentUser = ?",
				new Object[] {userId, currentUser});
	}

	/**
	 * 置顶
	 */
	public void updateTopByUserId(int userId, int currentUser) {
		// Writes 2. In queryAllData this lifts the row above every row whose isTop is 0 or 1.
		db.execSQL("update tablerongyun set isTop = 2  where userId = ? and currentUser = ?", new Object[] {userId, currentUser});
	}
	/**
	 * 更新所有的 置顶 为 否定
	 */
	public void updateALL_NOT_Top(int currentUser) {
		// Clears the pin on every row of this login, for example before a single row is pinned.
		db.execSQL("update tablerongyun set isTop = 0 where currentUser = ?",new Object[] { currentUser });
	}
	/**
	 * 更新字段值 通过类型
	 */
	public void updateFieldByType(String content, String up_time, int count, int currentUser, int type) {
		// Changes every row of the given type for this login at once. count is overwritten rather
		// than incremented, so callers pass the final unread total.
		db.execSQL("update tablerongyun set content = ? ,up_time = ?, count = ? where currentUser = ? and type = ?",new Object[] { content, up_time, count, currentUser, type });
	}
	/**
	 * 判断数据是否存在 按类型
	 */
	public boolean isExistTableByType(int type, int currentUser) {
		// Same true/false and exception handling as isHaveDataInTable, but matches on type instead
		// of userId.
		try {
			Cursor cursor = db.rawQuery("select _id from tablerongyun where type = ? and currentUser = ?",
							new String[] { String.valueOf(type), String.valueOf(currentUser) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	* 删除表 tablerongyun 的数据
	*/
	public void deleteTable() {
		// The handle is copied into a local so the background thread keeps using it even if close
		// later sets the field to null.
		final SQLiteDatabase database = db;
		// The extra reference keeps the database open until the delete ends. The finally block
		// releases it whether or not the delete fails.
		database.acquireReference();
		// The method returns before the delete runs, so a query issued straight afterwards may
		// still see the old rows. Unlike the other methods, it removes rows of every login, not
		// just one currentUser.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					database.execSQL("delete from tablerongyun");
				} finally {
					database.releaseReference();
				}
			}
		}).start();
	}
}
