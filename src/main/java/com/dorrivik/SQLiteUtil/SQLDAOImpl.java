/*
 * Each public method opens the database through the one helper, runs a single statement and closes
 * it again. The table is created by DBOpenHelper on the first open. Both lookups go through query,
 * which turns every matching row into a new userLogin. save and update share values, so both write
 * the same three columns.
 */
package com.dorrivik.SQLiteUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrivik.DataUtil.userLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号表。每个用户名一行，update 按用户名匹配。
 */
public class SQLDAOImpl {
	private static final String DB_NAME = "moln.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "userLogin";

	private final DBOpenHelper helper;

	public SQLDAOImpl(Context context) {
		helper = new DBOpenHelper(context);
	}

	/** 按用户名查找，没有时返回 null */
	public userLogin find(String userName) {
		// Because userName is the primary key there is at most one match.
		List<userLogin> rows = query("userName = ?", userName);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 所有 isLogined 为 1 的账号，没有时返回空列表 */
	public List<userLogin> findIsLogined() {
		// The column has INTEGER affinity, so the text argument "1" matches a stored integer 1.
		return query("isLogined = ?", "1");
	}

	public void save(userLogin user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A second save with an existing userName breaks the primary key; insert then returns -1
		// and the row is left as it was, so callers change an existing account with update.
		db.insert(TABLE, null, values(user));
		db.close();
	}

	public void update(userLogin user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// An unknown userName matches no row and nothing is written.
		db.update(TABLE, values(user), "userName = ?", new String[] { user.getUserName() });
		db.close();
	}

	private List<userLogin> query(String selection, String arg) {
		List<userLogin> rows = new ArrayList<userLogin>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The projection order fixes the indexes 0, 1, 2 read below; reordering one without the
		// other mixes up the fields.
		Cursor cursor = db.query(TABLE, new String[] { "userName", "userPassword", "isLogined" },
				selection, new String[] { arg }, null, null, null);
		while (cursor.moveToNext()) {
			userLogin user = new userLogin();
			user.setUserName(cursor.getString(0));
			user.setUserPassword(cursor.getString(1));
			user.setIsLogined(cursor.getInt(2));
			rows.add(user);
		}
		cursor.close();
		db.close();
		return rows;
	}

	private static ContentValues values(userLogin user) {
		ContentValues values = new ContentValues();
		values.put("userName", user.getUserName());
		values.put("userPassword", user.getUserPassword());
		values.put("isLogined", user.getIsLogined());
		return values;
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {
		DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// isLogined defaults to 0, so an account counts as logged in only after a 1 is
			// written.
			db.execSQL("CREATE TABLE " + TABLE + " (userName TEXT PRIMARY KEY, "
					+ "userPassword TEXT, isLogined INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
