/*
 * Stores saved login accounts in the SQLite table that DbUtil creates and reads them back as
 * Account objects. Callers normally share one instance from getInstance. Saving an account
 * replaces any earlier row with the same username. updateFlag marks one username as the default by
 * first clearing every other row's flag.
 */
package com.zalnolix.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalnolix.im.entity.Account;
import com.zalnolix.im.util.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的再一次封装
 */
public class DbService extends DbUtil {
	private static  DbService  service = null;
	/**
	 * Builds the instance on the first call only; later calls return it and ignore their context
	 * argument.
	 */
	public static  DbService getInstance(Context context){
		if(service==null){
			service = new DbService(context);
		}
		return service;

	}
	/**
	 * The name, factory and version are passed on, but DbUtil replaces them with its fixed file
	 * name and version 2.
	 */
	public DbService(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public DbService(Context context) {
		super(context);
	}

	/**
	 * 保存账号密码
	 */
	public boolean insert(Account account) {
	    boolean result = false;
            try {
            	String arg01 = account.getUsername();
    			String arg02 = account.getPassword();
    			String headimg = account.getHeadimg();
    			String flag = account.getFlag();
    			SQLiteDatabase database = this.getWritableDatabase();
    			// Deleting the old row first keeps the UNIQUE username column from rejecting a
    			// re-save, so saving user a twice leaves one row holding the latest values.
    			database.execSQL("delete from accounts where username = ?", new String[]{arg01});
    			// Values are positional: null lets SQLite assign _id, then username, headimg, flag
    			// and password follow in the table's column order; any failure makes the method
    			// return false.
    			database.execSQL("insert into accounts values(null,?,?,?,?)", new String[]{arg01,headimg,flag,arg02});
            result = true;
            } catch (Exception e) {
                return result;
            }
            return result;
	}
	/**
	 * 查询账号密码
	 */
	public Account query(String href) {
		Account account;
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from accounts where username=?", new String[] { href });
		// Only the first matching row is read; the cursor is closed on both paths, and null means
		// no such username.
		if (cursor.moveToFirst()) {
			account = new Account();
			account.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			account.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
			account.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
			cursor.close();
			return account;
		} else {
			cursor.close();
			return null;
		}

	}

		/**
	 * 只能更新图片地址
	 * @param username
	 * @param headimg
	 */
	public void updateHeadImg(String username,String headimg){
		try{
			SQLiteDatabase database = getReadableDatabase();
			database.execSQL("update accounts set headimg =? where username=?",
					new Object[]{headimg,username});
		}catch(SQLException e){
			TLog.log("数据库操作异常");
		}

	}

	/**
	 * 更新默认账号将其他账号的标志位置为0
	 * @param username
	 */
	public void updateFlag(String username){
		try{
			SQLiteDatabase database = getReadableDatabase();
			// Clearing all flags before setting one leaves at most one row flagged '1'; an unknown
			// username leaves none.
			database.execSQL("update accounts set flag = '0'");
			database.execSQL("update accounts set flag ='1' where username=?",
					new Object[]{username});
		}catch(SQLException e){
			TLog.log("数据库操作异常"+e.toString());
		}
	}


	/**
	 * 查询所有账号信息
	 */
	public List<Account> queryAll() {
		SQLiteDatabase database;
		List<Account> AccountList = new ArrayList<Account>();
		try {

		  database = this.getReadableDatabase();
		  Cursor cursor = database.rawQuery("select * from accounts", null);
		  // Rows map to Account objects in cursor order; with no rows or any exception the result
		  // is an empty list, never null.
		  if (cursor != null) {
	            while (cursor.moveToNext()) {
	            	Account account = new Account();
	            	account.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			        account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			        account.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
			        account.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
			        AccountList.add(account);
	            }
	            cursor.close();
	        }
		} catch (Exception e) {
		}
		return AccountList;
	}

	/**
	 * 删除所有账号密码
	 */
	public void deleteAll() {
		SQLiteDatabase database = this.getReadableDatabase();
		 // A null where-clause deletes every row but keeps the table.
		 database.delete("accounts", null, null);
	}
}
